/*
 * After Recruits handles an aggro-state message on the server, plays an order sound to the sender,
 * chosen by the message's state.
 */
package me.cysano.nativesandromans.mixin;

import com.talhanation.recruits.network.MessageAggroGui;

import me.cysano.nativesandromans.manager.RecruitOrderSounds;

import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MessageAggroGui.class, remap = false)
public abstract class MessageAggroGuiMixin {
    @Shadow
    private int state;

    @Inject(method = "executeServerSide", at = @At("TAIL"))
    private void nativesandromans$orderSound(NetworkEvent.Context context, CallbackInfo callback) {
        // State 0 is passive, 1 is neutral and 3 is raid. Any other value, including 2, plays
        // aggro_aggressive.
        String name = switch (this.state) {
            case 0 -> "aggro_passive";
            case 1 -> "aggro_neutral";
            case 3 -> "aggro_raid";
            default -> "aggro_aggressive";
        };
        // The sender is passed as-is, and a missing sender is left for RecruitOrderSounds to
        // handle.
        RecruitOrderSounds.play(context.getSender(), name);
    }
}
