/*
 * Defines the banner's geometry once and exposes its seven parts so the entity and item renderers
 * can draw different subsets. A standing banner uses stand, post and the two cloth faces; a wall
 * banner uses wall_bar and wall_cloth; the first-person item adds lower_post. createBodyLayer
 * builds the definition, and the constructor keeps each part from a root baked from it.
 */
package me.cysano.nativesandromans.client;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

public class NationBannerModel {
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            new ResourceLocation("nativesandromans", "nation_banner"), "main");

    private final ModelPart stand;
    private final ModelPart post;
    private final ModelPart lowerPost;
    private final ModelPart cloth;
    private final ModelPart clothBack;
    private final ModelPart wallBar;
    private final ModelPart wallCloth;

    /**
     * Each name read here must match one added in createBodyLayer.
     */
    public NationBannerModel(ModelPart root) {
        this.stand = root.m_171324_("stand");
        this.post = root.m_171324_("post");
        this.lowerPost = root.m_171324_("lower_post");
        this.cloth = root.m_171324_("cloth");
        this.clothBack = root.m_171324_("cloth_back");
        this.wallBar = root.m_171324_("wall_bar");
        this.wallCloth = root.m_171324_("wall_cloth");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.m_171576_();

        root.m_171599_("stand",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171481_(-6.0F, -2.0F, -6.0F, 12.0F, 2.0F, 12.0F),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        // A pole from y -48 to -1, plus a 34-wide crossbar at y -43 made of three segments:
        // -17..-8, -8..8 and 8..17. After the 24 offset, the bar sits at -19..-18 and the pole
        // ends at 23.
        root.m_171599_("post",
                CubeListBuilder.m_171558_()
                        .m_171514_(0, 14).m_171481_(-0.5F, -48.0F, -0.5F, 1.0F, 47.0F, 1.0F)
                        .m_171514_(4, 14).m_171481_(-17.0F, -43.0F, -1.5F, 9.0F, 1.0F, 3.0F)
                        .m_171514_(4, 14).m_171481_(-8.0F, -43.0F, -1.5F, 16.0F, 1.0F, 3.0F)
                        .m_171514_(4, 14).m_171481_(8.0F, -43.0F, -1.5F, 9.0F, 1.0F, 3.0F),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        // With the same 24 offset it starts at 23, where the post ends, and runs on to 47.
        root.m_171599_("lower_post",
                CubeListBuilder.m_171558_().m_171514_(0, 14).m_171481_(-0.5F, -1.0F, -0.5F, 1.0F, 24.0F, 1.0F),
                PartPose.m_171419_(0.0F, 24.0F, 0.0F));

        // A 32×20 face with zero depth, at y -18..2 after its pose, so its top edge meets the
        // underside of the crossbar at -18.
        root.m_171599_("cloth",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-16.0F, 0.0F, -1.0F, 32.0F, 20.0F, 0.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, -18.0F, 0.0F));

        // Identical face given a half-turn (π) in its second rotation value, so a second face
        // points the opposite way.
        root.m_171599_("cloth_back",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-16.0F, 0.0F, -1.0F, 32.0F, 20.0F, 0.0F, CubeDeformation.f_171458_),
                PartPose.m_171423_(0.0F, -18.0F, 0.0F, 0.0F, 3.1415927F, 0.0F));

        // The wall bar repeats the 9+16+9 split at y -8..-7. wall_cloth hangs at -7..13, starting
        // where the bar ends.
        root.m_171599_("wall_bar",
                CubeListBuilder.m_171558_()
                        .m_171514_(4, 18).m_171481_(-17.0F, 0.0F, -0.5F, 9.0F, 1.0F, 1.0F)
                        .m_171514_(4, 18).m_171481_(-8.0F, 0.0F, -0.5F, 16.0F, 1.0F, 1.0F)
                        .m_171514_(4, 18).m_171481_(8.0F, 0.0F, -0.5F, 9.0F, 1.0F, 1.0F),
                PartPose.m_171419_(0.0F, -8.0F, 0.0F));

        root.m_171599_("wall_cloth",
                CubeListBuilder.m_171558_().m_171514_(0, 0).m_171488_(-16.0F, 0.0F, 0.0F, 32.0F, 20.0F, 0.0F, CubeDeformation.f_171458_),
                PartPose.m_171419_(0.0F, -7.0F, 0.0F));

        return LayerDefinition.m_171565_(mesh, 64, 64);
    }

    public ModelPart stand() {
        return this.stand;
    }

    public ModelPart post() {
        return this.post;
    }

    public ModelPart lowerPost() {
        return this.lowerPost;
    }

    public ModelPart cloth() {
        return this.cloth;
    }

    public ModelPart clothBack() {
        return this.clothBack;
    }

    public ModelPart wallBar() {
        return this.wallBar;
    }

    public ModelPart wallCloth() {
        return this.wallCloth;
    }
}
