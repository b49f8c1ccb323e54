/*
 * A drinkable item with a 40-tick use that ends in beginJourney. That method removes three
 * effects, applies the spirit-vision effect plus two shorter vanilla effects and plays a sound at
 * the entity. The finish-use override then settles the stack: a player with the
 * m_150110_().f_35937_ flag keeps it unchanged, while any other player loses one and gets a new
 * Items.f_42590_ stack.
 */
package me.cysano.nativesandromans.item;

import java.util.List;

import javax.annotation.Nullable;

import me.cysano.nativesandromans.registry.ModEffects;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public final class AyahuascaItem extends Item {

    /**
     * 2400 ticks is two minutes at twenty ticks per second, which matches the tooltip's two-minute
     * journey.
     */
    private static final int JOURNEY_TICKS = 2400;

    public AyahuascaItem(Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 40;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        // Effects are applied before the ability check, so a player who keeps the stack still gets
        // the journey. Non-player entities also reach beginJourney and just lose one item.
        beginJourney(entity);

        Player player = entity instanceof Player p ? p : null;
        if (player != null && player.m_150110_().f_35937_) return stack;

        stack.m_41774_(1);
        if (player != null) {
            ItemStack bottle = new ItemStack(Items.f_42590_);
            // When the last item is used up, the new f_42590_ stack is returned in place of the
            // emptied one. Otherwise it goes into the inventory, or is dropped through m_36176_
            // when m_36054_ reports that it did not fit.
            if (stack.m_41619_()) return bottle;
            if (!player.m_150109_().m_36054_(bottle)) player.m_36176_(bottle, false);
        }
        return stack;
    }

    public static void beginJourney(LivingEntity entity) {
        var level = entity.m_9236_();
        // Nothing is removed, added or played when m_5776_ is true. Because the method is static
        // and takes any LivingEntity, it does not depend on the item being drunk.
        if (level.m_5776_()) return;

        entity.m_21195_(MobEffects.f_19614_);
        entity.m_21195_(MobEffects.f_19615_);
        entity.m_21195_(MobEffects.f_19612_);

        // Spirit vision lasts JOURNEY_TICKS at amplifier 1. The two vanilla effects last 600 and
        // 100 ticks at amplifier 0, and only the spirit effect passes true as its last flag.
        entity.m_7292_(new MobEffectInstance(ModEffects.SPIRIT_VISION.get(), JOURNEY_TICKS, 1, false, false, true));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 600, 0, false, false, false));
        entity.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 100, 0, false, false, false));

        level.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
                SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 0.6F);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("A shaman's brew of vine and chacruna leaf.")
                .m_130944_(ChatFormatting.DARK_PURPLE, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("First it purges the body, then the vine of souls")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("opens a two-minute journey through the spirit world.")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }
}
