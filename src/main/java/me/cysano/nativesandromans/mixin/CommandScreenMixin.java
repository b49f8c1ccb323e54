/*
 * Adds two widgets to the top right of the Recruits command screen after its init finishes: a
 * button that cycles the commander voice, and a LineRanksSlider below it. The button updates the
 * client's voice, sends the new choice to the server through NpcNetworking, and relabels itself.
 */
package me.cysano.nativesandromans.mixin;

import com.talhanation.recruits.client.gui.CommandScreen;

import me.cysano.nativesandromans.client.ClientCommanderVoice;
import me.cysano.nativesandromans.client.LineRanksSlider;
import me.cysano.nativesandromans.data.CommanderVoice;
import me.cysano.nativesandromans.network.NpcNetworking;
import me.cysano.nativesandromans.registry.ModSounds;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(CommandScreen.class)
public abstract class CommandScreenMixin extends Screen {
    protected CommandScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void nativesandromans$addVoiceButton(CallbackInfo ci) {
        this.m_142416_(Button.m_253074_(this.nativesandromans$label(), button -> {
            // The voice wraps around: with VOICE_COUNT of 4, voice 3 becomes 0.
            int next = (ClientCommanderVoice.get() + 1) % ModSounds.VOICE_COUNT;
            ClientCommanderVoice.set(next);
            NpcNetworking.sendSetCommanderVoice(next);
            button.m_93666_(this.nativesandromans$label());
        }).m_252987_(this.f_96543_ - 116, 4, 112, 20).m_253136_());
        this.m_142416_(new LineRanksSlider(this.f_96543_ - 116, 28, 112));
    }

    /**
     * Reads ClientCommanderVoice on each call, so after set the label shows the new voice.
     */
    private Component nativesandromans$label() {
        return Component.m_237113_("Voice: " + CommanderVoice.displayName(ClientCommanderVoice.get()));
    }
}
