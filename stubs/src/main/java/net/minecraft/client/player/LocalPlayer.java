// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

// The client's player: a copy of the server player with the same id, refreshed by sync().
public class LocalPlayer extends Player {
	private final ServerPlayer mirrored;

	public LocalPlayer(ServerPlayer mirrored) {
		super(mirrored.m_9236_());
		this.mirrored = mirrored;
		m_20234_(mirrored.m_19879_());
		sync();
	}

	public void sync() {
		// setPos also moves the bounding box, which has the same size on both players.
		m_6034_(mirrored.m_20185_(), mirrored.m_20186_(), mirrored.m_20189_());
		m_146922_(mirrored.m_146908_());
		m_146926_(mirrored.m_146909_());
		m_5616_(mirrored.m_6080_());
		f_19797_ = mirrored.f_19797_;
	}
}
