// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.material;

import java.util.Set;
import net.minecraft.tags.TagKey;

public class Fluid {
	final Set<TagKey<Fluid>> tags;
	private final FluidState state = new FluidState(this);

	@SafeVarargs
	Fluid(TagKey<Fluid>... tags) {
		this.tags = Set.of(tags);
	}

	public FluidState defaultFluidState() {
		return state;
	}
}
