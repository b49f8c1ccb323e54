/*
 * Shows a trader's buy row, sell row and coin balance over a container menu, and turns clicks into
 * numbered button ids sent for the open menu. Each frame, drawing the rows resets hoveredOffer to
 * the offer under the mouse, and that item's tooltip is drawn last so it sits on top. Buy slots
 * send their index 0 to 8, while the sell button and the forge tab (added only when isSmith() is
 * true) send TradeMenu constants. Slot geometry is repeated in renderOfferRow and in the click
 * handler, so both must change together.
 */
package me.cysano.nativesandromans.gui;

import java.util.List;

import me.cysano.nativesandromans.data.TradeOffer;
import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public class TradeScreen extends AbstractContainerScreen<TradeMenu> {
    private static final ResourceLocation TEXTURE = new ResourceLocation("nativesandromans", "textures/gui_roman/npc/trade.png");
    private TradeSellButton sellButton;
    private ItemStack hoveredOffer = ItemStack.f_41583_;

    public TradeScreen(TradeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // 176 by 270 is the size passed to GuiChrome.panel and to the texture draw; the next pair
        // is where the foreground method draws f_169604_.
        this.f_97726_ = 176;
        this.f_97727_ = 270;
        this.f_97730_ = 8;
        this.f_97731_ = 176;
    }

    protected void m_7856_() {
        super.m_7856_();
        // Positions are offsets from f_97735_ and f_97736_, the same origin the offer slots use.
        this.sellButton = this.m_142416_(new TradeSellButton(this.f_97735_ + 150, this.f_97736_ + 164, button -> {
            if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, TradeMenu.SELL_BUTTON);
            }
        }));
        if (this.f_97732_.isSmith()) {
            // x = left + 176 - 4 places the 25 pixel wide tab from left+172 to left+197, so it
            // sticks 21 pixels out past the panel's right edge.
            this.m_142416_(new SmithyTabButton(this.f_97735_ + this.f_97726_ - 4, this.f_97736_ + 40, new ItemStack(Items.f_42146_), Component.m_237113_("Visit the forge"), button -> {
                if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                    this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, TradeMenu.FORGE_BUTTON);
                }
            }));
        }
    }

    @Override
    protected void m_7286_(GuiGraphics guiGraphics, float partialTick, int mouseX, int mouseY) {
        GuiChrome.panel(guiGraphics, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_);
        guiGraphics.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0.0F, 0.0F, this.f_97726_, this.f_97727_, 512, 512);
    }

    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(guiGraphics);
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        // Recomputed every frame, so the sell button goes inactive, and TradeSellButton picks
        // sprite 0, while isHostile() is true or getSellValue() is 0 or less.
        this.sellButton.f_93623_ = !this.f_97732_.isHostile() && this.f_97732_.getSellValue() > 0;
        this.renderOffers(guiGraphics, mouseX, mouseY);
        this.m_280072_(guiGraphics, mouseX, mouseY);
        if (!this.hoveredOffer.m_41619_()) {
            guiGraphics.m_280153_(this.f_96547_, this.hoveredOffer, mouseX, mouseY);
        }
    }

    private void renderOffers(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Cleared first so a tooltip appears only while the mouse is over a slot during this
        // frame.
        this.hoveredOffer = ItemStack.f_41583_;
        this.renderOfferRow(guiGraphics, mouseX, mouseY, this.f_97732_.getBuyTrades(), 40, true);
        this.renderOfferRow(guiGraphics, mouseX, mouseY, this.f_97732_.getSellTrades(), 92, false);
    }

    private void renderOfferRow(GuiGraphics guiGraphics, int mouseX, int mouseY, List<TradeOffer> offers, int rowY, boolean highlightHover) {
        // At most nine offers per row, 18 pixels apart from left+8: slot 8 spans left+152 to
        // left+168, inside the 176 wide panel.
        for(int i = 0; i < Math.min(9, offers.size()); ++i) {
            TradeOffer offer = offers.get(i);
            int x = this.f_97735_ + 8 + i * 18;
            int y = this.f_97736_ + rowY;
            ItemStack display = offer.getItem();
            guiGraphics.m_280480_(display, x, y);
            guiGraphics.m_280370_(this.f_96547_, display, x, y);
            boolean available = !this.f_97732_.isHostile() && offer.isUnlocked(this.f_97732_.getReputationTier());

            if (!available) {
                guiGraphics.m_280509_(x, y, x + 16, y + 16, -1610612736);
            }

            String price = available ? Integer.toString(offer.getCoinValue()) : "Locked";
            int color = available ? GuiColors.TRADE_INK : GuiColors.DANGER;
            // Prices wider than 16 pixels, the slot width, are drawn at half size.
            float pScale = this.f_96547_.m_92895_(price) > 16 ? 0.5F : 1.0F;
            guiGraphics.m_280168_().m_85836_();
            guiGraphics.m_280168_().m_85841_(pScale, pScale, 1.0F);
            // Coordinates are divided by pScale because the pose is scaled. With x = 100 and scale
            // 0.5, pX = 216 - w/2, which lands at 108 - w/4 on screen and so centres text of
            // scaled width w/2 under the slot middle at x + 8.
            int pX = Math.round((x + 8) / pScale) - this.f_96547_.m_92895_(price) / 2;
            int pY = Math.round((y + 22) / pScale);
            guiGraphics.m_280056_(this.f_96547_, price, pX, pY, color, false);
            guiGraphics.m_280168_().m_85849_();
            // Only the buy row gets the outline, and only for offers the player can take.
            if (highlightHover && available && mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                guiGraphics.m_280637_(x - 1, y - 1, 18, 18, -1);
            }

            // Tooltips still show for locked offers and for both rows.
            if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                this.hoveredOffer = display;
            }
        }

    }

    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 is handled here. Hits use the same slot squares and availability test as
        // the buy row drawing, and a hit consumes the click even when the id cannot be sent.
        if (button == 0) {
            for(int i = 0; i < Math.min(9, this.f_97732_.getBuyTrades().size()); ++i) {
                int x = this.f_97735_ + 8 + i * 18;
                int y = this.f_97736_ + 40;
                TradeOffer offer = this.f_97732_.getBuyTrades().get(i);
                if (!this.f_97732_.isHostile() && offer.isUnlocked(this.f_97732_.getReputationTier()) && mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, i);
                    }
                    return true;
                }
            }
        }

        return super.m_6375_(mouseX, mouseY, button);
    }

    protected void m_280003_(GuiGraphics guiGraphics, int mouseX, int mouseY) {
        // Coordinates in this method are relative to the panel, unlike renderOfferRow, which adds
        // f_97735_ and f_97736_ itself.
        this.drawFittedCentered(guiGraphics, this.f_96539_, 88, 11, 150, GuiColors.HEADING);
        guiGraphics.m_280056_(this.f_96547_, "Buy", 8, 28, GuiColors.TRADE_INK, false);
        guiGraphics.m_280056_(this.f_96547_, "Trader buys", 8, 79, GuiColors.TRADE_INK, false);
        guiGraphics.m_280056_(this.f_96547_, "Your sell offer", 8, 129, GuiColors.TRADE_INK, false);
        guiGraphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, GuiColors.TRADE_INK, false);
        int balance = this.f_96541_ != null && this.f_96541_.f_91074_ != null ? RomanCoinItem.getInventoryValue(this.f_96541_.f_91074_) : 0;
        guiGraphics.m_280480_(new ItemStack(ModItems.ROMAN_COIN_1CC.get()), 150, 21);
        guiGraphics.m_280056_(this.f_96547_, balance + " cc", 108, 25, GuiColors.TRADE_INK, false);
        int sellValue = this.f_97732_.getSellValue();
        if (sellValue > 0) {
            guiGraphics.m_280056_(this.f_96547_, "Value: " + sellValue + " cc", 100, 169, GuiColors.TRADE_INK, false);
        }

        if (this.f_97732_.isHostile()) {
            guiGraphics.m_280056_(this.f_96547_, "Trade refused: hostile standing", 8, 119, GuiColors.DANGER, false);
        }

    }

    private void drawFittedCentered(GuiGraphics guiGraphics, Component text, int centerX, int y, int maxWidth, int color) {
        int width = this.f_96547_.m_92852_(text);
        // Text that is too wide shrinks to fit, but never below 0.55. Width 200 with max 150 gives
        // 0.75, while width 400 would need 0.375 and is clamped, so it draws 220 pixels wide, past
        // maxWidth.
        float scale = width > maxWidth ? Math.max(0.55F, (float)maxWidth / width) : 1.0F;
        guiGraphics.m_280168_().m_85836_();
        guiGraphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // x is computed in scaled space: for width 200 at scale 0.75, round(88 / 0.75 - 100) = 17,
        // which spans screen x 12.75 to 162.75, centred on 88.
        guiGraphics.m_280614_(this.f_96547_, text, Math.round(centerX / scale - width / 2.0F), Math.round(y / scale), color, false);
        guiGraphics.m_280168_().m_85849_();
    }

    private static class TradeSellButton extends Button {
        TradeSellButton(int x, int y, OnPress press) {
            super(x, y, 18, 18, Component.m_237113_("Sell"), press, Button.f_252438_);
        }

        protected void m_87963_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
            // The column at u 176 holds three 18 pixel states: 0 inactive, 1 active, and 2 active
            // with m_198029_ true, so a hovered active button reads from v 36.
            int state = !this.f_93623_ ? 0 : (this.m_198029_() ? 2 : 1);
            guiGraphics.m_280163_(TradeScreen.TEXTURE, this.m_252754_(), this.m_252907_(), 176.0F, state * 18, 18, 18, 512, 512);
        }
    }
}
