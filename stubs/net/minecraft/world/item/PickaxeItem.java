// Stand-in for Minecraft's PickaxeItem (the game is not available here).
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolActions;

public class PickaxeItem extends DiggerItem {
    public PickaxeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) {
        super(attackDamage, attackSpeed, tier, BlockTags.f_144282_, ToolActions.DEFAULT_PICKAXE_ACTIONS, properties);
    }
}
