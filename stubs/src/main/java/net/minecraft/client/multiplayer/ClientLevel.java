// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.client.multiplayer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

// The client's view of the server level: the same blocks, clock and entity objects.
public class ClientLevel extends Level {
	public ClientLevel(ServerLevel source) {
		super(source);
	}
}
