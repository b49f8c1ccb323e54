/*
 * Client-side screen for editing a banner's claim settings, built from a server packet; it sends
 * edits back through NpcNetworking.sendBannerClaimEdit. modeButton toggles between two layouts.
 * The whitelist layout shows a scrollable list of name boxes, each with its own permission popup,
 * plus a popup of default permissions. The warband layout shows a required-reputation field,
 * read-only claim details and the nation's banner cloth. The slot arrays (entryNames, entryPerms,
 * allowedPlayers and the three flag arrays) share one index and are kept the same length by
 * refreshWhitelistBoxes. The click handler acts on hover state recorded during the last render
 * pass, and slot 0 is skipped by every edit, validation and commit loop.
 */
package me.cysano.nativesandromans.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Arrays;
import java.util.function.Predicate;

import me.cysano.nativesandromans.client.NationBannerRenderer;
import me.cysano.nativesandromans.manager.BannerClaimManager;
import me.cysano.nativesandromans.manager.BannerPermission;
import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;

public class BannerClaimScreen extends Screen {

    /**
     * One sprite sheet serves as the panel background, scroll bar, permission icons and both small
     * button classes below; every blit passes 256x256 as its size.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation(
            "nativesandromans", "textures/gui/banner_edit.png");
    /**
     * Panel width; half of it (100) is the horizontal centre used throughout as guiLeft + 100.
     */
    private static final int X_SIZE = 200;
    private static final int Y_SIZE = 250;
    private static final int TEXT = 0xA65449;
    private static final int SUBTITLE = 0xB9786C;
    private static final int GREEN = 0x3E7A34;
    private static final int RED = 0xB33F3F;
    private static final int FIELD_TEXT = 0x5A4636;
    private static final int FIELD_FILL = 0xFFEFDFBE;
    private static final int FIELD_BORDER = 0xFF7A5138;

    /**
     * Scroll bar geometry relative to guiLeft/guiTop. Rows start at guiTop + 70 and are 22 pixels
     * apart, so the 6 VISIBLE_SLOTS span 6 * 22 = 132, the same as SCROLL_BAR_HEIGHT.
     */
    private static final int SCROLL_BAR_X = 181;
    private static final int SCROLL_BAR_Y = 68;
    private static final int SCROLL_BAR_WIDTH = 12;
    private static final int SCROLL_BAR_HEIGHT = 132;
    private static final int SCROLL_BAR_BORDER = 1;
    private static final int SCROLL_WIDGET_WIDTH = 10;
    private static final int SCROLL_WIDGET_HEIGHT = 17;
    /**
     * Number of whitelist rows drawn at once; the scroll math in render and the mouse-wheel
     * handler both divide by the slot count minus this.
     */
    private static final int VISIBLE_SLOTS = 6;

    /**
     * Permission icon offsets are relative to the right edge of a 130-wide name field; the popup
     * window sits PERM_WINDOW_BORDER pixels right of the panel.
     */
    private static final int PERM_ICON_X = 3;
    private static final int PERM_ICON_Y = 0;
    private static final int PERM_ICON_WIDTH = 10;
    private static final int PERM_WINDOW_BORDER = 4;
    private static final int PERM_WINDOW_WIDTH = 150;
    private static final int PERM_WINDOW_HEIGHT = 70;
    private static final int PERM_WINDOW_FILL = 0xF8F2E6C8;
    private static final int PERM_WINDOW_BORDER_COLOR = 0xFF6B4A33;

    /**
     * Written into a box when its name fails validation; commitEntries treats this text the same
     * as an empty box, so it is never sent as a name.
     */
    private static final String INVALID_NAME = "Invalid name!";

    /**
     * Sent back with every edit so the receiver can tell which banner entity it is for.
     */
    private final int entityId;
    /**
     * Picks the banner cloth texture drawn in warband mode.
     */
    private final String nationId;
    private final String regionId;
    /**
     * Replaced by a fresh BannerInfo built through withPlayerSpecific or withSelfProtection when a
     * toggle changes, never modified field by field.
     */
    private BannerClaimManager.BannerInfo info;

    private int guiLeft;
    private int guiTop;

    private Button modeButton;
    private BannerIconButton selfProtectionButton;
    private BannerIconButton defaultPermsButton;
    private SlotButton addSlotButton;
    private SlotButton removeSlotButton;
    private EditBox alignmentField;

    /**
     * Per-slot state sharing one index: the accepted name (null means empty or unchecked) and its
     * permission bits.
     */
    private String[] entryNames;
    private int[] entryPerms;
    /**
     * Permissions shown in the "All players" popup; kept without the FULL bit.
     */
    private int defaultPerms;
    private EditBox[] allowedPlayers = new EditBox[0];
    /**
     * invalidNames marks boxes that show INVALID_NAME, validatedNames marks accepted names that
     * get a permission icon, and checkNames marks boxes typed in since their last check.
     */
    private boolean[] invalidNames = new boolean[0];
    private boolean[] validatedNames = new boolean[0];
    private boolean[] checkNames = new boolean[0];
    /**
     * Set while this class writes a box's text itself, so onNameEdited does not treat that write
     * as a user edit and clear the slot.
     */
    private boolean suppressResponder;

    /**
     * Scroll position as a fraction from 0 (top) to 1 (bottom) of the rows that do not fit.
     */
    private float currentScroll = 0f;
    private boolean isScrolling = false;
    /**
     * Mouseover values are reset and refilled on every render pass; Open values hold the slot and
     * row y of the open entry popup, with -1 meaning closed.
     */
    private int permMouseoverIndex = -1;
    private int permMouseoverY = -1;
    private int permOpenIndex = -1;
    private int permOpenY = -1;
    /**
     * Written by drawPermissionsWindow while drawing the icons and read by the click handler to
     * know which permission was clicked.
     */
    private BannerPermission mouseOverPermission = null;
    private boolean defaultPermissionsOpen = false;

