/*
 * Replaces the main menu with a themed screen: a cover-fitted background image, a dark gradient
 * panel at the lower left holding seven buttons, the title right-aligned in the bottom corner, and
 * a centred announcement box at the top. The buttons are RomanButton instances that draw their own
 * framed gradient, and their handlers open the usual world, multiplayer, options and mod screens,
 * connect straight to one fixed server, ask before opening an external invite page, or quit.
 * Button positions come from the screen size when they are added, while the panel and text read
 * the size again on every frame.
 */
package me.cysano.nativesandromans.client;

import java.time.LocalDate;
import java.time.ZoneId;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.ModListScreen;

public class RomanTitleScreen extends Screen {
    private static final ResourceLocation BACKGROUND =
            new ResourceLocation("nativesandromans", "textures/gui/title/background.png");
    private static final String DISCORD_URL = "https://community.example/invite";
    private static final String OFFICIAL_SERVER_ADDRESS = "203.0.113.10:25602";
    private static final LocalDate RELEASE_DATE = LocalDate.of(2026, 7, 20);
    private static final ZoneId RELEASE_TIME_ZONE = ZoneId.of("Europe/Brussels");
    private static final int TEXTURE_WIDTH = 960;
    private static final int TEXTURE_HEIGHT = 540;

    public RomanTitleScreen() {
        super(Component.m_237113_("ROTO: Rome"));
    }

    @Override
    protected void m_7856_() {
        // Two columns plus the gap fill the full-width row: at the cap of 216 each button is (216
        // - 6 - 8) / 2 = 101 wide, and 101 + 6 + 101 = 208 = panelWidth - 8. On narrow screens the
        // panel shrinks to keep 8px on each side.
        int panelWidth = Math.min(216, this.f_96543_ - 16);
        int buttonGap = 6;
        int buttonWidth = (panelWidth - buttonGap - 8) / 2;
        int left = 16;
        int right = left + buttonWidth + buttonGap;
        // Four rows at 24px steps end at height - 100 + 72 + 20 = height - 8, which stays inside
        // the panel drawn from height - 108 to height - 4.
        int firstRow = this.f_96544_ - 100;

        this.m_142416_(new RomanButton(left, firstRow, panelWidth - 8, 20,
                Component.m_237113_("Join Official Server"), button -> connectToOfficialServer(), true));
        this.m_142416_(new RomanButton(left, firstRow + 24, buttonWidth, 20,
                Component.m_237113_("Singleplayer"), button -> this.f_96541_.m_91152_(new SelectWorldScreen(this))));
        this.m_142416_(new RomanButton(right, firstRow + 24, buttonWidth, 20,
                Component.m_237113_("Multiplayer"), button -> this.f_96541_.m_91152_(new JoinMultiplayerScreen(this))));
        this.m_142416_(new RomanButton(left, firstRow + 48, buttonWidth, 20,
                Component.m_237113_("Options"), button ->
                this.f_96541_.m_91152_(new OptionsScreen(this, this.f_96541_.f_91066_))));
        this.m_142416_(new RomanButton(right, firstRow + 48, buttonWidth, 20,
                Component.m_237113_("Mods"), button -> this.f_96541_.m_91152_(new ModListScreen(this))));
        // The handler comes from ConfirmLinkScreen rather than a lambda, so the player is shown a
        // confirmation prompt before the page opens.
        this.m_142416_(new RomanButton(left, firstRow + 72, buttonWidth, 20,
                Component.m_237113_("Discord"),
                ConfirmLinkScreen.m_274609_(DISCORD_URL, this, true)));
        this.m_142416_(new RomanButton(right, firstRow + 72, buttonWidth, 20,
                Component.m_237113_("Quit"), button -> this.f_96541_.m_91395_()));
    }

    private void connectToOfficialServer() {
        // The address is parsed by ServerAddress and passed with a fresh ServerData entry, so
        // joining works without the server being in the player's saved list.
        ServerData serverData = new ServerData("ROTO: Rome Official", OFFICIAL_SERVER_ADDRESS, false);
        ConnectScreen.m_278792_(this, this.f_96541_, ServerAddress.m_171864_(OFFICIAL_SERVER_ADDRESS), serverData, false);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Order matters: the background goes first, the panel next, and super draws the buttons
        // last so they sit on top of the panel.
        this.renderCoverBackground(graphics);

        int panelRight = Math.min(232, this.f_96543_ - 4);
        // The panel starts at x = 8, 8px left of the buttons. Its right edge, min(232, width - 4),
        // is 8px past the widest row at full size. A 1px gold line marks the top and a darker 1px
        // line the bottom.
        graphics.m_280024_(8, this.f_96544_ - 108, panelRight, this.f_96544_ - 4, 0xB0340C0C, 0xD0180707);
        graphics.m_280509_(8, this.f_96544_ - 108, panelRight, this.f_96544_ - 107, 0xFFE0B15B);
        graphics.m_280509_(8, this.f_96544_ - 5, panelRight, this.f_96544_ - 4, 0xFF6F321E);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // The title's x is the screen width minus its measured text width minus 6, so it stays
        // right-aligned whatever its length.
        graphics.m_280056_(this.f_96547_, "ROTO: Rome", this.f_96543_ - this.f_96547_.m_92895_("ROTO: Rome") - 6,
                this.f_96544_ - 12, 0xD8E8D5B5, true);

        this.renderAnnouncement(graphics);
    }

