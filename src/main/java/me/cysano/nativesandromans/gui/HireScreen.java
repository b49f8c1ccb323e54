/*
 * Lets the player browse the offers of one captain, see a posed preview entity for each, and send
 * a hire request for the offer on screen. The offer list and the reputation are fixed when the
 * screen is built; only the coin total is read again from the player's inventory. Setup centres
 * the panel and builds the preview. The render and click methods share `selected`, `left` and
 * `top`, and repeat the same button rectangles, so the drawn buttons and their hit boxes line up.
 * Clicking an arrow moves `selected` and rebuilds the preview. Clicking the middle button sends
 * the captain id and the offer index through `NpcNetworking`.
 */
package me.cysano.nativesandromans.gui;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import java.util.List;

import me.cysano.nativesandromans.data.CultureGroup;
import me.cysano.nativesandromans.data.HireOffer;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.NpcRole;
import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.manager.HireManager;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/**
 * Hiring screen for units or workers offered by a captain; an offer can be hired
 * when the player has enough reputation and coin.
 */
public class HireScreen extends Screen {
    private static final ResourceLocation TEXTURE = new ResourceLocation("nativesandromans",
            "textures/gui_roman/npc/unit_trade.png");
    private static final ResourceLocation BUTTONS = new ResourceLocation("nativesandromans",
            "textures/gui_roman/npc/unit_trade_buttons.png");

    /**
     * The hire request carries only this id and the list index, not the offer itself.
     */
    private final int captainEntityId;
    private final String captainName;
    private final String nationName;
    private final int reputation;
    private final String nationId;
    private final List<HireOffer> offers;
    private final boolean workerShop;
    /**
     * Index into `offers`. It starts at 0 and the arrow clicks keep it between 0 and size-1.
     */
    private int selected;
    private int left;
    private int top;
    /**
     * A client-side entity used only for the portrait. It is null when there is no level or no
     * entity could be made.
     */
    private AbstractRecruitEntity previewRecruit;

    public HireScreen(int captainEntityId, String captainName, String nationName, String nationId, CultureGroup culture,
            int reputation, boolean workerShop) {
        super(Component.m_237113_(workerShop ? "Hire workers" : "Hire units"));
        this.captainEntityId = captainEntityId;
        this.captainName = captainName;
        this.nationName = nationName;
        this.nationId = nationId;
        this.reputation = reputation;
        this.workerShop = workerShop;
        // The worker or unit list is chosen once here. Because `reputation` is also final, changes
        // made while the screen is open show only after it is reopened.
        this.offers = workerShop ? HireOffer.workersForNation(nationId, nationName, culture)
                : HireOffer.forNation(nationId, nationName, culture);
    }

    @Override
    protected void m_7856_() {
        // Centres the 220x256 panel. For example, a width of 480 gives left = (480-220)/2 = 130.
        left = (this.f_96543_ - 220) / 2;
        top = (this.f_96544_ - 256) / 2;
        refreshPreview();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(g);
        GuiChrome.panel(g, left, top, 220, 256);
        g.m_280163_(TEXTURE, left, top, 0, 0, 220, 256, 256, 256);

        // `offers.get(selected)` requires a non-empty offer list.
        HireOffer offer = offers.get(selected);
        // The coin value is summed from the inventory every frame and counts as 0 when there is no
        // player. The click handler repeats this same check.
        int coins = this.f_96541_ != null && this.f_96541_.f_91074_ != null ? RomanCoinItem.getInventoryValue(this.f_96541_.f_91074_) : 0;
        boolean eligible = reputation >= offer.requiredReputation() && coins >= offer.cost();

        GuiColors.centered(g, this.f_96547_, captainName, left + 110, top + 11, GuiColors.HEADING);
        GuiColors.centered(g, this.f_96547_, offer.displayName(), left + 138, top + 50, GuiColors.HEADING);
        if (previewRecruit != null) {
            // Draws the preview at scale 27. It is angled by the cursor's offset from the point
            // (left+32, top+82), so it turns toward the mouse.
            InventoryScreen.m_274545_(g, left + 32, top + 110, 27,
                    left + 32 - mouseX, top + 82 - mouseY, previewRecruit);
        }

        g.m_280480_(new ItemStack(ModItems.ROMAN_COIN_1CC.get()), left + 64, top + 65);
        g.m_280056_(this.f_96547_, Integer.toString(offer.cost()), left + 83, top + 69, GuiColors.TRADE_INK, false);
        g.m_280056_(this.f_96547_, "Rep", left + 64, top + 89, GuiColors.MUTED, false);
        g.m_280056_(this.f_96547_, Integer.toString(offer.requiredReputation()), left + 83, top + 89,
                reputation >= offer.requiredReputation() ? GuiColors.TRADE_INK : GuiColors.DANGER, false);
        // Workers get a fixed description and the "legion" offer gets fixed text. Any other offer
        // shows health and damage cut to whole numbers, so 24.5 health shows as "24".
        String stats = workerShop ? workerDescription(offer)
                : offer.id().equals("legion") ? "80 fully equipped troops"
                : (int) offer.health() + " health  " + (int) offer.attackDamage() + " damage";
        g.m_280056_(this.f_96547_, stats, left + 64, top + 108, GuiColors.MUTED, false);

        GuiColors.centered(g, this.f_96547_, nationName + " reputation: " + reputation,
                left + 110, top + 128, GuiColors.TRADE_INK);
        // Button ids 0, 1 and 2 pick the rows of the button sheet. The positions here must match
        // the rectangles in the click handler.
        renderButton(g, mouseX, mouseY, 0, left + 90, top + 144, 12, 19, selected > 0);
        renderButton(g, mouseX, mouseY, 1, left + 102, top + 144, 16, 19, eligible);
        renderButton(g, mouseX, mouseY, 2, left + 118, top + 144, 12, 19, selected < offers.size() - 1);
        // When both checks fail, the reputation shortfall is reported in place of the coin
        // shortfall.
        GuiColors.centered(g, this.f_96547_,
                eligible ? (workerShop ? "Contract for " : "Hire for ") + offer.cost() + " cc"
                : reputation < offer.requiredReputation() ? "More reputation required" : "Not enough coin",
                left + 110, top + 165, eligible ? GuiColors.HEADING : GuiColors.DANGER);
    }

