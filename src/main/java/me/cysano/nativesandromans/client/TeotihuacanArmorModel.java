/*
 * Builds the mesh layers for a four-piece armor set used by a HumanoidModel subclass. Each layer
 * method starts from emptyHumanoid's seven empty named parts, refills only the parts its piece
 * covers and returns a LayerDefinition. The static layer locations name those layers, and layerFor
 * picks one by armor type. The helmet adds a head plate with flat feather planes attached to the
 * head part. Chest, leggings and boots use standard humanoid box sizes grown by a CubeDeformation.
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
 * Generated low-poly models for the feathered armor set: a head plate with a
 * rear feather fan and a crown, plus inflated body, arm and leg boxes.
 */
public class TeotihuacanArmorModel extends HumanoidModel<LivingEntity> {

    /**
     * All four locations share the nativesandromans namespace and the layer name main, differing
     * only by path.
     */
    public static final ModelLayerLocation HELMET = layer("teotihuacan_helmet");
    public static final ModelLayerLocation CHEST = layer("teotihuacan_chestplate");
    public static final ModelLayerLocation LEGS = layer("teotihuacan_leggings");
    public static final ModelLayerLocation BOOTS = layer("teotihuacan_boots");

    /**
     * root must contain the child parts that emptyHumanoid names, since HumanoidModel's
     * constructor looks them up by name.
     */
    public TeotihuacanArmorModel(ModelPart root) {
        super(root);
    }

    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(new ResourceLocation("nativesandromans", name), "main");
    }

    /** Head plate plus a rear feather fan and crown feathers (17 planes). */
    public static LayerDefinition helmetLayer() {
        MeshDefinition mesh = emptyHumanoid();
        // The plate spans x and z from -5 to 5 and y from -9 to -5. The second box has zero depth,
        // so it is a single flat plane rising from y -19 to -9 on the centreline.
        PartDefinition head = mesh.m_171576_().m_171599_(
                "head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-5.0F, -9.0F, -5.0F, 10.0F, 4.0F, 10.0F, new CubeDeformation(0.0F))
                        .m_171514_(4, 14).m_171488_(-1.0F, -19.0F, 0.0F, 2.0F, 10.0F, 0.0F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);

        // Rear fan pivoted at the back of the head.
        rearFeather(head, "cube_r1", -0.0175F, -0.2618F, -1.5708F);
        rearFeather(head, "cube_r2", -0.0847F, -0.2415F, -1.1657F);
        rearFeather(head, "cube_r3", -0.2047F, -0.1841F, -0.7681F);
        rearFeather(head, "cube_r4", -0.2252F, -0.0992F, -0.3806F);
        // cube_r5 to cube_r8 mirror cube_r1 to cube_r4 with the y and z angles negated; cube_r9
        // stays on the centreline, tilted only about x.
        rearFeather(head, "cube_r5", -0.0175F, 0.2618F, 1.5708F);
        rearFeather(head, "cube_r6", -0.0847F, 0.2415F, 1.1657F);
        rearFeather(head, "cube_r7", -0.2047F, 0.1841F, 0.7681F);
        rearFeather(head, "cube_r8", -0.2252F, 0.0992F, 0.3806F);
        rearFeather(head, "cube_r9", -0.2618F, 0.0F, 0.0F);

        // Crown feathers fanned around the top of the head.
        crownFeather(head, "cube_r10", 0.0241F, -0.0161F, 1.5707F);
        // The z angles spread the crown feathers to both sides of vertical, four per side, with
        // none at exactly zero.
        crownFeather(head, "cube_r11", 0.0123F, -0.0123F, 1.178F);
        crownFeather(head, "cube_r12", 0.0336F, -0.0067F, 0.7853F);
        crownFeather(head, "cube_r13", 0.0175F, 0.0F, 0.3927F);
        crownFeather(head, "cube_r14", 0.0175F, 0.0F, -1.5708F);
        crownFeather(head, "cube_r15", 0.0F, 0.0F, -1.1781F);
        crownFeather(head, "cube_r16", -0.0175F, 0.0F, -0.7854F);
        crownFeather(head, "cube_r17", 0.0175F, 0.0F, -0.3927F);

        // The helmet's UV offsets assume a 64 by 64 texture, twice the side of the other pieces.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /** One 18-tall feather plane pivoted at (0,-7,4), behind the head. */
    private static void rearFeather(PartDefinition head, String name, float x, float y, float z) {
        // The pivot sits midway up the plate (y -7, between -9 and -5) and at z 4, one unit inside
        // its back face at 5. The plane is offset a further unit back, so before rotation it
        // starts at z 5.
        head.m_171599_(name,
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 14).m_171488_(-1.0F, -18.0F, 1.0F, 2.0F, 18.0F, 0.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, -7.0F, 4.0F, x, y, z));
    }

    /**
     * Adds one 10-tall, zero-depth feather plane pivoted at (0,-9,0), the plate's top face, and
     * rotated by the given angles; it reuses texture offset (4,14) like the central plume.
     */
    private static void crownFeather(PartDefinition head, String name, float x, float y, float z) {
        head.m_171599_(name,
                CubeListBuilder.m_171558_()
                        .m_171514_(4, 14).m_171488_(-1.0F, -10.0F, 0.0F, 2.0F, 10.0F, 0.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(0.0F, -9.0F, 0.0F, x, y, z));
    }

    /**
     * Body and both arms are grown by 0.75 on each side, at the same pivots emptyHumanoid uses for
     * the arms. Each arm's UVs at (0,16) and (16,16) need 16 by 16 texels, which exactly fills the
     * lower half of the 32 by 32 texture.
     */
    public static LayerDefinition chestLayer() {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F,
                        new CubeDeformation(0.75F)), PartPose.f_171404_);
        root.m_171599_("left_arm",
                CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F,
                        new CubeDeformation(0.75F)), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_arm",
                CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F,
                        new CubeDeformation(0.75F)), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * Uses 0.5 instead of 0.75, so the body and legs sit just inside the chestplate's and boots'
     * boxes where they overlap.
     */
    public static LayerDefinition leggingsLayer() {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("body",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F,
                        new CubeDeformation(0.5F)), PartPose.f_171404_);
        root.m_171599_("left_leg",
                CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F,
                        new CubeDeformation(0.5F)), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("right_leg",
                CubeListBuilder.m_171558_().m_171514_(16, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F,
                        new CubeDeformation(0.5F)), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * Boots use full 12-tall leg boxes at the leggings' pivots; only the texture offsets and the
     * 0.75 growth differ from leggingsLayer's legs.
     */
    public static LayerDefinition bootsLayer() {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("left_leg",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F,
                        new CubeDeformation(0.75F)), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("right_leg",
                CubeListBuilder.m_171558_().m_171514_(0, 16).m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F,
                        new CubeDeformation(0.75F)), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * Parts left without cubes draw nothing, so only the parts a layer refills under the same name
     * show up.
     */
    private static MeshDefinition emptyHumanoid() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        CubeListBuilder empty = CubeListBuilder.m_171558_();
        root.m_171599_("head", empty, PartPose.f_171404_);
        root.m_171599_("hat", empty, PartPose.f_171404_);
        root.m_171599_("body", empty, PartPose.f_171404_);
        root.m_171599_("right_arm", empty, PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        root.m_171599_("left_arm", empty, PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_leg", empty, PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        root.m_171599_("left_leg", empty, PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        return mesh;
    }

    public static ModelLayerLocation layerFor(ArmorItem.Type type) {
        // A switch expression without a default compiles only if these four cases cover every
        // ArmorItem.Type constant.
        return switch (type) {
            case HELMET -> HELMET;
            case CHESTPLATE -> CHEST;
            case LEGGINGS -> LEGS;
            case BOOTS -> BOOTS;
        };
    }
}
