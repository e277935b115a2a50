// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class GroundPathNavigation extends PathNavigation {
	public GroundPathNavigation(Mob mob, Level level) {
		super(mob, level);
	}

	public void m_26477_(boolean canOpenDoors) {
		this.canOpenDoors = canOpenDoors;
	}

	public void m_148214_(boolean canPassDoors) {
		this.canPassDoors = canPassDoors;
	}
}