    private void renderAnnouncement(GuiGraphics graphics) {
        // The date is taken in a fixed zone, so the text changes at midnight there and not at the
        // player's local midnight.
        String line1 = releaseAnnouncement(LocalDate.now(RELEASE_TIME_ZONE));
        String line2 = "Join the Discord for more info.";
        // The box is 28px wider than the longer line, 14px on each side, but never wider than the
        // screen minus 8.
        int boxWidth = Math.min(this.f_96543_ - 8,
                Math.max(this.f_96547_.m_92895_(line1), this.f_96547_.m_92895_(line2)) + 28);
        int cx = this.f_96543_ / 2;
        int x0 = cx - boxWidth / 2;
        int x1 = cx + boxWidth / 2;
        int top = 8;
        int bottom = top + 30;

        graphics.m_280024_(x0, top, x1, bottom, 0xC0340C0C, 0xD0180707);
        graphics.m_280509_(x0, top, x1, top + 1, 0xFFE0B15B);
        graphics.m_280509_(x0, bottom - 1, x1, bottom, 0xFF6F321E);
        graphics.m_280137_(this.f_96547_, line1, cx, top + 6, 0xFFFFE7A8);
        graphics.m_280137_(this.f_96547_, line2, cx, top + 17, 0xFFF5DEB3);
    }

    /**
     * Takes the date as a parameter so any day can be checked. isBefore is false on the release
     * day itself, so that day already shows the open message.
     */
    static String releaseAnnouncement(LocalDate currentDate) {
        return currentDate.isBefore(RELEASE_DATE) ? "ROTO: Rome releases July 20th, 2026" : "ROTO: Rome is now open!";
    }

    private void renderCoverBackground(GuiGraphics graphics) {
        // Crops the texture to the screen's aspect ratio and centres it. At 480x240 (ratio 2.0 >
        // 1.78) the visible height is 960 / 2 = 480, so v = 30 and 30 rows are cut top and bottom.
        // At 320x240 the visible width is round(540 * 1.333) = 720, so u = 120.
        double screenAspect = (double) this.f_96543_ / this.f_96544_;
        double textureAspect = (double) TEXTURE_WIDTH / TEXTURE_HEIGHT;
        if (screenAspect > textureAspect) {
            int visibleHeight = Math.max(1, (int) Math.round(TEXTURE_WIDTH / screenAspect));
            float v = (TEXTURE_HEIGHT - visibleHeight) / 2.0F;
            graphics.m_280411_(BACKGROUND, 0, 0, this.f_96543_, this.f_96544_, 0.0F, v,
                    TEXTURE_WIDTH, visibleHeight, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        } else {
            int visibleWidth = Math.max(1, (int) Math.round(TEXTURE_HEIGHT * screenAspect));
            float u = (TEXTURE_WIDTH - visibleWidth) / 2.0F;
            graphics.m_280411_(BACKGROUND, 0, 0, this.f_96543_, this.f_96544_, u, 0.0F,
                    visibleWidth, TEXTURE_HEIGHT, TEXTURE_WIDTH, TEXTURE_HEIGHT);
        }
    }

    /**
     * Always returning false keeps this menu from being dismissed, since there is no screen behind
     * it.
     */
    @Override
    public boolean m_6913_() {
        return false;
    }

    /**
     * The primary flag only changes colours. The six-argument constructor defaults to a normal
     * button.
     */
    private static final class RomanButton extends Button {
        private final boolean primary;

        private RomanButton(int x, int y, int width, int height, Component label, OnPress onPress) {
            this(x, y, width, height, label, onPress, false);
        }

        private RomanButton(int x, int y, int width, int height, Component label, OnPress onPress,
                            boolean primary) {
            super(x, y, width, height, label, onPress, f_252438_);
            this.primary = primary;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Hover takes precedence over primary for all three colours, so a hovered button looks
            // the same whether or not it is primary.
            int outer = this.m_198029_() ? 0xFFFFDC82 : this.primary ? 0xFFF0C56A : 0xFFD1A04F;
            int upper = this.m_198029_() ? 0xEEA83727 : this.primary ? 0xEE9A3024 : 0xE8681B18;
            int lower = this.m_198029_() ? 0xEE711A12 : this.primary ? 0xEE68170F : 0xE846100E;

            // A solid outer fill acts as a 1px border, the gradient is inset 1px inside it, and a
            // 1px highlight line sits 3px in from the top.
            graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_,
                    this.m_252907_() + this.f_93619_, outer);
            graphics.m_280024_(this.m_252754_() + 1, this.m_252907_() + 1,
                    this.m_252754_() + this.f_93618_ - 1, this.m_252907_() + this.f_93619_ - 1, upper, lower);
            graphics.m_280509_(this.m_252754_() + 3, this.m_252907_() + 3,
                    this.m_252754_() + this.f_93618_ - 3, this.m_252907_() + 4,
                    this.m_198029_() ? 0x88FFD78A : 0x557D3A24);

            // Inactive buttons get grey text. The 8px-tall text is centred vertically by (height -
            // 8) / 2, which is 6 for a 20px button.
            int color = this.f_93623_ ? (this.m_198029_() ? 0xFFFFE7A8 : 0xFFF5DEB3) : 0xFF8D8170;
            graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                    this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, color);
        }
    }
}
