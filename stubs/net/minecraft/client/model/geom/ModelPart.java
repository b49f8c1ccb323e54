// Stand-in for Minecraft's ModelPart (the game is not available here): a tree of named parts with cubes, pose and visibility; drawing is a no-op.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1.0F;
    public float f_233554_ = 1.0F;
    public float f_233555_ = 1.0F;
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public ModelPart m_171324_(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void m_171322_(PartPose pose) {
        this.f_104200_ = pose.f_171405_;
        this.f_104201_ = pose.f_171406_;
        this.f_104202_ = pose.f_171407_;
        this.f_104203_ = pose.f_171408_;
        this.f_104204_ = pose.f_171409_;
        this.f_104205_ = pose.f_171410_;
        this.f_233553_ = 1.0F;
        this.f_233554_ = 1.0F;
        this.f_233555_ = 1.0F;
    }

    public void m_104315_(ModelPart other) {
        this.f_233553_ = other.f_233553_;
        this.f_233554_ = other.f_233554_;
        this.f_233555_ = other.f_233555_;
        this.f_104203_ = other.f_104203_;
        this.f_104204_ = other.f_104204_;
        this.f_104205_ = other.f_104205_;
        this.f_104200_ = other.f_104200_;
        this.f_104201_ = other.f_104201_;
        this.f_104202_ = other.f_104202_;
    }

    public void m_104299_(PoseStack pose) {
        pose.m_252880_(f_104200_ / 16.0F, f_104201_ / 16.0F, f_104202_ / 16.0F);
        if (f_104203_ != 0 || f_104204_ != 0 || f_104205_ != 0) {
            pose.m_252781_(Axis.f_252403_.m_252961_(f_104205_));
            pose.m_252781_(Axis.f_252436_.m_252961_(f_104204_));
            pose.m_252781_(Axis.f_252495_.m_252961_(f_104203_));
        }
        if (f_233553_ != 1 || f_233554_ != 1 || f_233555_ != 1) {
            pose.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    public void m_104301_(PoseStack pose, VertexConsumer vertices, int light, int overlay) {
        m_104306_(pose, vertices, light, overlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    public void m_104306_(PoseStack pose, VertexConsumer vertices, int light, int overlay,
                          float r, float g, float b, float a) {
        // No cube is ever drawn; only the pose is pushed, applied and popped around the children.
        // The game writes each cube's faces to the vertex consumer with the given light, overlay
        // and colour.
        if (!f_104207_ || (cubes.isEmpty() && children.isEmpty())) return;
        pose.m_85836_();
        m_104299_(pose);
        for (ModelPart child : children.values()) {
            child.m_104306_(pose, vertices, light, overlay, r, g, b, a);
        }
        pose.m_85849_();
    }

    /** One box of a part: its corners (after inflation), texture offset and mirroring. */
    public record Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ,
                       int texU, int texV, boolean mirror) {
    }
}
