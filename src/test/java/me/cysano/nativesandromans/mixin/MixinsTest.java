/*
 * Checks the mod's mixins with no mixin applied. The first test reads the mixin config, its refmap
 * and the compiled class files to prove every mixin is listed exactly once and every injection and
 * shadow target it names exists. The other tests run the target's code and then call the matching
 * handler by reflection through handle, after shadowing has copied the target's shadowed fields
 * into a mixin instance where the handler needs them. They build the CallbackInfo objects
 * themselves and read back cancellation, return values, game state, sounds or packets. Tests that
 * change the host's shared player put its settings back.
 */
package me.cysano.nativesandromans.mixin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.recruits.client.events.KeyEvents;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;
import com.talhanation.recruits.init.ModShortcuts;
import com.talhanation.recruits.network.MessageAggroGui;
import com.talhanation.recruits.network.MessageAttack;
import com.talhanation.recruits.network.MessageBackToMountEntity;
import com.talhanation.recruits.network.MessageClearTargetGui;
import com.talhanation.recruits.util.FormationUtils;
import com.talhanation.workers.entities.workarea.CropArea;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import host.Runner;
import me.cysano.mapmod.Mapmod;
import me.cysano.mapmod.network.MapModNetworking;
import me.cysano.nativesandromans.client.ClientCommanderVoice;
import me.cysano.nativesandromans.client.ClientFormationPreferences;
import me.cysano.nativesandromans.client.ClientParticlePerf;
import me.cysano.nativesandromans.client.LineRanksSlider;
import me.cysano.nativesandromans.client.RecruitSkins;
import me.cysano.nativesandromans.data.CommanderVoice;
import me.cysano.nativesandromans.data.FormationPreferences;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NationSkinProfiles;
import me.cysano.nativesandromans.integration.MapModTeamSyncCompat;
import me.cysano.nativesandromans.registry.ModSounds;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BonemealableBlock;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.SweetBerryBushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import org.junit.jupiter.api.Test;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The host applies no mixins, so each job runs the target's own code and then the mixin's handler
 * with the same arguments, as the applied mixin would at its injection point.
 */
class MixinsTest {
    /**
     * Shared by every test; tests that change the host's own player restore what they change.
     */
    private static final Runner host = Runner.boot();
    /**
     * Must equal the config's package; the class names listed in the config are resolved against
     * it.
     */
    private static final String PACKAGE = "me.cysano.nativesandromans.mixin";

