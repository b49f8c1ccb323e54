/*
 * Shows a villager's quest dialogue and lets the player accept, decline, claim or dismiss it. Only
 * the first quest in the supplied list is used, paired with the first matching active instance
 * whose reward is still unclaimed. The quest and instance found in m_7856_ pick both the buttons
 * it adds and the speech and objective text m_88315_ draws, so that method must run before
 * drawing. Accepting and claiming send a request naming the NPC entity id and quest id, then close
 * the screen.
 */
package me.cysano.nativesandromans.gui;

import java.util.List;
import java.util.UUID;

import me.cysano.nativesandromans.data.Quest;
import me.cysano.nativesandromans.data.QuestInstance;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.network.NpcNetworking;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;

public class QuestScreen extends Screen {
    private static final ResourceLocation TEXTURE = new ResourceLocation("nativesandromans", "textures/gui_roman/quest/miniquest.png");
    private final UUID npcUuid;
    private final int npcEntityId;
    private final String npcName;
    private final List<Quest> quests;
    private final List<QuestInstance> activeQuests;
    private Quest quest;
    private QuestInstance active;
    private int left;
    private int top;

    public QuestScreen(UUID npcUuid, int npcEntityId, String npcName, List<Quest> quests,
                       List<QuestInstance> activeQuests) {
        super(Component.m_237113_(npcName));
        this.npcUuid = npcUuid;
        this.npcEntityId = npcEntityId;
        this.npcName = npcName;
        this.quests = quests;
        this.activeQuests = activeQuests;
    }

    protected void m_7856_() {
        // Centres the 256x200 panel that every button and text position below is offset from.
        this.left = (this.f_96543_ - 256) / 2;
        this.top = (this.f_96544_ - 200) / 2;
        this.quest = this.quests.isEmpty() ? null : this.quests.get(0);
        this.active = this.quest == null ? null : this.findActive(this.quest.getId());
        // Buttons are 80 wide, so the single-button cases at x+88 centre on x+128, and the pairs
        // at x+28 and x+148 sit symmetrically about it.
        if (this.quest == null) {
            m_142416_(this.button(Component.m_237115_("screen.nativesandromans.close"), this.left + 88, this.top + 170,
                    this::m_7379_));
        } else if (this.active == null) {
            m_142416_(this.button(Component.m_237115_("screen.nativesandromans.accept"), this.left + 28, this.top + 170,
                    this::accept));
            m_142416_(this.button(Component.m_237115_("screen.nativesandromans.decline"), this.left + 148, this.top + 170,
                    this::m_7379_));
        } else if (this.active.isCompleted()) {
            m_142416_(this.button(Component.m_237115_("screen.nativesandromans.complete"), this.left + 28, this.top + 170,
                    this::claim));
            m_142416_(this.button(Component.m_237115_("screen.nativesandromans.not_now"), this.left + 148, this.top + 170,
                    this::m_7379_));
        } else {
            m_142416_(this.button(Component.m_237115_("screen.nativesandromans.continue"), this.left + 88, this.top + 170,
                    this::m_7379_));
        }
    }

    private Button button(Component component, int x, int y, Runnable action) {
        return new RedBookButton(x, y, 80, 20, component, button -> action.run());
    }

    /**
     * Sends the accept request only when a quest was chosen, but closes the screen either way.
     */
    private void accept() {
        if (this.quest != null) NpcNetworking.sendQuestAccept(this.npcEntityId, this.quest.getId());
        this.m_7379_();
    }

    /**
     * Asks the server to complete and reward the quest, then closes the screen without waiting for
     * a reply.
     */
    private void claim() {
        if (this.quest != null) NpcNetworking.sendQuestComplete(this.npcEntityId, this.quest.getId());
        this.m_7379_();
    }

    /**
     * Returns the first instance for this quest id whose reward is not yet claimed, so a claimed
     * run counts as no active quest and the quest is offered again. Gives null when the list has
     * no such entry.
     */
    private QuestInstance findActive(String id) {
        for (QuestInstance instance : this.activeQuests) {
            if (instance.getQuestId().equals(id) && !instance.isRewardClaimed()) return instance;
        }
        return null;
    }

    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280163_(TEXTURE, this.left, this.top, 0.0F, 0.0F, 256, 200, 256, 256);
        GuiColors.centered(graphics, this.f_96547_, this.npcName, this.left + 128, this.top + 8, GuiColors.HEADING);
        // The NPC model is drawn only if the entity id still resolves to an NpcEntity in the
        // client level, so a despawned or unloaded NPC leaves just the text.
        Entity entity = this.f_96541_ != null && this.f_96541_.f_91073_ != null
                ? this.f_96541_.f_91073_.m_6815_(this.npcEntityId) : null;
        if (entity instanceof NpcEntity npc) {
            InventoryScreen.m_274545_(graphics, this.left + 46, this.top + 112, 42,
                    this.left + 46 - mouseX, this.top + 58 - mouseY, npc);
        }
        if (this.quest == null) {
            graphics.m_280554_(this.f_96547_, Component.m_237113_("I have no work for you at present."),
                    this.left + 86, this.top + 32, 155, GuiColors.INK);
        } else {
            String speech;
            if (this.active == null) {
                speech = "I have a task for you. " + this.quest.getDescription();
            } else if (this.active.isCompleted()) {
                speech = "You have done what I asked. Let us settle your reward.";
            } else {
                speech = "You have made progress, but the task is not yet finished.";
            }
            graphics.m_280554_(this.f_96547_, Component.m_237113_(speech), this.left + 86, this.top + 31, 156,
                    GuiColors.INK);
            // With an active instance, progress is appended, e.g. "Collect hides" with 3 of 10
            // done gives "Collect hides  3/10".
            String objective = this.quest.getObjectiveText();
            if (this.active != null) {
                objective += "  " + this.active.getProgress() + "/" + this.quest.getTargetCount();
            }
            // The objective is wrapped at 180 pixels and each line is centred on the panel, 10
            // pixels below the last.
            List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(objective), 180);
            int y = this.top + 133;
            for (FormattedCharSequence line : lines) {
                GuiColors.centered(graphics, this.f_96547_, line, this.left + 128, y, GuiColors.HEADING);
                y += 10;
            }
            // The reward item is drawn at both sides of the objective text.
            graphics.m_280480_(this.quest.getReward(), this.left + 18, this.top + 137);
            graphics.m_280480_(this.quest.getReward(), this.left + 222, this.top + 137);
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    public boolean m_7043_() {
        return false;
    }
}