    /**
     * Any id not listed falls back to the generic text.
     */
    private static String workerDescription(HireOffer offer) {
        return switch (offer.id()) {
            case "worker_farmer" -> "Civilian worker with a hoe";
            case "worker_lumberjack" -> "Civilian worker with an axe";
            case "worker_miner" -> "Civilian worker with a pickaxe";
            case "worker_builder" -> "Civilian worker with supplies";
            case "worker_fisherman" -> "Civilian worker with a rod";
            case "worker_cook" -> "Civilian kitchen worker";
            case "worker_animal_farmer" -> "Civilian animal worker";
            default -> "Civilian worker";
        };
    }

    /**
     * Picks the atlas cell by state (0 normal, 1 hovered, 2 disabled) times the width, and by id
     * times 19 for the row. For example, a disabled right arrow (id 2, width 12) reads from u=24,
     * v=38. A disabled button never shows a hover.
     */
    private void renderButton(GuiGraphics g, int mouseX, int mouseY, int id, int x, int y, int width, int height, boolean enabled) {
        boolean hovered = enabled && inside(mouseX, mouseY, x, y, width, height);
        int state = !enabled ? 2 : hovered ? 1 : 0;
        g.m_280163_(BUTTONS, x, y, state * width, id * 19, width, height, 256, 256);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the left button is handled here; other clicks go to the superclass.
        if (button == 0) {
            if (selected > 0 && inside(mouseX, mouseY, left + 90, top + 144, 12, 19)) {
                selected--;
                refreshPreview();
                return true;
            }
            // The arrow is live only while a later offer exists, which matches the enabled flag
            // used when drawing.
            if (selected < offers.size() - 1 && inside(mouseX, mouseY, left + 118, top + 144, 12, 19)) {
                selected++;
                refreshPreview();
                return true;
            }

            HireOffer offer = offers.get(selected);
            int coins = this.f_96541_ != null && this.f_96541_.f_91074_ != null
                    ? RomanCoinItem.getInventoryValue(this.f_96541_.f_91074_) : 0;
            // Eligibility is checked again at click time, so a click on the greyed hire button
            // does nothing.
            if (reputation >= offer.requiredReputation() && coins >= offer.cost()
                    && inside(mouseX, mouseY, left + 102, top + 144, 16, 19)) {
                // The screen stays open and nothing is deducted here.
                NpcNetworking.sendHireUnit(captainEntityId, selected);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * The box is half-open. A button at x=90 with width 12 covers 90 to 101, so x=102 belongs only
     * to the neighbouring hire button.
     */
    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    private void refreshPreview() {
        // There is no preview when there is no client, no level or no offer.
        if (this.f_96541_ == null || this.f_96541_.f_91073_ == null || offers.isEmpty()) {
            previewRecruit = null;
            return;
        }
        HireOffer offer = offers.get(selected);
        // Workers come from `HireManager`. Mounted cavalry use HORSEMAN, archers use BOWMAN, and
        // all other offers use RECRUIT.
        if (HireManager.isWorker(offer)) {
            previewRecruit = HireManager.createWorkerEntity(offer, this.f_96541_.f_91073_);
        } else {
            previewRecruit = (AbstractRecruitEntity) (HireManager.isMountedCavalry(offer)
                    ? ModEntityTypes.HORSEMAN.get()
                    : offer.role() == NpcRole.ARCHER ? ModEntityTypes.BOWMAN.get() : ModEntityTypes.RECRUIT.get())
                    .m_20615_(this.f_96541_.f_91073_);
        }
        // An unknown nation leaves the preview without a name, variant or equipment.
        Nation nation = NationRegistry.get(nationId);
        if (previewRecruit != null && nation != null) {
            previewRecruit.m_6593_(Component.m_237113_(offer.displayName()));
            HireManager.applyRecruitVariant(previewRecruit, nation,
                    nationId.hashCode() * 31 + offer.id().hashCode());
            HireManager.equipRecruit(previewRecruit, nation, offer);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
