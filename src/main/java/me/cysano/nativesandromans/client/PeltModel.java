/*
 * Builds and draws flattened pelt models for four animal families from one shared mesh.
 * createBodyLayer registers every bear, lion and giraffe part as a direct sibling under one root
 * on a 128 by 64 texture, and the constructor takes each part back out of the baked root by the
 * same string name. render chooses a family's part set; each family method shifts the whole pelt,
 * squashes only the body, and offsets the head, tail and legs separately. Each of these methods
 * restores the pose stack before it returns.
 */
package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import me.cysano.nativesandromans.item.AnimalHideType;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

public final class PeltModel {
	public static final ModelLayerLocation LAYER = new ModelLayerLocation(new ResourceLocation("nativesandromans", "animal_pelts"), "main");

	/**
	 * All three animals live in one model, so every instance holds every part, and render decides
	 * which subset is actually drawn.
	 */
	private final ModelPart bearBody;
	private final ModelPart bearHead;
	private final ModelPart bearLeg1;
	private final ModelPart bearLeg2;
	private final ModelPart bearLeg3;
	private final ModelPart bearLeg4;
	private final ModelPart lionBody;
	private final ModelPart lionHead;
	private final ModelPart lionMane;
	private final ModelPart lionTail;
	private final ModelPart lionLeg1;
	private final ModelPart lionLeg2;
	private final ModelPart lionLeg3;
	private final ModelPart lionLeg4;
	private final ModelPart giraffeBody;
	private final ModelPart giraffeHead;
	private final ModelPart giraffeNeck;
	private final ModelPart giraffeTail;
	private final ModelPart giraffeLeg1;
	private final ModelPart giraffeLeg2;
	private final ModelPart giraffeLeg3;
	private final ModelPart giraffeLeg4;

	/**
	 * Each field takes the child stored under the same name that createBodyLayer gives it, so
	 * renaming a part in only one of the two methods breaks the pairing for that part.
	 */
	public PeltModel(ModelPart root) {
		this.bearBody = root.m_171324_("bear_body");
		this.bearHead = root.m_171324_("bear_head");
		this.bearLeg1 = root.m_171324_("bear_leg1");
		this.bearLeg2 = root.m_171324_("bear_leg2");
		this.bearLeg3 = root.m_171324_("bear_leg3");
		this.bearLeg4 = root.m_171324_("bear_leg4");
		this.lionBody = root.m_171324_("lion_body");
		this.lionHead = root.m_171324_("lion_head");
		this.lionMane = root.m_171324_("lion_mane");
		this.lionTail = root.m_171324_("lion_tail");
		this.lionLeg1 = root.m_171324_("lion_leg1");
		this.lionLeg2 = root.m_171324_("lion_leg2");
		this.lionLeg3 = root.m_171324_("lion_leg3");
		this.lionLeg4 = root.m_171324_("lion_leg4");
		this.giraffeBody = root.m_171324_("giraffe_body");
		this.giraffeHead = root.m_171324_("giraffe_head");
		this.giraffeNeck = root.m_171324_("giraffe_neck");
		this.giraffeTail = root.m_171324_("giraffe_tail");
		this.giraffeLeg1 = root.m_171324_("giraffe_leg1");
		this.giraffeLeg2 = root.m_171324_("giraffe_leg2");
		this.giraffeLeg3 = root.m_171324_("giraffe_leg3");
		this.giraffeLeg4 = root.m_171324_("giraffe_leg4");
	}

