// Stand-in for Minecraft's RegistryAccess (the game is not available here): the handle recipes take to build their result; the registries themselves are Forge's.
package net.minecraft.core;

public interface RegistryAccess {
    /** EMPTY. */
    RegistryAccess f_243945_ = new RegistryAccess() {};
}
