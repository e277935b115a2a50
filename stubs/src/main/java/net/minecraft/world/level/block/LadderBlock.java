// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.material.Fluids;

public class LadderBlock extends Block {
	LadderBlock(float destroySpeed) {
		super(destroySpeed, false, 0, Fluids.EMPTY, Set.of(BlockTags.f_13082_), Map.of());
	}
}
