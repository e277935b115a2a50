// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.commands;

import java.util.function.Supplier;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
	private final ServerPlayer player;

	public CommandSourceStack(ServerPlayer player) {
		this.player = player;
	}

	public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
		// Text goes to the player's chat list; the broadcast flag is ignored.
		player.chat.add(message.get().getString());
	}

	public void m_81352_(Component message) {
		player.chat.add("! " + message.getString());
	}

	public ServerPlayer m_81375_() {
		return player;
	}

	public MinecraftServer m_81377_() {
		return player.m_284548_().m_7654_();
	}
}
