/*
 * Draws the battle debug markers held by ClientBattleDebug as colored boxes in the world, and its
 * phase label on the HUD. renderWorld runs at AFTER_TRANSLUCENT_BLOCKS and sizes each box by the
 * marker's kind and colors it from its packed RGB value. renderHud paints the label over a dark
 * panel after the hotbar overlay. Both read ClientBattleDebug, whose data expires after 2500 ms,
 * so the display clears once updates stop arriving.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nativesandromans", value = Dist.CLIENT)
public final class BattleDebugOverlay {
    private BattleDebugOverlay() {
    }

    @SubscribeEvent
    public static void renderWorld(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) {
            return;
        }
        List<NpcNetworking.BattleDebugMarker> markers = ClientBattleDebug.markers();
        if (markers.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        pose.m_85837_(-camera.f_82479_, -camera.f_82480_, -camera.f_82481_);
        RenderSystem.enableBlend();
        // Depth test is off so markers show through blocks; unlike the banner overlay, depth
        // writes are left as they are.
        RenderSystem.disableDepthTest();
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110504_());
        for (NpcNetworking.BattleDebugMarker marker : markers) {
            // Splits a 0xRRGGBB value into 0 to 1 channels: 0xFF8000 gives r = 1.0, g about 0.502
            // (128 / 255), b = 0.
            float r = ((marker.color() >> 16) & 0xFF) / 255.0f;
            float g = ((marker.color() >> 8) & 0xFF) / 255.0f;
            float b = (marker.color() & 0xFF) / 255.0f;
            // Half-width by kind: 0 gives 0.45, 1 gives 0.8, 3 gives 0.55, and any other kind
            // 0.25.
            double radius = marker.kind() == 0 ? 0.45 : marker.kind() == 1 ? 0.8 : marker.kind() == 3 ? 0.55 : 0.25;
            // Boxes rise from the marker's y: kind 1 is 2.2 tall, every other kind 1.2.
            AABB box = new AABB(
                    marker.x() - radius,
                    marker.y(),
                    marker.z() - radius,
                    marker.x() + radius,
                    marker.y() + (marker.kind() == 1 ? 2.2 : 1.2),
                    marker.z() + radius
            );
            LevelRenderer.m_109646_(pose, lines, box, r, g, b, 0.95f);
        }
        // Flushing before depth test and blend are restored keeps every marker drawn with them
        // disabled.
        buffer.m_109912_(RenderType.m_110504_());
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    @SubscribeEvent
    public static void renderHud(RenderGuiOverlayEvent.Post event) {
        // Only the hotbar overlay's Post event draws, so the label is painted once per frame
        // rather than after every overlay.
        if (event.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) {
            return;
        }
        String phase = ClientBattleDebug.phase();
        if (phase.isEmpty()) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        GuiGraphics graphics = event.getGuiGraphics();
        // The panel's right edge is 12 plus the text width, so text placed at x = 9 keeps 3 pixels
        // of padding on both sides.
        graphics.m_280509_(6, 6, 12 + minecraft.f_91062_.m_92895_(phase), 20, 0xAA111111);
        graphics.m_280056_(minecraft.f_91062_, phase, 9, 9, 0xFFFFAA, false);
    }
}
