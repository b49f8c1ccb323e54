/*
 * Hide entity that lies flat on top of a support block. Its hide type id, anchor position (packed
 * as a long) and yaw live in synced entity data, so clients get them, and position and hitbox are
 * always recomputed from them. configure or a load sets the data and then places the entity. The
 * server re-checks placement every 20 ticks, and a failed check or any damage breaks the hide,
 * which may drop its item.
 */
package me.cysano.nativesandromans.entity;

import me.cysano.nativesandromans.item.AnimalHideType;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.network.NetworkHooks;

/** Hide lying on top of a block; breaks when hit or when its placement no longer holds. */
public final class AnimalHideEntity extends Entity {
    /**
     * Hide type id, synced as a string and resolved through AnimalHideType.byId.
     */
    private static final EntityDataAccessor<String> HIDE =
            SynchedEntityData.m_135353_(AnimalHideEntity.class, EntityDataSerializers.f_135030_);
    /**
     * Support block position, stored as a packed long.
     */
    private static final EntityDataAccessor<Long> ANCHOR =
            SynchedEntityData.m_135353_(AnimalHideEntity.class, EntityDataSerializers.f_244073_);
    private static final EntityDataAccessor<Float> ROTATION =
            SynchedEntityData.m_135353_(AnimalHideEntity.class, EntityDataSerializers.f_135029_);

    public AnimalHideEntity(EntityType<? extends AnimalHideEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
    }

    public AnimalHideEntity(Level level) {
        this(ModEntities.ANIMAL_HIDE.get(), level);
    }

    /**
     * The data must be set before placeFromAnchor, because placement reads it back from the synced
     * values.
     */
    public void configure(AnimalHideType type, BlockPos support, float yaw) {
        f_19804_.m_135381_(HIDE, type.id());
        f_19804_.m_135381_(ANCHOR, support.m_121878_());
        f_19804_.m_135381_(ROTATION, yaw);
        placeFromAnchor();
    }

    public AnimalHideType getHideType() {
        return AnimalHideType.byId(f_19804_.m_135370_(HIDE));
    }

    public BlockPos getAnchor() {
        return BlockPos.m_122022_(f_19804_.m_135370_(ANCHOR));
    }

    public float getPeltRotation() {
        return f_19804_.m_135370_(ROTATION);
    }

    @Override
    protected void m_8097_() {
        // Defaults are a bear hide anchored at the origin with no rotation.
        f_19804_.m_135372_(HIDE, AnimalHideType.BEAR.id());
        f_19804_.m_135372_(ANCHOR, BlockPos.f_121853_.m_121878_());
        f_19804_.m_135372_(ROTATION, 0f);
    }

    private void placeFromAnchor() {
        getHideType();
        BlockPos pos = getAnchor();
        // Centres the hide over the anchor block and raises it 0.015 above that block's top.
        // Anchor (10,64,-3) gives (10.5,65.015,-2.5).
        m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1.015, pos.m_123343_() + 0.5, getPeltRotation(), 0f);
        updateBounds();
    }

    private void updateBounds() {
        AnimalHideType type = getHideType();
        // The half-width is never below 0.35. A footprint of 2.0 gives 1.0, while a footprint of
        // 0.5 gives 0.25, which is raised to 0.35. The box is 0.18 tall.
        double half = Math.max(0.35, type.footprint() * 0.5);
        m_20011_(new AABB(
                m_20185_() - half, m_20186_(), m_20189_() - half,
                m_20185_() + half, m_20186_() + 0.18, m_20189_() + half));
    }

    public boolean survivesPlacement() {
        BlockPos anchor = getAnchor();
        BlockState below = m_9236_().m_8055_(anchor);
        // The anchor block's top face must be sturdy.
        if (!below.m_60783_(m_9236_(), anchor, Direction.UP)) {
            return false;
        }
        // The block above the anchor must be replaceable.
        if (!m_9236_().m_8055_(anchor.m_7494_()).m_247087_()) {
            return false;
        }
        // Bounds are refreshed first because the overlap query uses the current box. Shrinking it
        // by 0.02 means hides that only touch edges do not count as overlapping.
        updateBounds();
        return m_9236_().m_6443_(AnimalHideEntity.class, m_20191_().m_82400_(-0.02),
                other -> other != this && !other.m_213877_()).isEmpty();
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Velocity is zeroed every tick, so the hide never drifts.
        m_20334_(0, 0, 0);
        // Placement is checked only on the server and only once every 20 ticks.
        if (!m_9236_().f_46443_ && f_19797_ % 20 == 0 && !survivesPlacement()) {
            breakHide(null);
        }
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Clients report the hit as handled but leave breaking to the server.
        if (m_9236_().f_46443_) return true;
        // The breaker is known only when the damage came from a player.
        Player player = source.m_7639_() instanceof Player p ? p : null;
        breakHide(player);
        return true;
    }

    private void breakHide(Player breaker) {
        // The guard stops a second break in the same tick from dropping a second item.
        if (m_213877_()) {
            return;
        }
        boolean creative = breaker != null && breaker.m_150110_().f_35937_;
        // No item drops for creative breakers or when the game rule is off. Breaks caused by
        // failed placement have no breaker and do drop.
        if (!creative && m_9236_().m_46469_().m_46207_(GameRules.f_46137_)) {
            ItemStack drop = ModItems.animalHide(getHideType().id());
            if (!drop.m_41619_()) {
                m_19983_(drop);
            }
        }
        m_5496_(SoundEvents.f_12639_, 0.8f, 0.9f);
        m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128359_("Hide", getHideType().id());
        tag.m_128356_("Anchor", getAnchor().m_121878_());
        tag.m_128350_("Rotation", getPeltRotation());
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // An unknown hide id discards the entity instead of loading it.
        String hideId = tag.m_128461_("Hide");
        if (!AnimalHideType.isKnown(hideId)) {
            m_146870_();
            return;
        }
        f_19804_.m_135381_(HIDE, hideId);
        f_19804_.m_135381_(ANCHOR, tag.m_128454_("Anchor"));
        f_19804_.m_135381_(ROTATION, tag.m_128457_("Rotation"));
        placeFromAnchor();
    }

    @Override
    public boolean m_6087_() { return true; }
    @Override public boolean m_6094_() { return false; }
    /**
     * Picking the entity gives the item for its hide type.
     */
    @Override public ItemStack m_142340_() { return ModItems.animalHide(getHideType().id()); }
    protected void m_5841_() {}
    /**
     * Uses Forge's spawn packet so the entity is created on clients.
     */
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
}
