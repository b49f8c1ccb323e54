/*
 * Drives the client-side spirit vision visuals from the end phase of each client tick.
 * onClientTick reads the player's SPIRIT_VISION effect and derives a target strength from
 * tripEnvelope. It smooths that target into smoothedIntensity, which pushUniforms, spawnVisions
 * and onComputeFov all read. A post chain is loaded by reflection only when no other chain is
 * active. The static flags track whether the current chain is ours, so it is fed uniforms and
 * later removed only in that case. All state lives in static fields and is reset when the player
 * or level is absent.
 */
package me.cysano.nativesandromans.client;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.List;

import me.cysano.nativesandromans.registry.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.client.renderer.PostPass;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.util.ObfuscationReflectionHelper;

import org.slf4j.Logger;

/**
 * Client-side spirit vision: a post-processing chain when available, plus
 * particles, sounds and a slow FOV pulse that scale with the effect's intensity.
 */
@Mod.EventBusSubscriber(modid = "nativesandromans", value = Dist.CLIENT)
public final class SpiritVisionVisuals {

    private SpiritVisionVisuals() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase runs, so the work happens once per tick instead of twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        // With no player or level, all tracking is dropped without touching the renderer, so a new
        // world starts from zero strength and a fresh duration.
        if (player == null || mc.f_91073_ == null) {
            shaderStartedByUs = false;
            passes = List.of();
            totalDuration = 0;
            smoothedIntensity = 0f;
            return;
        }

        MobEffectInstance effect = player.m_21124_(ModEffects.SPIRIT_VISION.get());
        if (effect == null) {
            totalDuration = 0;
            // Without the effect, strength falls by 0.05 per tick, so from 1.0 the FOV pulse fades
            // out over 20 ticks instead of snapping off.
            smoothedIntensity = Math.max(0f, smoothedIntensity - 0.05f);
            stopShaderIfOurs(mc.f_91063_);
            return;
        }
        // totalDuration keeps the largest remaining time seen, so it holds the full length as
        // first observed and grows if the effect is reapplied for longer; tripEnvelope derives
        // elapsed time from it.
        if (effect.m_19557_() > totalDuration) {
            totalDuration = effect.m_19557_();
        }

        float targetIntensity = tripEnvelope(effect);
        // The factor 0.05 makes smoothedIntensity trail the target, so steps in the envelope do
        // not jump the shader or the FOV.
        smoothedIntensity = Mth.m_14179_(0.05f, smoothedIntensity, targetIntensity);

        // When mc.m_91104_() is true, the strength still updates but no shader, uniform or
        // particle work happens.
        if (mc.m_91104_()) {
            return;
        }

