/*
 * Draws a zoomed map preview of a set of claimed regions into a GUI rectangle. draw collects the
 * deduplicated chunks of the listed regions from ClientDataStore along with their combined block
 * bounds. It converts those bounds into pixel coordinates of a loaded map layer, then pads the
 * view and fits it to the panel's aspect inside the image. That view serves both as the UV crop of
 * one textured quad and as the block-to-screen transform for the overlays. Over the crop it draws
 * a sepia wash, one filled square per chunk, and gold strips on edges that face unowned chunks, in
 * that order.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.cysano.mapmod.client.ClientDataStore;
import me.cysano.mapmod.client.MapImageLoader;
import me.cysano.mapmod.data.Region;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;

import org.joml.Matrix4f;

/**
 * Zoomed crop of the world map around a nation's claimed chunks.
 *
 * <p>No separate baked texture: the map image already spans the world, so the
 * drawn UV crop <em>is</em> the zoom.
 */
public final class NationMapPreview {

    /**
     * Channel values from 0 to 255, passed in R, G, B, A order. Their alpha lets the map show
     * through, because blending is on for every overlay pass.
     */
    private static final int SEPIA_A = 136, SEPIA_R = 216, SEPIA_G = 190, SEPIA_B = 137;
    private static final int LAND_A = 160, LAND_R = 200, LAND_G = 145, LAND_B = 63;
    private static final int GOLD_A = 208, GOLD_R = 167, GOLD_G = 124, GOLD_B = 37;

    /**
     * Padding added on every side of the nation's box, as a fraction of its larger pixel span and
     * never below MIN_CONTEXT_PIXELS. For example, a nation 100 by 40 pixels gets max(32, 65) = 65
     * pixels per side, while one 20 pixels wide gets 32.
     */
    private static final double CONTEXT_PADDING = 0.65;
    private static final double MIN_CONTEXT_PIXELS = 32;

    private NationMapPreview() {
    }

