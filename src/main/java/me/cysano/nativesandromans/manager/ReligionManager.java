/*
 * Runs the server-side faith loop. Every 200 ticks, tick advances the saved religion simulation
 * for the current day, broadcasts that day's festival once, and lets nearby NPCs of the festival
 * religion celebrate. practice lets a player keep a practice of a religion when ReligionSavedData
 * accepts it. It grants a tier-scaled blessing and, near a regional NPC community, adds regional
 * influence and possibly homeland reputation through ReputationManager. chooseForNpc draws a
 * religion for an NPC, weighted by the region's saved influence profile. The only runtime state is
 * the last announced day, which clearRuntimeState resets.
 */
package me.cysano.nativesandromans.manager;

import java.util.Map;
import java.util.Random;

import me.cysano.nativesandromans.data.FaithSpeech;
import me.cysano.nativesandromans.data.FaithTier;
import me.cysano.nativesandromans.data.FestivalCalendar;
import me.cysano.nativesandromans.data.Religion;
import me.cysano.nativesandromans.data.ReligionRegistry;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.data.save.ReligionSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** Server-side religious practice, festivals and regional influence. */
public final class ReligionManager {
    /**
     * Day of the last festival broadcast. Long.MIN_VALUE means none yet, so the first qualifying
     * tick after startup or a reset always announces.
     */
    private static long lastAnnouncedDay = Long.MIN_VALUE;

    private ReligionManager() {
    }

    /**
     * Without this reset, a new server session on the same day would match the stale value and
     * skip the announcement.
     */
    public static void clearRuntimeState() {
        lastAnnouncedDay = Long.MIN_VALUE;
    }

    public static void tick(MinecraftServer server) {
        // Throttle: the rest of tick runs only when the counter is a multiple of 200, for example
        // at 0, 200 and 400.
        if (server.m_129921_() % 200 != 0) return;
        long day = currentDay(server);
        // Called every 200 ticks with the same day value. Whether the simulation advances once per
        // day is decided inside ReligionSavedData.
        ReligionSavedData.get(server).simulateDay(day, NationSavedData.get(server));
        announceFestival(server, day);
        celebrateFestival(server, day);
    }

    public static long currentDay(MinecraftServer server) {
        // Integer division by the 24000 ticks of a Minecraft day, so a time of 50,000 gives day 2.
        return server.m_129783_().m_46468_() / 24000L;
    }

    private static void announceFestival(MinecraftServer server, long day) {
        // Runs at most once per distinct day value, although tick calls it every 200 ticks.
        if (day == lastAnnouncedDay) return;
        // Recorded before the registry lookup, so a day whose festival id has no registered
        // religion is not retried either.
        lastAnnouncedDay = day;
        String religionId = FestivalCalendar.festivalReligion(day);
        var religion = ReligionRegistry.get(religionId);
        if (religion == null) return;
        Component message = Component.m_237113_("Today the faithful of ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(Component.m_237113_(religion.displayName()).m_130940_(ChatFormatting.YELLOW))
                .m_7220_(Component.m_237113_(" keep " + FestivalCalendar.festivalName(religionId)
                        + ". Their rites carry double weight until nightfall.").m_130940_(ChatFormatting.GOLD));
        // The same message object goes to every online player.
        server.m_6846_().m_11314_().forEach(player -> player.m_5661_(message, false));
    }

    private static void celebrateFestival(MinecraftServer server, long day) {
        // Recomputed on every pass instead of shared with announceFestival, so celebrations
        // continue all day after the one-time announcement.
        String festival = FestivalCalendar.festivalReligion(day);
        for (var level : server.m_129785_()) {
            // Only NPCs within 48 blocks of some player are considered, so levels without players
            // are skipped.
            if (level.m_6907_().isEmpty()) continue;
            for (var player : level.m_6907_()) {
                // An NPC within range of two players is returned once per player and gets one
                // chance per player each pass.
                for (NpcEntity npc : level.m_6443_(NpcEntity.class,
                        new net.minecraft.world.phys.AABB(player.m_20183_()).m_82400_(48D),
                        npc -> !npc.isBandit() && festival.equals(npc.getReligionId()))) {
                    // Only a roll of zero out of three continues, so about one matching NPC in
                    // three shows particles per pass.
                    if (npc.m_217043_().m_188503_(3) != 0) continue;
                    level.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123748_,
                            npc.m_20185_(), npc.m_20186_() + 1.2D, npc.m_20189_(),
                            4, 0.4D, 0.4D, 0.4D, 0.02D);
                    // A further one-in-ten roll, and only when the NPC has no current speech text,
                    // so festival lines never replace what it is saying.
                    if (npc.m_217043_().m_188503_(10) == 0 && npc.getSpeechText().isEmpty()) {
                        npc.speak(FaithSpeech.line(festival, npc.m_217043_(), true));
                    }
                }
            }
        }
    }

    /**
     * Returns the region id of the closest non-bandit NPC with a non-blank region within 96
     * blocks, ranked by squared distance to the player. It returns an empty string when none
     * qualifies, and callers treat blank as being away from any community.
     */
    public static String nearbyRegion(ServerPlayer player) {
        return player.m_284548_().m_6443_(NpcEntity.class,
                        new net.minecraft.world.phys.AABB(player.m_20183_()).m_82400_(96D),
                        npc -> !npc.isBandit() && !npc.getRegionId().isBlank()).stream()
                .min(java.util.Comparator.comparingDouble(player::m_20280_))
                .map(NpcEntity::getRegionId).orElse("");
    }

