// Stand-in for Minecraft's BlockPos (the game is not available here): a block position packed into a long as the game packs it.
package net.minecraft.core;

public class BlockPos extends Vec3i {
    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed >> (BITS_XZ + BITS_Y));
        int y = (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
        int z = (int) (packed << (64 - BITS_XZ - BITS_Y) >> (64 - BITS_XZ));
        return new BlockPos(x, y, z);
    }

    public long m_121878_() {
        long mask = (1L << BITS_XZ) - 1;
        return ((long) m_123341_() & mask) << (BITS_XZ + BITS_Y)
            | ((long) m_123343_() & mask) << BITS_Y
            | (long) m_123342_() & ((1L << BITS_Y) - 1);
    }

    public BlockPos m_7949_() {
        return this;
    }
}
