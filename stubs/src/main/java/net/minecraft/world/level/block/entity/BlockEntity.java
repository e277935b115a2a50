// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.block.entity;

// No block of the stand-in has a block entity; the class only types getBlockEntity.
public abstract class BlockEntity {
}
