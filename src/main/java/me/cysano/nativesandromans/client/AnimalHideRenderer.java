/*
 * Draws an AnimalHideEntity as a pelt model. The constructor builds one PeltModel from its layer.
 * Each frame, the model is turned by the entity's pelt rotation and scaled by its hide type before
 * the base renderer runs. The texture path comes from the hide type's id, so each type needs a
 * matching PNG under textures/entity/pelt.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import me.cysano.nativesandromans.entity.AnimalHideEntity;
import me.cysano.nativesandromans.item.AnimalHideType;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public final class AnimalHideRenderer extends EntityRenderer<AnimalHideEntity> {
    private final PeltModel model;

    public AnimalHideRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new PeltModel(context.m_174023_(PeltModel.LAYER));
        this.f_114477_ = 0.0f;
    }

    @Override
    public void m_7392_(AnimalHideEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        AnimalHideType type = entity.getHideType();
        pose.m_85836_();
        // The angle is 180 minus the pelt rotation, so a pelt rotation of 30 gives 150.
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0f - entity.getPeltRotation()));
        VertexConsumer vertices = buffers.m_6299_(RenderType.m_110458_(this.m_5478_(entity)));
        float scale = type.scale();
        // x and y take the negated scale while z keeps its sign; a type scale of 1.5 gives (-1.5,
        // -1.5, 1.5).
        pose.m_85841_(-scale, -scale, scale);
        model.render(type.family(), pose, vertices, packedLight, OverlayTexture.f_118083_);
        pose.m_85849_();
        super.m_7392_(entity, yaw, partialTick, pose, buffers, packedLight);
    }

    @Override
    public ResourceLocation m_5478_(AnimalHideEntity entity) {
        // For a hide type whose id is wolf, this gives
        // nativesandromans:textures/entity/pelt/wolf.png.
        return new ResourceLocation("nativesandromans", "textures/entity/pelt/" + entity.getHideType().id() + ".png");
    }
}
