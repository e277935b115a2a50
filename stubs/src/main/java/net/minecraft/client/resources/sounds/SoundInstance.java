// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;

public interface SoundInstance {
	ResourceLocation getLocation();

	float getPitch();

	enum Attenuation {
		NONE,
		LINEAR
	}
}
