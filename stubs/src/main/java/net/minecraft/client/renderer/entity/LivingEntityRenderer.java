// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.LivingEntity;

public abstract class LivingEntityRenderer {
	// Overlay coordinates: the white flash 0..15 in the low bits, the red hurt row (3, else 10) from bit 16.
	public static int m_115338_(LivingEntity entity, float whiteFlash) {
		int u = (int) (whiteFlash * 15.0F);
		int v = entity.m_21224_() ? 3 : 10;
		return u | v << 16;
	}
}
