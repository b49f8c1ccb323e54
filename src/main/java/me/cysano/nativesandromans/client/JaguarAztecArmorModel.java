/*
 * Builds the geometry for a four-piece armour set drawn on a humanoid model. Each piece has its
 * own layer location and its own layer definition method, and every definition starts from
 * emptyHumanoid so all standard humanoid parts exist before the piece fills in only the parts it
 * covers. The helmet hangs a feathered head-dress tree, partly made of flat rays from the ray
 * helper, under the head part on a 64x64 texture. The chestplate, leggings and boots use plain
 * inflated boxes on 32x32 textures. layerFor picks the layer location matching an armour slot
 * type.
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
import net.minecraft.world.item.ArmorItem;

/**
 * Full-set Aztec jaguar armour models: a feathered head-dress on the helmet, and plain
 * slightly inflated boxes for the chestplate, leggings and boots.
 */
public class JaguarAztecArmorModel extends HumanoidModel<LivingEntity> {

    /**
     * One location per armour piece, each in the "nativesandromans" namespace with layer name
     * "main", as built by layer below.
     */
    public static final ModelLayerLocation HELMET = layer("jaguar_aztec_helmet");
    public static final ModelLayerLocation CHEST = layer("jaguar_aztec_chestplate");
    public static final ModelLayerLocation LEGS = layer("jaguar_aztec_leggings");
    public static final ModelLayerLocation BOOTS = layer("jaguar_aztec_boots");

    /**
     * Zero deformation draws the head-dress cubes at exactly their given sizes instead of
     * inflating them like the body pieces.
     */
    private static final CubeDeformation NONE = new CubeDeformation(0.0F);