    /** @return false when there is no usable map image or nothing claimed to frame */
    public static boolean draw(GuiGraphics graphics, int x, int y, int width, int height,
                               List<String> regionIds) {
        // pickLayer returns null when neither layer is loaded, so nothing is drawn.
        MapImageLoader.MapLayer layer = pickLayer();
        if (layer == null) {
            return false;
        }

        // These sentinels are only replaced by regions that have chunks. If every region is
        // missing or empty, the chunks.isEmpty check returns before the sentinels are read.
        int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
        ClientDataStore store = ClientDataStore.get();
        List<int[]> chunks = new ArrayList<>();
        // Holds packed chunk keys. It drops chunks shared by several regions, and the outline pass
        // reuses it for neighbour lookups.
        Set<Long> owned = new HashSet<>();
        for (String regionId : regionIds) {
            Region region = store.getRegion(regionId);
            if (region == null || region.getChunkPositions().isEmpty()) {
                continue;
            }
            // The bounds come from each region's block extents, not from its chunk list.
            minX = Math.min(minX, region.getMinBlockX());
            minZ = Math.min(minZ, region.getMinBlockZ());
            maxX = Math.max(maxX, region.getMaxBlockX());
            maxZ = Math.max(maxZ, region.getMaxBlockZ());
            for (int[] chunk : region.getChunkPositions()) {
                if (owned.add(chunkKey(chunk[0], chunk[1]))) {
                    chunks.add(chunk);
                }
            }
        }
        if (chunks.isEmpty()) {
            return false;
        }

        int texW = MapImageLoader.getImageWidth(layer);
        int texH = MapImageLoader.getImageHeight(layer);
        double mapMinX = MapImageLoader.getMapMinX();
        double mapMaxX = MapImageLoader.getMapMaxX();
        double mapMinZ = MapImageLoader.getMapMinZ();
        double mapMaxZ = MapImageLoader.getMapMaxZ();
        // Rejects empty images and empty world spans, which would otherwise divide by zero below.
        if (texW <= 0 || texH <= 0 || mapMaxX <= mapMinX || mapMaxZ <= mapMinZ) {
            return false;
        }

        // For example, a 2048-pixel image spanning 8192 blocks gives 0.25 pixels per block, so a
        // block at mapMinX + 400 lands on pixel 100.
        double pixelsPerBlockX = texW / (mapMaxX - mapMinX);
        double pixelsPerBlockZ = texH / (mapMaxZ - mapMinZ);
        double nationMinPixelX = (minX - mapMinX) * pixelsPerBlockX;
        double nationMaxPixelX = (maxX - mapMinX) * pixelsPerBlockX;
        double nationMinPixelZ = (minZ - mapMinZ) * pixelsPerBlockZ;
        double nationMaxPixelZ = (maxZ - mapMinZ) * pixelsPerBlockZ;

        double nationSpanPixelX = nationMaxPixelX - nationMinPixelX;
        double nationSpanPixelZ = nationMaxPixelZ - nationMinPixelZ;
        double padding = Math.max(MIN_CONTEXT_PIXELS, Math.max(nationSpanPixelX, nationSpanPixelZ) * CONTEXT_PADDING);
        double viewMinPixelX = nationMinPixelX - padding;
        double viewMaxPixelX = nationMaxPixelX + padding;
        double viewMinPixelZ = nationMinPixelZ - padding;
        double viewMaxPixelZ = nationMaxPixelZ + padding;

        // Match the panel aspect so the drawn quad is not distorted.
        double boxAspect = (double) width / height;
        double viewAspect = (viewMaxPixelX - viewMinPixelX) / (viewMaxPixelZ - viewMinPixelZ);
        // For example, a 200 by 100 panel has boxAspect 2. A 150 by 150 view has aspect 1, so grow
        // = 150 * 2 - 150 = 150, and X widens by 75 on each side to give 300 by 150. A view wider
        // than the panel grows in Z instead.
        if (viewAspect < boxAspect) {
            double grow = (viewMaxPixelZ - viewMinPixelZ) * boxAspect - (viewMaxPixelX - viewMinPixelX);
            viewMinPixelX -= grow / 2;
            viewMaxPixelX += grow / 2;
        } else {
            double grow = (viewMaxPixelX - viewMinPixelX) / boxAspect - (viewMaxPixelZ - viewMinPixelZ);
            viewMinPixelZ -= grow / 2;
            viewMaxPixelZ += grow / 2;
        }

        // Slide the view back inside the image, then clamp what still sticks out.
        double shiftPixelX = Math.max(0, -viewMinPixelX) - Math.max(0, viewMaxPixelX - texW);
        double shiftPixelZ = Math.max(0, -viewMinPixelZ) - Math.max(0, viewMaxPixelZ - texH);
        viewMinPixelX += shiftPixelX;
        viewMaxPixelX += shiftPixelX;
        viewMinPixelZ += shiftPixelZ;
        viewMaxPixelZ += shiftPixelZ;
        viewMinPixelX = Math.max(0, viewMinPixelX);
        viewMaxPixelX = Math.min(texW, viewMaxPixelX);
        viewMinPixelZ = Math.max(0, viewMinPixelZ);
        viewMaxPixelZ = Math.min(texH, viewMaxPixelZ);
        // Returns false when the crop has no area left.
        if (viewMaxPixelX <= viewMinPixelX || viewMaxPixelZ <= viewMinPixelZ) {
            return false;
        }

        // UVs are the crop divided by the image size, so they fall within 0 to 1.
        float u0 = (float) (viewMinPixelX / texW);
        float u1 = (float) (viewMaxPixelX / texW);
        float v0 = (float) (viewMinPixelZ / texH);
        float v1 = (float) (viewMaxPixelZ / texH);

        // Map-pixel space → world block space, for projecting chunk squares.
        double viewMinX = mapMinX + viewMinPixelX / pixelsPerBlockX;
        double viewMaxX = mapMinX + viewMaxPixelX / pixelsPerBlockX;
        double viewMinZ = mapMinZ + viewMinPixelZ / pixelsPerBlockZ;
        double viewMaxZ = mapMinZ + viewMaxPixelZ / pixelsPerBlockZ;
        // These scales turn block coordinates into screen coordinates: screenX = x + (blockX -
        // viewMinX) * scaleX. The chunk overlays therefore line up with the clamped texture crop.
        double scaleX = width / (viewMaxX - viewMinX);
        double scaleZ = height / (viewMaxZ - viewMinZ);
        double vMinX = viewMinX;
        double vMinZ = viewMinZ;

        graphics.m_280588_(x, y, x + width, y + height);
        Matrix4f mat = graphics.m_280168_().m_85850_().m_252922_();
        RenderSystem.setShaderTexture(0, MapImageLoader.getTextureId(layer));
        RenderSystem.setShader(GameRenderer::m_172817_);
        BufferBuilder buf = Tesselator.m_85913_().m_85915_();
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85817_);
        // Every quad here lists its corners bottom-left, bottom-right, top-right, top-left. v1
        // sits at the bottom, so lower Z (the image top) appears at the top of the panel.
        buf.m_252986_(mat, x, y + height, 0).m_7421_(u0, v1).m_5752_();
        buf.m_252986_(mat, x + width, y + height, 0).m_7421_(u1, v1).m_5752_();
        buf.m_252986_(mat, x + width, y, 0).m_7421_(u1, v0).m_5752_();
        buf.m_252986_(mat, x, y, 0).m_7421_(u0, v0).m_5752_();
        Tesselator.m_85913_().m_85914_();

