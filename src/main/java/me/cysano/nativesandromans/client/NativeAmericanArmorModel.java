/*
 * Builds the fixed geometry for wearable armor models: three helmet shapes, a shared chest layer
 * with two arm-texture layouts, and shared leggings and boots layers, each returned as a
 * LayerDefinition. Every layer method starts from emptyHumanoid, which supplies the seven part
 * names HumanoidModel reads, and then re-adds only the parts that piece of armor covers. The
 * helmet builders attach flat decorative planes to the head part through the helpers feather and
 * child. layerFor maps an armor set and slot to one of the twelve ModelLayerLocation keys, and the
 * constructor wraps a ModelPart root as a HumanoidModel.
 */
package me.cysano.nativesandromans.client;

import me.cysano.nativesandromans.item.NativeAmericanArmorItem;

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
 * Adds no behavior of its own; HumanoidModel looks up head, hat, body, both arms and both legs by
 * name, and every layer built here has all of them because each one starts from emptyHumanoid.
 */
public class NativeAmericanArmorModel extends HumanoidModel<LivingEntity> {

    /**
     * Twelve layer keys, one per set and armor slot, all in the nativesandromans namespace;
     * layerFor is the only code here that picks among them.
     */
    public static final ModelLayerLocation HOPEWELL_HELMET = layer("hopewell_helmet");
    public static final ModelLayerLocation HOPEWELL_CHEST = layer("hopewell_chestplate");
    public static final ModelLayerLocation HOPEWELL_LEGS = layer("hopewell_leggings");
    public static final ModelLayerLocation HOPEWELL_BOOTS = layer("hopewell_boots");
    public static final ModelLayerLocation HOHOKAM_HELMET = layer("hohokam_helmet");
    public static final ModelLayerLocation HOHOKAM_CHEST = layer("hohokam_chestplate");
    public static final ModelLayerLocation HOHOKAM_LEGS = layer("hohokam_leggings");
    public static final ModelLayerLocation HOHOKAM_BOOTS = layer("hohokam_boots");
    public static final ModelLayerLocation CIBONEY_HELMET = layer("ciboney_helmet");
    public static final ModelLayerLocation CIBONEY_CHEST = layer("ciboney_chestplate");
    public static final ModelLayerLocation CIBONEY_LEGS = layer("ciboney_leggings");
    public static final ModelLayerLocation CIBONEY_BOOTS = layer("ciboney_boots");

    public NativeAmericanArmorModel(ModelPart root) {
        super(root);
    }

    /**
     * Every key gets the layer name main, so the resource path alone tells the twelve constants
     * apart.
     */
    private static ModelLayerLocation layer(String name) {
        return new ModelLayerLocation(new ResourceLocation("nativesandromans", name), "main");
    }

