/*
 * Client-side distance thresholds decide how much of an NPC or recruit entity gets drawn, by
 * comparing its squared distance to the camera with config values. Each query returns the
 * full-detail answer when LOD is off, when a screen is open, or when the entity is not NPC-like.
 * Otherwise it picks either the normal threshold or the mass-battle threshold. Mass-battle state
 * is static and shared: it comes from counting NPC-like entities around the player, and that count
 * is refreshed at most once per 10 game ticks. Config reads fall back to built-in defaults when
 * the config cannot be read yet.
 */
package me.cysano.nativesandromans.client;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import me.cysano.nativesandromans.ClientPerfConfig;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-only distance LOD profile for NPC-heavy fights.
 *
 * Far NPCs simply disappear, medium-distance NPCs lose decorative work, and
 * close-up NPCs keep the full visual identity.
 */
public final class NpcRenderPerf {

    /**
     * Long.MIN_VALUE marks "never scanned", so the first query always scans.
     */
    private static long lastMassBattleScanTick = Long.MIN_VALUE;
    private static int nearbyNpcCount;
    private static boolean massBattleActive;

    private NpcRenderPerf() {}

    public static boolean enabled() {
        // Any open screen turns LOD off, so every entity gets full detail while a GUI is up.
        if (isScreenOpen()) {
            return false;
        }
        return bool(ClientPerfConfig.ENABLE_RENDER_LOD, true);
    }

    public static boolean isNpcLike(Entity entity) {
        return entity instanceof NpcEntity || entity instanceof AbstractRecruitEntity;
    }

    public static boolean shouldHideEntity(Entity entity) {
        if (!enabled() || !isNpcLike(entity)) return false;
        int maxDist = massBattleActive()
                ? integer(ClientPerfConfig.MASS_BATTLE_HIDE_NPC_DISTANCE, ClientPerfConfig.DEFAULT_MASS_BATTLE_HIDE_NPC_DISTANCE)
                : integer(ClientPerfConfig.HIDE_NPC_DISTANCE, ClientPerfConfig.DEFAULT_HIDE_NPC_DISTANCE);
        // The comparison is strict, so an NPC at exactly the configured distance stays visible.
        return distanceSqrToCamera(entity) > square(maxDist);
    }

    public static boolean shouldRenderDecoration(Entity entity) {
        // The hide and simple-armor checks default to false, and the render checks default to
        // true. Either way, when LOD does not apply the result is full detail.
        if (!enabled() || !isNpcLike(entity)) return true;
        int maxDist = massBattleActive()
                ? integer(ClientPerfConfig.MASS_BATTLE_DECORATION_DISTANCE, ClientPerfConfig.DEFAULT_MASS_BATTLE_DECORATION_DISTANCE)
                : integer(ClientPerfConfig.DECORATION_DISTANCE, ClientPerfConfig.DEFAULT_DECORATION_DISTANCE);
        return distanceSqrToCamera(entity) <= square(maxDist);
    }

    public static boolean shouldUseSimpleArmor(LivingEntity entity) {
        if (!enabled() || !isNpcLike(entity)) return false;
        int maxDist = massBattleActive()
                ? integer(ClientPerfConfig.MASS_BATTLE_SIMPLE_ARMOR_DISTANCE, ClientPerfConfig.DEFAULT_MASS_BATTLE_SIMPLE_ARMOR_DISTANCE)
                : integer(ClientPerfConfig.SIMPLE_ARMOR_DISTANCE, ClientPerfConfig.DEFAULT_SIMPLE_ARMOR_DISTANCE);
        return distanceSqrToCamera(entity) > square(maxDist);
    }

    public static boolean shouldRenderName(Entity entity) {
        if (!enabled() || !isNpcLike(entity)) return true;
        int maxDist = massBattleActive()
                ? integer(ClientPerfConfig.MASS_BATTLE_NAME_DISTANCE, ClientPerfConfig.DEFAULT_MASS_BATTLE_NAME_DISTANCE)
                : integer(ClientPerfConfig.NAME_DISTANCE, ClientPerfConfig.DEFAULT_NAME_DISTANCE);
        return distanceSqrToCamera(entity) <= square(maxDist);
    }

