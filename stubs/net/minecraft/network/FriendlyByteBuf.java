// Stand-in for Minecraft's FriendlyByteBuf (the game is not available here): a growable byte buffer with the game's wire encodings.
package net.minecraft.network;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;
    private byte[] data;
    private int readerIndex;
    private int writerIndex;

    public FriendlyByteBuf() {
        this.data = new byte[64];
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    private void ensure(int extra) {
        if (writerIndex + extra > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + extra));
        }
    }

    private void need(int count) {
        if (readerIndex + count > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + count
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
    }

    // Plain big-endian values, as netty writes them.

    public FriendlyByteBuf writeByte(int value) {
        ensure(1);
        data[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        need(1);
        return data[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] bytes) {
        ensure(bytes.length);
        System.arraycopy(bytes, 0, data, writerIndex, bytes.length);
        writerIndex += bytes.length;
        return this;
    }

    private byte[] readBytes(int count) {
        need(count);
        byte[] out = Arrays.copyOfRange(data, readerIndex, readerIndex + count);
        readerIndex += count;
        return out;
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeShort(int value) {
        writeByte(value >> 8);
        return writeByte(value);
    }

    public short readShort() {
        return (short) (((readByte() & 0xFF) << 8) | (readByte() & 0xFF));
    }

    public FriendlyByteBuf writeInt(int value) {
        writeShort(value >> 16);
        return writeShort(value);
    }

    public int readInt() {
        return ((readShort() & 0xFFFF) << 16) | (readShort() & 0xFFFF);
    }

    public FriendlyByteBuf writeLong(long value) {
        writeInt((int) (value >> 32));
        return writeInt((int) value);
    }

    public long readLong() {
        return ((long) readInt() << 32) | (readInt() & 0xFFFFFFFFL);
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    // The game's encodings.

    /** writeVarInt: seven bits a byte, low groups first. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    /** readVarInt. */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeVarLong. */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0) {
            writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        return writeByte((int) value);
    }

    /** readVarLong. */
    public long m_130258_() {
        long value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
            if (shift > 70) throw new IllegalStateException("VarLong too big");
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeUtf, at most 32767 characters. */
    public FriendlyByteBuf m_130070_(String value) {
        return m_130072_(value, MAX_STRING_LENGTH);
    }

    /** writeUtf: the UTF-8 byte count as a varint, then the bytes. */
    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        // The game throws netty's EncoderException for both length checks, so handlers that catch
        // EncoderException miss the IllegalArgumentException thrown here.
        if (value.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        if (bytes.length > maxLength * 3) {
            throw new IllegalArgumentException("String too big (was " + bytes.length + " bytes encoded, max " + maxLength * 3 + ")");
        }
        m_130130_(bytes.length);
        return writeBytes(bytes);
    }

    /** readUtf, at most 32767 characters. */
    public String m_130277_() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    /** readUtf. */
    public String m_130136_(int maxLength) {
        int byteCount = m_130242_();
        // The game throws netty's DecoderException for these three checks, not
        // IllegalStateException.
        if (byteCount > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + byteCount + " > " + maxLength * 3 + ")");
        }
        if (byteCount < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        String value = new String(readBytes(byteCount), StandardCharsets.UTF_8);
        if (value.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + value.length() + " > " + maxLength + ")");
        }
        return value;
    }

    /** writeEnum: the ordinal as a varint. */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum. */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        return type.getEnumConstants()[m_130242_()];
    }

    /** writeUUID: most then least significant bits. */
    public FriendlyByteBuf m_130077_(UUID value) {
        writeLong(value.getMostSignificantBits());
        return writeLong(value.getLeastSignificantBits());
    }

    /** readUUID. */
    public UUID m_130259_() {
        return new UUID(readLong(), readLong());
    }

    /** writeBlockPos: packed into one long. */
    public FriendlyByteBuf m_130064_(BlockPos pos) {
        return writeLong(pos.m_121878_());
    }

    /** readBlockPos. */
    public BlockPos m_130135_() {
        return BlockPos.m_122022_(readLong());
    }

    /** writeItem: a presence flag, then the stack as its saved NBT (id, count, tag). */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        // The game writes the presence flag, then the item's registry id as a varint, the count as
        // a byte and then only the stack's tag. Writing the whole saved NBT here gives different
        // bytes on the wire.
        if (stack.m_41619_()) {
            return writeBoolean(false);
        }
        writeBoolean(true);
        return m_130079_(stack.m_41739_(new CompoundTag()));
    }

    /** readItem. */
    public ItemStack m_130267_() {
        if (!readBoolean()) return ItemStack.f_41583_;
        CompoundTag saved = m_130260_();
        return saved == null ? ItemStack.f_41583_ : ItemStack.m_41712_(saved);
    }

    /** writeNbt: a null tag is the single end byte. */
    public FriendlyByteBuf m_130079_(CompoundTag tag) {
        if (tag == null) return writeByte(0);
        writeByte(Tag.TAG_COMPOUND);
        writeTag(tag);
        return this;
    }

    /** readNbt. */
    public CompoundTag m_130260_() {
        // No size quota applies here. The game's readNbt reads through an NbtAccounter capped at
        // 2097152 bytes and fails once a tag goes past that.
        byte type = readByte();
        if (type == 0) return null;
        if (type != Tag.TAG_COMPOUND) throw new IllegalStateException("Root tag must be a compound tag, was " + type);
        return (CompoundTag) readTag(type);
    }

    /**
     * Strings, both values and compound keys, go through m_130070_ as a varint length followed by
     * UTF-8. The game's NBT writer uses DataOutput.writeUTF, which gives a two-byte length and
     * modified UTF-8, so this output does not match the game's NBT bytes.
     */
    private void writeTag(Tag tag) {
        switch (tag.m_7060_()) {
            case Tag.TAG_BYTE -> writeByte(((NumericTag) tag).number().byteValue());
            case Tag.TAG_INT -> writeInt(((NumericTag) tag).number().intValue());
            case Tag.TAG_LONG -> writeLong(((NumericTag) tag).number().longValue());
            case Tag.TAG_FLOAT -> writeFloat(((NumericTag) tag).number().floatValue());
            case Tag.TAG_DOUBLE -> writeDouble(((NumericTag) tag).number().doubleValue());
            case Tag.TAG_STRING -> m_130070_(((StringTag) tag).m_7916_());
            case Tag.TAG_INT_ARRAY -> {
                int[] values = intArray((IntArrayTag) tag);
                writeInt(values.length);
                for (int v : values) writeInt(v);
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                writeByte(list.m_7264_());
                writeInt(list.size());
                for (Tag element : list) writeTag(element);
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = (CompoundTag) tag;
                for (String key : compound.m_128431_()) {
                    Tag child = compound.m_128423_(key);
                    writeByte(child.m_7060_());
                    m_130070_(key);
                    writeTag(child);
                }
                writeByte(0);
            }
            default -> throw new IllegalArgumentException("Cannot write NBT tag type " + tag.m_7060_());
        }
    }

    private static int[] intArray(IntArrayTag tag) {
        String text = tag.toString();
        String inner = text.substring(1, text.length() - 1).trim();
        return inner.isEmpty() ? new int[0] : Arrays.stream(inner.split(",")).mapToInt(s -> Integer.parseInt(s.trim())).toArray();
    }

    private Tag readTag(byte type) {
        CompoundTag holder = new CompoundTag();
        switch (type) {
            case Tag.TAG_BYTE -> holder.m_128344_("v", readByte());
            case Tag.TAG_INT -> holder.m_128405_("v", readInt());
            case Tag.TAG_LONG -> holder.m_128356_("v", readLong());
            case Tag.TAG_FLOAT -> holder.m_128350_("v", readFloat());
            case Tag.TAG_DOUBLE -> holder.m_128347_("v", readDouble());
            case Tag.TAG_STRING -> holder.m_128359_("v", m_130277_());
            case Tag.TAG_INT_ARRAY -> {
                int[] values = new int[readInt()];
                for (int i = 0; i < values.length; i++) values[i] = readInt();
                return new IntArrayTag(values);
            }
            case Tag.TAG_LIST -> {
                byte elementType = readByte();
                int size = readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readTag(elementType));
                return list;
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag compound = new CompoundTag();
                for (byte childType = readByte(); childType != 0; childType = readByte()) {
                    String key = m_130277_();
                    compound.m_128365_(key, readTag(childType));
                }
                return compound;
            }
            default -> throw new IllegalStateException("Unknown NBT tag type " + type);
        }
        return holder.m_128423_("v");
    }
}
