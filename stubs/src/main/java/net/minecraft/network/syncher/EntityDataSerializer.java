// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.network.syncher;

// Names the value type of a synced entry; the stand-in keeps values in process and never serializes them.
public interface EntityDataSerializer<T> {
}
