/*
 * Decides whether a player may start a ritual at an altar, finishes it, and routes sacrificial
 * deaths to a nearby altar. startFailure returns a message for the first unmet requirement, or
 * null when the rite may begin. complete records devotion through ReligionSavedData.performRitual,
 * and a refusal there grants nothing. Otherwise it adds regional influence, may change reputation,
 * applies a timed effect, and reports to QuestManager. Condition checks read only the level around
 * the altar and the time of day, and the class keeps no state of its own.
 */
package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import me.cysano.nativesandromans.block.RitualAltarBlockEntity;
import me.cysano.nativesandromans.data.FaithTier;
import me.cysano.nativesandromans.data.ReligionRegistry;
import me.cysano.nativesandromans.data.Ritual;
import me.cysano.nativesandromans.data.save.NationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.registry.ModBlocks;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.block.state.BlockState;

/** Server-authoritative ritual validation, completion and sacrifice handling. */
public final class RitualManager {
    private RitualManager() {
    }

    public static String startFailure(
            ServerPlayer player, ServerLevel level, BlockPos pos, Ritual ritual) {
        long day = level.m_46468_() / 24000L;
        // The daily limit is checked first, so an already completed rite reports that even when
        // its conditions are also unmet.
        if (!me.cysano.nativesandromans.data.save.ReligionSavedData.get(level.m_7654_())
                .canPerformRitual(player.m_20148_(), ritual.id(), day)) {
            return "You have already completed this rite today.";
        }
        if (!conditionMet(level, pos, ritual.condition())) {
            return switch (ritual.condition()) {
                case DAWN -> "This rite must begin at dawn.";
                case NIGHT -> "This rite must begin at night.";
                case FIRE -> "Place a lit fire, campfire, candle or torch within five blocks.";
                case WATER -> "The altar must stand beside water.";
                case GROVE -> "The altar must stand beneath living leaves.";
                case WITNESSES -> "At least two free local NPCs must witness this rite.";
                case HIGH_PLACE -> "This rite requires a high place above Y 100.";
                case RAIN -> "This rite requires rain beneath the open sky.";
                case UNDERGROUND -> "This rite requires a roofed shrine below sea level.";
                default -> "The conditions are not right.";
            };
        }
        return null;
    }

    private static boolean conditionMet(ServerLevel level, BlockPos pos,
                                        Ritual.Condition condition) {
        // Time within the day, from 0 to 23999. DAWN accepts 0 to 2500, so a day time of 26,000
        // reduces to 2000 and counts as dawn. NIGHT accepts 12500 to 23000 inclusive.
        long time = level.m_46468_() % 24000L;
        return switch (condition) {
            case DAWN -> time <= 2500L;
            case NIGHT -> time >= 12500L && time <= 23000L;
            // Four block types match in any state. The parenthesised group of two blocks plus any
            // CandleBlock matches only when that boolean state property is true.
            case FIRE -> around(level, pos, 5, p -> {
                BlockState s = level.m_8055_(p);
                return s.m_60713_(net.minecraft.world.level.block.Blocks.f_50083_)
                        || s.m_60713_(net.minecraft.world.level.block.Blocks.f_50084_)
                        || s.m_60713_(net.minecraft.world.level.block.Blocks.f_50081_)
                        || s.m_60713_(net.minecraft.world.level.block.Blocks.f_50082_)
                        || ((s.m_60713_(net.minecraft.world.level.block.Blocks.f_50683_)
                        || s.m_60713_(net.minecraft.world.level.block.Blocks.f_50684_)
                        || s.m_60734_() instanceof net.minecraft.world.level.block.CandleBlock)
                        && s.m_61143_(net.minecraft.world.level.block.state.properties
                        .BlockStateProperties.f_61443_));
            });
            // Passes if the fluid state at any position in the box satisfies the check.
            case WATER -> around(level, pos, 5, p -> level.m_6425_(p).m_76170_());
            case GROVE -> around(level, pos, 5, p -> level.m_8055_(p)
                    .m_204336_(net.minecraft.tags.BlockTags.f_13035_));
            case WITNESSES -> witnessCount(level, pos) >= 2;
            case HIGH_PLACE -> pos.m_123342_() >= 100;
            // Rain is tested at the block above the altar, not at the altar itself.
            case RAIN -> level.m_46758_(pos.m_7494_());
            // Requires both an altar below the level's sea level and no sky visible from the block
            // above it.
            case UNDERGROUND -> pos.m_123342_() < level.m_5736_()
                    && !level.m_45527_(pos.m_7494_());
            case ANY -> true;
        };
    }

