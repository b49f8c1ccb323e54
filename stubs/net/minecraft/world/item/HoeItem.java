// Stand-in for Minecraft's HoeItem (the game is not available here).
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraftforge.common.ToolActions;

public class HoeItem extends DiggerItem {
    public HoeItem(Tier tier, int attackDamage, float attackSpeed, Item.Properties properties) {
        super(attackDamage, attackSpeed, tier, BlockTags.f_144281_, ToolActions.DEFAULT_HOE_ACTIONS, properties);
    }
}