    public static PracticeResult practice(ServerPlayer player, Religion religion, String practice) {
        // Checked before the server or saved data are touched, so an unsupported practice records
        // nothing.
        if (!religion.supports(practice)) return PracticeResult.WRONG_PRACTICE;
        var server = player.m_20194_();
        // Without a server, nothing is recorded and no effect is given.
        if (server == null) return PracticeResult.FAILED;
        long day = currentDay(server);
        boolean festival = FestivalCalendar.isFestivalDay(day, religion.id());
        ReligionSavedData religions = ReligionSavedData.get(server);
        // Festival days double the devotion gain, 16 instead of 8.
        int gain = festival ? 16 : 8;
        // A false result means the saved data refused this practice for the day. No blessing,
        // influence or reputation follows.
        if (!religions.practice(player.m_20148_(), religion.id(), day, gain)) {
            return PracticeResult.ALREADY_PRACTICED;
        }
        // Devotion is read after the gain is recorded, so a practice that crosses a tier threshold
        // already receives the new tier's blessing.
        FaithTier tier = FaithTier.of(religions.person(player.m_20148_()).devotion(religion.id()));
        grantPracticeBlessing(player, religion, tier);
        String regionId = nearbyRegion(player);
        if (!regionId.isBlank()) {
            // Influence is doubled on festival days, 3 instead of 1.5.
            religions.addRegionalInfluence(regionId, religion.id(), festival ? 3D : 1.5D);
            String nationId = NationSavedData.get(server).getNation(regionId);
            // Reputation is granted only when the region belongs to a nation whose traditional
            // religion is the one practised.
            if (nationId != null && ReligionRegistry.traditionalReligion(nationId).equals(religion.id())) {
                ReputationManager.change(player, nationId, festival ? 2 : 1,
                        festival ? "kept a homeland festival" : "practised a homeland tradition");
            }
            // Reported as a community practice whenever a region was found, even if it has no
            // nation or the reputation branch was skipped.
            return PracticeResult.PRACTICED_WITH_COMMUNITY;
        }
        return PracticeResult.PRACTICED_ALONE;
    }

    private static void grantPracticeBlessing(ServerPlayer player, Religion religion, FaithTier tier) {
        // Base of 2400 ticks (20 per second for 120 seconds), scaled by the tier. A multiplier of
        // 1.5 gives 3600, and the int cast drops any fraction.
        int duration = (int) (20 * 120 * tier.durationMultiplier());
        // Amplifier 0 and non-ambient, with particles and icon shown.
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(blessingFor(religion.guidingValue()),
                duration, 0, false, true, true));
        player.m_284548_().m_8767_(net.minecraft.core.particles.ParticleTypes.f_123810_,
                player.m_20185_(), player.m_20186_() + 1D, player.m_20189_(), 12,
                0.3D, 0.6D, 0.3D, 0.02D);
        player.m_284548_().m_5594_(null, player.m_20183_(),
                net.minecraft.sounds.SoundEvents.f_144243_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8F, 1F);
    }

    /**
     * Maps a guiding value to one of five effect groups. Any unlisted value, including a
     * differently cased one, falls back to the same effect as the wisdom group.
     */
    public static net.minecraft.world.effect.MobEffect blessingFor(String guidingValue) {
        return switch (guidingValue) {
            case "honor", "courage" -> net.minecraft.world.effect.MobEffects.f_19600_;
            case "duty", "stewardship", "kinship" -> net.minecraft.world.effect.MobEffects.f_19606_;
            case "hospitality", "generosity", "fellowship", "prosperity", "reciprocity" ->
                    net.minecraft.world.effect.MobEffects.f_19617_;
            case "wisdom", "truth", "integrity", "justice" -> net.minecraft.world.effect.MobEffects.f_19621_;
            case "continuity", "rest", "community" -> net.minecraft.world.effect.MobEffects.f_19605_;
            default -> net.minecraft.world.effect.MobEffects.f_19621_;
        };
    }

    /**
     * Outcomes of practice: WITH_COMMUNITY when a nearby region was found, ALONE when none was,
     * ALREADY_PRACTICED when saved data refused, WRONG_PRACTICE for unsupported practices, and
     * FAILED without a server.
     */
    public enum PracticeResult { PRACTICED_WITH_COMMUNITY, PRACTICED_ALONE, ALREADY_PRACTICED, WRONG_PRACTICE, FAILED }

    /**
     * Weighted random pick in which negative weights count as zero. Example: profile {a: 3, b: 1}
     * gives a total of 4. A roll of 2.5 ends at a (2.5 − 3 ≤ 0), while 3.5 passes a (0.5 left) and
     * ends at b.
     */
    public static String chooseForNpc(MinecraftServer server, String regionId,
                                      String nationId, Random random) {
        Map<String, Double> profile = ReligionSavedData.get(server)
                .ensureRegion(regionId, nationId);
        double total = profile.values().stream().mapToDouble(value -> Math.max(0D, value)).sum();
        // An empty profile, or one with no positive weight, falls back to the nation's traditional
        // religion.
        if (total <= 0D) return ReligionRegistry.traditionalReligion(nationId);
        double roll = random.nextDouble() * total;
        for (var entry : profile.entrySet()) {
            roll -= Math.max(0D, entry.getValue());
            if (roll <= 0D) return entry.getKey();
        }
        // Guard for the case where rounding leaves the roll just above zero after the last entry.
        return ReligionRegistry.traditionalReligion(nationId);
    }
}
