// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level.block;

import java.util.Map;
import java.util.Set;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.Fluid;

public class Block {
	private final float destroySpeed;
	private final boolean collides;
	private final int lightEmission;
	private final Fluid fluid;
	private final Set<TagKey<Block>> tags;
	private final BlockState defaultState;

	/**
	 * Takes each value directly, where the game's Block constructor takes a single Properties
	 * object.
	 */
	Block(float destroySpeed, boolean collides, int lightEmission, Fluid fluid, Set<TagKey<Block>> tags,
			Map<Property<?>, Comparable<?>> defaultValues) {
		this.destroySpeed = destroySpeed;
		this.collides = collides;
		this.lightEmission = lightEmission;
		this.fluid = fluid;
		this.tags = tags;
		this.defaultState = new BlockState(this, defaultValues);
	}

	public BlockState m_49966_() {
		return defaultState;
	}

	public boolean hasCollision(BlockState state) {
		return collides;
	}

	public float defaultDestroyTime() {
		return destroySpeed;
	}

	public int lightEmission() {
		return lightEmission;
	}

	public Fluid fluid() {
		return fluid;
	}

	public boolean isIn(TagKey<Block> tag) {
		return tags.contains(tag);
	}
}