    public BannerClaimScreen(NpcNetworking.S2CBannerClaimPacket packet) {
        super(Component.m_237113_("Banner Protection"));
        this.entityId = packet.entityId;
        this.nationId = packet.nationId;
        this.regionId = packet.regionId;
        this.info = packet.info;
        // Keeps at least one slot, so index 0 exists even for an empty whitelist; for example zero
        // names gives a length of 1 with entryNames[0] null and entryPerms[0] 0.
        this.entryNames = new String[Math.max(1, packet.whitelistNames.length)];
        this.entryPerms = new int[this.entryNames.length];
        for (int i = 0; i < packet.whitelistNames.length && i < this.entryNames.length; i++) {
            // Blank names are stored as null, which the rest of the class reads as an empty slot.
            this.entryNames[i] = packet.whitelistNames[i] == null || packet.whitelistNames[i].isBlank()
                    ? null : packet.whitelistNames[i];
            // Reads whitelistPerms at the same index, so that array must be at least as long as
            // whitelistNames.
            this.entryPerms[i] = packet.whitelistPerms[i];
        }
        // The FULL bit is never kept in the default permissions. m_6375_ applies the same mask
        // again on every toggle.
        this.defaultPerms = packet.defaultPerms & BannerPermission.NON_FULL_MASK;
    }

    @Override protected void m_7856_() {
        // Centres the panel; for example, f_96543_ of 400 gives guiLeft (400 - 200) / 2 = 100.
        this.guiLeft = (this.f_96543_ - X_SIZE) / 2;
        this.guiTop = (this.f_96544_ - Y_SIZE) / 2;

        // Flips between whitelist and warband protection, refreshes mode-dependent widgets and
        // sends the new mode right away.
        this.modeButton = this.m_142416_(new NationBookButton(
                this.guiLeft + 100 - 80, this.guiTop + 26, 160, 20,
                Component.m_237119_(), button -> {
            this.info = this.withPlayerSpecific(!this.info.playerSpecific());
            this.refreshWidgets();
            this.sendEdit();
        }));

        this.selfProtectionButton = this.m_142416_(new BannerIconButton(
                this.guiLeft + 100 - 24, this.guiTop + 224, 212, 100, () -> {
            this.info = this.withSelfProtection(!this.info.selfProtection());
            this.refreshWidgets();
            this.sendEdit();
        }));
        // In whitelist mode this opens the default-permissions popup; in warband mode it resets
        // the reputation text to "1" and sends it.
        this.defaultPermsButton = this.m_142416_(new BannerIconButton(
                this.guiLeft + 100 + 8, this.guiTop + 224, 200, 134, () -> {
            if (this.info.playerSpecific()) {
                this.defaultPermissionsOpen = true;
            } else {
                this.alignmentField.m_94144_("1");
                this.sendEdit();
            }
        }));
        // Never changes after this, so this icon always draws from its activated sprite row.
        this.defaultPermsButton.activated = true;

        // The two small buttons are shared by both modes: they add or remove a whitelist slot, or
        // raise or lower the required reputation by 1.
        this.addSlotButton = this.m_142416_(new SlotButton(this.guiLeft + 179, this.guiTop + 202, 0,
                () -> { if (this.info.playerSpecific()) this.resizeWhitelist(this.entryNames.length + 1); else this.stepReputation(1); }));
        this.removeSlotButton = this.m_142416_(new SlotButton(this.guiLeft + 187, this.guiTop + 202, 1,
                () -> { if (this.info.playerSpecific()) this.resizeWhitelist(this.entryNames.length - 1); else this.stepReputation(-1); }));

        // When alignmentField already exists from an earlier run of this method, its current text
        // carries over into the new box instead of being reset to the stored alignment.
        String alignmentText = this.alignmentField == null
                ? trimFloat(this.info.alignment()) : this.alignmentField.m_94155_();
        this.alignmentField = new EditBox(this.f_96547_, this.guiLeft + 100 - 70 + 4, this.guiTop + 100 + 5, 122, 10,
                Component.m_237113_("Required reputation"));
        this.alignmentField.m_94182_(false);
        this.alignmentField.m_94202_(FIELD_TEXT);
        this.alignmentField.m_94144_(alignmentText);
        // Accepts up to five digits with an optional dot and up to two decimals. For example,
        // "123.45" passes, while "123.456" and "-1" are rejected. A lone "." also passes, and it
        // later fails Float.parseFloat, so the parsers fall back to info.alignment.
        this.alignmentField.m_94153_(text -> text.isEmpty() || text.matches("[0-9]{0,5}(\\.[0-9]{0,2})?"));
        this.m_142416_(this.alignmentField);

        // Grows or reuses boxes to match entryNames, then writes each stored name through
        // setBoxValue so the responder does not wipe it again. Slots that have a name start green
        // and validated, so their permission icons show.
        this.refreshWhitelistBoxes();
        for (int i = 0; i < this.allowedPlayers.length; i++) {
            this.setBoxValue(this.allowedPlayers[i], this.entryNames[i] == null ? "" : this.entryNames[i]);
            this.allowedPlayers[i].m_94202_(FIELD_TEXT);
            if (this.entryNames[i] != null) {
                this.allowedPlayers[i].m_94202_(GREEN);
                this.validatedNames[i] = true;
            }
        }
        // Slot 0 is never editable; render applies the same rule on every frame.
        this.allowedPlayers[0].m_94186_(false);
        // Drops any pending validation flags carried over in reused boxes, since all texts were
        // just written by code.
        Arrays.fill(this.checkNames, false);
        this.refreshWidgets();
    }

    private BannerClaimManager.BannerInfo withPlayerSpecific(boolean value) {
        return new BannerClaimManager.BannerInfo(this.info.regionName(), this.info.teamName(),
                this.info.placed(), this.info.needed(), this.info.range(), this.info.claimed(),
                this.info.timerActive(), value, this.info.selfProtection(), this.info.alignment());
    }

