/*
 * Shows a two-page quest book whose mode depends on `selected`. At -1 the left page shows the
 * career overview with Active/Completed tab buttons; otherwise it shows the chosen quest with Back
 * and, on the active tab, Track. Each mode change clears the buttons and reruns setup, which first
 * refilters `shown` from `ClientQuestData` by the reward-claimed flag and then creates the buttons
 * for the current mode. The right page draws up to four panels starting at `scrollOffset`.
 * `overviewLayout` is used both by setup and by the overview page, so the tab buttons sit below
 * the wrapped objective text.
 */
package me.cysano.nativesandromans.gui;

import java.util.ArrayList;
import java.util.List;

import me.cysano.nativesandromans.client.ClientCareerData;
import me.cysano.nativesandromans.client.ClientQuestData;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.data.NationRegistry;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Red-book quest screen. The left page shows the career overview, the right page
 * lists miniquest panels; choosing a panel shows its details on the left page.
 */
public class QuestBookScreen extends Screen {
    private static final ResourceLocation BOOK = new ResourceLocation("nativesandromans", "textures/gui_roman/quest/red_book.png");
    private static final ResourceLocation PANELS = new ResourceLocation("nativesandromans", "textures/gui_roman/quest/red_book_miniquests.png");
    /**
     * Holds the filtered quests for the current tab. `selected` and `scrollOffset` index this
     * list, not `ClientQuestData.all()`.
     */
    private final List<ClientQuestData.QuestView> shown = new ArrayList<>();
    /**
     * This flag is true on the completed tab, where `shown` keeps only quests whose reward has
     * been claimed.
     */
    private boolean completed;
    /**
     * A value of -1 means the overview page; any other value is an index into `shown`.
     */
    private int selected = -1;
    /**
     * Index of the first visible panel, kept between 0 and max(0, size-4).
     */
    private int scrollOffset;
    private int left;
    private int top;

    public QuestBookScreen() {
        super(Component.m_237115_("screen.nativesandromans.quest_book"));
    }

    @Override
    protected void m_7856_() {
        // Centres the 420x256 book.
        left = (this.f_96543_ - 420) / 2;
        top = (this.f_96544_ - 256) / 2;
        // Rebuilding first resets a `selected` that no longer fits the list, so the choice of
        // buttons below sees the corrected mode.
        rebuildList();
        if (selected < 0) {
            // The tab buttons move down with the number of wrapped objective lines.
            int buttonY = overviewLayout().buttonY();
            m_142416_(new RedBookButton(left + 35, buttonY, 60, 20,
                    Component.m_237115_("screen.nativesandromans.active"), b -> switchView(false)));
            m_142416_(new RedBookButton(left + 115, buttonY, 60, 20,
                    Component.m_237115_("screen.nativesandromans.completed"), b -> switchView(true)));
        } else {
            m_142416_(new RedBookButton(left + 35, top + 220, 60, 20,
                    Component.m_237115_("screen.nativesandromans.back"), b -> { selected = -1; refreshWidgets(); }));
            // Track is offered only for unclaimed quests.
            if (!completed) {
                m_142416_(new RedBookButton(left + 115, top + 220, 60, 20,
                        Component.m_237115_("screen.nativesandromans.track"), b -> {
                    // Tracks the quest, then returns to the overview.
                    ClientQuestData.track(shown.get(selected)); selected = -1; refreshWidgets();
                }));
            }
        }
    }

    private void switchView(boolean completed) {
        // The scroll is reset because the two tabs list different quests.
        this.completed = completed; selected = -1; scrollOffset = 0; refreshWidgets();
    }

    /**
     * Discards the current buttons, then reruns setup, so the list and button set are rebuilt for
     * the new mode without old buttons staying behind.
     */
    private void refreshWidgets() { this.m_169413_(); m_7856_(); }

