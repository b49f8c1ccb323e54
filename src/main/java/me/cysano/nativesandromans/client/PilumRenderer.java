/*
 * Renders a pilum entity by drawing a fixed pilum item stack in its place, turned by two angles
 * derived from the entity and partialTick and scaled to 90 percent, then passes control to the
 * base entity renderer.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import me.cysano.nativesandromans.entity.PilumEntity;
import me.cysano.nativesandromans.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public final class PilumRenderer extends EntityRenderer<PilumEntity> {
	/**
	 * Built once when the class is initialized and shared by every pilum drawn, so ModItems.PILUM
	 * must already resolve by then.
	 */
	private static final ItemStack PILUM_STACK = new ItemStack(ModItems.PILUM.get());

	public PilumRenderer(EntityRendererProvider.Context context) {
		super(context);
		this.f_114477_ = 0.12F;
	}

	@Override
	public void m_7392_(PilumEntity pilum, float objectYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
		// The steps are applied in order: a 0.15 lift, then a turn about one axis, then about
		// another, then the scale; reordering them changes where the item ends up.
		poseStack.m_85836_();
		poseStack.m_85837_(0.0D, 0.15D, 0.0D);
		poseStack.m_252781_(Axis.f_252436_.m_252977_(Mth.m_14179_(partialTick, pilum.f_19859_, pilum.m_146908_()) - 90.0F));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(Mth.m_14179_(partialTick, pilum.f_19860_, pilum.m_146909_()) - 45.0F));
		poseStack.m_85841_(0.9F, 0.9F, 0.9F);
		// Drawn in the FIXED display context with the entity's light and the default overlay
		// value, passing the entity's level and id as the last two arguments.
		Minecraft.m_91087_().m_91291_().m_269128_(
				PILUM_STACK,
				ItemDisplayContext.FIXED,
				packedLight,
				OverlayTexture.f_118083_,
				poseStack,
				buffers,
				pilum.m_9236_(),
				pilum.m_19879_()
		);
		poseStack.m_85849_();
		// The base renderer is called only after the pose is restored, so it works from the
		// caller's pose, not the rotated one.
		super.m_7392_(pilum, objectYaw, partialTick, poseStack, buffers, packedLight);
	}

	@Override
	public ResourceLocation m_5478_(PilumEntity entity) {
		return InventoryMenu.f_39692_;
	}
}
