// Stand-in for Minecraft's BlockPos (the game is not available here): a block position packed into a long as the game packs it.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.List;

public class BlockPos extends Vec3i {
    private static final int BITS_XZ = 26;
    private static final int BITS_Y = 12;
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed >> (BITS_XZ + BITS_Y));
        int y = (int) (packed << (64 - BITS_Y) >> (64 - BITS_Y));
        int z = (int) (packed << (64 - BITS_XZ - BITS_Y) >> (64 - BITS_XZ));
        return new BlockPos(x, y, z);
    }

    public static long m_121882_(int x, int y, int z) {
        long mask = (1L << BITS_XZ) - 1;
        return ((long) x & mask) << (BITS_XZ + BITS_Y)
            | ((long) z & mask) << BITS_Y
            | (long) y & ((1L << BITS_Y) - 1);
    }

    public long m_121878_() {
        return m_121882_(m_123341_(), m_123342_(), m_123343_());
    }

    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public static BlockPos m_274446_(Position p) {
        return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_());
    }

    /** Every position in the box between the two corners, both included. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        // Builds every position up front as a new immutable BlockPos, with x varying fastest, then
        // z, then y. The game's version iterates lazily, hands back one reused MutableBlockPos
        // that callers must copy to keep, and steps x, then y, then z.
        List<BlockPos> out = new ArrayList<>();
        int x0 = Math.min(a.m_123341_(), b.m_123341_()), x1 = Math.max(a.m_123341_(), b.m_123341_());
        int y0 = Math.min(a.m_123342_(), b.m_123342_()), y1 = Math.max(a.m_123342_(), b.m_123342_());
        int z0 = Math.min(a.m_123343_(), b.m_123343_()), z1 = Math.max(a.m_123343_(), b.m_123343_());
        for (int y = y0; y <= y1; y++) {
            for (int z = z0; z <= z1; z++) {
                for (int x = x0; x <= x1; x++) out.add(new BlockPos(x, y, z));
            }
        }
        return out;
    }

    public BlockPos m_7949_() {
        return this;
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this
            : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    public BlockPos m_121945_(Direction d) {
        return m_5484_(d, 1);
    }

    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
    }

    /** A position whose coordinates can be changed in place. */
    public static class MutableBlockPos extends BlockPos {
        private int mx;
        private int my;
        private int mz;

        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(0, 0, 0);
            m_122178_(x, y, z);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            mx = x;
            my = y;
            mz = z;
            return this;
        }

        @Override
        public int m_123341_() {
            return mx;
        }

        @Override
        public int m_123342_() {
            return my;
        }

        @Override
        public int m_123343_() {
            return mz;
        }

        /**
         * Only m_7949_ is overridden, so m_7918_ with a zero offset returns this mutable object
         * itself. The game's MutableBlockPos overrides its offset methods to return an immutable
         * copy.
         */
        @Override
        public BlockPos m_7949_() {
            return new BlockPos(mx, my, mz);
        }
    }
}
