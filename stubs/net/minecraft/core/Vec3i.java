// Stand-in for Minecraft's Vec3i (the game is not available here): an integer position.
package net.minecraft.core;

/**
 * An integer x, y, z position. compareTo orders by y, then z, then x; m_123331_ gives the squared
 * distance and m_123333_ the Manhattan distance.
 */
public class Vec3i implements Comparable<Vec3i> {
    private final int x;
    private final int y;
    private final int z;

    public Vec3i(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int m_123341_() {
        return x;
    }

    public int m_123342_() {
        return y;
    }

    public int m_123343_() {
        return z;
    }

    public double m_123331_(Vec3i o) {
        return m_203193_(o.m_123341_(), o.m_123342_(), o.m_123343_());
    }

    private double m_203193_(double ox, double oy, double oz) {
        double dx = m_123341_() - ox, dy = m_123342_() - oy, dz = m_123343_() - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    public int m_123333_(Vec3i o) {
        return Math.abs(o.m_123341_() - m_123341_()) + Math.abs(o.m_123342_() - m_123342_())
            + Math.abs(o.m_123343_() - m_123343_());
    }

    public String m_123344_() {
        return m_123341_() + ", " + m_123342_() + ", " + m_123343_();
    }

    @Override
    public int compareTo(Vec3i o) {
        if (m_123342_() != o.m_123342_()) return Integer.compare(m_123342_(), o.m_123342_());
        if (m_123343_() != o.m_123343_()) return Integer.compare(m_123343_(), o.m_123343_());
        return Integer.compare(m_123341_(), o.m_123341_());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vec3i v && v.m_123341_() == m_123341_() && v.m_123342_() == m_123342_()
            && v.m_123343_() == m_123343_();
    }

    @Override
    public int hashCode() {
        return (m_123342_() + m_123343_() * 31) * 31 + m_123341_();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{x=" + m_123341_() + ", y=" + m_123342_() + ", z=" + m_123343_() + "}";
    }
}
