// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.sounds;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

/**
 * Played sounds are only collected in a list and unknown ones noted as warning strings, unlike
 * Minecraft, which hands sounds to its audio engine.
 */
public class SoundManager {
	// Sound names of each namespace's assets/<namespace>/sounds.json, read the first time the namespace is asked for.
	private final Map<String, Set<String>> known = new HashMap<>();
	private final List<SoundInstance> playing = new ArrayList<>();
	private final List<String> warnings = new ArrayList<>();

	public void m_120367_(SoundInstance sound) {
		if (!knows(sound.getLocation())) {
			warnings.add("Unable to play unknown soundEvent: " + sound.getLocation());
			return;
		}
		playing.add(sound);
	}

	public boolean knows(ResourceLocation location) {
		return known.computeIfAbsent(location.getNamespace(), SoundManager::load).contains(location.getPath());
	}

	public List<SoundInstance> playing() {
		return playing;
	}

	public List<String> warnings() {
		return warnings;
	}

	public void tick() {
		for (SoundInstance sound : new ArrayList<>(playing)) {
			if (sound instanceof TickableSoundInstance tickable) {
				tickable.m_7788_();
				if (tickable.m_7801_())
					playing.remove(sound);
			}
		}
	}

	private static Set<String> load(String namespace) {
		Set<String> names = new HashSet<>();
		// Only the first sounds.json on the classpath counts, not one merged over resource packs.
		InputStream in = SoundManager.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/sounds.json");
		if (in == null)
			return names;
		try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			JsonObject sounds = JsonParser.parseReader(reader).getAsJsonObject();
			names.addAll(sounds.keySet());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return names;
	}
}
