// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {
	ResourceLocation getLocation();

	SoundSource getSource();

	float getVolume();

	float getPitch();

	boolean isLooping();

	int getDelay();

	Attenuation getAttenuation();

	boolean isRelative();

	enum Attenuation {
		NONE,
		LINEAR
	}
}