	/**
	 * Every part is a sibling of the root, so no part inherits another's pose: head, legs and tail
	 * are placed by absolute pivots, not relative to the body.
	 */
	public static LayerDefinition createBodyLayer() {
		MeshDefinition mesh = new MeshDefinition();
		PartDefinition root = mesh.m_171576_();

		root.m_171599_("bear_body", bearBody(), PartPose.m_171419_(0.0F, 10.0F, -2.0F));
		root.m_171599_("bear_head", bearHead(), PartPose.m_171419_(0.0F, 8.0F, -9.0F));
		// Legs get a tilt and a plus or minus 90 degree roll so they splay sideways; bear_leg1
		// ends up with pitch radians(30) ≈ 0.524, yaw 0 and roll radians(90) ≈ 1.571. Each left
		// (negative x) leg and its right partner take opposite roll signs, and the right one uses
		// the mirrored builder.
		root.m_171599_("bear_leg1", bearRear(false), legPose(-4.0F, 6.0F, 10.0F, 30.0F, 90.0F));
		root.m_171599_("bear_leg2", bearRear(true), legPose(4.0F, 6.0F, 10.0F, 30.0F, -90.0F));
		root.m_171599_("bear_leg3", bearFront(false), legPose(-3.0F, 6.0F, -5.0F, -20.0F, 90.0F));
		root.m_171599_("bear_leg4", bearFront(true), legPose(3.0F, 6.0F, -5.0F, -20.0F, -90.0F));

		root.m_171599_("lion_body", lionBody(), PartPose.m_171419_(0.0F, 6.0F, 1.0F));
		root.m_171599_("lion_head", lionHead(), PartPose.m_171419_(0.0F, 3.0F, -10.0F));
		root.m_171599_("lion_mane", lionMane(), PartPose.m_171419_(0.0F, 3.0F, -10.0F));
		// The tail is only pitched, by -60 degrees, and has no roll.
		root.m_171599_("lion_tail", lionTail(), PartPose.m_171423_(0.0F, 4.0F, 13.0F, radians(-60.0F), 0.0F, 0.0F));
		root.m_171599_("lion_leg1", lionRear(false), legPose(-4.0F, 4.0F, 11.0F, 30.0F, 90.0F));
		root.m_171599_("lion_leg2", lionRear(true), legPose(4.0F, 4.0F, 11.0F, 30.0F, -90.0F));
		root.m_171599_("lion_leg3", lionFront(false), legPose(-4.0F, 5.0F, -5.0F, -20.0F, 90.0F));
		root.m_171599_("lion_leg4", lionFront(true), legPose(4.0F, 5.0F, -5.0F, -20.0F, -90.0F));

		root.m_171599_("giraffe_body", giraffeBody(), PartPose.m_171419_(0.0F, -11.0F, 0.0F));
		// The neck is pitched 90 degrees, while the head has no rotation and sits at its own pivot
		// (0, 25, -48), with its cubes offset far along negative y from there.
		root.m_171599_("giraffe_neck", giraffeNeck(), PartPose.m_171423_(0.0F, -14.0F, -7.0F, radians(90.0F), 0.0F, 0.0F));
		root.m_171599_("giraffe_head", giraffeHead(), PartPose.m_171419_(0.0F, 25.0F, -48.0F));
		root.m_171599_("giraffe_tail", giraffeTail(), PartPose.m_171423_(0.0F, -12.0F, 13.0F, radians(-70.0F), 0.0F, 0.0F));
		// One leg builder serves all four giraffe legs; the rear pair (z 8) and front pair (z -7)
		// differ only in pivot z and pitch sign.
		root.m_171599_("giraffe_leg1", giraffeLeg(false), legPose(-3.9F, -3.0F, 8.0F, 30.0F, 90.0F));
		root.m_171599_("giraffe_leg2", giraffeLeg(true), legPose(3.9F, -3.0F, 8.0F, 30.0F, -90.0F));
		root.m_171599_("giraffe_leg3", giraffeLeg(false), legPose(-3.9F, -3.0F, -7.0F, -20.0F, 90.0F));
		root.m_171599_("giraffe_leg4", giraffeLeg(true), legPose(3.9F, -3.0F, -7.0F, -20.0F, -90.0F));

		// Texture offsets in the builder methods below are read against this 128 by 64 sheet.
		return LayerDefinition.m_171565_(mesh, 128, 64);
	}

	/**
	 * LION and LIONESS share renderLion and differ only in whether the mane is drawn; any other
	 * family falls to the empty default and draws nothing, and a null family throws from the
	 * switch.
	 */
	public void render(AnimalHideType.Family family, PoseStack pose, VertexConsumer vertices, int light, int overlay) {
		switch (family) {
			case BEAR -> this.renderBear(pose, vertices, light, overlay);
			case LION -> this.renderLion(pose, vertices, light, overlay, true);
			case LIONESS -> this.renderLion(pose, vertices, light, overlay, false);
			case GIRAFFE -> this.renderGiraffe(pose, vertices, light, overlay);
			default -> {
			}
		}
	}

