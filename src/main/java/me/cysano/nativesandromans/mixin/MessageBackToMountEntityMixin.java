/*
 * Plays the "back_to_mount" order sound to the sender after Recruits finishes handling a
 * back-to-mount message on the server. The TAIL injection leaves the original handling unchanged.
 */
package me.cysano.nativesandromans.mixin;

import com.talhanation.recruits.network.MessageBackToMountEntity;

import me.cysano.nativesandromans.manager.RecruitOrderSounds;

import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MessageBackToMountEntity.class, remap = false)
public abstract class MessageBackToMountEntityMixin {
    @Inject(method = "executeServerSide", at = @At("TAIL"))
    private void nativesandromans$orderSound(NetworkEvent.Context context, CallbackInfo callback) {
        RecruitOrderSounds.play(context.getSender(), "back_to_mount");
    }
}
