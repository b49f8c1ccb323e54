/*
 * Shows a two-page book of the playable nations from NationAffiliations, and lets the player
 * browse them and pledge to one when ClientNationData.canSelect() allows it. The index `selected`
 * into the nation list is the shared cursor. The arrow buttons, arrow keys, mouse wheel, coloured
 * ribbon and two-column index all move it, and each change goes through refreshWidgets so the
 * buttons and the preview figure are rebuilt for the new nation. The flags confirming, indexOpen
 * and draggingRibbon decide which buttons the layout method adds and which branch the render and
 * input methods take. Each frame draws the frame and parchment first, then either the index or
 * both pages and the ribbon, then the widgets, and the ribbon tooltip last.
 */
package me.cysano.nativesandromans.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import me.cysano.nativesandromans.client.ClientNationData;
import me.cysano.nativesandromans.client.NationBannerRenderer;
import me.cysano.nativesandromans.client.NationMapPreview;
import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.NationProfile;
import me.cysano.nativesandromans.data.NationProfileRegistry;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.Religion;
import me.cysano.nativesandromans.data.ReligionRegistry;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModEntities;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/** Nation book: left page = name/map/standing, right page = banner/figure/lore. Arrows flip nations, the ribbon jumps. */
public class NationCodexScreen extends Screen {

    /**
     * Sampled as a 512x512 sheet: the cover is the 420x256 region at its origin, and both
     * parchment leaves reuse the 170x218 region at v=256.
     */
    private static final ResourceLocation BOOK = new ResourceLocation(
            "nativesandromans", "textures/gui_roman/nations/nation_codex.png");
    private static final int RIBBON_ROMAN = 0xFF9E3B34;
    private static final int RIBBON_NATIVE = 0xFF4E7A45;
    private static final int RIBBON_BARBARIAN = 0xFF46648C; // jutes / caledonia / maeatae
    /**
     * Ids that get the barbarian colour and subtitle whatever their culture group, because
     * ribbonColor and renderLeftPage test this set before the Roman check.
     */
    private static final Set<String> BARBARIANS = Set.of("jutes", "caledonia", "maeatae");
    // Leather-and-gold palette for the book frame.
    private static final int LEATHER = 0xFF4A2E20;        // dark leather bevel
    private static final int LEATHER_DARK = 0xFF332014;   // ribbon backing
    private static final int GOLD = 0xFFB08D2B;           // antique gilt accent
    private static final int GOLD_RULE = 0x66B08D2B;      // faint gold separators
    private static final int PARCHMENT = 0xFFEFDFBE;      // clean light ground for inset boxes

    /**
     * Copied once at construction, so the order and count seen by the ribbon, index and page
     * counter stay fixed while the screen is open; the methods assume it is non-empty.
     */
    private final List<Nation> nations = new ArrayList<>(NationAffiliations.playableNations());
    /**
     * Stays within 0..size-1 through the wraparound in cycle, the clamp in select and the clamp in
     * the drag handler.
     */
    private int selected;
    /**
     * Set by Pledge and cleared by Cancel, by any nation change and by onNationDataRefresh; while
     * set together with canSelect(), the right page and buttons switch to the oath step.
     */
    private boolean confirming;
    private boolean draggingRibbon;
    /**
     * While set, the layout adds only a Back button, and drawing, clicks and scrolling go to the
     * index instead of the pages.
     */
    private boolean indexOpen;
    /**
     * First nation shown in the index's left column; the wheel moves it in steps of 6 within
     * 0..size-24.
     */
    private int indexScroll;
    /**
     * Top-left of the 420x256 book, recomputed on every layout pass from f_96543_ and f_96544_.
     */
    private int left, top;
    private NpcEntity previewNpc;
    /**
     * Set on every layout pass and shared by drawing, hit testing and dragging, so all three agree
     * on the segment bounds.
     */
    private int ribbonX, ribbonY, ribbonW, ribbonH;

    public NationCodexScreen() {
        super(Component.m_237115_("screen.nativesandromans.nation_codex"));
        // Opens on the sworn nation if it is in the list; otherwise selected keeps its default 0,
        // the first nation.
        String chosen = ClientNationData.chosenNationId();
        for (int i = 0; i < nations.size(); i++) {
            if (nations.get(i).getId().equals(chosen)) {
                selected = i;
                break;
            }
        }
    }

