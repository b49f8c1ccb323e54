package me.cysano.nativesandromans.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/** Olive oil: drunk from the bottle, and outside creative mode it gives back
 *  an empty glass bottle (in hand if the stack is used up). */
public final class OliveOilItem extends Item {
    public OliveOilItem(Properties properties) { super(properties); }

    @Override
    public UseAnim m_6164_(ItemStack stack) { return UseAnim.DRINK; }

    /**
     * Outside creative mode a player gets an empty bottle back. Other entities get nothing.
     */
    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        ItemStack result = super.m_5922_(stack, level, entity);
        if (entity instanceof Player player && !player.m_150110_().f_35937_) {
            ItemStack bottle = new ItemStack(Items.f_42590_);
            // When the stack is used up, the bottle replaces it in hand. Otherwise it goes to the
            // inventory or is dropped if the inventory is full.
            if (result.m_41619_()) return bottle;
            if (!player.m_150109_().m_36054_(bottle)) player.m_36176_(bottle, false);
        }
        return result;
    }
}
