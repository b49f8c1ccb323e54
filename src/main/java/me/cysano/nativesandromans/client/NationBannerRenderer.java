/*
 * Draws a placed NationBanner entity. render lifts and flips the pose, then picks wall or standing
 * parts from NationBannerModel. Pole parts share the stand texture, and cloth parts use a texture
 * chosen by the entity's nation. clothTexture is public, so the item renderer builds the same
 * path.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import me.cysano.nativesandromans.data.NationAffiliations;
import me.cysano.nativesandromans.entity.NationBannerEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

public class NationBannerRenderer extends EntityRenderer<NationBannerEntity> {
    public static final ResourceLocation STAND_TEXTURE = new ResourceLocation(
            "nativesandromans", "textures/entity/banner/stand.png");

    private final NationBannerModel model;

    public NationBannerRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.model = new NationBannerModel(context.m_174023_(NationBannerModel.LAYER));
        this.f_114477_ = 0.5F;
    }

    /**
     * The path comes from NationAffiliations.bannerAssetId: an asset id of x gives
     * textures/entity/banner/banner_x.png, and each call makes a new ResourceLocation.
     */
    public static ResourceLocation clothTexture(String nationId) {
        return new ResourceLocation("nativesandromans",
                "textures/entity/banner/banner_" + NationAffiliations.bannerAssetId(nationId) + ".png");
    }

    @Override
    public void m_7392_(NationBannerEntity entity, float yaw, float partialTick, PoseStack pose,
            MultiBufferSource buffers, int light) {
        pose.m_85836_();
        if (entity.isWallMounted()) {
            pose.m_85837_(0.0, 0.5, 0.0);
        } else {
            pose.m_85837_(0.0, 1.5, 0.0);
        }
        pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - entity.m_146908_()));
        // The -1 scale flips x and y. At 1/16 block per unit, the stand's bottom at model y 24
        // (1.5) comes out at -1.5 + 1.5 = 0, and a wall bar at y -8 (-0.5) comes out at 0.5 + 0.5
        // = 1.0.
        pose.m_85841_(-1.0F, -1.0F, 1.0F);

        VertexConsumer stand = buffers.m_6299_(RenderType.m_110458_(STAND_TEXTURE));
        // Wall and standing banners differ only in which parts are drawn; the pole parts share
        // this consumer.
        if (entity.isWallMounted()) {
            this.model.wallBar().m_104301_(pose, stand, light, OverlayTexture.f_118083_);
        } else {
            this.model.stand().m_104301_(pose, stand, light, OverlayTexture.f_118083_);
            this.model.post().m_104301_(pose, stand, light, OverlayTexture.f_118083_);
        }

        VertexConsumer cloth = buffers.m_6299_(RenderType.m_110458_(clothTexture(entity.getNationId())));
        if (entity.isWallMounted()) {
            this.model.wallCloth().m_104301_(pose, cloth, light, OverlayTexture.f_118083_);
        } else {
            this.model.cloth().m_104301_(pose, cloth, light, OverlayTexture.f_118083_);
            this.model.clothBack().m_104301_(pose, cloth, light, OverlayTexture.f_118083_);
        }
        pose.m_85849_();
        // Called after the pop, so the base renderer receives the pose it was handed rather than
        // the flipped one.
        super.m_7392_(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(NationBannerEntity entity) {
        return clothTexture(entity.getNationId());
    }
}
