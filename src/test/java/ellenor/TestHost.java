package ellenor;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.ModLoader;

/**
 * The mod as the host stand-in loads it, with one server, its overworld, one player and the
 * client that plays for that player.
 */
public final class TestHost {
	public final MinecraftServer server;
	public final ServerLevel level;
	public final ServerPlayer player;
	public final Minecraft client;

	public TestHost() {
		this(7L);
	}

	/** The seed decides every roll of the level and of the entities in it. */
	public TestHost(long seed) {
		ModLoader.loadMods();
		server = new MinecraftServer(seed);
		level = server.m_129783_();
		player = server.addPlayer("Player", 0.5D, 63.0D, 0.5D);
		client = Minecraft.start(server, player);
	}

	public void tick(int ticks) {
		for (int i = 0; i < ticks; i++) {
			server.tickServer();
			client.clientTick();
		}
	}

	/** Ticks until the condition holds, at most max ticks; returns the ticks taken, or -1. */
	public int tickUntil(BooleanSupplier condition, int max) {
		for (int i = 1; i <= max; i++) {
			tick(1);
			if (condition.getAsBoolean())
				return i;
		}
		return -1;
	}

	public void fill(int x1, int y1, int z1, int x2, int y2, int z2, Block block) {
		level.fill(new BlockPos(x1, y1, z1), new BlockPos(x2, y2, z2), block.m_49966_());
	}

	public void at(double x, double y, double z, float yaw, float pitch) {
		player.teleport(x, y, z, yaw, pitch);
	}

	/** Runs a command as the player and returns the chat line it left. */
	public String command(String command) {
		int before = player.chat.size();
		server.runCommand(player, command);
		return player.chat.size() > before ? player.chat.get(player.chat.size() - 1) : null;
	}

	public <T extends Entity> T spawn(EntityType<T> type, double x, double y, double z) {
		T entity = type.m_20615_(level);
		entity.m_7678_(x, y, z, 0.0F, 0.0F);
		level.m_7967_(entity);
		return entity;
	}

	/** Spawns an entity as the host summons one with data: its own saved data, the given pairs merged over it. */
	public <T extends Entity> T summon(EntityType<T> type, double x, double y, double z, String data) {
		T entity = spawn(type, x, y, z);
		entity.m_20258_(entity.m_20240_(new CompoundTag()).m_128391_(CompoundTag.parse(data)));
		return entity;
	}

	/** Brings a saved entity back into the level, as a chunk load does. */
	public <T extends Entity> T load(EntityType<T> type, CompoundTag saved) {
		T entity = type.m_20615_(level);
		entity.m_20258_(saved);
		level.m_7967_(entity);
		return entity;
	}

	public <T extends Entity> List<T> entities(Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Entity entity : level.getAllEntities())
			if (type.isInstance(entity))
				found.add(type.cast(entity));
		return found;
	}

	public boolean heard(String sound) {
		return player.sounds.stream().anyMatch(s -> s.startsWith("stalker_remodeled:" + sound + "@"));
	}

	/** Turns the player to look at the point. */
	public void lookAt(double x, double y, double z) {
		double dx = x - player.m_20185_(), dz = z - player.m_20189_(), dy = y - player.m_20188_();
		float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
		float pitch = (float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)));
		at(player.m_20185_(), player.m_20186_(), player.m_20189_(), yaw, pitch);
	}
}
