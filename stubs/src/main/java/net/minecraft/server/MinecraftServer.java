// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;

public class MinecraftServer {
	private final ServerLevel overworld;
	private final PlayerList playerList = new PlayerList();
	private final Commands commands = new Commands();

	public MinecraftServer(long seed) {
		overworld = new ServerLevel(this, seed);
		ModLoader.registerCommands(commands);
	}

	public ServerLevel m_129783_() {
		return overworld;
	}

	public Iterable<ServerLevel> m_129785_() {
		// Only the overworld is listed; Minecraft's server also holds the nether, the end and any
		// other loaded dimension.
		return List.of(overworld);
	}

	public PlayerList m_6846_() {
		return playerList;
	}

	public ServerPlayer addPlayer(String name, double x, double y, double z) {
		ServerPlayer player = new ServerPlayer(this, overworld, name);
		player.m_6034_(x, y, z);
		overworld.m_7967_(player);
		playerList.add(player);
		return player;
	}

	public int runCommand(ServerPlayer player, String command) {
		try {
			return commands.m_82094_().execute(command, new CommandSourceStack(player));
		} catch (CommandSyntaxException e) {
			player.chat.add("! " + e.getMessage());
		} catch (RuntimeException e) {
			player.chat.add("! Error running /" + command + ": " + e);
			e.printStackTrace();
		}
		return 0;
	}

	public void tickServer() {
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
		overworld.advanceTime();
		overworld.tickEntities();
		MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
	}
}
