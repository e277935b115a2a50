// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class Blocks {
	public static final Block f_50016_ = passable(0.0F, 0, Fluids.EMPTY);
	public static final Block f_50069_ = solid(1.5F, 0);
	public static final Block f_50122_ = solid(1.5F, 0);
	public static final Block f_50228_ = solid(1.5F, 0);
	public static final Block f_50334_ = solid(1.5F, 0);
	public static final Block f_152550_ = solid(3.0F, 0);
	public static final Block f_152496_ = solid(1.5F, 0);
	public static final Block f_152497_ = solid(0.75F, 0);
	public static final Block f_50493_ = solid(0.5F, 0);
	public static final Block f_50546_ = solid(0.5F, 0);
	public static final Block f_152549_ = solid(0.5F, 0);
	public static final Block f_50080_ = solid(50.0F, 0);
	public static final Block f_50723_ = solid(50.0F, 10);
	public static final Block f_50752_ = solid(-1.0F, 0);
	public static final Block f_50083_ = passable(0.0F, 15, Fluids.EMPTY);
	public static final Block f_50084_ = passable(0.0F, 10, Fluids.EMPTY);
	public static final Block f_50166_ = new DoorBlock(5.0F);

	public static final Block GRASS_BLOCK = solid(0.6F, 0);
	public static final Block OAK_PLANKS = solid(2.0F, 0);
	public static final Block GLASS = solid(0.3F, 0);
	public static final Block GLOWSTONE = solid(0.3F, 15);
	public static final Block TORCH = passable(0.0F, 14, Fluids.EMPTY);
	public static final Block WATER = passable(100.0F, 0, Fluids.WATER);
	public static final Block LAVA = passable(100.0F, 15, Fluids.LAVA);
	public static final Block LADDER = new LadderBlock(0.4F);
	public static final Block OAK_DOOR = new DoorBlock(3.0F);

	/**
	 * Blocks made here carry no tags, while in the game block tags come from data packs and many
	 * of these blocks belong to some.
	 */
	private static Block solid(float destroySpeed, int light) {
		return new Block(destroySpeed, true, light, Fluids.EMPTY, Set.of(), Map.of());
	}

	private static Block passable(float destroySpeed, int light, Fluid fluid) {
		return new Block(destroySpeed, false, light, fluid, Set.of(), Map.of());
	}
}