    private BannerClaimManager.BannerInfo withSelfProtection(boolean value) {
        return new BannerClaimManager.BannerInfo(this.info.regionName(), this.info.teamName(),
                this.info.placed(), this.info.needed(), this.info.range(), this.info.claimed(),
                this.info.timerActive(), this.info.playerSpecific(), value, this.info.alignment());
    }

    /**
     * Re-applies every widget setting that depends on the mode or slot count; it must run after
     * each change to info or to the array length.
     */
    private void refreshWidgets() {
        this.modeButton.m_93666_(Component.m_237113_(this.info.playerSpecific()
                ? "Protection: Whitelist" : "Protection: Warband"));
        this.selfProtectionButton.activated = this.info.selfProtection();
        // The reputation field is shown and editable only in warband mode.
        this.alignmentField.m_94194_(!this.info.playerSpecific());
        this.alignmentField.m_94186_(!this.info.playerSpecific());
        if (this.info.playerSpecific()) {
            // Limits the slot count to 1..4000, the same range resizeWhitelist clamps to.
            this.addSlotButton.f_93623_ = this.entryNames.length < 4000;
            this.removeSlotButton.f_93623_ = this.entryNames.length > 1;
        } else {
            // In warband mode both buttons step reputation, so they stay active and any whitelist
            // popups are closed.
            this.addSlotButton.f_93623_ = true;
            this.removeSlotButton.f_93623_ = true;
            this.permOpenIndex = -1;
            this.permOpenY = -1;
            this.defaultPermissionsOpen = false;
        }
    }

    /**
     * Rebuilds the box and flag arrays at entryNames.length. Surviving indices keep their existing
     * box and flags, new indices get a fresh empty box, and shrinking drops the tail.
     */
    private void refreshWhitelistBoxes() {
        EditBox[] newBoxes = new EditBox[this.entryNames.length];
        boolean[] invalids = new boolean[this.entryNames.length];
        boolean[] validateds = new boolean[this.entryNames.length];
        boolean[] checks = new boolean[this.entryNames.length];
        for (int i = 0; i < this.entryNames.length; i++) {
            if (i < this.allowedPlayers.length) {
                newBoxes[i] = this.allowedPlayers[i];
                invalids[i] = this.invalidNames[i];
                validateds[i] = this.validatedNames[i];
                checks[i] = this.checkNames[i];
            } else {
                // Placed at 0,0 for now; render moves each visible box to its row every frame.
                newBoxes[i] = new EditBox(this.f_96547_, 0, 0, 122, 10, Component.m_237113_("Whitelist slot " + (i + 1)));
                newBoxes[i].m_94182_(false);
                newBoxes[i].m_94202_(FIELD_TEXT);
                newBoxes[i].m_94199_(48);
                // Each box's responder captures its own slot index, so typing in a box reports
                // that slot to onNameEdited.
                int index = i;
                newBoxes[i].m_94151_(text -> this.onNameEdited(index));
            }
        }
        this.allowedPlayers = newBoxes;
        this.invalidNames = invalids;
        this.validatedNames = validateds;
        this.checkNames = checks;
    }

    private void resizeWhitelist(int requested) {
        // Clamps to 1..4000 before comparing. For example, removing from a single slot asks for 0,
        // clamps back to 1 and returns without sending anything.
        requested = Mth.m_14045_(requested, 1, 4000);
        if (requested == this.entryNames.length) return;
        // Closes the permission popup if its slot is being cut off.
        if (this.permOpenIndex >= requested) {
            this.permOpenIndex = -1;
            this.permOpenY = -1;
        }
        // Arrays.copyOf pads with null names and 0 permissions, so added slots start empty and
        // without rights.
        this.entryNames = Arrays.copyOf(this.entryNames, requested);
        this.entryPerms = Arrays.copyOf(this.entryPerms, requested);
        this.refreshWhitelistBoxes();
        this.refreshWidgets();
        this.sendEdit();
    }

    private void onNameEdited(int index) {
        // Ignores writes made through setBoxValue, slot 0 and indices outside the current box
        // array.
        if (this.suppressResponder || index == 0 || index >= this.allowedPlayers.length) return;
        // Any user edit withdraws the earlier accepted name and the permission icon until the text
        // is checked again when the box loses focus.
        this.validatedNames[index] = false;
        this.checkNames[index] = true;
        this.allowedPlayers[index].m_94202_(FIELD_TEXT);
        this.entryNames[index] = null;
    }

    private void setBoxValue(EditBox box, String value) {
        this.suppressResponder = true;
        box.m_94144_(value);
        this.suppressResponder = false;
    }

    /**
     * Validates one slot's trimmed text and either accepts it (green, stored in entryNames) or
     * marks it invalid (red, INVALID_NAME shown, name cleared).
     */
    private void checkNameValid(int index) {
        EditBox box = this.allowedPlayers[index];
        String text = box.m_94155_().trim();
        // Blank text is left alone, and so is a box already marked invalid, whose text at that
        // point is INVALID_NAME itself.
        if (text.isBlank() || this.invalidNames[index]) return;
        boolean team = isTeamEntry(text);
        // A "t/" team entry only needs a non-blank remainder; a player name must have at most 16
        // characters and no spaces. For example, "t/Red" passes, "t/" fails, and "Some Name"
        // fails.
        boolean valid = team
                ? !text.substring(2).isBlank()
                : text.length() <= 16 && !text.contains(" ");
        if (valid) {
            this.validatedNames[index] = true;
            this.invalidNames[index] = false;
            box.m_94202_(GREEN);
            this.entryNames[index] = text;
            // A newly accepted entry with no permission bits gets FULL, so it grants access once
            // sent.
            if ((this.entryPerms[index] & BannerPermission.ALL_MASK) == 0) {
                this.entryPerms[index] = BannerPermission.FULL.bitFlag;
            }
        } else {
            this.invalidNames[index] = true;
            this.validatedNames[index] = false;
            box.m_94202_(RED);
            // Written through setBoxValue so the responder does not fire and clear the invalid
            // state just set.
            this.setBoxValue(box, INVALID_NAME);
            this.entryNames[index] = null;
        }
    }

