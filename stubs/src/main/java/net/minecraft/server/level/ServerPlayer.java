// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

// A player moved by hand; it keeps what reached it for the example and tests to read.
public class ServerPlayer extends Player {
	public final List<String> actionBar = new ArrayList<>();
	public final List<String> chat = new ArrayList<>();
	public final List<String> sounds = new ArrayList<>();
	public final List<Packet<?>> packets = new ArrayList<>();
	public float damageTaken;
	public ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl(this);

	public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
		// The server and name are ignored; Minecraft's ServerPlayer keeps its server and takes its
		// name from a GameProfile.
		super(level);
	}

	public ServerLevel m_284548_() {
		return (ServerLevel) m_9236_();
	}

	public void teleport(double x, double y, double z, float yaw, float pitch) {
		m_7678_(x, y, z, yaw, pitch);
		m_5616_(yaw);
	}

	public void hearSound(SoundEvent sound, SoundSource source, float volume, float pitch) {
		sounds.add(sound.getLocation() + "@" + volume + "," + pitch);
	}

	public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
		hearSound(sound, source, volume, pitch);
	}

	/**
	 * Kept as text here, where Minecraft sends it to the player's client.
	 */
	public void m_5661_(Component message, boolean overlay) {
		(overlay ? actionBar : chat).add(message.getString());
	}

	public void m_213846_(Component message) {
		chat.add(message.getString());
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		boolean hurt = super.m_6469_(source, amount);
		if (hurt)
			damageTaken += amount;
		return hurt;
	}
}