        // Sepia wash over the whole panel.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Blending stays enabled through the wash, fill and outline passes, and is turned off once
        // all three are drawn.
        RenderSystem.setShader(GameRenderer::m_172811_);
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        buf.m_252986_(mat, x, y + height, 0).m_6122_(SEPIA_R, SEPIA_G, SEPIA_B, SEPIA_A).m_5752_();
        buf.m_252986_(mat, x + width, y + height, 0).m_6122_(SEPIA_R, SEPIA_G, SEPIA_B, SEPIA_A).m_5752_();
        buf.m_252986_(mat, x + width, y, 0).m_6122_(SEPIA_R, SEPIA_G, SEPIA_B, SEPIA_A).m_5752_();
        buf.m_252986_(mat, x, y, 0).m_6122_(SEPIA_R, SEPIA_G, SEPIA_B, SEPIA_A).m_5752_();
        Tesselator.m_85913_().m_85914_();

        // Filled chunk squares.
        RenderSystem.setShader(GameRenderer::m_172811_);
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        for (int[] chunk : chunks) {
            // Shifting left by 4 multiplies by 16 and also works for negative chunks. Chunk -2
            // spans blocks -32 to -16.
            double wx1 = chunk[0] << 4;
            double wz1 = chunk[1] << 4;
            double wx2 = wx1 + 16;
            double wz2 = wz1 + 16;
            float sx1 = (float) (x + (wx1 - vMinX) * scaleX);
            float sz1 = (float) (y + (wz1 - vMinZ) * scaleZ);
            float sx2 = (float) (x + (wx2 - vMinX) * scaleX);
            float sz2 = (float) (y + (wz2 - vMinZ) * scaleZ);
            // Skips only chunks wholly outside the panel. Partly visible chunks are emitted in
            // full.
            if (sx2 < x || sx1 > x + width || sz2 < y || sz1 > y + height) {
                continue;
            }
            buf.m_252986_(mat, sx1, sz2, 0).m_6122_(LAND_R, LAND_G, LAND_B, LAND_A).m_5752_();
            buf.m_252986_(mat, sx2, sz2, 0).m_6122_(LAND_R, LAND_G, LAND_B, LAND_A).m_5752_();
            buf.m_252986_(mat, sx2, sz1, 0).m_6122_(LAND_R, LAND_G, LAND_B, LAND_A).m_5752_();
            buf.m_252986_(mat, sx1, sz1, 0).m_6122_(LAND_R, LAND_G, LAND_B, LAND_A).m_5752_();
        }
        Tesselator.m_85913_().m_85914_();

