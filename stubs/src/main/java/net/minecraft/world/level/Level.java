// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

// Blocks in a map (air elsewhere), entities in a list, a game and day clock.
public class Level implements LevelAccessor {
	public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, new ResourceLocation("overworld"));
	private static final int MIN_Y = -64;
	private static final int MAX_Y = 320;

	public final boolean f_46443_;
	public final RandomSource f_46441_;
	private final Contents contents;
	private final WorldBorder border = new WorldBorder();
	private final DamageSources damageSources = new DamageSources();

	// What a client view shares with the level it shows.
	private static final class Contents {
		final Map<BlockPos, BlockState> blocks = new HashMap<>();
		final Map<BlockPos, Integer> lights = new HashMap<>();
		final List<Entity> entities = new ArrayList<>();
		int topY = MIN_Y - 1;
		long gameTime;
		long dayTime;
	}

	protected Level(boolean clientSide, long seed) {
		this(clientSide, RandomSource.create(seed), new Contents());
	}

	/** A client-side view of another level: same blocks, entities and clock. */
	protected Level(Level shown) {
		this(true, RandomSource.m_216327_(), shown.contents);
	}

	private Level(boolean clientSide, RandomSource random, Contents contents) {
		this.f_46443_ = clientSide;
		this.f_46441_ = random;
		this.contents = contents;
	}

	@Override
	public boolean m_5776_() {
		return f_46443_;
	}

	public ResourceKey<Level> m_46472_() {
		// Every level here reports the overworld; the real level returns its own dimension key.
		return OVERWORLD;
	}

	public int m_141937_() {
		return MIN_Y;
	}

	public int m_151558_() {
		return MAX_Y;
	}

	public boolean m_46805_(BlockPos pos) {
		// Height only; the real check also rejects x or z at or beyond 30,000,000.
		return pos.m_123342_() >= MIN_Y && pos.m_123342_() < MAX_Y;
	}

	public LevelChunk m_6325_(int chunkX, int chunkZ) {
		// A fresh empty chunk on each call; the real level returns the loaded chunk holding the
		// blocks.
		return new LevelChunk();
	}

	public WorldBorder m_6857_() {
		return border;
	}

	public DamageSources m_269111_() {
		return damageSources;
	}

	// ---- blocks

	@Override
	public BlockState m_8055_(BlockPos pos) {
		return contents.blocks.getOrDefault(pos, Blocks.f_50016_.m_49966_());
	}

	/**
	 * Flags are ignored here, so there are no neighbour updates or client syncing as flags 1 and 2
	 * give in the real level.
	 */
	public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
		if (!m_46805_(pos))
			return false;
		BlockPos key = new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
		BlockState old = m_8055_(key);
		if (state.m_60795_()) {
			contents.blocks.remove(key);
		} else {
			contents.blocks.put(key, state);
			contents.topY = Math.max(contents.topY, key.m_123342_());
		}
		int light = state.m_60734_().lightEmission();
		if (light > 0)
			contents.lights.put(key, light);
		else
			contents.lights.remove(key);
		return !old.equals(state);
	}

	/** Sets every block of the box between the two corners (both included). */
	public void fill(BlockPos from, BlockPos to, BlockState state) {
		for (int x = Math.min(from.m_123341_(), to.m_123341_()); x <= Math.max(from.m_123341_(), to.m_123341_()); x++)
			for (int y = Math.min(from.m_123342_(), to.m_123342_()); y <= Math.max(from.m_123342_(), to.m_123342_()); y++)
				for (int z = Math.min(from.m_123343_(), to.m_123343_()); z <= Math.max(from.m_123343_(), to.m_123343_()); z++)
					m_7731_(new BlockPos(x, y, z), state, 3);
	}

	public boolean m_46961_(BlockPos pos, boolean drop) {
		return m_46953_(pos, drop, null);
	}

	// Nothing drops: the stand-in has no items in the world.
	public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
		BlockState state = m_8055_(pos);
		if (state.m_60795_())
			return false;
		BlockState air = Blocks.f_50016_.m_49966_();
		m_7731_(pos, air, 3);
		if (state.m_60734_() instanceof DoorBlock) {
			BlockPos other = DoorBlock.otherHalf(state, pos);
			if (m_8055_(other).m_60713_(state.m_60734_()))
				m_7731_(other, air, 3);
		}
		return true;
	}

	public BlockEntity m_7702_(BlockPos pos) {
		// Always null here; the real level returns the block entity stored at the position.
		return null;
	}

	public boolean isWaterAt(BlockPos pos) {
		return m_8055_(pos).m_60819_().getType() == Fluids.WATER;
	}

	private boolean blocksMotion(BlockPos pos) {
		BlockState state = m_8055_(pos);
		return !state.m_60812_(this, pos).m_83281_() || !state.m_60819_().m_76178_();
	}

	/** One above the highest colliding or fluid block of the column, or the bottom of the world. */
	public int m_6924_(Heightmap.Types type, int x, int z) {
		// The heightmap type is ignored; in the real level each type counts different blocks, for
		// example leaves are left out of MOTION_BLOCKING_NO_LEAVES.
		for (int y = Math.min(contents.topY, MAX_Y - 1); y >= MIN_Y; y--) {
			if (blocksMotion(new BlockPos(x, y, z)))
				return y + 1;
		}
		return MIN_Y;
	}

	public boolean m_45527_(BlockPos pos) {
		return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
	}

	// Sky light is 15 under open sky and 0 elsewhere; block light falls by one per block of
	// Manhattan distance from each light-emitting block, walls or not.
	public int m_45517_(LightLayer layer, BlockPos pos) {
		if (layer == LightLayer.SKY)
			return m_45527_(pos) ? 15 : 0;
		int light = 0;
		for (Map.Entry<BlockPos, Integer> source : contents.lights.entrySet()) {
			BlockPos at = source.getKey();
			int distance = Math.abs(at.m_123341_() - pos.m_123341_()) + Math.abs(at.m_123342_() - pos.m_123342_())
					+ Math.abs(at.m_123343_() - pos.m_123343_());
			light = Math.max(light, source.getValue() - distance);
		}
		return light;
	}

	// ---- collision and rays

	/** The collision boxes of all blocks that overlap the area. */
	public List<AABB> blockCollisions(AABB area) {
		List<AABB> boxes = new ArrayList<>();
		for (int x = Mth.m_14107_(area.f_82288_); x <= Mth.m_14107_(area.f_82291_); x++) {
			for (int y = Mth.m_14107_(area.f_82289_); y <= Mth.m_14107_(area.f_82292_); y++) {
				for (int z = Mth.m_14107_(area.f_82290_); z <= Mth.m_14107_(area.f_82293_); z++) {
					BlockPos pos = new BlockPos(x, y, z);
					BlockState state = m_8055_(pos);
					if (state.m_60795_())
						continue;
					for (AABB box : state.m_60812_(this, pos).m_83299_()) {
						AABB placed = box.m_82386_(x, y, z);
						if (placed.m_82381_(area))
							boxes.add(placed);
					}
				}
			}
		}
		return boxes;
	}

	public boolean m_45756_(Entity entity, AABB area) {
		// Blocks only; the real check also counts hard entity boxes such as boats and the world
		// border.
		return blockCollisions(area).isEmpty();
	}

	private boolean stopsRay(ClipContext context, BlockPos pos) {
		BlockState state = m_8055_(pos);
		if (context.block == ClipContext.Block.COLLIDER)
			return !state.m_60812_(this, pos).m_83281_();
		return !state.m_60795_() && state.m_60819_().m_76178_();
	}

	// Walks the cells the segment crosses, in order; every block shape here is a full cube or empty,
	// so the first stopping cell is the hit, entered through the face just crossed.
	public BlockHitResult m_45547_(ClipContext context) {
		Vec3 from = context.from;
		Vec3 delta = context.to.m_82546_(from);
		double dx = delta.f_82479_, dy = delta.f_82480_, dz = delta.f_82481_;
		Direction back = nearest(-dx, -dy, -dz);
		BlockHitResult miss = BlockHitResult.miss(context.to, back, BlockPos.m_274561_(context.to.f_82479_, context.to.f_82480_, context.to.f_82481_));
		if (dx == 0.0D && dy == 0.0D && dz == 0.0D)
			return miss;
		int x = Mth.m_14107_(from.f_82479_), y = Mth.m_14107_(from.f_82480_), z = Mth.m_14107_(from.f_82481_);
		if (stopsRay(context, new BlockPos(x, y, z)))
			return new BlockHitResult(from, back, new BlockPos(x, y, z), true);
		int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
		double tx = firstCrossing(from.f_82479_, dx, x), ty = firstCrossing(from.f_82480_, dy, y), tz = firstCrossing(from.f_82481_, dz, z);
		double stepTx = Math.abs(1.0D / dx), stepTy = Math.abs(1.0D / dy), stepTz = Math.abs(1.0D / dz);
		while (true) {
			double t;
			Direction face;
			if (tx <= ty && tx <= tz) {
				t = tx;
				x += sx;
				tx += stepTx;
				face = sx > 0 ? Direction.WEST : Direction.EAST;
			} else if (ty <= tz) {
				t = ty;
				y += sy;
				ty += stepTy;
				face = sy > 0 ? Direction.DOWN : Direction.UP;
			} else {
				t = tz;
				z += sz;
				tz += stepTz;
				face = sz > 0 ? Direction.NORTH : Direction.SOUTH;
			}
			if (t >= 1.0D)
				return miss;
			BlockPos pos = new BlockPos(x, y, z);
			if (stopsRay(context, pos))
				return new BlockHitResult(from.m_82549_(delta.m_82490_(t)), face, pos, false);
		}
	}

	private static double firstCrossing(double start, double delta, int cell) {
		if (delta > 0.0D)
			return (cell + 1 - start) / delta;
		if (delta < 0.0D)
			return (cell - start) / delta;
		return Double.POSITIVE_INFINITY;
	}

	private static Direction nearest(double x, double y, double z) {
		double ax = Math.abs(x), ay = Math.abs(y), az = Math.abs(z);
		if (ax >= ay && ax >= az)
			return x > 0 ? Direction.EAST : Direction.WEST;
		if (ay >= az)
			return y > 0 ? Direction.UP : Direction.DOWN;
		return z > 0 ? Direction.SOUTH : Direction.NORTH;
	}

	// ---- entities

	public boolean m_7967_(Entity entity) {
		for (Entity present : getAllEntities()) {
			if (present.m_20148_().equals(entity.m_20148_()))
				return false;
		}
		entity.setLevel(this);
		contents.entities.add(entity);
		return true;
	}

	public Iterable<Entity> getAllEntities() {
		List<Entity> live = new ArrayList<>();
		for (Entity entity : contents.entities) {
			if (!entity.m_213877_())
				live.add(entity);
		}
		return live;
	}

	public List<? extends Player> players() {
		List<Player> players = new ArrayList<>();
		for (Entity entity : getAllEntities()) {
			if (entity instanceof Player player)
				players.add(player);
		}
		return players;
	}

	public Entity m_6815_(int id) {
		for (Entity entity : getAllEntities()) {
			if (entity.m_19879_() == id)
				return entity;
		}
		return null;
	}

	public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
		List<T> found = new ArrayList<>();
		for (Entity entity : getAllEntities()) {
			if (type.isInstance(entity) && entity.m_20191_().m_82381_(area) && filter.test(type.cast(entity)))
				found.add(type.cast(entity));
		}
		return found;
	}

	/** Ticks each live entity once, then drops the removed ones. */
	public void tickEntities() {
		for (Entity entity : getAllEntities()) {
			if (!entity.m_213877_())
				entity.m_8119_();
		}
		contents.entities.removeIf(Entity::m_213877_);
	}

	public void m_7605_(Entity entity, byte event) {
		// Handled at once on the same entity; the real server level sends the event to tracking
		// clients instead.
		entity.m_7822_(event);
	}

	public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
		double range = 16.0D * Math.max(1.0F, volume);
		for (Player player : players()) {
			if (player != except && player instanceof ServerPlayer serverPlayer && serverPlayer.m_20275_(x, y, z) < range * range)
				serverPlayer.hearSound(sound, source, volume, pitch);
		}
	}

	// ---- time

	public long m_46467_() {
		return contents.gameTime;
	}

	public long m_46468_() {
		return contents.dayTime;
	}

	public void advanceTime() {
		contents.gameTime++;
		// Always advances here; the real level moves day time only while the doDaylightCycle game
		// rule is on.
		contents.dayTime++;
	}
}
