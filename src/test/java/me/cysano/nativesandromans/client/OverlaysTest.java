/*
 * Posts Forge client events to the mod's overlay handlers and checks what they draw. Drawn records
 * every string and item drawn on the GUI, hud posts the after-hotbar overlay event with it, and
 * worldStage posts a level stage event carrying a Frame pose stack to collect translates. The
 * class shares EntityRenderingTest's host and moveDev: it moves the player to x 9300.5 for its
 * tests and back afterwards. Tests that change client options or client quest data restore them in
 * finally blocks.
 */
package me.cysano.nativesandromans.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import host.Runner;
import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.QuestInstance;
import me.cysano.nativesandromans.entity.NationBannerEntity;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModEffects;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OverlaysTest {
    /**
     * Reuses the other class's runner, so both classes act on the same client, server and player.
     */
    static final Runner host = EntityRenderingTest.host;
    private static Vec3 home;

    @BeforeAll
    static void goToOurPlace() {
        home = EntityRenderingTest.moveDev(new Vec3(9300.5, host.player().m_20186_(), 0.5));
    }

    @AfterAll
    static void goHome() {
        EntityRenderingTest.moveDev(home);
    }

    /** A GUI drawing surface that keeps every text and item it is given. */
    static final class Drawn extends GuiGraphics {
        final List<String> texts = new ArrayList<>();

        Drawn() {
            // A null buffer source is passed because the overrides record calls instead of
            // drawing.
            super(Minecraft.m_91087_(), null);
        }

        @Override
        public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
            texts.add(text);
            // Returns the given x unchanged instead of a position after the text.
            return x;
        }

        @Override
        public void m_280137_(Font font, String text, int x, int y, int color) {
            texts.add(text);
        }

        @Override
        public void m_280653_(Font font, Component text, int x, int y, int color) {
            texts.add(text.getString());
        }

        @Override
        public void m_280554_(Font font, Component text, int x, int y, int width, int color) {
            texts.add(text.getString());
        }

        @Override
        public void m_280480_(ItemStack stack, int x, int y) {
            // An item is recorded as "item " followed by the item's string form, so it can be
            // compared with ModItems entries.
            texts.add("item " + stack.m_41720_());
        }
    }

    /** The HUD as the host draws it after the hotbar. */
    static List<String> hud() {
        Drawn graphics = new Drawn();
        // Partial tick 0 and the hotbar overlay type, so handlers listening after the hotbar run.
        MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(graphics, 0.0F, VanillaGuiOverlay.HOTBAR.type()));
        return graphics.texts;
    }

    /** One world-drawing stage: the moves the overlays made on the pose stack. */
    static List<float[]> worldStage(RenderLevelStageEvent.Stage stage) {
        EntityRenderingTest.Frame frame = new EntityRenderingTest.Frame();
        // A fresh frame per call means the moves hold only what this stage posted.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, frame.pose, 0.0F, host.client().f_91063_.m_109153_()));
        return frame.moves;
    }

    @Test
    void theQuestTrackerShowsTheTrackedQuestsItemProgressAndObjective() {
        Quest quest = new Quest("bones", Quest.QuestType.FETCH, "Bring bones", "nativesandromans:tomahawk", 4, ItemStack.f_41583_, 10, 0);
        // The instance holds progress 3 toward a count of 4, shown as "3/4".
        ClientQuestData.replace(List.of(new ClientQuestData.QuestView(UUID.randomUUID(), "Giver", "hopewell", quest,
                new QuestInstance("bones", 3, false, false))));
        try {
            // Expected in draw order: the fetch item's icon, then the progress, then the objective
            // text.
            assertEquals(List.of("item " + ModItems.TOMAHAWK.get(), "3/4", quest.getObjectiveText()), hud());
            // With this option set true the HUD draws nothing; finally sets it back to false.
            host.client().f_91066_.f_92062_ = true;
            assertEquals(List.of(), hud());
        } finally {
            host.client().f_91066_.f_92062_ = false;
            ClientQuestData.clear();
        }
    }

    @Test
    void theBattleDebugPacketDrawsItsBoxesAndPhaseLabel() {
        // Before any debug packet, the stage makes no translate.
        assertTrue(worldStage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).isEmpty());
        Vec3 c = EntityRenderingTest.camera();
        // One marker 4 blocks along x from the camera, with colour 0xFF8000 and an int of 1,
        // labelled "Phase: clash"; the tick delivers the packet to the client.
        NpcNetworking.sendBattleDebug(host.player(), List.of(new NpcNetworking.BattleDebugMarker(c.f_82479_ + 4, c.f_82480_, c.f_82481_, 0xFF8000, 1)), "Phase: clash");
        host.tick(1);
        assertTrue(hud().contains("Phase: clash"));
        float[] toCamera = worldStage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS).get(0);
        // The first translate's x is minus the camera x, which shifts world coordinates into
        // camera space.
        assertEquals(-c.f_82479_, toCamera[0], 1e-3);
    }

    @Test
    void f3ShowsTheBannerClaimsNearby() {
        BlockPos pos = BlockPos.m_274561_(EntityRenderingTest.camera().f_82479_ + 5, host.player().m_20186_(), EntityRenderingTest.camera().f_82481_);
        // Places a block under the banner position before the banner is spawned.
        EntityRenderingTest.level().m_7731_(pos.m_7495_(), Blocks.f_50075_.m_49966_(), 3);
        NationBannerEntity banner = new NationBannerEntity(EntityRenderingTest.level());
        // A random owner UUID, so the claim does not belong to the test player.
        banner.configure("hopewell", false, Direction.DOWN, UUID.randomUUID());
        banner.m_6034_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5);
        EntityRenderingTest.level().m_7967_(banner);
        String label = "Banner protection claims nearby: 1 (green yours, red restricted)";
        try {
            assertFalse(hud().contains(label));
            assertTrue(worldStage(RenderLevelStageEvent.Stage.AFTER_PARTICLES).isEmpty());
            // With this option off, neither the label nor a world translate appears; once it is
            // on, the label counts one claim and the stage makes one translate.
            host.client().f_91066_.f_92063_ = true;
            assertTrue(hud().contains(label));
            assertEquals(1, worldStage(RenderLevelStageEvent.Stage.AFTER_PARTICLES).size());
        } finally {
            host.client().f_91066_.f_92063_ = false;
            banner.m_146870_();
        }
    }

    @Test
    void spiritVisionRunsItsPostChainAndWobblesTheFieldOfView() {
        // The effect lasts 100 ticks at amplifier 1; 20 ticks let the client load its post chain.
        host.player().m_7292_(new MobEffectInstance(ModEffects.SPIRIT_VISION.get(), 100, 1));
        host.tick(20);
        assertTrue(host.client().f_91063_.m_109149_().m_110022_().contains("spirit_vision"));
        // A FOV event with partial tick 0.5 and base 70; while the effect is active the handler
        // moves the value away from 70.
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(host.client().f_91063_.m_109153_(), 0.5, 70.0, true);
        MinecraftForge.EVENT_BUS.post(fov);
        assertNotEquals(70.0, fov.getFOV());

        host.player().m_21195_(ModEffects.SPIRIT_VISION.get());
        host.tick(10);
        // After the effect is removed and ten ticks pass, no post chain remains and the FOV stays
        // at 70.
        assertNull(host.client().f_91063_.m_109149_());
        fov = new ViewportEvent.ComputeFov(host.client().f_91063_.m_109153_(), 0.5, 70.0, true);
        MinecraftForge.EVENT_BUS.post(fov);
        assertEquals(70.0, fov.getFOV());
    }

    @Test
    void campfireSmokeIsCulledBeyondTheConfiguredDistanceFromThePlayer() {
        Vec3 p = host.client().f_91074_.m_20182_();
        // Smoke 3 blocks from the player is kept and smoke 4.5 blocks away is culled, so the
        // configured distance falls between the two.
        assertFalse(ClientParticlePerf.shouldCullCampfireSmoke(p.f_82479_ + 3, p.f_82480_, p.f_82481_));
        assertTrue(ClientParticlePerf.shouldCullCampfireSmoke(p.f_82479_ + 4.5, p.f_82480_, p.f_82481_));
    }
}
