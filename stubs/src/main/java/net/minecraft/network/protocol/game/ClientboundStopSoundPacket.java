// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class ClientboundStopSoundPacket implements Packet<ClientGamePacketListener> {
	private final ResourceLocation name;
	private final SoundSource source;

	public ClientboundStopSoundPacket(ResourceLocation name, SoundSource source) {
		this.name = name;
		this.source = source;
	}

	@Override
	public String toString() {
		return "StopSound[" + name + " " + source + "]";
	}
}
