// Stand-in for Minecraft's LivingEntity (the game is not available here): health, damage and death with Forge's events, drops, effects, attributes with the equipment's modifiers, equipment, item use and knockback.
package net.minecraft.world.entity;

import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LootingLevelEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;

/**
 * Damage passes Forge's attack, shield-block and hurt events, then armour and resistance, and a
 * kill leads to m_6667_ and the captured drops of m_6668_; server ticks refresh equipment
 * modifiers, effects and item use before the simple movement of m_8107_.
 */
public abstract class LivingEntity extends Entity {
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private float health;
    private float lastHurt;
    protected boolean f_20890_;
    public int f_20919_;
    public int f_20916_;
    public float f_20883_;
    public float f_20884_;
    public float f_20885_;
    private int arrowCount;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    protected Player f_20888_;
    protected int f_20889_;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int f_20936_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    @Nullable
    private List<ItemEntity> capturedDrops;
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Multimap<Attribute, AttributeModifier>> appliedModifiers = new EnumMap<>(EquipmentSlot.class);
    private boolean updatingEquipment;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.health = (float) attributes.m_22181_(Attributes.f_22276_);
        this.f_20883_ = m_146908_();
    }

    public static AttributeSupplier.Builder m_21183_() {
        // The game under Forge also gives living entities Forge's own attributes, such as swim
        // speed and gravity; this stub adds only these five.
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_)
                .m_22266_(Attributes.f_22279_).m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    @Override
    protected void m_8097_() {}

    // ---- attributes
    @Nullable
    public AttributeInstance m_21051_(Attribute attribute) {
        updateEquipmentModifiers();
        return attributes.m_22146_(attribute);
    }

    public double m_21133_(Attribute attribute) {
        updateEquipmentModifiers();
        return attributes.m_22181_(attribute);
    }

    /** What is worn and held adds its attribute modifiers (armour, attack damage, speed) and takes them away again when it changes. */
    private void updateEquipmentModifiers() {
        // The game looks for equipment changes once a tick by item equality and posts Forge's
        // LivingEquipmentChangeEvent; this stub also runs on each attribute read, compares stacks
        // by identity and posts no event.
        if (updatingEquipment) return;
        updatingEquipment = true;
        try {
            for (EquipmentSlot slot : EquipmentSlot.values()) {
                ItemStack current = m_6844_(slot);
                if (current == lastEquipment.get(slot)) continue;
                lastEquipment.put(slot, current);
                Multimap<Attribute, AttributeModifier> old = appliedModifiers.remove(slot);
                if (old != null) {
                    old.forEach((attribute, modifier) -> {
                        AttributeInstance instance = attributes.m_22146_(attribute);
                        if (instance != null) instance.m_22120_(modifier.m_22209_());
                    });
                }
                if (current.m_41619_()) continue;
                Multimap<Attribute, AttributeModifier> added = current.m_41638_(slot);
                added.forEach((attribute, modifier) -> {
                    AttributeInstance instance = attributes.m_22146_(attribute);
                    if (instance != null && instance.m_22111_(modifier.m_22209_()) == null) instance.m_22125_(modifier);
                });
                appliedModifiers.put(slot, added);
            }
        } finally {
            updatingEquipment = false;
        }
    }

    // ---- health
    public float m_21223_() { return health; }

    public void m_21153_(float value) { this.health = Math.max(0.0F, Math.min(value, m_21233_())); }

    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }

    public boolean m_21224_() { return health <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; }

    public boolean m_6162_() { return false; }

    // ---- combat memory
    @Nullable
    public LivingEntity m_21188_() { return lastHurtByMob; }

    public int m_21213_() { return lastHurtByMobTimestamp; }

    public void m_6703_(@Nullable LivingEntity mob) {
        this.lastHurtByMob = mob;
        this.lastHurtByMobTimestamp = f_19797_;
    }

    @Nullable
    public LivingEntity m_21214_() { return lastHurtMob; }

    public int m_21215_() { return lastHurtMobTimestamp; }

    public void m_21335_(Entity entity) {
        this.lastHurtMob = entity instanceof LivingEntity living ? living : null;
        this.lastHurtMobTimestamp = f_19797_;
    }

    public int m_21234_() { return arrowCount; }

    public void m_21317_(int count) { this.arrowCount = count; }

    // ---- damage and death
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_() == null || m_9236_().f_46443_ || m_21224_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (amount > 0.0F && m_21275_(source)) {
            ShieldBlockEvent block = new ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(block)) {
                amount -= block.getBlockedDamage();
                if (amount <= 0.0F) return false;
            }
        }
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            m_6475_(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            m_6475_(source, amount);
            f_20916_ = 10;
        }
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) {
            m_6703_(living);
            living.m_21335_(this);
        }
        if (attacker instanceof Player player) {
            f_20889_ = 100;
            f_20888_ = player;
        }
        // Knockback points away from the direct entity here, such as the arrow, whereas the game
        // takes the direction from the source's attacker.
        Entity direct = source.m_7640_();
        if (direct != null) {
            m_147240_(0.4, direct.m_20185_() - m_20185_(), direct.m_20189_() - m_20189_());
        }
        if (m_21224_()) m_6667_(source);
        return true;
    }

    /** Blocking with a raised shield stops hits that come from an entity. */
    public boolean m_21275_(DamageSource source) {
        // The game also requires the hit to come from in front and lets sources that bypass
        // shields through; this stub blocks any hit that has a direct entity.
        return m_21254_() && source.m_7640_() != null;
    }

    protected void m_6475_(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        // Here armour takes no wear and no source skips it, while in the game sources that bypass
        // armour skip this reduction and other hits damage the worn armour.
        amount = m_21161_(source, amount);
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null) amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        if (amount > 0.0F) m_21153_(health - amount);
    }

    /** Armour and toughness reduce the damage as the game's combat rules do. */
    protected float m_21161_(DamageSource source, float amount) {
        float armor = (float) m_21133_(Attributes.f_22284_);
        float toughness = (float) m_21133_(Attributes.f_22285_);
        float f = 2.0F + toughness / 4.0F;
        float g = Math.max(0.0F, Math.min(20.0F, Math.max(armor / 5.0F, armor - amount / f)));
        return amount * (1.0F - g / 25.0F);
    }

    public void m_6667_(DamageSource source) {
        if (m_213877_() || f_20890_) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        f_20890_ = true;
        Entity killer = source.m_7639_();
        if (killer instanceof LivingEntity living) living.m_21335_(this);
        if (m_9236_() != null && !m_9236_().f_46443_) m_6668_(source);
    }

    protected void m_6668_(DamageSource source) {
        capturedDrops = new ArrayList<>();
        boolean recentlyHit = f_20889_ > 0;
        LootingLevelEvent looting = new LootingLevelEvent(this, source, 0);
        MinecraftForge.EVENT_BUS.post(looting);
        int lootingLevel = looting.getLootingLevel();
        // The game also drops the loot table's items and experience here; this stub only asks for
        // the custom loot and the equipment.
        m_7472_(source, lootingLevel, recentlyHit);
        m_5907_();
        List<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, lootingLevel, recentlyHit))) {
            for (ItemEntity item : drops) m_9236_().m_7967_(item);
        }
    }

    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}

    protected void m_5907_() {}

    @Nullable
    @Override
    public ItemEntity m_19983_(ItemStack stack) {
        if (capturedDrops == null) return super.m_19983_(stack);
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20186_(), m_20189_(), stack);
        item.m_32060_();
        capturedDrops.add(item);
        return item;
    }

    protected void m_6153_() {
        if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED);
    }

    public void m_147240_(double strength, double x, double z) {
        // Forge's LivingKnockBackEvent is not posted here, unlike the game, so no handler can
        // change or cancel the knockback.
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        double length = Math.sqrt(x * x + z * z);
        if (length < 1.0E-4) return;
        Vec3 motion = m_20184_();
        double kx = -x / length * strength, kz = -z / length * strength;
        m_20334_(motion.f_82479_ / 2.0 + kx, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_, motion.f_82481_ / 2.0 + kz);
    }

    // ---- effects
    public boolean m_7292_(MobEffectInstance instance) { return m_147207_(instance, null); }

    public boolean m_147207_(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectInstance existing = activeEffects.get(instance.m_19544_());
        // The game also checks whether the effect can apply, posts Forge's effect events and adds
        // the effect's attribute modifiers; this stub does none of that, here or on removal.
        if (existing == null) {
            activeEffects.put(instance.m_19544_(), new MobEffectInstance(instance));
            return true;
        }
        return existing.m_19558_(instance);
    }

    public boolean m_21195_(MobEffect effect) { return activeEffects.remove(effect) != null; }

    public boolean m_21219_() {
        boolean any = !activeEffects.isEmpty();
        activeEffects.clear();
        return any;
    }

    @Nullable
    public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }

    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }

    protected void m_21217_() {
        activeEffects.values().removeIf(instance -> !instance.m_19552_(this, () -> {}));
    }

    // ---- equipment
    public abstract Iterable<ItemStack> m_6168_();

    public abstract ItemStack m_6844_(EquipmentSlot slot);

    public abstract void m_8061_(EquipmentSlot slot, ItemStack stack);

    public abstract HumanoidArm m_5737_();

    public ItemStack m_21120_(InteractionHand hand) {
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }

    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }

    public boolean f_20911_;
    public InteractionHand f_20912_ = InteractionHand.MAIN_HAND;

    public void m_6674_(InteractionHand hand) { m_21011_(hand, false); }

    public void m_21011_(InteractionHand hand, boolean broadcast) {
        this.f_20911_ = true;
        this.f_20912_ = hand;
    }

    public static EquipmentSlot m_147233_(ItemStack stack) {
        if (stack.m_41720_() instanceof ArmorItem armor) return armor.m_40402_();
        if (stack.m_41720_() instanceof ShieldItem) return EquipmentSlot.OFFHAND;
        return EquipmentSlot.MAINHAND;
    }

    // ---- using items
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        LivingEntityUseItemEvent.Start start = new LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return;
        this.f_20935_ = stack;
        this.f_20936_ = start.getDuration();
        this.usedHand = hand;
    }

    public boolean m_6117_() { return !f_20935_.m_41619_(); }

    /**
     * The game counts a shield as blocking only after five ticks of use; this stub blocks from the
     * first tick.
     */
    public boolean m_21254_() { return m_6117_() && f_20935_.m_41720_() instanceof ShieldItem; }

    public void m_5810_() {
        this.f_20935_ = ItemStack.f_41583_;
        this.f_20936_ = 0;
    }

    public void m_21253_() {
        if (!f_20935_.m_41619_()) {
            if (!MinecraftForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Stop(this, f_20935_, f_20936_))) {
                f_20935_.m_41674_(m_9236_(), this, f_20936_);
            }
        }
        m_5810_();
    }

    protected void m_8095_() {
        if (f_20935_.m_41619_()) return;
        ItemStack using = f_20935_;
        InteractionHand hand = usedHand;
        ItemStack copy = using.m_41777_();
        ItemStack result = using.m_41671_(m_9236_(), this);
        LivingEntityUseItemEvent.Finish finish = new LivingEntityUseItemEvent.Finish(this, copy, 0, result);
        MinecraftForge.EVENT_BUS.post(finish);
        if (finish.getResultStack() != using) m_21008_(hand, finish.getResultStack());
        m_5810_();
    }

    private void updateUsingItem() {
        if (!m_6117_()) return;
        if (m_21120_(usedHand) != f_20935_) {
            m_5810_();
            return;
        }
        // Forge's LivingEntityUseItemEvent.Tick is not posted here, unlike the game.
        if (--f_20936_ <= 0 && !m_9236_().f_46443_ && !(f_20935_.m_41720_() instanceof ShieldItem)) m_8095_();
    }

    /** Eating: the food's effects apply by their chances and one item is used up. */
    public ItemStack m_5584_(Level level, ItemStack stack) {
        FoodProperties food = stack.m_41720_().m_41473_();
        if (food != null && !level.f_46443_) {
            for (com.mojang.datafixers.util.Pair<MobEffectInstance, Float> effect : food.m_38749_()) {
                if (m_217043_().m_188501_() < effect.getSecond()) m_7292_(new MobEffectInstance(effect.getFirst()));
            }
        }
        if (!(this instanceof Player player && player.m_150110_().f_35937_)) stack.m_41774_(1);
        return stack;
    }

    // ---- sight and movement
    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_()) return false;
        Vec3 from = new Vec3(m_20185_(), m_20188_(), m_20189_());
        Vec3 to = new Vec3(other.m_20185_(), other.m_20188_(), other.m_20189_());
        if (to.m_82554_(from) > 128.0) return false;
        return m_9236_().m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    /** Teleports onto the first ground below the spot when the spot is free; false otherwise. */
    public boolean m_20984_(double x, double y, double z, boolean broadcast) {
        Level level = m_9236_();
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        int floor = level.m_141937_();
        while (pos.m_123342_() > floor && level.m_8055_(pos.m_7495_()).m_60795_()) pos = pos.m_7495_();
        // The game instead tests the entity's box for collisions and liquid and moves it back on
        // failure; this stub only wants air at feet and head over a non-air block.
        if (level.m_8055_(pos.m_7495_()).m_60795_() || !level.m_8055_(pos).m_60795_() || !level.m_8055_(pos.m_7494_()).m_60795_()) {
            return false;
        }
        m_6021_(x, pos.m_123342_(), z);
        return true;
    }

    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        if (m_9236_() != null && !m_9236_().f_46443_) {
            updateEquipmentModifiers();
            m_21217_();
            updateUsingItem();
            if (f_20889_ > 0 && --f_20889_ == 0) f_20888_ = null;
            if (f_20916_ > 0) f_20916_--;
        }
        if (m_21224_()) {
            m_6153_();
            return;
        }
        m_8107_();
        f_20884_ = f_20883_;
    }

    /** One step of living: the entity moves by its motion, with gravity, ground and drag. */
    public void m_8107_() {
        Vec3 motion = m_20184_();
        if (f_19794_ || m_9236_() == null) return;
        boolean grounded = !m_9236_().m_8055_(BlockPos.m_274561_(m_20185_(), m_20186_() - 0.01, m_20189_())).m_60795_();
        double dy = grounded && motion.f_82480_ <= 0.0 ? 0.0 : motion.f_82480_ - 0.08;
        double nx = m_20185_() + motion.f_82479_, ny = m_20186_() + dy, nz = m_20189_() + motion.f_82481_;
        if (dy < 0.0 && !m_9236_().m_8055_(BlockPos.m_274561_(nx, ny, nz)).m_60795_()) {
            ny = Math.floor(ny) + 1.0;
            dy = 0.0;
            grounded = true;
        }
        m_6853_(grounded);
        if (motion.f_82479_ != 0.0 || dy != 0.0 || motion.f_82481_ != 0.0) m_6034_(nx, ny, nz);
        double drag = grounded ? 0.546 : 0.91;
        double mx = motion.f_82479_ * drag, mz = motion.f_82481_ * drag;
        m_20334_(Math.abs(mx) < 0.003 ? 0.0 : mx, dy * 0.98, Math.abs(mz) < 0.003 ? 0.0 : mz);
    }

    // ---- saving
    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", health);
        tag.m_128405_("DeathTime", f_20919_);
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance instance : activeEffects.values()) list.add(instance.m_19555_(new CompoundTag()));
            tag.m_128365_("ActiveEffects", list);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        if (tag.m_128441_("Health")) m_21153_(tag.m_128457_("Health"));
        f_20919_ = tag.m_128451_("DeathTime");
        ListTag list = tag.m_128437_("ActiveEffects", 10);
        for (int i = 0; i < list.size(); i++) {
            MobEffectInstance instance = MobEffectInstance.m_19560_(list.m_128728_(i));
            if (instance != null) activeEffects.put(instance.m_19544_(), instance);
        }
    }
}
