// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
	protected final ResourceLocation location;
	protected float f_119573_ = 1.0F;
	protected float f_119574_ = 1.0F;
	protected boolean f_119578_;
	protected int f_119579_;
	protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
	protected boolean f_119582_;

	// The random would pick one of the event's sound files; only the event is kept here.
	protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
		this.location = sound.getLocation();
	}

	@Override
	public ResourceLocation getLocation() {
		return location;
	}

	@Override
	public float getPitch() {
		return f_119574_;
	}
}
