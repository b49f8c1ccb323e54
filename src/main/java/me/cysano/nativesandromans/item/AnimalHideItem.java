/*
 * Places an AnimalHideEntity of this item's AnimalHideType on a floor when the item is used on a
 * block, with the yaw taken from the player's facing. The use override picks a target position and
 * checks the block it calls support. It then configures a trial entity and lets it veto placement
 * before anything is spawned, played or consumed.
 */
package me.cysano.nativesandromans.item;

import java.util.List;

import me.cysano.nativesandromans.entity.AnimalHideEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

public final class AnimalHideItem extends Item {

    private final AnimalHideType type;

    public AnimalHideItem(AnimalHideType type, Properties properties) {
        super(properties);
        this.type = type;
    }

    public AnimalHideType type() {
        return type;
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return Component.m_237113_(type.displayName());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        var level = context.m_43725_();
        var face = context.m_43719_();
        var clicked = context.m_8083_();
        // If the clicked block's state reports m_247087_ true, the hide goes at the clicked
        // position itself; otherwise it goes one step from it on the clicked face. Support is
        // derived from that target, and placement needs support's UP face to pass m_60783_ and the
        // target state to pass m_247087_.
        var target = level.m_8055_(clicked).m_247087_() ? clicked : clicked.m_121945_(face);
        var support = target.m_7495_();

        if (!level.m_8055_(support).m_60783_(level, support, Direction.UP)
                || !level.m_8055_(target).m_247087_()) {
            return InteractionResult.FAIL;
        }

        var hide = new AnimalHideEntity(level);
        // Yaw is 180 minus the player's m_146908_ value, so 30 gives 150. A context with no player
        // uses 0.
        float yaw = context.m_43723_() == null ? 0F : 180F - context.m_43723_().m_146908_();
        hide.configure(type, support, yaw);
        // survivesPlacement runs on the configured entity before the level is touched, so a FAIL
        // here spawns nothing and keeps the stack.
        if (!hide.survivesPlacement()) return InteractionResult.FAIL;

        if (!level.f_46443_) {
            level.m_7967_(hide);
            level.m_5594_(null, support, SoundEvents.f_12642_, SoundSource.BLOCKS, 0.8F, 0.9F);
            // One item is taken unless a player is present and their m_150110_().f_35937_ flag is
            // set. A context with no player always consumes one.
            if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) {
                context.m_43722_().m_41774_(1);
            }
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("Three-dimensional floor pelt").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("Use on a solid floor to place; face the desired direction")
                .m_130940_(ChatFormatting.DARK_GREEN));
    }
}
