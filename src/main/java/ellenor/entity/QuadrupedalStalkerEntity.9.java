package ellenor.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import ellenor.init.ElleNorModEntities;

@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster {
	/**
	 * Encounter state is static, so it is shared by every level and player on the server.
	 */
	private static UUID activeEncounterUUID;
	private static UUID activeDoorLureUUID;
	private static final int CAVE_CHASE_PATH_CHECK_LIMIT = 12;
	private static final int CLOSE_CAVE_CHASE_PATH_CHECK_LIMIT = 8;
	private static final Map<UUID, Integer> caveEligibleTicksByPlayer = new HashMap<>();
	private static final Map<UUID, Integer> nextCaveAttemptAtEligibleTicks = new HashMap<>();
	private static final Map<UUID, PendingCaveSequence> pendingCaveSequences = new HashMap<>();
	/**
	 * Starting at Long.MIN_VALUE means no real game time matches it, so the first scheduler call
	 * is never skipped as a repeat.
	 */
	private static long lastCaveSchedulerGameTime = Long.MIN_VALUE;

	/**
	 * Scans heights in this order: the reference Y, then one below, one above, two below, and so
	 * on. Upward search stops at 24 blocks, so from 25 to 64 blocks only lower heights are tried.
	 * At each height a 3x3 column set around (x, z) is checked. Returns null if nothing fits.
	 */
	private static BlockPos findCaveChaseStandNear(ServerLevel level, BlockPos referenceBlock, int x, int z) {
		int baseY = referenceBlock.m_123342_();
		for (int dist = 0; dist <= 64; dist++) {
			for (int sign = -1; sign <= 1; sign += 2) {
				if (dist == 0 && sign > 0)
					continue;
				if (sign > 0 && dist > 24)
					continue;
				int y = baseY + dist * sign;
				// The stand must be above the minimum height and leave three blocks of room below
				// the top of the level.
				if (y <= level.m_141937_() || y + 3 >= level.m_151558_())
					continue;
				for (int dx = -1; dx <= 1; dx++) {
					for (int dz = -1; dz <= 1; dz++) {
						BlockPos stand = new BlockPos(x + dx, y, z + dz);
						if (!level.m_46805_(stand) || !level.m_46805_(stand.m_7495_()))
							continue;
						BlockState floor = level.m_8055_(stand.m_7495_());
						if (!floor.m_60819_().m_76178_() || !floor.m_60783_(level, stand.m_7495_(), Direction.UP))
							continue;
						if (!level.m_8055_(stand).m_60812_(level, stand).m_83281_())
							continue;
						if (!canStandForWideCaveChase(level, stand))
							continue;
						if (!isLooseCaveChaseStand(level, stand))
							continue;
						return stand;
					}
				}
			}
		}
		return null;
	}

	// Checks the terrain between a candidate spawn and the reference point in two layers:
	// 1. A ray between the two points must not hit any block.
	// 2. If the player is on the ground and the heights are close, walk the horizontal
	// line between them and require a sturdy floor near every step.
	private static boolean hasClearCaveChaseApproach(ServerLevel level, BlockPos spawn, BlockPos reference,
			boolean playerOnGround) {
		Vec3 candidateFeet = new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.8, spawn.m_123343_() + 0.5);
		Vec3 referenceFeet = new Vec3(reference.m_123341_() + 0.5, reference.m_123342_() + 1.6,
				reference.m_123343_() + 0.5);
		BlockHitResult wall = level.m_45547_(new ClipContext(candidateFeet, referenceFeet,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
		if (wall.m_6662_() != HitResult.Type.MISS)
			return false;
		// If the player is airborne, passing the ray test is enough and this returns true. If the
		// player is grounded but more than 3 blocks off in height, it returns false.
		if (!playerOnGround || Math.abs(spawn.m_123342_() - reference.m_123342_()) > 3)
			return !playerOnGround;
		double dx = (double) reference.m_123341_() - spawn.m_123341_();
		double dz = (double) reference.m_123343_() - spawn.m_123343_();
		// Takes one sample about every 2 blocks, and skips both endpoints. For example, a
		// horizontal distance of 10 gives 5 steps, sampled at t = 0.2, 0.4, 0.6 and 0.8. A
		// distance of 0 gives one step and no samples.
		int steps = Math.max(1, (int) Math.ceil(Math.sqrt(dx * dx + dz * dz) / 2.0));
		for (int step = 1; step < steps; step++) {
			double t = (double) step / steps;
			int sampleX = Mth.m_14107_(spawn.m_123341_() + 0.5 + dx * t);
			int sampleZ = Mth.m_14107_(spawn.m_123343_() + 0.5 + dz * t);
			boolean stepOk = false;
			for (int yOff = -1; yOff <= 1 && !stepOk; yOff++) {
				BlockPos feetSample = new BlockPos(sampleX, spawn.m_123342_() + yOff, sampleZ);
				BlockPos floorSample = feetSample.m_7495_();
				if (level.m_46805_(floorSample) && level.m_8055_(floorSample).m_60819_().m_76178_()
						&& level.m_8055_(floorSample).m_60783_(level, floorSample, Direction.UP)) {
					stepOk = true;
				}
			}
			if (!stepOk)
				return false;
		}
		return true;
	}

	private static boolean canSeeCaveChaseStandFromPlayer(ServerLevel level, BlockPos stand, ServerPlayer target) {
		Vec3 eye = target.m_146892_();
		Vec3 body = new Vec3(stand.m_123341_() + 0.5, stand.m_123342_() + 2.0, stand.m_123343_() + 0.5);
		BlockHitResult hit = level.m_45547_(
				new ClipContext(eye, body, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
		return hit.m_6662_() == HitResult.Type.MISS;
	}

	private static QuadrupedalStalkerEntity trySpawnCaveChase(ServerPlayer target, BlockPos referenceBlock) {
		return trySpawnCaveChase(target, referenceBlock, false);
	}

	private static QuadrupedalStalkerEntity trySpawnCaveChase(ServerPlayer target, BlockPos referenceBlock,
			boolean previewCandidateOnly) {
		ServerLevel level = target.m_284548_();
		if (!isActuallyInCave(target))
			return null;
		List<List<BlockPos>> bands = new ArrayList<>();
		Set<Long> seen = new HashSet<>();
		// A random start angle turns the 40 evenly spaced directions on each call.
		double angleOffset = level.f_46441_.m_188500_() * Math.PI * 2.0;
		// The first band covers the whole ring and the next two split it into near and far halves.
		// They share the seen set, so a stand already found earlier is not added again.
		double[][] distanceBands = { { 32, 55 }, { 32, 43 }, { 43, 55 } };
		for (int b = 0; b < distanceBands.length; b++) {
			List<BlockPos> band = new ArrayList<>();
			bands.add(band);
			for (int attempt = 0; attempt < 40; attempt++) {
				double angle = angleOffset + Math.PI * 2.0 * attempt / 40.0;
				double distance = distanceBands[b][0]
						+ level.f_46441_.m_188500_() * (distanceBands[b][1] - distanceBands[b][0]);
				int x = Mth.m_14107_(referenceBlock.m_123341_() + 0.5 + Math.cos(angle) * distance);
				int z = Mth.m_14107_(referenceBlock.m_123343_() + 0.5 + Math.sin(angle) * distance);
				BlockPos stand = findCaveChaseStandNear(level, referenceBlock, x, z);
				if (stand == null)
					continue;
				double dh = Mth.m_144944_(stand.m_123341_() - referenceBlock.m_123341_())
						+ Mth.m_144944_(stand.m_123343_() - referenceBlock.m_123343_());
				// The found stand can drift from the sampled point, so the 32 to 55 block
				// horizontal ring is checked again here.
				if (dh < 32 * 32 || dh > 55 * 55)
					continue;
				if (seen.add(stand.m_121878_()))
					band.add(stand);
			}
		}
		List<BlockPos> candidates = new ArrayList<>();
		Map<Long, Boolean> playerLosByCandidate = new HashMap<>();
		for (List<BlockPos> band : bands) {
			for (BlockPos stand : band) {
				playerLosByCandidate.put(stand.m_121878_(), canSeeCaveChaseStandFromPlayer(level, stand, target));
			}
			// Prefer stands close in height to the reference and visible to the player.
			band.sort((a, b) -> {
				int yA = Math.abs(a.m_123342_() - referenceBlock.m_123342_());
				int yB = Math.abs(b.m_123342_() - referenceBlock.m_123342_());
				double losScoreA = playerLosByCandidate.getOrDefault(a.m_121878_(), false)
						? -40.0
						: 0.0;
				double losScoreB = playerLosByCandidate.getOrDefault(b.m_121878_(), false)
						? -40.0
						: 0.0;
				// Each block of height difference costs 6 and being visible is worth 40. A visible
				// stand 6 blocks off scores -4, so it beats a hidden stand at the same height,
				// which scores 0.
				double sa = yA * 6.0 + losScoreA;
				double sb = yB * 6.0 + losScoreB;
				return Double.compare(sa, sb);
			});
		}
		// Takes candidates round robin across the bands, up to 40 from each, so near and far
		// stands are tried in alternation.
		for (int i = 0; i < 40; i++) {
			for (List<BlockPos> band : bands) {
				if (i < band.size())
					candidates.add(band.get(i));
			}
		}
		int pathChecks = 0;
		for (BlockPos stand : candidates) {
			QuadrupedalStalkerEntity stalker = ElleNorModEntities.QUADRUPEDAL_STALKER.get().m_20615_(level);
			// If the entity cannot be created, the whole search is abandoned, including the close
			// fallback.
			if (stalker == null)
				return null;
			stalker.m_7678_(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5, 0, 0);
			if (!level.m_45756_(stalker, stalker.m_20191_()))
				continue;
			boolean plausible = hasClearCaveChaseApproach(level, stand, referenceBlock, target.m_20096_());
			// A stand the player can see, at a similar height, within 36 blocks and with
			// broad cave exposure is accepted even when the approach check fails.
			if (!plausible && playerLosByCandidate.getOrDefault(stand.m_121878_(), false)
					&& Math.abs(stand.m_123342_() - referenceBlock.m_123342_()) <= 4
					&& stand.m_123331_(referenceBlock) <= 1296.0
					&& hasBroadCaveExposure(level, stand)) {
				plausible = true;
			}
			// Pathfinding is the costly check, so it runs at most 12 times per call across all
			// candidates.
			if (!plausible && pathChecks < CAVE_CHASE_PATH_CHECK_LIMIT) {
				pathChecks++;
				stalker.m_21557_(false);
				Path path = stalker.m_21573_().m_6570_(target, 7);
				Node endpoint = path == null ? null : path.m_77395_();
				// A path is accepted if it reaches the target or ends within 10 blocks of it (100
				// is 10 squared).
				plausible = path != null && (path.m_77403_()
						|| endpoint != null && new BlockPos(endpoint.f_77271_, endpoint.f_77272_,
								endpoint.f_77273_).m_123331_(target.m_20183_()) <= 100.0);
				// The path must also stay underground.
				if (plausible)
					plausible = isPathUnderground(level, path);
			}
			if (!plausible)
				continue;
			// In preview mode the returned entity has not been added to the level and no chase has
			// started.
			if (previewCandidateOnly)
				return stalker;
			// The chase starts only after the entity has been added.
			if (level.m_7967_(stalker)) {
				stalker.startCaveChase(target);
				return stalker;
			}
		}
		// No far stand worked: try stands closer to the player.
		return trySpawnCloseCaveChase(target, referenceBlock, previewCandidateOnly);
	}

	private static BlockPos findCloseCaveChaseStand(ServerLevel level, BlockPos reference, int x, int z) {
		// Heights are tried nearest first, alternating below and above, up to 6 blocks either way.
		int[] yOffsets = { 0, -1, 1, -2, 2, -3, 3, -4, 4, -5, 5, -6, 6 };
		for (int dy : yOffsets) {
			int y = reference.m_123342_() + dy;
			if (y <= level.m_141937_() || y + 3 >= level.m_151558_())
				continue;
			for (int dx = -1; dx <= 1; dx++) {
				for (int dz = -1; dz <= 1; dz++) {
					BlockPos stand = new BlockPos(x + dx, y, z + dz);
					if (!level.m_46805_(stand) || !level.m_46805_(stand.m_7495_()))
						continue;
					BlockPos floorPos = stand.m_7495_();
					BlockState floor = level.m_8055_(floorPos);
					if (!floor.m_60819_().m_76178_() || !floor.m_60783_(level, floorPos, Direction.UP))
						continue;
					if (!canStandForWideCaveChase(level, stand))
						continue;
					if (!isLooseCaveChaseStand(level, stand))
						continue;
					return stand;
				}
			}
		}
		return null;
	}

	// Looks for a stand in front of or behind the player along their horizontal look
	// direction, with small sideways offsets, and spawns a cave chaser there.
	private static QuadrupedalStalkerEntity trySpawnCloseCaveChase(ServerPlayer target,
			BlockPos reference, boolean previewCandidateOnly) {
		ServerLevel level = target.m_284548_();
		Vec3 look = target.m_20154_();
		double horizontalLen = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
		// When the player looks straight up or down, the horizontal look is near zero, so the
		// direction falls back to +Z.
		double lookX = horizontalLen > 0.0001 ? look.f_82479_ / horizontalLen : 0.0;
		double lookZ = horizontalLen > 0.0001 ? look.f_82481_ / horizontalLen : 1.0;
		// Distances from the player, tried in this order; 28 comes last.
		int[] distances = { 24, 20, 16, 12, 10, 28 };
		// Sideways offsets from the look line.
		double[] lateralOffsets = { 0.0, 3.0, -3.0 };
		Set<Long> seen = new HashSet<>();
		int pathChecks = 0;
		for (int dist : distances) {
			// For each distance, the point in front of the player is tried first, then the point
			// behind.
			for (int sign : new int[] { 1, -1 }) {
				for (double lateral : lateralOffsets) {
					// The lateral offset is perpendicular to the look direction. Looking along +Z
					// at distance 24 with lateral 3 gives sx = -3 and sz = 24.
					double sx = sign * lookX * dist - lookZ * lateral;
					double sz = sign * lookZ * dist + lookX * lateral;
					int x = Mth.m_14107_(reference.m_123341_() + 0.5 + sx);
					int z = Mth.m_14107_(reference.m_123343_() + 0.5 + sz);
					BlockPos stand = findCloseCaveChaseStand(level, reference, x, z);
					if (stand == null)
						continue;
					if (!seen.add(stand.m_121878_()))
						continue;
					QuadrupedalStalkerEntity stalker = ElleNorModEntities.QUADRUPEDAL_STALKER
							.get().m_20615_(level);
					if (stalker == null)
						return null;
					stalker.m_7678_(stand.m_123341_() + 0.5, stand.m_123342_(), stand.m_123343_() + 0.5, 0, 0);
					if (!level.m_45756_(stalker, stalker.m_20191_()))
						continue;
					boolean plausible = hasClearCaveChaseApproach(level, stand, reference, target.m_20096_());
					if (!plausible) {
						// Here visibility alone is enough, with no height, distance or exposure
						// limits.
						plausible = canSeeCaveChaseStandFromPlayer(level, stand, target);
					}
					if (!plausible && pathChecks < CLOSE_CAVE_CHASE_PATH_CHECK_LIMIT) {
						pathChecks++;
						stalker.m_21557_(false);
						Path path = stalker.m_21573_().m_6570_(target, 7);
						Node endpoint = path == null ? null : path.m_77395_();
						// The endpoint tolerance here is 6 blocks (36 is 6 squared).
						plausible = path != null && (path.m_77403_()
								|| endpoint != null && new BlockPos(endpoint.f_77271_, endpoint.f_77272_,
										endpoint.f_77273_).m_123331_(target.m_20183_()) <= 36.0);
					}
					if (!plausible) {
						continue;
					}
					if (previewCandidateOnly) {
						return stalker;
					}
					if (level.m_7967_(stalker)) {
						stalker.startCaveChase(target);
						return stalker;
					}
				}
			}
		}
		return null;
	}

	private static int randomCaveThresholdTicks(ServerPlayer player) {
		boolean hasSeenBefore = player.getPersistentData().m_128471_("StalkerCaveEncounterSeenBefore");
		// In ticks, a first encounter comes after 6 to 10 minutes (7200 to 12000). Once the player
		// has seen an encounter, it takes 12 to 18 minutes (14400 to 21600).
		int min = hasSeenBefore ? (int) (20 * 60 * 12) : (int) (20 * 60 * 6);
		int max = hasSeenBefore ? (int) (20 * 60 * 18) : (int) (20 * 60 * 10);
		// The bound is max - min + 1, so max itself can be drawn.
		return min + player.m_217043_().m_188503_(Math.max(1, max - min + 1));
	}

	private static boolean tickNaturalCavePeekerScheduler(MinecraftServer server, long overworldTime) {
		// Runs at most once every 20 overworld ticks. Each run adds 20 to the count, so the count
		// is in ticks.
		if (overworldTime == lastCaveSchedulerGameTime || overworldTime % 20L != 0L)
			return false;
		lastCaveSchedulerGameTime = overworldTime;
		// Any active or pending encounter anywhere pauses the scheduler for all players.
		if (hasActiveMainEncounter(server) || hasActiveDoorLure(server) || !pendingCaveSequences.isEmpty()
				|| BipedalStalkerEntity.hasActiveBipedalEncounter(server)) {
			return false;
		}
		for (ServerPlayer player : server.m_6846_().m_11314_()) {
			if (!player.m_6084_() || player.m_5833_() || !isActuallyInCave(player))
				continue;
			UUID playerUUID = player.m_20148_();
			int eligible = caveEligibleTicksByPlayer.getOrDefault(playerUUID, 0) + 20;
			caveEligibleTicksByPlayer.put(playerUUID, eligible);
			// Each player's threshold is drawn once and kept until a spawn succeeds.
			int threshold = nextCaveAttemptAtEligibleTicks.computeIfAbsent(playerUUID, key -> randomCaveThresholdTicks(player));
			if (eligible < threshold)
				continue;
			if (!BipedalStalkerEntity.passesWinterStalkerEventRoll(player)) {
				// A failed roll pushes the next attempt back by 2400 eligible ticks, which is two
				// minutes more in a cave.
				nextCaveAttemptAtEligibleTicks.put(playerUUID, eligible + 20 * 60 * 2);
				continue;
			}
			QuadrupedalStalkerEntity spawned = trySpawnCavePeeker(player, true);
			if (spawned != null) {
				activeEncounterUUID = spawned.m_20148_();
				caveEligibleTicksByPlayer.put(playerUUID, 0);
				nextCaveAttemptAtEligibleTicks.put(playerUUID, randomCaveThresholdTicks(player));
				// Returns after the first success, so at most one player gets a spawn per run.
				return true;
			}
			nextCaveAttemptAtEligibleTicks.put(playerUUID, eligible + 20 * 60 * 2);
		}
		return false;
	}

	// Tries up to 24 ground positions 35 blocks from the player. Returns null if no
	// valid spawn found.
	private static QuadrupedalStalkerEntity trySpawnEncounter(ServerPlayer target) {
		ServerLevel level = target.m_284548_();
		for (int i = 0; i < 24; i++) {
			double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
			int x = Mth.m_14107_(target.m_20185_() + Math.cos(angle) * 35.0);
			int z = Mth.m_14107_(target.m_20189_() + Math.sin(angle) * 35.0);
			// x >> 4 and z >> 4 turn block coordinates into chunk coordinates.
			level.m_6325_(x >> 4, z >> 4);
			Integer y = findStandingY(level, x, Mth.m_14107_(target.m_20186_()), z);
			if (y == null)
				continue;
			QuadrupedalStalkerEntity stalker = ElleNorModEntities.QUADRUPEDAL_STALKER.get().m_20615_(level);
			if (stalker == null)
				return null;
			stalker.m_7678_(x + 0.5, y, z + 0.5, 0, 0);
			if (!level.m_45756_(stalker, stalker.m_20191_()))
				continue;
			// The encounter state is set before the entity is added. If adding fails, the next
			// attempt uses a new entity.
			stalker.startEncounter(target);
			if (level.m_7967_(stalker))
				return stalker;
		}
		return null;
	}

	// Search near startY (downward first, then upward) for a 1x3 column without fluid
	// or collision above a sturdy floor. Returns the Y where feet go.
	private static Integer findStandingY(ServerLevel level, int x, int startY, int z) {
		// Tries 33 heights in total: from startY down 16 blocks, then from startY + 1 up to 16
		// blocks above.
		for (int dy = 0; dy <= 16; dy++) {
			int y = startY - dy;
			if (canStandAt(level, x, y, z))
				return y;
		}
		for (int dy = 1; dy <= 16; dy++) {
			int y = startY + dy;
			if (canStandAt(level, x, y, z))
				return y;
		}
		return null;
	}

	private static boolean canStandAt(ServerLevel level, int x, int y, int z) {
		if (y <= level.m_141937_() || y + 3 >= level.m_151558_())
			return false;
		BlockPos feet = new BlockPos(x, y, z);
		BlockPos floor = feet.m_7495_();
		BlockState floorState = level.m_8055_(floor);
		if (floorState.m_60795_())
			return false;
		if (!floorState.m_60819_().m_76178_())
			return false;
		if (!floorState.m_60783_(level, floor, Direction.UP))
			return false;
		// All three blocks from feet to head must be free of fluid and have an empty collision
		// shape.
		for (int dy = 0; dy < 3; dy++) {
			BlockPos p = feet.m_6630_(dy);
			BlockState s = level.m_8055_(p);
			if (!s.m_60819_().m_76178_())
				return false;
			if (!s.m_60812_(level, p).m_83281_())
				return false;
		}
		return true;
	}

	public static boolean hasActiveEncounter(MinecraftServer server) {
		return hasActiveMainEncounter(server) || hasActiveDoorLure(server)
				|| !pendingCaveSequences.isEmpty();
	}

	public static boolean hasActiveMainEncounter(MinecraftServer server) {
		boolean active = isActiveEncounterUuid(server, activeEncounterUUID);
		// This check also clears a stale UUID, so calling it changes state.
		if (!active)
			activeEncounterUUID = null;
		return active;
	}

	public static boolean hasActiveDoorLure(MinecraftServer server) {
		boolean active = isActiveEncounterUuid(server, activeDoorLureUUID);
		if (!active)
			activeDoorLureUUID = null;
		return active;
	}

	private static boolean isActiveEncounterUuid(MinecraftServer server, UUID uuid) {
		if (uuid == null)
			return false;
		// All levels are searched because the entity may be in any dimension.
		for (ServerLevel lvl : server.m_129785_()) {
			Entity e = lvl.m_8791_(uuid);
			if (e instanceof QuadrupedalStalkerEntity quad
					&& quad.m_6084_() && quad.isEncounterActive()) {
				return true;
			}
		}
		return false;
	}

	private static long randomDelay(ServerLevel level, long min, long max) {
		if (max <= min)
			return min;
		// The result is in [min, max] inclusive. With min 100 and max 200, it is 100 plus the
		// floor of a value below 101.
		return min + (long) (level.f_46441_.m_188500_() * (max - min + 1));
	}
}
