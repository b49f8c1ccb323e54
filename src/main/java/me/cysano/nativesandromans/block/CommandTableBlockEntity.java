/*
 * Bakes a colour picture of the terrain around the block into map, one ARGB int per cell.
 * rebuildMap walks a GRID by GRID lattice of columns spanning WORLD_RADIUS blocks on each side of
 * the block. For each column, sample takes the colour of the first coloured block near the surface
 * and shades it by comparing its height with the column to the north. aged then tints the colour
 * toward a parchment tone. Each rebuild replaces map with a new array; display and rebuildCooldown
 * are only declared here.
 */
package me.cysano.nativesandromans.block;

import me.cysano.nativesandromans.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.AABB;

/** Holds the table's baked local top-down map and a rebuild cooldown counter. */
public class CommandTableBlockEntity extends BlockEntity {
    public static final int GRID = 32;
    /**
     * With GRID 32 this is 48, so the scan covers 96 blocks across and each cell advances 3
     * blocks.
     */
    public static final int WORLD_RADIUS = (GRID / 2) * 3;

    public int[] map;
    public int[] display;
    public int rebuildCooldown;

    public CommandTableBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COMMAND_TABLE.get(), pos, state);
    }

    @Override
    public AABB getRenderBoundingBox() {
        return new AABB(this.m_58899_()).m_82400_(1.6);
    }

    /** Bakes a GRID x GRID top-down scan centered on the block. */
    public void rebuildMap() {
        Level level = this.m_58904_();
        if (level == null) return;
        int[] g = new int[GRID * GRID];
        int cx = this.m_58899_().m_123341_();
        int cz = this.m_58899_().m_123343_();
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();

        // Example with step 3: cell i=0 lands at cx + 0.5 + 1.5 - 48 = cx - 46, and i=31 at cx +
        // 0.5 + 94.5 - 48 = cx + 47. Cells are stored row by row, with row j following z.
        double step = (WORLD_RADIUS * 2.0) / GRID;
        for (int j = 0; j < GRID; j++) {
            for (int i = 0; i < GRID; i++) {
                int bx = (int) Math.floor(cx + 0.5 + ((i + 0.5) * step - WORLD_RADIUS));
                int bz = (int) Math.floor(cz + 0.5 + ((j + 0.5) * step - WORLD_RADIUS));
                g[j * GRID + i] = sample(level, m, bx, bz);
            }
        }
        this.map = g;
    }

    private int sample(Level level, BlockPos.MutableBlockPos m, int bx, int bz) {
        // A column that fails the m_151577_ check stays 0, which has zero alpha, whereas every
        // coloured pixel carries 0xFF000000.
        if (!level.m_151577_(bx, bz)) return 0;

        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, bx, bz);
        // Walk down up to five blocks until one has a map color.
        MapColor mc = MapColor.f_283808_;
        // The walk starts one block below the surface height and stops early if y falls below
        // m_141937_, so at most five blocks are read.
        for (int i = 0; i < 5; i++) {
            int y = top - 1 - i;
            if (y < level.m_141937_()) break;
            m.m_122178_(bx, y, bz);
            mc = level.m_8055_(m).m_284242_(level, m);
            if (mc != MapColor.f_283808_) break;
        }
        // If none of the blocks read had a colour other than f_283808_, the column stays 0 as
        // well.
        if (mc == MapColor.f_283808_) return 0;

        // Shade by comparing the height with the column to the north.
        int northTop = level.m_151577_(bx, bz - 1)
                ? level.m_6924_(Heightmap.Types.WORLD_SURFACE, bx, bz - 1)
                : top;
        // A column higher than its north neighbour is brightened by 14%, and a lower one is
        // darkened by 20%. If the north column fails the m_151577_ check, top is reused and the
        // factor is 1.0.
        double f = northTop < top ? 1.14 : (northTop > top ? 0.8 : 1.0);

        int base = mc.f_283871_;
        // Each channel is scaled and then clamped: for example, 200 * 1.14 = 228, while 240 * 1.14
        // = 273 clamps to 255.
        int relief = 0xFF000000
                | (clamp((int) (((base >> 16) & 0xFF) * f)) << 16)
                | (clamp((int) (((base >> 8) & 0xFF) * f)) << 8)
                | clamp((int) ((base & 0xFF) * f));
        return aged(relief);
    }

    /** Desaturates and warms an ARGB pixel toward a parchment tone. */
    private static int aged(int argb) {
        double r = (argb >> 16) & 0xFF;
        double g = (argb >> 8) & 0xFF;
        double b = argb & 0xFF;
        // Each channel moves 55% toward the weighted luminance, is scaled per channel, then moves
        // 26% toward (196, 172, 126). Intermediate values may pass 255, since clamping happens
        // only at the end: white (255, 255, 255) becomes (250, 231, 187).
        double lum = 0.30 * r + 0.59 * g + 0.11 * b;
        r += (lum - r) * 0.55;
        g += (lum - g) * 0.55;
        b += (lum - b) * 0.55;
        r *= 1.06;
        g *= 0.99;
        b *= 0.82;
        r += (196 - r) * 0.26;
        g += (172 - g) * 0.26;
        b += (126 - b) * 0.26;
        return 0xFF000000 | (clamp((int) r) << 16) | (clamp((int) g) << 8) | clamp((int) b);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }
}
