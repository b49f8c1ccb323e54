/*
 * Builds the geometry for a helmet worn on a humanoid head. createBodyLayer assembles a mesh whose
 * head part carries every visible box, and the constructor hands the baked root to HumanoidModel.
 * The helmet is a stack of centred blocks plus many flat planes 0.02 wide, posed around a few
 * shared points and added through three small helpers that differ only in where each plane sits.
 * The other humanoid parts exist but hold no boxes, and since everything hangs under the head
 * part, the helmet follows whatever pose the base model gives the head.
 */
package me.cysano.nativesandromans.client;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MayanHelmetModel<T extends LivingEntity> extends HumanoidModel<T> {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("nativesandromans", "mayan_helmet_exact"), "main");

    /**
     * Expects a root baked from createBodyLayer, which supplies the head, hat, body, arm and leg
     * children HumanoidModel reads by name.
     */
    public MayanHelmetModel(ModelPart root) {
        super(root);
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.m_171576_();

        PartDefinition head = partdefinition.m_171599_("head", CubeListBuilder.m_171558_(),
                PartPose.f_171404_);

        // Three stacked blocks, each narrower than the one below and centred on x = z = 0: a
        // 10×2×10 brim at y -9..-7, a 6×5×6 block at -14..-9 and a 4×6×4 block at -20..-14, since
        // negative y points up in these models. The rest are planes 0.02 wide; one starting at
        // -0.01 spans -0.01..0.01, so it is centred on x = 0, and the pair at 4.49 and -4.51 are
        // centred on x = ±4.5.
        PartDefinition helmet = head.m_171599_("MayanHelmet",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-5.0F, -9.0F, -5.0F, 10.0F, 2.0F, 10.0F, new CubeDeformation(0.0F))
                        .m_171514_(26, 12).m_171488_(-3.0F, -14.0F, -3.0F, 6.0F, 5.0F, 6.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 29).m_171488_(-2.0F, -20.0F, -2.0F, 4.0F, 6.0F, 4.0F, new CubeDeformation(0.0F))
                        .m_171514_(40, 39).m_171488_(-0.5F, -20.0F, 2.0F, 1.0F, 6.0F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(26, 39).m_171488_(-0.01F, -25.0F, -2.0F, 0.02F, 5.0F, 4.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 12).m_171488_(-0.01F, -19.0F, 3.0F, 0.02F, 4.0F, 13.0F, new CubeDeformation(0.0F))
                        .m_171514_(26, 23).m_171488_(-0.01F, -22.0F, -10.0F, 0.02F, 8.0F, 8.0F, new CubeDeformation(0.0F))
                        .m_171514_(34, 39).m_171488_(4.49F, -7.0F, -1.0F, 0.02F, 5.0F, 3.0F, new CubeDeformation(0.0F))
                        .m_171514_(40, 0).m_171488_(-4.51F, -7.0F, -1.0F, 0.02F, 5.0F, 3.0F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);

        // These six planes take a -0.1519 shift, the mirror of featherRight's +0.1519. All share
        // the offset (0, -17, 3.5) and differ only in the last three values, mostly multiples of
        // π/8 such as 1.5708 (π/2), 1.1781 (3π/8) and 2.3562 (3π/4).
        feather(helmet, "cube_r1", -0.1519F, PartPose.m_171423_(0.0F, -17.0F, 3.5F, 0.0F, 1.5708F, -1.1781F));
        feather(helmet, "cube_r2", -0.1519F, PartPose.m_171423_(0.0F, -17.0F, 3.5F, -3.1416F, 1.5533F, 2.3562F));
        feather(helmet, "cube_r3", -0.1519F, PartPose.m_171423_(0.0F, -17.0F, 3.5F, -3.1416F, 1.5533F, 2.7489F));
        feather(helmet, "cube_r4", -0.1519F, PartPose.m_171423_(0.0F, -17.0F, 3.5F, -3.1416F, 1.5533F, -2.3562F));
        feather(helmet, "cube_r5", -0.1519F, PartPose.m_171423_(0.0F, -17.0F, 3.5F, 0.0F, 1.5708F, 0.3927F));
        feather(helmet, "cube_r6", -0.1519F, PartPose.m_171423_(0.0F, -17.0F, 3.5F, 0.0F, 1.5533F, 0.0F));

        // The seven featherRight planes use the opposite shift and negate the middle rotation
        // value (-1.5708 or -1.5533 instead of the positive values above).
        featherRight(helmet, "cube_r7", PartPose.m_171423_(0.0F, -17.0F, 3.5F, 0.0F, -1.5708F, 1.5708F));
        featherRight(helmet, "cube_r8", PartPose.m_171423_(0.0F, -17.0F, 3.5F, 3.1416F, -1.5533F, -1.9635F));
        featherRight(helmet, "cube_r9", PartPose.m_171423_(0.0F, -17.0F, 3.5F, -3.1416F, -1.5533F, -2.3562F));
        featherRight(helmet, "cube_r10", PartPose.m_171423_(0.0F, -17.0F, 3.5F, 0.0F, -1.5533F, 0.3927F));
        featherRight(helmet, "cube_r11", PartPose.m_171423_(0.0F, -17.0F, 3.5F, 0.0F, -1.5533F, -0.7854F));
        featherRight(helmet, "cube_r12", PartPose.m_171423_(0.0F, -17.0F, 3.5F, -3.1416F, -1.5533F, 2.7489F));
        featherRight(helmet, "cube_r13", PartPose.m_171423_(0.0F, -17.0F, 3.5F, 0.0F, -1.5708F, 0.0F));

        // cube_r14 and cube_r15 share one box and offset (0, -18, -4); only the signs of their
        // first two rotation values differ (±0.7855, ∓0.0123).
        helmet.m_171599_("cube_r14", CubeListBuilder.m_171558_()
                .m_171514_(29, 26).m_171488_(-0.01F, -4.0F, -6.0F, 0.02F, 8.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, -18.0F, -4.0F, -0.7855F, 0.0123F, -0.0123F));
        helmet.m_171599_("cube_r15", CubeListBuilder.m_171558_()
                .m_171514_(29, 26).m_171488_(-0.01F, -4.0F, -6.0F, 0.02F, 8.0F, 5.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, -18.0F, -4.0F, 0.7855F, -0.0123F, -0.0123F));
        // The first rotation value steps through roughly ±π/8, ±π/4 and ±3π/8 (0.3928, 0.7855,
        // 1.1782), while the other two stay small.
        crownFeather(helmet, "cube_r16", PartPose.m_171423_(0.0F, -17.0F, 2.0F, 1.1782F, -0.0067F, -0.0161F));
        crownFeather(helmet, "cube_r17", PartPose.m_171423_(0.0F, -17.0F, 2.0F, 0.7855F, 0.0123F, 0.0123F));
        crownFeather(helmet, "cube_r18", PartPose.m_171423_(0.0F, -17.0F, 2.0F, -1.178F, 0.0067F, -0.0028F));
        crownFeather(helmet, "cube_r19", PartPose.m_171423_(0.0F, -17.0F, 2.0F, -0.7853F, 0.0F, 0.0134F));
        crownFeather(helmet, "cube_r20", PartPose.m_171423_(0.0F, -17.0F, 2.0F, -0.3926F, -0.0161F, 0.02F));
        crownFeather(helmet, "cube_r21", PartPose.m_171423_(0.0F, -17.0F, 2.0F, 0.3928F, 0.0161F, 0.0067F));

        helmet.m_171599_("cube_r22", CubeListBuilder.m_171558_()
                .m_171514_(40, 8).m_171488_(0.0F, 0.0F, -1.5F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F))
                .m_171514_(40, 8).m_171488_(-1.0F, 0.0F, -1.5F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, -12.85F, -3.25F, 0.5149F, 0.0F, 0.0F));
        helmet.m_171599_("cube_r23", CubeListBuilder.m_171558_()
                .m_171514_(20, 41).m_171488_(0.0F, 0.0F, 0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F))
                .m_171514_(20, 41).m_171488_(-1.0F, 0.0F, 0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, -12.45F, -4.25F, -0.0087F, 0.0F, 0.0F));
        // cube_r24 and cube_r25 repeat a single box of cube_r22 and cube_r23 with the same
        // rotation, moved 3.7 further in -y (-12.85 to -16.55) and 1 toward +z. The -0.5 x offset
        // recentres that 1-wide box to -0.5..0.5, as the side-by-side pairs above are centred.
        helmet.m_171599_("cube_r24", CubeListBuilder.m_171558_()
                .m_171514_(40, 8).m_171488_(0.0F, 0.0F, -1.5F, 1.0F, 1.0F, 2.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-0.5F, -16.55F, -2.25F, 0.5149F, 0.0F, 0.0F));
        helmet.m_171599_("cube_r25", CubeListBuilder.m_171558_()
                .m_171514_(20, 41).m_171488_(0.0F, 0.0F, 0.5F, 1.0F, 1.0F, 1.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(-0.5F, -16.15F, -3.25F, -0.0087F, 0.0F, 0.0F));

        // With the (0, 24, 0) pose, these boxes at y -31..-24 land at -7..0. They form a front
        // plate at z -4.77 and side plates at x 4.73..4.77 and -4.77..-4.73, each 0.04 thick and
        // symmetric about x = 0.
        head.m_171599_("bb_main", CubeListBuilder.m_171558_()
                .m_171514_(0, 39).m_171488_(-4.0F, -31.0F, -4.77F, 8.0F, 7.0F, 0.04F, new CubeDeformation(0.0F))
                .m_171514_(16, 29).m_171488_(4.73F, -31.0F, -4.75F, 0.04F, 7.0F, 5.0F, new CubeDeformation(0.0F))
                .m_171514_(16, 29).m_171480_().m_171488_(-4.77F, -31.0F, -4.75F, 0.04F, 7.0F, 5.0F, new CubeDeformation(0.0F)).m_171555_(false),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        // One empty builder is reused for six parts that HumanoidModel needs by name but that draw
        // nothing. The arm offsets (±5, 2, 0) and leg offsets (±1.9, 12, 0) mirror each other
        // across x = 0.
        CubeListBuilder empty = CubeListBuilder.m_171558_();
        partdefinition.m_171599_("hat", empty, PartPose.f_171404_);
        partdefinition.m_171599_("body", empty, PartPose.f_171404_);
        partdefinition.m_171599_("right_arm", empty, PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        partdefinition.m_171599_("left_arm", empty, PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        partdefinition.m_171599_("right_leg", empty, PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        partdefinition.m_171599_("left_leg", empty, PartPose.m_171419_(1.9F, 12.0F, 0.0F));

        return LayerDefinition.m_171565_(meshdefinition, 64, 64);
    }

    /**
     * Starting the 0.02-wide plane at x - 0.01 centres it on x; for example, x = 0.1519 gives
     * 0.1419..0.1619.
     */
    private static void feather(PartDefinition helmet, String name, float x, PartPose pose) {
        helmet.m_171599_(name, CubeListBuilder.m_171558_()
                .m_171514_(0, 12).m_171488_(x - 0.01F, -2.0F, -0.3708F, 0.02F, 4.0F, 13.0F, new CubeDeformation(0.0F)), pose);
    }

    private static void featherRight(PartDefinition helmet, String name, PartPose pose) {
        feather(helmet, name, 0.1519F, pose);
    }

    /**
     * Same 0.02×4×13 plane as feather, but centred on x = 0 and starting at z = 1.0 instead of
     * -0.3708, so it runs from z 1 to 14 before posing.
     */
    private static void crownFeather(PartDefinition helmet, String name, PartPose pose) {
        helmet.m_171599_(name, CubeListBuilder.m_171558_()
                .m_171514_(0, 12).m_171488_(-0.01F, -2.0F, 1.0F, 0.02F, 4.0F, 13.0F, new CubeDeformation(0.0F)), pose);
    }
}
