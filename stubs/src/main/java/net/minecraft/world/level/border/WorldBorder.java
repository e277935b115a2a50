// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

// The default border: centred on 0, 0, about 60 million blocks wide.
public class WorldBorder {
	private static final double HALF_SIZE = 2.9999984E7D;

	public boolean m_61937_(BlockPos pos) {
		return pos.m_123341_() >= -HALF_SIZE && pos.m_123341_() < HALF_SIZE
				&& pos.m_123343_() >= -HALF_SIZE && pos.m_123343_() < HALF_SIZE;
	}
}
