/*
 * Drives a pilum-throwing routine for marked recruits and keeps all of its state in the recruit's
 * persistent NBT. tick runs on the server every fourth tick and hands off to tryThrow, which acts
 * as a small state machine: idle, wind-up (pilum in hand, target UUID and release tick stored),
 * throw, then cooldown. Targets come from the recruit's own target, its owner's last attack
 * target, or an area search in aggressive state, and validTarget filters each of them. After a
 * throw or a cancelled wind-up, equipMeleeWeapon restores the stored melee weapon, falling back to
 * a gladius. Recruits never passed to mark are ignored.
 */
package me.cysano.nativesandromans.manager;

import com.talhanation.recruits.entities.AbstractRecruitEntity;

import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.entity.PilumEntity;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class PilumThrowerManager {

    /**
     * Boolean flag set by mark; canThink requires it, so recruits without it never run any of this
     * logic.
     */
    public static final String TAG_PILUM_THROWER = "NativesAndRomansPilumThrower";
    /**
     * Game time before which no new wind-up may start; mark resets it to 0, so a freshly marked
     * recruit may throw at once.
     */
    private static final String TAG_NEXT_THROW_TICK = "NativesAndRomansNextPilumThrow";
    /**
     * Melee item stored as NBT so it can be put back in the main hand after the pilum is thrown or
     * the wind-up is cancelled.
     */
    private static final String TAG_MELEE_WEAPON = "NativesAndRomansPilumMeleeWeapon";
    /**
     * Game time at which a pending throw is released; a value above 0 means a wind-up is in
     * progress.
     */
    private static final String TAG_WINDUP_TICK = "NativesAndRomansPilumWindupTick";
    /**
     * UUID of the wind-up target, looked up again on every check so a vanished or dead target
     * cancels the throw.
     */
    private static final String TAG_WINDUP_TARGET = "NativesAndRomansPilumWindupTarget";

    /**
     * 3 blocks squared; targets closer than that are never thrown at.
     */
    private static final double MIN_RANGE_SQ = 9.0D;
    private static final double MAX_RANGE = 28.0D;
    private static final double MAX_RANGE_SQ = MAX_RANGE * MAX_RANGE;
    /**
     * Throw logic runs only on every fourth tick, so a release can happen up to 3 ticks after the
     * stored wind-up tick.
     */
    private static final int CHECK_INTERVAL = 4;
    /**
     * At 20 ticks per second, one throw every 30 seconds at most.
     */
    private static final int COOLDOWN_TICKS = 600;
    /**
     * Base wind-up delay; tryThrow adds a further 0 to 4 ticks per recruit.
     */
    private static final int WINDUP_TICKS = 8;

    private PilumThrowerManager() {
    }

    /**
     * Meant to be called every tick; it returns early unless the counter is a multiple of 4, the
     * recruit is on a server level, and canThink passes.
     */
    public static void tick(AbstractRecruitEntity recruit) {
        if (recruit.f_19797_ % CHECK_INTERVAL != 0 || !(recruit.m_9236_() instanceof ServerLevel level) || !canThink(recruit)) {
            return;
        }
        tryThrow(level, recruit, level.m_46467_());
    }

    /**
     * A null or empty weapon leaves any previously stored weapon in place; if none is stored,
     * equipMeleeWeapon later substitutes a gladius.
     */
    public static void mark(AbstractRecruitEntity recruit, ItemStack meleeWeapon) {
        recruit.getPersistentData().m_128379_(TAG_PILUM_THROWER, true);
        recruit.getPersistentData().m_128356_(TAG_NEXT_THROW_TICK, 0L);
        if (meleeWeapon != null && !meleeWeapon.m_41619_()) {
            recruit.getPersistentData().m_128365_(TAG_MELEE_WEAPON, meleeWeapon.m_41777_().m_41739_(new CompoundTag()));
        }
    }

    public static void mark(AbstractRecruitEntity recruit) {
        mark(recruit, new ItemStack(ModItems.MAINZ_GLADIUS.get()));
    }

    private static boolean canThink(AbstractRecruitEntity recruit) {
        return recruit.m_6084_() && recruit.getPersistentData().m_128471_(TAG_PILUM_THROWER);
    }

    /**
     * Order matters: passive state first, then a pending wind-up, then cooldown, and only then is
     * a new target chosen and a wind-up started.
     */
    private static void tryThrow(ServerLevel level, AbstractRecruitEntity recruit, long gameTime) {
        CompoundTag data = recruit.getPersistentData();
        // State 0: passive, no throwing
        if (recruit.getState() == 0) {
            // Cancels only when a wind-up is pending, so a passive recruit's main hand is not
            // overwritten on every check.
            if (data.m_128454_(TAG_WINDUP_TICK) > 0L) {
                cancelWindup(recruit);
            }
            return;
        }

        long windupTick = data.m_128454_(TAG_WINDUP_TICK);
        if (windupTick > 0L) {
            // The stored UUID is resolved through the level and passed through validTarget again;
            // a missing or no longer valid entity yields null.
            LivingEntity windupTarget = data.m_128403_(TAG_WINDUP_TARGET)
                    ? validTarget(recruit, level.m_8791_(data.m_128342_(TAG_WINDUP_TARGET)) instanceof LivingEntity living ? living : null)
                    : null;
            if (windupTarget == null || !inThrowingPosition(recruit, windupTarget)) {
                cancelWindup(recruit);
                return;
            }
            // Keeps the recruit facing the target for the whole wind-up.
            recruit.m_21563_().m_24960_(windupTarget, 30.0F, 30.0F);
            if (gameTime < windupTick) {
                return;
            }

            // Release: throw, restore the melee weapon, clear the wind-up keys and start the
            // cooldown; a throw at game time 1000 allows the next wind-up from 1600.
            throwPilum(level, recruit, windupTarget);
            equipMeleeWeapon(recruit);
            data.m_128473_(TAG_WINDUP_TICK);
            data.m_128473_(TAG_WINDUP_TARGET);
            data.m_128356_(TAG_NEXT_THROW_TICK, gameTime + COOLDOWN_TICKS);
            return;
        }

        // While cooling down, a pilum still in the main hand is swapped back for the melee weapon.
        if (data.m_128454_(TAG_NEXT_THROW_TICK) > gameTime) {
            if (recruit.m_6844_(EquipmentSlot.MAINHAND).m_150930_(ModItems.PILUM.get())) {
                equipMeleeWeapon(recruit);
            }
            return;
        }

        LivingEntity target = validTarget(recruit, recruit.m_5448_());
        Player owner = recruit.getOwner();
        // The owner's last attack target is used only when HireManager reports the commander
        // attacked recently.
        if (target == null && owner != null && HireManager.commanderRecentlyAttacked(recruit, owner.m_21214_())) {
            target = validTarget(recruit, owner.m_21214_());
        }
        // State 2: aggressive, searches for targets on its own
        if (target == null && recruit.getState() == 2) {
            target = findTarget(level, recruit);
        }
        // Without a target, or when it is out of the 3 to 28 block band or out of sight, nothing
        // starts.
        if (target == null || !inThrowingPosition(recruit, target)) {
            return;
        }

        recruit.m_21563_().m_24960_(target, 30.0F, 30.0F);
        // The weapon restored later is the one stored under the melee tag, not whatever the
        // recruit held before this swap.
        recruit.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.PILUM.get()));
        // Per-recruit offset so a group doesn't throw on the same tick
        data.m_128356_(TAG_WINDUP_TICK, gameTime + WINDUP_TICKS + Math.floorMod(recruit.m_20148_().hashCode(), 5));
        data.m_128362_(TAG_WINDUP_TARGET, target.m_20148_());
    }

    /**
     * Both range bounds are inclusive, and a visibility check must also pass.
     */
    private static boolean inThrowingPosition(AbstractRecruitEntity recruit, LivingEntity target) {
        double distanceSq = recruit.m_20280_(target);
        return distanceSq >= MIN_RANGE_SQ && distanceSq <= MAX_RANGE_SQ && recruit.m_142582_(target);
    }

    private static void cancelWindup(AbstractRecruitEntity recruit) {
        recruit.getPersistentData().m_128473_(TAG_WINDUP_TICK);
        recruit.getPersistentData().m_128473_(TAG_WINDUP_TARGET);
        equipMeleeWeapon(recruit);
    }

    /**
     * Decodes the stored weapon; if it is absent, empty or itself a pilum, a gladius is used and
     * stored so later calls reuse it, and a copy is equipped so the stored NBT is never shared.
     */
    private static void equipMeleeWeapon(AbstractRecruitEntity recruit) {
        CompoundTag data = recruit.getPersistentData();
        ItemStack melee = data.m_128441_(TAG_MELEE_WEAPON)
                ? ItemStack.m_41712_(data.m_128469_(TAG_MELEE_WEAPON))
                : ItemStack.f_41583_;
        if (melee.m_41619_() || melee.m_150930_(ModItems.PILUM.get())) {
            melee = new ItemStack(ModItems.MAINZ_GLADIUS.get());
            data.m_128365_(TAG_MELEE_WEAPON, melee.m_41777_().m_41739_(new CompoundTag()));
        }
        recruit.m_8061_(EquipmentSlot.MAINHAND, melee.m_41777_());
        recruit.onInventoryChanged();
    }

    /**
     * Searches a box reaching 28 blocks horizontally and 6 vertically and returns the nearest
     * living entity within 28 blocks that validTarget accepts, or null.
     */
    private static LivingEntity findTarget(ServerLevel level, AbstractRecruitEntity recruit) {
        AABB box = recruit.m_20191_().m_82377_(MAX_RANGE, 6.0D, MAX_RANGE);
        return level.m_45963_(
                LivingEntity.class,
                TargetingConditions.m_148352_().m_26883_(MAX_RANGE).m_26888_(entity -> validTarget(recruit, entity) != null),
                recruit,
                recruit.m_20185_(),
                recruit.m_20188_(),
                recruit.m_20189_(),
                box
        );
    }

    /**
     * Returns the target unchanged when it may be attacked, or null when it is dead, the recruit
     * itself, a protected local NPC, a friendly recruit, or the owner.
     */
    private static LivingEntity validTarget(AbstractRecruitEntity recruit, LivingEntity target) {
        if (target == null || !target.m_6084_() || target == recruit) {
            return null;
        }
        if (target instanceof NpcEntity npc && HireManager.protectsNeutralLocalNpc(recruit, npc)) {
            return null;
        }
        if (target instanceof AbstractRecruitEntity other) {
            // Skipped for ownerless recruits, so two ownerless recruits are excluded only by the
            // scenario or outpost-bandit rules below.
            if (recruit.getOwnerUUID() != null && recruit.getOwnerUUID().equals(other.getOwnerUUID())) {
                return null;
            }
            if (BattleScenarioManager.areFriendlyScenarioUnits(recruit, other)) {
                return null;
            }
            if (OutpostManager.isOutpostBandit(recruit) && OutpostManager.isOutpostBandit(other)) {
                return null;
            }
        }
        if (target instanceof Player player && recruit.getOwnerUUID() != null && recruit.getOwnerUUID().equals(player.m_20148_())) {
            return null;
        }
        return target;
    }

    private static void throwPilum(ServerLevel level, AbstractRecruitEntity recruit, LivingEntity target) {
        PilumEntity pilum = new PilumEntity(level, recruit);
        pilum.m_36762_(false);
        // Spawns the pilum at the recruit's eye height, 0.1 lower.
        pilum.m_6034_(recruit.m_20185_(), recruit.m_20188_() - 0.1D, recruit.m_20189_());

        // Lead the target by its current motion, scaled with distance
        Vec3 motion = target.m_20184_();
        double initialDx = target.m_20185_() - recruit.m_20185_();
        double initialDz = target.m_20189_() - recruit.m_20189_();
        double initialHorizontal = Math.sqrt(initialDx * initialDx + initialDz * initialDz);
        // Lead is half the horizontal distance, capped at 14 ticks: a target 10 blocks away is led
        // by 5 ticks of its current motion, one 28 blocks away by 14.
        double leadTicks = Math.min(14.0D, initialHorizontal / 2.0D);
        double dx = target.m_20185_() + motion.f_82479_ * leadTicks - recruit.m_20185_();
        // Aims at 45% of the target's height, and vertical motion is led by at most 4 ticks.
        double dy = target.m_20227_(0.45D) + motion.f_82480_ * Math.min(leadTicks, 4.0D) - pilum.m_20186_();
        double dz = target.m_20189_() + motion.f_82481_ * leadTicks - recruit.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Aim upward in proportion to distance to compensate for gravity
        pilum.m_6686_(dx, dy + horizontal * 0.18D, dz, 2.0F, 0.0F);

        level.m_7967_(pilum);
        // Pitch varies randomly between 0.85 and 1.10.
        level.m_5594_(
                null,
                recruit.m_20183_(),
                SoundEvents.f_12520_,
                SoundSource.HOSTILE,
                0.8F,
                0.85F + recruit.m_217043_().m_188501_() * 0.25F
        );
    }
}
