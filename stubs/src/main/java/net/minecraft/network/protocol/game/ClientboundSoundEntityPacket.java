// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.network.protocol.game;

import net.minecraft.core.Holder;
import net.minecraft.network.protocol.Packet;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

public class ClientboundSoundEntityPacket implements Packet<ClientGamePacketListener> {
	private final Holder<SoundEvent> sound;
	private final SoundSource source;
	private final Entity entity;
	private final float volume;
	private final float pitch;

	/**
	 * Drops the seed; Minecraft's packet stores it, along with only the entity's id.
	 */
	public ClientboundSoundEntityPacket(Holder<SoundEvent> sound, SoundSource source, Entity entity, float volume, float pitch, long seed) {
		this.sound = sound;
		this.source = source;
		this.entity = entity;
		this.volume = volume;
		this.pitch = pitch;
	}

	@Override
	public String toString() {
		return "SoundEntity[" + sound.value().getLocation() + " " + source + " entity " + entity.m_19879_() + " @" + volume + "," + pitch + "]";
	}
}
