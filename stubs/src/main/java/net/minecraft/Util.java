// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

public final class Util {
	private Util() {
	}

	/** Wraps the function so each distinct argument is computed once and then answered from a cache. */
	public static <T, R> Function<T, R> m_143827_(Function<T, R> function) {
		Map<T, R> cache = new ConcurrentHashMap<>();
		return key -> cache.computeIfAbsent(key, function);
	}
}