    private void rebuildList() {
        shown.clear();
        for (ClientQuestData.QuestView view : ClientQuestData.all()) {
            // A quest moves to the completed tab only once its reward is claimed, so a finished
            // but unclaimed quest stays under active.
            if (view.instance().isRewardClaimed() == completed) shown.add(view);
        }
        // Clamps the scroll after the list shrinks. With 6 quests and an offset of 5, the offset
        // becomes min(5, 2) = 2.
        scrollOffset = Math.min(scrollOffset, Math.max(0, shown.size() - 4));
        if (selected >= shown.size()) selected = -1;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Buttons get the click first, so a button lying over a panel wins.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        int panelX = left + 220;
        // Panels sit 49 pixels apart and are 45 tall, leaving a 4-pixel gap between them. For
        // example, row 2 covers top+116 to top+160.
        for (int row = 0; row < Math.min(4, shown.size() - scrollOffset); row++) {
            int panelY = top + 18 + row * 49;
            if (mouseX >= panelX && mouseX < panelX + 170 && mouseY >= panelY && mouseY < panelY + 45) {
                // Stores the absolute index into `shown`, which adds the scroll offset to the row.
                selected = scrollOffset + row;
                refreshWidgets();
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        int max = Math.max(0, shown.size() - 4);
        // Each wheel event moves one row whatever the delta's size; a negative delta scrolls down.
        // The event is always reported as handled.
        scrollOffset = Math.max(0, Math.min(max, scrollOffset + (delta < 0 ? 1 : -1)));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        g.m_280163_(BOOK, left, top, 0, 0, 420, 256, 512, 512);
        GuiChrome.book(g, left, top, 0x8C3028);
        renderLeftPage(g);
        renderQuestPanels(g, mouseX, mouseY);
        // The superclass is drawn last, so the buttons appear over the pages.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void renderLeftPage(GuiGraphics g) {
        int center = left + 105;
        if (selected < 0) {
            // Scales the title by 1.5 around its centre point. The pop undoes the scale before
            // anything else is drawn.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(center, top + 30, 0);
            g.m_280168_().m_85841_(1.5F, 1.5F, 1.0F);
            GuiColors.centered(g, this.f_96547_, "Provincial Service", 0, 0, GuiColors.HEADING);
            g.m_280168_().m_85849_();
            GuiColors.centered(g, this.f_96547_, ClientCareerData.stage().title(), center, top + 52, GuiColors.HEADING);
            // Both counts use all quests, not just the current tab.
            long activeCount = ClientQuestData.all().stream().filter(q -> !q.instance().isRewardClaimed()).count();
            long completeCount = ClientQuestData.all().stream().filter(q -> q.instance().isRewardClaimed()).count();
            g.m_280509_(left + 40, top + 67, left + 170, top + 68, 0x66B08D2B);
            g.m_280554_(this.f_96547_, Component.m_237113_(ClientCareerData.stage().objective()),
                    left + 30, top + 75, 150, GuiColors.INK);
            OverviewLayout layout = overviewLayout();
            Nation sworn = NationRegistry.get(ClientCareerData.nationId());
            // The sworn line is drawn at width 160, the same width `overviewLayout` uses to count
            // its lines.
            if (sworn != null) drawCenteredWrapped(g, "Sworn to " + NationAffiliations.displayName(sworn.getId()),
                    center, layout.swornY(), 160, GuiColors.HEADING);
            g.m_280509_(left + 40, layout.dividerY(), left + 170, layout.dividerY() + 1, 0x66B08D2B);
            GuiColors.centered(g, this.f_96547_, "Active duties: " + activeCount, center, layout.activeY(), GuiColors.INK);
            GuiColors.centered(g, this.f_96547_, "Completed duties: " + completeCount, center, layout.completedY(), GuiColors.INK);
            GuiColors.centered(g, this.f_96547_, completed ? "Showing completed duties" : "Showing active duties",
                    center, layout.statusY(), GuiColors.MUTED);
            drawCenteredWrapped(g, "Select a record on the facing page", center, layout.footerY(), 150, GuiColors.MUTED);
            return;
        }
        ClientQuestData.QuestView view = shown.get(selected);
        // Draws the detail page background from the lower part of the book texture (v=256).
        g.m_280163_(BOOK, left + 22, top + 18, 0, 256, 170, 218, 512, 512);
        String giver = view.giverName().isEmpty() ? "An unknown quest-giver" : view.giverName();
        GuiColors.centered(g, this.f_96547_, giver, center, top + 32, GuiColors.HEADING);
        int x = left + 30; int y = top + 50;
        // Builds a sentence from the giver and the lowercased objective text.
        g.m_280554_(this.f_96547_, Component.m_237113_(giver + " asked me to " + view.quest().getObjectiveText().toLowerCase() + "."), x, y, 150, GuiColors.INK);
        y += 50;
        String progress = view.instance().isRewardClaimed() ? "The quest is complete." : "Progress: " + view.instance().getProgress() + " / " + view.quest().getTargetCount();
        g.m_280056_(this.f_96547_, progress, x, y, GuiColors.INK, false);
        y += 20;
        g.m_280056_(this.f_96547_, "Promised reward:", x, y, GuiColors.INK, false);
        g.m_280480_(view.quest().getReward(), x, y + 9);
        g.m_280554_(this.f_96547_, view.quest().getReward().m_41786_(), x + 20, y + 13, 126, GuiColors.INK);
        Nation nation = NationRegistry.get(view.nationId());
        if (nation != null) {
            // The reputation line is shown only when the quest's nation resolves.
            g.m_280056_(this.f_96547_, "+" + view.quest().getReputationReward() + " " + NationAffiliations.displayName(nation.getId()) + " reputation",
                    x, y + 36, GuiColors.INK, false);
        }
    }

    private void renderQuestPanels(GuiGraphics g, int mouseX, int mouseY) {
        int panelX = left + 220;
        int count = Math.min(4, shown.size() - scrollOffset);
        for (int row = 0; row < count; row++) {
            ClientQuestData.QuestView view = shown.get(scrollOffset + row);
            int panelY = top + 18 + row * 49;
            boolean hovered = mouseX >= panelX && mouseX < panelX + 170 && mouseY >= panelY && mouseY < panelY + 45;
            int v = hovered ? 45 : 0;
            g.m_280163_(PANELS, panelX, panelY, 0, v, 170, 45, 256, 256);
            // The tracked overlay (v=90) is drawn on top of the base panel. The quest is matched
            // by key.
            if (ClientQuestData.tracked() != null && ClientQuestData.tracked().key().equals(view.key())) {
                g.m_280163_(PANELS, panelX, panelY, 0, 90, 170, 45, 256, 256);
            }
            String giver = view.giverName().isEmpty() ? "Unknown" : view.giverName();
            g.m_280056_(this.f_96547_, giver, panelX + 4, panelY + 4, GuiColors.HEADING, false);
            Nation nation = NationRegistry.get(view.nationId());
            g.m_280056_(this.f_96547_, nation == null ? "" : nation.getDisplayName(), panelX + 4, panelY + 13, GuiColors.MUTED, false);
            String objective = view.quest().getObjectiveText();
            // Longer objectives are cut to 24 characters plus "...", which makes 27 characters
            // again.
            if (objective.length() > 27) objective = objective.substring(0, 24) + "...";
            g.m_280056_(this.f_96547_, objective, panelX + 4, panelY + 26, GuiColors.INK, false);
            String progress = view.instance().isRewardClaimed() ? "Complete" : view.instance().getProgress() + "/" + view.quest().getTargetCount();
            g.m_280056_(this.f_96547_, progress, panelX + 4, panelY + 35, GuiColors.INK, false);
        }
        if (shown.isEmpty()) {
            GuiColors.centered(g, this.f_96547_, completed ? "No completed miniquests" : "No active miniquests", left + 305, top + 70, GuiColors.INK);
        } else if (shown.size() > 4) {
            GuiColors.centered(g, this.f_96547_, "Scroll for more", left + 305, top + 225, GuiColors.MUTED);
        }
    }

    /**
     * With an objective that wraps to 3 lines and a 1-line sworn text, this gives buttonY =
     * top+105, swornY = top+134, dividerY = top+147, activeY = top+157, completedY = top+169,
     * statusY = top+191 and footerY = top+205. Without a sworn nation, the divider moves up by 9.
     */
    private OverviewLayout overviewLayout() {
        int objectiveLines = Math.max(1, this.f_96547_.m_92923_(
                Component.m_237113_(ClientCareerData.stage().objective()), 150).size());
        int buttonY = top + 78 + objectiveLines * 9;
        Nation sworn = NationRegistry.get(ClientCareerData.nationId());
        int swornLines = sworn == null ? 0 : Math.max(1, this.f_96547_.m_92923_(
                Component.m_237113_("Sworn to " + NationAffiliations.displayName(sworn.getId())), 160).size());
        int swornY = buttonY + 29;
        int dividerY = swornY + swornLines * 9 + 4;
        int activeY = dividerY + 10;
        int completedY = activeY + 12;
        int statusY = completedY + 22;
        int footerY = statusY + 14;
        return new OverviewLayout(buttonY, swornY, dividerY, activeY, completedY, statusY, footerY);
    }

    private record OverviewLayout(int buttonY, int swornY, int dividerY, int activeY,
                                  int completedY, int statusY, int footerY) {
    }

    /**
     * Each wrapped line is drawn 9 pixels below the one before it, the same line height
     * `overviewLayout` assumes.
     */
    private void drawCenteredWrapped(GuiGraphics g, String text, int centerX, int y, int width, int color) {
        for (var line : this.f_96547_.m_92923_(Component.m_237113_(text), width)) {
            GuiColors.centered(g, this.f_96547_, line, centerX, y, color);
            y += 9;
        }
    }

    @Override public boolean m_7043_() { return false; }
}
