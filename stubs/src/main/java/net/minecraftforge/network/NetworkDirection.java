// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraftforge.network;

public enum NetworkDirection {
	PLAY_TO_SERVER,
	PLAY_TO_CLIENT
}
