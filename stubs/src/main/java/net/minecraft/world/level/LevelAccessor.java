// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level;

public interface LevelAccessor extends BlockGetter {
	boolean m_5776_();
}
