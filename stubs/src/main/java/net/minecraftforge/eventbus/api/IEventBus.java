// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
	/**
	 * A Class registers its static @SubscribeEvent methods, any other object its non-static ones.
	 */
	void register(Object target);

	<T extends Event> void addListener(Consumer<T> consumer);

	/**
	 * Returns whether the event was cancelled; nothing here cancels, so always false.
	 */
	boolean post(Event event);
}
