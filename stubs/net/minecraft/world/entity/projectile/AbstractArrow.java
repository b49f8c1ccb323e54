// Stand-in for Minecraft's AbstractArrow (the game is not available here): flies with drag and gravity, damages what it hits by speed times base damage, sticks in blocks, can be picked up.
package net.minecraft.world.entity.projectile;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    protected boolean f_36703_;
    public Pickup f_36705_ = Pickup.DISALLOWED;
    public int f_36706_;
    private int life;
    private double baseDamage = 2.0;
    private int knockback;
    private boolean critArrow;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, double x, double y, double z, Level level) {
        this(type, level);
        m_6034_(x, y, z);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_(), level);
        m_5602_(shooter);
        if (shooter instanceof Player) f_36705_ = Pickup.ALLOWED;
    }

    /**
     * Registers no synched data here, unlike the game, whose arrow keeps its crit flag and pierce
     * level as synched data.
     */
    @Override
    protected void m_8097_() {}

    public void m_36781_(double damage) { this.baseDamage = damage; }

    public double m_36789_() { return baseDamage; }

    public void m_36735_(int knockback) { this.knockback = knockback; }

    public int m_150123_() { return knockback; }

    public void m_36762_(boolean crit) { this.critArrow = crit; }

    protected abstract ItemStack m_7941_();

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (m_9236_() == null) return;
        if (f_36706_ > 0) f_36706_--;
        if (f_36703_) {
            if (!m_9236_().f_46443_ && ++life >= 1200) m_146870_();
            return;
        }
        Vec3 motion = m_20184_();
        Vec3 from = m_20182_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.m_6662_() != HitResult.Type.MISS) to = hit.m_82450_();
        EntityHitResult entityHit = m_36758_(from, to);
        if (entityHit != null) hit = entityHit;
        if (hit.m_6662_() != HitResult.Type.MISS && !m_9236_().f_46443_) {
            m_6532_(hit);
            if (m_213877_() || f_36703_) return;
        }
        motion = m_20184_();
        m_6034_(m_20185_() + motion.f_82479_, m_20186_() + motion.f_82480_, m_20189_() + motion.f_82481_);
        // Drag here is always 0.99 and gravity always 0.05; the game's arrow drags harder in water
        // and skips gravity when it has no gravity.
        m_20334_(motion.f_82479_ * 0.99, motion.f_82480_ * 0.99 - 0.05, motion.f_82481_ * 0.99);
    }

    @Nullable
    protected EntityHitResult m_36758_(Vec3 from, Vec3 to) {
        Entity best = null;
        Vec3 bestAt = null;
        double bestDistance = Double.MAX_VALUE;
        AABB sweep = m_20191_().m_82369_(m_20184_()).m_82400_(1.0);
        for (Entity candidate : m_9236_().m_6249_(this, sweep, this::m_5603_)) {
            Optional<Vec3> at = candidate.m_20191_().m_82400_(0.3).m_82371_(from, to);
            if (at.isPresent()) {
                double d = from.m_82557_(at.get());
                if (d < bestDistance) {
                    best = candidate;
                    bestAt = at.get();
                    bestDistance = d;
                }
            }
        }
        return best == null ? null : new EntityHitResult(best, bestAt);
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        Entity target = hit.m_82443_();
        double speed = m_20184_().m_82553_();
        int damage = (int) Math.ceil(Math.max(0.0, Math.min(speed * baseDamage, Integer.MAX_VALUE)));
        if (critArrow) damage = (int) Math.min((long) m_217043_().m_188503_(damage / 2 + 2) + damage, Integer.MAX_VALUE);
        Entity owner = m_19749_();
        DamageSource source = DamageSources.get().m_269418_(this, owner == null ? this : owner);
        if (owner instanceof LivingEntity living) living.m_21335_(target);
        if (m_20094_() > 0) target.m_20254_(5);
        if (target.m_6469_(source, damage)) {
            if (target instanceof LivingEntity living) {
                living.m_21317_(living.m_21234_() + 1);
                if (knockback > 0) {
                    // The push here ignores the target's knockback resistance, which the game's
                    // arrow scales it down by.
                    Vec3 push = new Vec3(m_20184_().f_82479_, 0.0, m_20184_().f_82481_).m_82541_().m_82490_(knockback * 0.6);
                    if (push.m_82556_() > 0.0) living.m_20256_(living.m_20184_().m_82520_(push.f_82479_, 0.1, push.f_82481_));
                }
            }
            m_146870_();
        } else {
            m_20256_(m_20184_().m_82490_(-0.1));
            m_146922_(m_146908_() + 180.0F);
            if (m_20184_().m_82556_() < 1.0E-7) {
                if (f_36705_ == Pickup.ALLOWED) m_19983_(m_7941_());
                m_146870_();
            }
        }
    }

    @Override
    protected void m_8060_(BlockHitResult hit) {
        Vec3 at = hit.m_82450_();
        // The arrow sits exactly on the hit point with no motion; the game's arrow backs off
        // slightly along its path and plays a hit sound.
        m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        m_20334_(0.0, 0.0, 0.0);
        f_36703_ = true;
        f_36706_ = 7;
        critArrow = false;
    }

    @Override
    public void m_6123_(Player player) {
        if (m_9236_().f_46443_ || !f_36703_ || f_36706_ > 0) return;
        boolean taken = f_36705_ == Pickup.ALLOWED && player.m_150109_().m_36054_(m_7941_())
                || f_36705_ == Pickup.CREATIVE_ONLY && player.m_150110_().f_35937_;
        if (taken) m_146870_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128344_("pickup", (byte) f_36705_.ordinal());
        tag.m_128347_("damage", baseDamage);
        tag.m_128379_("inGround", f_36703_);
        tag.m_128379_("crit", critArrow);
        // Life is stored as an int here; the game stores it as a short and also saves shake time
        // and pierce level.
        tag.m_128405_("life", life);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36705_ = Pickup.m_36808_(tag.m_128445_("pickup"));
        if (tag.m_128441_("damage")) baseDamage = tag.m_128459_("damage");
        f_36703_ = tag.m_128471_("inGround");
        critArrow = tag.m_128471_("crit");
        life = tag.m_128451_("life");
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY;

        public static Pickup m_36808_(int ordinal) {
            return ordinal < 0 || ordinal >= values().length ? DISALLOWED : values()[ordinal];
        }
    }
}
