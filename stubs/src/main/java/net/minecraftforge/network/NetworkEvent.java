// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
	public static class Context {
		private final ServerPlayer sender;

		public Context(ServerPlayer sender) {
			this.sender = sender;
		}

		/**
		 * The player who sent the message to the server; null on the client.
		 */
		public ServerPlayer getSender() {
			return sender;
		}

		/**
		 * Messages are delivered on the thread that sends them, which is already the main thread.
		 */
		public CompletableFuture<Void> enqueueWork(Runnable runnable) {
			runnable.run();
			return CompletableFuture.completedFuture(null);
		}

		// Nothing in process waits on the handled flag.
		public void setPacketHandled(boolean packetHandled) {
		}
	}
}
