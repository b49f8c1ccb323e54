// Stand-in for Minecraft's ProjectileWeaponItem (the game is not available here): a weapon that shoots.
package net.minecraft.world.item;

public abstract class ProjectileWeaponItem extends Item {
    public ProjectileWeaponItem(Item.Properties properties) {
        super(properties);
    }
}