    /**
     * The head shell is a 1-unit top plate at y -9, an 8-high back wall, a 4-high front band and
     * two 7-high side walls, which leaves the lower face open. Eight zero-depth feather planes are
     * then attached to it.
     */
    public static LayerDefinition hohokamHelmetLayer() {
        MeshDefinition mesh = emptyHumanoid();
        // Re-adding head replaces the empty placeholder from emptyHumanoid, and the zero pose
        // keeps it at the head's own origin.
        PartDefinition head = mesh.m_171576_().m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-4.0F, -9.0F, -4.0F, 8.0F, 1.0F, 7.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 8).m_171488_(-5.0F, -9.0F, 3.0F, 10.0F, 8.0F, 2.0F, new CubeDeformation(0.0F))
                        .m_171514_(24, 8).m_171488_(-5.0F, -9.0F, -5.0F, 10.0F, 4.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 18).m_171488_(4.0F, -9.0F, -4.0F, 1.0F, 7.0F, 7.0F, new CubeDeformation(0.0F))
                        .m_171514_(16, 18).m_171488_(-5.0F, -9.0F, -4.0F, 1.0F, 7.0F, 7.0F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        // cube_r1 and cube_r2 sit at z -4.8 and 4.8 with a tilt of ±0.0175 rad. Each passes two
        // extra x offsets, so it becomes three side-by-side planes; for cube_r1 the boxes start at
        // x -2.5, -9.9 and -6.3, each 5 wide and 11 tall.
        feather(head, "cube_r1", -2.5F, -11.0F, -0.2F, 5.0F, 11.0F, 0.0F,
                PartPose.m_171423_(3.6F, -8.0F, -4.8F, 0.0175F, 0.0F, 0.0F), true, -9.9F, -6.3F);
        feather(head, "cube_r2", -2.5F, -11.0F, 0.2F, 5.0F, 11.0F, 0.0F,
                PartPose.m_171423_(3.5F, -8.0F, 4.8F, -0.0175F, 0.0F, 0.0F), true, -9.2F, -6.0F);
        // The remaining six come in pairs at x 4.8 and -4.8 with about the same z and negated Y
        // and Z rotations. Only the +x member of each pair passes mirror true, so its texture is
        // flipped relative to its partner.
        feather(head, "cube_r3", -2.5F, -11.0F, -0.2F, 5.0F, 11.0F, 0.0F,
                PartPose.m_171423_(4.8F, -8.0F, 3.9F, -1.5533F, -1.5533F, 1.5708F), true);
        feather(head, "cube_r4", -2.5F, -11.0F, -0.2F, 5.0F, 11.0F, 0.0F,
                PartPose.m_171423_(-4.8F, -8.0F, 3.8F, -1.5533F, 1.5533F, -1.5708F), false);
        feather(head, "cube_r5", -2.5F, -11.0F, 0.2F, 5.0F, 11.0F, 0.0F,
                PartPose.m_171423_(4.8F, -8.0F, -3.4F, 1.5533F, 1.5533F, 1.5708F), true);
        feather(head, "cube_r6", -2.5F, -11.0F, 0.2F, 5.0F, 11.0F, 0.0F,
                PartPose.m_171423_(-4.8F, -8.0F, -3.4F, 1.5533F, -1.5533F, -1.5708F), false);
        feather(head, "cube_r7", -2.5F, -11.0F, 0.2F, 5.0F, 11.0F, 0.0F,
                PartPose.m_171423_(4.8F, -8.0F, 0.3F, 1.5533F, 1.5533F, 1.5708F), true);
        feather(head, "cube_r8", -2.5F, -11.0F, 0.2F, 5.0F, 11.0F, 0.0F,
                PartPose.m_171423_(-4.8F, -8.0F, 0.3F, 1.5533F, -1.5533F, -1.5708F), false);
        // Helmet layers use a 64x64 texture, which leaves room for the feather region at v 32
        // below the shell's offsets.
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    // The first cube may be mirrored; each extraX value adds an unmirrored copy at that x offset.
    private static void feather(PartDefinition head, String name, float x, float y, float z, float w, float h, float d,
                                PartPose pose, boolean mirror, float... extraX) {
        // Every feather samples the same texture region at (0, 32), whatever its position.
        CubeListBuilder cubes = CubeListBuilder.m_171558_()
                .m_171514_(0, 32);
        // Mirroring is switched on before the first box is added, so it applies to that box.
        if (mirror) cubes.m_171480_();
        // Switching mirroring off right after the first box keeps every extraX copy unmirrored,
        // whatever mirror was.
        cubes.m_171488_(x, y, z, w, h, d, new CubeDeformation(0.0F)).m_171555_(false);
        // An empty extraX leaves a single plane, as for cube_r3 through cube_r8.
        for (float additional : extraX) {
            cubes.m_171514_(0, 32).m_171488_(additional, y, z, w, h, d, new CubeDeformation(0.0F));
        }
        head.m_171599_(name, cubes, pose);
    }

    /**
     * The head shell is a 10x10 top plate at y -9.5 with a 3-high rim of four walls below it, from
     * y -8.5 to -5.5. Seven decorative planes are then attached.
     */
    public static LayerDefinition hopewellHelmetLayer() {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition head = mesh.m_171576_().m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 0).m_171488_(-5.0F, -9.5F, -5.0F, 10.0F, 1.0F, 10.0F, new CubeDeformation(0.0F))
                        .m_171514_(36, 11).m_171488_(-5.0F, -8.5F, -5.0F, 10.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(36, 15).m_171488_(-5.0F, -8.5F, 4.0F, 10.0F, 3.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 28).m_171488_(-5.0F, -8.5F, -4.0F, 1.0F, 3.0F, 8.0F, new CubeDeformation(0.0F))
                        .m_171514_(18, 28).m_171488_(4.0F, -8.5F, -4.0F, 1.0F, 3.0F, 8.0F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        // cube_r1 and cube_r2 mirror each other across x = 0: pivots at x ±6, box origins -2 and
        // -3 so the 5-wide boxes span -2..3 and -3..2, and opposite Z rotations of 0.3927 rad.
        child(head, "cube_r1", 36, 19, -2.0F, -3.0F, 0.0F, 5.0F, 4.0F, 1.0F,
                PartPose.m_171423_(6.0F, -7.0F, -0.1F, 0.3403F, 0.0F, -0.3927F), true);
        child(head, "cube_r2", 36, 19, -3.0F, -3.0F, 0.0F, 5.0F, 4.0F, 1.0F,
                PartPose.m_171423_(-6.0F, -7.0F, -0.1F, 0.3403F, 0.0F, 0.3927F), false);
        // cube_r3, cube_r4 and cube_r5 share one pivot at z 3.9 and the 9x17 texture region at
        // (18, 11). r3 and r4 differ only in the sign of their Y and Z rotations, so they lean to
        // opposite sides, while r5 has only an X rotation.
        child(head, "cube_r3", 18, 11, -4.5F, -17.0F, 1.0F, 9.0F, 17.0F, 0.0F,
                PartPose.m_171423_(0.2F, -7.2F, 3.9F, -0.124F, 0.1231F, 0.7777F), false);
        child(head, "cube_r4", 18, 11, -4.5F, -17.0F, 1.0F, 9.0F, 17.0F, 0.0F,
                PartPose.m_171423_(0.2F, -7.2F, 3.9F, -0.124F, -0.1231F, -0.7777F), false);
        child(head, "cube_r5", 18, 11, -4.5F, -17.0F, 1.0F, 9.0F, 17.0F, 0.0F,
                PartPose.m_171423_(0.2F, -7.2F, 3.9F, -0.1745F, 0.0F, 0.0F), false);
        // cube_r6 and cube_r7 are a mirrored pair at pivot y -16 and x ±8.25, rotated ±0.3927 rad
        // about Z. Their boxes span y -8.5..8.5 around the pivot, so each plane turns about its
        // middle.
        child(head, "cube_r6", 0, 11, -4.5F, -8.5F, 0.0F, 9.0F, 17.0F, 0.0F,
                PartPose.m_171423_(8.25F, -16.0F, 0.0F, 0.0F, 0.0F, 0.3927F), true);
        child(head, "cube_r7", 0, 11, -4.5F, -8.5F, 0.0F, 9.0F, 17.0F, 0.0F,
                PartPose.m_171423_(-8.25F, -16.0F, 0.0F, 0.0F, 0.0F, -0.3927F), false);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * The head shell is four 6-high walls from y -11.6 to -5.6 with no top plate. Sixteen attached
     * parts follow, all but the last three using the 4x14 texture region at (20, 14).
     */
    public static LayerDefinition ciboneyHelmetLayer() {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition head = mesh.m_171576_().m_171599_("head",
                CubeListBuilder.m_171558_()
                        .m_171514_(20, 0).m_171488_(-3.5F, -11.6F, -4.5F, 7.0F, 6.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(20, 7).m_171488_(-3.5F, -11.6F, 3.5F, 7.0F, 6.0F, 1.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 0).m_171488_(3.5F, -11.6F, -4.5F, 1.0F, 6.0F, 9.0F, new CubeDeformation(0.0F))
                        .m_171514_(0, 15).m_171488_(-4.5F, -11.6F, -4.5F, 1.0F, 6.0F, 9.0F, new CubeDeformation(0.0F)),
                PartPose.f_171404_);
        // r1 to r8 form four pairs at pivots (±2, -9.1, ±3.5), and within each pair only the X
        // rotation differs. Pivots at -2 use box x -3..1 with mirror true, while pivots at +2 use
        // -1..3 unmirrored.
        child(head, "ciboney_r1", 20, 14, -3.0F, -14.0F, 1.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(-2.0F, -9.1F, 3.5F, 0.0493F, -0.7848F, -0.0349F), true);
        child(head, "ciboney_r2", 20, 14, -3.0F, -14.0F, 1.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(-2.0F, -9.1F, 3.5F, 0.1802F, -0.7848F, -0.0349F), true);
        child(head, "ciboney_r3", 20, 14, -3.0F, -14.0F, -1.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(-2.0F, -9.1F, -3.5F, -0.0493F, 0.7848F, -0.0349F), true);
        child(head, "ciboney_r4", 20, 14, -3.0F, -14.0F, -1.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(-2.0F, -9.1F, -3.5F, -0.1802F, 0.7848F, -0.0349F), true);
        child(head, "ciboney_r5", 20, 14, -1.0F, -14.0F, 1.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(2.0F, -9.1F, 3.5F, 0.0493F, 0.7848F, 0.0349F), false);
        child(head, "ciboney_r6", 20, 14, -1.0F, -14.0F, 1.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(2.0F, -9.1F, 3.5F, 0.1802F, 0.7848F, 0.0349F), false);
        child(head, "ciboney_r7", 20, 14, -1.0F, -14.0F, -1.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(2.0F, -9.1F, -3.5F, -0.0057F, -0.7848F, 0.0349F), false);
        child(head, "ciboney_r8", 20, 14, -1.0F, -14.0F, -1.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(2.0F, -9.1F, -3.5F, -0.1366F, -0.7848F, 0.0349F), false);
        child(head, "ciboney_r9", 20, 14, -1.0F, -14.0F, 1.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(-1.0F, -9.6F, 2.5F, 0.0349F, 0.0F, 0.0F), false);
        // r10 and r11 are a mirrored pair at x ±4 above the head. Their box spans y -7..7 around
        // the pivot, so the rotations turn each plane about its middle.
        child(head, "ciboney_r10", 20, 14, -2.0F, -7.0F, 0.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(4.0F, -15.6306F, 0.2449F, -1.5708F, -1.5359F, 1.5708F), true);
        child(head, "ciboney_r11", 20, 14, -2.0F, -7.0F, 0.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(-4.0F, -15.6306F, 0.2449F, -1.5708F, 1.5359F, -1.5708F), false);
        // Built inline rather than through child because it needs a mirrored first box plus a
        // second, unmirrored box at x -11. This is the same pattern feather uses, but with texture
        // offset (20, 14).
        head.m_171599_("ciboney_r12",
                CubeListBuilder.m_171558_().m_171514_(20, 14).m_171480_()
                        .m_171488_(-3.0F, -14.0F, -1.0F, 4.0F, 14.0F, 0.0F, new CubeDeformation(0.0F)).m_171555_(false)
                        .m_171514_(20, 14).m_171488_(-11.0F, -14.0F, -1.0F, 4.0F, 14.0F, 0.0F, new CubeDeformation(0.0F)),
                PartPose.m_171423_(5.0F, -9.6F, 1.0F, -0.0349F, 0.0F, 0.0F));
        child(head, "ciboney_r13", 20, 14, -1.0F, -14.0F, -1.0F, 4.0F, 14.0F, 0.0F,
                PartPose.m_171423_(-1.0F, -9.6F, -2.5F, -0.0349F, 0.0F, 0.0F), false);
        // r14 to r16 are 1-deep square plates centred on pivots near the back wall (z 4.1) and the
        // front wall (z -4.15, -4.1). Their Z rotations are multiples of 0.7854 rad, so each
        // square is turned 45 degrees onto a corner.
        child(head, "ciboney_r14", 20, 28, -3.0F, -3.0F, -0.5F, 6.0F, 6.0F, 1.0F,
                PartPose.m_171423_(-0.0607F, -11.5465F, 4.1F, 3.1416F, 0.0F, 2.3562F), false);
        child(head, "ciboney_r15", 28, 21, -3.0F, -1.5F, -0.5F, 3.0F, 3.0F, 1.0F,
                PartPose.m_171423_(1.0F, -11.9F, -4.15F, 0.0F, 0.0F, -0.7854F), false);
        child(head, "ciboney_r16", 28, 14, -3.0F, -3.0F, -0.5F, 6.0F, 6.0F, 1.0F,
                PartPose.m_171423_(0.05F, -11.4F, -4.1F, 0.0F, 0.0F, 0.7854F), false);
        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    /**
     * Adds a child part holding one box with its own texture offset; when mirror is true, it flips
     * that box's texture, as the first feather box does.
     */
    private static void child(PartDefinition parent, String name, int u, int v, float x, float y, float z, float w, float h, float d,
                              PartPose pose, boolean mirror) {
        CubeListBuilder cube = CubeListBuilder.m_171558_().m_171514_(u, v);
        if (mirror) cube.m_171480_();
        cube.m_171488_(x, y, z, w, h, d, new CubeDeformation(0.0F)).m_171555_(false);
        parent.m_171599_(name, cube, pose);
    }

    /**
     * All three boxes are inflated by 0.75, and the arm pivots (±5, 2, 0) match the arm
     * placeholders from emptyHumanoid. The flag only swaps which arm reads u 0 and which reads u
     * 16: with hopewell true the left arm samples (16, 16) and the right (0, 16), otherwise the
     * reverse.
     */
    public static LayerDefinition chestLayer(boolean hopewell) {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)), PartPose.f_171404_);
        root.m_171599_("left_arm", CubeListBuilder.m_171558_().m_171514_(hopewell ? 16 : 0, 16)
                .m_171488_(-1.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)), PartPose.m_171419_(5.0F, 2.0F, 0.0F));
        root.m_171599_("right_arm", CubeListBuilder.m_171558_().m_171514_(hopewell ? 0 : 16, 16)
                .m_171488_(-3.0F, -2.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)), PartPose.m_171419_(-5.0F, 2.0F, 0.0F));
        // Chest, leggings and boots layers use a 32x32 texture, half the helmet size.
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * Inflation is 0.5, less than the 0.75 used by the chest and boots layers, so these body and
     * leg boxes lie inside those when the pieces are worn together.
     */
    public static LayerDefinition leggingsLayer() {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("body", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-4.0F, 0.0F, -2.0F, 8.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.f_171404_);
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(16, 16)
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.5F)), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * Boots cover only the legs, with full 12-high leg boxes inflated by 0.75. The left leg reads
     * texture row v 0 and the right reads v 16, while body, arms and head stay empty placeholders.
     */
    public static LayerDefinition bootsLayer() {
        MeshDefinition mesh = emptyHumanoid();
        PartDefinition root = mesh.m_171576_();
        root.m_171599_("left_leg", CubeListBuilder.m_171558_().m_171514_(0, 0)
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)), PartPose.m_171419_(1.9F, 12.0F, 0.0F));
        root.m_171599_("right_leg", CubeListBuilder.m_171558_().m_171514_(0, 16)
                .m_171488_(-2.0F, 0.0F, -2.0F, 4.0F, 12.0F, 4.0F, new CubeDeformation(0.75F)), PartPose.m_171419_(-1.9F, 12.0F, 0.0F));
        return LayerDefinition.m_171565_(mesh, 32, 32);
    }

    /**
     * HumanoidModel's constructor needs head, hat, body and both arms and legs, so empty parts at
     * the standard pivots let each layer method re-add only what it covers while the rest stay
     * present but draw nothing.
     */
    private static MeshDefinition emptyHumanoid() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();
        // One empty builder serves all seven parts, so adding a box to it here would put that box
        // on every part.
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

    /**
     * ciboney is tested before hopewell, and any set that is neither, including HOHOKAM, falls
     * through to the hohokam keys. For example, (HOPEWELL, LEGGINGS) gives ciboney false and
     * hopewell true, so it returns HOPEWELL_LEGS.
     */
    public static ModelLayerLocation layerFor(NativeAmericanArmorItem.Set set, ArmorItem.Type type) {
        boolean hopewell = set == NativeAmericanArmorItem.Set.HOPEWELL;
        boolean ciboney = set == NativeAmericanArmorItem.Set.CIBONEY;
        return switch (type) {
            case HELMET -> ciboney ? CIBONEY_HELMET : hopewell ? HOPEWELL_HELMET : HOHOKAM_HELMET;
            case CHESTPLATE -> ciboney ? CIBONEY_CHEST : hopewell ? HOPEWELL_CHEST : HOHOKAM_CHEST;
            case LEGGINGS -> ciboney ? CIBONEY_LEGS : hopewell ? HOPEWELL_LEGS : HOHOKAM_LEGS;
            case BOOTS -> ciboney ? CIBONEY_BOOTS : hopewell ? HOPEWELL_BOOTS : HOHOKAM_BOOTS;
        };
    }
}
