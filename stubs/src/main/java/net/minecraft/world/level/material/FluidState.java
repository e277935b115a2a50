// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;

public class FluidState {
	private final Fluid fluid;

	FluidState(Fluid fluid) {
		this.fluid = fluid;
	}

	public Fluid getType() {
		return fluid;
	}

	public boolean m_76178_() {
		return fluid == Fluids.EMPTY;
	}

	public boolean m_205070_(TagKey<Fluid> tag) {
		return fluid.tags.contains(tag);
	}
}