        // Gold outline, of constant screen-space width, along every chunk edge
        // that borders an unclaimed chunk (outer rim and holes alike).
        RenderSystem.setShader(GameRenderer::m_172811_);
        buf.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        // The strip is 0.65 screen units wide and centred on the chunk border, extending edge / 2
        // to either side.
        float edge = 0.65f;
        for (int[] chunk : chunks) {
            double wx1 = chunk[0] << 4;
            double wz1 = chunk[1] << 4;
            float sx1 = (float) (x + (wx1 - vMinX) * scaleX);
            float sz1 = (float) (y + (wz1 - vMinZ) * scaleZ);
            float sx2 = (float) (x + (wx1 + 16 - vMinX) * scaleX);
            float sz2 = (float) (y + (wz1 + 16 - vMinZ) * scaleZ);
            // The 2-unit margin also lets through chunks lying just outside the panel, whose
            // strips can still reach over its border.
            if (sx2 < x - 2 || sx1 > x + width + 2 || sz2 < y - 2 || sz1 > y + height + 2) {
                continue;
            }
            // The four checks cover the neighbours at z - 1 (top edge), z + 1 (bottom), x - 1
            // (left) and x + 1 (right). A border shared by two owned chunks draws nothing, and an
            // isolated chunk gets all four strips.
            if (!owned.contains(chunkKey(chunk[0], chunk[1] - 1))) {
                edgeQuad(buf, mat, sx1, sz1 - edge / 2, sx2, sz1 + edge / 2);
            }
            if (!owned.contains(chunkKey(chunk[0], chunk[1] + 1))) {
                edgeQuad(buf, mat, sx1, sz2 - edge / 2, sx2, sz2 + edge / 2);
            }
            if (!owned.contains(chunkKey(chunk[0] - 1, chunk[1]))) {
                edgeQuad(buf, mat, sx1 - edge / 2, sz1, sx1 + edge / 2, sz2);
            }
            if (!owned.contains(chunkKey(chunk[0] + 1, chunk[1]))) {
                edgeQuad(buf, mat, sx2 - edge / 2, sz1, sx2 + edge / 2, sz2);
            }
        }
        Tesselator.m_85913_().m_85914_();

        RenderSystem.disableBlend();
        graphics.m_280618_();
        // Returned only after all four passes have been drawn.
        return true;
    }

    /**
     * Emits one gold rectangle from (x1, y1) to (x2, y2), with the same corner order as the other
     * quads. It writes into whatever batch buf currently holds, which in draw is the outline pass.
     */
    private static void edgeQuad(BufferBuilder buf, Matrix4f mat, float x1, float y1, float x2, float y2) {
        buf.m_252986_(mat, x1, y2, 0).m_6122_(GOLD_R, GOLD_G, GOLD_B, GOLD_A).m_5752_();
        buf.m_252986_(mat, x2, y2, 0).m_6122_(GOLD_R, GOLD_G, GOLD_B, GOLD_A).m_5752_();
        buf.m_252986_(mat, x2, y1, 0).m_6122_(GOLD_R, GOLD_G, GOLD_B, GOLD_A).m_5752_();
        buf.m_252986_(mat, x1, y1, 0).m_6122_(GOLD_R, GOLD_G, GOLD_B, GOLD_A).m_5752_();
    }

    /**
     * Puts X in the high 32 bits and Z's low 32 bits in the low half. The mask stops a negative Z
     * from sign-extending over X, so each pair gets its own key. For example, (1, -1) gives
     * 0x00000001FFFFFFFF, while (0, -1) gives 0x00000000FFFFFFFF.
     */
    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) ^ (chunkZ & 0xffffffffL);
    }

    /**
     * Asks for the terrain layer to load and uses it if it is loaded. Otherwise it tries the
     * political base the same way, and returns null if neither is available.
     */
    private static MapImageLoader.MapLayer pickLayer() {
        MapImageLoader.ensureLoaded(MapImageLoader.MapLayer.TERRAIN);
        if (MapImageLoader.isLoaded(MapImageLoader.MapLayer.TERRAIN)) {
            return MapImageLoader.MapLayer.TERRAIN;
        }
        MapImageLoader.ensureLoaded(MapImageLoader.MapLayer.POLITICAL_BASE);
        if (MapImageLoader.isLoaded(MapImageLoader.MapLayer.POLITICAL_BASE)) {
            return MapImageLoader.MapLayer.POLITICAL_BASE;
        }
        return null;
    }
}
