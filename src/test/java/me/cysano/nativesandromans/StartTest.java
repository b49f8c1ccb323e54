/*
 * Smoke tests on a Runner host shared by the class, checking that the mod's registrations, its
 * console runner and two screens come up. The first test counts registry keys in the
 * nativesandromans namespace and creates an NPC. The second launches Runner in a child JVM and
 * feeds it a command on stdin. The third uses items and blocks through the host's player and ticks
 * the host before reading the client's current screen.
 */
package me.cysano.nativesandromans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import host.Runner;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.gui.CommandTableScreen;
import me.cysano.nativesandromans.gui.QuestBookScreen;
import me.cysano.nativesandromans.registry.ModBlocks;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;

class StartTest {
    /**
     * Booted during class initialisation, so every test here shares this one host and sees what
     * earlier tests left in its world.
     */
    private static final Runner host = Runner.boot();

    private static long ours(IForgeRegistry<?> registry) {
        // Counts only keys whose m_135827_ equals "nativesandromans", so other mods' entries in
        // the same registry don't move these totals.
        return registry.getKeys().stream().filter(k -> k.m_135827_().equals("nativesandromans")).count();
    }

    @Test
    void theModLoadsWithEveryEntryItsRegistersDeclare() {
        // These totals are exact, so adding or removing any registration in these registries fails
        // the test until the matching number is updated.
        assertEquals(221, ours(ForgeRegistries.ITEMS));
        assertEquals(8, ours(ForgeRegistries.BLOCKS));
        assertEquals(2, ours(ForgeRegistries.BLOCK_ENTITY_TYPES));
        assertEquals(5, ours(ForgeRegistries.ENTITY_TYPES));
        assertEquals(2, ours(ForgeRegistries.MENU_TYPES));
        assertEquals(116, ours(ForgeRegistries.SOUND_EVENTS));
        assertEquals(1, ours(ForgeRegistries.MOB_EFFECTS));
        assertEquals(1, ours(ForgeRegistries.FEATURES));
        // The creative tab must hold 221 stacks, the same as the item count, so an item left out
        // of the tab shows up as a mismatch.
        assertEquals(221, ModItems.NPC_TAB.get().m_260957_().size());
        assertTrue(NetworkRegistry.findTarget(new ResourceLocation("nativesandromans", "main")).isPresent());

        // An NPC created from the registered type on the server's level must report 20.0 from
        // m_21233_.
        NpcEntity npc = ModEntities.NPC.get().m_20615_(host.server().m_129783_());
        assertEquals(20.0F, npc.m_21233_());
    }

    @Test
    void theRunnerStartsRunsTheConsoleAndStopsAtTheEndOfInput() throws Exception {
        // Uses the same java binary and classpath as the test. stderr is merged into stdout so the
        // exit-code message and the help-text check see all output.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "host.Runner").redirectErrorStream(true).start();
        // Closing stdin after the single command gives the runner its end of input, which the test
        // expects to make it exit.
        try (OutputStream in = process.getOutputStream()) {
            in.write("/npc help battles\n".getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // All output is drained before waitFor, so the child can't stall on a full pipe; the
        // 120-second limit then only bounds the exit.
        process.getInputStream().transferTo(out);
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue(), out.toString(StandardCharsets.UTF_8));
        assertTrue(out.toString(StandardCharsets.UTF_8).contains("Battles: /npc battle start"), out.toString(StandardCharsets.UTF_8));
    }

    @Test
    void theQuestBookAndTheCommandTableOpenTheirScreens() {
        ServerPlayer player = host.player();
        ItemStack book = new ItemStack(ModItems.QUEST_BOOK.get());
        player.m_21008_(InteractionHand.MAIN_HAND, book);
        // The screen is read only after one host tick. A count still at 1 shows that using the
        // book does not consume it.
        player.f_8941_.m_6261_(player, player.m_284548_(), book, InteractionHand.MAIN_HAND);
        host.tick(1);
        assertInstanceOf(QuestBookScreen.class, host.client().f_91080_);
        assertEquals(1, player.m_21120_(InteractionHand.MAIN_HAND).m_41613_());

        // The table is set two blocks along x from the player with flag 3, then used with an empty
        // hand on its top face, aimed at the block's centre.
        BlockPos table = player.m_20183_().m_7918_(2, 0, 0);
        player.m_284548_().m_7731_(table, ModBlocks.COMMAND_TABLE.get().m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        player.f_8941_.m_7179_(player, player.m_284548_(), ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(table), Direction.UP, table, false));
        host.tick(1);
        assertInstanceOf(CommandTableScreen.class, host.client().f_91080_);
    }
}
