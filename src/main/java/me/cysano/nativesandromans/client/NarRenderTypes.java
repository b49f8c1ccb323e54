package me.cysano.nativesandromans.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;

/** The mod's own render types. */
public final class NarRenderTypes extends RenderType {
    /** Untextured position-and-colour quads: the command table's map. */
    public static final RenderType MAP = RenderType.m_173215_("nativesandromans_map",
            DefaultVertexFormat.f_85815_, VertexFormat.Mode.QUADS, 256, false, false,
            RenderType.CompositeState.m_110628_().m_173292_(RenderStateShard.f_173104_).m_110691_(false));

    /** Never called: extending RenderType only lets MAP reach RenderStateShard's protected shards. */
    private NarRenderTypes(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                           boolean affectsCrumbling, boolean sortOnUpload, Runnable setupState, Runnable clearState) {
        super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, setupState, clearState);
    }
}
