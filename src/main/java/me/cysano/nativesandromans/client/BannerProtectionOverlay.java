/*
 * Shows nation banners' protection zones in the world and a count of them on the HUD, both only
 * while minecraft.f_91066_.f_92063_ is set. onRenderLevel runs at AFTER_PARTICLES and gathers live
 * banners that are protecting territory around the camera. It outlines each zone and a small core
 * box at the banner, colored by whether the banner's fellowship matches the player's team in
 * ClientDataStore. onDebugHud counts the same kind of banners around the player and prints the
 * total at the top right. Blend and depth state are changed for the lines and reset once they are
 * flushed.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import me.cysano.mapmod.client.ClientDataStore;
import me.cysano.nativesandromans.entity.NationBannerEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "nativesandromans", value = Dist.CLIENT)
public final class BannerProtectionOverlay {
    /**
     * Growth amount of the search box in both handlers, applied to a point at the camera in one
     * and to the player's box in the other.
     */
    private static final double SEARCH_RANGE = 96.0;

    private BannerProtectionOverlay() {
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91073_ == null || minecraft.f_91074_ == null || !minecraft.f_91066_.f_92063_) {
            return;
        }
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        AABB search = new AABB(cameraPos, cameraPos).m_82400_(SEARCH_RANGE);
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Shifting by the negated camera position lets the zone boxes below be built from world
        // block coordinates.
        pose.m_85837_(-cameraPos.f_82479_, -cameraPos.f_82480_, -cameraPos.f_82481_);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        // Depth test and depth writes are turned off so outlines show through terrain; both are
        // turned back on only after the buffer is ended.
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        MultiBufferSource.BufferSource buffer = minecraft.m_91269_().m_110104_();
        VertexConsumer lines = buffer.m_6299_(RenderType.m_110504_());
        for (NationBannerEntity banner : minecraft.f_91073_.m_6443_(
                NationBannerEntity.class,
                search,
                b -> b.m_6084_() && b.isProtectingTerritory()
        )) {
            int range = banner.getProtectionRange();
            // A range of zero or less has no zone to draw.
            if (range <= 0) {
                continue;
            }
            BlockPos anchor = banner.m_20183_();
            // The zone spans range blocks on each side of the anchor block plus the block itself:
            // range 8 at x = 100 gives 92 to 109, 17 blocks wide.
            AABB box = new AABB(
                    anchor.m_123341_() - range,
                    anchor.m_123342_() - range,
                    anchor.m_123343_() - range,
                    anchor.m_123341_() + range + 1.0,
                    anchor.m_123342_() + range + 1.0,
                    anchor.m_123343_() + range + 1.0
            );
            // Skipped only when both tests fail: the zone grown by 2.0 against the camera
            // position, and the zone against the search box.
            if (!box.m_82400_(2.0).m_82390_(cameraPos) && !box.m_82381_(search)) {
                continue;
            }
            // Alpha moves between 0.30 and 0.80 (0.55 plus or minus 0.25) as the sine of the
            // level's m_46467_ value, plus partial tick, times 0.12 changes; the partial tick
            // keeps the pulse smooth between ticks.
            float pulse = 0.55f + 0.25f * (float) Math.sin((minecraft.f_91073_.m_46467_() + event.getPartialTick()) * 0.12f);
            // A banner with no fellowship id never counts as the player's own, so it is drawn with
            // (1.0, 0.25, 0.2) instead of (0.2, 1.0, 0.35).
            boolean own = banner.getFellowshipId() != null
                    && banner.getFellowshipId().equals(ClientDataStore.get().getPlayerTeamId());
            LevelRenderer.m_109646_(
                    pose,
                    lines,
                    box,
                    own ? 0.2f : 1.0f,
                    own ? 1.0f : 0.25f,
                    own ? 0.35f : 0.2f,
                    pulse
            );
            // The core box marks the anchor block itself, drawn at a fixed color and alpha 0.95
            // rather than the pulse.
            AABB core = new AABB(anchor).m_82400_(0.55);
            LevelRenderer.m_109646_(pose, lines, core, 1.0f, 0.82f, 0.25f, 0.95f);
        }
        // Ending the lines batch here flushes every queued outline before the depth and blend
        // settings are reset.
        buffer.m_109912_(RenderType.m_110504_());
        RenderSystem.depthMask(true);
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        pose.m_85849_();
    }

    @SubscribeEvent
    public static void onDebugHud(RenderGuiOverlayEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!minecraft.f_91066_.f_92063_ || minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
            return;
        }
        // This search is grown from the player's bounding box, not the camera, and has no range
        // check, so banners with a range of zero are counted here though onRenderLevel draws none
        // for them.
        AABB search = minecraft.f_91074_.m_20191_().m_82400_(SEARCH_RANGE);
        int count = minecraft.f_91073_.m_6443_(
                NationBannerEntity.class,
                search,
                banner -> banner.m_6084_() && banner.isProtectingTerritory()
        ).size();
        if (count == 0) {
            return;
        }
        String label = "Banner protection claims nearby: " + count + " (green yours, red restricted)";
        // Right-aligns the label: the window's m_85445_ value minus the text width minus a 6-pixel
        // margin.
        int x = minecraft.m_91268_().m_85445_() - minecraft.f_91062_.m_92895_(label) - 6;
        event.getGuiGraphics().m_280056_(minecraft.f_91062_, label, x, 6, 0xFFFFFF55, true);
    }
}
