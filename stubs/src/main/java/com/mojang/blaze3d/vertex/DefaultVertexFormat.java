// Stand-in for Blaze3D of Minecraft 1.21.1 (host, not rebuilt): the stock vertex formats, with their sizes in bytes.
package com.mojang.blaze3d.vertex;

/**
 * Each format here is only a name and a byte size, while Minecraft's formats also list their
 * vertex elements.
 */
public class DefaultVertexFormat {
    public static final VertexFormat BLOCK = new VertexFormat("block", 32);
    public static final VertexFormat NEW_ENTITY = new VertexFormat("entity", 36);
    public static final VertexFormat PARTICLE = new VertexFormat("particle", 28);
    public static final VertexFormat POSITION = new VertexFormat("position", 12);
    public static final VertexFormat POSITION_COLOR = new VertexFormat("position_color", 16);
    public static final VertexFormat POSITION_COLOR_NORMAL = new VertexFormat("position_color_normal", 20);
    public static final VertexFormat POSITION_COLOR_LIGHTMAP = new VertexFormat("position_color_lightmap", 20);
    public static final VertexFormat POSITION_TEX = new VertexFormat("position_tex", 20);
    public static final VertexFormat POSITION_TEX_COLOR = new VertexFormat("position_tex_color", 24);
    public static final VertexFormat POSITION_COLOR_TEX_LIGHTMAP = new VertexFormat("position_color_tex_lightmap", 28);
    public static final VertexFormat POSITION_TEX_LIGHTMAP_COLOR = new VertexFormat("position_tex_lightmap_color", 28);
    public static final VertexFormat POSITION_TEX_COLOR_NORMAL = new VertexFormat("position_tex_color_normal", 36);
}
