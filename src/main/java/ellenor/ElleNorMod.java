/*
 * Sets up the mod at construction. It subscribes itself to the Forge event bus, registers the
 * sound, entity, item and tab registries on the mod bus, and registers two network messages on one
 * channel. Server code can defer work with queueServerWork; tick counts each entry down at the end
 * of every server tick and runs the ones that reach zero. registerCommands builds the stalkerevent
 * command, whose subcommands come from QuadrupedalStalkerEntity. The grab input message carries a
 * client's held keys to a bipedal stalker, and the lavender message carries the loop state to
 * DoorChaseLavenderSoundManager on the client.
 */
package ellenor;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

import ellenor.client.DoorChaseLavenderSoundManager;
import ellenor.entity.BipedalStalkerEntity;
import ellenor.entity.QuadrupedalStalkerEntity;
import ellenor.init.ElleNorModEntities;
import ellenor.init.ElleNorModItems;
import ellenor.init.ElleNorModSounds;
import ellenor.init.ElleNorModTabs;

@Mod("stalker_remodeled")
public class ElleNorMod {
	public static final String MODID = "stalker_remodeled";
	private static final String PROTOCOL_VERSION = "1";
	/**
	 * In both directions, a peer is accepted only if its protocol string equals 1, the same value
	 * this side sends.
	 */
	public static final SimpleChannel PACKET_HANDLER = NetworkRegistry.newSimpleChannel(new ResourceLocation(MODID, MODID), () -> PROTOCOL_VERSION, PROTOCOL_VERSION::equals, PROTOCOL_VERSION::equals);
	/**
	 * Discriminator for the next registration: ids follow call order, so grab input gets 0 and
	 * lavender gets 1, and both sides must register in this order.
	 */
	private static int messageID = 0;
	/**
	 * Each entry pairs a task with the server ticks it still waits.
	 */
	private static final Collection<AbstractMap.SimpleEntry<Runnable, Integer>> workQueue = new ConcurrentLinkedQueue<>();

	public ElleNorMod() {
		MinecraftForge.EVENT_BUS.register(this);
		IEventBus bus = FMLJavaModLoadingContext.get().getModEventBus();
		ElleNorModSounds.REGISTRY.register(bus);
		ElleNorModEntities.REGISTRY.register(bus);
		ElleNorModItems.REGISTRY.register(bus);
		ElleNorModTabs.REGISTRY.register(bus);
		addNetworkMessage(StalkerGrabInputMessage.class, StalkerGrabInputMessage::encode, StalkerGrabInputMessage::decode, StalkerGrabInputMessage::handle);
		addNetworkMessage(DoorChaseLavenderSoundMessage.class, DoorChaseLavenderSoundMessage::encode, DoorChaseLavenderSoundMessage::decode, DoorChaseLavenderSoundMessage::handle);
	}

	private static <T> void addNetworkMessage(Class<T> messageType, BiConsumer<T, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, T> decoder, BiConsumer<T, Supplier<NetworkEvent.Context>> messageConsumer) {
		PACKET_HANDLER.registerMessage(messageID, messageType, encoder, decoder, messageConsumer);
		messageID++;
	}

	/**
	 * A tick of 1 runs the action at the end of the next server tick, 3 at the third END phase
	 * after queuing, and 0 or less at the first.
	 */
	public static void queueServerWork(int tick, Runnable action) {
		workQueue.add(new AbstractMap.SimpleEntry<>(action, tick));
	}

	@SubscribeEvent
	public void tick(TickEvent.ServerTickEvent event) {
		if (event.phase == TickEvent.Phase.END) {
			List<AbstractMap.SimpleEntry<Runnable, Integer>> actions = new ArrayList<>();
			// Every entry is counted down once per tick before anything runs; the queue is
			// concurrent, so adding during this pass throws no ConcurrentModificationException.
			workQueue.forEach(work -> {
				work.setValue(work.getValue() - 1);
				if (work.getValue() <= 0)
					actions.add(work);
			});
			// Due entries are removed before any of them runs, so work queued by a running action
			// waits for a later tick.
			workQueue.removeAll(actions);
			actions.forEach(work -> work.getKey().run());
		}
	}

	@SubscribeEvent
	public void registerCommands(RegisterCommandsEvent event) {
		// stalkerevent is the root; QuadrupedalStalkerEntity adds its subcommands before the root
		// is registered.
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("stalkerevent");
		QuadrupedalStalkerEntity.addEventSubcommands(root);
		event.getDispatcher().register(root);
	}

	/**
	 * Client to server, every tick while the client's player is grabbed: the held movement keys.
	 */
	public record StalkerGrabInputMessage(int stalkerEntityId, int inputMask) {
		public static void encode(StalkerGrabInputMessage message, FriendlyByteBuf buffer) {
			// Two ints, which decode reads back in the same order.
			buffer.writeInt(message.stalkerEntityId);
			buffer.writeInt(message.inputMask);
		}

		public static StalkerGrabInputMessage decode(FriendlyByteBuf buffer) {
			return new StalkerGrabInputMessage(buffer.readInt(), buffer.readInt());
		}

		public static void handle(StalkerGrabInputMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// enqueueWork runs this on the main thread; a null sender, or an id that is not a
			// bipedal stalker in the sender's level, drops the message, and handleGrabInput itself
			// ignores anyone but the grab target.
			context.enqueueWork(() -> {
				ServerPlayer sender = context.getSender();
				if (sender != null && sender.m_284548_().m_6815_(message.stalkerEntityId) instanceof BipedalStalkerEntity stalker)
					stalker.handleGrabInput(sender, message.inputMask);
			});
			context.setPacketHandled(true);
		}
	}

	/**
	 * Server to client: start or retune the door chase's lavender loop, or stop it.
	 */
	public record DoorChaseLavenderSoundMessage(int stalkerEntityId, boolean playing, float pitch) {
		public static void encode(DoorChaseLavenderSoundMessage message, FriendlyByteBuf buffer) {
			// Field order must match decode: int, boolean, then float.
			buffer.writeInt(message.stalkerEntityId);
			buffer.writeBoolean(message.playing);
			buffer.writeFloat(message.pitch);
		}

		public static DoorChaseLavenderSoundMessage decode(FriendlyByteBuf buffer) {
			return new DoorChaseLavenderSoundMessage(buffer.readInt(), buffer.readBoolean(), buffer.readFloat());
		}

		public static void handle(DoorChaseLavenderSoundMessage message, Supplier<NetworkEvent.Context> contextSupplier) {
			NetworkEvent.Context context = contextSupplier.get();
			// The client-side manager is called on the main thread rather than the network thread.
			context.enqueueWork(() -> DoorChaseLavenderSoundManager.handle(message));
			context.setPacketHandled(true);
		}
	}
}
