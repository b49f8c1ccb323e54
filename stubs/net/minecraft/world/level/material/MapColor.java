// Stand-in for Minecraft's MapColor (the game is not available here): the colour a block shows on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor f_283824_ = new MapColor(1, 0x7FB238);
    public static final MapColor f_283811_ = new MapColor(3, 0xC7C7C7);
    public static final MapColor f_283913_ = new MapColor(4, 0xFF0000);
    public static final MapColor f_283906_ = new MapColor(6, 0xA7A7A7);
    public static final MapColor f_283915_ = new MapColor(7, 0x007C00);
    public static final MapColor f_283762_ = new MapColor(10, 0x976D4D);
    public static final MapColor f_283947_ = new MapColor(11, 0x707070);
    public static final MapColor f_283825_ = new MapColor(13, 0x8F7748);
    public final int f_283871_;

    private MapColor(int id, int col) {
        this.f_283871_ = col;
    }
}
