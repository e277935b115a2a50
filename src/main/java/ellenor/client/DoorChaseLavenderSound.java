/*
 * A hostile-category sound instance tied to one stalker by entity id and created, retuned and
 * stopped by DoorChaseLavenderSoundManager. The manager stops it through stopLoop after dropping
 * its own reference. The override below can also stop it from inside, then calls back so the
 * manager drops that reference.
 */
package ellenor.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;

import ellenor.entity.BipedalStalkerEntity;

final class DoorChaseLavenderSound extends AbstractTickableSoundInstance {
	/**
	 * Network id of the stalker; it is looked up again in the client level on each call of the
	 * override.
	 */
	private final int stalkerEntityId;

	DoorChaseLavenderSound(SoundEvent sound, int stalkerEntityId, float initialPitch) {
		super(sound, SoundSource.HOSTILE, RandomSource.m_216327_());
		this.stalkerEntityId = stalkerEntityId;
		this.f_119578_ = true;
		this.f_119579_ = 0;
		this.f_119573_ = 1.0F;
		this.f_119574_ = initialPitch;
		this.f_119580_ = SoundInstance.Attenuation.NONE;
		this.f_119582_ = true;
	}

	int getStalkerEntityId() {
		return stalkerEntityId;
	}

	void updatePitch(float newPitch) {
		this.f_119574_ = newPitch;
	}

	/**
	 * The manager clears currentLoop before calling this, so no onSoundStopped callback is made
	 * here.
	 */
	void stopLoop() {
		this.m_119609_();
	}

	@Override
	public void m_7788_() {
		Minecraft minecraft = Minecraft.m_91087_();
		if (minecraft.f_91073_ == null || minecraft.f_91074_ == null) {
			stopAndClear();
			return;
		}
		Entity entity = minecraft.f_91073_.m_6815_(stalkerEntityId);
		// Stops when the id no longer resolves to a BipedalStalkerEntity, when m_6084_ is false,
		// when the door chase event is off, or when the phase is not 0; for example phase 2 ends
		// this sound.
		if (!(entity instanceof BipedalStalkerEntity stalker) || !stalker.m_6084_() || !stalker.isDoorChaseEvent() || stalker.getDoorChasePhase() != 0)
			stopAndClear();
	}

	private void stopAndClear() {
		// onSoundStopped clears the manager's field only if it still points at this instance, so a
		// newer loop is left alone.
		this.m_119609_();
		DoorChaseLavenderSoundManager.onSoundStopped(this);
	}
}
