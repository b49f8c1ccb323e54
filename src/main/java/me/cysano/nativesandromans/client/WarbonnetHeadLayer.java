/*
 * Draws the warbonnet item model on the head of any entity whose model exposes a head part, but
 * only when the head slot holds WARBONNET and NpcRenderPerf allows decorations.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HeadedModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Works for any entity model type with a head, since M must be both an EntityModel and a
 * HeadedModel.
 */
public class WarbonnetHeadLayer<T extends LivingEntity, M extends EntityModel<T> & HeadedModel> extends RenderLayer<T, M> {
    public WarbonnetHeadLayer(RenderLayerParent<T, M> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {
        if (!NpcRenderPerf.shouldRenderDecoration(entity)) {
            return;
        }
        ItemStack helmet = entity.m_6844_(EquipmentSlot.HEAD);
        if (!helmet.m_150930_(ModItems.WARBONNET.get())) {
            return;
        }

        poseStack.m_85836_();
        // Follow the model's own head part.
        this.m_117386_().m_5585_().m_104299_(poseStack);
        // The 180 degree turn about this axis, combined with the negative y and z scales below,
        // sets how the item model faces on the head.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));

        // Nudge up for a natural fit
        poseStack.m_252880_(0.0F, -0.25F, 0.0F);

        // Slightly smaller scale to better fit the head
        float scale = 0.625F;
        // The negative y and z factors flip those axes, and 0.625 shrinks the item to five eighths
        // of its size.
        poseStack.m_85841_(scale, -scale, -scale);

        ItemRenderer itemRenderer = Minecraft.m_91087_().m_91291_();
        itemRenderer.m_269491_(entity, helmet, ItemDisplayContext.HEAD, false, poseStack, buffer, entity.m_9236_(), packedLight, OverlayTexture.f_118083_, entity.m_19879_());

        // Popping restores the stack, so later layers do not inherit the head transform.
        poseStack.m_85849_();
    }
}
