// Stand-in for Minecraft's Mob (the game is not available here): goal and target selectors, straight-line navigation, look control, target, equipment with drop chances, persistence.
package net.minecraft.world.entity;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_;
    public final GoalSelector f_21346_;
    protected PathNavigation f_21344_;
    protected LookControl f_21365_;
    private final Sensing sensing;
    private final NonNullList<ItemStack> handItems = NonNullList.m_122780_(2, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armorItems = NonNullList.m_122780_(4, ItemStack.f_41583_);
    protected final float[] f_21347_ = new float[2];
    protected final float[] f_21348_ = new float[4];
    private boolean persistenceRequired;
    private boolean leftHanded;
    @Nullable
    private LivingEntity target;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        Arrays.fill(f_21347_, 0.085F);
        Arrays.fill(f_21348_, 0.085F);
        this.f_21345_ = new GoalSelector();
        this.f_21346_ = new GoalSelector();
        this.f_21365_ = new LookControl(this);
        this.f_21344_ = m_6037_(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0).m_22266_(Attributes.f_22282_);
    }

    protected void m_8099_() {}

    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }

    public PathNavigation m_21573_() { return f_21344_; }

    public LookControl m_21563_() { return f_21365_; }

    public Sensing m_21574_() { return sensing; }

    public int m_8132_() { return 40; }

    // ---- target
    @Nullable
    public LivingEntity m_5448_() { return target; }

    public void m_6710_(@Nullable LivingEntity newTarget) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(this, newTarget, LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }

    public boolean m_6779_(LivingEntity other) {
        return other != this && other.m_6084_() && !(other instanceof Player player && (player.m_7500_() || player.m_5833_()));
    }

    /**
     * Deals only the attack damage attribute; vanilla also adds enchantment damage, attack
     * knockback and fire aspect here.
     */
    public boolean m_7327_(Entity victim) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        boolean hurt = victim.m_6469_(DamageSources.get().m_269333_(this), damage);
        if (hurt) m_21335_(victim);
        return hurt;
    }

    // ---- spawning and persistence
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason,
                                  @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        // Vanilla also gives follow range a random spawn bonus modifier here; this stub only rolls
        // handedness.
        this.leftHanded = m_217043_().m_188501_() < 0.05F;
        return data;
    }

    public void m_21530_() { this.persistenceRequired = true; }

    public boolean m_6785_(double distanceSq) { return true; }

    // ---- interaction
    @Override
    public final InteractionResult m_6096_(Player player, InteractionHand hand) {
        // Vanilla handles leads and spawn eggs before handing over to m_6071_; this stub goes
        // straight there.
        if (!m_6084_()) return InteractionResult.PASS;
        return m_6071_(player, hand);
    }

    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    // ---- equipment
    @Override
    public Iterable<ItemStack> m_6168_() { return armorItems; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? handItems.get(slot.m_20749_()) : armorItems.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) handItems.set(slot.m_20749_(), stack);
        else armorItems.set(slot.m_20749_(), stack);
    }

    @Override
    public HumanoidArm m_5737_() { return leftHanded ? HumanoidArm.LEFT : HumanoidArm.RIGHT; }

    public void m_21409_(EquipmentSlot slot, float chance) {
        if (slot.m_20743_() == EquipmentSlot.Type.HAND) f_21347_[slot.m_20749_()] = chance;
        else f_21348_[slot.m_20749_()] = chance;
    }

    protected float m_21519_(EquipmentSlot slot) {
        return slot.m_20743_() == EquipmentSlot.Type.HAND ? f_21347_[slot.m_20749_()] : f_21348_[slot.m_20749_()];
    }

    /** Equipment drops by its drop chance; a chance above 1 is a guaranteed, undamaged drop. */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {
        super.m_7472_(source, looting, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            float chance = m_21519_(slot);
            // Unlike vanilla, items with Curse of Vanishing still drop, and a drop with a chance
            // of at most 1 keeps full durability instead of taking random damage.
            if (stack.m_41619_() || chance <= 0.0F) continue;
            if (chance > 1.0F || (recentlyHit && m_217043_().m_188501_() < chance + looting * 0.01F)) {
                m_19983_(stack);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
    }

    // ---- ticking
    protected void m_8024_() {}

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Vanilla runs this in serverAiStep, also ticks move and jump controls, and does a full
        // selector update only every other tick.
        if (m_9236_() != null && !m_9236_().f_46443_ && m_6084_()) {
            sensing.m_26789_();
            f_21346_.m_25373_();
            f_21345_.m_25373_();
            f_21344_.m_7638_();
            m_8024_();
            f_21365_.m_8128_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("LeftHanded", leftHanded);
        // Each filled slot goes under its own Equip_ key and drop chances are not saved; vanilla
        // writes ArmorItems and HandItems lists plus ArmorDropChances and HandDropChances.
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            if (!stack.m_41619_()) tag.m_128365_("Equip_" + slot.m_20751_(), stack.m_41739_(new CompoundTag()));
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        leftHanded = tag.m_128471_("LeftHanded");
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            String key = "Equip_" + slot.m_20751_();
            if (tag.m_128441_(key)) m_8061_(slot, ItemStack.m_41712_(tag.m_128469_(key)));
        }
    }

}
