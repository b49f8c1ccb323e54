// Stand-in for Forge's LogicalSide (Forge is not available here): which logical side a tick event runs on.
package net.minecraftforge.fml;

public enum LogicalSide {
    CLIENT, SERVER
}
