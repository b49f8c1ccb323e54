/*
 * A thrown spear-like projectile with a base damage of 5.5 that can never be picked up. On the
 * server it is discarded as soon as it hits a block or entity, or once its age reaches 100 ticks.
 * An entity hit restores the target's stuck-arrow count to its value before the hit, so the pilum
 * leaves no arrow on the target. Pickup is forced to DISALLOWED in both constructors and again
 * after every save and load.
 */
package me.cysano.nativesandromans.entity;

import me.cysano.nativesandromans.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.network.NetworkHooks;

public final class PilumEntity extends AbstractArrow
{
    /**
     * The age in ticks at which a pilum still in flight is discarded; at 20 ticks per second this
     * is 5 seconds.
     */
    private static final int MAX_FLIGHT_TICKS = 100;

    public PilumEntity(EntityType<? extends PilumEntity> type, Level level)
    {
        super(type, level);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    public PilumEntity(Level level, LivingEntity thrower)
    {
        super(ModEntities.PILUM.get(), thrower, level);
        this.f_36705_ = Pickup.DISALLOWED;
        // Sets the base damage to 5.5; only thrown pila get this value, while the type-only
        // constructor keeps the parent's default.
        this.m_36781_(5.5D);
    }

    @Override
    protected void m_5790_(EntityHitResult hit)
    {
        // Records the stuck-arrow count before the parent hit logic may raise it, so it can be put
        // back afterwards.
        int previousArrowCount = hit.m_82443_() instanceof LivingEntity living ? living.m_21234_() : 0;
        super.m_5790_(hit);
        if (hit.m_82443_() instanceof LivingEntity living)
        {
            living.m_21317_(previousArrowCount);
        }
        if (!this.m_9236_().f_46443_)
        {
            this.m_146870_();
        }
    }

    @Override
    protected void m_8060_(BlockHitResult hit)
    {
        // The parent's block-hit handling runs first, then the server discards the entity instead
        // of leaving it stuck.
        super.m_8060_(hit);
        if (!this.m_9236_().f_46443_)
        {
            this.m_146870_();
        }
    }

    @Override
    public void m_8119_()
    {
        super.m_8119_();
        if (!this.m_9236_().f_46443_ && this.f_19797_ >= MAX_FLIGHT_TICKS)
        {
            this.m_146870_();
        }
    }

    @Override
    protected ItemStack m_7941_()
    {
        // The pickup item is the empty stack, so nothing is recovered even if pickup were
        // possible.
        return ItemStack.f_41583_;
    }

    @Override
    public void m_7380_(CompoundTag compound)
    {
        super.m_7380_(compound);
        // Resets pickup here and after loading, so saved data can never make a pilum collectable.
        this.f_36705_ = Pickup.DISALLOWED;
    }

    @Override
    public void m_7378_(CompoundTag compound)
    {
        super.m_7378_(compound);
        this.f_36705_ = Pickup.DISALLOWED;
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
