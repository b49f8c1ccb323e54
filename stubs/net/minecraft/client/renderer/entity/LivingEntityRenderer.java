// Stand-in for Minecraft's LivingEntityRenderer (the game is not available here): model, layers and Forge's render events; drawing is a no-op.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
        implements RenderLayerParent<T, M> {
    protected M f_115290_;
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers,
                        int packedLight) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, pose, buffers, packedLight))) {
            return;
        }
        pose.m_85836_();
        float age = entity.f_19797_ + partialTick;
        float headYaw = 0.0F;
        f_115290_.f_102610_ = entity.m_6162_();
        // Limb swing and head yaw are passed as zero and the model is drawn into none of the given
        // buffers, unlike Minecraft, which animates from the entity and draws the textured model.
        f_115290_.m_6839_(entity, 0.0F, 0.0F, partialTick);
        f_115290_.m_6973_(entity, 0.0F, 0.0F, age, headYaw, entity.m_146909_());
        f_115290_.m_7695_(pose, com.mojang.blaze3d.vertex.VertexConsumer.NO_OP, packedLight, 0, 1, 1, 1, 1);
        for (RenderLayer<T, M> layer : f_115291_) {
            layer.m_6494_(pose, buffers, packedLight, entity, 0.0F, 0.0F, partialTick, age, headYaw, entity.m_146909_());
        }
        pose.m_85849_();
        super.m_7392_(entity, entityYaw, partialTick, pose, buffers, packedLight);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(entity, this, partialTick, pose, buffers, packedLight));
    }
}
