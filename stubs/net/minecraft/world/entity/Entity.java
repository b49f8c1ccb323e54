// Stand-in for Minecraft's Entity (the game is not available here): id, uuid, level, position, rotation, motion, box, riding, tags, name, synched data, saving and removal.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;

public abstract class Entity {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final EntityType<?> type;
    private Level level;
    private int id = ENTITY_COUNTER.incrementAndGet();
    private UUID uuid;
    protected final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public boolean f_19794_;
    public int f_19802_;
    public float f_19859_;
    public float f_19860_;
    public double f_19854_, f_19855_, f_19856_;
    private double x, y, z;
    private float yRot, xRot;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private AABB bb;
    private EntityDimensions dimensions;
    private boolean onGround;
    private boolean shiftKeyDown;
    private int remainingFireTicks;
    private RemovalReason removalReason;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData = new CompoundTag();
    private Component customName;
    private boolean customNameVisible;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.uuid = new UUID(f_19796_.m_188505_(), f_19796_.m_188505_());
        this.dimensions = type == null ? EntityDimensions.m_20395_(0.6F, 1.8F) : type.m_20680_();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0.0, 0.0, 0.0);
    }

    protected abstract void m_8097_();

    protected abstract void m_7378_(CompoundTag tag);

    protected abstract void m_7380_(CompoundTag tag);

    public EntityType<?> m_6095_() { return type; }

    public int m_19879_() { return id; }

    public UUID m_20148_() { return uuid; }

    public void m_20084_(UUID uuid) { this.uuid = uuid; }

    public Level m_9236_() { return level; }

    public void m_284535_(Level level) { this.level = level; }

    @Nullable
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }

    public RandomSource m_217043_() { return f_19796_; }

    public CompoundTag getPersistentData() { return persistentData; }

    // ---- position, rotation, motion, box
    public double m_20185_() { return x; }

    public double m_20186_() { return y; }

    public double m_20189_() { return z; }

    public double m_20227_(double scale) { return y + dimensions.f_20378_ * scale; }

    public float m_20192_() { return dimensions.f_20378_ * 0.85F; }

    public double m_20188_() { return y + m_20192_(); }

    public Vec3 m_146892_() { return new Vec3(x, m_20188_(), z); }

    public Vec3 m_20182_() { return new Vec3(x, y, z); }

    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }

    public int m_146903_() { return (int) Math.floor(x); }

    public int m_146907_() { return (int) Math.floor(z); }

    public ChunkPos m_146902_() { return new ChunkPos(m_146903_() >> 4, m_146907_() >> 4); }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.bb = makeBoundingBox();
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.f_19854_ = x;
        this.f_19855_ = y;
        this.f_19856_ = z;
        m_146922_(yRot);
        m_146926_(xRot);
        this.f_19859_ = yRot;
        this.f_19860_ = xRot;
        m_6034_(x, y, z);
    }

    /**
     * The game teleports only on a server level and moves the passengers along; this stub neither
     * checks nor moves passengers.
     */
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }

    public float m_146908_() { return yRot; }

    public void m_146922_(float yRot) { this.yRot = yRot; }

    public float m_146909_() { return xRot; }

    public void m_146926_(float xRot) { this.xRot = xRot; }

    public Direction m_6350_() { return Direction.m_122364_(yRot); }

    public Vec3 m_20154_() { return m_20252_(1.0F); }

    /**
     * partialTick is ignored: the game blends last tick's rotation into the current one, while
     * this uses the current rotation only.
     */
    public Vec3 m_20252_(float partialTick) {
        float pitch = xRot * ((float) Math.PI / 180F);
        float yaw = -yRot * ((float) Math.PI / 180F);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 m_20184_() { return deltaMovement; }

    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; }

    public void m_20334_(double x, double y, double z) { this.deltaMovement = new Vec3(x, y, z); }

    protected AABB makeBoundingBox() {
        double half = dimensions.f_20377_ / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + dimensions.f_20378_, z + half);
    }

    public AABB m_20191_() { return bb; }

    public void m_20011_(AABB box) { this.bb = box; }

    public float m_20205_() { return dimensions.f_20377_; }

    public float m_20206_() { return dimensions.f_20378_; }

    public boolean m_20096_() { return onGround; }

    public void m_6853_(boolean onGround) { this.onGround = onGround; }

    public float m_20270_(Entity other) { return (float) Math.sqrt(m_20280_(other)); }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); }

    public double m_20275_(double x, double y, double z) {
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20238_(Vec3 pos) { return m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_); }

    // ---- ticking
    public void m_8119_() { m_6075_(); }

    /**
     * Much less than the game's base tick: fire only counts down and never burns, and no water,
     * lava or portal handling runs.
     */
    public void m_6075_() {
        f_19854_ = x;
        f_19855_ = y;
        f_19856_ = z;
        f_19859_ = yRot;
        f_19860_ = xRot;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (f_19802_ > 0) f_19802_--;
        f_19797_++;
    }

    // ---- removal
    public void m_146870_() { m_142687_(RemovalReason.DISCARDED); }

    public void m_142687_(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
        // The game dismounts only for reasons that destroy the entity and also tells the level to
        // drop it; here the entity always dismounts and the level is never told.
        m_8127_();
        for (Entity passenger : List.copyOf(passengers)) passenger.m_8127_();
    }

    public boolean m_213877_() { return removalReason != null; }

    public boolean m_6084_() { return !m_213877_(); }

    // ---- tags and names
    public Set<String> m_19880_() { return tags; }

    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); }

    public void m_6593_(@Nullable Component name) { this.customName = name; }

    @Nullable
    public Component m_7770_() { return customName; }

    public void m_20340_(boolean visible) { this.customNameVisible = visible; }

    public boolean m_20151_() { return customNameVisible; }

    public Component m_7755_() {
        Component custom = m_7770_();
        return custom != null ? custom : (type == null ? Component.m_237113_("entity") : type.m_20676_());
    }

    public Component m_5446_() { return m_7755_(); }

    public String m_6302_() { return uuid.toString(); }

    @Nullable
    public Team m_5647_() {
        return level == null ? null : level.m_6188_().m_83500_(m_6302_());
    }

    public boolean m_7307_(Entity other) {
        Team team = m_5647_();
        return team != null && team.m_83536_(other.m_5647_());
    }

    public void m_213846_(Component message) {}

    public int m_8088_() { return 0; }

    public boolean m_20310_(int level) { return m_8088_() >= level; }

    // ---- state flags
    public boolean m_6144_() { return shiftKeyDown; }

    public void m_20260_(boolean down) { this.shiftKeyDown = down; }

    public boolean m_5833_() { return false; }

    /**
     * Fire protection does not shorten the burn here, unlike the game for living entities.
     */
    public void m_20254_(int seconds) { remainingFireTicks = Math.max(remainingFireTicks, seconds * 20); }

    public int m_20094_() { return remainingFireTicks; }

    /**
     * Empty: no sound is played, unlike the game.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}

    protected void m_5841_() {}

    // ---- riding
    @Nullable
    public Entity m_20202_() { return vehicle; }

    /**
     * No checks here: the game refuses when the vehicle cannot take the rider or riding would make
     * a loop, while this always returns true.
     */
    public boolean m_20329_(Entity vehicle) {
        m_8127_();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        return true;
    }

    public void m_8127_() {
        if (vehicle != null) vehicle.passengers.remove(this);
        this.vehicle = null;
    }

    /** rideTick: a passenger ticks without motion of its own, then its vehicle places it. */
    public void m_6083_() {
        m_20256_(Vec3.f_82478_);
        m_8119_();
        if (vehicle != null) vehicle.m_7332_(this);
    }

    /** positionRider: the passenger sits at this entity's position, raised by the riding offset (three quarters of its height). */
    public void m_7332_(Entity passenger) {
        // The passenger's own riding offset, which the game adds, is left out.
        if (passengers.contains(passenger)) passenger.m_6034_(x, y + dimensions.f_20378_ * 0.75, z);
    }

    // ---- interaction and damage
    public boolean m_6673_(DamageSource source) { return false; }

    public boolean m_6469_(DamageSource source, float amount) { return !m_6673_(source) && false; }

    public InteractionResult m_6096_(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public void m_6123_(Player player) {}

    public boolean m_6087_() { return false; }

    public boolean m_6094_() { return false; }

    @Nullable
    public ItemStack m_142340_() { return null; }

    /**
     * Null, where the game returns a spawn packet for clients.
     */
    public Packet<ClientGamePacketListener> m_5654_() { return null; }

    @Nullable
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        item.m_32060_();
        level.m_7967_(item);
        return item;
    }

    // ---- saving
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", x);
        tag.m_128347_("PosY", y);
        tag.m_128347_("PosZ", z);
        tag.m_128350_("Yaw", yRot);
        tag.m_128350_("Pitch", xRot);
        tag.m_128379_("OnGround", onGround);
        tag.m_128362_("UUID", uuid);
        // Plain text, not the game's JSON component, so any styling is lost on save.
        if (customName != null) tag.m_128359_("CustomName", customName.getString());
        if (customNameVisible) tag.m_128379_("CustomNameVisible", true);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.m_129297_(t));
            tag.m_128365_("Tags", list);
        }
        if (!persistentData.m_128456_()) tag.m_128365_("ForgeData", persistentData.m_6426_());
        m_7380_(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        m_146922_(tag.m_128457_("Yaw"));
        m_146926_(tag.m_128457_("Pitch"));
        onGround = tag.m_128471_("OnGround");
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        if (tag.m_128441_("CustomName")) customName = Component.m_237113_(tag.m_128461_("CustomName"));
        customNameVisible = tag.m_128471_("CustomNameVisible");
        tags.clear();
        ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) tags.add(list.m_128778_(i));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData");
        m_7378_(tag);
    }

    public enum RemovalReason {
        KILLED, DISCARDED, UNLOADED_WITH_PLAYER
    }
}
