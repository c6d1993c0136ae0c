// Stand-in for the host's DefaultVertexFormat: the named vertex formats.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
    /**
     * Built from a name alone; the game's formats are built from ordered maps of vertex elements.
     */
    public static final VertexFormat f_85811_ = new VertexFormat("block");
    public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
    public static final VertexFormat f_85813_ = new VertexFormat("particle");
    public static final VertexFormat f_85814_ = new VertexFormat("position");
    public static final VertexFormat f_85815_ = new VertexFormat("position_color");
    public static final VertexFormat f_85817_ = new VertexFormat("position_tex");
    public static final VertexFormat f_85819_ = new VertexFormat("position_tex_color");
    public static final VertexFormat f_166851_ = new VertexFormat("position_color_normal");
    public static final VertexFormat BLOCK = f_85811_, NEW_ENTITY = f_85812_, PARTICLE = f_85813_,
            POSITION = f_85814_, POSITION_COLOR = f_85815_, POSITION_TEX = f_85817_,
            POSITION_TEX_COLOR = f_85819_, POSITION_COLOR_NORMAL = f_166851_;
}