    @Override
    protected void m_7856_() {
        // Centres the book, e.g. 854x480 gives left (854-420)/2 = 217 and top (480-256)/2 = 112.
        left = (f_96543_ - 420) / 2;
        top = (f_96544_ - 256) / 2;
        ribbonW = 280;
        ribbonH = 9;
        // The 280 px ribbon starts 70 px in from the book's left edge and sits 243 px down, below
        // the button row at top+218.
        ribbonX = left + (420 - ribbonW) / 2;
        ribbonY = top + 243;

        // The early return also skips buildPreviewNpc, since the index never draws the figure.
        if (indexOpen) {
            m_142416_(new NationBookButton(left + 177, top + 218, 66, 20,
                    Component.m_237115_("screen.nativesandromans.back"), b -> {
                        indexOpen = false;
                        refreshWidgets();
                    }));
            return;
        }

        m_142416_(new NationBookButton(left + 30, top + 218, 22, 20,
                Component.m_237113_("<"), b -> cycle(-1)));
        m_142416_(new NationBookButton(left + 162, top + 218, 22, 20,
                Component.m_237113_(">"), b -> cycle(1)));
        m_142416_(new NationBookButton(left + 74, top + 218, 66, 20,
                Component.m_237115_("screen.nativesandromans.index"), b -> {
                    indexOpen = true;
                    refreshWidgets();
                }));

        // Captured by the oath button's action, so the join request names the nation shown when
        // the buttons were built; any later nation change rebuilds them.
        Nation nation = current();
        // The oath buttons and the Pledge button all need canSelect(); with it false the right
        // side gets no action buttons, only the page arrows and Index.
        if (confirming && ClientNationData.canSelect()) {
            m_142416_(new NationBookButton(left + 236, top + 218, 92, 20,
                    Component.m_237115_("screen.nativesandromans.take_oath"), b -> {
                        NpcNetworking.sendNationJoin(nation.getId());
                        m_7379_();
                    }));
            m_142416_(new NationBookButton(left + 334, top + 218, 56, 20,
                    Component.m_237115_("screen.nativesandromans.cancel"), b -> {
                        confirming = false;
                        refreshWidgets();
                    }));
        } else if (ClientNationData.canSelect()) {
            // Pledge only arms the confirm step; nothing is sent until Take Oath is pressed on the
            // rebuilt page.
            m_142416_(new NationBookButton(left + 248, top + 218, 142, 20,
                    Component.m_237115_("screen.nativesandromans.pledge"), b -> {
                        confirming = true;
                        turnPage();
                        refreshWidgets();
                    }));
        }
        // Runs on every layout pass, so the figure always matches the current nation.
        buildPreviewNpc();
    }

    private Nation current() {
        return nations.get(selected);
    }

    /**
     * Clears all widgets and reruns the layout method, which is how any change in nation, confirm
     * state or index state reaches the buttons.
     */
    private void refreshWidgets() {
        m_169413_();
        m_7856_();
    }

    /** Drops any pending oath and rebuilds the widgets after the nation data changes. */
    public void onNationDataRefresh() {
        // The nation list is not rebuilt, so only data read at draw time, such as reputation,
        // regions and the chosen id, changes on screen.
        confirming = false;
        refreshWidgets();
    }

    private void cycle(int direction) {
        int size = nations.size();
        // Double modulo wraps both ways, e.g. with 5 nations, 0 and -1 give ((-1 % 5) + 5) % 5 =
        // 4, and 4 and +1 give 0.
        selected = ((selected + direction) % size + size) % size;
        confirming = false;
        turnPage();
        refreshWidgets();
    }

    private void select(int index) {
        // Out-of-range indices clamp to the ends; picking the current nation returns early with no
        // sound and no rebuild.
        int clamped = Math.max(0, Math.min(nations.size() - 1, index));
        if (clamped == selected) {
            return;
        }
        selected = clamped;
        confirming = false;
        turnPage();
        refreshWidgets();
    }

