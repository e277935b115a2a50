// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
	protected final ResourceLocation location;
	protected final SoundSource source;
	protected float f_119573_ = 1.0F;
	protected float f_119574_ = 1.0F;
	protected boolean f_119578_;
	protected int f_119579_;
	protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
	protected boolean f_119582_;

	// The random would pick one of the event's sound files; only the event is kept here.
	protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
		this.location = sound.getLocation();
		this.source = source;
	}

	@Override
	public ResourceLocation getLocation() {
		return location;
	}

	@Override
	public SoundSource getSource() {
		return source;
	}

	@Override
	public float getVolume() {
		return f_119573_;
	}

	@Override
	public float getPitch() {
		return f_119574_;
	}

	@Override
	public boolean isLooping() {
		return f_119578_;
	}

	@Override
	public int getDelay() {
		return f_119579_;
	}

	@Override
	public SoundInstance.Attenuation getAttenuation() {
		return f_119580_;
	}

	@Override
	public boolean isRelative() {
		return f_119582_;
	}
}
