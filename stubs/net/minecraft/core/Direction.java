// Stand-in for Minecraft's Direction (the game is not available here): the six directions with their axes and steps.
package net.minecraft.core;

public enum Direction {
    DOWN(0, 1, -1, "down", Axis.Y, 0, -1, 0),
    UP(1, 0, -1, "up", Axis.Y, 0, 1, 0),
    NORTH(2, 3, 2, "north", Axis.Z, 0, 0, -1),
    SOUTH(3, 2, 0, "south", Axis.Z, 0, 0, 1),
    WEST(4, 5, 1, "west", Axis.X, -1, 0, 0),
    EAST(5, 4, 3, "east", Axis.X, 1, 0, 0);

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int opposite;
    private final int data2d;
    private final String name;
    private final Axis axis;
    private final int dx;
    private final int dy;
    private final int dz;

    Direction(int data3d, int opposite, int data2d, String name, Axis axis, int dx, int dy, int dz) {
        this.data3d = data3d;
        this.opposite = opposite;
        this.data2d = data2d;
        this.name = name;
        this.axis = axis;
        this.dx = dx;
        this.dy = dy;
        this.dz = dz;
    }

    public int m_122411_() {
        return data3d;
    }

    public static Direction m_122376_(int index) {
        return values()[Math.abs(index % 6)];
    }

    public static Direction m_122407_(int index) {
        return BY_2D[Math.abs(index % 4)];
    }

    /** The horizontal direction a yaw in degrees looks toward. */
    public static Direction m_122364_(double yaw) {
        return m_122407_((int) Math.floor(yaw / 90.0D + 0.5D) & 3);
    }

    /** The direction closest to the vector. */
    public static Direction m_122372_(double x, double y, double z) {
        // Because the search starts from negative infinity, a zero vector yields DOWN, the first
        // value scanned. The game computes in float and starts from Float.MIN_VALUE, so a zero
        // vector gives NORTH there.
        Direction best = NORTH;
        double bestDot = Double.NEGATIVE_INFINITY;
        for (Direction d : values()) {
            double dot = x * d.dx + y * d.dy + z * d.dz;
            if (dot > bestDot) {
                bestDot = dot;
                best = d;
            }
        }
        return best;
    }

    public float m_122435_() {
        return (float) ((data2d & 3) * 90);
    }

    public Axis m_122434_() {
        return axis;
    }

    public Direction m_122424_() {
        return values()[opposite];
    }

    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    public Direction m_122428_() {
        return m_122427_().m_122424_();
    }

    public int m_122429_() {
        return dx;
    }

    public int m_122430_() {
        return dy;
    }

    public int m_122431_() {
        return dz;
    }

    public String m_7912_() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis {
        X, Y, Z;

        /** isHorizontal. */
        public boolean m_122479_() {
            return this != Y;
        }

        public String m_7912_() {
            return name().toLowerCase();
        }

        @Override
        public String toString() {
            return m_7912_();
        }
    }
}
