/*
 * Draws a blacksmith reforge screen over a ReforgeMenu. The player lays an item on the anvil,
 * picks a balanced or focused reroll and pays in coin, or clicks a glyph beside a single mark to
 * temper it. Every action goes back to the menu as a numeric button id. The per-call update in
 * m_181908_ watches the menu's cooldown and drives shared animation state: ticks, strikeTick, the
 * shake, flash and masterwork counters, and the spark and ember lists. It strikes the hammer at
 * fixed cooldown values and calls reveal when the cooldown reaches zero. Rendering only reads that
 * state, except that updateReforgeButton refreshes the focus options and button state before each
 * frame is drawn.
 */
package me.cysano.nativesandromans.gui;

import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.cysano.nativesandromans.item.RomanCoinItem;
import me.cysano.nativesandromans.modifier.EquipmentModifier;
import me.cysano.nativesandromans.modifier.ModifierHelper;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The blacksmith's reforge anvil. Rerolls an item's forge-marks, optionally
 * focused on one mark family, while an animated hammer strikes the anvil and
 * rains sparks.
 */
public class ReforgeScreen extends AbstractContainerScreen<ReforgeMenu> {
    /**
     * One 512x256 atlas holds everything drawn here: the panel at the origin, the fire frames at u
     * 288, the hammer cell at (288, 32) and the three button states at u 180.
     */
    private static final ResourceLocation TEXTURE = new ResourceLocation("nativesandromans",
            "textures/gui_roman/npc/reforge.png");
    private static final int GOLD = 0x9A6B1F;

    // The anvil face in screen space — where the hammer strikes.
    private static final int ANVIL_X = 44;
    /**
     * Panel-relative point that places the spark origin, the hammer pivot and the masterwork
     * label; the heat and flash rectangles are centred on it too.
     */
    private static final int ANVIL_Y = 65;

    private final RandomSource random = RandomSource.m_216327_();
    /**
     * Sparks come from hammer strikes and fall under gravity; embers are spawned continuously with
     * gravity off so they keep rising. Both lists are aged and pruned by updateParticles.
     */
    private final List<Spark> sparks = new ArrayList<>();
    private final List<Spark> embers = new ArrayList<>();

    private ReforgeButton reforgeButton;
    private FocusArrow focusLeft;
    private FocusArrow focusRight;

    /**
     * Rebuilt on every render by updateReforgeButton, and empty while the anvil holds no item.
     */
    private List<EquipmentModifier.Family> focusOptions = List.of();
    /** -1 = balanced reforge; otherwise an index into {@link #focusOptions}. */
    private int focusIndex = -1;
    /**
     * Compared by Item identity, so the focus resets only when a different kind of item is laid
     * down, not when one stack is swapped for another stack of the same item.
     */
    private Item lastForgeItem;

    /** Marks on the current item as last seen at rest — to spot a masterwork roll. */
    private List<EquipmentModifier> idleMarks = List.of();
    /**
     * Cleared at the start of each render, set by renderTemperGlyph when a glyph is hovered, and
     * drawn last so it lies above everything else.
     */
    private List<Component> temperTooltip; // mark-row tooltip gathered during a frame
    /**
     * Value from the previous update call; comparing against it reveals when a forging starts and
     * when it ends.
     */
    private int lastCooldown;
    private int ticks;
    /**
     * Starts far from ticks so that, before any strike, the difference renderHammer computes falls
     * outside both swing windows and the hammer stays at its rest angle.
     */
    private int strikeTick = Integer.MIN_VALUE;
    private int shakeTicks;
    private int flashTicks;

    /** Countdown of a masterwork fanfare (longer than a flash). */
    private int masterworkTicks;

    public ReforgeScreen(ReforgeMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        // The 176x240 size matches the width and height used by the panel and texture draws in
        // m_7286_.
        this.f_97726_ = 176;
        this.f_97727_ = 240;
        // Position at which m_280003_ draws f_169604_.
        this.f_97730_ = 8;
        this.f_97731_ = 146;
    }

