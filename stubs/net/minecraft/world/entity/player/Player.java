// Stand-in for Minecraft's Player (the game is not available here): inventory, abilities, profile, food, attacking, dropping and picking up items, and the tag that survives death.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final GameProfile gameProfile;
    protected FoodData f_36097_ = new FoodData();
    public final InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    /** experienceLevel. */
    public int f_36078_;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.f_36095_ = new InventoryMenu(inventory, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
        m_20084_(profile.getId());
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, yRot, 0.0F);
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1)
                .m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_)
                .m_22266_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get());
    }

    public Inventory m_150109_() { return inventory; }

    /** addAdditionalSaveData: the living state and the inventory's non-empty slots. */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        ListTag items = new ListTag();
        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (inventory.m_8020_(i).m_41619_()) continue;
            CompoundTag entry = inventory.m_8020_(i).m_41739_(new CompoundTag());
            // Numbers slots by flat index, armour 36 to 39 and off hand 40, where Minecraft saves
            // armour as 100 to 103 and the off hand as 150.
            entry.m_128344_("Slot", (byte) i);
            items.add(entry);
        }
        tag.m_128365_("Inventory", items);
    }

    /** readAdditionalSaveData. */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        ListTag items = tag.m_128437_("Inventory", 10);
        // Sets only the listed slots and leaves the rest as they were, where Minecraft empties the
        // inventory first.
        for (int i = 0; i < items.size(); i++) {
            CompoundTag entry = items.m_128728_(i);
            inventory.m_6836_(entry.m_128445_("Slot") & 255, ItemStack.m_41712_(entry));
        }
    }

    public Abilities m_150110_() { return abilities; }

    public GameProfile m_36316_() { return gameProfile; }

    public boolean m_36391_(boolean canAlwaysEat) {
        return abilities.f_35934_ || canAlwaysEat || f_36097_.m_38721_();
    }

    /** Closes whatever menu is open; the player's own inventory menu is open again. */
    public void m_6915_() {
        if (f_36096_ != f_36095_) f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }

    public boolean m_7500_() { return abilities.f_35937_; }

    /** giveExperienceLevels: never below level 0. */
    public void m_6749_(int levels) { f_36078_ = Math.max(0, f_36078_ + levels); }

    /** getDigSpeed (Forge): the held digging tool's tier speed (1 otherwise), then Forge's BreakSpeed; -1 when cancelled. */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        // Uses the tool tier's speed for any block, where Minecraft uses the stack's speed for
        // this block and applies Efficiency, Haste, Mining Fatigue and the water and midair
        // slowdowns before the event.
        float speed = m_21205_().m_41720_() instanceof DiggerItem tool ? tool.m_43314_().m_6624_() : 1.0F;
        PlayerEvent.BreakSpeed event = new PlayerEvent.BreakSpeed(this, state, speed, pos);
        return MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }

    @Override
    public boolean m_5833_() { return false; }

    public void m_6885_() {}

    public void m_5661_(Component message, boolean actionBar) {}

    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}

    public void m_36246_(Stat<?> stat) {}

    @Override
    public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }

    @Override
    public String m_6302_() { return gameProfile.getName(); }

    // ---- items
    @Nullable
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        // Calls the drop directly, where Forge posts ItemTossEvent, which can cancel the toss.
        return m_7197_(stack, false, includeThrowerName);
    }

    /** Throws the stack from eye height along the look direction, or scattered; it waits 40 ticks before it can be picked up. */
    @Nullable
    public ItemEntity m_7197_(ItemStack stack, boolean throwRandomly, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        // Sets no thrower whatever includeThrowerName says, and forward throws lack Minecraft's
        // small random spread.
        item.m_32010_(40);
        if (throwRandomly) {
            float power = m_217043_().m_188501_() * 0.5F;
            float angle = m_217043_().m_188501_() * (float) Math.PI * 2.0F;
            item.m_20334_(-Math.sin(angle) * power, 0.2, Math.cos(angle) * power);
        } else {
            Vec3 look = m_20154_().m_82490_(0.3);
            item.m_20334_(look.f_82479_, look.f_82480_ + 0.1, look.f_82481_);
        }
        if (!m_9236_().f_46443_) m_9236_().m_7967_(item);
        return item;
    }

    @Override
    public Iterable<ItemStack> m_6168_() { return inventory.f_35975_; }

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) return inventory.m_36056_();
        if (slot == EquipmentSlot.OFFHAND) return inventory.f_35976_.get(0);
        return inventory.f_35975_.get(slot.m_20749_());
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.f_35974_.set(inventory.f_35977_, stack);
        else if (slot == EquipmentSlot.OFFHAND) inventory.f_35976_.set(0, stack);
        else inventory.f_35975_.set(slot.m_20749_(), stack);
    }

    @Override
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }

    // ---- combat
    @Override
    public boolean m_6673_(DamageSource source) { return super.m_6673_(source) || abilities.f_35934_; }

    /** A melee hit with the player's attack damage. */
    public void m_5706_(Entity target) {
        // A bare hit, without Forge's attack event, the attack cooldown, critical hits, sweeps,
        // knockback or enchantment bonuses.
        if (!target.m_6084_() || target == this) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        if (target.m_6469_(DamageSources.get().m_269075_(this), damage)) m_21335_(target);
    }

    @Override
    protected void m_5907_() {
        // Curse of Vanishing items drop too, where Minecraft destroys them first.
        if (!m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) inventory.m_36071_();
    }

    @Override
    protected void m_6153_() {
        f_20919_++;
    }

    @Override
    public ItemStack m_5584_(Level level, ItemStack stack) {
        FoodProperties food = stack.m_41720_().m_41473_();
        if (food != null) f_36097_.m_38707_(food.m_38744_(), food.m_38745_());
        return super.m_5584_(level, stack);
    }

    // ---- ticking
    @Override
    public void m_8107_() {
        super.m_8107_();
        if (m_9236_() != null && !m_9236_().f_46443_ && m_6084_()) {
            for (Entity touched : m_9236_().m_6249_(this, m_20191_().m_82377_(1.0, 0.5, 1.0), e -> !e.m_213877_())) {
                touched.m_6123_(this);
            }
        }
    }
}