    /**
     * The root must hold all seven humanoid parts that the parent model expects, which every layer
     * definition here provides through emptyHumanoid.
     */
    public JaguarAztecArmorModel(ModelPart root) {
        super(root);
    }

    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(new ResourceLocation("nativesandromans", name), "main");
    }

    public static LayerDefinition helmetLayer() {
        MeshDefinition mesh = emptyHumanoid();
        // Fetches the head part already created by emptyHumanoid, so the head-dress is a child of
        // the head and follows its pose.
        PartDefinition head = mesh.m_171576_().m_171597_("head");
        // The head-dress root is an 8x1x8 plate turned a quarter turn (1.5708 rad) about Y, and
        // every child below is placed in this rotated frame.
        PartDefinition headdress = head.m_171599_("Head",
                CubeListBuilder.m_171558_().m_171514_(0, 29).m_171488_(-4.0F, -9.0F, -4.0F, 8.0F, 1.0F, 8.0F, NONE),
                PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 1.5708F, 0.0F));
        // cube_r1 and cube_r2 mirror each other: pivots at z -2 and 2 with opposite quarter-turn X
        // rotations.
        headdress.m_171599_("cube_r1", CubeListBuilder.m_171558_().m_171514_(32, 40).m_171488_(-8.0F, -3.0F, -2.0F, 3.0F, 0.0F, 5.0F, NONE).m_171514_(0, 0).m_171488_(-5.0F, -3.0F, -4.0F, 9.0F, 1.0F, 9.0F, NONE), PartPose.m_171423_(0.0F, -5.0F, -2.0F, 1.5708F, 0.0F, -1.5708F));
        headdress.m_171599_("cube_r2", CubeListBuilder.m_171558_().m_171514_(16, 38).m_171488_(-8.0F, -3.0F, -3.0F, 3.0F, 0.0F, 5.0F, NONE).m_171514_(0, 10).m_171488_(-5.0F, -3.0F, -5.0F, 9.0F, 1.0F, 9.0F, NONE), PartPose.m_171423_(0.0F, -5.0F, 2.0F, -1.5708F, 0.0F, -1.5708F));
        headdress.m_171599_("cube_r3", CubeListBuilder.m_171558_().m_171514_(36, 0).m_171488_(0.0F, 0.0F, -5.0F, 4.0F, 0.0F, 10.0F, NONE), PartPose.m_171423_(4.75F, -5.0F, 0.0F, 0.0F, 0.0F, 1.7453F));
        headdress.m_171599_("cube_r4", CubeListBuilder.m_171558_().m_171514_(32, 29).m_171488_(-4.0F, -3.0F, -5.0F, 4.0F, 1.0F, 10.0F, NONE), PartPose.m_171423_(2.0F, -5.0F, 0.0F, 0.0F, 0.0F, 1.5708F));
        // cube_r5 and cube_r6 form another mirrored pair, with pivot z and the X and Y rotations
        // negated.
        headdress.m_171599_("cube_r5", CubeListBuilder.m_171558_().m_171514_(0, 38).m_171488_(-2.0F, -0.5F, -2.0F, 4.0F, 1.0F, 4.0F, NONE), PartPose.m_171423_(-1.25F, -9.463F, -4.1997F, 2.0944F, 0.3927F, -1.5708F));
        headdress.m_171599_("cube_r6", CubeListBuilder.m_171558_().m_171514_(36, 13).m_171488_(-2.0F, -0.5F, -2.0F, 4.0F, 1.0F, 4.0F, NONE), PartPose.m_171423_(-1.25F, -9.463F, 4.1997F, -2.0944F, -0.3927F, -1.5708F));
        headdress.m_171599_("cube_r7", CubeListBuilder.m_171558_().m_171514_(0, 43).m_171488_(-2.0F, -3.0F, -1.0F, 5.0F, 1.0F, 2.0F, NONE), PartPose.m_171423_(-3.0F, -12.0F, 0.0F, 0.0F, 0.0F, -3.1416F));
        // Rays cube_r8 to cube_r14 take texture row 24 and cube_r15 to cube_r23 take row 20; they
        // differ only in rotation, fanning out around one shared pivot.
        ray(headdress, "cube_r8", 24, 1.5708F, 0.0175F, -1.9635F);
        ray(headdress, "cube_r9", 24, 1.5708F, -0.0175F, -2.3562F);
        ray(headdress, "cube_r10", 24, 1.5708F, 0.0175F, -2.7489F);
        ray(headdress, "cube_r11", 24, 1.5708F, 0.0175F, 1.9635F);
        ray(headdress, "cube_r12", 24, 1.5708F, -0.0175F, 2.3562F);
        ray(headdress, "cube_r13", 24, 1.5708F, -0.0175F, 2.7489F);
        ray(headdress, "cube_r14", 24, 1.5708F, 0.0F, -3.1416F);
        ray(headdress, "cube_r15", 20, 1.5708F, -1.5533F, -3.1416F);
        ray(headdress, "cube_r16", 20, -0.0421F, -1.1777F, -1.5252F);
        ray(headdress, "cube_r17", 20, 0.0175F, -0.7852F, -1.5955F);
        ray(headdress, "cube_r18", 20, -0.0072F, -0.3926F, -1.5519F);
        ray(headdress, "cube_r19", 20, -1.5708F, 1.5533F, -3.1416F);
        ray(headdress, "cube_r20", 20, -0.0421F, 1.1777F, -1.6164F);
        ray(headdress, "cube_r21", 20, -0.0175F, 0.7852F, -1.5955F);
        ray(headdress, "cube_r22", 20, 0.0072F, 0.3926F, -1.5519F);
        ray(headdress, "cube_r23", 20, 0.0F, 0.0F, -1.5708F);
        headdress.m_171599_("cube_r24", CubeListBuilder.m_171558_().m_171514_(36, 10).m_171488_(-5.0F, -3.0F, -1.0F, 9.0F, 1.0F, 2.0F, NONE), PartPose.m_171423_(-3.0F, -5.0F, 0.0F, 0.0F, 0.0F, -1.5708F));
        headdress.m_171599_("cube_r25", CubeListBuilder.m_171558_().m_171514_(0, 20).m_171488_(-5.0F, -3.0F, -4.0F, 9.0F, 1.0F, 8.0F, NONE), PartPose.m_171423_(-2.0F, -5.0F, 0.0F, 0.0F, 0.0F, -1.5708F));
        // The head-dress UV offsets reach past 32, so this layer needs the larger 64x64 texture.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Each ray is a 10x0x4 box whose zero height makes it a single flat feather plane, textured at
     * u 34 and the given row v, pivoted at (-5, -9, 0).
     */
    private static void ray(PartDefinition headdress, String name, int v, float xRot, float yRot, float zRot) {
        headdress.m_171599_(name, CubeListBuilder.m_171558_().m_171514_(34, v).m_171488_(1.0F, 0.0F, -2.0F, 10.0F, 0.0F, 4.0F, NONE), PartPose.m_171423_(-5.0F, -9.0F, 0.0F, xRot, yRot, zRot));
    }

    public static LayerDefinition chestLayer() {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition root = mesh.m_171576_();
        // Reusing the name "body" replaces the empty part from emptyHumanoid with a box inflated
        // 0.75 on every side, so it draws just outside the wearer's body.
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)),
            PartPose.f_171404_);
        // Arm pivots repeat emptyHumanoid's (5, 2, 0) and (-5, 2, 0), keeping the sleeves aligned
        // with the arms the model animates.
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)),
            PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(16, 16)
                .m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)),
            PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    public static LayerDefinition leggingsLayer() {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition root = mesh.m_171576_();
        // Leggings inflate by 0.5, less than the chestplate's 0.75, so when both are worn the
        // chest box lies outside the leggings' body box.
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
            PartPose.f_171404_);
        // Leg pivots at x 1.9 and -1.9, height 12, match emptyHumanoid so the leg boxes swing with
        // the wearer's legs.
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
            PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(16, 16)
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)),
            PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    public static LayerDefinition bootsLayer() {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition root = mesh.m_171576_();
        // Boots use full 12-unit leg boxes at 0.75 inflation, outside the leggings' 0.5 legs, with
        // texture rows 0 and 16 on their own texture.
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)),
            PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)),
            PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    private static MeshDefinition emptyHumanoid() {
        // Each standard humanoid part name is created with no cubes, so a piece draws only the
        // parts it later overwrites or, for the helmet, extends.
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeListBuilder empty = CubeListBuilder.m_171558_();
        root.m_171599_("head", empty, PartPose.f_171404_);
        root.m_171599_("hat", empty, PartPose.f_171404_);
        root.m_171599_("body", empty, PartPose.f_171404_);
        // These pivots set the standard humanoid layout that the filled-in parts above repeat.
        root.m_171599_("right_arm", empty, PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", empty, PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", empty, PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", empty, PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        return mesh;
    }

    public static ModelLayerLocation layerFor(ArmorItem.Type type) {
        // A switch expression with no default compiles only while these four cases cover every
        // ArmorItem.Type, so each slot gets exactly one layer.
        return switch (type) {
            case HELMET -> HELMET;
            case CHESTPLATE -> CHEST;
            case LEGGINGS -> LEGS;
            case BOOTS -> BOOTS;
        };
    }
}
