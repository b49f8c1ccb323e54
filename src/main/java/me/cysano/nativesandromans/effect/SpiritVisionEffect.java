/*
 * Stages the side effects of the spirit vision effect on a player, driven by the amplifier and
 * remaining duration of their current instance. Above 260 remaining ticks, random rolls add short
 * hidden effects and a sound. Within the first 20 ticks after that threshold, longer comedown
 * effects are applied, with extra ones at amplifier 1 or higher.
 */
package me.cysano.nativesandromans.effect;

import me.cysano.nativesandromans.registry.ModEffects;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

public final class SpiritVisionEffect extends MobEffect {
    public static final int COLOR = 0x9C4DCC;
    /** Remaining duration at which the comedown phase begins. */
    private static final int COMEDOWN_TICKS = 260;

    public SpiritVisionEffect() {
        super(MobEffectCategory.NEUTRAL, COLOR);
    }

    public static void stageJourney(ServerPlayer player) {
        MobEffectInstance instance = player.m_21124_(ModEffects.SPIRIT_VISION.get());
        // Does nothing unless the player currently has the effect and is in a server level.
        if (instance == null || !(player.m_9236_() instanceof ServerLevel level)) return;

        int amplifier = instance.m_19564_();
        int duration = instance.m_19557_();
        level.m_8767_(ParticleTypes.f_123771_, player.m_20185_(), player.m_20186_() + 1.2, player.m_20189_(), 2, 0.3, 0.4, 0.3, 0);

        // Higher amplifier adds extra effects.
        if (amplifier >= 1) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 60, 0, false, false, false));
            // The 10% roll is only made before the comedown threshold.
            if (duration > COMEDOWN_TICKS && player.m_217043_().m_188501_() < 0.10f) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 80, 0, false, false, true));
            }
        }
        // The chance is 6% at amplifier 1 or higher and 5% otherwise. The sound pitch falls
        // between 0.5 and 1.0.
        if (duration > COMEDOWN_TICKS && player.m_217043_().m_188501_() < (amplifier >= 1 ? 0.06f : 0.05f)) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_216964_, 50, 0, false, false, false));
            player.m_6330_(SoundEvents.f_276532_, SoundSource.AMBIENT, 0.5f, 0.5f + player.m_217043_().m_188501_() * 0.5f);
        }
        // Covers remaining durations 260 down to 241, a 20-tick window. A player at 250 gets the
        // comedown effects, and one at 240 does not.
        if (duration <= COMEDOWN_TICKS && duration > COMEDOWN_TICKS - 20) {
            player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 300, 0, false, false, false));
            if (amplifier >= 1) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 400, 0, false, false, true));
            }
        }
    }
}
