/*
 * Draws a top-down tactical map centred on a command table block, with the player's troops, enemy
 * lines and the shaded terrain around it, and lets the player pick a group and send move or
 * formation orders. The constructor and acceptSnapshot store a server snapshot. Each snapshot
 * resets the staleness counter, keeps the selection valid and gives every unit and enemy a new
 * target position. Markers then ease toward those targets on each tick, so positions glide between
 * snapshots. The tick method asks for a fresh snapshot every few ticks and closes the screen when
 * the table is gone, too far away or no longer answering. All map drawing and clicking go through
 * one coordinate mapping, centred on the table position, whose half-width in blocks is the zoom.
 */
package me.cysano.nativesandromans.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import me.cysano.nativesandromans.manager.FormationController;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.MapColor;

/**
 * The sidebar takes a fixed 126 pixels on the right of the panel, and the map fills the rest.
 */
public class CommandTableScreen extends Screen {
    private static final int SIDEBAR_W = 126;
    private static final int SNAPSHOT_INTERVAL = 5;
    private NpcNetworking.S2CCommandTablePacket snapshot;

    /**
     * Smoothed position of one unit or enemy. x and z are what gets drawn, while targetX and
     * targetZ hold the latest position from a snapshot.
     */
    private static final class Marker {
        double x, z, targetX, targetZ;
        Marker(double x, double z) { this.targetX = x; this.x = x; this.targetZ = z; this.z = z; }
        void target(double x, double z) { this.targetX = x; this.targetZ = z; }
        /**
         * Each call closes 55% of the remaining gap. With x 0 and target 10, x becomes 5.5, then
         * 7.975, then about 8.89.
         */
        void smooth() { x += (targetX - x) * 0.55; z += (targetZ - z) * 0.55; }
    }

    private final Map<UUID, Marker> friendlyMarkers = new HashMap<>();
    private final Map<UUID, Marker> enemyMarkers = new HashMap<>();
    private final List<Button> formationButtons = new ArrayList<>();
    private UUID selectedGroup;
    private FormationController.Shape selectedShape = FormationController.Shape.MARCH;
    /**
     * Half the side of the shown square, in blocks, measured from the table. zoomIn and zoomOut
     * keep it between 48 and 256.
     */
    private int zoom = 128;
    /**
     * Terrain is sampled once per 3x3 pixel cell rather than per pixel.
     */
    private static final int CELL = 3;
    /**
     * Row-major ARGB colours, gridCols per row. An entry with zero alpha means nothing was sampled
     * there, and the cell is not drawn.
     */
    private int[] terrainGrid;
    private int gridCols, gridRows, terrainZoom = -1, terrainCooldown;
    private int refreshTicks, staleTicks, orderPulse;
    private double orderedX, orderedZ;
    private int left, top, panelW, panelH, mapX, mapY, mapW, mapH, sideX;

    /**
     * Picks the first group and its shape at once, so the formation buttons show a selection
     * before the first refresh. Markers are created at their snapshot positions, so nothing glides
     * in from the origin.
     */
    public CommandTableScreen(NpcNetworking.S2CCommandTablePacket snapshot) {
        super(Component.m_237113_("Table of Command"));
        this.snapshot = snapshot;
        if (!snapshot.groups.isEmpty()) {
            selectedGroup = snapshot.groups.get(0).id();
            selectedShape = safeShape(snapshot.groups.get(0).shape());
        }
        updateMarkerTargets();
    }

    /**
     * Has an effect only while this screen is open. Otherwise the packet is dropped.
     */
    public static void acceptSnapshot(NpcNetworking.S2CCommandTablePacket packet) {
        if (Minecraft.m_91087_().f_91080_ instanceof CommandTableScreen screen) {
            screen.snapshot = packet;
            screen.staleTicks = 0;
            // The selection survives a refresh only if its group id is still present. If not, it
            // moves to the first group, or to null when there are none. The shape is kept when the
            // list is empty.
            if (screen.selectedGroup == null
                    || packet.groups.stream().noneMatch(group -> group.id().equals(screen.selectedGroup))) {
                screen.selectedGroup = packet.groups.isEmpty() ? null : packet.groups.get(0).id();
                if (!packet.groups.isEmpty()) {
                    screen.selectedShape = safeShape(packet.groups.get(0).shape());
                }
            }
            screen.updateMarkerTargets();
            screen.updateButtonStates();
        }
    }

