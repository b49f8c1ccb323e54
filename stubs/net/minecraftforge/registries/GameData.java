// Stand-in for Forge's GameData (Forge is not available here): the register step, one RegisterEvent per registry on the mod bus.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class GameData {
    /** Vanilla's order for the registries whose entries refer to each other; the rest follow in creation order. */
    private static final String[] ORDER = {"sound_event", "mob_effect", "block", "entity_type", "item",
            "block_entity_type", "menu", "worldgen/feature", "creative_mode_tab"};

    private GameData() {}

    /** Called by the host once, after the mod is constructed: fills every registry from its DeferredRegisters. */
    public static void postRegisterEvents() {
        ForgeRegistries.BLOCKS.getClass();
        List<ForgeRegistry<?>> ordered = new ArrayList<>();
        for (String name : ORDER) {
            ordered.add(ForgeRegistry.named(new ResourceLocation("minecraft", name)));
        }
        synchronized (ForgeRegistry.ALL) {
            for (ForgeRegistry<?> registry : ForgeRegistry.ALL) {
                if (!ordered.contains(registry)) ordered.add(registry);
            }
        }
        for (ForgeRegistry<?> registry : ordered) {
            FMLJavaModLoadingContext.get().getModEventBus().post(new RegisterEvent(registry));
        }
    }
}
