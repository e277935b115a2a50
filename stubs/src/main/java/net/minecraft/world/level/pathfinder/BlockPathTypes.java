// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
	BLOCKED,
	WALKABLE,
	LAVA,
	DAMAGE_FIRE,
	DANGER_FIRE,
	DOOR_OPEN,
	DOOR_WOOD_CLOSED,
	DOOR_IRON_CLOSED
}
