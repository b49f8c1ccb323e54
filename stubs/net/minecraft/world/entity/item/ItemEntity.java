// Stand-in for Minecraft's ItemEntity (the game is not available here): a dropped stack that falls to the ground, waits out its pickup delay, is picked up by touching players and despawns after five minutes.
package net.minecraft.world.entity.item;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int age;
    private int pickupDelay;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(level, x, y, z, stack, Math.random() * 0.2 - 0.1, 0.2, Math.random() * 0.2 - 0.1);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
        this(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        m_20334_(dx, dy, dz);
        m_32045_(stack);
    }

    @Override
    protected void m_8097_() {}

    public ItemStack m_32055_() { return item; }

    public void m_32045_(ItemStack stack) { this.item = stack; }

    public void m_32060_() { this.pickupDelay = 10; }

    public void m_32010_(int delay) { this.pickupDelay = delay; }

    @Override
    public void m_8119_() {
        if (item.m_41619_()) {
            m_146870_();
            return;
        }
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        // A plain gravity step that checks only the block below, where Minecraft moves with block
        // collision, floats in liquids and merges nearby matching stacks.
        Vec3 motion = m_20184_();
        Level level = m_9236_();
        boolean grounded = !level.m_8055_(BlockPos.m_274561_(m_20185_(), m_20186_() - 0.01, m_20189_())).m_60795_();
        double dy = grounded && motion.f_82480_ <= 0.0 ? 0.0 : motion.f_82480_ - 0.04;
        double nx = m_20185_() + motion.f_82479_, ny = m_20186_() + dy, nz = m_20189_() + motion.f_82481_;
        if (dy < 0.0 && !level.m_8055_(BlockPos.m_274561_(nx, ny, nz)).m_60795_()) {
            ny = Math.floor(ny) + 1.0;
            dy = 0.0;
            grounded = true;
        }
        m_6853_(grounded);
        if (motion.f_82479_ != 0.0 || dy != 0.0 || motion.f_82481_ != 0.0) m_6034_(nx, ny, nz);
        double drag = grounded ? 0.588 : 0.98;
        double mx = motion.f_82479_ * drag, mz = motion.f_82481_ * drag;
        m_20334_(Math.abs(mx) < 0.003 ? 0.0 : mx, dy * 0.98, Math.abs(mz) < 0.003 ? 0.0 : mz);
        // Discards at once, where Forge first posts ItemExpireEvent, which can extend the
        // lifespan.
        if (!level.f_46443_ && age != -32768 && ++age >= lifespan) m_146870_();
    }

    @Override
    public void m_6123_(Player player) {
        // Skips Minecraft's check of which player may take it, Forge's pickup event, the pickup
        // animation and the stat.
        if (m_9236_().f_46443_ || pickupDelay > 0 || item.m_41619_()) return;
        ItemStack stack = item;
        player.m_150109_().m_36054_(stack);
        if (stack.m_41619_()) m_146870_();
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Age", age);
        tag.m_128405_("PickupDelay", pickupDelay);
        tag.m_128405_("Lifespan", lifespan);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
        age = tag.m_128451_("Age");
        if (tag.m_128441_("PickupDelay")) pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan");
        m_32045_(ItemStack.m_41712_(tag.m_128469_("Item")));
        if (item.m_41619_()) m_146870_();
    }
}