	/**
	 * The outer save and restore keeps the -0.35 shift for every part and undoes it before
	 * returning. Only the body is scaled (1.5 wide, 0.4 tall, 1.0 long), so the head and legs keep
	 * their built size.
	 */
	private void renderBear(PoseStack pose, VertexConsumer vertices, int light, int overlay) {
		pose.m_85836_();
		pose.m_85837_(0.0D, -0.35D, 0.0D);
		scaledPart(pose, this.bearBody, vertices, light, overlay, 1.5F, 0.4F, 1.0F);
		translatedPart(pose, this.bearHead, vertices, light, overlay, 0.0F, -0.4F, 0.1F);
		// Left legs (leg1, leg3, negative x pivots) move 0.3 further toward negative x and right
		// legs the same toward positive x, pushing them out from the widened body.
		translatedPart(pose, this.bearLeg1, vertices, light, overlay, -0.3F, 0.0F, 0.0F);
		translatedPart(pose, this.bearLeg3, vertices, light, overlay, -0.3F, 0.0F, 0.0F);
		translatedPart(pose, this.bearLeg2, vertices, light, overlay, 0.3F, 0.0F, 0.0F);
		translatedPart(pose, this.bearLeg4, vertices, light, overlay, 0.3F, 0.0F, 0.0F);
		pose.m_85849_();
	}

	/**
	 * mane is true only for LION. The mane takes the head's exact offset so the two stay aligned,
	 * and the tail gets no offset beyond the outer -0.4 shift.
	 */
	private void renderLion(PoseStack pose, VertexConsumer vertices, int light, int overlay, boolean mane) {
		pose.m_85836_();
		pose.m_85837_(0.0D, -0.4D, 0.0D);
		scaledPart(pose, this.lionBody, vertices, light, overlay, 1.5F, 0.4F, 1.0F);
		this.lionTail.m_104301_(pose, vertices, light, overlay);
		translatedPart(pose, this.lionHead, vertices, light, overlay, 0.0F, -0.1F, 0.1F);
		if (mane) {
			translatedPart(pose, this.lionMane, vertices, light, overlay, 0.0F, -0.1F, 0.1F);
		}
		// Lion legs move 0.4 sideways and also 0.15 along y, unlike the bear's purely sideways
		// offset.
		translatedPart(pose, this.lionLeg1, vertices, light, overlay, -0.4F, 0.15F, 0.0F);
		translatedPart(pose, this.lionLeg3, vertices, light, overlay, -0.4F, 0.15F, 0.0F);
		translatedPart(pose, this.lionLeg2, vertices, light, overlay, 0.4F, 0.15F, 0.0F);
		translatedPart(pose, this.lionLeg4, vertices, light, overlay, 0.4F, 0.15F, 0.0F);
		pose.m_85849_();
	}

	/**
	 * The giraffe's outer shift is +0.1 rather than negative. Head and neck share the offset (0,
	 * 0.6, -0.2), which keeps their relative placement from createBodyLayer.
	 */
	private void renderGiraffe(PoseStack pose, VertexConsumer vertices, int light, int overlay) {
		pose.m_85836_();
		pose.m_85837_(0.0D, 0.1D, 0.0D);
		scaledPart(pose, this.giraffeBody, vertices, light, overlay, 1.5F, 0.4F, 1.0F);
		this.giraffeTail.m_104301_(pose, vertices, light, overlay);
		translatedPart(pose, this.giraffeHead, vertices, light, overlay, 0.0F, 0.6F, -0.2F);
		translatedPart(pose, this.giraffeNeck, vertices, light, overlay, 0.0F, 0.6F, -0.2F);
		translatedPart(pose, this.giraffeLeg1, vertices, light, overlay, -0.25F, 0.0F, 0.0F);
		translatedPart(pose, this.giraffeLeg3, vertices, light, overlay, -0.25F, 0.0F, 0.0F);
		translatedPart(pose, this.giraffeLeg2, vertices, light, overlay, 0.25F, 0.0F, 0.0F);
		translatedPart(pose, this.giraffeLeg4, vertices, light, overlay, 0.25F, 0.0F, 0.0F);
		pose.m_85849_();
	}

	/**
	 * The scale lives only between this save and restore, so the caller's pose is unchanged
	 * afterward; with y = 0.4, the bear's 14-tall torso draws 5.6 tall.
	 */
	private static void scaledPart(PoseStack pose, ModelPart part, VertexConsumer vertices, int light, int overlay, float x, float y, float z) {
		pose.m_85836_();
		pose.m_85841_(x, y, z);
		part.m_104301_(pose, vertices, light, overlay);
		pose.m_85849_();
	}

	/**
	 * The offset applies on top of the part's own pivot and rotation, and only while this one part
	 * is drawn.
	 */
	private static void translatedPart(PoseStack pose, ModelPart part, VertexConsumer vertices, int light, int overlay, float x, float y, float z) {
		pose.m_85836_();
		pose.m_252880_(x, y, z);
		part.m_104301_(pose, vertices, light, overlay);
		pose.m_85849_();
	}

