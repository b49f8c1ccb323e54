package me.cysano.nativesandromans.item;

import me.cysano.nativesandromans.entity.TomahawkEntity;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Tier;
import net.minecraft.world.level.Level;

public final class TomahawkItem extends AxeItem {
    public TomahawkItem(Tier tier, float attackDamage, float attackSpeed, Item.Properties properties) {
        super(tier, attackDamage, attackSpeed, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Pitch is 1/(r·0.4+1.2)+0.25. With r in [0,1) this falls between about 0.875 and 1.083.
        level.m_6263_(
                null,
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                SoundEvents.f_11687_,
                SoundSource.PLAYERS,
                1.0F,
                1.0F / (level.f_46441_.m_188501_() * 0.4F + 1.2F) + 0.25F
        );

        // The entity is spawned and the stack shrunk only on the server side, the same flag
        // AnimalHideDrops checks.
        if (!level.f_46443_) {
            TomahawkEntity tomahawk = new TomahawkEntity(level, player, stack);
            // In creative the thrown copy can't be picked up as a normal item, and the held stack
            // is left as is.
            tomahawk.f_36705_ = player.m_150110_().f_35937_
                    ? AbstractArrow.Pickup.CREATIVE_ONLY
                    : AbstractArrow.Pickup.ALLOWED;
            level.m_7967_(tomahawk);

            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }

        player.m_36246_(Stats.f_12982_.m_12902_(this));
        // The stack is returned even after it shrinks to zero.
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
