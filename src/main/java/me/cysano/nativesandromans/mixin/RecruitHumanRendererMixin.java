package me.cysano.nativesandromans.mixin;

import com.talhanation.recruits.client.render.RecruitHumanRenderer;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import me.cysano.nativesandromans.client.RecruitSkins;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Gives Recruits' human renderer the mod's skins: variants from 1000 up, which its own 20-entry
 * texture array cannot index, resolve through RecruitSkins. Variants 0-19 keep Recruits' lookup.
 */
@Mixin(value = RecruitHumanRenderer.class, remap = false)
public abstract class RecruitHumanRendererMixin {
    @Inject(method = "m_5478_(Lcom/talhanation/recruits/entities/AbstractRecruitEntity;)Lnet/minecraft/resources/ResourceLocation;",
            at = @At("HEAD"), cancellable = true)
    private void nativesandromans$customSkin(AbstractRecruitEntity recruit, CallbackInfoReturnable<ResourceLocation> cir) {
        ResourceLocation texture = RecruitSkins.rendererTextureFor(recruit.getVariant());
        if (texture != null) {
            cir.setReturnValue(texture);
        }
    }
}
