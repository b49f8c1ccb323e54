/*
 * Runs the client's entity, block-entity and item renderers into a recording buffer source and
 * checks which render types are requested, which colours reach vertices and how the pose stack is
 * translated. Frame acts as both the buffer source and the owner of the pose stack: each requested
 * render type becomes a key, each colour call is stored in order, and each translate is logged.
 * Before the tests run, the host's player is teleported far out and the client is ticked so the
 * camera follows; helpers such as at then place entities relative to that camera. The player is
 * moved back after the class. All tests share one host and world, so the crowd test discards its
 * NPCs to clear the mass-battle state.
 */
package me.cysano.nativesandromans.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import host.Runner;
import me.cysano.nativesandromans.block.CommandTableBlockEntity;
import me.cysano.nativesandromans.block.RitualAltarBlockEntity;
import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.QuestInstance;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.AnimalHideEntity;
import me.cysano.nativesandromans.entity.NationBannerEntity;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.entity.PilumEntity;
import me.cysano.nativesandromans.entity.TomahawkEntity;
import me.cysano.nativesandromans.item.AnimalHideType;
import me.cysano.nativesandromans.manager.HireManager;
import me.cysano.nativesandromans.registry.ModBlocks;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class EntityRenderingTest {
    static final Runner host = Runner.boot();
    /**
     * Where the player stood before this class ran; goHome restores it.
     */
    private static Vec3 home;

    /** The client follows the host's player, so the frames here are drawn from x 9000 (issue 9's place). */
    @BeforeAll
    static void goToOurPlace() {
        home = moveDev(new Vec3(9000.5, host.player().m_20186_(), 0.5));
    }

    @AfterAll
    static void goHome() {
        moveDev(home);
    }

    /**
     * Teleports the player, closes any open screen and ticks once so the client camera reaches the
     * new spot, then returns the old position so the caller can go back.
     */
    static Vec3 moveDev(Vec3 to) {
        ServerPlayer dev = host.player();
        Vec3 from = dev.m_20182_();
        dev.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
        host.client().m_91152_(null);
        host.tick(1);
        return from;
    }

    static Vec3 camera() {
        // Camera position read from the game renderer; at and the block tests offset from it.
        return host.client().f_91063_.m_109153_().m_90583_();
    }

    static ServerLevel level() {
        return host.server().m_129783_();
    }

    /**
     * Places the entity at the camera's x and z plus the offsets, at the player's height; the
     * entity is only positioned, not added to the level.
     */
    static <T extends Entity> T at(T entity, double dx, double dz) {
        Vec3 c = camera();
        entity.m_6034_(c.f_82479_ + dx, host.player().m_20186_(), c.f_82481_ + dz);
        return entity;
    }

    @SuppressWarnings("unchecked")
    static <T extends Entity> EntityRenderer<T> rendererOf(T entity) {
        // The cast is unchecked because the dispatcher returns a renderer typed for any entity.
        return (EntityRenderer<T>) host.client().m_91290_().m_114382_(entity);
    }

    static <T extends Entity> Frame draw(T entity) {
        Frame frame = new Frame();
        // Partial tick and yaw are both 0, and the same frame is passed as both pose stack and
        // buffer source.
        rendererOf(entity).m_7392_(entity, 0.0F, 0.0F, frame.pose, frame, 15728880);
        return frame;
    }

    static NpcEntity npc(String nation, int skin) {
        // Creates a male NPC of the given nation and skin index three blocks along x from the
        // camera, without spawning it into the level.
        NpcEntity npc = ModEntities.NPC.get().m_20615_(level());
        npc.setNationId(nation);
        npc.setMale(true);
        npc.setSkinIndex(skin);
        return at(npc, 3, 0);
    }

    /**
     * A cutout render type for a mod texture path, used as the key to look up in frame.colours.
     */
    static RenderType cutout(String path) {
        return RenderType.m_110458_(new ResourceLocation("nativesandromans", path));
    }

    /** One frame's buffers and pose stack: the render types asked for with the colours given to each, and every move of the pose. */
    static final class Frame implements MultiBufferSource {
        /**
         * For each render type, one r,g,b,a list per colour call in call order; the LinkedHashMap
         * keeps the order in which types were first requested, which the banner tests compare.
         */
        final Map<RenderType, List<List<Integer>>> colours = new LinkedHashMap<>();
        final List<float[]> moves = new ArrayList<>();
        /**
         * Logs each translate before applying it, so moves.get(0) is the first translate the
         * renderer made.
         */
        final PoseStack pose = new PoseStack() {
            @Override
            public void m_252880_(float x, float y, float z) {
                moves.add(new float[]{x, y, z});
                super.m_252880_(x, y, z);
            }
        };

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            // computeIfAbsent means a type requested twice appends to the same list.
            List<List<Integer>> list = colours.computeIfAbsent(type, t -> new ArrayList<>());
            // Every call except the colour call is ignored and returns the same consumer, so only
            // colours are recorded.
            return new VertexConsumer() {
                public VertexConsumer m_5483_(double x, double y, double z) { return this; }
                public VertexConsumer m_6122_(int r, int g, int b, int a) { list.add(List.of(r, g, b, a)); return this; }
                public VertexConsumer m_7421_(float u, float v) { return this; }
                public VertexConsumer m_7122_(int u, int v) { return this; }
                public VertexConsumer m_7120_(int u, int v) { return this; }
                public VertexConsumer m_5601_(float x, float y, float z) { return this; }
                public void m_5752_() { }
            };
        }
    }

    @Test
    void npcsWearTheirNationSkinOnTheModelItsLayoutNeeds() {
        // Skin index 6 gives native_07 and index 0 gives native_01, so the texture number is the
        // index plus one.
        NpcEntity modern = npc("hopewell", 6);
        NpcEntity legacy = npc("hopewell", 0);
        NpcEntity nationless = npc("", 0);
        NpcEntityRenderer renderer = (NpcEntityRenderer) (EntityRenderer<?>) rendererOf(modern);

        draw(modern);
        // The model is captured after drawing the skin-6 NPC; the legacy skin switches to another
        // model object, and the nationless NPC's roman fallback brings the first instance back.
        NpcEntityModel wide = renderer.m_7200_();
        assertEquals(new ResourceLocation("nativesandromans", "textures/entity/npc/native/native_07.png"), renderer.m_5478_(modern));
        draw(legacy);
        assertEquals(new ResourceLocation("nativesandromans", "textures/entity/npc/native/native_01.png"), renderer.m_5478_(legacy));
        assertNotSame(wide, renderer.m_7200_());
        // the fallback skin is 64x64, so the wide model comes back even right after a legacy NPC
        draw(nationless);
        assertEquals(new ResourceLocation("nativesandromans", "textures/entity/npc/roman/roman_01.png"), renderer.m_5478_(nationless));
        assertSame(wide, renderer.m_7200_());
    }

    @Test
    void npcsShowTheirQuestMarkerUnlessTheySpeak() {
        // While no quest data exists for the giver, its marker is drawn in gold (255,216,63); once
        // the client quest data lists a view keyed by the giver's UUID, the first colour becomes
        // (255,165,255).
        RenderType marker = RenderType.m_110473_(new ResourceLocation("nativesandromans", "textures/gui_roman/quest/quest_offer.png"));
        NpcEntity giver = npc("hopewell", 6);
        giver.setHasQuestOffer(true);
        assertEquals(List.of(255, 216, 63, 255), draw(giver).colours.get(marker).get(0));

        Quest quest = new Quest("hunt", Quest.QuestType.KILL, "Hunt", "minecraft:wolf", 4, ItemStack.f_41583_, 10, 0);
        ClientQuestData.replace(List.of(new ClientQuestData.QuestView(giver.m_20148_(), "Giver", "hopewell", quest, new QuestInstance("hunt"))));
        // The finally block clears the client quest data so later tests don't see this quest.
        try {
            assertEquals(List.of(255, 165, 255, 255), draw(giver).colours.get(marker).get(0));
        } finally {
            ClientQuestData.clear();
        }

        // Once the NPC speaks, no marker type is requested and the renderer's boolean check on the
        // giver also returns false.
        giver.speak("Ave, traveller!");
        assertFalse(draw(giver).colours.containsKey(marker));
        assertFalse(((NpcEntityRenderer) (EntityRenderer<?>) rendererOf(giver)).m_6512_(giver));
    }

    @Test
    void farNpcsAreCulledAndAMassBattleTightensTheDistances() {
        NpcEntity far = npc("hopewell", 6);
        far.setHasQuestOffer(true);
        at(far, 150, 0);
        assertTrue(draw(far).colours.isEmpty());
        // The frustum is empty and the camera coordinates are zero, yet the result changes between
        // 150 and 120 blocks from the camera.
        assertFalse(rendererOf(far).m_5523_(far, new Frustum(), 0, 0, 0));
        at(far, 120, 0);
        assertTrue(rendererOf(far).m_5523_(far, new Frustum(), 0, 0, 0));
        // past the 32-block quest-marker distance the body is drawn but not the marker
        assertTrue(draw(far).colours.isEmpty());

        List<NpcEntity> crowd = new ArrayList<>();
        // 80 NPCs are spawned on a 10 by 8 grid: i % 10 gives x offsets 5 to 14 and i / 10 gives z
        // offsets 5 to 12. The ten ticks let the mass-battle tracker see them.
        for (int i = 0; i < 80; i++) {
            NpcEntity npc = at(npc("hopewell", 6), 5 + i % 10, 5 + i / 10);
            level().m_7967_(npc);
            crowd.add(npc);
        }
        host.tick(10);
        assertTrue(NpcRenderPerf.massBattleActive());
        // With a mass battle active, 120 blocks, which passed before, now fails the check.
        assertFalse(rendererOf(far).m_5523_(far, new Frustum(), 0, 0, 0));
        // with a screen open every NPC is drawn in full
        host.client().f_91080_ = new Screen(Component.m_237113_("any")) { };
        assertTrue(rendererOf(far).m_5523_(far, new Frustum(), 0, 0, 0));
        // The screen is reset to null so later tests draw with no screen open.
        host.client().f_91080_ = null;

        // Discarding the crowd and ticking clears the mass-battle state, so later tests render at
        // normal distances.
        crowd.forEach(Entity::m_146870_);
        host.tick(10);
        assertFalse(NpcRenderPerf.massBattleActive());
    }

    @Test
    void placedBannersDrawTheirStandAndNationCloth() {
        NationBannerEntity banner = at(new NationBannerEntity(level()), 2, 2);
        // With DOWN and false, the first translate's y is 1.5; reconfigured with NORTH and true,
        // it becomes 0.5. The owner is left null.
        banner.configure("hopewell", false, Direction.DOWN, null);
        Frame frame = draw(banner);
        // List.copyOf over the key set keeps request order, so the stand must be requested before
        // the cloth.
        assertEquals(List.of(cutout("textures/entity/banner/stand.png"), cutout("textures/entity/banner/banner_hopewell.png")),
                List.copyOf(frame.colours.keySet()));
        assertEquals(1.5F, frame.moves.get(0)[1]);

        banner.configure("hopewell", true, Direction.NORTH, null);
        assertEquals(0.5F, draw(banner).moves.get(0)[1]);
    }

    @Test
    void thrownWeaponsAndPlacedHidesRender() {
        TomahawkEntity axe = at(new TomahawkEntity(level(), host.player(), new ItemStack(ModItems.TOMAHAWK.get())), 2, 0);
        // The first translate's y is 0.35 for the tomahawk and 0.15 for the pilum, compared within
        // 1e-6 to allow for float rounding.
        assertEquals(0.35F, draw(axe).moves.get(0)[1], 1e-6);
        PilumEntity pilum = at(new PilumEntity(level(), host.player()), 2, 0);
        assertEquals(0.15F, draw(pilum).moves.get(0)[1], 1e-6);

        AnimalHideEntity hide = at(new AnimalHideEntity(level()), 2, 0);
        hide.configure(AnimalHideType.LION, hide.m_20183_().m_7495_(), 0.0F);
        // After configuring as a lion hide, only the lion pelt cutout is requested.
        assertEquals(List.of(cutout("textures/entity/pelt/lion_pelt.png")), List.copyOf(draw(hide).colours.keySet()));
    }

    @Test
    void theCommandTableBakesItsMapAndTheAltarCirclesItsOfferings() {
        // The table goes six blocks along x from the camera at the player's height, and flag 3 is
        // passed to the block update.
        BlockPos pos = BlockPos.m_274561_(camera().f_82479_ + 6, host.player().m_20186_(), camera().f_82481_);
        level().m_7731_(pos, ModBlocks.COMMAND_TABLE.get().m_49966_(), 3);
        CommandTableBlockEntity table = (CommandTableBlockEntity) level().m_7702_(pos);
        Frame frame = new Frame();
        BlockEntityRenderer<CommandTableBlockEntity> tableRenderer = Minecraft.m_91087_().m_167982_().m_112265_(table);
        // Calls the table's block-entity renderer directly into a fresh frame; afterwards the
        // table's display array has been filled.
        tableRenderer.m_6922_(table, 0.0F, frame.pose, frame, 15728880, 0);
        assertEquals(1024, table.display.length);
        // display holds 1024 colours, one per cell of a 32x32 map, and every top byte, taken with
        // >>> 24, is 0xFF.
        assertTrue(java.util.Arrays.stream(table.display).allMatch(c -> c >>> 24 == 0xFF));
        // 3 frame plates, 32x32 cells, 6 grid lines and 2 markers, four vertices each
        assertEquals((3 + 1024 + 6 + 2) * 4, frame.colours.get(NarRenderTypes.MAP).size());
        // The map count above works out to 1035 quads, or 4140 colour calls. After one render, the
        // rebuild cooldown reads 200.
        assertEquals(200, table.rebuildCooldown);

        BlockPos altarPos = pos.m_7918_(0, 0, 4);
        level().m_7731_(altarPos, ModBlocks.RITUAL_ALTAR.get().m_49966_(), 3);
        RitualAltarBlockEntity altar = (RitualAltarBlockEntity) level().m_7702_(altarPos);
        // The offerings map item ids to counts (two bones, one wheat) and are loaded into the
        // altar inside an Offerings compound.
        CompoundTag offerings = new CompoundTag();
        offerings.m_128405_("minecraft:bone", 2);
        offerings.m_128405_("minecraft:wheat", 1);
        CompoundTag tag = new CompoundTag();
        tag.m_128365_("Offerings", offerings);
        altar.m_142466_(tag);
        Frame altarFrame = new Frame();
        Minecraft.m_91087_().m_167982_().m_112265_(altar).m_6922_(altar, 0.0F, altarFrame.pose, altarFrame, 15728880, 0);
        // Two distinct offerings give exactly two translates, whatever their counts.
        assertEquals(2, altarFrame.moves.size());
        for (float[] move : altarFrame.moves) {
            assertEquals(1.1F, move[1], 1e-6);
            // Each offering sits at y 1.1 and 0.28 from the block centre (0.5, 0.5) in x and z, so
            // all of them lie on one circle of radius 0.28.
            assertEquals(0.28, Math.hypot(move[0] - 0.5, move[2] - 0.5), 1e-5);
        }
    }

    @Test
    void theBannerItemDrawsItsStandAndClothExceptInAThirdPersonHand() {
        ItemStack stack = new ItemStack(ModItems.NATION_BANNERS.get("hopewell").get());
        // Catches the item's client extension the same way ArmorModelsTest.wornModel does.
        IClientItemExtensions[] ext = new IClientItemExtensions[1];
        stack.m_41720_().initializeClient(e -> ext[0] = e);
        NationBannerItemRenderer renderer = assertInstanceOf(NationBannerItemRenderer.class, ext[0].getCustomRenderer());

        Frame gui = new Frame();
        // In the GUI context the stand is requested and then the cloth; in the third-person
        // right-hand context nothing is requested.
        renderer.m_108829_(stack, ItemDisplayContext.GUI, gui.pose, gui, 15728880, 0);
        assertEquals(List.of(cutout("textures/entity/banner/stand.png"), cutout("textures/entity/banner/banner_hopewell.png")),
                List.copyOf(gui.colours.keySet()));
        Frame hand = new Frame();
        renderer.m_108829_(stack, ItemDisplayContext.THIRD_PERSON_RIGHT_HAND, hand.pose, hand, 15728880, 0);
        assertTrue(hand.colours.isEmpty());
    }

    @Test
    void aPlayerHoldingABannerCarriesItsCloth() {
        ServerPlayer dev = host.player();
        ItemStack held = dev.m_21120_(InteractionHand.OFF_HAND);
        // The previous off-hand item is saved and put back in finally; the tick lets the client's
        // player see the banner.
        dev.m_21008_(InteractionHand.OFF_HAND, new ItemStack(ModItems.NATION_BANNERS.get("hopewell").get()));
        try {
            host.tick(1);
            Frame frame = draw(host.client().f_91074_);
            assertTrue(frame.colours.containsKey(cutout("textures/entity/banner/banner_hopewell.png")));
            HumanoidModel<?> model = (HumanoidModel<?>) ((LivingEntityRenderer<?, ?>) rendererOf(host.client().f_91074_)).m_7200_();
            // -0.62831855 radians is -π/5, about -36 degrees.
            assertEquals(-0.62831855F, model.f_102812_.f_104203_, 1.0E-6F, "the off-hand arm is drawn raised");
        } finally {
            dev.m_21008_(InteractionHand.OFF_HAND, held);
            host.tick(1);
        }
    }

    @Test
    void aBannerBearerHiredAtACaptainCarriesItsNationsCloth() {
        // Adds a second player near the camera; the captain is a dacia CAPTAIN spawned three
        // blocks out on each axis.
        ServerPlayer player = at(host.addPlayer("I14Hirer", false), 2, 2);
        NpcEntity captain = at(ModEntities.NPC.get().m_20615_(level()), 3, 3);
        captain.setNationId("dacia");
        captain.setRole(NpcRole.CAPTAIN);
        level().m_7967_(captain);
        // Sets reputation 100 with dacia and gives a coin item before hiring.
        ReputationSavedData.get(host.server()).setReputation(player.m_20148_(), "dacia", 100);
        player.m_150109_().m_36054_(new ItemStack(ModItems.ROMAN_COIN_1000CC.get()));
        List<HireOffer> offers = HireOffer.forNation(NationRegistry.get("dacia"));
        // hire takes the banner_bearer offer's index in the nation's list; orElseThrow fails the
        // test if that offer is missing.
        assertTrue(HireManager.hire(player, captain, offers.indexOf(offers.stream().filter(o -> o.id().equals("banner_bearer")).findFirst().orElseThrow())));
        // Takes the first recruit within 8 blocks of the captain that is owned by the new player.
        AbstractRecruitEntity bearer = level().m_6443_(AbstractRecruitEntity.class, new AABB(captain.m_20183_()).m_82400_(8), u -> u.isOwnedBy(player)).get(0);
        assertTrue(draw(bearer).colours.containsKey(cutout("textures/entity/banner/banner_dacia.png")));
    }
}
