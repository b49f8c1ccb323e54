/*
 * Has an NPC speak a line when a player is near, at random intervals, and clears the line later.
 * The goal claims no flags, so it runs alongside movement goals. Timing is kept as two marks
 * against f_19797_. nextSpeechTick decides when m_8036_ may fire. clearTick, set in m_8056_ when a
 * line is spoken, keeps the goal running until m_8041_ blanks the text. A spoken line also plays a
 * sound chosen by language group and isMale.
 */
package me.cysano.nativesandromans.entity.ai;

import java.util.EnumSet;

import me.cysano.nativesandromans.data.LanguageGroup;
import me.cysano.nativesandromans.data.Nation;
import me.cysano.nativesandromans.data.NationRegistry;
import me.cysano.nativesandromans.data.save.ReputationSavedData;
import me.cysano.nativesandromans.entity.NpcEntity;
import me.cysano.nativesandromans.registry.ModSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public class NpcSpeechGoal extends Goal {
    private final NpcEntity npc;
    private int nextSpeechTick;
    private int clearTick;

    public NpcSpeechGoal(NpcEntity npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.noneOf(Flag.class));
        // The first line waits 200 plus m_188503_(400) ticks from construction.
        this.nextSpeechTick = 200 + npc.m_217043_().m_188503_(400);
    }

    @Override
    public boolean m_8036_() {
        return npc.f_19797_ >= nextSpeechTick;
    }

    @Override
    public boolean m_8045_() {
        return npc.f_19797_ < clearTick;
    }

    @Override
    public void m_8056_() {
        Player nearest = npc.m_9236_().m_45930_(npc, 16.0D);
        // With no player within 16.0, the next try comes after a shorter wait of 60 plus
        // m_188503_(100).
        if (nearest == null) {
            nextSpeechTick = npc.f_19797_ + 60 + npc.m_217043_().m_188503_(100);
            return;
        }
        Nation nation = NationRegistry.get(npc.getNationId());
        // An unknown nation or an empty line pushes the next attempt out by the normal 200 plus
        // m_188503_(400).
        if (nation == null) {
            nextSpeechTick = npc.f_19797_ + 200 + npc.m_217043_().m_188503_(400);
            return;
        }
        String speech = contextualSpeech(nearest, nation);
        if (speech.isEmpty()) {
            nextSpeechTick = npc.f_19797_ + 200 + npc.m_217043_().m_188503_(400);
            return;
        }
        npc.speak(speech);
        // Shows the text for 40 ticks plus 3 per character, clamped to 100..240. Examples: 10
        // characters gives 70, raised to 100; 30 characters gives 130; 80 characters gives 280,
        // cut to 240.
        clearTick = npc.f_19797_ + Math.max(100, Math.min(240, 40 + speech.length() * 3));
        LanguageGroup lang = LanguageGroup.forNation(npc.getNationId());
        SoundEvent sound = ModSounds.getForNpc(lang, npc.isMale());
        npc.m_9236_().m_6263_(null, npc.m_20185_(), npc.m_20186_(), npc.m_20189_(),
                sound, SoundSource.NEUTRAL, 1.0F,
                0.9F + npc.m_217043_().m_188501_() * 0.2F);
    }

    private String contextualSpeech(Player nearest, Nation nation) {
        // Only server players, and only when m_188503_(4) returns 0, get reputation- or role-based
        // lines; all other cases use the nation's random speech.
        if (nearest instanceof ServerPlayer sp && npc.m_217043_().m_188503_(4) == 0) {
            int rep = ReputationSavedData.get(sp.m_20194_())
                    .getReputation(sp.m_20148_(), nation.getId());
            // The checks run from highest to lowest, so order matters: reputation 60 gives the
            // ally line, not the friends line. Role lines are reached only for reputation 0
            // through 19.
            if (rep < 0) return "Keep your distance. Your name is spoken with anger here.";
            if (rep >= 100) return "The whole province knows your deeds, champion.";
            if (rep >= 50) return "An ally of our people is welcome at this fire.";
            if (rep >= 20) return "You have friends among us now.";
            if (npc.shouldStayHome()) return "The roads grow quiet. Work begins again with the dawn.";
            return switch (npc.getRole()) {
                case MERCHANT -> "The market changes with every caravan that reaches us.";
                case SMITH -> "Good iron remembers the hand that shaped it.";
                case CAPTAIN -> "A disciplined line survives where brave individuals fall.";
                case FOREMAN -> "A strong settlement is built one honest task at a time.";
                default -> nation.getRandomSpeech(npc.m_217043_());
            };
        }
        return nation.getRandomSpeech(npc.m_217043_());
    }

    @Override
    public void m_8041_() {
        npc.setSpeechText("");
        // An early return in m_8056_ has already set nextSpeechTick in the future, and this test
        // keeps that value. Only after a spoken line, when the old mark has passed, is a new 200
        // plus m_188503_(400) delay drawn.
        if (nextSpeechTick <= npc.f_19797_) {
            nextSpeechTick = npc.f_19797_ + 200 + npc.m_217043_().m_188503_(400);
        }
    }
}