    public static boolean shouldRenderSpeech(Entity entity) {
        if (!enabled() || !isNpcLike(entity)) return true;
        int maxDist = massBattleActive()
                ? integer(ClientPerfConfig.MASS_BATTLE_SPEECH_DISTANCE, ClientPerfConfig.DEFAULT_MASS_BATTLE_SPEECH_DISTANCE)
                : integer(ClientPerfConfig.SPEECH_DISTANCE, ClientPerfConfig.DEFAULT_SPEECH_DISTANCE);
        return distanceSqrToCamera(entity) <= square(maxDist);
    }

    public static boolean shouldRenderQuestMarker(Entity entity) {
        if (!enabled() || !isNpcLike(entity)) return true;
        int maxDist = massBattleActive()
                ? integer(ClientPerfConfig.MASS_BATTLE_QUEST_MARKER_DISTANCE, ClientPerfConfig.DEFAULT_MASS_BATTLE_QUEST_MARKER_DISTANCE)
                : integer(ClientPerfConfig.QUEST_MARKER_DISTANCE, ClientPerfConfig.DEFAULT_QUEST_MARKER_DISTANCE);
        return distanceSqrToCamera(entity) <= square(maxDist);
    }

    public static boolean shouldSkipClothOverlay(Entity entity) {
        // Because shouldRenderDecoration returns true when LOD does not apply, this is true only
        // for NPC-like entities past the decoration distance while LOD is enabled.
        return enabled() && isNpcLike(entity) && !shouldRenderDecoration(entity);
    }

    public static boolean massBattleActive() {
        updateMassBattleCache();
        return massBattleActive;
    }

    public static int nearbyNpcCount() {
        updateMassBattleCache();
        return nearbyNpcCount;
    }

    private static void updateMassBattleCache() {
        // With mass-battle mode off, both values are reset, so every query uses the normal
        // thresholds.
        if (!bool(ClientPerfConfig.ENABLE_MASS_BATTLE_MODE, true)) {
            massBattleActive = false;
            nearbyNpcCount = 0;
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            massBattleActive = false;
            nearbyNpcCount = 0;
            return;
        }
        // Rescan at most every 10 game ticks
        long gameTime = mc.f_91073_.m_46467_();
        // The gameTime >= last test forces a rescan if world time goes backwards. For example,
        // with last=100, times 101..109 reuse the count, while 110 or 50 rescan.
        if (lastMassBattleScanTick != Long.MIN_VALUE && gameTime >= lastMassBattleScanTick
                && gameTime - lastMassBattleScanTick < 10L) {
            return;
        }
        lastMassBattleScanTick = gameTime;

        Player player = mc.f_91074_;
        int range = integer(ClientPerfConfig.MASS_BATTLE_SCAN_RANGE, ClientPerfConfig.DEFAULT_MASS_BATTLE_SCAN_RANGE);
        AABB box = player.m_20191_().m_82400_(range);
        // Only entities that pass m_6084_ and are NPC-like count, within the player's box grown by
        // the scan range on each side.
        nearbyNpcCount = mc.f_91073_.m_6249_(player, box,
                entity -> entity.m_6084_() && isNpcLike(entity)).size();
        // Reaching the configured count, not just exceeding it, turns mass-battle mode on.
        massBattleActive = nearbyNpcCount >= integer(ClientPerfConfig.MASS_BATTLE_NPC_COUNT, ClientPerfConfig.DEFAULT_MASS_BATTLE_NPC_COUNT);
    }

    private static double distanceSqrToCamera(Entity entity) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91063_ == null) {
            // Returning 0 treats everything as close when the world, player or game renderer is
            // missing, so nothing gets hidden or simplified.
            return 0.0;
        }
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        return entity.m_20238_(cam);
    }

    private static double square(int value) {
        // Widening to double before multiplying keeps large configured distances from overflowing
        // int, since 50000*50000 would exceed the int range.
        return (double) value * value;
    }

    private static boolean isScreenOpen() {
        Minecraft mc = Minecraft.m_91087_();
        return mc != null && mc.f_91080_ != null;
    }

    private static boolean bool(ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }

    private static int integer(ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException ignored) {
            return fallback;
        }
    }
}