    /** Calls the mixin's handler (on an instance of the mixin, or null for a static one). */
    private static void handle(Class<?> mixin, Object on, String name, Object... args) throws Exception {
        // The first declared method with the name is called, so handler names must be unique
        // within a mixin; anything the handler throws comes back wrapped by reflection.
        for (Method m : mixin.getDeclaredMethods()) {
            if (m.getName().equals(name)) {
                m.setAccessible(true);
                m.invoke(on, args);
                return;
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Once applied, the mixin's @Shadow fields are the target's own: they take the target's values. */
    private static <T> T shadowing(T mixin, Object target) throws Exception {
        // Tests pass anonymous subclasses (new X() {}), so the mixin's own fields are on the
        // superclass. Each @Shadow field takes the value of the target's same-named field, which
        // the target must declare itself: getDeclaredField ignores inherited fields and throws
        // otherwise.
        for (Field f : mixin.getClass().getSuperclass().getDeclaredFields()) {
            if (!f.isAnnotationPresent(Shadow.class)) continue;
            Field own = target.getClass().getDeclaredField(f.getName());
            own.setAccessible(true);
            f.setAccessible(true);
            f.set(mixin, own.get(target));
        }
        return mixin;
    }

    private static NetworkEvent.Context from(ServerPlayer player) {
        // A context like the one for a packet the player sent to the server, so server-side
        // handlers can be called directly.
        return new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, player);
    }

    private static List<AbstractRecruitEntity> recruits(ServerPlayer owner, UUID group, int count, double x, double z) {
        ServerLevel level = host.server().m_129783_();
        List<AbstractRecruitEntity> units = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AbstractRecruitEntity unit = ModEntityTypes.RECRUIT.get().m_20615_(level);
            unit.m_6034_(x + i, 64, z);
            if (owner != null) unit.setOwnerUUID(Optional.of(owner.m_20148_()));
            unit.setGroupUUID(group);
            level.m_7967_(unit);
            units.add(unit);
        }
        return units;
    }

    private static boolean said(ServerPlayer player, String text) {
        // Only an exact match on the message text counts.
        return player.receivedMessages().stream().anyMatch(m -> m.getString().equals(text));
    }

    private static Vec3 camera() {
        // Closes any open screen and ticks once, then reads the position the tests measure
        // distances from.
        host.client().m_91152_(null);
        host.tick(1);
        return host.client().f_91063_.m_109153_().m_90583_();
    }

    private static JsonObject json(String resource) throws Exception {
        // Loaded from the classpath; a missing resource fails with its name instead of a parse
        // error.
        try (InputStream in = MixinsTest.class.getClassLoader().getResourceAsStream(resource)) {
            assertNotNull(in, resource);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static AnnotationNode invisible(Class<?> c, Class<?> annotation) throws Exception {
        ClassNode node = new ClassNode();
        // @Mixin and @Pseudo are read from the class file's invisible annotations, the ones
        // reflection does not return, so the class bytes are parsed with ASM; method bodies are
        // skipped, as only class annotations are needed.
        try (InputStream in = c.getClassLoader().getResourceAsStream(c.getName().replace('.', '/') + ".class")) {
            new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
        }
        if (node.invisibleAnnotations == null) return null;
        for (AnnotationNode a : node.invisibleAnnotations) if (a.desc.equals(Type.getDescriptor(annotation))) return a;
        return null;
    }

    private static Object value(AnnotationNode a, String key) {
        // ASM keeps annotation values as a flat list of name, value pairs, hence the step of 2; an
        // attribute left at its default is absent and gives null.
        for (int i = 0; a.values != null && i < a.values.size(); i += 2) if (a.values.get(i).equals(key)) return a.values.get(i + 1);
        return null;
    }

    /** Whether the class declares the method "name" or "name(descriptor)" (a constructor for "<init>"). */
    private static boolean declares(Class<?> target, String selector) {
        // For "tick()V" the name is "tick" and the descriptor "()V"; a bare name matches any
        // overload, and only members the class declares itself count.
        int paren = selector.indexOf('(');
        String name = paren < 0 ? selector : selector.substring(0, paren);
        String desc = paren < 0 ? null : selector.substring(paren);
        if (name.equals("<init>")) {
            return java.util.Arrays.stream(target.getDeclaredConstructors())
                    .anyMatch(c -> desc == null || Type.getConstructorDescriptor(c).equals(desc));
        }
        return java.util.Arrays.stream(target.getDeclaredMethods())
                .anyMatch(m -> m.getName().equals(name) && (desc == null || Type.getMethodDescriptor(m).equals(desc)));
    }

    @Test
    void theConfigListsEveryMixinAndEveryTargetItNamesExists() throws Exception {
        JsonObject config = json("nativesandromans.mixins.json");
        assertEquals(PACKAGE, config.get("package").getAsString());
        assertEquals("JAVA_17", config.get("compatibilityLevel").getAsString());
        // The refmap file is the one the config names, and only its mappings object is kept.
        JsonObject refmap = json(config.get("refmap").getAsString()).getAsJsonObject("mappings");
        List<String> listed = new ArrayList<>();
        for (String side : List.of("mixins", "client")) {
            for (var e : config.getAsJsonArray(side)) listed.add(e.getAsString());
        }
        // The package directory is found from one known mixin's compiled file; names containing $
        // are nested or anonymous classes and are dropped, and the last 6 characters strip
        // ".class".
        File dir = new File(FormationUtilsMixin.class.getResource("FormationUtilsMixin.class").toURI()).getParentFile();
        Set<String> inPackage = java.util.Arrays.stream(dir.list()).filter(n -> n.endsWith(".class") && !n.contains("$"))
                .map(n -> n.substring(0, n.length() - 6)).collect(Collectors.toCollection(TreeSet::new));
        // Set equality shows every class is listed and nothing unknown is; equal sizes then rule
        // out a name listed twice.
        assertEquals(inPackage, new TreeSet<>(listed));
        assertEquals(inPackage.size(), listed.size(), "each mixin listed once");
        // The client list is read after the common one, so its six names must be the last six
        // entries, in the order the config gives them.
        assertEquals(List.of("CampfireSmokeParticleMixin", "CommandScreenMixin", "RecruitHumanRendererMixin", "RecruitsKeyEventsMixin",
                "RomanCraftArmorModelCacheMixin", "WorkersHumanProfessionLayerMixin"), listed.subList(listed.size() - 6, listed.size()),
                "the client-only ones under client");

        for (String name : listed) {
            Class<?> mixin = Class.forName(PACKAGE + "." + name);
            AnnotationNode annotation = invisible(mixin, Mixin.class);
            assertNotNull(annotation, name);
            boolean pseudo = invisible(mixin, Pseudo.class) != null;
            // remap defaults to true, so only an explicit false turns it off.
            boolean remap = !Boolean.FALSE.equals(value(annotation, "remap"));
            List<Class<?>> targets = new ArrayList<>();
            // value holds class literals, which ASM stores as Type objects; targets holds class
            // names as strings, which may be missing only for a @Pseudo mixin.
            if (value(annotation, "value") instanceof List<?> types) {
                for (Object t : types) targets.add(Class.forName(((Type) t).getClassName()));
            }
            if (value(annotation, "targets") instanceof List<?> names) {
                for (Object n : names) {
                    try {
                        targets.add(Class.forName((String) n));
                    } catch (ClassNotFoundException absent) {
                        assertTrue(pseudo, name + " names a missing class " + n);
                    }
                }
            }
            // A mixin that is not @Pseudo must resolve at least one target.
            assertTrue(pseudo || !targets.isEmpty(), name);
            // Refmap entries are keyed by the mixin's internal name, with slashes.
            JsonObject mapped = refmap.getAsJsonObject(mixin.getName().replace('.', '/'));
            for (Method handler : mixin.getDeclaredMethods()) {
                Inject inject = handler.getAnnotation(Inject.class);
                if (inject == null) continue;
                for (String selector : inject.method()) {
                    // A selector is translated only when the mixin and the @Inject both remap and
                    // the refmap has it; the owner prefix is stripped, e.g. "Lpkg/Owner;foo(I)V"
                    // becomes "foo(I)V", the form declares accepts.
                    String resolved = remap && inject.remap() && mapped != null && mapped.has(selector)
                            ? mapped.get(selector).getAsString().replaceFirst("^L[^;]+;", "") : selector;
                    // Every target must declare the injected method itself.
                    for (Class<?> target : targets) assertTrue(declares(target, resolved), name + ": " + target.getName() + "." + resolved);
                }
            }
            for (Field field : mixin.getDeclaredFields()) {
                if (!field.isAnnotationPresent(Shadow.class)) continue;
                // Each @Shadow field must exist in every target with the same type.
                for (Class<?> target : targets) assertEquals(field.getType(), target.getDeclaredField(field.getName()).getType(), name);
            }
        }
    }

    @Test
    void aRecruitsLineOrderTakesThePlayersRanksAndAnAttackOrderFreesTheUnits() throws Exception {
        ServerPlayer player = host.addPlayer("MixinCaptain", false);
        // The captain stands at yaw 0, so the line's heading is +Z: ranks differ in Z, files in X.
        player.m_7678_(10000.5, 64, 10000.5, 0.0F, 0.0F);
        FormationPreferences.setLineRanks(player, 2);
        UUID group = UUID.randomUUID();
        List<AbstractRecruitEntity> units = recruits(player, group, 6, 10003, 10005);
        Vec3 target = new Vec3(10003.5, 64, 10010.5);

        // Recruits' own layout runs first, then the handler with the same arguments and a
        // non-cancellable callback.
        FormationUtils.lineUpFormation(player, units, target, 1.0, true);
        handle(FormationUtilsMixin.class, null, "nativesandromans$line", player, units, target, 1.0, true, new CallbackInfo("lineUpFormation", false));

        assertEquals(2, units.stream().map(u -> Math.round(u.getHoldPos().f_82481_ * 10)).distinct().count(), "two ranks deep");
        assertEquals(3, units.stream().map(u -> Math.round(u.getHoldPos().f_82479_ * 10)).distinct().count(), "three files wide");
        assertTrue(units.stream().allMatch(u -> u.isInFormation));

        // An ownerless recruit 20 blocks past the ordered point in Z, for the attack to find.
        AbstractRecruitEntity enemy = recruits(null, null, 1, 10000.5, 10030.5).get(0);
        MessageAttack attack = new MessageAttack(player.m_20148_(), group);
        attack.executeServerSide(from(player));
        // The message's shadowed fields are copied into the mixin instance, so the handler sees
        // the same sender and group the message carried.
        handle(MessageAttackMixin.class, shadowing(new MessageAttackMixin() {}, attack), "nativesandromans$releaseForAttack",
                from(player), new CallbackInfo("executeServerSide", false));

        for (AbstractRecruitEntity unit : units) {
            assertSame(enemy, unit.m_5448_());
            assertFalse(unit.isInFormation, "out of formation to engage");
        }
    }

    @Test
    void ordersFromAUnitsScreenAreVoicedInThePlayersCommanderVoice() throws Exception {
        ServerPlayer player = host.addPlayer("MixinElder", false);
        player.m_6034_(10100.5, 64, 10100.5);
        // Voice 1 is set and earlier sounds are cleared, so the list afterwards holds only these
        // three orders' voices.
        CommanderVoice.set(player, 1);
        player.receivedSounds().clear();
        AbstractRecruitEntity unit = recruits(player, UUID.randomUUID(), 1, 10102, 10100).get(0);

        // Aggro state 3 is raid, as the check at the end confirms.
        MessageAggroGui aggro = new MessageAggroGui(3, unit.m_20148_());
        aggro.executeServerSide(from(player));
        handle(MessageAggroGuiMixin.class, shadowing(new MessageAggroGuiMixin() {}, aggro), "nativesandromans$orderSound", from(player), new CallbackInfo("executeServerSide", false));
        // Five ticks separate the orders; the test expects exactly one sound for each order, in
        // order.
        host.tick(5);
        new MessageClearTargetGui(unit.m_20148_()).executeServerSide(from(player));
        // Only the aggro message has its shadowed fields copied; this handler and the next run on
        // a bare mixin instance.
        handle(MessageClearTargetGuiMixin.class, new MessageClearTargetGuiMixin() {}, "nativesandromans$orderSound", from(player), new CallbackInfo("executeServerSide", false));
        host.tick(5);
        new MessageBackToMountEntity(null).executeServerSide(from(player));
        handle(MessageBackToMountEntityMixin.class, new MessageBackToMountEntityMixin() {}, "nativesandromans$orderSound", from(player), new CallbackInfo("executeServerSide", false));

        assertEquals(3, unit.getState(), "raid");
        assertEquals(List.of(ModSounds.order("aggro_raid", 1).get(), ModSounds.order("clear_targets", 1).get(),
                ModSounds.order("back_to_mount", 1).get()), player.receivedSounds(), "one order voice per 5 ticks, in the elder's voice");
    }

    @Test
    void recruitsDelayedTasksRunOnTheServerThreadAtItsNextTick() throws Exception {
        ServerPlayer player = host.addPlayer("MixinLater", false);
        // A cancellable callback for runLater; the handler must cancel it so the task is not also
        // handed to Recruits' own timer.
        CallbackInfo call = new CallbackInfo("runLater", true);
        Runnable task = () -> player.m_213846_(Component.m_237113_("later"));
        // The handler is called from another thread, and join waits for it before the checks; a
        // failure inside is rethrown only in that thread, where the isCancelled check below then
        // catches it.
        Thread network = new Thread(() -> {
            try {
                // A delay of 60,000 ms is requested.
                handle(DelayedExecutorMixin.class, null, "nativesandromans$runOnServerThread", task, 60_000L, call);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        network.start();
        network.join();
        assertTrue(call.isCancelled(), "Recruits' own timer never gets the task");
        assertFalse(said(player, "later"));

        // One server tick runs the queued task; the minute requested is not waited for.
        host.tick(1);

        assertTrue(said(player, "later"), "the minute's delay is ignored");
    }

    /** A modded berry bush: bone meal grows it, age 0..4. */
    static class Grapevine extends BushBlock implements BonemealableBlock {
        /**
         * Ages run 0 to 4; the handler is expected to pick only at 4, the last age.
         */
        static final IntegerProperty AGE = IntegerProperty.m_61631_("age", 0, 4);

        Grapevine() {
            super(BlockBehaviour.Properties.m_284310_());
        }

        @Override
        protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
            builder.m_61104_(AGE);
        }
    }

    private static boolean picks(BlockState state) throws Exception {
        // Workers' own answer is set as the callback's return value, then the handler may replace
        // it; the final value is returned.
        CallbackInfoReturnable<Boolean> call = new CallbackInfoReturnable<>("isPickable", true, new CropArea().isPickable(state));
        handle(WorkersCropAreaMixin.class, new WorkersCropAreaMixin() {}, "nativesandromans$pickModdedBushes", state, call);
        return call.getReturnValueZ();
    }

    @Test
    void farmersPickBerriesOnlyWhenRipeAndModdedBushesAtTheirLastAge() throws Exception {
        BlockState berries = new SweetBerryBushBlock(BlockBehaviour.Properties.m_284310_()).m_49966_();
        // Without the handler, Workers picks sweet berries at age 2; with it, only at age 3.
        assertTrue(new CropArea().isPickable(berries.m_61124_(SweetBerryBushBlock.f_57244_, 2)), "Workers alone picks at 2");
        assertFalse(picks(berries.m_61124_(SweetBerryBushBlock.f_57244_, 2)));
        assertTrue(picks(berries.m_61124_(SweetBerryBushBlock.f_57244_, 3)));

        BlockState vine = new Grapevine().m_49966_();
        assertFalse(picks(vine.m_61124_(Grapevine.AGE, 3)));
        assertTrue(picks(vine.m_61124_(Grapevine.AGE, 4)));
    }

    @Test
    void workersFarFromTheCameraLoseTheirClothLayer() throws Exception {
        Vec3 camera = camera();
        ServerLevel level = host.server().m_129783_();
        List<Boolean> cancelled = new ArrayList<>();
        // One farmer 5 blocks and one 60 blocks from the camera along X; only the far one's
        // callback is cancelled.
        for (double distance : new double[]{5, 60}) {
            var worker = com.talhanation.workers.init.ModEntityTypes.FARMER.get().m_20615_(level);
            worker.m_6034_(camera.f_82479_ + distance, camera.f_82480_, camera.f_82481_);
            CallbackInfo call = new CallbackInfo("m_6494_", true);
            // Only the pose stack and the worker carry real values; the other arguments are null
            // or zero.
            handle(WorkersHumanProfessionLayerMixin.class, new WorkersHumanProfessionLayerMixin(), "nativesandromans$skipFarProfessionOverlay",
                    new PoseStack(), null, 0, worker, 0F, 0F, 0F, 0F, 0F, 0F, call);
            cancelled.add(call.isCancelled());
        }
        assertEquals(List.of(false, true), cancelled);
    }

    @Test
    void recruitsMapKeyIsUnboundOnTheFirstKeyPress() throws Exception {
        // Key code 77, the letter M, pressed once; the handler runs before Recruits' own key
        // listener gets the same event.
        InputEvent.Key press = new InputEvent.Key(77, 0, 1, 0);
        handle(RecruitsKeyEventsMixin.class, new RecruitsKeyEventsMixin() {}, "nativesandromans$disableBuiltInMapKey", press, new CallbackInfo("onKeyInput", false));
        new KeyEvents().onKeyInput(press);

        // Afterwards the map key no longer matches the pressed key.
        assertFalse(ModShortcuts.MAP_SCREEN_KEY.m_90832_(77, 0), "M no longer opens Recruits' map");
    }

    @Test
    void theCommandScreensVoiceToggleAndLineRanksSliderReachTheServer() throws Exception {
        Minecraft client = host.client();
        // The screen is an anonymous subclass of the mixin, opened on the client before the init
        // handler adds its widgets.
        CommandScreenMixin screen = new CommandScreenMixin(Component.m_237113_("Commands")) {};
        client.m_91152_(screen);
        handle(CommandScreenMixin.class, screen, "nativesandromans$addVoiceButton", new CallbackInfo("init", false));
        Button toggle = null;
        LineRanksSlider slider = null;
        // The last Button and the last LineRanksSlider among the children are kept, so the voice
        // toggle must be the last button added.
        for (GuiEventListener child : screen.m_6702_()) {
            if (child instanceof Button b) toggle = b;
            if (child instanceof LineRanksSlider s) slider = s;
        }
        // Client and server values are saved first so the shared player can be put back at the
        // end.
        int voice = ClientCommanderVoice.get();
        int serverVoice = CommanderVoice.get(host.player());
        int clientRanks = ClientFormationPreferences.getLineRanks();
        int serverRanks = FormationPreferences.getLineRanks(host.player());
        assertEquals("Voice: " + CommanderVoice.displayName(voice), toggle.m_6035_().getString());

        // A click 5 pixels inside the toggle; one tick lets the change reach the server, where the
        // voice flips between 0 and 1.
        screen.m_6375_(toggle.m_252754_() + 5, toggle.m_252907_() + 5, 0);
        host.tick(1);

        assertEquals(1 - voice, CommanderVoice.get(host.player()));
        assertEquals("Voice: " + CommanderVoice.displayName(1 - voice), toggle.m_6035_().getString());

        // The slider is clicked at its far right end for 20 or 1 pixel in from its left end for 1,
        // choosing the value that differs from the current one so the click always changes it.
        boolean toTwenty = ClientFormationPreferences.getLineRanks() != 20;
        screen.m_6375_(slider.m_252754_() + (toTwenty ? slider.m_5711_() - 1 : 1), slider.m_252907_() + 5, 0);
        host.tick(1);

        int ranks = toTwenty ? 20 : 1;
        assertEquals(ranks, FormationPreferences.getLineRanks(host.player()));
        assertEquals("Line ranks: " + ranks, slider.m_6035_().getString());
        client.m_91152_(null);
        // The host's player is shared: its settings go back as they were.
        ClientCommanderVoice.set(voice);
        CommanderVoice.set(host.player(), serverVoice);
        ClientFormationPreferences.setLineRanks(clientRanks);
        FormationPreferences.setLineRanks(host.player(), serverRanks);
    }

    @Test
    void romanCraftArmourBuildsItsModelOnceAndFarRecruitsWearTheDefault() throws Exception {
        // The camera point places one recruit 3 blocks away and, later, another 100 blocks away.
        Vec3 camera = camera();
        RomanCraftArmorModelCacheMixin helmet = new RomanCraftArmorModelCacheMixin() {};
        HumanoidModel<LivingEntity> vanilla = model();
        HumanoidModel<LivingEntity> built = model();
        AbstractRecruitEntity near = recruits(null, null, 1, camera.f_82479_ + 3, camera.f_82481_).get(0);
        ItemStack stack = ItemStack.f_41583_;

        // On the first call nothing is cached yet, so it is not cancelled and the target builds
        // the model; rememberModel then stores the model returned.
        CallbackInfoReturnable<HumanoidModel<?>> first = new CallbackInfoReturnable<>("getHumanoidArmorModel", true);
        handle(RomanCraftArmorModelCacheMixin.class, helmet, "nativesandromans$reuseModel", near, stack, EquipmentSlot.HEAD, vanilla, first);
        assertFalse(first.isCancelled(), "the first call builds the item's model");
        handle(RomanCraftArmorModelCacheMixin.class, helmet, "nativesandromans$rememberModel", near, stack, EquipmentSlot.HEAD, vanilla,
                new CallbackInfoReturnable<>("getHumanoidArmorModel", true, built));

        // A rotation on the vanilla model is set to 0.4 before the second call, and the cached
        // model comes back with the same value, so reuse copies the pose from the model passed in.
        vanilla.f_102808_.f_104203_ = 0.4F;
        CallbackInfoReturnable<HumanoidModel<?>> again = new CallbackInfoReturnable<>("getHumanoidArmorModel", true);
        handle(RomanCraftArmorModelCacheMixin.class, helmet, "nativesandromans$reuseModel", near, stack, EquipmentSlot.HEAD, vanilla, again);
        assertSame(built, again.getReturnValue());
        assertEquals(0.4F, built.f_102808_.f_104203_, "posed like the wearer");

        AbstractRecruitEntity far = recruits(null, null, 1, camera.f_82479_ + 100, camera.f_82481_).get(0);
        CallbackInfoReturnable<HumanoidModel<?>> distant = new CallbackInfoReturnable<>("getHumanoidArmorModel", true);
        // At 100 blocks the cache is not used: the vanilla model passed in is returned.
        handle(RomanCraftArmorModelCacheMixin.class, helmet, "nativesandromans$reuseModel", far, stack, EquipmentSlot.HEAD, vanilla, distant);
        assertSame(vanilla, distant.getReturnValue());
    }

    private static HumanoidModel<LivingEntity> model() {
        // Builds a fresh humanoid model on each call, so vanilla and built are distinct objects
        // for the identity checks.
        return new HumanoidModel<>(LayerDefinition.m_171565_(HumanoidModel.m_170681_(CubeDeformation.f_171458_, 0.0F), 64, 32).m_171564_());
    }

    @Test
    void campfireSmokeIsCulledByHowFarFromThePlayerItSpawned() {
        camera();
        LocalPlayer me = host.client().f_91074_;
        // The mixin hands the particle's spawn point (its constructor's x, y, z) to this check.
        assertFalse(ClientParticlePerf.shouldCullCampfireSmoke(me.m_20185_() + 3, me.m_20186_(), me.m_20189_()));
        // 3 blocks away is kept; 10 blocks away and 1 up is culled.
        assertTrue(ClientParticlePerf.shouldCullCampfireSmoke(me.m_20185_() + 10, me.m_20186_() + 1, me.m_20189_()));
    }

    @Test
    void theMapModGetsEveryWarbandInOneTeamSyncAndItsTargetIsFoundAtServerStart() throws Exception {
        ServerPlayer player = host.addPlayer("MixinSync", false);
        Mapmod.getTeamManager().createTeam("Mixin Sync Band", player.m_20148_());
        // The handler cancels this callback and sends its own packet, which is checked below.
        CallbackInfo call = new CallbackInfo("syncTeamsToPlayer", true);

        handle(MapModTeamSyncMixin.class, null, "nativesandromans$writeCompleteWarbands", player, call);

        assertTrue(call.isCancelled());
        // The last recorded packet is the handler's: addressed to the player, with id 1.
        MapModNetworking.Sent sent = MapModNetworking.sent().get(MapModNetworking.sent().size() - 1);
        assertEquals(player.m_20148_(), sent.player());
        assertEquals(1, sent.id());
        // What the map mod's client reads: the count, then each team in the map mod's own encoding.
        FriendlyByteBuf expected = new FriendlyByteBuf();
        // Built from the same team list, so the sent body must match it byte for byte.
        expected.writeInt(Mapmod.getTeamManager().getAllTeams().size());
        Mapmod.getTeamManager().getAllTeams().forEach(team -> team.writeToPacket(expected));
        assertArrayEquals(bytes(expected), bytes(sent.body()));
        assertNotNull(Mapmod.getTeamManager().getTeamByName("Mixin Sync Band"));

        // Standard error is captured while the check runs and restored in finally even if it
        // throws; any warning it prints would land in the log.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log));
        try {
            MapModTeamSyncCompat.verifyInjectionTarget();
        } finally {
            System.setErr(err);
        }
        assertEquals("", log.toString(), "no warning: the map mod's method is there");
    }

    private static byte[] bytes(FriendlyByteBuf buf) {
        // Reads every readable byte, which consumes the buffer.
        byte[] out = new byte[buf.readableBytes()];
        for (int i = 0; i < out.length; i++) out[i] = buf.readByte();
        return out;
    }

    @Test
    void recruitsWithTheModsSkinVariantsRenderWithTheirNationsSkins() throws Exception {
        Nation maya = NationRegistry.get("maya");
        AbstractRecruitEntity unit = recruits(null, null, 1, 10200, 10200).get(0);
        // Skin index 4 for this nation; the expected texture is index 4 modulo the nation's skin
        // count, e.g. 1 if the count is 3.
        unit.setVariant(RecruitSkins.variantFor(maya, 4));
        CallbackInfoReturnable<ResourceLocation> texture = new CallbackInfoReturnable<>("m_5478_", true);

        handle(RecruitHumanRendererMixin.class, new RecruitHumanRendererMixin() {}, "nativesandromans$customSkin", unit, texture);

        assertEquals(NationSkinProfiles.skin(maya, true, 4 % NationSkinProfiles.count(maya, true)).texture(), texture.getReturnValue());
        // Variant 7 is one of Recruits' own, so the handler neither cancels nor sets a return
        // value.
        unit.setVariant(7);
        CallbackInfoReturnable<ResourceLocation> own = new CallbackInfoReturnable<>("m_5478_", true);
        handle(RecruitHumanRendererMixin.class, new RecruitHumanRendererMixin() {}, "nativesandromans$customSkin", unit, own);
        assertFalse(own.isCancelled(), "Recruits' own skins 0-19 stay with its renderer");
        assertNull(own.getReturnValue());
    }
}
