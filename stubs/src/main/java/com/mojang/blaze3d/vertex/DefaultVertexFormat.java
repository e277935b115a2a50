// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package com.mojang.blaze3d.vertex;

public class DefaultVertexFormat {
	public static final VertexFormat f_85812_ = new VertexFormat("NEW_ENTITY");
}
