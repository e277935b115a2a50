// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
	private final List<ServerPlayer> players = new ArrayList<>();

	public void add(ServerPlayer player) {
		players.add(player);
	}

	public ServerPlayer m_11259_(UUID uuid) {
		for (ServerPlayer player : players) {
			if (player.m_20148_().equals(uuid))
				return player;
		}
		return null;
	}

	public List<ServerPlayer> m_11314_() {
		return players;
	}
}
