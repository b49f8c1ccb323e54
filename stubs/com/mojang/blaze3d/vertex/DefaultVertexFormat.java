// Stand-in for Minecraft's DefaultVertexFormat (the game is not available here): the named formats as tags.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    public static final VertexFormat f_85815_ = new VertexFormat(); // POSITION_COLOR_LIGHTMAP
    public static final VertexFormat f_85817_ = new VertexFormat(); // POSITION_TEX
}
