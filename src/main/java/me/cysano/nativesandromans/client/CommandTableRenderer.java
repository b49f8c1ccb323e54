package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import me.cysano.nativesandromans.block.CommandTableBlockEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;

import org.joml.Matrix4f;

/** Draws a Command Table's overview map as a grid of flat coloured quads above the table top. */
public class CommandTableRenderer implements BlockEntityRenderer<CommandTableBlockEntity> {

    /**
     * The span is centred on the block, so it overhangs by 0.9 block on each side.
     */
    private static final float TABLE = 2.8f;  // map span
    private static final float Y = 1.04f;     // just above the block's top (1.0)

    public CommandTableRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public int m_142163_() {
        return 48; // map visible from afar
    }

    @Override
    public boolean m_5932_(CommandTableBlockEntity be) {
        return false;
    }

    @Override
    public void m_6922_(CommandTableBlockEntity be, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light, int overlay) {
        // Rebuild the map when it is missing or the cooldown runs out, then re-bake the display colours.
        if (be.map == null || --be.rebuildCooldown <= 0) {
            // The cooldown is only decremented while a map exists, because of the short-circuit.
            // It counts render calls, not ticks, so 200 calls is about 3 seconds at 60 fps.
            be.rebuildMap();
            bakeDisplay(be);
            be.rebuildCooldown = 200;
        }
        int[] display = be.display;
        if (display == null) return;

        // The map and display must hold at least 32 * 32 = 1024 entries.
        int size = CommandTableBlockEntity.GRID;
        Matrix4f mat = pose.m_85850_().m_252922_();
        VertexConsumer vc = buffers.m_6299_(NarRenderTypes.MAP);

        // Centre the block-unit span on the block; each texel -> block-unit rect.
        float half = TABLE / 2;
        // 2.8 / 32 = 0.0875 block per texel. ox and oz come out to 0.5 - 1.4 = -0.9.
        float cell = TABLE / size;
        float ox = 0.5f - half;
        float oz = 0.5f - half;

        // Frame: three nested plates, just under the map.
        float fo = 0.14f;
        // Each layer's y rises (1.032, 1.035, 1.038, map 1.04, grid 1.041, markers 1.042) so later
        // layers sit above earlier ones without z-fighting. The borders stick out 0.14, 0.09 and
        // 0.04 past the map.
        rect(vc, mat, ox - fo, oz - fo, ox + TABLE + fo, oz + TABLE + fo, 1.032f, 0x161009);
        float fi = 0.09f;
        rect(vc, mat, ox - fi, oz - fi, ox + TABLE + fi, oz + TABLE + fi, 1.035f, 0x6E4E22);
        float fb = 0.04f;
        rect(vc, mat, ox - fb, oz - fb, ox + TABLE + fb, oz + TABLE + fb, 1.038f, 0x241A0E);

        for (int j = 0; j < size; j++) {
            float z0 = oz + j * cell;
            for (int i = 0; i < size; i++) {
                float x0 = ox + i * cell;
                rect(vc, mat, x0, z0, x0 + cell, z0 + cell, Y, display[j * size + i]);
            }
        }

        // Faint grid (4x4: three inner divider lines each way), drawn just above the squares.
        final int div = 4;
        // k = 1..3 puts the lines at ox + 0.7, 1.4 and 2.1.
        for (int k = 1; k < div; k++) {
            float gx = ox + k * TABLE / div;
            float gz = oz + k * TABLE / div;
            rect(vc, mat, gx - 0.004f, oz, gx + 0.004f, oz + TABLE, 1.041f, 0x4A3A28);
            rect(vc, mat, ox, gz - 0.004f, ox + TABLE, gz + 0.004f, 1.041f, 0x4A3A28);
        }

        // Centre dot, and a short marker strip at the table's low-Z edge, floating just above the grid.
        rect(vc, mat, 0.465f, 0.465f, 0.535f, 0.535f, 1.0419999f, 0x3A2A18);
        rect(vc, mat, 0.488f, oz + 0.02f, 0.512f, oz + 0.12f, 1.0419999f, 0x4A3520);
    }

    /** Build the display colour buffer from the map with an edge vignette, reusing the existing buffer when the size matches. */
    private static void bakeDisplay(CommandTableBlockEntity be) {
        int[] src = be.map;
        if (src == null) { be.display = null; return; }
        int size = CommandTableBlockEntity.GRID;
        // Reusing the buffer means the display is rewritten in place, and the array is only
        // reallocated when the map length changes.
        int[] dst = (be.display != null && be.display.length == src.length) ? be.display : new int[src.length];
        for (int j = 0; j < size; j++) {
            float dcy = (j + 0.5f) / size - 0.5f;
            for (int i = 0; i < size; i++) {
                int c = src[j * size + i];
                // Only a fully zero alpha counts as transparent. Any other alpha keeps the texel's
                // colour.
                if ((c & 0xFF000000) == 0) c = 0xFF2A2218;   // transparent -> flat dark brown
                float dcx = (i + 0.5f) / size - 0.5f;
                // The corner texel is about 0.484 from centre on both axes: 1 - 1.2 * 0.469 ≈
                // 0.44, clamped to 0.62. An edge midpoint gives about 0.72.
                float vig = 1.0f - 1.2f * (dcx * dcx + dcy * dcy);   // 1 at centre, darker toward the edges
                if (vig < 0.62f) vig = 0.62f;
                dst[j * size + i] = scale(c, vig);
            }
        }
        be.display = dst;
    }

    private static int scale(int rgb, float f) {
        // The result is always opaque, whatever alpha the input had.
        return 0xFF000000
                | (clampB((int) (((rgb >> 16) & 0xFF) * f)) << 16)
                | (clampB((int) (((rgb >> 8) & 0xFF) * f)) << 8)
                | clampB((int) ((rgb & 0xFF) * f));
    }

    private static int clampB(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }

    /** One flat quad on the horizontal plane at {@code y}, spanning the XZ rect, in the given colour. */
    private static void rect(VertexConsumer vc, Matrix4f mat, float x0, float z0, float x1, float z1,
                             float y, int rgb) {
        // Alpha bits in rgb are ignored, so every quad is drawn opaque.
        float r = ((rgb >> 16) & 0xFF) / 255f;
        float g = ((rgb >> 8) & 0xFF) / 255f;
        float b = (rgb & 0xFF) / 255f;
        // All quads use the same vertex order: (x0,z0), (x0,z1), (x1,z1), (x1,z0).
        vc.m_252986_(mat, x0, y, z0).m_85950_(r, g, b, 1f).m_5752_();
        vc.m_252986_(mat, x0, y, z1).m_85950_(r, g, b, 1f).m_5752_();
        vc.m_252986_(mat, x1, y, z1).m_85950_(r, g, b, 1f).m_5752_();
        vc.m_252986_(mat, x1, y, z0).m_85950_(r, g, b, 1f).m_5752_();
    }
}
