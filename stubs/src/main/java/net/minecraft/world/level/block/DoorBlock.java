// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.material.Fluids;

public class DoorBlock extends Block {
	DoorBlock(float destroySpeed) {
		super(destroySpeed, true, 0, Fluids.EMPTY, Set.of(), Map.of(
				BlockStateProperties.f_61401_, DoubleBlockHalf.LOWER,
				BlockStateProperties.f_61446_, false,
				BlockStateProperties.HORIZONTAL_FACING, Direction.NORTH));
	}

	@Override
	public boolean hasCollision(BlockState state) {
		// Open doors here have no collision and closed ones fill the whole block; in the game both
		// states collide as a thin panel.
		return !state.m_61143_(BlockStateProperties.f_61446_);
	}

	/**
	 * Unlike the game's door, this plays no sound and sends no game event.
	 */
	public void m_153165_(Entity entity, Level level, BlockState state, BlockPos pos, boolean open) {
		if (!state.m_60713_(this) || state.m_61143_(BlockStateProperties.f_61446_) == open)
			return;
		level.m_7731_(pos, state.setValue(BlockStateProperties.f_61446_, open), 10);
		BlockPos other = otherHalf(state, pos);
		BlockState otherState = level.m_8055_(other);
		if (otherState.m_60713_(this))
			level.m_7731_(other, otherState.setValue(BlockStateProperties.f_61446_, open), 10);
	}

	public static BlockPos otherHalf(BlockState state, BlockPos pos) {
		return state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER ? pos.m_7494_() : pos.m_7495_();
	}

	/** Puts an oak door on the level, its lower half at lower and its upper half above. */
	public static void place(Level level, BlockPos lower, Direction facing, boolean open) {
		BlockState state = Blocks.OAK_DOOR.m_49966_()
				.setValue(BlockStateProperties.HORIZONTAL_FACING, facing)
				.setValue(BlockStateProperties.f_61446_, open);
		level.m_7731_(lower, state, 3);
		level.m_7731_(lower.m_7494_(), state.setValue(BlockStateProperties.f_61401_, DoubleBlockHalf.UPPER), 3);
	}
}
