// Stand-in for Minecraft's ClientboundBlockEntityDataPacket (the game is not available here): a block entity's update tag for the client.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    /** create: the block entity's position and its update tag. */
    public static ClientboundBlockEntityDataPacket m_195640_(BlockEntity blockEntity) {
        CompoundTag tag = blockEntity.m_5995_();
        return new ClientboundBlockEntityDataPacket(blockEntity.m_58899_(), tag.m_128456_() ? null : tag);
    }

    @Override
    public void m_5779_(FriendlyByteBuf buf) {
        buf.m_130064_(pos);
        buf.m_130079_(tag);
    }

    /** The in-process client reads block entities from the shared level, so there is nothing to apply. */
    @Override
    public void m_5797_(ClientGamePacketListener listener) {
    }
}
