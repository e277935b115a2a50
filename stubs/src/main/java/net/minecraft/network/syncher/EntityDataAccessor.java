// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id) {
}
