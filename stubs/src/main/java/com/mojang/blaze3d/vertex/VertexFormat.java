// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
	public VertexFormat(String name) {
	}

	public enum Mode {
		TRIANGLES
	}
}
