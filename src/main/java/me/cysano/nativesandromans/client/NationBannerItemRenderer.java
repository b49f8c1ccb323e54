/*
 * Draws a NationBanner item stack by reusing the banner's entity geometry. render returns for any
 * other item, builds the model on first use, picks a transform from the display context, then
 * draws the pole parts with the stand texture and both cloth faces with the nation's texture.
 * Third-person hand contexts draw nothing, and each push is matched by a pop on every path.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import me.cysano.nativesandromans.item.NationBannerItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class NationBannerItemRenderer extends BlockEntityWithoutLevelRenderer {
    private NationBannerModel model;

    public NationBannerItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext context, PoseStack pose, MultiBufferSource buffers, int light,
            int overlay) {
        if (!(stack.m_41720_() instanceof NationBannerItem banner)) {
            return;
        }
        // Stays null until the first banner stack is drawn, then is reused for later calls.
        if (this.model == null) {
            this.model = new NationBannerModel(Minecraft.m_91087_().m_167973_().m_171103_(NationBannerModel.LAYER));
        }

        pose.m_85836_();
        boolean firstPerson = context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || context == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND;
        boolean thirdPerson = context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;
        boolean leftHand = context == ItemDisplayContext.FIRST_PERSON_LEFT_HAND || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
        // The pop here keeps the caller's stack balanced even though nothing is drawn.
        if (thirdPerson) {
            pose.m_85849_();
            return;
        }
        if (firstPerson) {
            // The right hand flips x and y and shifts x by 1.0; the left hand flips only y and
            // shifts x by -0.5.
            pose.m_85837_(leftHand ? -0.5 : 1.0, 1.0, 0.0);
            pose.m_85841_(leftHand ? 1.0F : -1.0F, -1.0F, 1.0F);
        } else {
            pose.m_85837_(0.5, context == ItemDisplayContext.GUI ? 0.1 : 0.0, 0.5);
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F));
            float scale = context == ItemDisplayContext.GUI ? 0.3F : 0.38F;
            pose.m_85841_(-scale, -scale, scale);
            // Applied after the scale, so -1.5 units move 0.57 at the 0.38 scale (0.45 in the
            // GUI). At 1/16 block per unit, the stand's bottom centre at y 24 (1.5) lands on the
            // earlier (0.5, 0 or 0.1, 0.5) point.
            pose.m_85837_(0.0, -1.5, 0.0);
        }

        VertexConsumer standVertex = ItemRenderer.m_115222_(buffers,
                RenderType.m_110458_(NationBannerRenderer.STAND_TEXTURE), false, stack.m_41790_());
        // Past the early return thirdPerson is false, so the stand is drawn except in first
        // person, and the lower post only in first person.
        if (!thirdPerson && !firstPerson) {
            this.model.stand().m_104301_(pose, standVertex, light, OverlayTexture.f_118083_);
        }
        this.model.post().m_104301_(pose, standVertex, light, OverlayTexture.f_118083_);
        if (thirdPerson || firstPerson) {
            this.model.lowerPost().m_104301_(pose, standVertex, light, OverlayTexture.f_118083_);
        }
        // The cloth texture follows the item's nation id through the entity renderer's
        // clothTexture.
        VertexConsumer clothVertex = ItemRenderer.m_115222_(buffers,
                RenderType.m_110458_(NationBannerRenderer.clothTexture(banner.getNationId())), false, stack.m_41790_());
        this.model.cloth().m_104301_(pose, clothVertex, light, OverlayTexture.f_118083_);
        this.model.clothBack().m_104301_(pose, clothVertex, light, OverlayTexture.f_118083_);
        pose.m_85849_();
    }
}
