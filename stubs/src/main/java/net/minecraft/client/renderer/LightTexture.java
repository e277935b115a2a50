// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.renderer;

// Packed light: block light in bits 4..7, sky light in bits 20..23.
public class LightTexture {
	public static int m_109885_(int blockLight, int skyLight) {
		return blockLight << 4 | skyLight << 20;
	}

	public static int m_109883_(int packedLight) {
		return packedLight >> 4 & 15;
	}

	public static int m_109894_(int packedLight) {
		return packedLight >> 20 & 15;
	}
}
