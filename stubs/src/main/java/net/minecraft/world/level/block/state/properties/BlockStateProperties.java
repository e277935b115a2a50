// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public class BlockStateProperties {
	public static final EnumProperty<DoubleBlockHalf> f_61401_ = new EnumProperty<>("half");
	public static final BooleanProperty f_61446_ = new BooleanProperty("open");
	public static final EnumProperty<Direction> HORIZONTAL_FACING = new EnumProperty<>("facing");
}
