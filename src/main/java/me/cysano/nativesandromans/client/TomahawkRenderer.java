/*
 * Draws the thrown tomahawk entity by rendering its item stack through the game's item renderer,
 * posed from the entity's yaw, its spin and whether it is embedded.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import me.cysano.nativesandromans.entity.TomahawkEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;

/** Thrown axe: the item model spinning while in flight, planted when stuck. */
public final class TomahawkRenderer extends EntityRenderer<TomahawkEntity> {

    public TomahawkRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.f_114477_ = 0.15F;
    }

    @Override
    public void m_7392_(TomahawkEntity axe, float yaw, float partialTick, PoseStack pose,
                       MultiBufferSource buffer, int light) {
        pose.m_85836_();
        // In flight the model is lifted 0.35 blocks; once embedded, it stays at the entity's
        // origin.
        pose.m_85837_(0.0, axe.isEmbedded() ? 0.0 : 0.35, 0.0);
        // Yaw blends f_19859_ and m_146908_() by partialTick and is then offset by -90 degrees.
        pose.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTick, axe.f_19859_, axe.m_146908_()) - 90.0F));
        // Flying: tumble by the entity's spin. Embedded: fixed at -90 degrees.
        pose.m_252781_(Axis.f_252403_.m_252977_(axe.isEmbedded() ? -90.0F : axe.spin(partialTick)));
        // Turn the item model to a diagonal grip.
        pose.m_252781_(Axis.f_252403_.m_252977_(-135.0F));
        pose.m_85841_(0.8F, 0.8F, 0.8F);
        Minecraft.m_91087_().m_91291_().m_269128_(
                axe.getTomahawk(), ItemDisplayContext.FIXED, light, OverlayTexture.f_118083_,
                pose, buffer, axe.m_9236_(), axe.m_19879_());
        // The pose is popped before calling super, so the inherited rendering gets the caller's
        // pose rather than the spun and scaled one.
        pose.m_85849_();
        super.m_7392_(axe, yaw, partialTick, pose, buffer, light);
    }

    @Override
    public ResourceLocation m_5478_(TomahawkEntity entity) {
        return InventoryMenu.f_39692_;
    }
}