    @Override
    protected void m_7856_() {
        // widgets are recreated on every init (e.g. after a resize)
        formationButtons.clear();
        // Width is the screen width minus a 24 pixel margin, clamped to 310..470, and the height
        // is clamped the same way to 228..286. On a 427x240 screen, panelW = min(470, max(310,
        // 403)) = 403 and panelH = min(286, max(228, 216)) = 228.
        panelW = Math.min(470, Math.max(310, f_96543_ - 24));
        panelH = Math.min(286, Math.max(228, f_96544_ - 24));
        left = (f_96543_ - panelW) / 2;
        top = (f_96544_ - panelH) / 2;
        sideX = left + panelW - SIDEBAR_W;
        mapX = left + 10;
        mapY = top + 39;
        mapW = panelW - SIDEBAR_W - 20;
        mapH = panelH - 50;
        m_142416_(Button.m_253074_(Component.m_237113_("\u2212"), pressed -> zoomOut())
                .m_252987_(mapX + mapW - 45, top + 9, 20, 18).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), pressed -> zoomIn())
                .m_252987_(mapX + mapW - 22, top + 9, 20, 18).m_253136_());
        // Button i is made for shape ordinal i. updateButtonStates depends on that order. The
        // buttons form two columns 59 pixels apart, with rows 22 pixels apart, starting 100 pixels
        // above the panel bottom.
        FormationController.Shape[] shapes = FormationController.Shape.values();
        int buttonW = 57;
        int startY = top + panelH - 100;
        for (int i = 0; i < shapes.length; i++) {
            FormationController.Shape shape = shapes[i];
            Button button = Button.m_253074_(Component.m_237113_(shortName(shape)),
                            pressed -> orderFormation(shape))
                    .m_252987_(sideX + 4 + (i % 2) * (buttonW + 2), startY + (i / 2) * 22, buttonW, 20)
                    .m_253136_();
            formationButtons.add(m_142416_(button));
        }
        updateButtonStates();
    }

    @Override
    public void m_86600_() {
        staleTicks++;
        if (orderPulse > 0) orderPulse--;
        // Smoothing runs before the close checks, so markers keep moving even on the call that
        // closes the screen.
        friendlyMarkers.values().forEach(Marker::smooth);
        enemyMarkers.values().forEach(Marker::smooth);
        // Closes when the player or level is missing, when the player is more than the 256
        // threshold away from the table by that distance measure, or when the block at the table
        // position is no longer the command table.
        if (f_96541_ == null || f_96541_.f_91074_ == null || f_96541_.f_91073_ == null
                || f_96541_.f_91074_.m_20183_().m_123331_(snapshot.tablePos) > 256.0
                || !f_96541_.f_91073_.m_8055_(snapshot.tablePos).m_60713_(ModBlocks.COMMAND_TABLE.get())) {
            m_7379_();
            return;
        }
        // Requests a snapshot every SNAPSHOT_INTERVAL calls. acceptSnapshot resets staleTicks, so
        // the screen closes only after more than 120 calls pass with no reply.
        if (++refreshTicks >= SNAPSHOT_INTERVAL) {
            refreshTicks = 0;
            NpcNetworking.requestCommandTableSnapshot(snapshot.tablePos);
        }
        if (staleTicks > 120) m_7379_();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(left - 4, top - 4, left + panelW + 4, top + panelH + 4, 0xFF0C0906);
        graphics.m_280024_(left - 3, top - 3, left + panelW + 3, top + panelH + 3, 0xFF8A6326, 0xFF422B12);
        graphics.m_280509_(left, top, left + panelW, top + panelH, 0xFFE3C892);
        graphics.m_280024_(left, top, left + panelW, top + 33, 0xFF2C1B12, 0xFF160D08);
        graphics.m_280509_(left, top + 33, left + panelW, top + 34, 0xFFC08A33);
        graphics.m_280509_(sideX, top + 38, sideX + 1, top + panelH - 5, 0xFF9A6A28);
        graphics.m_280056_(f_96547_, "TABVLA IMPERII", left + 11, top + 6, 0xFFF3D58C, false);
        graphics.m_280056_(f_96547_, "Table of Command", left + 11, top + 18, 0xFFCBA978, false);
        renderMap(graphics, mouseX, mouseY);
        renderSidebar(graphics, mouseX, mouseY);
        // Widgets are drawn after the map and sidebar so the buttons stay on top. The coordinate
        // readout comes last so it stays visible over everything.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        if (insideMap(mouseX, mouseY)) {
            graphics.m_280056_(f_96547_, "X " + (int) screenToWorldX(mouseX) + "   Z " + (int) screenToWorldZ(mouseY),
                    mapX + 6, mapY + mapH - 13, 0xFFEEDCA9, true);
        }
    }

    private void renderMap(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280509_(mapX - 3, mapY - 3, mapX + mapW + 3, mapY + mapH + 3, 0xFF0E0B08);
        graphics.m_280024_(mapX - 2, mapY - 2, mapX + mapW + 2, mapY + mapH + 2, 0xFF7C5727, 0xFF3C2710);
        graphics.m_280509_(mapX, mapY, mapX + mapW, mapY + mapH, 0xFF11161C);
        ensureTerrain();
        if (terrainGrid != null) {
            for (int gy = 0; gy < gridRows; gy++) {
                int y = mapY + gy * CELL;
                for (int gx = 0; gx < gridCols; gx++) {
                    int c = terrainGrid[gy * gridCols + gx];
                    if ((c & 0xFF000000) == 0) continue;
                    int x = mapX + gx * CELL;
                    // Cells at the right and bottom edges are clipped to the map. With mapW 257
                    // there are (257 + 2) / 3 = 86 columns, and the last one starts at 255 but is
                    // cut off at 257.
                    graphics.m_280509_(x, y, Math.min(x + CELL, mapX + mapW),
                            Math.min(y + CELL, mapY + mapH), c);
                }
            }
        }
        // Seven faint lines split the map into eighths. The brighter pair drawn next passes
        // through the table position.
        for (int i = 1; i < 8; i++) {
            int x = mapX + i * mapW / 8;
            int y = mapY + i * mapH / 8;
            graphics.m_280509_(x, mapY, x + 1, mapY + mapH, 0x22FFE9B0);
            graphics.m_280509_(mapX, y, mapX + mapW, y + 1, 0x22FFE9B0);
        }
        graphics.m_280509_(mapX + mapW / 2, mapY, mapX + mapW / 2 + 1, mapY + mapH, 0x40FFE9B0);
        graphics.m_280509_(mapX, mapY + mapH / 2, mapX + mapW, mapY + mapH / 2 + 1, 0x40FFE9B0);

        renderEnemyLines(graphics);
        renderFriendlyFormations(graphics);

        if (orderPulse > 0 && visible(orderedX, orderedZ)) {
            int x = worldToX(orderedX);
            int y = worldToY(orderedZ);
            // The cross starts with arm length 3 + 32/8 = 7 pixels and shrinks to 3 as orderPulse
            // counts down.
            int r = 3 + orderPulse / 8;
            graphics.m_280509_(x - r, y - 1, x + r + 1, y + 2, 0xFFFFD34E);
            graphics.m_280509_(x - 1, y - r, x + 2, y + r + 1, 0xFFFFD34E);
        }
        // The table itself is always at the map centre.
        int cx = mapX + mapW / 2, cy = mapY + mapH / 2;
        graphics.m_280509_(cx - 3, cy - 3, cx + 4, cy + 4, 0xFFEDC949);
        graphics.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, 0xFF3A2719);
        graphics.m_280056_(f_96547_, "N", mapX + mapW - 11, mapY + 5, 0xFFFFE9B0, true);
        graphics.m_280056_(f_96547_, zoom + "m", mapX + mapW - 31, mapY + mapH - 13, 0xFFEEDCA9, true);
        if (insideMap(mouseX, mouseY)) {
            graphics.m_280509_(mouseX - 3, mouseY, mouseX + 4, mouseY + 1, 0x99FFF0C4);
            graphics.m_280509_(mouseX, mouseY - 3, mouseX + 1, mouseY + 4, 0x99FFF0C4);
        }
    }

    private void renderEnemyLines(GuiGraphics graphics) {
        // Enemies are grouped by their line id. Only those with a marker inside the visible square
        // are kept, so off-map enemies break no line.
        Map<UUID, List<NpcNetworking.TacticalEnemy>> lines = new HashMap<>();
        for (NpcNetworking.TacticalEnemy enemy : snapshot.enemies) {
            Marker marker = enemyMarkers.get(enemy.id());
            if (marker == null || !visible(marker.x, marker.z)) continue;
            lines.computeIfAbsent(enemy.line(), ignored -> new ArrayList<>()).add(enemy);
        }
        for (List<NpcNetworking.TacticalEnemy> line : lines.values()) {
            // Sorting by smoothed x links each line left to right, so the polyline does not
            // zigzag. The connecting segments are drawn before the dots, so the dots sit on top.
            line.sort(Comparator.comparingDouble(enemy ->
                    enemyMarkers.get(enemy.id()).x));
            if (line.size() > 1) {
                for (int i = 1; i < line.size(); i++) {
                    Marker a = enemyMarkers.get(line.get(i - 1).id());
                    Marker b = enemyMarkers.get(line.get(i).id());
                    drawLine(graphics, worldToX(a.x), worldToY(a.z), worldToX(b.x), worldToY(b.z), 0xFF8D211B);
                }
            }
            for (NpcNetworking.TacticalEnemy enemy : line) {
                Marker marker = enemyMarkers.get(enemy.id());
                int x = worldToX(marker.x);
                int y = worldToY(marker.z);
                graphics.m_280509_(x - 2, y - 2, x + 3, y + 3, 0xFFE84738);
                graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, 0xFF7A1512);
            }
        }
    }

    private void renderFriendlyFormations(GuiGraphics graphics) {
        for (NpcNetworking.TacticalUnit unit : snapshot.units) {
            Marker marker = friendlyMarkers.get(unit.id());
            if (marker == null || !visible(marker.x, marker.z)) continue;
            // Units of the selected group are drawn gold, and all others cyan.
            int color = unit.group().equals(selectedGroup) ? 0xFFFFD34E : 0xFF51D6E2;
            int x = worldToX(marker.x);
            int y = worldToY(marker.z);
            graphics.m_280509_(x - 1, y - 1, x + 2, y + 2, color);
        }
        for (NpcNetworking.TacticalGroup group : snapshot.groups) {
            // Each group's hollow 11x11 box sits at the average of its units' smoothed markers.
            // When none of its units has a marker, the group's own position from the snapshot is
            // used instead.
            Marker center = groupCenter(group.id());
            double gx = center == null ? group.x() : center.x;
            double gz = center == null ? group.z() : center.z;
            if (!visible(gx, gz)) continue;
            int x = worldToX(gx);
            int y = worldToY(gz);
            int color = group.id().equals(selectedGroup) ? 0xFFFFE174 : 0xFF93EEF2;
            graphics.m_280509_(x - 5, y - 5, x + 6, y - 4, color);
            graphics.m_280509_(x - 5, y + 4, x + 6, y + 5, color);
            graphics.m_280509_(x - 5, y - 4, x - 4, y + 4, color);
            graphics.m_280509_(x + 4, y - 4, x + 5, y + 4, color);
        }
    }

    private void renderSidebar(GuiGraphics graphics, int mouseX, int mouseY) {
        int x = sideX + 7;
        graphics.m_280056_(f_96547_, "FORMATIONS", x, top + 42, 0xFF4B2D1B, false);
        int y = top + 56;
        if (snapshot.groups.isEmpty()) graphics.m_280056_(f_96547_, "No recruits nearby", x, y, 0xFF8A6240, false);
        // The rows here use the same 29 pixel spacing and hit box as the click handling in the
        // mouse method. Both must change together.
        int visibleRows = maxVisibleRows();
        for (int i = 0; i < Math.min(visibleRows, snapshot.groups.size()); i++) {
            NpcNetworking.TacticalGroup group = snapshot.groups.get(i);
            boolean selected = group.id().equals(selectedGroup);
            boolean hovered = mouseX >= sideX + 3 && mouseX < left + panelW - 3
                    && mouseY >= y - 2 && mouseY < y + 24;
            graphics.m_280509_(sideX + 3, y - 3, left + panelW - 4, y + 24,
                    selected ? 0x55A44326 : hovered ? 0x33835A35 : 0x1F593A25);
            graphics.m_280509_(sideX + 3, y - 3, sideX + 6, y + 24, selected ? 0xFFFFD34E : 0xFF4FC9D4);
            graphics.m_280056_(f_96547_, group.name(), x, y, selected ? 0xFF8B201B : 0xFF3E2819, false);
            graphics.m_280056_(f_96547_, group.count() + " troops \u2022 "
                            + shortName(safeShape(group.shape())), x, y + 11, 0xFF745238, false);
            y += 29;
        }
        // The legend fits only on panels at least 240 tall. Smaller panels show only two group
        // rows anyway.
        if (panelH >= 240) {
            int legendY = top + panelH - 123;
            graphics.m_280056_(f_96547_, "BATTLEFIELD", x, legendY, 0xFF4B2D1B, false);
            graphics.m_280509_(x, legendY + 14, x + 5, legendY + 19, 0xFF51D6E2);
            graphics.m_280056_(f_96547_, "Your troops", x + 9, legendY + 13, 0xFF64442D, false);
            graphics.m_280509_(x, legendY + 26, x + 5, legendY + 31, 0xFFE84738);
            graphics.m_280056_(f_96547_, "Enemy line", x + 9, legendY + 25, 0xFF64442D, false);
        }
        graphics.m_280056_(f_96547_, "ORDERS", x, top + panelH - 107, 0xFF4B2D1B, false);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the click first. Only the left button is handled after that.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        int rowY = top + 56;
        int visibleRows = maxVisibleRows();
        for (int i = 0; i < Math.min(visibleRows, snapshot.groups.size()); i++) {
            if (mouseX >= sideX + 3 && mouseX < left + panelW - 3
                    && mouseY >= rowY - 2 && mouseY < rowY + 24) {
                select(snapshot.groups.get(i));
                return true;
            }
            rowY += 29;
        }
        // On the map, a click within 11 pixels of a group box selects the nearest group. Otherwise
        // it orders the selected group to march to the clicked world point in the current shape.
        // Any left click inside the map is consumed, even with no selection.
        if (!insideMap(mouseX, mouseY)) return false;
        NpcNetworking.TacticalGroup nearest = null;
        // Distances are compared squared, so the threshold is 121.
        double nearestSq = 11.0 * 11.0;
        for (NpcNetworking.TacticalGroup group : snapshot.groups) {
            Marker center = groupCenter(group.id());
            double gx = center == null ? group.x() : center.x;
            double gz = center == null ? group.z() : center.z;
            double dx = mouseX - worldToX(gx);
            double dy = mouseY - worldToY(gz);
            double dist = dx * dx + dy * dy;
            if (dist < nearestSq) {
                nearestSq = dist;
                nearest = group;
            }
        }
        if (nearest != null) select(nearest);
        else if (selectedGroup != null) {
            orderedX = screenToWorldX(mouseX);
            orderedZ = screenToWorldZ(mouseY);
            orderPulse = 32;
            NpcNetworking.sendTacticalOrder(snapshot.tablePos, selectedGroup,
                    selectedShape, orderedX, orderedZ);
        }
        return true;
    }

    private void select(NpcNetworking.TacticalGroup group) {
        selectedGroup = group.id();
        selectedShape = safeShape(group.shape());
        updateButtonStates();
    }

    /**
     * Sends the new shape together with the group's current centre, so the group re-forms where it
     * stands instead of moving.
     */
    private void orderFormation(FormationController.Shape shape) {
        NpcNetworking.TacticalGroup group = selected();
        if (group == null) return;
        selectedShape = shape;
        Marker center = groupCenter(group.id());
        double x = center == null ? group.x() : center.x;
        double z = center == null ? group.z() : center.z;
        NpcNetworking.sendTacticalOrder(snapshot.tablePos, group.id(), shape, x, z);
        updateButtonStates();
    }

    private void updateButtonStates() {
        for (int i = 0; i < formationButtons.size(); i++) {
            Button button = formationButtons.get(i);
            // Set only when a group is selected. The button for the shape already chosen is the
            // one left unset, which depends on buttons being added in ordinal order.
            button.f_93623_ = selectedGroup != null && i != selectedShape.ordinal();
        }
    }

    private void updateMarkerTargets() {
        Set<UUID> friendly = new HashSet<>();
        for (NpcNetworking.TacticalUnit unit : snapshot.units) {
            friendly.add(unit.id());
            // New ids start their marker at their own position. Known ids only get a new target,
            // so they glide there.
            friendlyMarkers.computeIfAbsent(unit.id(), id -> new Marker(unit.x(), unit.z()))
                    .target(unit.x(), unit.z());
        }
        // Drops the markers of units missing from this snapshot, so they vanish at once instead of
        // lingering.
        friendlyMarkers.keySet().retainAll(friendly);
        Set<UUID> enemies = new HashSet<>();
        for (NpcNetworking.TacticalEnemy enemy : snapshot.enemies) {
            enemies.add(enemy.id());
            enemyMarkers.computeIfAbsent(enemy.id(), id -> new Marker(enemy.x(), enemy.z()))
                    .target(enemy.x(), enemy.z());
        }
        enemyMarkers.keySet().retainAll(enemies);
    }

    /**
     * Returns null when no unit of the group has a marker. Every caller then falls back to the
     * group's snapshot position.
     */
    private Marker groupCenter(UUID group) {
        double x = 0, z = 0;
        int count = 0;
        for (NpcNetworking.TacticalUnit unit : snapshot.units) {
            if (!unit.group().equals(group)) continue;
            Marker marker = friendlyMarkers.get(unit.id());
            if (marker != null) {
                x += marker.x;
                z += marker.z;
                count++;
            }
        }
        if (count == 0) return null;
        return new Marker(x / count, z / count);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (delta > 0) zoomIn();
        else if (delta < 0) zoomOut();
        // Zoom changes wherever the wheel turns. The event is reported as handled only over the
        // map.
        return insideMap(mouseX, mouseY);
    }

    /**
     * Halving stops at 48: 128 gives 64, then 48. Doubling stops at 256: 48 gives 96, then 192,
     * then 256. Halving from 256 then gives 128.
     */
    private void zoomIn() { zoom = Math.max(48, zoom / 2); }
    private void zoomOut() { zoom = Math.min(256, zoom * 2); }
    private int maxVisibleRows() {
        // Rows start 56 pixels below the top and are 29 pixels apart. A 286 tall panel gives (286
        // - 174) / 29 = 3 rows, and never fewer than 2.
        return panelH < 240 ? 2 : Math.max(2, (panelH - 174) / 29);
    }

    private NpcNetworking.TacticalGroup selected() {
        return snapshot.groups.stream().filter(group -> group.id().equals(selectedGroup))
                .findFirst().orElse(null);
    }

    /**
     * Clamps an ordinal from the snapshot into the enum range. A value of -1 gives the first
     * shape, and a value too large gives the last.
     */
    private static FormationController.Shape safeShape(int ordinal) {
        return FormationController.Shape.values()[
                Math.max(0, Math.min(FormationController.Shape.values().length - 1, ordinal))];
    }

    private static String shortName(FormationController.Shape shape) {
        return switch (shape) {
            case HOLLOW_SQUARE -> "Hollow";
            case TRIANGLE -> "Wedge";
            // Other shapes are title-cased from the constant name, so MARCH becomes March.
            default -> shape.name().charAt(0)
                    + shape.name().substring(1).toLowerCase();
        };
    }
    private boolean insideMap(double x, double y) {
        return x >= mapX && x < mapX + mapW && y >= mapY && y < mapY + mapH;
    }
    /**
     * A square test of ±zoom blocks on each axis around the table, not a circle.
     */
    private boolean visible(double x, double z) {
        return Math.abs(x - snapshot.tablePos.m_123341_()) <= zoom
                && Math.abs(z - snapshot.tablePos.m_123343_()) <= zoom;
    }
    private int worldToX(double x) {
        // Scales world blocks so that 2 * zoom blocks span mapW pixels. With mapW 257, zoom 128
        // and a point 64 blocks east of the table, the offset is round(64 * 257 / 256) = 64 pixels
        // right of centre.
        return mapX + mapW / 2 + (int) Math.round((x - snapshot.tablePos.m_123341_()) * mapW / (zoom * 2.0));
    }
    private int worldToY(double z) {
        return mapY + mapH / 2 + (int) Math.round((z - snapshot.tablePos.m_123343_()) * mapH / (zoom * 2.0));
    }
    private double screenToWorldX(double x) {
        // Inverse of worldToX. It uses the exact half-width mapW / 2.0, while worldToX uses the
        // integer one, so the two can differ by half a pixel on odd widths.
        return snapshot.tablePos.m_123341_() + (x - mapX - mapW / 2.0) * zoom * 2.0 / mapW;
    }
    private double screenToWorldZ(double y) {
        return snapshot.tablePos.m_123343_() + (y - mapY - mapH / 2.0) * zoom * 2.0 / mapH;
    }

    private void ensureTerrain() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return;
        // Short-circuit evaluation means the cooldown counts down only while a grid exists for the
        // current zoom. Any zoom change rebuilds at once. Otherwise the grid is resampled every
        // 160 render calls.
        if (terrainGrid != null && terrainZoom == zoom && --terrainCooldown > 0) return;
        buildTerrain();
        terrainCooldown = 160;
    }

    private void buildTerrain() {
        Level level = f_96541_.f_91073_;
        // Ceiling division, so the grid covers partial cells at the right and bottom edges.
        gridCols = Math.max(1, (mapW + CELL - 1) / CELL);
        gridRows = Math.max(1, (mapH + CELL - 1) / CELL);
        int[] grid = new int[gridCols * gridRows];
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        for (int gy = 0; gy < gridRows; gy++) {
            for (int gx = 0; gx < gridCols; gx++) {
                // Samples the world point under each cell's centre, 1.5 pixels into the cell.
                int bx = (int) Math.floor(screenToWorldX(mapX + gx * CELL + CELL / 2.0));
                int bz = (int) Math.floor(screenToWorldZ(mapY + gy * CELL + CELL / 2.0));
                grid[gy * gridCols + gx] = sampleTerrain(level, m, bx, bz);
            }
        }
        terrainGrid = grid;
        terrainZoom = zoom;
    }

    private int sampleTerrain(Level level,
            BlockPos.MutableBlockPos m, int bx, int bz) {
        // A failing level check returns 0, which leaves the cell transparent.
        if (!level.m_151577_(bx, bz)) return 0;
        int top = level.m_6924_(Heightmap.Types.WORLD_SURFACE, bx, bz);
        MapColor mapColor = MapColor.f_283808_;
        // Looks at up to five blocks below the surface height. It stops at the first block whose
        // map colour is not the default f_283808_, or at the level's minimum height.
        for (int i = 0; i < 5; i++) {
            int y = top - 1 - i;
            if (y < level.m_141937_()) break;
            m.m_122178_(bx, y, bz);
            BlockState state = level.m_8055_(m);
            mapColor = state.m_284242_(level, m);
            if (mapColor != MapColor.f_283808_) break;
        }
        if (mapColor == MapColor.f_283808_) return 0;
        // Shades the cell against its north neighbour (z - 1). A lower neighbour brightens it by
        // 1.14 and a higher one darkens it by 0.80. When the neighbour fails the level check, its
        // height counts as equal, so there is no shading.
        int northTop = level.m_151577_(bx, bz - 1)
                ? level.m_6924_(Heightmap.Types.WORLD_SURFACE, bx, bz - 1)
                : top;
        double shade = northTop < top ? 1.14 : northTop > top ? 0.80 : 1.0;
        int base = mapColor.f_283871_;
        // Each channel is scaled and then clamped, so 200 becomes 228 but 240 becomes 255 rather
        // than 273. Opaque alpha is forced so renderMap draws the cell.
        return 0xFF000000 | (clampByte((int) (((base >> 16) & 0xFF) * shade)) << 16)
                | (clampByte((int) (((base >> 8) & 0xFF) * shade)) << 8)
                | clampByte((int) ((base & 0xFF) * shade));
    }

    private static int clampByte(int v) { return v < 0 ? 0 : Math.min(v, 255); }

    /**
     * An integer line walk that plots one pixel per step, including both ends. From (0,0) to (3,1)
     * it plots (0,0), (1,0), (2,1), (3,1).
     */
    private static void drawLine(GuiGraphics graphics, int x0, int y0, int x1, int y1, int color) {
        int dx = Math.abs(x1 - x0), sx = x0 < x1 ? 1 : -1;
        int dy = -Math.abs(y1 - y0), sy = y0 < y1 ? 1 : -1;
        int error = dx + dy;
        while (true) {
            graphics.m_280509_(x0, y0, x0 + 1, y0 + 1, color);
            if (x0 == x1 && y0 == y1) break;
            int twice = 2 * error;
            // Each test can move one axis, and a diagonal step moves both.
            if (twice >= dy) { error += dy; x0 += sx; }
            if (twice <= dx) { error += dx; y0 += sy; }
        }
    }

    @Override public boolean m_7043_() { return false; }
}
