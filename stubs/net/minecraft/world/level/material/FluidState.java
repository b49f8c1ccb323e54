// Stand-in for Minecraft's FluidState (the game is not available here): the fluid in a block space (the flat world holds no fluid blocks).
package net.minecraft.world.level.material;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(true, false);
    private final boolean empty;
    private final boolean source;

    private FluidState(boolean empty, boolean source) {
        this.empty = empty;
        this.source = source;
    }

    public boolean m_76178_() {
        return empty;
    }

    public boolean m_76170_() {
        return source;
    }
}