        // Starting the chain first lets pushUniforms see the freshly captured passes in the same
        // tick.
        startShaderIfIdle(mc.f_91063_);
        pushUniforms(mc.f_91063_);
        spawnVisions(mc, player);
    }

    /** Onset -> comeup -> plateau -> gradual comedown. */
    private static float tripEnvelope(MobEffectInstance effect) {
        // The Math.max(1, ...) guards keep every divisor at least 1. Example with totalDuration
        // 2400: onset is 200, comeup ends at 600 and comedown covers the last 480 ticks. At
        // elapsed 400 the ramp gives 0.30 + 0.70 * 200 / 400 = 0.65, and with 240 ticks remaining
        // the fade gives 240 / 480 = 0.5.
        int total = Math.max(1, totalDuration);
        int remaining = effect.m_19557_();
        int elapsed = total - remaining;

        int onset = Math.max(1, Math.min(200, total / 8));
        int comeup = onset + Math.max(1, Math.min(400, total / 6));
        int comedown = Math.max(1, Math.min(500, total / 5));

        float envelope;
        if (elapsed < onset) {
            envelope = 0.30f * elapsed / onset;
        } else if (elapsed < comeup) {
            envelope = 0.30f + 0.70f * (elapsed - onset) / (comeup - onset);
        } else if (remaining < comedown) {
            // The fade never drops below 0.08 while the effect is present, so the final ticks
            // still show something.
            envelope = Math.max(0.08f, remaining / (float) comedown);
        } else {
            envelope = 1.0f;
        }

        // breath ranges from 0.80 to 1.00, so even on the plateau the strength sways by up to 20
        // percent.
        float breath = 0.80f + 0.20f * (float) Math.sin(elapsed * 0.01121997376282069);
        // When m_19564_() is below 1 the result is scaled by 0.55, so the plateau peaks at 0.55
        // and the spiral, which needs more than 0.7, never appears.
        float amplifierScale = effect.m_19564_() >= 1 ? 1.0f : 0.55f;
        return Math.min(1.0f, envelope * breath * amplifierScale);
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Post-processing chain loaded while the effect is active. */
    private static final ResourceLocation SPIRIT_CHAIN =
            new ResourceLocation("nativesandromans", "shaders/post/spirit_vision.json");

    /**
     * Cached after the first lookup, so the reflective search runs once.
     */
    private static Method loadEffect;

    /**
     * Set on any failure while loading; nothing here clears it, so every later startShaderIfIdle
     * call returns at once.
     */
    private static boolean shaderBroken;
    /**
     * True only while the current chain is one this class loaded; it guards both uniform pushes
     * and removal.
     */
    private static boolean shaderStartedByUs;
    /**
     * Passes of our chain, copied on load so the loop in pushUniforms iterates a fixed snapshot.
     */
    private static List<PostPass> passes = List.of();
    private static int totalDuration;
    private static float smoothedIntensity;

    private static void startShaderIfIdle(GameRenderer gameRenderer) {
        if (shaderBroken) {
            return;
        }
        PostChain current = gameRenderer.m_109149_();
        // A chain already in place is never replaced, whoever loaded it.
        if (current != null) {
            if (shaderStartedByUs && !isOurs(current)) {
                // Another effect replaced our chain; stop pushing uniforms.
                shaderStartedByUs = false;
                passes = List.of();
            }
            return;
        }
        try {
            if (loadEffect == null) {
                loadEffect = ObfuscationReflectionHelper.findMethod(
                        GameRenderer.class, "m_109128_", ResourceLocation.class);
            }
            loadEffect.invoke(gameRenderer, SPIRIT_CHAIN);
            PostChain loaded = gameRenderer.m_109149_();
            // The passes come from PostChain's private list field, read by reflection; a null
            // chain after loading leaves nothing to drive.
            passes = loaded == null ? List.of()
                    : List.copyOf(
                    (List<PostPass>)
                            ObfuscationReflectionHelper.getPrivateValue(
                                    PostChain.class, loaded, "f_110009_"));
            shaderStartedByUs = loaded != null;
        } catch (Throwable error) {
            // Shader unavailable: keep the particle/FOV visuals only.
            shaderBroken = true;
            shaderStartedByUs = false;
            passes = List.of();
            LOGGER.warn("Spirit-vision shader unavailable; keeping world-space visuals only", error);
        }
    }

    private static void pushUniforms(GameRenderer gameRenderer) {
        if (!shaderStartedByUs || passes.isEmpty()) return;
        PostChain current = gameRenderer.m_109149_();
        // Checks again that the active chain is ours, since another source may have swapped it
        // since the last tick.
        if (current == null || !isOurs(current)) return;
        float intensity = smoothedIntensity;
        // phosphor rises from 0.60 at zero strength to 0.86 at full strength; at 0.5 each of its
        // three components is 0.73.
        float phosphor = 0.60f + 0.26f * intensity;
        for (PostPass pass : passes) {
            pass.m_110074_().m_108960_("Intensity").m_5985_(intensity);
            pass.m_110074_().m_108960_("Phosphor").m_5889_(phosphor, phosphor, phosphor);
        }
    }

    private static void stopShaderIfOurs(GameRenderer gameRenderer) {
        // Clears our tracking first and removes the renderer's chain only if it still matches, so
        // a chain someone else loaded is left alone.
        if (!shaderStartedByUs) return;
        shaderStartedByUs = false;
        passes = List.of();
        PostChain current = gameRenderer.m_109149_();
        if (current != null && isOurs(current)) {
            gameRenderer.m_109086_();
        }
    }

    private static boolean isOurs(PostChain effect) {
        // Matching is by substring, so any chain whose m_110022_() text contains spirit_vision
        // counts as ours.
        return effect.m_110022_().contains("spirit_vision");
    }

    private static void spawnVisions(Minecraft mc, LocalPlayer player) {
        float intensity = smoothedIntensity;
        // Below 0.2 nothing spawns, so the early onset stays visually quiet.
        if (intensity < 0.2f) {
            return;
        }
        ClientLevel level = mc.f_91073_;
        RandomSource random = player.m_217043_();

        // Drifting wisps around the player.
        if (random.m_188501_() < 0.35f * intensity) {
            // The threshold is 0.35 times the strength, which is 0.35 at full strength and 0.07 at
            // 0.2.
            level.m_7106_(
                    ParticleTypes.f_123810_,
                    player.m_20185_() + random.m_188583_() * 3.0,
                    player.m_20188_() + random.m_188583_() * 1.5,
                    player.m_20189_() + random.m_188583_() * 3.0,
                    0.0, 0.002, 0.0);
        }

        // A two-armed strand spiralling the player, only at high strength.
        if (intensity > 0.7f && player.f_19797_ % 2 == 0) {
            // Spawns happen every other tick, so the angle advances 0.18 radians between spawns.
            // The height climbs from 0 to just under 2.4 over 110 ticks and then restarts, and the
            // radius swings between 0.9 and 1.5.
            double angle = player.f_19797_ * 0.09;
            double y = (player.f_19797_ % 110) / 110.0 * 2.4;
            double radius = 1.2 + Math.sin(player.f_19797_ * 0.03) * 0.3;
            for (int arm = 0; arm < 2; arm++) {
                // Adding PI puts the second arm on the opposite side of the player.
                double a = angle + arm * Math.PI;
                level.m_7106_(arm == 0 ? ParticleTypes.f_123810_ : ParticleTypes.f_175827_,
                        player.m_20185_() + Math.cos(a) * radius,
                        player.m_20186_() + y,
                        player.m_20189_() + Math.sin(a) * radius,
                        0.0, 0.008, 0.0);
            }
        }

        // Rare client-local sounds from offset positions; the server plays nothing.
        if (intensity > 0.5f && random.m_188501_() < 0.006f) {
            // Fires only above 0.5 strength, with a threshold of 0.006 per tick; random offsets
            // are scaled by 6 horizontally and 3 vertically.
            level.m_7785_(
                    player.m_20185_() + random.m_188583_() * 6.0,
                    player.m_20186_() + random.m_188583_() * 3.0,
                    player.m_20189_() + random.m_188583_() * 6.0,
                    SoundEvents.f_144243_, SoundSource.AMBIENT,
                    0.35f, 0.4f + random.m_188501_() * 0.4f, false);
        }
        // Needs more than 0.88 strength, so it requires m_19564_() of at least 1 and a plateau
        // with breath near its top.
        if (intensity > 0.88f && random.m_188501_() < 0.006f) {
            level.m_7785_(
                    player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_215762_, SoundSource.AMBIENT,
                    0.35f, 0.7f, false);
        }
    }

    @SubscribeEvent
    public static void onComputeFov(ViewportEvent.ComputeFov event) {
        // Also runs while the strength decays after the effect ends, until it reaches 0.01 or
        // less.
        if (smoothedIntensity <= 0.01f) return;
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player == null) return;
        // Adding the partial tick makes the phase advance smoothly between ticks.
        double phase = player.f_19797_ + event.getPartialTick();
        // Slow narrowing/widening breath.
        double wobble = 1.0 + 0.018 * smoothedIntensity * Math.sin(phase * 0.04487989505128276);
        // At full strength the factor stays within 0.982 to 1.018, so a 70 degree FOV moves
        // between about 68.7 and 71.3.
        event.setFOV(event.getFOV() * wobble);
    }

}