    @Override
    protected void m_7856_() {
        // The superclass call comes first, and the widgets are then positioned relative to
        // f_97735_ and f_97736_.
        super.m_7856_();
        this.reforgeButton = m_142416_(new ReforgeButton(this.f_97735_ + 39, this.f_97736_ + 126,
                button -> {
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        // A focusIndex of -1 sends REFORGE_BUTTON; any other index is added to
                        // FOCUS_BUTTON_BASE, so index 2 sends FOCUS_BUTTON_BASE + 2.
                        int id = this.focusIndex < 0 ? ReforgeMenu.REFORGE_BUTTON : ReforgeMenu.FOCUS_BUTTON_BASE + this.focusIndex;
                        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
                    }
                }));
        // The arrows at x 28 and 138 flank the focus label that renderFocusSelector centres at x
        // 88, y 114.
        this.focusLeft = m_142416_(new FocusArrow(this.f_97735_ + 28, this.f_97736_ + 110, "<", -1));
        this.focusRight = m_142416_(new FocusArrow(this.f_97735_ + 138, this.f_97736_ + 110, ">", 1));
        // Tab placed at the panel's right edge (width minus 4), showing a coin icon and sending
        // TRADE_BUTTON.
        m_142416_(new SmithyTabButton(this.f_97735_ + this.f_97726_ - 4, this.f_97736_ + 40,
                new ItemStack(ModItems.ROMAN_COIN_1CC.get()), Component.m_237113_("Back to trading"),
                button -> {
                    if (this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, ReforgeMenu.TRADE_BUTTON);
                    }
                }));
    }

    @Override
    protected void m_181908_() {
        // Counts update calls and drives the phase of the fire flicker, the hammer swing and the
        // heat pulse.
        this.ticks++;
        int cooldown = this.f_97732_.getCooldown();

        // A new forging has begun: clear any leftover flash or fanfare.
        if (cooldown > this.lastCooldown) {
            this.flashTicks = 0;
            this.masterworkTicks = 0;
        }
        // Three hammer strikes during the cooldown.
        if (cooldown > 0 && (cooldown == 32 || cooldown == 22 || cooldown == 12)) {
            hammerStrike();
        }
        // Cooldown just ended — the marks are revealed.
        if (this.lastCooldown > 0 && cooldown == 0) {
            reveal();
        }
        // idleMarks is refreshed only at rest, so during a forging it still holds the marks from
        // before the reroll.
        if (cooldown == 0) {
            this.idleMarks = ModifierHelper.get(this.f_97732_.getForgeStack());
        }
        this.lastCooldown = cooldown;

        // Perpetual forge embers rising from the fire.
        if (this.random.m_188501_() < 0.35F) {
            Spark ember = new Spark();
            // Embers appear in a strip from x 18 to 70 and y 97 to 102, drift sideways by at most
            // 0.1 per call, rise at 0.15 to 0.45 per call and live 25 to 54 calls.
            ember.x = 18 + this.random.m_188501_() * 52;
            ember.y = 97 + this.random.m_188501_() * 5;
            ember.vx = (this.random.m_188501_() - 0.5F) * 0.2F;
            ember.vy = -0.15F - this.random.m_188501_() * 0.3F;
            ember.life = 25 + this.random.m_188503_(30);
            ember.gravity = false;
            this.embers.add(ember);
        }

        updateParticles(this.sparks);
        updateParticles(this.embers);
        // The shake, flash and masterwork counters each tick down once per call and stop at zero.
        if (this.shakeTicks > 0) {
            this.shakeTicks--;
        }
        if (this.flashTicks > 0) {
            this.flashTicks--;
        }
        if (this.masterworkTicks > 0) {
            this.masterworkTicks--;
        }
    }

    private void hammerStrike() {
        // Records the strike time that renderHammer uses to phase the swing.
        this.strikeTick = this.ticks;
        this.shakeTicks = 2;
        // Ten sparks start within ±5 of ANVIL_X and ±2 of ANVIL_Y + 8. Each moves up to 1.5
        // sideways and rises at 0.6 to 3.0 per call, with a life of 10 to 21 calls.
        for (int i = 0; i < 10; i++) {
            Spark spark = new Spark();
            spark.x = ANVIL_X + (this.random.m_188501_() - 0.5F) * 10;
            spark.y = ANVIL_Y + 8 + (this.random.m_188501_() - 0.5F) * 4;
            spark.vx = (this.random.m_188501_() - 0.5F) * 3.0F;
            spark.vy = -0.6F - this.random.m_188501_() * 2.4F;
            spark.life = 10 + this.random.m_188503_(12);
            this.sparks.add(spark);
        }
        if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
            // The pitch varies between 1.1 and 1.3, so repeated strikes do not sound identical.
            this.f_96541_.f_91074_.m_5496_(SoundEvents.f_11668_, 0.35F,
                    1.1F + this.random.m_188501_() * 0.2F);
        }
    }

    /** The item is ready again — reveal the reroll and celebrate any masterwork. */
    private void reveal() {
        // 12 matches the divisor in renderForgeEffects, so the flash starts at alpha 200 and fades
        // to zero.
        this.flashTicks = 12;
        // A masterwork is a skilful mark that was not on the item at rest.
        boolean masterwork = ModifierHelper.get(this.f_97732_.getForgeStack()).stream()
                .anyMatch(m -> m.skilful && !this.idleMarks.contains(m));
        if (masterwork) {
            // 60 calls of fanfare; renderInfoPanel blinks the label during the last 20.
            this.masterworkTicks = 60;
            if (this.f_96541_ != null && this.f_96541_.f_91074_ != null) {
                this.f_96541_.f_91074_.m_5496_(SoundEvents.f_12275_, 0.5F, 1.3F);
            }
        }
    }

    private void updateParticles(List<Spark> particles) {
        // An explicit iterator lets dead particles be removed while the list is being walked.
        Iterator<Spark> iterator = particles.iterator();
        while (iterator.hasNext()) {
            Spark spark = iterator.next();
            spark.x += spark.vx;
            spark.y += spark.vy;
            if (spark.gravity) {
                // Adds 0.12 per call, so a spark launched at vy -0.6 turns downward after five
                // calls.
                spark.vy += 0.12F;
            }
            // Life is decremented before the test. A particle is dropped when its life reaches
            // zero or when it rises above y 42, whichever comes first.
            if (--spark.life <= 0 || spark.y < 42) {
                iterator.remove();
            }
        }
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        GuiChrome.panel(graphics, this.f_97735_, this.f_97736_, this.f_97726_, this.f_97727_);
        graphics.m_280163_(TEXTURE, this.f_97735_, this.f_97736_, 0, 0, this.f_97726_, this.f_97727_, 512, 256);

        // The fire flickers; while forging it burns hot.
        int frame = (this.ticks / 5) % 3;
        float glow = 0.6F + 0.4F * Mth.m_14031_((this.ticks + partialTick) / 6.0F);
        if (this.f_97732_.getCooldown() > 0) {
            // While a forging runs, the fire is drawn at full opacity instead of flickering.
            glow = 1.0F;
        }
        graphics.m_280246_(1.0F, 1.0F, 1.0F, glow);
        graphics.m_280163_(TEXTURE, this.f_97735_ + 16, this.f_97736_ + 95, 288, frame * 10, 56, 9, 512, 256);
        // The tint is reset to opaque so that later draws are not faded.
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // Runs before the superclass render so the widgets are drawn with this frame's labels,
        // tooltips and enabled state.
        updateReforgeButton();
        // Cleared before the labels are drawn, because drawing them may set it again through
        // renderTemperGlyph.
        this.temperTooltip = null;
        graphics.m_280168_().m_85836_();
        if (this.shakeTicks > 0) {
            // Offsets the whole panel and its effects by -1, 0 or 1 on each axis while a strike
            // shake lasts.
            graphics.m_280168_().m_252880_(this.random.m_188503_(3) - 1, this.random.m_188503_(3) - 1, 0);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        renderForgeEffects(graphics, partialTick);
        // Popped before the tooltips are drawn, so tooltips never shake.
        graphics.m_280168_().m_85849_();
        m_280072_(graphics, mouseX, mouseY);
        if (this.temperTooltip != null) {
            graphics.m_280666_(this.f_96547_, this.temperTooltip, mouseX, mouseY);
        }
    }

    /** Sparks, embers and the forge-heat light, drawn over the anvil. */
    private void renderForgeEffects(GuiGraphics graphics, float partialTick) {
        // The heat glow and the hammer appear only while the cooldown runs; sparks, embers and the
        // flash are drawn whatever its value.
        boolean forging = this.f_97732_.getCooldown() > 0;
        if (forging) {
            // A throbbing heat glow over the anvil face.
            float pulse = 0.45F + 0.25F * Mth.m_14031_((this.ticks + partialTick) / 2.0F);
            // The pulse is scaled to 0–255 and shifted into the top byte, then combined with RGB
            // 0xFF9A30 to give an ARGB colour.
            int alpha = (int) (pulse * 255.0F) << 24;
            // A 16x16 square centred on the anvil point (44 ± 8, 65 ± 8).
            graphics.m_280509_(this.f_97735_ + 36, this.f_97736_ + 57,
                    this.f_97735_ + 52, this.f_97736_ + 73, alpha | 0xFF9A30);
            renderHammer(graphics, partialTick);
        }
        for (Spark ember : this.embers) {
            // The alpha comes from life * 12 passed through m_14045_ with bounds 30 and 160, so
            // embers fade as they age.
            int alpha = Mth.m_14045_(ember.life * 12, 30, 160) << 24;
            int x = this.f_97735_ + Math.round(ember.x);
            int y = this.f_97736_ + Math.round(ember.y);
            // Every fourth life value uses the lighter colour, which makes embers twinkle.
            graphics.m_280509_(x, y, x + 1, y + 1, alpha | (ember.life % 4 == 0 ? 0xFFB050 : 0xD65A18));
        }
        for (Spark spark : this.sparks) {
            int alpha = Mth.m_14045_(spark.life * 24, 40, 255) << 24;
            int x = this.f_97735_ + Math.round(spark.x);
            int y = this.f_97736_ + Math.round(spark.y);
            // Sparks are 2x2 pixels, larger than the 1x1 embers.
            graphics.m_280509_(x, y, x + 2, y + 2, alpha | (spark.life % 3 == 0 ? 0xFFC14D : 0xE8842A));
        }
        if (this.flashTicks > 0) {
            // A masterwork tints the flash gold.
            int alpha = (int) (200.0F * this.flashTicks / 12.0F) << 24;
            // reveal sets both counters together, so a masterwork is still running whenever its
            // flash shows.
            int color = this.masterworkTicks > 0 ? 0xFFD873 : 0xFFF3DC;
            graphics.m_280509_(this.f_97735_ + 34, this.f_97736_ + 55,
                    this.f_97735_ + 54, this.f_97736_ + 75, alpha | color);
        }
    }

    /** Swings the hammer sprite over the anvil during a cooldown strike. */
    private void renderHammer(GuiGraphics graphics, float partialTick) {
        float angle = -55.0F;
        // Time since the last strike, including the fraction of the current tick.
        float t = (this.ticks - this.strikeTick) + partialTick;
        if (t >= 0.0F && t < 3.0F) {
            // The fraction min(t/2, 1) goes from -55 towards 12 and reaches 12 at t = 2, holding
            // there until t = 3; at t = 1 the fraction is 0.5.
            angle = Mth.m_14179_(Math.min(t / 2.0F, 1.0F), -55.0F, 12.0F);      // swing up
        } else if (t >= 3.0F && t < 9.0F) {
            // From t = 3 to 9 the fraction (t-3)/6 carries the angle from 12 back to -55; after t
            // = 9 the hammer rests at -55.
            angle = Mth.m_14179_((t - 3.0F) / 6.0F, 12.0F, -55.0F); // strike
        }
        graphics.m_280168_().m_85836_();
        // The pivot sits just right of the anvil face, and the z offset of 200 draws the hammer in
        // front.
        graphics.m_280168_().m_252880_(this.f_97735_ + ANVIL_X + 16, this.f_97736_ + ANVIL_Y + 1, 200);
        graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(angle));
        // The hammer sprite (atlas cell), offset from the rotation pivot.
        graphics.m_280163_(TEXTURE, -13, -13, 288, 32, 16, 16, 512, 256);
        graphics.m_280168_().m_85849_();
    }

    private void updateReforgeButton() {
        ItemStack stack = this.f_97732_.getForgeStack();
        this.focusOptions = stack.m_41619_() ? List.of() : this.f_97732_.getFocusOptions();
        if (stack.m_41720_() != this.lastForgeItem) {
            this.lastForgeItem = stack.m_41720_();
            this.focusIndex = -1;
        }
        // Falls back to balanced if the list of options has shrunk below the chosen index.
        if (this.focusIndex >= this.focusOptions.size()) {
            this.focusIndex = -1;
        }
        boolean forging = this.f_97732_.getCooldown() > 0;
        // Both arrows are shown only when focus options exist, and they are also disabled while
        // forging.
        this.focusLeft.f_93624_ = this.focusRight.f_93624_ = !this.focusOptions.isEmpty();
        this.focusLeft.f_93623_ = this.focusRight.f_93623_ = !this.focusOptions.isEmpty() && !forging;

        // A focused reforge uses the menu's separate focused cost; the arrows' tooltip describes
        // it as three times the coin.
        int cost = this.focusIndex < 0 ? this.f_97732_.getReforgeCost() : this.f_97732_.getFocusedReforgeCost();
        int balance = this.f_96541_ != null && this.f_96541_.f_91074_ != null
                ? RomanCoinItem.getInventoryValue(this.f_96541_.f_91074_) : 0;
        // A cost of zero or less means the item cannot be reforged.
        this.reforgeButton.f_93623_ = cost > 0 && balance >= cost && !forging;
        this.reforgeButton.m_93666_(Component.m_237113_(forging ? "Forging..."
                : cost > 0 ? "Reforge - " + cost + " cc" : "Reforge"));
        // The tooltips are checked in priority order: empty anvil, unreforgeable item, forging,
        // shortfall, focus, default. For example, with cost 15 and balance 10 the tooltip reads
        // "You need 15 cc (you carry 10 cc)".
        if (stack.m_41619_()) {
            this.reforgeButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("Lay an item on the anvil")));
        } else if (cost <= 0) {
            this.reforgeButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("This cannot be reforged")));
        } else if (forging) {
            this.reforgeButton.m_257544_(Tooltip.m_257550_(Component.m_237113_("The smith is at work")));
        } else if (balance < cost) {
            this.reforgeButton.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "You need " + cost + " cc (you carry " + balance + " cc)")));
        } else if (this.focusIndex >= 0) {
            this.reforgeButton.m_257544_(Tooltip.m_257550_(Component.m_237113_(
                    "A focused reforge always strikes at least one "
                            + this.focusOptions.get(this.focusIndex).displayName + " mark")));
        } else {
            this.reforgeButton.m_257544_(Tooltip.m_257550_(
                    Component.m_237113_("Repairs the item and rerolls its forge-marks")));
        }
    }

    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
        // The title is centred at x 88 and shrunk to fit within 150 pixels.
        drawFittedCentered(graphics, this.f_96539_, 88, 11, 150, GuiColors.HEADING);
        int balance = this.f_96541_ != null && this.f_96541_.f_91074_ != null
                ? RomanCoinItem.getInventoryValue(this.f_96541_.f_91074_) : 0;
        graphics.m_280480_(new ItemStack(ModItems.ROMAN_COIN_1CC.get()), 152, 20);
        String coins = balance + " cc";
        // Right-aligned so the balance ends at x 148, just left of the coin icon at x 152.
        graphics.m_280056_(this.f_96547_, coins,
                148 - this.f_96547_.m_92895_(coins), 24, GuiColors.TRADE_INK, false);
        graphics.m_280614_(this.f_96547_, this.f_169604_, this.f_97730_, this.f_97731_, GuiColors.TRADE_INK, false);
        // The mouse is converted to panel-relative coordinates to match the glyph hit box at x
        // 160–172.
        renderInfoPanel(graphics, mouseX - this.f_97735_, mouseY - this.f_97736_);
        renderFocusSelector(graphics);
    }

    /** The label of the chosen focus, drawn between the arrows. */
    private void renderFocusSelector(GuiGraphics graphics) {
        if (this.focusOptions.isEmpty()) {
            return;
        }
        String label = this.focusIndex < 0 ? "Balanced reforge"
                : "Focus: " + this.focusOptions.get(this.focusIndex).displayName;
        int color = this.focusIndex < 0 ? GuiColors.MUTED : GOLD;
        GuiColors.centered(graphics, this.f_96547_, label, 88, 114, color);
    }

    /** The item's name and forge-marks, or a hint while the anvil is empty. */
    private void renderInfoPanel(GuiGraphics graphics, int mouseX, int mouseY) {
        ItemStack stack = this.f_97732_.getForgeStack();
        if (stack.m_41619_()) {
            int y = 60;
            for (FormattedCharSequence line : this.f_96547_.m_92923_(
                    Component.m_237113_("Lay a weapon, tool or piece of armour upon the anvil."), 88)) {
                graphics.m_280649_(this.f_96547_, line, 80, y, GuiColors.MUTED, false);
                y += 10;
            }
            return;
        }
        drawFittedLeft(graphics, stack.m_41786_(), 80, 44, 88, GuiColors.HEADING);
        // The marks stay hidden while forging, so the new roll appears only at reveal.
        if (this.f_97732_.getCooldown() > 0) {
            graphics.m_280056_(this.f_96547_, "The hammer falls...", 80, 62, GuiColors.MUTED, false);
            return;
        }
        List<EquipmentModifier> marks = ModifierHelper.get(stack);
        if (marks.isEmpty()) {
            graphics.m_280056_(this.f_96547_, "It bears no forge-marks.", 80, 62, GuiColors.MUTED, false);
        } else {
            // With more than three marks each row packs the name and description onto one line; at
            // most four rows are drawn.
            boolean compact = marks.size() > 3;
            for (int i = 0; i < Math.min(4, marks.size()); i++) {
                EquipmentModifier mark = marks.get(i);
                int y = markRowY(i, marks.size());
                int nameColor = mark.beneficial ? GuiColors.INK : GuiColors.DANGER;
                if (compact) {
                    drawFittedLeft(graphics,
                            Component.m_237113_(mark.displayName + " (" + mark.description + ")"),
                            80, y, 78, nameColor);
                } else {
                    drawFittedLeft(graphics, Component.m_237113_(mark.displayName), 80, y, 78, nameColor);
                    drawFittedLeft(graphics, Component.m_237113_(mark.description), 86, y + 8, 74, GuiColors.MUTED);
                }
                // A two-line row puts the glyph 3 lower, between its two lines; the click handler
                // repeats this offset.
                renderTemperGlyph(graphics, mouseX, mouseY, i, mark, compact ? y : y + 3);
            }
        }
        // The label stays solid above 20, then blinks in blocks of four calls: 20 down to 17 gives
        // (ticks / 4) = 5, which is odd, so the label is hidden; 16 down to 13 gives 4, so it
        // shows.
        if (this.masterworkTicks > 0 && (this.masterworkTicks > 20 || (this.masterworkTicks / 4) % 2 == 0)) {
            GuiColors.centered(graphics, this.f_96547_, "A masterwork!", ANVIL_X, ANVIL_Y - 20, 0xFFD873);
        }
    }

    /** Vertical position of each mark row, condensed when there are more than three marks. */
    private int markRowY(int index, int count) {
        // Three marks give rows at 62, 79 and 96; four marks give 62, 72, 82 and 92.
        return 62 + index * (count > 3 ? 10 : 17);
    }

    /** Draws a mark's temper state at the row's right; hovering shows a tooltip. */
    private void renderTemperGlyph(GuiGraphics graphics, int mouseX, int mouseY, int index,
            EquipmentModifier mark, int y) {
        // A beneficial mark with no target is at its peak ("*"); any other mark with no target can
        // only be removed ("x"); a mark with a target can be upgraded ("+").
        EquipmentModifier target = ModifierHelper.temperTarget(mark);
        boolean maxed = mark.beneficial && target == null;
        // An upgrade into a skilful mark needs the reputation tier given by SKILFUL_REP_TIER.
        boolean repLocked = target != null && target.skilful && this.f_97732_.getReputationTier() < ReforgeMenu.SKILFUL_REP_TIER;
        int cost = this.f_97732_.getTemperCost(index);
        int balance = this.f_96541_ != null && this.f_96541_.f_91074_ != null
                ? RomanCoinItem.getInventoryValue(this.f_96541_.f_91074_) : 0;
        boolean actionable = !maxed && !repLocked && cost > 0 && balance >= cost;
        // The hit box is 12 pixels wide and 12 high, starting one pixel above the glyph's y.
        boolean hovered = mouseX >= 160 && mouseX < 172 && mouseY >= y - 1 && mouseY < y + 11;

        String glyph = maxed ? "*" : target == null ? "x" : "+";
        int color = !actionable ? GuiColors.DISABLED
                : hovered ? GuiColors.HEADING : GOLD;
        graphics.m_280056_(this.f_96547_, glyph, 163, y, color, false);
        // Only the hovered glyph builds a tooltip, so at most one is set per frame.
        if (!hovered) {
            return;
        }

        List<Component> lines = new ArrayList<>();
        if (maxed) {
            lines.add(Component.m_237113_("This mark is at its peak."));
        } else if (target == null) {
            lines.add(Component.m_237113_("Work the flaw out of the metal"));
            lines.add(Component.m_237113_("Removes " + mark.displayName + " (" + mark.description + ")")
                    .m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237113_("Cost: " + cost + " cc").m_130940_(ChatFormatting.GOLD));
        } else {
            lines.add(Component.m_237113_("Temper: " + mark.displayName + " -> " + target.displayName));
            lines.add(Component.m_237113_(target.description).m_130940_(ChatFormatting.GRAY));
            lines.add(Component.m_237113_("Cost: " + cost + " cc").m_130940_(ChatFormatting.GOLD));
            if (repLocked) {
                lines.add(Component.m_237113_("Requires renown tier 2 with this nation")
                        .m_130940_(ChatFormatting.RED));
            }
        }
        // The shortfall line is added for removals as well as upgrades.
        if (!maxed && !repLocked && balance < cost) {
            lines.add(Component.m_237113_("You carry only " + balance + " cc").m_130940_(ChatFormatting.RED));
        }
        this.temperTooltip = lines;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only left clicks count, and only while at rest with an item on the anvil, the same
        // condition under which the glyphs are drawn.
        if (button == 0 && this.f_97732_.getCooldown() == 0
                && !this.f_97732_.getForgeStack().m_41619_()) {
            List<EquipmentModifier> marks = ModifierHelper.get(this.f_97732_.getForgeStack());
            for (int i = 0; i < Math.min(4, marks.size()); i++) {
                // Rebuilds the same row y as renderInfoPanel plus the glyph offset; the panel
                // origin is added because these mouse coordinates are not panel-relative.
                int y = markRowY(i, marks.size()) + (marks.size() > 3 ? 0 : 3);
                if (mouseX >= this.f_97735_ + 160 && mouseX < this.f_97735_ + 172
                        && mouseY >= this.f_97736_ + y - 1 && mouseY < this.f_97736_ + y + 11) {
                    EquipmentModifier mark = marks.get(i);
                    EquipmentModifier target = ModifierHelper.temperTarget(mark);
                    boolean maxed = mark.beneficial && target == null;
                    boolean repLocked = target != null && target.skilful
                            && this.f_97732_.getReputationTier() < ReforgeMenu.SKILFUL_REP_TIER;
                    int cost = this.f_97732_.getTemperCost(i);
                    int balance = this.f_96541_ != null && this.f_96541_.f_91074_ != null
                            ? RomanCoinItem.getInventoryValue(this.f_96541_.f_91074_) : 0;
                    // Repeats the glyph's actionable test before playing a click and sending
                    // TEMPER_BUTTON_BASE + i.
                    if (!maxed && !repLocked && cost > 0 && balance >= cost
                            && this.f_96541_ != null && this.f_96541_.f_91072_ != null) {
                        this.f_96541_.m_91106_().m_120367_(
                                SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
                        this.f_96541_.f_91072_.m_105208_(this.f_97732_.f_38840_, ReforgeMenu.TEMPER_BUTTON_BASE + i);
                    }
                    // Any click inside a glyph box is consumed, even one that cannot act, so it
                    // never reaches the superclass.
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /** Draws text centred, shrinking long text to fit {@code maxWidth}. */
    private void drawFittedCentered(GuiGraphics graphics, Component text, int centerX, int y, int maxWidth, int color) {
        int width = this.f_96547_.m_92852_(text);
        // A width of 200 with maxWidth 150 gives a scale of 0.75. A width of 400 gives 0.375,
        // which is raised to 0.55, so the text still overflows.
        float scale = width > maxWidth ? Math.max(0.55F, (float) maxWidth / width) : 1.0F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        // Positions are divided by the scale to undo the pose scaling; subtracting half the
        // unscaled width centres the scaled text on centerX.
        graphics.m_280614_(this.f_96547_, text, Math.round(centerX / scale - width / 2.0F), Math.round(y / scale),
                color, false);
        graphics.m_280168_().m_85849_();
    }

    /** Draws text left-aligned, shrinking long text to fit {@code maxWidth}. */
    private void drawFittedLeft(GuiGraphics graphics, Component text, int x, int y, int maxWidth, int color) {
        int width = this.f_96547_.m_92852_(text);
        float scale = width > maxWidth ? Math.max(0.55F, (float) maxWidth / width) : 1.0F;
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(scale, scale, 1.0F);
        graphics.m_280614_(this.f_96547_, text, Math.round(x / scale), Math.round(y / scale), color, false);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Mutable particle state shared by sparks and embers; gravity defaults on and is switched off
     * only for embers.
     */
    private static class Spark {
        float x;
        float y;
        float vx;
        float vy;
        int life;
        boolean gravity = true;
    }

    /** The focus-group cycler ({@code direction} -1 backwards, +1 forwards). */
    private class FocusArrow extends Button {
        private final int direction;

        FocusArrow(int x, int y, String label, int direction) {
            // The press handler is empty; the m_5691_ override below does the cycling instead.
            super(x, y, 10, 12, Component.m_237113_(label), button -> {
            }, f_252438_);
            this.direction = direction;
            m_257544_(Tooltip.m_257550_(Component.m_237113_("Choose a forging focus (costs 3x coin)")));
        }

        @Override
        public void m_5691_() {
            int size = ReforgeScreen.this.focusOptions.size();
            if (size == 0) {
                return;
            }
            // Cycle through -1 (balanced) .. size-1.
            ReforgeScreen.this.focusIndex =
                    ((ReforgeScreen.this.focusIndex + 1 + this.direction) % (size + 1) + size + 1) % (size + 1) - 1;
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int color = !this.f_93623_ ? GuiColors.DISABLED
                    : m_198029_() ? GuiColors.HEADING : GuiColors.INK;
            GuiColors.centered(graphics, ReforgeScreen.this.f_96547_, m_6035_(),
                    m_252754_() + 5, m_252907_() + 2, color);
        }
    }

    private class ReforgeButton extends Button {
        ReforgeButton(int x, int y, OnPress press) {
            super(x, y, 98, 18, Component.m_237113_("Reforge"), press, f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // States 0, 1 and 2 select v offsets 0, 18 and 36 in the atlas column at u 180.
            int state = !this.f_93623_ ? 2 : m_198029_() ? 1 : 0;
            graphics.m_280163_(TEXTURE, m_252754_(), m_252907_(), 180, state * 18, 98, 18, 512, 256);
            int color = !this.f_93623_ ? GuiColors.DISABLED
                    : m_198029_() ? GuiColors.HEADING : GuiColors.INK;
            // x + 49 is the horizontal middle of the 98-pixel button.
            GuiColors.centered(graphics, ReforgeScreen.this.f_96547_, m_6035_(),
                    m_252754_() + 49, m_252907_() + 5, color);
        }
    }
}