	/**
	 * The 12 x 14 x 28 torso starts at z -9 and so ends at z 19, where the 5 x 5 x 2 cube begins,
	 * flush with the torso's back face.
	 */
	private static CubeListBuilder bearBody() {
		return CubeListBuilder.m_171558_()
				.m_171514_(40, 0).m_171481_(-6.0F, -8.0F, -9.0F, 12.0F, 14.0F, 28.0F)
				.m_171514_(92, 0).m_171481_(-2.5F, -6.0F, 19.0F, 5.0F, 5.0F, 2.0F);
	}

	/**
	 * A texture offset stays in effect for the cubes after it, so the last two 3 x 3 x 1 cubes, at
	 * x -4 and x 1, both sample from (23, 17).
	 */
	private static CubeListBuilder bearHead() {
		return CubeListBuilder.m_171558_()
				.m_171514_(32, 0).m_171481_(-4.0F, -5.0F, -4.0F, 8.0F, 9.0F, 6.0F)
				.m_171514_(0, 0).m_171481_(-4.5F, -5.5F, -11.0F, 9.0F, 10.0F, 7.0F)
				.m_171514_(0, 17).m_171481_(-2.5F, -2.0F, -17.0F, 5.0F, 6.0F, 6.0F)
				.m_171514_(0, 29).m_171481_(-1.5F, -2.5F, -17.5F, 3.0F, 3.0F, 7.0F)
				.m_171514_(23, 17).m_171481_(-4.0F, -8.0F, -6.0F, 3.0F, 3.0F, 1.0F)
				.m_171481_(1.0F, -8.0F, -6.0F, 3.0F, 3.0F, 1.0F);
	}

	/**
	 * mirror sets the builder's mirror flag and moves the 6-wide upper box from x -6..0 to x 0..6.
	 * The 5-wide lower box moves from -5.5 to 0.5 the same way, staying 0.5 inset on the inner
	 * side.
	 */
	private static CubeListBuilder bearRear(boolean mirror) {
		return CubeListBuilder.m_171558_().m_171555_(mirror)
				.m_171514_(56, 44).m_171481_(mirror ? 0.0F : -6.0F, -2.0F, -3.5F, 6.0F, 9.0F, 9.0F)
				.m_171514_(86, 44).m_171481_(mirror ? 0.5F : -5.5F, 7.0F, -1.5F, 5.0F, 11.0F, 5.0F);
	}

	/**
	 * Same layout as bearRear, but with an 8-deep upper box and a 12-tall lower box.
	 */
	private static CubeListBuilder bearFront(boolean mirror) {
		return CubeListBuilder.m_171558_().m_171555_(mirror)
				.m_171514_(0, 44).m_171481_(mirror ? 0.0F : -6.0F, -2.0F, -3.0F, 6.0F, 9.0F, 8.0F)
				.m_171514_(28, 44).m_171481_(mirror ? 0.5F : -5.5F, 7.0F, -1.5F, 5.0F, 12.0F, 5.0F);
	}

	/**
	 * A single 14 x 14 x 24 box spanning z -11 to 13 around its pivot.
	 */
	private static CubeListBuilder lionBody() {
		return CubeListBuilder.m_171558_().m_171514_(0, 24).m_171481_(-7.0F, -6.5F, -11.0F, 14.0F, 14.0F, 24.0F);
	}

	private static CubeListBuilder lionHead() {
		return CubeListBuilder.m_171558_()
				.m_171514_(48, 0).m_171481_(-5.0F, -6.0F, -10.0F, 10.0F, 10.0F, 10.0F)
				.m_171514_(78, 0).m_171481_(-3.0F, -1.0F, -14.0F, 6.0F, 5.0F, 4.0F)
				.m_171514_(98, 0).m_171481_(-1.0F, -2.0F, -14.2F, 2.0F, 2.0F, 5.0F)
				.m_171514_(0, 0).m_171481_(-4.0F, -9.0F, -7.5F, 3.0F, 3.0F, 1.0F)
				.m_171481_(1.0F, -9.0F, -7.5F, 3.0F, 3.0F, 1.0F);
	}

