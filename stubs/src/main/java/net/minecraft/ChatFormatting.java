// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft;

public enum ChatFormatting {
	DARK_RED,
	RED,
	BOLD
}