    private static boolean isTeamEntry(String text) {
        // The prefix check ignores case, so "T/Red" also counts as a team entry.
        return text.length() >= 2 && text.regionMatches(true, 0, "t/", 0, 2);
    }

    /**
     * Starts from the typed value, falling back to info.alignment when the field is blank or
     * unparseable, then clamps to 0..10000. For example, "9999.5" plus 1 gives 10000.5, clamped to
     * 10000 and written as "10000".
     */
    private void stepReputation(int delta) {
        float value = this.info.alignment();
        try {
            if (!this.alignmentField.m_94155_().isBlank()) value = Float.parseFloat(this.alignmentField.m_94155_());
        } catch (NumberFormatException ignored) {}
        value = Math.max(0f, Math.min(10000f, value + delta));
        this.alignmentField.m_94144_(trimFloat(value));
        this.sendEdit();
    }

    @Override public void m_86600_() {
        this.alignmentField.m_94120_();
        // Passes this per-call update on to the reputation field and to every whitelist box,
        // visible or not.
        for (EditBox box : this.allowedPlayers) box.m_94120_();
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Hover state is rebuilt on every frame; the click handler and the tooltips below read
        // whatever this pass leaves behind.
        this.permMouseoverIndex = -1;
        this.permMouseoverY = -1;
        this.mouseOverPermission = null;
        // Every box is switched off here with m_94194_(false), and only the rows drawn below are
        // switched back on, so off-screen boxes neither draw nor take clicks.
        for (EditBox box : this.allowedPlayers) box.m_94194_(false);
        this.m_280273_(g);
        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        g.m_280163_(TEXTURE, this.guiLeft, this.guiTop, 0f, 0f, X_SIZE, Y_SIZE, 256, 256);

        int fh = this.f_96547_.f_92714_;
        int midX = this.guiLeft + 100;

        this.drawCenteredNoShadow(g, "Banner Protection", midX, this.guiTop + 13, GuiColors.HEADING);
        if (this.info.playerSpecific()) {
            this.drawCenteredWrapped(g, "Whitelisted players may build within the banner's protection",
                    midX, this.guiTop + 48, 168, TEXT);
            this.drawCenteredWrapped(g, "Use t/[name] to whitelist a whole warband",
                    midX, this.guiTop + 203, 150, TEXT);

            // First visible slot. For example, 10 slots at scroll 0.5 give round(0.5 * 4) = 2, so
            // slots 2..7 are drawn; with 6 or fewer slots the negative result is clamped to 0.
            int start = Math.max(0, Math.round(this.currentScroll * (this.allowedPlayers.length - VISIBLE_SLOTS)));
            // The last row is limited to the array end; for example, 3 slots draw rows 0..2.
            int end = Math.min(start + VISIBLE_SLOTS - 1, this.allowedPlayers.length - 1);
            for (int i = start; i <= end; i++) {
                int row = i - start;
                int boxX = this.guiLeft + 100 - 70;
                int boxY = this.guiTop + 70 + row * 22;
                EditBox box = this.allowedPlayers[i];
                box.m_94194_(true);
                // Slot 0 is made non-editable again on every frame.
                box.m_94186_(i != 0);
                box.m_252865_(boxX + 4);
                box.m_253211_(boxY + 5);
                this.drawFieldInset(g, boxX, boxY, 130, 18);
                box.m_88315_(g, mouseX, mouseY, partialTick);

                String number = (i + 1) + ".";
                // The slot number is right-aligned so it ends at guiLeft + 24.
                g.m_280056_(this.f_96547_, number, this.guiLeft + 24 - this.f_96547_.m_92895_(number), boxY + 6, TEXT, false);

                // Only accepted names past slot 0 get a permission icon. The hovered one is
                // recorded with its row y so a click can open its popup there.
                if (i > 0 && this.validatedNames[i]) {
                    RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
                    int permX = boxX + 130 + PERM_ICON_X;
                    int permY = boxY + PERM_ICON_Y;
                    boolean hovered = mouseX >= permX && mouseX < permX + PERM_ICON_WIDTH
                            && mouseY >= permY && mouseY < permY + PERM_ICON_WIDTH;
                    g.m_280163_(TEXTURE, permX, permY, 200.0f + (hovered ? 10.0f : 0.0f),
                            150.0f, PERM_ICON_WIDTH, PERM_ICON_WIDTH, 256, 256);
                    if (hovered) {
                        this.permMouseoverIndex = i;
                        this.permMouseoverY = boxY;
                    }
                }
            }
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            g.m_280163_(TEXTURE, this.guiLeft + SCROLL_BAR_X, this.guiTop + SCROLL_BAR_Y, 200f, 0f,
                    SCROLL_BAR_WIDTH, SCROLL_BAR_HEIGHT, 256, 256);
            // The handle travels 132 - 17 - 2 = 113 pixels; for example, scroll 0.5 puts it 56
            // pixels below the top border.
            int widgetOffset = (int) (this.currentScroll * (SCROLL_BAR_HEIGHT - SCROLL_WIDGET_HEIGHT - SCROLL_BAR_BORDER * 2));
            g.m_280163_(TEXTURE, this.guiLeft + SCROLL_BAR_X + SCROLL_BAR_BORDER,
                    this.guiTop + SCROLL_BAR_Y + SCROLL_BAR_BORDER + widgetOffset, 212f, 0f,
                    SCROLL_WIDGET_WIDTH, SCROLL_WIDGET_HEIGHT, 256, 256);
        } else {
            // In warband mode any open entry popup is closed on every frame.
            this.permOpenIndex = -1;
            this.permOpenY = -1;
            this.drawCenteredWrapped(g, "Members of the warband " + clip(this.info.teamName(), 20)
                    + " and players with the required reputation may build within the banner's protection",
                    midX, this.guiTop + 48, 168, TEXT);

            int fieldX = this.guiLeft + 100 - 70;
            int fieldY = this.guiTop + 100;
            this.drawFieldInset(g, fieldX, fieldY, 130, 18);
            g.m_280056_(this.f_96547_, "Required reputation", fieldX, fieldY - fh - 3, TEXT, false);

            int y = this.guiTop + 126;
            g.m_280056_(this.f_96547_, "Region:", this.guiLeft + 24, y, TEXT, false);
            g.m_280056_(this.f_96547_, clip(this.info.regionName(), 18), this.guiLeft + 76, y, SUBTITLE, false);
            y += fh + 1;
            g.m_280056_(this.f_96547_, "Warband:", this.guiLeft + 24, y, TEXT, false);
            g.m_280056_(this.f_96547_, clip(this.info.teamName(), 18), this.guiLeft + 76, y, SUBTITLE, false);
            y += fh + 1;
            // Status priority: an active timer shows green, otherwise a claimed banner shows red,
            // otherwise the banner is called decorative.
            int statusColor = this.info.timerActive() ? GREEN : this.info.claimed() ? RED : SUBTITLE;
            String status = this.info.timerActive() ? "Protected radius active"
                    : this.info.claimed() ? "Banner needs a valid support block" : "Decorative banner";
            g.m_280056_(this.f_96547_, "Status:", this.guiLeft + 24, y, TEXT, false);
            g.m_280056_(this.f_96547_, status, this.guiLeft + 76, y, statusColor, false);
            y += fh + 1;
            g.m_280056_(this.f_96547_, "Claim owner:", this.guiLeft + 24, y, TEXT, false);
            g.m_280056_(this.f_96547_, clip(this.info.teamName(), 14), this.guiLeft + 92, y, SUBTITLE, false);
            y += fh + 1;
            g.m_280056_(this.f_96547_, "Range:", this.guiLeft + 24, y, TEXT, false);
            g.m_280056_(this.f_96547_, this.info.range() + " blocks", this.guiLeft + 76, y,
                    this.info.range() > 0 ? GREEN : RED, false);
            y += fh + 1;
            this.drawCenteredNoShadow(g, this.resourceHint(), midX, y, TEXT);

            y += fh + 3;
            // A 1-pixel dark frame and light fill behind the cloth, which is drawn from a 128x80
            // texture region scaled down to 64x40.
            g.m_280509_(midX - 32, y - 2, midX + 32, y + 42, 0xFF6B4A33);
            g.m_280509_(midX - 31, y - 1, midX + 31, y + 41, 0xFFEFDFBE);
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            g.m_280411_(NationBannerRenderer.clothTexture(this.nationId), midX - 32, y, 64, 40, 0f, 0f, 128, 80, 256, 256);
        }

        // The length check keeps a stale index from reading past the arrays after they shrink. The
        // popup is placed right of the panel at the row where its icon was clicked.
        if (this.permOpenIndex >= 0 && this.permOpenIndex < this.entryNames.length) {
            int windowX = this.guiLeft + X_SIZE + PERM_WINDOW_BORDER;
            int windowY = this.permOpenY;
            String username = this.allowedPlayers[this.permOpenIndex].m_94155_();
            boolean team = isTeamEntry(username);
            // The "t/" prefix is dropped for display, so "t/Red" shows as "Red".
            if (team) username = username.substring(2);
            this.drawPermissionsWindow(g, mouseX, mouseY, windowX, windowY,
                    team ? "Warband access" : "Player access", username,
                    perm -> perm.in(this.entryPerms[this.permOpenIndex]), true);
        }

        if (this.defaultPermissionsOpen) {
            int windowX = this.guiLeft + X_SIZE + PERM_WINDOW_BORDER;
            int windowY = this.guiTop + Y_SIZE - PERM_WINDOW_HEIGHT;
            this.drawPermissionsWindow(g, mouseX, mouseY, windowX, windowY,
                    "Default access", "All players", perm -> perm.in(this.defaultPerms), false);
        }

        // Registered widgets are drawn after the panel and popups, and the tooltips after that so
        // they stay on top.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Only one tooltip is shown per frame; the first matching case in this chain wins.
        if (this.permMouseoverIndex >= 0) {
            boolean team = isTeamEntry(this.allowedPlayers[this.permMouseoverIndex].m_94155_());
            g.m_280557_(this.f_96547_, Component.m_237113_(team ? "Warband access" : "Player access"), mouseX, mouseY);
        } else if (this.defaultPermsButton.m_198029_()) {
            g.m_280557_(this.f_96547_, Component.m_237113_(this.info.playerSpecific()
                            ? "Default access" : "Reset required reputation to default (1)"), mouseX, mouseY);
        } else if (this.addSlotButton.m_198029_()) {
            g.m_280557_(this.f_96547_, Component.m_237113_(this.info.playerSpecific()
                    ? "Add whitelist slot" : "Raise required reputation"), mouseX, mouseY);
        } else if (this.removeSlotButton.m_198029_()) {
            g.m_280557_(this.f_96547_, Component.m_237113_(this.info.playerSpecific()
                    ? "Remove whitelist slot" : "Lower required reputation"), mouseX, mouseY);
        } else if (this.selfProtectionButton.m_198029_()) {
            g.m_280557_(this.f_96547_, Component.m_237113_("Banner self-protection: "
                    + (this.info.selfProtection() ? "ON" : "OFF")), mouseX, mouseY);
        } else if (this.modeButton.m_274382_()) {
            g.m_280557_(this.f_96547_, Component.m_237113_("Switch between warband and whitelist protection"), mouseX, mouseY);
        }
    }

