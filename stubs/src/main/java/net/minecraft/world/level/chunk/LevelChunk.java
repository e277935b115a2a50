// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.chunk;

// Blocks live in the level itself; a chunk is only the answer to getChunk.
public class LevelChunk {
}