    /**
     * Scans the box from (−r, −2, −r) to (r, 3, r) inclusive around the centre, so radius 5 covers
     * 11 × 6 × 11 = 726 positions. It returns on the first match.
     */
    private static boolean around(ServerLevel level, BlockPos center, int radius,
                                  java.util.function.Predicate<BlockPos> test) {
        for (BlockPos p : BlockPos.m_121940_(center.m_7918_(-radius, -2, -radius),
                center.m_7918_(radius, 3, radius))) {
            if (test.test(p)) return true;
        }
        return false;
    }

    /**
     * Counts non-bandit, unhired NPCs in a box grown 12 blocks around the altar. Both startFailure
     * and complete use this count.
     */
    private static int witnessCount(ServerLevel level, BlockPos pos) {
        return level.m_6443_(NpcEntity.class,
                new net.minecraft.world.phys.AABB(pos).m_82400_(12D),
                npc -> !npc.isBandit() && !npc.isHired()).size();
    }

    public static void complete(ServerPlayer player, ServerLevel level, BlockPos pos,
                                Ritual ritual, int consecrationLevel) {
        var religions = me.cysano.nativesandromans.data.save.ReligionSavedData.get(level.m_7654_());
        long day = level.m_46468_() / 24000L;
        boolean festival = me.cysano.nativesandromans.data.FestivalCalendar
                .isFestivalDay(day, ritual.religionId());
        // Example: devotion 5 on a festival day with consecration 2 gives 5 × 2 + 2 = 12.
        int devotionGain = ritual.devotion() * (festival ? 2 : 1)
                + consecrationLevel;
        // A refusal sends only the red notice. No influence, reputation, effect or quest progress
        // follows.
        if (!religions.performRitual(player.m_20148_(), ritual.id(), ritual.religionId(),
                day, devotionGain)) {
            player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                    "This rite has already answered you today.")
                    .m_130940_(ChatFormatting.RED), false);
            return;
        }
        // Witnesses are counted again at completion, so the influence reflects who is present at
        // the end.
        int witnesses = witnessCount(level, pos);
        String region = ReligionManager.nearbyRegion(player);
        int reputation = 0;
        if (!region.isBlank()) {
            // Example: a festival with 3 witnesses and a sacrifice gives 2 × (2 + 1.5 + 2) = 11.
            // With no festival, no witnesses and no sacrifice it gives 2.
            religions.addRegionalInfluence(region, ritual.religionId(),
                    (festival ? 2D : 1D) * (2D + witnesses * 0.5D
                            + (ritual.sacrifice() == Ritual.Sacrifice.NONE
                            ? 0 : 2)));
            String nation = NationSavedData.get(level.m_7654_()).getNation(region);
            if (nation != null) {
                // The ritual's own reputation value applies only in a nation whose traditional
                // religion matches. A hostile-human sacrifice elsewhere costs 4, and every other
                // case changes nothing.
                if (ReligionRegistry.traditionalReligion(nation)
                        .equals(ritual.religionId())) {
                    reputation = ritual.reputation();
                } else if (ritual.sacrifice() == Ritual.Sacrifice.HOSTILE_HUMAN) {
                    reputation = -4;
                }
                // The completion message below shows this requested value, not the amount that
                // change returns.
                if (reputation != 0) {
                    ReputationManager.change(player, nation, reputation,
                            reputation > 0
                                    ? "performed a respected public rite"
                                    : "performed a condemned rite");
                }
            }
        }
        // Tier is read after the devotion is recorded, so this rite's gain already counts.
        FaithTier tier = FaithTier.of(
                religions.person(player.m_20148_()).devotion(ritual.religionId()));
        // Base of 6000 ticks, or 12000 with a sacrifice. Example: a sacrifice, a multiplier of
        // 1.0, consecration 2 and a festival give 12000 × 1.2 × 1.5 = 21600.
        int duration = (int) ((ritual.sacrifice() == Ritual.Sacrifice.NONE
                ? 20 * 60 * 5 : 20 * 60 * 10)
                * tier.durationMultiplier() * (1F + 0.1F * consecrationLevel)
                * (festival ? 1.5F : 1F));
        applyBenefit(player, ritual.benefit(), duration, tier.bonusAmplifier());
        // Only this ritual id starts the extra journey, on top of the normal benefit.
        if (ritual.id().equals("ayahuasca_ceremony")) {
            me.cysano.nativesandromans.item.AyahuascaItem.beginJourney(player);
        }
        String flavor = (festival ? " The festival doubles its weight."
                : "") + (consecrationLevel > 0
                ? " This ground remembers many rites." : "");
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                        "Ritual complete: " + ritual.displayName()
                                + ". Devotion +" + devotionGain
                                + (reputation == 0 ? "" : ", local reputation "
                                + (reputation > 0 ? "+" : "") + reputation)
                                + "." + flavor)
                .m_130940_(ChatFormatting.GOLD), false);
        String title = tier.title();
        // Sent with true, like the reputation delta line, while the completion summary above
        // passes false.
        player.m_5661_(net.minecraft.network.chat.Component.m_237113_(
                        "You stand as " + article(title) + " " + title + " of "
                                + ReligionRegistry.get(ritual.religionId())
                                .displayName() + ".")
                .m_130940_(ChatFormatting.YELLOW), true);
        // Records a RITUAL action against the region's nation, or an empty string when no region
        // was found. Quests are synced to the client only when recordAction reports a change.
        var questChanged = me.cysano.nativesandromans.manager.QuestManager.recordAction(player,
                me.cysano.nativesandromans.data.Quest.QuestType.RITUAL,
                region.isBlank() ? "" : NationSavedData.get(level.m_7654_()).getNation(region));
        if (questChanged) me.cysano.nativesandromans.network.NpcNetworking.sendQuestSync(player, false);
    }

    /**
     * Checks only the first letter. "Elder" gets "an" and "Priest" gets "a".
     */
    private static String article(String word) {
        return "AEIOU".indexOf(Character.toUpperCase(word.charAt(0))) >= 0 ? "an" : "a";
    }

    private static void applyBenefit(ServerPlayer player, Ritual.Benefit benefit,
                                     int duration, int amplifier) {
        // This switch has no default, so every Benefit constant must be listed here or compilation
        // fails. Two pairs share an effect, so ten benefits map to eight effects.
        net.minecraft.world.effect.MobEffect effect = switch (benefit) {
            case FORTITUDE, ABSORPTION -> net.minecraft.world.effect.MobEffects.f_19617_;
            case REGENERATION, HEALING -> net.minecraft.world.effect.MobEffects.f_19605_;
            case SPEED -> net.minecraft.world.effect.MobEffects.f_19596_;
            case STRENGTH -> net.minecraft.world.effect.MobEffects.f_19600_;
            case RESISTANCE -> net.minecraft.world.effect.MobEffects.f_19606_;
            case HASTE -> net.minecraft.world.effect.MobEffects.f_19598_;
            case NIGHT_VISION -> net.minecraft.world.effect.MobEffects.f_19611_;
            case LUCK -> net.minecraft.world.effect.MobEffects.f_19621_;
        };
        player.m_7292_(new net.minecraft.world.effect.MobEffectInstance(
                effect, duration, amplifier, false, true, true));
    }

    /**
     * ANIMAL accepts any Animal. HOSTILE_HUMAN accepts a bandit NpcEntity or a recruit tagged with
     * RaidManager.TAG_BANDIT. Every other sacrifice type returns false.
     */
    public static boolean validSacrifice(Ritual ritual, LivingEntity victim) {
        if (ritual.sacrifice() == Ritual.Sacrifice.ANIMAL) return victim instanceof Animal;
        if (ritual.sacrifice() == Ritual.Sacrifice.HOSTILE_HUMAN) {
            if (victim instanceof NpcEntity npc) return npc.isBandit();
            return victim instanceof AbstractRecruitEntity r
                    && r.m_19880_().contains(RaidManager.TAG_BANDIT);
        }
        return false;
    }

    /**
     * Scans an 11 × 7 × 11 box around the victim for altar blocks. The first altar in scan order
     * whose block entity accepts the sacrifice claims it, and false means none did.
     */
    public static boolean offerDeath(ServerLevel level, LivingEntity victim,
                                     ServerPlayer player) {
        BlockPos center = victim.m_20183_();
        for (BlockPos pos : BlockPos.m_121940_(center.m_7918_(-5, -3, -5),
                center.m_7918_(5, 3, 5))) {
            if (!level.m_8055_(pos).m_60713_(
                    ModBlocks.RITUAL_ALTAR.get())) continue;
            if (level.m_7702_(pos) instanceof RitualAltarBlockEntity altar
                    && altar.acceptSacrifice(player, victim)) return true;
        }
        return false;
    }
}
