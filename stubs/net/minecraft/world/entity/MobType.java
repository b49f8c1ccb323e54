// Stand-in for Minecraft's MobType (the game is not available here): the creature kinds enchantments single out.
package net.minecraft.world.entity;

public class MobType {
    public static final MobType f_21640_ = new MobType();
}