    private void drawPermissionsWindow(GuiGraphics g, int mouseX, int mouseY, int windowX, int windowY,
                                       String boxTitle, String boxSubtitle, Predicate<BannerPermission> enabled,
                                       boolean includeFull) {
        // Draws a translucent shadow shifted by 2 pixels (half the border), then a 1-pixel frame,
        // then the fill.
        g.m_280509_(windowX + PERM_WINDOW_BORDER / 2, windowY + PERM_WINDOW_BORDER / 2,
                windowX + PERM_WINDOW_WIDTH + PERM_WINDOW_BORDER / 2, windowY + PERM_WINDOW_HEIGHT + PERM_WINDOW_BORDER / 2, 0x66000000);
        g.m_280509_(windowX - 1, windowY - 1, windowX + PERM_WINDOW_WIDTH + 1, windowY + PERM_WINDOW_HEIGHT + 1, PERM_WINDOW_BORDER_COLOR);
        g.m_280509_(windowX, windowY, windowX + PERM_WINDOW_WIDTH, windowY + PERM_WINDOW_HEIGHT, PERM_WINDOW_FILL);

        g.m_280056_(this.f_96547_, boxTitle, windowX + 4, windowY + 4, GuiColors.HEADING, false);
        g.m_280056_(this.f_96547_, boxSubtitle, windowX + 4, windowY + 14, SUBTITLE, false);

        RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        int x = windowX + 4;
        int y = windowY + 32;
        this.mouseOverPermission = null;
        // Icons are laid out 14 pixels apart starting 32 pixels into the window, with 4 extra
        // pixels after FULL to set it apart from the single permissions.
        for (BannerPermission perm : BannerPermission.values()) {
            if (!includeFull && perm == BannerPermission.FULL) continue;
            if (mouseX >= x && mouseX < x + PERM_ICON_WIDTH && mouseY >= y && mouseY < y + PERM_ICON_WIDTH) {
                this.mouseOverPermission = perm;
            }
            // Sprite column: 200 when enabled and 220 when not, plus 10 when hovered; the row is
            // 160 + ordinal * 10. For example, a disabled, hovered permission with ordinal 2 uses
            // u 230, v 180.
            g.m_280163_(TEXTURE, x, y, 200f + (enabled.test(perm) ? 0f : 20f) + (this.mouseOverPermission == perm ? 10f : 0f),
                    160f + perm.ordinal() * 10f, PERM_ICON_WIDTH, PERM_ICON_WIDTH, 256, 256);
            x += 14;
            if (perm == BannerPermission.FULL) x += 4;
        }
        // The hovered permission's display name is wrapped to 142 pixels under the icon row.
        if (this.mouseOverPermission != null) {
            g.m_280554_(this.f_96547_, Component.m_237113_(this.mouseOverPermission.displayName()),
                    windowX + 4, windowY + 47, 142, TEXT);
        }
    }