    private void turnPage() {
        // Played on each nation change and when arming the oath; nothing plays while f_96541_ is
        // null.
        if (f_96541_ != null) {
            f_96541_.m_91106_().m_120367_(SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.0F));
        }
    }

    private void buildPreviewNpc() {
        previewNpc = null;
        // previewNpc stays null, and no figure is drawn, when f_96541_ or its f_91073_ is missing
        // or the factory returns null.
        if (f_96541_ == null || f_96541_.f_91073_ == null) {
            return;
        }
        Nation nation = current();
        NpcEntity npc = ModEntities.NPC.get().m_20615_(f_96541_.f_91073_);
        if (npc == null) {
            return;
        }
        npc.setNationId(nation.getId());
        npc.setMale(true);
        // Skin comes from the id's hash so a nation shows the same one every time; floorMod keeps
        // negative hashes in range and max(1, …) avoids modulo zero when a culture has no skins,
        // e.g. hash -7 with 3 skins gives 2.
        npc.setSkinIndex(Math.floorMod(nation.getId().hashCode(), Math.max(1, nation.getCultureGroup().getSkinCount())));
        previewNpc = npc;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Layer order: background, cover, GuiChrome frame, both leaves, page content, widgets,
        // then the ribbon tooltip so buttons cannot cover it.
        graphics.m_280163_(BOOK, left, top, 0.0F, 0.0F, 420, 256, 512, 512);
        GuiChrome.book(graphics, left, top, 0x9E3B34);
        // Parchment leaves for both pages.
        graphics.m_280163_(BOOK, left + 22, top + 18, 0.0F, 256.0F, 170, 218, 512, 512);
        graphics.m_280163_(BOOK, left + 228, top + 18, 0.0F, 256.0F, 170, 218, 512, 512);

        if (indexOpen) {
            renderIndex(graphics, mouseX, mouseY);
            // The widgets, here just Back, are still drawn over the index.
            super.m_88315_(graphics, mouseX, mouseY, partialTick);
            return;
        }
        renderLeftPage(graphics);
        renderRightPage(graphics, mouseX, mouseY);
        renderRibbon(graphics, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderRibbonTooltip(graphics, mouseX, mouseY);
    }

    /** Index page: every nation in two columns, click one to jump its folio open. */
    private void renderIndex(GuiGraphics graphics, int mouseX, int mouseY) {
        GuiColors.centered(graphics, f_96547_, Component.m_237115_("screen.nativesandromans.nation_index")
                .getString(), left + 210, top + 24, GuiColors.HEADING);
        graphics.m_280509_(left + 40, top + 36, left + 380, top + 37, GOLD_RULE);
        // Two columns of 12 rows show 24 entries per view; the right column continues at
        // indexScroll + 12.
        int rowsPerPage = 12;
        for (int page = 0; page < 2; page++) {
            int x = page == 0 ? left + 30 : left + 236;
            for (int row = 0; row < rowsPerPage; row++) {
                // E.g. with indexScroll 6, row 3 of the right column shows nation 6 + 12 + 3 = 21.
                int index = indexScroll + page * rowsPerPage + row;
                // This only ends the current column, but the right column's indices are higher
                // still, so it stops at once as well.
                if (index >= nations.size()) {
                    break;
                }
                int y = top + 42 + row * 14;
                Nation nation = nations.get(index);
                NationProfile profile = NationProfileRegistry.get(nation.getId());
                // The row hit box is 154 px wide and 13 px tall, from 2 px above the text; the
                // click handler tests the same bounds.
                boolean hovered = mouseX >= x && mouseX < x + 154 && mouseY >= y - 2 && mouseY < y + 11;
                if (hovered) {
                    graphics.m_280509_(x - 2, y - 2, x + 154, y + 11, 0x223B2418);
                }
                int dot = ribbonColor(nation);
                graphics.m_280509_(x, y + 2, x + 5, y + 7, dot);
                String region = shortRegion(profile.regionName());
                int rw = f_96547_.m_92895_(region);
                // Clamp the name so it can never reach the right-aligned region column.
                int nameCol = x + 9;
                String name = NationAffiliations.displayName(nation.getId());
                // The name gets whatever of 136 px the region leaves, but never under 35; e.g. a
                // 30 px region leaves 106 px, and a longer name is cut to 100 px plus an ellipsis.
                int nameWidth = Math.max(35, 136 - rw);
                if (f_96547_.m_92895_(name) > nameWidth) {
                    name = f_96547_.m_92834_(name, nameWidth - 6) + "…";
                }
                graphics.m_280056_(f_96547_, name, nameCol, y, hovered ? GuiColors.HEADING : GuiColors.INK, false);
                // The region text is right-aligned to end at x + 151, inside the 154 px row.
                graphics.m_280056_(f_96547_, region, x + 151 - rw, y, GuiColors.MUTED, false);
            }
        }
        // The hint appears only when the list exceeds one 24-entry view, which is also when
        // scrolling can move.
        if (nations.size() > rowsPerPage * 2) {
            GuiColors.centered(graphics, f_96547_, "Scroll to browse • click a nation to open its folio",
                    left + 210, top + 211, GuiColors.MUTED);
        }
    }

    /**
     * Shortens known long region names for the narrow index column; any other name passes through
     * unchanged, whatever its length.
     */
    private static String shortRegion(String region) {
        return switch (region) {
            case "Italian Peninsula" -> "Italia";
            case "Britain and the Northern Sea" -> "Britain";
            case "Gaul and the Rhine" -> "Gaul";
            case "Greece and the Aegean" -> "Aegean";
            case "Levant and Arabia" -> "Levant";
            case "Africa and Egypt" -> "Africa";
            case "Armenia and Mesopotamia" -> "East";
            case "Northern First Lands" -> "North";
            case "Caribbean Islands" -> "Islands";
            default -> region;
        };
    }

    private void renderLeftPage(GuiGraphics graphics) {
        Nation nation = current();
            int center = left + 107; // left page center
            String name = NationAffiliations.displayName(nation.getId());
            // 1.5x only while the scaled name still fits the page.
            float scale = f_96547_.m_92895_(name) * 1.5F <= 156.0F ? 1.5F : 1.0F;
            // Drawn at 0,0 after translating to the page centre and scaling, so the centring holds
            // at either scale; e.g. a 100 px name gives 150 ≤ 156 and uses 1.5x, while a 110 px
            // name gives 165 and stays at 1x.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(center, top + 26, 0.0F);
            graphics.m_280168_().m_85841_(scale, scale, 1.0F);
            GuiColors.centered(graphics, f_96547_, name, 0, 0, GuiColors.HEADING);
            graphics.m_280168_().m_85849_();
            // Barbarian ids are tested first, so they read as unconquered even if their culture
            // group is Roman.
            String subtitle = BARBARIANS.contains(nation.getId()) ? "Unconquered barbarians"
                    : nation.getCultureGroup() == CultureGroup.ROMAN
                            ? "Province of the Empire" : "People of the First Lands";
            GuiColors.centered(graphics, f_96547_, subtitle,
                    center, top + 26 + (int) (9.0F * scale) + 2, GuiColors.MUTED);
            graphics.m_280509_(left + 40, top + 50, left + 174, top + 51, GOLD_RULE);

            // Territory: the nation's charted regions, drawn by the map mod when it is loaded.
            int mapX = left + 32;
            int mapY = top + 57;
            int mapW = 150;
            int mapH = 88;
            graphics.m_280509_(mapX - 2, mapY - 2, mapX + mapW + 2, mapY + mapH + 2, LEATHER);
            List<String> regions = ClientNationData.regionsOf(nation.getId());
            boolean drew = false;
            // The map is tried only when regions exist and a mod with id mapmod is loaded; the
            // boolean from draw decides whether the parchment placeholder is painted instead.
            if (!regions.isEmpty() && ModList.get().isLoaded("mapmod")) {
                drew = NationMapPreview.draw(graphics, mapX, mapY, mapW, mapH, regions);
            }
            if (!drew) {
                graphics.m_280509_(mapX, mapY, mapX + mapW, mapY + mapH, PARCHMENT);
                GuiColors.centered(graphics, f_96547_, "Uncharted lands", mapX + mapW / 2, mapY + mapH / 2 - 4, GuiColors.MUTED);
            }
            drawGiltCorners(graphics, mapX - 2, mapY - 2, mapW + 4, mapH + 4);
            // Wording by count: none, one, or e.g. 3 giving "3 territories charted".
            GuiColors.centered(graphics, f_96547_, regions.isEmpty() ? "No homeland charted yet"
                    : regions.size() == 1 ? "Homeland charted" : regions.size() + " territories charted",
                    center, top + 152, GuiColors.MUTED);
            graphics.m_280509_(left + 40, top + 164, left + 174, top + 165, GOLD_RULE);

            // Standing: title plus a gauge with faint tick marks at the title breakpoints.
            int reputation = ClientNationData.reputation(nation.getId());
            int standingColor = reputation < 0 ? GuiColors.DANGER : GuiColors.HEADING;
            GuiColors.centered(graphics, f_96547_, "Standing:  " + standingName(reputation) + " (" + reputation + ")",
                    center, top + 171, standingColor);
            int barX = left + 42;
            int barY = top + 183;
            int barW = 130;
            int barH = 6;
            graphics.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, LEATHER);
            graphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF2B1B10);
            // The bar shows magnitude capped at 100 in either direction, gold when non-negative
            // and red when negative; e.g. 50 fills 65 of 130 px and -30 fills 39 px in red.
            if (reputation >= 0) {
                int fill = (int) (Math.min(reputation, 100) / 100.0F * barW);
                if (fill > 0) {
                    graphics.m_280509_(barX, barY, barX + fill, barY + barH, GOLD);
                }
            } else {
                int fill = (int) (Math.min(-reputation, 100) / 100.0F * barW);
                if (fill > 0) {
                    graphics.m_280509_(barX, barY, barX + fill, barY + barH, 0xFF8C2E22);
                }
            }
            for (int notch : new int[]{20, 50, 100}) {
                // Notches at 20, 50 and 100 match the Friend, Ally and Champion thresholds in
                // standingName; scaling by barW-1 puts the 100 mark at barX+129, inside the bar.
                int nx = barX + (int) (notch / 100.0F * (barW - 1));
                graphics.m_280509_(nx, barY, nx + 1, barY + barH, 0x66FFF2D0);
            }

            // The selected nation being the sworn one wins; otherwise the sworn nation is named
            // only once selection is closed, and only if NationRegistry knows its id.
            if (nation.getId().equals(ClientNationData.chosenNationId())) {
                GuiColors.centered(graphics, f_96547_, "Your oath is sworn to this nation", center, top + 196, GOLD);
            } else if (!ClientNationData.canSelect() && ClientNationData.hasChosen()) {
                Nation chosen = NationRegistry.get(ClientNationData.chosenNationId());
                if (chosen != null) {
                    GuiColors.centered(graphics, f_96547_, "You are sworn to " + NationAffiliations.displayName(
                            chosen.getId()), center, top + 196, GuiColors.MUTED);
                }
            }

            NationProfile profile = NationProfileRegistry.get(nation.getId());
            // The 1-based position, e.g. "3 / 12  •  Gaul and the Rhine".
            GuiColors.centered(graphics, f_96547_, (selected + 1) + " / " + nations.size() + "  •  " + profile.regionName(),
                    center, top + 208, GuiColors.MUTED);
    }

    private void renderRightPage(GuiGraphics graphics, int mouseX, int mouseY) {
        Nation nation = current();
        NationProfile profile = NationProfileRegistry.get(nation.getId());
        int rcenter = left + 218 + 95; // right page center

        // Same condition as the oath buttons in the layout method, so the oath page and its
        // buttons always show together.
        if (confirming && ClientNationData.canSelect()) {
            renderOathPage(graphics, nation, rcenter);
            return;
        }

        // Nation banner cloth in a leather frame.
        int flagY = top + 24;
        graphics.m_280509_(rcenter - 22, flagY - 2, rcenter + 22, flagY + 29, LEATHER);
        graphics.m_280509_(rcenter - 21, flagY - 1, rcenter + 21, flagY + 28, PARCHMENT);
        graphics.m_280411_(NationBannerRenderer.clothTexture(nation.getId()), rcenter - 20, flagY,
                40, 25, 0.0F, 0.0F, 128, 80, 256, 256);

        if (previewNpc != null) {
            // The cursor's offset from rcenter and top+70 is passed each frame, so the figure's
            // drawing follows the mouse.
            InventoryScreen.m_274545_(graphics, rcenter, top + 122,
                    30, rcenter - mouseX, top + 70 - mouseY, previewNpc);
        }

        graphics.m_280509_(left + 246, top + 128, left + 380, top + 129, GOLD_RULE);
        String lore = nation.getLore().isEmpty()
                ? "Little is yet written of these lands; their story waits to be told." : nation.getLore();
        List<FormattedCharSequence> loreLines =
                f_96547_.m_92923_(Component.m_237113_(lore), 150);
        int loreY = top + 134;
        // The lore is wrapped to 150 px and cut at 4 lines; any further lines are dropped without
        // an ellipsis.
        for (int i = 0; i < loreLines.size() && i < 4; i++) {
            graphics.m_280649_(f_96547_, loreLines.get(i), left + 238, loreY, GuiColors.INK, false);
            loreY += f_96547_.f_92710_;
        }

        // Profile facts under a gold rule.
        int cardY = top + 173;
        graphics.m_280509_(left + 246, cardY - 5, left + 380, cardY - 4, GOLD_RULE);
        drawProfileRow(graphics, "Region", profile.regionName(), cardY);
        drawProfileRow(graphics, "Seat", profile.capital(), cardY + 11);
        // A null lookup for the traditional religion id shows "Local traditions" instead of a
        // name.
        Religion faith = ReligionRegistry.get(ReligionRegistry.traditionalReligion(nation.getId()));
        drawProfileRow(graphics, "Faith", faith == null ? "Local traditions" : faith.displayName(), cardY + 22);
        drawProfileRow(graphics, "Wares", profile.exportsText(), cardY + 33);
        // Shown only after selection is closed, on the sworn nation's page.
        if (!ClientNationData.canSelect() && nation.getId().equals(ClientNationData.chosenNationId())) {
            GuiColors.centered(graphics, f_96547_, "Sealed in your name", rcenter, top + 224, GOLD);
        }

        // Keep the full (untruncated) profile one hover away for anything that clipped above.
        if (mouseX >= left + 236 && mouseX < left + 390 && mouseY >= cardY - 4 && mouseY < cardY + 44) {
            graphics.m_280245_(f_96547_, List.of(
                    Component.m_237113_(profile.regionName()).m_7532_(),
                    Component.m_237113_("Military: " + profile.doctrine()).m_7532_(),
                    Component.m_237113_("Noted wares: " + profile.exportsText()).m_7532_()), mouseX, mouseY);
        }
    }

    /** Profile row: label, then the value clipped with an ellipsis when too wide. */
    private void drawProfileRow(GuiGraphics graphics, String label, String value, int y) {
        int x = left + 238;
        graphics.m_280056_(f_96547_, label, x, y, GuiColors.HEADING, false);
        // Values over 104 px are cut to 98 px so the ellipsis still fits after the 45 px label
        // column.
        String shown = f_96547_.m_92895_(value) > 104 ? f_96547_.m_92834_(value, 98) + "…" : value;
        graphics.m_280056_(f_96547_, shown, x + 45, y, GuiColors.INK, false);
    }

    /** Confirm step drawn on the right page: the oath text and the charter it spends. */
    private void renderOathPage(GuiGraphics graphics, Nation nation, int rcenter) {
        // Scaling happens about the translated centre and is popped at once, so the text below is
        // drawn at normal size.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(rcenter, top + 26, 0.0F);
        graphics.m_280168_().m_85841_(1.5F, 1.5F, 1.0F);
        GuiColors.centered(graphics, f_96547_, "The Oath", 0, 0, GuiColors.HEADING);
        graphics.m_280168_().m_85849_();
        graphics.m_280509_(left + 246, top + 44, left + 380, top + 45, GOLD_RULE);
        graphics.m_280554_(f_96547_, Component.m_237113_("Before the gods and the assembled host you offer your"
                        + " allegiance to " + NationAffiliations.displayName(nation.getId()) + "."),
                left + 238, top + 52, 150, GuiColors.INK);
        graphics.m_280554_(f_96547_, Component.m_237113_("The pledge is sworn but once, and the charter is spent"
                + " in its sealing. You will be carried to your new homeland and take your place"
                + " in its warband."), left + 238, top + 96, 150, GuiColors.INK);
        GuiColors.centered(graphics, f_96547_, "Only the word of staff can release you", rcenter, top + 156, GuiColors.MUTED);
        GuiColors.centered(graphics, f_96547_, "from a sworn oath.", rcenter, top + 166, GuiColors.MUTED);
        // The charter itself, drawn at double scale.
        graphics.m_280168_().m_85836_();
        // Translating to rcenter-16 and then scaling the 16 px item by 2 makes it 32 px wide,
        // centred on rcenter.
        graphics.m_280168_().m_252880_(rcenter - 16, top + 180, 0.0F);
        graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
        graphics.m_280480_(new ItemStack(ModItems.NATION_CHARTER.get()), 0, 0);
        graphics.m_280168_().m_85849_();
    }

    /** 1px gilt corner brackets around a box. */
    private void drawGiltCorners(GuiGraphics graphics, int x, int y, int w, int h) {
        // Each corner is two 1 px strokes, 6 px long, kept inside the given box.
        int len = 6;
        graphics.m_280509_(x, y, x + len, y + 1, GOLD);
        graphics.m_280509_(x, y, x + 1, y + len, GOLD);
        graphics.m_280509_(x + w - len, y, x + w, y + 1, GOLD);
        graphics.m_280509_(x + w - 1, y, x + w, y + len, GOLD);
        graphics.m_280509_(x, y + h - 1, x + len, y + h, GOLD);
        graphics.m_280509_(x, y + h - len, x + 1, y + h, GOLD);
        graphics.m_280509_(x + w - len, y + h - 1, x + w, y + h, GOLD);
        graphics.m_280509_(x + w - 1, y + h - len, x + w, y + h, GOLD);
    }

    private void renderRibbon(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280509_(ribbonX - 2, ribbonY - 2, ribbonX + ribbonW + 2, ribbonY + ribbonH + 2, LEATHER_DARK);
        graphics.m_280509_(ribbonX - 1, ribbonY - 1, ribbonX + ribbonW + 1, ribbonY + ribbonH + 1, 0xFF2B1B10);
        int size = nations.size();
        int hovered = ribbonIndexAt(mouseX, mouseY);
        for (int i = 0; i < size; i++) {
            // Edges come from integer division of long products, so segments tile the ribbon with
            // no gaps and differ by at most 1 px, e.g. 280 px over 12 nations gives edges 0, 23,
            // 46, 70.
            int nx = ribbonX + (int) ((long) i * ribbonW / size);
            int nx2 = ribbonX + (int) ((long) (i + 1) * ribbonW / size);
            Nation nation = nations.get(i);
            int color = ribbonColor(nation);
            // The hover tint skips the selected segment, which gets the stronger highlight drawn
            // below.
            if (i == hovered && i != selected) {
                color = brighten(color, 1.3F);
            }
            graphics.m_280509_(nx, ribbonY, nx2, ribbonY + ribbonH, color);
            graphics.m_280509_(nx, ribbonY + ribbonH - 2, nx2, ribbonY + ribbonH, 0x33000000);
            // A gold tab 2 px above the segment marks the sworn nation.
            if (nation.getId().equals(ClientNationData.chosenNationId())) {
                graphics.m_280509_(nx, ribbonY - 4, nx2, ribbonY - 2, GOLD);
            }
        }
        // Selection marker: gilt box around the active nation's segment.
        int sx1 = ribbonX + (int) ((long) selected * ribbonW / size);
        int sx2 = ribbonX + (int) ((long) (selected + 1) * ribbonW / size);
        // Drawn after all segments so the gilt box overlaps each neighbour by 1 px and stands 3 px
        // above and below the ribbon.
        graphics.m_280509_(sx1 - 1, ribbonY - 3, sx2 + 1, ribbonY + ribbonH + 3, GOLD);
        graphics.m_280509_(sx1, ribbonY - 2, sx2, ribbonY + ribbonH + 2, brighten(ribbonColor(nations.get(selected)), 1.4F));
    }

    private static int ribbonColor(Nation nation) {
        if (BARBARIANS.contains(nation.getId())) {
            return RIBBON_BARBARIAN;
        }
        // Any non-Roman group that is not in BARBARIANS gets the native green.
        return nation.getCultureGroup() == CultureGroup.ROMAN
                ? RIBBON_ROMAN : RIBBON_NATIVE;
    }

    private void renderRibbonTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Drawn after the widgets, so the tooltip stays on top of the buttons.
        int hovered = ribbonIndexAt(mouseX, mouseY);
        if (hovered < 0) {
            return;
        }
        Nation nation = nations.get(hovered);
        int rep = ClientNationData.reputation(nation.getId());
        graphics.m_280245_(f_96547_, List.of(
                Component.m_237113_(NationAffiliations.displayName(nation.getId())).m_7532_(),
                Component.m_237113_(standingName(rep) + " (" + rep + ")").m_7532_()), mouseX, mouseY);
    }

    private int ribbonIndexAt(double mouseX, double mouseY) {
        // The hit band reaches 4 px above and below the ribbon, which covers the gold tab, but
        // horizontally it is exactly the ribbon.
        if (mouseX < ribbonX || mouseX >= ribbonX + ribbonW || mouseY < ribbonY - 4 || mouseY >= ribbonY + ribbonH + 4) {
            return -1;
        }
        // E.g. 100 px into a 280 px ribbon with 12 nations gives 100 * 12 / 280 = 4.28, so index
        // 4, inside the drawn segment 46..70; min guards the last pixel.
        return Math.min(nations.size() - 1, (int) ((mouseX - ribbonX) * nations.size() / ribbonW));
    }

    private static int brighten(int argb, float factor) {
        // Scales each RGB channel, clamps at 255 and forces full alpha, e.g. 0x9E (158) * 1.3 =
        // 205 (0xCD).
        int r = Math.min(255, (int) (((argb >> 16) & 0xFF) * factor));
        int g = Math.min(255, (int) (((argb >> 8) & 0xFF) * factor));
        int b = Math.min(255, (int) ((argb & 0xFF) * factor));
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static String standingName(int reputation) {
        // Bands: below 0 Hostile, 0–19 Stranger, 20–49 Friend, 50–99 Ally, 100 and up Champion.
        if (reputation < 0) {
            return "Hostile";
        }
        if (reputation >= 100) {
            return "Champion";
        }
        if (reputation >= 50) {
            return "Ally";
        }
        if (reputation >= 20) {
            return "Friend";
        }
        return "Stranger";
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Repeats renderIndex's row layout and hit box, so a click lands on the entry drawn under
        // the cursor.
        if (indexOpen && button == 0) {
            int rowsPerPage = 12;
            for (int page = 0; page < 2; page++) {
                int x = page == 0 ? left + 30 : left + 236;
                for (int row = 0; row < rowsPerPage; row++) {
                    int index = indexScroll + page * rowsPerPage + row;
                    int y = top + 42 + row * 14;
                    if (index < nations.size() && mouseX >= x && mouseX < x + 154
                            && mouseY >= y - 2 && mouseY < y + 11) {
                        // Cleared before select, so the rebuilt layout shows the page buttons;
                        // reopening the current nation just rebuilds with no page sound.
                        indexOpen = false;
                        if (index == selected) {
                            refreshWidgets();
                        } else {
                            select(index);
                        }
                        return true;
                    }
                }
            }
        }
        // A ribbon click selects the segment and starts a drag; other clicks fall through to the
        // widgets.
        if (!indexOpen && button == 0) {
            int index = ribbonIndexAt(mouseX, mouseY);
            if (index >= 0) {
                draggingRibbon = true;
                select(index);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (draggingRibbon && button == 0) {
            // Dragging clamps rather than rejecting, so moving past either end keeps the first or
            // last nation; unlike select it plays no page sound while sweeping.
            int index = Math.min(nations.size() - 1, Math.max(0, (int) ((mouseX - ribbonX) * nations.size() / ribbonW)));
            if (index != selected) {
                selected = index;
                confirming = false;
                refreshWidgets();
            }
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // Releasing button 0 anywhere ends a ribbon drag.
            draggingRibbon = false;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (indexOpen) {
            // Scroll stops at size-24 so the last view still fills both columns, e.g. 30 nations
            // stop at 6; wheel down (negative delta) moves forward.
            int max = Math.max(0, nations.size() - 24);
            indexScroll = Math.max(0, Math.min(max, indexScroll + (delta < 0 ? 6 : -6)));
            return true;
        }
        // Outside the index the wheel flips nations, with wheel down going to the next one.
        cycle(delta < 0 ? 1 : -1);
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 263) { // left arrow
            cycle(-1);
            return true;
        }
        if (keyCode == 262) { // right arrow
            cycle(1);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
