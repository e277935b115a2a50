// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.Entity;

public class SynchedEntityData {
	// The last id handed out per class; a subclass continues from its nearest ancestor's.
	private static final Map<Class<? extends Entity>, Integer> LAST_IDS = new HashMap<>();

	private final Map<Integer, Object> values = new HashMap<>();

	public static <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
		int id;
		if (LAST_IDS.containsKey(owner)) {
			id = LAST_IDS.get(owner) + 1;
		} else {
			id = 0;
			for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) {
				if (LAST_IDS.containsKey(c)) {
					id = LAST_IDS.get(c) + 1;
					break;
				}
			}
		}
		LAST_IDS.put(owner, id);
		return new EntityDataAccessor<>(id);
	}

	public <T> void m_135372_(EntityDataAccessor<T> accessor, T value) {
		values.put(accessor.id(), value);
	}

	@SuppressWarnings("unchecked")
	public <T> T m_135370_(EntityDataAccessor<T> accessor) {
		return (T) values.get(accessor.id());
	}

	public <T> void m_135381_(EntityDataAccessor<T> accessor, T value) {
		values.put(accessor.id(), value);
	}
}
