// Stand-in for Minecraft's RenderType (the game is not available here): a named draw state keyed by texture; drawing is a no-op.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Objects;
import net.minecraft.resources.ResourceLocation;

public class RenderType extends RenderStateShard {
    private static final RenderType LINES = new RenderType("lines", null);
    private final String name;
    private final ResourceLocation texture;

    protected RenderType(String name, ResourceLocation texture) {
        this.name = name;
        this.texture = texture;
    }

    /**
     * The game keeps all these arguments; this keeps only the name.
     */
    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
                      boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        this(name, null);
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new RenderType(name, null);
    }

    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType m_110504_() {
        return LINES;
    }

    /**
     * The game's types compare by identity, caching one per texture; here each call makes a new
     * type, equal by name and texture.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof RenderType other && name.equals(other.name) && Objects.equals(texture, other.texture);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, texture);
    }

    @Override
    public String toString() {
        return name + (texture == null ? "" : "[" + texture + "]");
    }

    /** The GL state a custom type would set; kept only as a tag here. */
    public static final class CompositeState {
        public static Builder m_110628_() {
            return new Builder();
        }

        public static final class Builder {
            /** setShaderState */
            public Builder m_173292_(RenderStateShard.ShaderStateShard shader) {
                return this;
            }

            public CompositeState m_110691_(boolean outline) {
                return new CompositeState();
            }
        }
    }
}
