// Stand-in for Forge's FMLCommonSetupEvent (Forge is not available here): the mod bus's common setup step.
package net.minecraftforge.fml.event.lifecycle;

public class FMLCommonSetupEvent extends ParallelDispatchEvent {
}
