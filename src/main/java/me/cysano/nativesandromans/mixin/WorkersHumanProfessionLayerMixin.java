/*
 * Cancels the Workers profession layer's render call for workers that the render-performance check
 * flags, so no profession overlay is drawn for them.
 */
package me.cysano.nativesandromans.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.workers.client.render.layer.WorkersHumanProfessionLayer;

import me.cysano.nativesandromans.client.NpcRenderPerf;

import net.minecraft.client.renderer.MultiBufferSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The target is named by its full descriptor, and the handler's parameters below must mirror that
 * list, followed by the CallbackInfo.
 */
@Mixin(value = WorkersHumanProfessionLayer.class, remap = false)
public class WorkersHumanProfessionLayerMixin {
    // Skips the profession overlay when the render-performance check says so.
    @Inject(method = "m_6494_(Lcom/mojang/blaze3d/vertex/PoseStack;Lnet/minecraft/client/renderer/MultiBufferSource;ILcom/talhanation/recruits/entities/AbstractRecruitEntity;FFFFFF)V", at = @At("HEAD"), cancellable = true)
    private void nativesandromans$skipFarProfessionOverlay(PoseStack poseStack, MultiBufferSource buffer,
            int packedLight, AbstractRecruitEntity worker, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch,
            CallbackInfo ci) {
        // Cancelling at HEAD skips the layer's whole body for this worker on this call. Otherwise
        // the layer renders as usual.
        if (NpcRenderPerf.shouldSkipClothOverlay(worker)) {
            ci.cancel();
        }
    }
}
