/*
 * Plays the "clear_targets" order sound to the sender once Recruits has handled a clear-target
 * message on the server. The TAIL injection adds the sound without cancelling anything.
 */
package me.cysano.nativesandromans.mixin;

import com.talhanation.recruits.network.MessageClearTargetGui;

import me.cysano.nativesandromans.manager.RecruitOrderSounds;

import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MessageClearTargetGui.class, remap = false)
public abstract class MessageClearTargetGuiMixin {
    /**
     * A TAIL injection sits before the method's final return, so an early return in
     * executeServerSide skips the sound.
     */
    @Inject(method = "executeServerSide", at = @At("TAIL"))
    private void nativesandromans$orderSound(NetworkEvent.Context context, CallbackInfo callback) {
        RecruitOrderSounds.play(context.getSender(), "clear_targets");
    }
}
