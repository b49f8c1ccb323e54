/*
 * A thrown tomahawk that carries a one-item copy of the thrower's stack in synced data, so the
 * client can render that exact item while it spins in flight. Base damage, a fire effect and
 * another projectile property come from the copied stack's enchantments. When an entity hit
 * removes the projectile and pickup is allowed, the server drops the carried stack at the impact
 * point. Otherwise the stack is recoverable as the pickup item, and it is saved and loaded under
 * "Tomahawk".
 */
package me.cysano.nativesandromans.entity;

import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.network.NetworkHooks;

public final class TomahawkEntity extends AbstractArrow
{
    /**
     * Synced so the client renderer can read the carried stack.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.m_135353_(TomahawkEntity.class, EntityDataSerializers.f_135033_);

    public TomahawkEntity(EntityType<? extends TomahawkEntity> type, Level level)
    {
        super(type, level);
    }

    public TomahawkEntity(Level level, LivingEntity thrower, ItemStack stack)
    {
        super(ModEntities.TOMAHAWK.get(), thrower, level);
        // Works on a copy with count 1, so nothing here changes the thrower's stack.
        ItemStack projectileStack = stack.m_41777_();
        projectileStack.m_41764_(1);
        this.setTomahawk(projectileStack);

        double enchantDamage = EnchantmentHelper.m_44833_(projectileStack, MobType.f_21640_);
        // Base damage is 3.3 plus half the enchantment damage bonus for the given mob type; for
        // example, a bonus of 2.5 gives 3.3 + 1.25 = 4.55.
        this.m_36781_(3.3D + enchantDamage * 0.5D);
        this.m_36762_(true);
        this.m_36735_(EnchantmentHelper.m_44843_(Enchantments.f_44989_, projectileStack));
        // If the stack has this enchantment, the tomahawk is set alight with a value of 100.
        if (EnchantmentHelper.m_44843_(Enchantments.f_44990_, projectileStack) > 0)
        {
            this.m_20254_(100);
        }

        // Launches along the thrower's pitch and yaw with velocity 3.0 and inaccuracy 1.0.
        this.m_37251_(thrower, thrower.m_146909_(), thrower.m_146908_(), 0.0F, 3.0F, 1.0F);
    }

    @Override
    protected void m_8097_()
    {
        super.m_8097_();
        // A plain tomahawk stack is the starting value, so getTomahawk has an item before
        // setTomahawk runs.
        this.f_19804_.m_135372_(DATA_ITEM, new ItemStack(ModItems.TOMAHAWK.get()));
    }

    public ItemStack getTomahawk()
    {
        return this.f_19804_.m_135370_(DATA_ITEM);
    }

    public void setTomahawk(ItemStack stack)
    {
        // Stores a copy, so later changes to the caller's stack do not reach the synced value.
        this.f_19804_.m_135381_(DATA_ITEM, stack.m_41777_());
    }

    public boolean isEmbedded()
    {
        return this.f_36703_;
    }

    public float spin(float partialTick)
    {
        // Turns 36 degrees per tick, a full turn every 10 ticks; at age 5 with partial tick 0.5
        // the angle is 198. An embedded tomahawk stays at 0.
        return this.isEmbedded() ? 0.0F : (this.f_19797_ + partialTick) * 36.0F;
    }

    @Override
    protected void m_5790_(EntityHitResult hit)
    {
        int previousArrowCount = hit.m_82443_() instanceof LivingEntity living ? living.m_21234_() : 0;
        // The stack is copied before the parent hit logic, which may remove the entity.
        ItemStack recoverable = this.getTomahawk().m_41777_();
        super.m_5790_(hit);
        if (hit.m_82443_() instanceof LivingEntity living)
        {
            living.m_21317_(previousArrowCount);
        }

        // The stack drops only on the server, only when the parent logic removed the projectile,
        // only if pickup is allowed and only if the stack is not empty.
        if (!this.m_9236_().f_46443_ && this.m_213877_() && this.f_36705_ == Pickup.ALLOWED && !recoverable.m_41619_())
        {
            ItemEntity dropped = new ItemEntity(
                    this.m_9236_(),
                    hit.m_82450_().f_82479_,
                    hit.m_82450_().f_82480_,
                    hit.m_82450_().f_82481_,
                    recoverable);
            // Applies the default pickup delay before spawning the dropped item.
            dropped.m_32060_();
            this.m_9236_().m_7967_(dropped);
        }
    }

    @Override
    protected ItemStack m_7941_()
    {
        // Returns a copy so whoever collects the item cannot alter the synced stack.
        return this.getTomahawk().m_41777_();
    }

    @Override
    public void m_7380_(CompoundTag compound)
    {
        super.m_7380_(compound);
        compound.m_128365_("Tomahawk", this.getTomahawk().m_41739_(new CompoundTag()));
    }

    @Override
    public void m_7378_(CompoundTag compound)
    {
        super.m_7378_(compound);
        // Type 10 requires a compound tag; if the key is missing, the default plain tomahawk from
        // data setup remains.
        if (compound.m_128425_("Tomahawk", 10))
        {
            this.setTomahawk(ItemStack.m_41712_(compound.m_128469_("Tomahawk")));
        }
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_()
    {
        return NetworkHooks.getEntitySpawningPacket(this);
    }
}
