// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraftforge.common.extensions;

import net.minecraft.nbt.CompoundTag;

public interface IForgeEntity {
	// Data that mods keep on an entity; saved with it under "ForgeData".
	CompoundTag getPersistentData();
}
