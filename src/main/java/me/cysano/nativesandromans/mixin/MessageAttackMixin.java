/*
 * After Recruits processes an attack order on the server, asks FormationController to release the
 * ordered group for the attack. The group and player ids come from fields shadowed from the
 * message.
 */
package me.cysano.nativesandromans.mixin;

import com.talhanation.recruits.network.MessageAttack;

import java.util.UUID;

import me.cysano.nativesandromans.manager.FormationController;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = MessageAttack.class, remap = false)
public abstract class MessageAttackMixin {
    @Shadow
    private UUID playerUuid;

    @Shadow
    private UUID group;

    @Inject(method = "executeServerSide", at = @At("TAIL"))
    private void nativesandromans$releaseForAttack(NetworkEvent.Context context, CallbackInfo callback) {
        ServerPlayer player = context.getSender();
        // Without a sending player there is no server to pass, so no group is released.
        if (player != null) {
            FormationController.releaseForAttack(player.m_20194_(), this.group, this.playerUuid);
        }
    }
}