    /**
     * Outer border, inner fill, then two translucent dark 1-pixel lines on the top and left edges
     * to give an inset look.
     */
    private void drawFieldInset(GuiGraphics g, int x, int y, int w, int h) {
        g.m_280509_(x, y, x + w, y + h, FIELD_BORDER);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, FIELD_FILL);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + 2, 0x2E000000);
        g.m_280509_(x + 1, y + 1, x + 2, y + h - 1, 0x2E000000);
    }

    private void drawCenteredNoShadow(GuiGraphics g, String text, int centerX, int y, int color) {
        g.m_280056_(this.f_96547_, text, centerX - this.f_96547_.m_92895_(text) / 2, y, color, false);
    }

    /**
     * Wraps to the given width and centres each line on its own; returns the y just below the last
     * line.
     */
    private int drawCenteredWrapped(GuiGraphics g, String text, int centerX, int y, int width, int color) {
        for (var line : this.f_96547_.m_92923_(Component.m_237113_(text), width)) {
            g.m_280649_(this.f_96547_, line, centerX - this.f_96547_.m_92724_(line) / 2, y, color, false);
            y += this.f_96547_.f_92714_;
        }
        return y;
    }

    private String resourceHint() {
        // Support tier by range (8, 16, 32, 64); any other range, 0 included, falls to the generic
        // hint.
        return switch (this.info.range()) {
            case 8 -> "Support: Copper resource block";
            case 16 -> "Support: Iron resource block";
            case 32 -> "Support: Gold resource block";
            case 64 -> "Support: Emerald/Diamond resource block";
            default -> "Needs an upright resource-block support";
        };
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click on the scroll bar starts a drag and is consumed before anything else sees
        // it.
        if (button == 0 && this.info.playerSpecific()
                && mouseX >= this.guiLeft + SCROLL_BAR_X && mouseX < this.guiLeft + SCROLL_BAR_X + SCROLL_BAR_WIDTH
                && mouseY >= this.guiTop + SCROLL_BAR_Y && mouseY < this.guiTop + SCROLL_BAR_Y + SCROLL_BAR_HEIGHT) {
            this.isScrolling = true;
            this.updateScrollFromMouse(mouseY);
            return true;
        }
        super.m_6375_(mouseX, mouseY, button);
        // Warband mode has no slots or popups of its own, so it stops after the base handling and
        // reports the click handled.
        if (!this.info.playerSpecific()) return true;

        for (int i = 1; i < this.allowedPlayers.length; i++) {
            EditBox box = this.allowedPlayers[i];
            // A focused box that has scrolled out of view loses focus here, and its pending name
            // check still runs.
            if (!box.m_94213_()) {
                if (box.m_93696_()) {
                    box.m_93692_(false);
                    if (this.checkNames[i]) {
                        this.checkNameValid(i);
                        this.checkNames[i] = false;
                    }
                }
                continue;
            }
            // Hit-tested by hand, because boxes are moved on every frame; only the clicked box
            // receives the click, and all others lose focus.
            boolean focused = mouseX >= box.m_252754_() && mouseX < box.m_252754_() + box.m_5711_()
                    && mouseY >= box.m_252907_() && mouseY < box.m_252907_() + box.m_93694_();
            if (focused) box.m_6375_(mouseX, mouseY, button);
            box.m_93692_(focused);
            // Leaving a box is what triggers validation of text typed since the last check.
            if (!box.m_93696_() && this.checkNames[i]) {
                this.checkNameValid(i);
                this.checkNames[i] = false;
            }
            // Clicking into a box that shows INVALID_NAME clears it so a new name can be typed.
            if (box.m_93696_() && this.invalidNames[i]) {
                this.invalidNames[i] = false;
                box.m_94202_(FIELD_TEXT);
                this.setBoxValue(box, "");
                this.entryNames[i] = null;
            }
        }

        // Relies on the hover index from the last render pass; opening an entry popup closes the
        // default one.
        if (this.permMouseoverIndex >= 0) {
            this.permOpenIndex = this.permMouseoverIndex;
            this.permOpenY = this.permMouseoverY;
            this.permMouseoverIndex = -1;
            this.permMouseoverY = -1;
            this.defaultPermissionsOpen = false;
            this.buttonSound();
            return true;
        }

        if (this.permOpenIndex >= 0) {
            // A click outside the open entry popup closes it and is consumed, so it does not also
            // act on whatever lies underneath.
            double dx = mouseX - (this.guiLeft + X_SIZE + PERM_WINDOW_BORDER);
            double dy = mouseY - this.permOpenY;
            if (dx < 0 || dx >= PERM_WINDOW_WIDTH || dy < 0 || dy >= PERM_WINDOW_HEIGHT) {
                this.permOpenIndex = -1;
                this.permOpenY = -1;
                return true;
            }
            if (this.mouseOverPermission != null) {
                int perms = this.entryPerms[this.permOpenIndex];
                // FULL toggles between FULL alone and nothing; adding any other permission removes
                // FULL. For example, FULL then clicking permission X leaves just X. The change
                // stays local until the next sendEdit call.
                if (this.mouseOverPermission == BannerPermission.FULL) {
                    perms = BannerPermission.FULL.in(perms) ? 0 : BannerPermission.FULL.bitFlag;
                } else if (this.mouseOverPermission.in(perms)) {
                    perms &= ~this.mouseOverPermission.bitFlag;
                } else {
                    perms = (perms & ~BannerPermission.FULL.bitFlag) | this.mouseOverPermission.bitFlag;
                }
                this.entryPerms[this.permOpenIndex] = perms;
                this.buttonSound();
                return true;
            }
        }

        if (this.defaultPermissionsOpen) {
            double dx = mouseX - (this.guiLeft + X_SIZE + PERM_WINDOW_BORDER);
            double dy = mouseY - (this.guiTop + Y_SIZE - PERM_WINDOW_HEIGHT);
            boolean outside = dx < 0 || dx >= PERM_WINDOW_WIDTH || dy < 0 || dy >= PERM_WINDOW_HEIGHT;
            // Clicking the default button itself does not close the popup, even though it lies
            // outside the window.
            if (outside && !this.defaultPermsButton.m_5953_(mouseX, mouseY)) {
                this.defaultPermissionsOpen = false;
                return true;
            }
            if (this.mouseOverPermission != null) {
                // XOR toggles one bit, and the mask keeps FULL out of defaultPerms; unlike entry
                // toggles, this one is sent at once.
                this.defaultPerms = (this.defaultPerms ^ this.mouseOverPermission.bitFlag) & BannerPermission.NON_FULL_MASK;
                this.sendEdit();
                this.buttonSound();
                return true;
            }
        }
        return true;
    }

    @Override public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // While a drag that began on the scroll bar is active, moving the mouse drags the handle.
        if (this.isScrolling) {
            this.updateScrollFromMouse(mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing any mouse button ends the scroll-bar drag.
        this.isScrolling = false;
        return super.m_6348_(mouseX, mouseY, button);
    }

    private void updateScrollFromMouse(double mouseY) {
        int min = this.guiTop + SCROLL_BAR_Y;
        int max = min + SCROLL_BAR_HEIGHT;
        // Centres the 17-pixel handle on the cursor. With guiTop 0 the range is 132 - 17 = 115, so
        // mouseY 134 gives (134 - 68 - 8.5) / 115 = 0.5; values beyond the bar clamp to 0 or 1.
        this.currentScroll = (float) ((mouseY - min - SCROLL_WIDGET_HEIGHT / 2.0) / (max - min - SCROLL_WIDGET_HEIGHT));
        this.currentScroll = Mth.m_14036_(this.currentScroll, 0f, 1f);
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (this.info.playerSpecific()) {
            // Each wheel notch moves one row. For example, 10 slots give maxScroll 4, so a notch
            // changes the scroll by 0.25, and a positive delta moves toward the top.
            int maxScroll = this.allowedPlayers.length - VISIBLE_SLOTS;
            if (delta != 0 && maxScroll > 0) {
                int step = delta > 0 ? 1 : -1;
                this.currentScroll = Mth.m_14036_(this.currentScroll - (float) step / maxScroll, 0f, 1f);
            }
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Focused text fields see keys first, so typing in a box never reaches the popup-closing
        // or base handling below.
        if (this.alignmentField.m_94213_() && this.alignmentField.m_7933_(keyCode, scanCode, modifiers)) return true;
        for (int i = 1; i < this.allowedPlayers.length; i++) {
            EditBox box = this.allowedPlayers[i];
            if (box.m_94213_() && box.m_93696_() && box.m_7933_(keyCode, scanCode, modifiers)) return true;
        }
        // 256 is GLFW's Escape key code; either it or the f_92092_ key mapping closes an open
        // popup before the base handler sees the key.
        boolean closeKey = keyCode == 256 || (this.f_96541_ != null && this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode));
        if (this.permOpenIndex >= 0 && closeKey) {
            this.permOpenIndex = -1;
            this.permOpenY = -1;
            return true;
        }
        if (this.defaultPermissionsOpen && closeKey) {
            this.defaultPermissionsOpen = false;
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override public boolean m_5534_(char codePoint, int modifiers) {
        // Typed characters go to the reputation field or the focused whitelist box, skipping slot
        // 0.
        if (this.alignmentField.m_94213_() && this.alignmentField.m_5534_(codePoint, modifiers)) return true;
        for (int i = 1; i < this.allowedPlayers.length; i++) {
            EditBox box = this.allowedPlayers[i];
            if (box.m_94213_() && box.m_93696_() && box.m_5534_(codePoint, modifiers)) return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    private void buttonSound() {
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0f));
    }

    @Override public void m_7861_() {
        // Final commit and send, so box texts that were never validated by a focus change still go
        // out.
        this.commitEntries();
        this.sendEdit();
        super.m_7861_();
    }

    /**
     * Copies each box's trimmed text into entryNames, even without a prior check. Invalid slots,
     * blank boxes and the INVALID_NAME text become null, and any kept name with no permission bits
     * gets FULL.
     */
    private void commitEntries() {
        for (int i = 1; i < this.allowedPlayers.length; i++) {
            String text = this.allowedPlayers[i].m_94155_().trim();
            if (this.invalidNames[i] || text.isBlank() || text.equals(INVALID_NAME)) {
                this.entryNames[i] = null;
            } else {
                this.entryNames[i] = text;
                if ((this.entryPerms[i] & BannerPermission.ALL_MASK) == 0) {
                    this.entryPerms[i] = BannerPermission.FULL.bitFlag;
                }
            }
        }
    }

    private void sendEdit() {
        // Uses the same blank or unparseable fallback as stepReputation; for example, a field
        // showing only "." sends info.alignment.
        float alignment = this.info.alignment();
        try {
            if (!this.alignmentField.m_94155_().isBlank()) alignment = Float.parseFloat(this.alignmentField.m_94155_());
        } catch (NumberFormatException ignored) {}
        this.commitEntries();
        String[] names = new String[this.entryNames.length];
        // Null names are sent as empty strings, keeping every slot position in the arrays sent.
        for (int i = 0; i < this.entryNames.length; i++) names[i] = this.entryNames[i] == null ? "" : this.entryNames[i];
        // A copy of entryPerms is sent, so later toggles here do not change the array already
        // handed to the network call.
        NpcNetworking.sendBannerClaimEdit(this.entityId, this.info.playerSpecific(), this.info.selfProtection(),
                alignment, names, this.entryPerms.clone(), this.defaultPerms);
    }

    private static String trimFloat(float value) {
        // Whole values drop the decimal part; for example, 5.0 gives "5" while 2.5 stays "2.5".
        return value == (int) value ? Integer.toString((int) value) : Float.toString(value);
    }

    private static String clip(String text, int max) {
        // Keeps the result at most max characters including the dots; for example, a 23-character
        // name with max 18 becomes its first 15 characters plus "...".
        return text.length() <= max ? text : text.substring(0, Math.max(0, max - 3)) + "...";
    }

    @Override public boolean m_7043_() { return false; }

    /** 7x7 button; the id picks the sprite column, the state the row (inactive, normal, hovered). */
    private static class SlotButton extends net.minecraft.client.gui.components.AbstractWidget {
        /**
         * Picks the sprite column; the add button uses 0 and the remove button uses 1.
         */
        private final int id;
        private final Runnable onPress;

        SlotButton(int x, int y, int id, Runnable onPress) {
            super(x, y, 7, 7, Component.m_237119_());
            this.id = id;
            this.onPress = onPress;
        }

        @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            // Row 0 when f_93623_ is false, which refreshWidgets sets from the slot limits,
            // otherwise row 2 when hovered and row 1 when not.
            int state = !this.f_93623_ ? 0 : (this.m_198029_() ? 2 : 1);
            g.m_280163_(TEXTURE, this.m_252754_(), this.m_252907_(), 226 + this.id * 7, state * 7, 7, 7, 256, 256);
        }

        @Override public void m_5716_(double mouseX, double mouseY) { this.onPress.run(); }
        @Override protected void m_168797_(net.minecraft.client.gui.narration.NarrationElementOutput out) {}
    }

    /** 16x16 icon sprite: rows for activated/deactivated, columns for normal/hovered. */
    private static class BannerIconButton extends net.minecraft.client.gui.components.AbstractWidget {
        private final int iconU;
        private final int iconV;
        private final Runnable onPress;
        /**
         * Set from outside: from selfProtection in refreshWidgets, or fixed to true for the
         * default-permissions button.
         */
        boolean activated;

        BannerIconButton(int x, int y, int iconU, int iconV, Runnable onPress) {
            super(x, y, 16, 16, Component.m_237113_("Banner icon button"));
            this.iconU = iconU;
            this.iconV = iconV;
            this.onPress = onPress;
        }

        @Override protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
            // State 0..3 picks the quadrant. Bit 1 selects the deactivated row and bit 0 the
            // hovered column. For example, the self-protection icon at (212, 100), when off and
            // hovered, is state 3 and draws from u 228, v 116.
            int state = (this.activated ? 0 : 2) + (this.m_198029_() ? 1 : 0);
            g.m_280163_(TEXTURE, this.m_252754_(), this.m_252907_(),
                    this.iconU + (state % 2) * this.f_93618_, this.iconV + (state / 2) * this.f_93619_,
                    this.f_93618_, this.f_93619_, 256, 256);
        }

        @Override public void m_5716_(double mouseX, double mouseY) { this.onPress.run(); }
        @Override protected void m_168797_(net.minecraft.client.gui.narration.NarrationElementOutput output) {
            this.m_168802_(output);
        }
    }
}
