// Stand-in for the Recruits mod's human renderer (the mod is not available here): skin texture by variant, drawing is the renderer's no-op.
package com.talhanation.recruits.client.render;

import com.talhanation.recruits.entities.AbstractRecruitEntity;
import com.talhanation.recruits.init.ModEntityTypes;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class RecruitHumanRenderer extends MobRenderer<AbstractRecruitEntity, HumanoidModel<AbstractRecruitEntity>> {
    private static final ResourceLocation[] TEXTURE = new ResourceLocation[20];

    static {
        for (int i = 0; i < TEXTURE.length; i++) {
            TEXTURE[i] = new ResourceLocation("recruits", "textures/entity/human/human_" + i + ".png");
        }
    }

    public RecruitHumanRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
    }

    /** Recruits' client setup: this renderer draws its human recruits. */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntityTypes.RECRUIT.get(), RecruitHumanRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.BOWMAN.get(), RecruitHumanRenderer::new);
        event.registerEntityRenderer(ModEntityTypes.HORSEMAN.get(), RecruitHumanRenderer::new);
    }

    @Override
    public ResourceLocation m_5478_(AbstractRecruitEntity recruit) {
        return TEXTURE[recruit.getVariant()];
    }
}
