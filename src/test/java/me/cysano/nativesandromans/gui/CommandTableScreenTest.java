/*
 * Checks the command-table screen end to end. A real use of the placed table opens the screen,
 * `drawn` records the text and fill colours of one frame, and pressing a button must change the
 * server's formation state, which then reappears on screen. Three owned recruits share one group,
 * and an ownerless recruit stands in as the single enemy. The `@AfterEach` hand-back returns the
 * client to the host player after every test so that later tests start from a known client.
 */
package me.cysano.nativesandromans.gui;

import static me.cysano.nativesandromans.gui.AtTheClient.*;
import static org.junit.jupiter.api.Assertions.*;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import me.cysano.nativesandromans.manager.FormationController;
import me.cysano.nativesandromans.registry.ModBlocks;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CommandTableScreenTest {
    @AfterEach
    void handBack() {
        leave();
    }

    /**
     * Spawns a recruit at y 64. A null owner and a null group produce a unit that the table counts
     * as an enemy instead of one of the player's troops.
     */
    private static AbstractRecruitEntity recruit(ServerLevel level, UUID owner, UUID group, double x, double z) {
        AbstractRecruitEntity unit = ModEntityTypes.RECRUIT.get().m_20615_(level);
        unit.m_6034_(x, 64, z);
        unit.setOwnerUUID(Optional.ofNullable(owner));
        unit.setGroupUUID(group);
        level.m_7967_(unit);
        return unit;
    }

    /** What one frame of the open screen draws: its text lines and the colours of its filled boxes. */
    private static List<Object> drawn() {
        // Records text lines and fill colours in the order one frame draws them, so a count of a
        // colour equals the number of boxes filled with it.
        List<Object> drawn = new ArrayList<>();
        screen().m_88315_(new GuiGraphics(host.client(), null) {
            @Override
            public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
                drawn.add(text);
                return x;
            }

            @Override
            public void m_280509_(int x0, int y0, int x1, int y1, int color) {
                drawn.add(color);
            }
        }, 0, 0, 0.0F);
        return drawn;
    }

    @Test
    void theTableShowsGroupsAndEnemiesAndAFormationOrderComesBackInAFreshSnapshot() {
        ServerPlayer player = join("I8Tactician", 8000, 600);
        ServerLevel level = player.m_284548_();
        BlockPos table = player.m_20183_().m_7918_(2, 0, 0);
        level.m_7731_(table, ModBlocks.COMMAND_TABLE.get().m_49966_(), 3);
        UUID group = UUID.randomUUID();
        List<AbstractRecruitEntity> units = new ArrayList<>();
        for (int i = 0; i < 3; i++) units.add(recruit(level, player.m_20148_(), group, 8010 + i, 610));
        // The one recruit with no owner is placed about 30 blocks off, and it must be the only
        // enemy box on the map.
        recruit(level, null, null, 8030, 630);

        player.f_8941_.m_7179_(player, level, ItemStack.f_41583_, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.m_82512_(table), Direction.UP, table, false));
        // One tick lets the table's open request reach the client before the screen is checked.
        host.tick(1);
        assertInstanceOf(CommandTableScreen.class, screen());
        List<Object> first = drawn();
        assertTrue(first.contains("3 troops \u2022 March"), first.toString());
        // Exactly one fill of this colour must be drawn, one for the single ownerless recruit.
        assertEquals(1, first.stream().filter(o -> o.equals(0xFF7A1512)).count(), "one enemy on the map");

        press("Line");
        assertEquals(FormationController.Shape.LINE, FormationController.getShape(group));
        // Every grouped unit must have received a hold position, which shows the order reached the
        // server's layout.
        assertTrue(units.stream().allMatch(unit -> unit.getHoldPos() != null), "each unit has its place in the line");
        assertTrue(drawn().contains("3 troops \u2022 Line"));
        // After 140 ticks the screen must still be open, as the table keeps requesting fresh
        // snapshots instead of closing.
        host.tick(140);
        assertInstanceOf(CommandTableScreen.class, screen(), "the table keeps asking for fresh snapshots, so it never goes stale");
    }
}
