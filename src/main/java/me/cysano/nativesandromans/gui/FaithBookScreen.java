/*
 * Renders a two-page book of faith where the player browses traditions and rites and sends faith
 * actions. The right page has three states, chosen by looking up selectedReligion and
 * selectedRitual in their registries: the tradition list, one tradition, or one rite. The left
 * page shows the day, any festival, the professed faith, the top devotions and the regional
 * shares. Each navigation step goes through turnPage, which plays a sound and reruns the setup
 * method, so buttons and cached data follow the new selection. Click hit tests reuse the render
 * methods' row geometry, and rite rows rely on riteRowTop being written during rendering.
 */
package me.cysano.nativesandromans.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import me.cysano.nativesandromans.client.ClientFaithData;
import me.cysano.nativesandromans.data.FaithTier;
import me.cysano.nativesandromans.data.FestivalCalendar;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.Religion;
import me.cysano.nativesandromans.data.ReligionRegistry;
import me.cysano.nativesandromans.data.Ritual;
import me.cysano.nativesandromans.data.RitualRegistry;
import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class FaithBookScreen extends Screen {

    private static final ResourceLocation BOOK = new ResourceLocation(
            "nativesandromans", "textures/gui_roman/faith/faith_book.png");

    /**
     * Fill colour for every divider rule drawn by divider().
     */
    private static final int GOLD_RULE = 0x66B08D2B;
    /**
     * Visible tradition rows; bounds the list render loop, the list hit test and the largest
     * scroll offset.
     */
    private static final int LIST_ROWS = 12;
    /**
     * Width of left-page dividers, and the widest the left-page belief title may be before it
     * falls back to the generic wording.
     */
    private static final int PAGE_WIDTH = 150;

    /**
     * Snapshot of the registry taken when the screen is built; a row's index plus scrollOffset
     * selects its entry here, so the order must stay fixed while the screen is open.
     */
    private final List<Religion> religions = new ArrayList<>(ReligionRegistry.getAll());
    /**
     * Id of the open tradition; the list page shows whenever the registry lookup of this id yields
     * no religion.
     */
    private String selectedReligion;
    /**
     * Id of the open rite; only consulted once a tradition resolves, and cleared when a new
     * tradition is picked.
     */
    private String selectedRitual;
    /**
     * Index of the first visible list row, kept within 0 to religions.size() - LIST_ROWS by the
     * scroll handler.
     */
    private int scrollOffset;
    /**
     * Top-left corner of the 420 by 256 book, recomputed on each setup so it follows the screen
     * size.
     */
    private int left;
    private int top;

    /**
     * At most two devotion entries with positive values, highest first; refilled by rebuildCaches.
     */
    private final List<Map.Entry<String, Integer>> topDevotions = new ArrayList<>();
    /**
     * Resolved offering items for the open rite, built once per setup instead of once per frame.
     */
    private final List<OfferingView> offeringViews = new ArrayList<>();
    /**
     * Y of the first rite row, written by renderTradition and read by the click handler, so a rite
     * click only hits correctly after a tradition page has been rendered.
     */
    private int riteRowTop;

    /**
     * icon is drawn and supplies the display name, item is matched against inventory stacks,
     * required is the amount the rite asks for.
     */
    private record OfferingView(ItemStack icon, Item item, int required) {
    }

    public FaithBookScreen() {
        super(Component.m_237115_("screen.nativesandromans.book_of_faith"));
    }

    @Override
    protected void m_7856_() {
        // Centres the book; for example a screen 854 wide gives left = (854 - 420) / 2 = 217.
        left = (this.f_96543_ - 420) / 2;
        top = (this.f_96544_ - 256) / 2;
        // Caches are rebuilt before the buttons, so every refresh path updates both together.
        rebuildCaches();

        Religion religion = ReligionRegistry.get(selectedReligion);
        Ritual ritual = RitualRegistry.get(selectedRitual);
        // The tradition list has no buttons; its rows are handled in the click handler.
        if (religion == null) {
            return;
        }
        if (ritual != null) {
            // Back clears only the rite, so the player returns to the same tradition page.
            m_142416_(new FaithBookButton(left + 232, top + 218, 70, 20,
                    Component.m_237115_("screen.nativesandromans.back"), b -> {
                selectedRitual = null;
                turnPage();
            }));
            // Compares against the client's stored selected rite, so the label and enabled state
            // reflect server-sent data at setup time.
            boolean alreadySelected = ritual.id().equals(ClientFaithData.selectedRitualId());
            FaithBookButton inscribe = new FaithBookButton(left + 312, top + 218, 70, 20,
                    Component.m_237115_(alreadySelected ? "screen.nativesandromans.selected"
                            : "screen.nativesandromans.choose"),
                    b -> NpcNetworking.sendFaithAction(2, ritual.id(), ""));
            // An already-chosen rite gets a disabled button labelled as selected, so action 2 is
            // not sent twice for it.
            inscribe.f_93623_ = !alreadySelected;
            m_142416_(inscribe);
            // Returning here keeps the tradition-page buttons off the rite page.
            return;
        }

        // Back on the tradition page clears the religion and returns to the list.
        m_142416_(new FaithBookButton(left + 232, top + 218, 46, 20,
                Component.m_237115_("screen.nativesandromans.back"), b -> {
            selectedReligion = null;
            turnPage();
        }));
        // A single button toggles: when this tradition is the professed identity it sends action 0
        // with an empty id, otherwise action 0 with this tradition's id.
        boolean professed = religion.id().equals(ClientFaithData.identity());
        m_142416_(new FaithBookButton(left + 284, top + 218, 60, 20,
                Component.m_237115_(professed ? "screen.nativesandromans.renounce" : "screen.nativesandromans.profess"),
                b -> NpcNetworking.sendFaithAction(0,
                        professed ? "" : religion.id(), "")));
        // The tradition needs at least one practice; the first one is sent as the observance with
        // every prayer.
        String observance = religion.practices().get(0);
        FaithBookButton pray = new FaithBookButton(left + 350, top + 218, 46, 20,
                Component.m_237115_("screen.nativesandromans.pray"),
                b -> NpcNetworking.sendFaithAction(1, religion.id(), observance));
        // Prayer is disabled once this tradition is marked as practised today.
        pray.f_93623_ = !ClientFaithData.practicedToday(religion.id());
        m_142416_(pray);
    }

    private void rebuildCaches() {
        topDevotions.clear();
        // Drops zero and negative values, sorts descending and keeps two; for example {a=30, b=0,
        // c=55, d=10} yields c then a.
        ClientFaithData.devotions().entrySet().stream()
                .filter(e -> e.getValue() > 0)
                .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                .limit(2)
                .forEach(topDevotions::add);
        offeringViews.clear();
        Ritual ritual = RitualRegistry.get(selectedRitual);
        if (ritual != null) {
            // Each offering key is parsed into a resource location and looked up in the item
            // registry; an entry whose lookup gives null is skipped, so it neither shows nor
            // counts.
            for (Map.Entry<String, Integer> entry : ritual.offerings().entrySet()) {
                Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(entry.getKey()));
                if (item != null) {
                    offeringViews.add(new OfferingView(new ItemStack(item), item, entry.getValue()));
                }
            }
        }
    }

    /** Rebuilds buttons and caches without a page-turn sound. */
    public void onFaithDataRefresh() {
        // Skips turnPage so a data update from outside does not sound like navigation.
        refreshWidgets();
    }

    private void refreshWidgets() {
        this.m_169413_();
        // Setup runs again after the preceding call, so buttons and caches reflect the current
        // selection and data.
        this.m_7856_();
    }

    private void turnPage() {
        // The sound is played before the rebuild, so every navigation step is heard even when no
        // buttons change.
        Minecraft.m_91087_().m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(SoundEvents.f_11713_, 1.0F));
        refreshWidgets();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons get the click first, so a press on Back or Pray never reaches the row hit tests
        // below.
        if (super.m_6375_(mouseX, mouseY, button)) {
            return true;
        }
        int rowX = left + 226;
        Religion religion = ReligionRegistry.get(selectedReligion);
        if (religion == null) {
            // Rows sit 15 apart with a 14-pixel hit area, leaving a one-pixel gap; with 15
            // traditions and offset 3 there are 12 rows, and row 0 spans top+42 to top+55.
            for (int row = 0; row < Math.min(LIST_ROWS, religions.size() - scrollOffset); row++) {
                int rowY = top + 42 + row * 15;
                if (mouseX >= rowX && mouseX < rowX + 160 && mouseY >= rowY && mouseY < rowY + 14) {
                    // Choosing a tradition clears any rite so the tradition page opens, not a
                    // stale rite.
                    selectedReligion = religions.get(scrollOffset + row).id();
                    selectedRitual = null;
                    turnPage();
                    return true;
                }
            }
            return false;
        }
        if (RitualRegistry.get(selectedRitual) == null) {
            List<Ritual> rituals = RitualRegistry.forReligion(religion.id());
            // Mirrors renderTradition: up to three rites, 17 apart and 15 tall, starting at
            // riteRowTop.
            for (int row = 0; row < Math.min(3, rituals.size()); row++) {
                int rowY = riteRowTop + row * 17;
                if (mouseX >= rowX && mouseX < rowX + 160 && mouseY >= rowY && mouseY < rowY + 15) {
                    selectedRitual = rituals.get(row).id();
                    turnPage();
                    return true;
                }
            }
        }
        // Clicks on the rite page only act through its buttons.
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Scrolling only moves the list page; a negative delta moves down one row, and with 20
        // traditions the offset is clamped to 0 through 8.
        if (selectedReligion == null) {
            int max = Math.max(0, religions.size() - LIST_ROWS);
            scrollOffset = Math.max(0, Math.min(max, scrollOffset + (delta < 0 ? 1 : -1)));
        }
        // The event is reported as handled even when nothing scrolls.
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        // The book texture goes down first so the chrome tint, text and then the buttons are
        // layered on top of it.
        graphics.m_280163_(BOOK, left, top, 0, 0, 420, 256, 512, 512);
        GuiChrome.book(graphics, left, top, 0x4D4A94);
        renderLeftPage(graphics);
        Religion religion = ReligionRegistry.get(selectedReligion);
        Ritual ritual = RitualRegistry.get(selectedRitual);
        if (religion == null) {
            renderTraditionList(graphics, mouseX, mouseY);
        } else if (ritual == null) {
            renderTradition(graphics, religion, mouseX, mouseY);
        } else {
            renderRitual(graphics, ritual);
        }
        // Buttons are drawn last so they sit above the page text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderLeftPage(GuiGraphics graphics) {
        int center = left + 105;
        int x = left + 32;
        graphics.m_280168_().m_85836_();
        // The title is drawn at 0,0 and is placed by the pose calls wrapped around it, which are
        // restored straight afterwards so later text is unaffected.
        graphics.m_280168_().m_252880_(center, top + 26, 0);
        graphics.m_280168_().m_85841_(1.5F, 1.5F, 1F);
        GuiColors.centered(graphics, this.f_96547_,
                Component.m_237115_("screen.nativesandromans.book_of_faith").getString(), 0, 0, GuiColors.HEADING);
        graphics.m_280168_().m_85849_();

        divider(graphics, x, top + 42);
        long day = ClientFaithData.day();
        // The festival block appears only when the calendar's id for this day resolves to a
        // registered religion.
        String festivalId = FestivalCalendar.festivalReligion(day);
        Religion festival = ReligionRegistry.get(festivalId);
        GuiColors.centered(graphics, this.f_96547_, "Day " + day, center, top + 49, GuiColors.MUTED);
        if (festival != null) {
            GuiColors.centered(graphics, this.f_96547_, "\u2726 " + FestivalCalendar.festivalName(festivalId)
                    + " \u2726", center, top + 60, GuiColors.HEADING);
            GuiColors.centered(graphics, this.f_96547_, festival.displayName(), center, top + 70, GuiColors.INK);
            GuiColors.centered(graphics, this.f_96547_, "rites carry double weight", center, top + 80, GuiColors.MUTED);
        }

        divider(graphics, x, top + 91);
        Religion identity = ReligionRegistry.get(ClientFaithData.identity());
        graphics.m_280056_(this.f_96547_, "Professed faith", x, top + 97, GuiColors.HEADING, false);
        // A missing or unregistered identity reads as unaffiliated.
        graphics.m_280056_(this.f_96547_, identity == null ? "private / unaffiliated" : identity.displayName(),
                x + 6, top + 108, GuiColors.INK, false);

        divider(graphics, x, top + 120);
        int y = top + 126;
        graphics.m_280056_(this.f_96547_, "Devotion", x, y, GuiColors.HEADING, false);
        y += 12;
        // With no positive devotion a two-line note takes the place of the rows and advances y by
        // 24.
        if (topDevotions.isEmpty()) {
            graphics.m_280056_(this.f_96547_, "No observance yet. Every", x + 6, y, GuiColors.MUTED, false);
            graphics.m_280056_(this.f_96547_, "tradition is open to you.", x + 6, y + 10, GuiColors.MUTED, false);
            y += 24;
        }
        for (Map.Entry<String, Integer> entry : topDevotions) {
            Religion religion = ReligionRegistry.get(entry.getKey());
            // Unregistered ids are skipped without advancing y, so no blank row is left.
            if (religion == null) {
                continue;
            }
            nameValueRow(graphics, x + 6, y, 140, religion.displayName(), GuiColors.INK,
                    FaithTier.of(entry.getValue()).title(), GuiColors.MUTED);
            // The bar uses a fixed scale of 100, the same maximum shown on the tradition page.
            drawBar(graphics, x + 6, y + 9, 140, entry.getValue(), 100);
            y += 21;
        }

        divider(graphics, x, y + 1);
        y += 8;
        Nation nation = NationRegistry.get(ClientFaithData.nationId());
        String beliefTitle = nation == null ? "Faith around you" : "Faith in " + nation.getDisplayName();
        // A nation name that makes the title wider than PAGE_WIDTH falls back to the generic title
        // so it never spills past the left page.
        if (this.f_96547_.m_92895_(beliefTitle) > PAGE_WIDTH) {
            beliefTitle = "Faith around you";
        }
        graphics.m_280056_(this.f_96547_, beliefTitle, x, y, GuiColors.HEADING, false);
        y += 12;
        Map<String, Double> shares = ClientFaithData.regionShares();
        if (shares.isEmpty()) {
            graphics.m_280056_(this.f_96547_, "No community lives near.", x + 6, y, GuiColors.MUTED, false);
            // Returning here leaves the shares section empty except for the note.
            return;
        }
        int shown = 0;
        for (Map.Entry<String, Double> entry : shares.entrySet()) {
            // At most three shares are shown, in the map's iteration order, and the loop also
            // stops once y passes top+224 so text stays above the page bottom.
            if (shown++ >= 3 || y > top + 224) {
                break;
            }
            Religion religion = ReligionRegistry.get(entry.getKey());
            String name = religion == null ? entry.getKey() : religion.displayName();
            // Shares are fractions; 0.42 prints as 42%.
            String pct = String.format("%.0f%%", entry.getValue() * 100);
            nameValueRow(graphics, x + 6, y, 140, name, GuiColors.INK, pct, GuiColors.MUTED);
            y += 10;
        }
    }

    private void renderTraditionList(GuiGraphics graphics, int mouseX, int mouseY) {
        GuiColors.centered(graphics, this.f_96547_, "Traditions", left + 305, top + 24, GuiColors.HEADING);
        divider(graphics, left + 226, top + 36);
        long day = ClientFaithData.day();
        int rowX = left + 226;
        for (int row = 0; row < Math.min(LIST_ROWS, religions.size() - scrollOffset); row++) {
            Religion religion = religions.get(scrollOffset + row);
            int rowY = top + 42 + row * 15;
            boolean hovered = mouseX >= rowX && mouseX < rowX + 160 && mouseY >= rowY && mouseY < rowY + 14;
            boolean festival = FestivalCalendar.isFestivalDay(day, religion.id());
            // Hover takes priority over the festival mark; the two-space prefix keeps unmarked
            // names aligned with marked ones.
            String name = (hovered ? "\u203a " : (festival ? "\u2726 " : "  ")) + religion.displayName();
            int devotion = ClientFaithData.devotion(religion.id());
            // The tier title appears only once some devotion exists.
            String tier = devotion > 0 ? FaithTier.of(devotion).title() : "";
            nameValueRow(graphics, rowX, rowY + 3, 160, name,
                    hovered ? GuiColors.HEADING : GuiColors.INK, tier, GuiColors.MUTED);
        }
        divider(graphics, left + 226, top + 226);
        // The footer hint mentions scrolling only when the list is longer than LIST_ROWS.
        GuiColors.centered(graphics, this.f_96547_,
                religions.size() > LIST_ROWS ? "\u2726 today's festival \u2022 scroll for more" : "\u2726 marks today's festival",
                left + 305, top + 232, GuiColors.MUTED);
    }

    private void renderTradition(GuiGraphics graphics, Religion religion, int mouseX, int mouseY) {
        int x = left + 226;
        GuiColors.centered(graphics, this.f_96547_, religion.displayName(), left + 305, top + 24, GuiColors.HEADING);
        int y = top + 35;
        if (FestivalCalendar.isFestivalDay(ClientFaithData.day(), religion.id())) {
            GuiColors.centered(graphics, this.f_96547_, "\u2726 Festival today \u2726", left + 305, y, GuiColors.HEADING);
            y += 11;
        }
        divider(graphics, x, y + 1);
        y += 7;
        // The description is capped at three wrapped lines and y continues three pixels below the
        // last line drawn.
        y = wrapped(graphics, religion.description(), x, y, GuiColors.INK, 3) + 3;
        y = label(graphics, x, y, "Guided by", religion.guidingValue());

        divider(graphics, x, y + 2);
        y += 8;
        int devotion = ClientFaithData.devotion(religion.id());
        FaithTier tier = FaithTier.of(devotion);
        nameValueRow(graphics, x, y, 160, tier.title(), GuiColors.HEADING,
                devotion + " / 100", GuiColors.MUTED);
        drawBar(graphics, x, y + 10, 160, devotion, 100);
        y += 18;
        FaithTier next = tier.next();
        // Shows the gap to the next tier; with devotion 35 and a next tier starting at 50 it reads
        // 15 devotion to that tier.
        String progress = next == null ? "The highest devotion."
                : (next.minDevotion() - devotion) + " devotion to " + next.title();
        graphics.m_280056_(this.f_96547_, progress, x, y, GuiColors.MUTED, false);
        y += 10;
        if (ClientFaithData.practicedToday(religion.id())) {
            graphics.m_280056_(this.f_96547_, "Observed today \u2713", x, y, GuiColors.HEADING, false);
            y += 10;
        }

        divider(graphics, x, y + 1);
        y += 7;
        graphics.m_280056_(this.f_96547_, "Rites", x, y, GuiColors.HEADING, false);
        // Stored for the click handler, since the rite rows move with the description length and
        // festival line.
        riteRowTop = y + 12;
        List<Ritual> rituals = RitualRegistry.forReligion(religion.id());
        for (int row = 0; row < Math.min(3, rituals.size()); row++) {
            int rowY = riteRowTop + row * 17;
            boolean hovered = mouseX >= x && mouseX < x + 160 && mouseY >= rowY && mouseY < rowY + 15;
            graphics.m_280056_(this.f_96547_, (hovered ? "\u203a " : "\u2022 ") + rituals.get(row).displayName(),
                    x + 2, rowY + 3, hovered ? GuiColors.HEADING : GuiColors.INK, false);
        }
    }

    private void renderRitual(GuiGraphics graphics, Ritual ritual) {
        int x = left + 226;
        GuiColors.centered(graphics, this.f_96547_, ritual.displayName(), left + 305, top + 24, GuiColors.HEADING);
        divider(graphics, x, top + 36);
        // Rite page layout flows downward from the description: condition, blessing, optional
        // sacrifice, rewards, then offerings.
        int y = wrapped(graphics, ritual.description(), x, top + 42, GuiColors.INK, 3) + 3;
        y = label(graphics, x, y, "Condition", prettyEnum(ritual.condition().name()));
        y = label(graphics, x, y, "Blessing", prettyEnum(ritual.benefit().name()));
        // Only rites with a sacrifice show that line, in the danger colour.
        if (ritual.sacrifice() != Ritual.Sacrifice.NONE) {
            graphics.m_280056_(this.f_96547_, "Sacrifice", x, y, GuiColors.HEADING, false);
            graphics.m_280056_(this.f_96547_, prettyEnum(ritual.sacrifice().name()), x + 62, y, GuiColors.DANGER, false);
            y += 11;
        }
        graphics.m_280056_(this.f_96547_, "+" + ritual.devotion() + " devotion, +" + ritual.reputation() + " reputation",
                x, y, GuiColors.INK, false);
        y += 11;

        divider(graphics, x, y + 2);
        y += 8;
        graphics.m_280056_(this.f_96547_, "Offerings", x, y, GuiColors.HEADING, false);
        y += 12;
        for (OfferingView view : offeringViews) {
            // Inventory counts are recomputed every frame, so the page follows items being picked
            // up or dropped while open.
            int have = countInInventory(view.item());
            boolean enough = have >= view.required();
            graphics.m_280480_(view.icon(), x + 2, y - 3);
            // The shown count is capped at the requirement; holding 7 of 4 shows 4/4 with a check
            // mark, holding 2 shows 2/4 in the disabled colour.
            String count = Math.min(have, view.required()) + "/" + view.required() + (enough ? " \u2713" : "");
            int color = enough ? GuiColors.INK : GuiColors.DISABLED;
            nameValueRow(graphics, x + 22, y + 1, 138, view.icon().m_41786_().getString(), color, count, color);
            y += 16;
        }
        y += 2;
        wrapped(graphics, "Choose this rite, then use the guide on a Ritual Altar.", x, y, GuiColors.MUTED, 2);
    }

    private void divider(GuiGraphics graphics, int x, int y) {
        // The page is chosen from x: starts left of left+210 are on the left page and get
        // PAGE_WIDTH, others get 160, so left+32 gives 150 and left+226 gives 160.
        graphics.m_280509_(x, y, x + (x < left + 210 ? PAGE_WIDTH : 160), y + 1, GOLD_RULE);
    }

    private int label(GuiGraphics graphics, int x, int y, String labelText, String value) {
        graphics.m_280056_(this.f_96547_, labelText, x, y, GuiColors.HEADING, false);
        graphics.m_280056_(this.f_96547_, value, x + 62, y, GuiColors.INK, false);
        // Returns the next row's y, so calls can be chained as in the tradition and rite pages.
        return y + 11;
    }

    private void nameValueRow(GuiGraphics graphics, int x, int y, int width, String name, int nameColor,
                              String value, int valueColor) {
        int valueWidth = this.f_96547_.m_92895_(value);
        String shown = name;
        // The value is right-aligned and the name is cut when it would come within 6 pixels of it;
        // with width 160 and a 40-pixel value the name may take 114 and is cut to 108 plus an
        // ellipsis.
        if (this.f_96547_.m_92895_(name) > width - valueWidth - 6) {
            shown = this.f_96547_.m_92834_(name, width - valueWidth - 12) + "...";
        }
        graphics.m_280056_(this.f_96547_, shown, x, y, nameColor, false);
        graphics.m_280056_(this.f_96547_, value, x + width - valueWidth, y, valueColor, false);
    }

    private int wrapped(GuiGraphics graphics, String text, int x, int y, int color, int maxLines) {
        // Text wraps at 160 pixels, the right-page width; lines beyond maxLines are dropped and
        // the returned y is just below the last line drawn.
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(text), 160);
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            graphics.m_280649_(this.f_96547_, lines.get(i), x, y, color, false);
            y += 9;
        }
        return y;
    }

    private void drawBar(GuiGraphics graphics, int x, int y, int width, int value, int max) {
        graphics.m_280509_(x, y, x + width, y + 5, 0xFFB59A91);
        // The fill is capped at the full width; value 35 of 100 on a 140 bar fills 49 pixels, and
        // values of zero or less draw no fill.
        int filled = (int) (width * Math.min(1.0, (double) value / max));
        if (filled > 0) {
            graphics.m_280509_(x, y, x + filled, y + 5, 0xFF8F403B);
        }
        for (FaithTier tier : FaithTier.values()) {
            // Tiers starting at zero get no tick, since it would sit on the bar's left edge.
            if (tier.minDevotion() == 0) {
                continue;
            }
            // Each tick marks where a tier begins, using the same scale as the fill.
            int tick = x + width * tier.minDevotion() / max;
            graphics.m_280509_(tick, y, tick + 1, y + 5, 0x66000000);
        }
    }

    private int countInInventory(Item item) {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player every offering reads as missing.
        if (player == null) {
            return 0;
        }
        int count = 0;
        for (ItemStack stack : player.m_150109_().f_35974_) {
            // Counts are summed across all matching stacks in the list iterated, so split stacks
            // add up.
            if (stack.m_150930_(item)) {
                count += stack.m_41613_();
            }
        }
        return count;
    }

    private static String prettyEnum(String name) {
        // Turns an enum constant into a readable label; SOME_VALUE becomes some value.
        return name.toLowerCase().replace('_', ' ');
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
