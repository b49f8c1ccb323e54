/*
 * Draws a NationBannerItem held by a humanoid as a full banner model attached to the holding arm.
 * The stack and arm are picked the same way as in BannerBearerArmPose, so the banner appears on
 * the arm whose pose that class changed. The layer follows the arm part's transform, turns by the
 * negated angles of that part, and shifts down to the grip. It then draws the two post parts with
 * NationBannerRenderer's stand texture and the two cloth parts with the nation's cloth texture.
 * Entities that NpcRenderPerf skips get no banner, as in the arm-pose handler.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import me.cysano.nativesandromans.item.NationBannerItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class BannerBearerLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {
    private final NationBannerModel bannerModel;

    public BannerBearerLayer(RenderLayerParent<T, M> parent, EntityModelSet models) {
        super(parent);
        this.bannerModel = new NationBannerModel(models.m_171103_(NationBannerModel.LAYER));
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int packedLight, T entity, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Tested before any stack lookup; BannerBearerArmPose applies the same test, so the pose
        // change and the banner stay in step.
        if (!NpcRenderPerf.shouldRenderDecoration(entity)) {
            return;
        }
        ItemStack stack = entity.m_21206_();
        NationBannerItem banner;
        HumanoidArm bannerArm;
        // The m_21206_ stack takes priority when both hands hold a banner, matching
        // BannerBearerArmPose.
        if (stack.m_41720_() instanceof NationBannerItem offhandBanner) {
            banner = offhandBanner;
            bannerArm = entity.m_5737_().m_20828_();
        } else {
            stack = entity.m_21205_();
            if (!(stack.m_41720_() instanceof NationBannerItem mainHandBanner)) {
                return;
            }
            banner = mainHandBanner;
            bannerArm = entity.m_5737_();
        }
        boolean leftHand = bannerArm == HumanoidArm.LEFT;
        pose.m_85836_();
        ModelPart arm = leftHand ? this.m_117386_().f_102812_ : this.m_117386_().f_102811_;
        arm.m_104299_(pose);
        // The x offset is +0.0625 for the left arm and -0.0625 for the right, so the grip point is
        // mirrored between sides.
        pose.m_85837_(leftHand ? 0.0625 : -0.0625, 0.4375, 0.0625);
        // The three negated angles are applied in x, y, z order after the arm part's own
        // transform.
        pose.m_252781_(Axis.f_252529_.m_252961_(-arm.f_104203_));
        pose.m_252781_(Axis.f_252436_.m_252961_(-arm.f_104204_));
        pose.m_252781_(Axis.f_252403_.m_252961_(-arm.f_104205_));
        // This shift comes after the turns, so it moves along the axes left by them.
        pose.m_85837_(0.0, -2.25, -0.125);
        VertexConsumer wood = ItemRenderer.m_115222_(buffers, RenderType.m_110458_(NationBannerRenderer.STAND_TEXTURE), false, stack.m_41790_());
        this.bannerModel.post().m_104301_(pose, wood, packedLight, OverlayTexture.f_118083_);
        this.bannerModel.lowerPost().m_104301_(pose, wood, packedLight, OverlayTexture.f_118083_);
        // Cloth is bound per nation via NationBannerRenderer.clothTexture, so each nation id needs
        // its own texture; the post parts share one stand texture.
        VertexConsumer cloth = ItemRenderer.m_115222_(
                buffers,
                RenderType.m_110458_(NationBannerRenderer.clothTexture(banner.getNationId())),
                false,
                stack.m_41790_()
        );
        this.bannerModel.cloth().m_104301_(pose, cloth, packedLight, OverlayTexture.f_118083_);
        this.bannerModel.clothBack().m_104301_(pose, cloth, packedLight, OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
