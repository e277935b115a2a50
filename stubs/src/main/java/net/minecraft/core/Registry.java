// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.core;

public class Registry<T> {
	/** A holder pointing straight at the value. */
	public Holder<T> m_263177_(T value) {
		return () -> value;
	}
}
