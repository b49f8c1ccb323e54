// Stand-in for Minecraft's DiggerItem (the game is not available here): a tool with attack damage and speed that harvests the blocks of its mineable tag.
package net.minecraft.world.item;

import java.util.Set;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.ToolAction;

public class DiggerItem extends TieredItem {
    private final float attackDamageBaseline;
    private final Multimap<Attribute, AttributeModifier> defaultModifiers;
    private final Set<ToolAction> actions;
    private final TagKey<Block> blocks;

    protected DiggerItem(float attackDamage, float attackSpeed, Tier tier, TagKey<Block> blocks, Set<ToolAction> actions, Item.Properties properties) {
        super(tier, properties);
        this.blocks = blocks;
        this.attackDamageBaseline = attackDamage + tier.m_6631_();
        this.actions = actions;
        this.defaultModifiers = ImmutableMultimap.of(
                Attributes.f_22281_, new AttributeModifier(f_41374_, "Tool modifier", attackDamageBaseline, AttributeModifier.Operation.ADDITION),
                Attributes.f_22283_, new AttributeModifier(f_41375_, "Tool modifier", attackSpeed, AttributeModifier.Operation.ADDITION));
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? defaultModifiers : super.m_7167_(slot);
    }

    /** isCorrectToolForDrops: the block is in this tool's mineable tag. */
    public boolean m_8096_(BlockState state) {
        // Only the tag is checked here. Minecraft also refuses blocks that need a higher tool tier
        // than this tool's.
        return state.m_204336_(blocks);
    }

    @Override
    public boolean canPerformAction(ItemStack stack, ToolAction action) {
        return actions.contains(action);
    }
}
