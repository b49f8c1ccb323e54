// Stand-in for the Workers mod's profession clothing layer (the mod is not available here): drawing is a no-op.
package com.talhanation.workers.client.render.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.talhanation.recruits.entities.AbstractRecruitEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

public class WorkersHumanProfessionLayer extends RenderLayer<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> {
    public WorkersHumanProfessionLayer(RenderLayerParent<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> parent) {
        super(parent);
    }

    /**
     * Draws nothing in this stub, unlike the Workers mod's layer, which renders the worker's
     * profession clothing.
     */
    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractRecruitEntity worker,
                        float limbSwing, float limbSwingAmount, float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {}
}
