// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.server.level;

import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
	private final MinecraftServer server;

	public ServerLevel(MinecraftServer server, long seed) {
		super(false, seed);
		this.server = server;
	}

	public MinecraftServer m_7654_() {
		return server;
	}

	public Entity m_8791_(UUID uuid) {
		for (Entity entity : getAllEntities()) {
			if (entity.m_20148_().equals(uuid))
				return entity;
		}
		return null;
	}
}