	/**
	 * The 16 x 16 x 8 mane surrounds the head cubes because both use the same pivot, and it shares
	 * texture origin (0, 0) with the head's ear cubes.
	 */
	private static CubeListBuilder lionMane() {
		return CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-8.0F, -10.0F, -6.0F, 16.0F, 16.0F, 8.0F);
	}

	/**
	 * The 12-long shaft runs from z 0 to 12, and the thicker 4-long tip begins exactly at z 12.
	 */
	private static CubeListBuilder lionTail() {
		return CubeListBuilder.m_171558_()
				.m_171514_(100, 50).m_171481_(-1.0F, -1.0F, 0.0F, 2.0F, 2.0F, 12.0F)
				.m_171514_(86, 57).m_171481_(-1.5F, -1.5F, 12.0F, 3.0F, 3.0F, 4.0F);
	}

	private static CubeListBuilder lionRear(boolean mirror) {
		return CubeListBuilder.m_171558_().m_171555_(mirror)
				.m_171514_(52, 24).m_171481_(mirror ? 0.0F : -6.0F, -2.0F, -3.5F, 6.0F, 10.0F, 8.0F)
				.m_171514_(106, 24).m_171481_(mirror ? 0.5F : -5.5F, 8.0F, -2.5F, 5.0F, 12.0F, 5.0F);
	}

	/**
	 * The lower segment reuses (106, 24) and the 5 x 12 x 5 size of lionRear's lower segment, so
	 * both pairs sample the same texture area.
	 */
	private static CubeListBuilder lionFront(boolean mirror) {
		return CubeListBuilder.m_171558_().m_171555_(mirror)
				.m_171514_(80, 24).m_171481_(mirror ? 0.0F : -6.0F, -2.0F, -3.5F, 6.0F, 9.0F, 7.0F)
				.m_171514_(106, 24).m_171481_(mirror ? 0.5F : -5.5F, 7.0F, -2.5F, 5.0F, 12.0F, 5.0F);
	}

	private static CubeListBuilder giraffeBody() {
		return CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-6.0F, -8.0F, -13.0F, 12.0F, 16.0F, 26.0F);
	}

	/**
	 * All head cubes sit between y -45 and -38 relative to the pivot, which places them at the top
	 * of the 40-tall neck cube.
	 */
	private static CubeListBuilder giraffeHead() {
		return CubeListBuilder.m_171558_()
				.m_171514_(96, 48).m_171481_(-3.0F, -43.0F, -6.0F, 6.0F, 6.0F, 10.0F)
				.m_171514_(76, 56).m_171481_(-2.0F, -41.0F, -11.0F, 4.0F, 3.0F, 5.0F)
				.m_171514_(10, 0).m_171481_(-4.0F, -45.0F, 1.5F, 1.0F, 3.0F, 2.0F)
				.m_171514_(17, 0).m_171481_(3.0F, -45.0F, 1.5F, 1.0F, 3.0F, 2.0F);
	}

	/**
	 * The short thick base spans y -13 to -2, and the long 6-wide shaft spans y -37 to 3,
	 * overlapping it.
	 */
	private static CubeListBuilder giraffeNeck() {
		return CubeListBuilder.m_171558_()
				.m_171514_(0, 44).m_171481_(-4.5F, -13.0F, -4.5F, 9.0F, 11.0F, 9.0F)
				.m_171514_(78, 0).m_171481_(-3.0F, -37.0F, -3.0F, 6.0F, 40.0F, 6.0F);
	}

	private static CubeListBuilder giraffeTail() {
		return CubeListBuilder.m_171558_().m_171514_(104, 0).m_171481_(-0.5F, 0.0F, 0.0F, 1.0F, 24.0F, 1.0F);
	}

	/**
	 * A 4 x 27 x 4 leg that hangs from y 0 at its pivot; all four legs share texture origin (112,
	 * 0).
	 */
	private static CubeListBuilder giraffeLeg(boolean mirror) {
		return CubeListBuilder.m_171558_().m_171555_(mirror).m_171514_(112, 0).m_171481_(-2.0F, 0.0F, -2.0F, 4.0F, 27.0F, 4.0F);
	}

	/**
	 * Yaw is always zero; only pitch and roll are taken in degrees and converted.
	 */
	private static PartPose legPose(float x, float y, float z, float pitchDeg, float rollDeg) {
		return PartPose.m_171423_(x, y, z, radians(pitchDeg), 0.0F, radians(rollDeg));
	}

	/**
	 * Narrows the double result of Math.toRadians back to float for PartPose.
	 */
	private static float radians(float degrees) {
		return (float) Math.toRadians(degrees);
	}
}
