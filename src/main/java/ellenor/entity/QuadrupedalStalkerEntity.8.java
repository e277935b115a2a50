package ellenor.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import ellenor.ElleNorMod;
import ellenor.init.ElleNorModEntities;
import ellenor.init.ElleNorModSounds;

@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster {

	private static final double CAVE_PEEK_SPAWN_MIN_DISTANCE_SQR = 256.0;
	private static final double CAVE_PEEK_SPAWN_MAX_DISTANCE_SQR = 900.0;
	private static final long CAVE_PEEK_FOLLOWUP_WARNING_LEAD_TICKS = 400L;
	private static final int CAVE_CHASE_WIDE_STAND_HORIZONTAL_RADIUS = 1;
	private static final int CAVE_CHASE_WIDE_STAND_MIN_SOLID_FOOTINGS = 3;
	private static final int CAVE_CHASE_EXPOSED_CAVE_SKY_MIN_HEADROOM = 3;
	private static final long CAVE_CHASE_SPACE_PRECHECK_INTERVAL_TICKS = 100L;
	private static final double CAVE_CHASE_FULL_SPACE_PROBE_DISTANCE_SQR = 4.0;
	private static final long CAVE_CHASE_FULL_SPACE_PROBE_MIN_INTERVAL_TICKS = 600L;

	/**
	 * This is static, so a single encounter id is shared across all levels and players.
	 */
	private static UUID activeEncounterUUID; // Current Chasing Stalker
	private static final Map<UUID, PendingCaveSequence> pendingCaveSequences = new HashMap<>();

	private static final class PendingCaveSequence {
		final ResourceKey<Level> dimension;
		long warningStartGameTime;
		long chaseSpawnGameTime;
		long nextSpacePrecheckGameTime;
		boolean warningStarted;
		boolean warningCompleted;
		// Player block when the warning ended, and player block/time of the last full space
		// probe. Full probes run on the precheck timer rather than every tick.
		BlockPos lastWarningPlayerBlock;
		BlockPos lastFullSpaceProbePlayerBlock;
		/**
		 * Half of Long.MIN_VALUE marks "never probed": now minus it stays positive and huge, so
		 * the 600-tick interval check passes. Long.MIN_VALUE itself would overflow to a negative
		 * difference and suppress the probe.
		 */
		long lastFullSpaceProbeGameTime = Long.MIN_VALUE / 2;
		boolean testSequence;

		PendingCaveSequence(ResourceKey<Level> dimension, long warningStartGameTime, long chaseSpawnGameTime) {
			this.dimension = dimension;
			this.warningStartGameTime = warningStartGameTime;
			this.chaseSpawnGameTime = chaseSpawnGameTime;
		}
	}

	private static final int CAVE_PEEK_TOTAL_SEQUENCE_DURATION = 160;

	private static boolean canSafelyCarveCavePeekVolume(ServerLevel level, BlockPos coverBase, Direction frontDir, List<BlockPos> toCarve) {
		if (!hasCavePeekLeftWall(level, coverBase, frontDir) || !hasOpenCavePeekMouth(level, coverBase, frontDir) || !hasCavePeekApproachSpace(level, coverBase, frontDir)) {
			return false;
		}
		Direction open = cavePeekOpenSide(frontDir);
		Direction back = frontDir.m_122424_();
		// The volume is 3 wide along the open side, 3 deep behind the cover and 3 high, 27 cells
		// in all. Fluid, a block entity or an unloaded position rejects it, and only non-air cells
		// are collected for carving.
		for (int lateral = -1; lateral <= 1; lateral++) {
			for (int depth = 1; depth <= 3; depth++) {
				for (int dy = 0; dy < 3; dy++) {
					BlockPos p = coverBase.m_5484_(open, lateral).m_5484_(back, depth).m_6630_(dy);
					if (!level.m_46805_(p)) {
						return false;
					}
					BlockState state = level.m_8055_(p);
					if (!state.m_60819_().m_76178_() || level.m_7702_(p) != null) {
						return false;
					}
					if (!state.m_60795_() && !isSafeCaveCarveBlock(state)) {
						return false;
					}
					if (!state.m_60795_()) {
						toCarve.add(p.m_7949_());
					}
				}
			}
		}
		BlockPos stand = cavePeekStandFromCover(coverBase, frontDir);
		return hasCavePeekSupportedFloor(level, stand, frontDir);
	}

	private static QuadrupedalStalkerEntity carveAndSpawnCavePeeker(ServerPlayer target, BlockPos coverBase,
			Direction frontDir, List<BlockPos> toCarve) {
		ServerLevel level = target.m_284548_();
		List<BlockState> originalBlocks = new java.util.ArrayList<>(toCarve.size());
		for (BlockPos p : toCarve) {
			originalBlocks.add(level.m_8055_(p));
		}
		for (BlockPos p : toCarve) {
			level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
		}
		QuadrupedalStalkerEntity spawned = spawnCavePeekerAt(target, coverBase, frontDir);
		if (spawned != null) {
			return spawned;
		}
		// The originals were read before any block changed, so restoring in reverse puts every
		// carved position back to its prior state when the spawn fails.
		for (int i = toCarve.size() - 1; i >= 0; i--) {
			level.m_7731_(toCarve.get(i), originalBlocks.get(i), 3);
		}
		return null;
	}

	private static QuadrupedalStalkerEntity spawnCavePeekerAt(ServerPlayer target, BlockPos coverBase, Direction frontDir) {
		ServerLevel level = target.m_284548_();
		BlockPos stand = cavePeekStandFromCover(coverBase, frontDir);
		if (!hasNaturalCavePeekVolume(level, coverBase, frontDir) || !isCavePeekOpeningVisible(target, coverBase, frontDir)) {
			return null;
		}
		QuadrupedalStalkerEntity stalker = ElleNorModEntities.QUADRUPEDAL_STALKER.get().m_20615_(level);
		if (stalker == null) {
			return null;
		}
		Direction opening = cavePeekOpenSide(frontDir);
		Direction back = frontDir.m_122424_();
		// Spawn inside the carved opening, shifted toward the open side and back behind the cover.
		double x = coverBase.m_123341_() + 0.5 + opening.m_122429_() * 0.78 + back.m_122429_() * 2.35;
		double z = coverBase.m_123343_() + 0.5 + opening.m_122431_() * 0.78 + back.m_122431_() * 2.35;
		// atan2 gives the facing angle in degrees, and subtracting 90 turns it into Minecraft yaw.
		// For example, south (0, +1) gives 90 - 90 = 0.
		float yaw = (float) (net.minecraft.util.Mth.m_14136_(frontDir.m_122431_(), frontDir.m_122429_()) * (180.0 / Math.PI)) - 90.0F;
		stalker.m_7678_(x, stand.m_123342_(), z, yaw, 0.0F);
		stalker.m_5618_(yaw);
		stalker.m_5616_(yaw);
		stalker.f_20884_ = yaw;
		stalker.f_20886_ = yaw;
		stalker.m_146926_(0.0F);
		stalker.startCavePeek(target, coverBase, frontDir);
		// If the entity is not added, null makes the caller restore the carved blocks.
		return level.m_7967_(stalker) ? stalker : null;
	}

	private static final class CavePeekSpot {
		final BlockPos cover;
		final Direction front;
		final double score;

		CavePeekSpot(BlockPos cover, Direction front, double score) {
			this.cover = cover.m_7949_();
			this.front = front;
			this.score = score;
		}
	}

	private static QuadrupedalStalkerEntity trySpawnCavePeeker(ServerPlayer target, boolean allowCarving) {
		ServerLevel level = target.m_284548_();
		if (!isActuallyInCave(target)) {
			return null;
		}
		BlockPos origin = target.m_20183_();
		// Squared radii 256 and 900 give a ring of 16 to 30 blocks, and the ±30 loop covers its
		// full extent.
		int minSqr = (int) Math.ceil(CAVE_PEEK_SPAWN_MIN_DISTANCE_SQR);
		int maxSqr = (int) Math.floor(CAVE_PEEK_SPAWN_MAX_DISTANCE_SQR);
		// Heights at the player's level are tried first, then mostly below before above.
		int[] yOrder = {0, -1, -2, 1, -3, -4, 2, -5, -6, 3, 4, 5, 6};
		List<CavePeekSpot> spots = new java.util.ArrayList<>();
		for (int dx = -30; dx <= 30; dx++) {
			for (int dz = -30; dz <= 30; dz++) {
				int distSqr = dx * dx + dz * dz;
				if (distSqr < minSqr || distSqr > maxSqr) {
					continue;
				}
				for (int dy : yOrder) {
					BlockPos stand = origin.m_7918_(dx, dy, dz);
					if (!level.m_46805_(stand) || !level.m_46805_(stand.m_7495_())) {
						continue;
					}
					BlockPos floor = stand.m_7495_();
					BlockState floorState = level.m_8055_(floor);
					if (!floorState.m_60819_().m_76178_() || !floorState.m_60783_(level, floor, Direction.UP)) {
						continue;
					}
					Direction front = horizontalDirectionToward(stand.m_123341_() + 0.5, stand.m_123343_() + 0.5, target.m_20185_(), target.m_20189_());
					if (!isCavePeekFacingPlayer(target, stand, front)) {
						continue;
					}
					BlockPos cover = cavePeekCoverFromStand(stand, front);
					if (!hasCavePeekLeftWall(level, cover, front) || !isCavePeekCarveMouthAccessible(target, cover, front)) {
						continue;
					}
					List<BlockPos> toCarve = new java.util.ArrayList<>();
					if (!canSafelyCarveCavePeekVolume(level, cover, front, toCarve)) {
						continue;
					}
					// Lower scores win. Height above the player costs 16 per block and below only
					// 4.5, and distances near 21 blocks are favoured. For example, dy = -2 at
					// distance 25 starts at 9.0 + 1.8 = 10.8, before the wall terms and up to 1.2
					// of random jitter.
					double score = (dy > 0 ? dy * 16.0 : Math.abs(dy) * 4.5)
							+ Math.abs(Math.sqrt(distSqr) - 21.0) * 0.45
							+ cavePeekOpenDropPenalty(level, stand, front)
							+ countCavePeekRightSideObstructions(level, cover, front) * 4.0
							+ cavePeekFrontWallIrregularity(level, cover, front) * 3.5
							- cavePeekWallThicknessScore(level, cover, front) * 1.35
							+ level.f_46441_.m_188500_() * 1.2;
					spots.add(new CavePeekSpot(cover, front, score));
					// Only the first acceptable height per column, in yOrder, becomes a candidate.
					break;
				}
			}
		}
		spots.sort((first, second) -> Double.compare(first.score, second.score));
		// Only the 24 best spots are tried. The carve list is rebuilt because a candidate keeps
		// just its cover and facing.
		for (int i = 0; i < Math.min(spots.size(), 24); i++) {
			CavePeekSpot spot = spots.get(i);
			List<BlockPos> toCarve = new java.util.ArrayList<>();
			if (!canSafelyCarveCavePeekVolume(level, spot.cover, spot.front, toCarve)) {
				continue;
			}
			QuadrupedalStalkerEntity peeker = carveAndSpawnCavePeeker(target, spot.cover, spot.front, toCarve);
			if (peeker != null) {
				return peeker;
			}
		}
		return null;
	}

	private static boolean isCavePeekCarveMouthAccessible(ServerPlayer target, BlockPos coverBase, Direction frontDir) {
		BlockPos mouth = coverBase.m_121945_(cavePeekOpenSide(frontDir));
		Vec3 eye = target.m_146892_();
		Vec3 center = Vec3.m_82512_(mouth);
		center = new Vec3(center.f_82479_, mouth.m_123342_() + 2.65, center.f_82481_);
		BlockHitResult hit = target.m_284548_().m_45547_(new ClipContext(eye, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
		// A clear line counts as accessible. So does a hit in the mouth column from mouth height
		// to two blocks above, since those are the blocks that get carved.
		if (hit.m_6662_() == HitResult.Type.MISS) {
			return true;
		}
		BlockPos hitPos = hit.m_82425_();
		return hitPos.m_123341_() == mouth.m_123341_()
				&& hitPos.m_123343_() == mouth.m_123343_()
				&& hitPos.m_123342_() >= mouth.m_123342_()
				&& hitPos.m_123342_() <= mouth.m_123342_() + 2;
	}

	// Cave follow-up scheduler
	private static void scheduleCaveFollowup(ServerPlayer target, boolean seenBefore) {
		// One roll in four schedules nothing.
		if (target.m_217043_().m_188503_(4) == 0) {
			return;
		}
		long now = target.m_20194_().m_129783_().m_46467_();
		int delayTicks = chooseCaveFollowupDelayTicks(target, seenBefore);
		long spawnAt = now + delayTicks;
		// This replaces any sequence already pending for the player. For example, an 1800-tick
		// delay starts the warning at now + 1400 and spawns at now + 1800.
		pendingCaveSequences.put(target.m_20148_(), new PendingCaveSequence(
				target.m_284548_().m_46472_(), spawnAt - CAVE_PEEK_FOLLOWUP_WARNING_LEAD_TICKS, spawnAt));
	}

	// Follow-up roll table
	private static int chooseCaveFollowupDelayTicks(ServerPlayer player, boolean seenBefore) {
		int roll = player.m_217043_().m_188503_(100);
		if (!seenBefore) {
			if (roll < 5) {
				return 1800; // first sighting short delay 5%
			} else if (roll < 35) {
				return 3600; // first sighting medium delay 30%
			} else {
				return 4800; // first sighting long delay 65%
			}
		} else if (roll < 15) {
			return 1800; // already seen once short delay 15%
		} else if (roll < 70) {
			return 3600; // already seen once medium delay 55%
		} else {
			return 4800; // already seen once long delay 30%
		}
	}

	/**
	 * Plays the cave warning sound to this player only. The sound packet is
	 * attached to the player, so it follows them rather than a stalker position.
	 */
	private static void playCaveComingWarning(ServerPlayer player) {
		player.f_8906_.m_9829_(new ClientboundSoundEntityPacket(
				BuiltInRegistries.f_256894_.m_263177_(ElleNorModSounds.ITSCOMING.get()),
				SoundSource.HOSTILE, player, 1.0F, 1.0F, player.m_217043_().m_188505_()));
	}

	/**
	 * Plays the vanish cue to this player only and stops it again after the
	 * sequence duration.
	 */
	private static void playCavePostPeekCue(ServerPlayer player) {
		UUID playerId = player.m_20148_();
		MinecraftServer server = player.m_20194_();
		player.f_8906_.m_9829_(new ClientboundSoundEntityPacket(
				BuiltInRegistries.f_256894_.m_263177_(ElleNorModSounds.CAVE_PEEK_VANISH.get()),
				SoundSource.HOSTILE, player, 1.0F, 1.0F, player.m_217043_().m_188505_()));
		// If the player is still online, stop only the vanish cue.
		ElleNorMod.queueServerWork(CAVE_PEEK_TOTAL_SEQUENCE_DURATION, () -> {
			// The player is looked up again by UUID after 160 ticks, since they may have left by
			// then.
			ServerPlayer livePlayer = server.m_6846_().m_11259_(playerId);
			if (livePlayer != null) {
				livePlayer.f_8906_.m_9829_(new ClientboundStopSoundPacket(
						new ResourceLocation("stalker_remodeled", "cave_peek_vanish"), SoundSource.HOSTILE));
			}
		});
	}

	private static void stopCaveWarning(ServerPlayer player) {
		// Stop only the warning sound and clear the action bar.
		player.f_8906_.m_9829_(new ClientboundStopSoundPacket(
				new ResourceLocation("stalker_remodeled", "itscoming"), SoundSource.HOSTILE));
		// An empty action-bar message clears the "IT'S COMING." text.
		player.m_5661_(Component.m_237119_(), true);
	}

	private static void showCaveComingActionbar(ServerPlayer player) {
		player.m_5661_(Component.m_237113_("IT'S COMING.")
				.m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
	}

	private static boolean hasNearbyCaveChaseRoom(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		BlockPos center = player.m_20183_();
		// Columns at 0, ±3 and ±6 with Manhattan distance up to 7 give 13 columns, each tried at
		// five heights.
		int[] offsets = {0, -3, 3, -6, 6};
		for (int dx : offsets) {
			for (int dz : offsets) {
				if (Math.abs(dx) + Math.abs(dz) > 7) {
					continue;
				}
				for (int dy = -2; dy <= 2; dy++) {
					BlockPos stand = center.m_7918_(dx, dy, dz);
					if (level.m_46805_(stand) && canStandForWideCaveChase(level, stand)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private static void sendCaveEncounterSpawned(ServerPlayer player) {
		player.m_213846_(Component.m_237113_("Cave Chase encounter spawned."));
	}

	private static void tickPendingCaveSequences(MinecraftServer server, long now) {
		if (pendingCaveSequences.isEmpty()) {
			return;
		}
		// Finished entries are collected and removed after the loop, because removing from the
		// HashMap while iterating its entry set would throw ConcurrentModificationException.
		List<UUID> finished = new java.util.ArrayList<>();
		for (Map.Entry<UUID, PendingCaveSequence> entry : pendingCaveSequences.entrySet()) {
			ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
			PendingCaveSequence sequence = entry.getValue();
			// The cave check runs only on every tenth tick, while the other exit conditions are
			// checked every tick.
			boolean leftCave = player != null && now % 10L == 0L && !isActuallyInCave(player);
			if (player == null || !player.m_6084_() || player.m_5833_()
					|| !player.m_284548_().m_46472_().equals(sequence.dimension)
					|| leftCave) {
				if (player != null && sequence.warningStarted) {
					stopCaveWarning(player);
				}
				finished.add(entry.getKey());
				continue;
			}
			if (sequence.warningCompleted) {
				if (now < sequence.nextSpacePrecheckGameTime) {
					continue;
				}
				sequence.nextSpacePrecheckGameTime = now + CAVE_CHASE_SPACE_PRECHECK_INTERVAL_TICKS;
				BlockPos current = player.m_20183_().m_7949_();
				// A new probe is skipped only while the player stays within 2 blocks (squared
				// distance under 4) of the last probe block and fewer than 600 ticks have passed.
				// Otherwise a chase spawn is tried at every 100-tick precheck.
				if (hasNearbyCaveChaseRoom(player) && !(sequence.lastFullSpaceProbePlayerBlock != null
						&& sequence.lastFullSpaceProbePlayerBlock.m_123331_(current) < CAVE_CHASE_FULL_SPACE_PROBE_DISTANCE_SQR
						&& now - sequence.lastFullSpaceProbeGameTime < CAVE_CHASE_FULL_SPACE_PROBE_MIN_INTERVAL_TICKS)) {
					sequence.lastFullSpaceProbePlayerBlock = current;
					sequence.lastFullSpaceProbeGameTime = now;
					QuadrupedalStalkerEntity stalker = trySpawnCaveChase(player, current);
					if (stalker != null) {
						activeEncounterUUID = stalker.m_20148_();
						if (sequence.testSequence) {
							sendCaveEncounterSpawned(player);
						}
						finished.add(entry.getKey());
					}
				}
				continue;
			}
			if (!sequence.warningStarted && now >= sequence.warningStartGameTime
					&& now >= sequence.nextSpacePrecheckGameTime) {
				sequence.nextSpacePrecheckGameTime = now + CAVE_CHASE_SPACE_PRECHECK_INTERVAL_TICKS;
				// The warning begins only once this call returns a stalker; until then it is
				// retried every 100 ticks.
				if (hasNearbyCaveChaseRoom(player) && trySpawnCaveChase(player, player.m_20183_(), true) != null) {
					sequence.warningStarted = true;
					sequence.warningStartGameTime = now;
					// Start and spawn times are reset from the moment the warning really begins.
					// The warning therefore always runs 400 ticks, even if prechecks delayed it
					// past its scheduled start.
					sequence.chaseSpawnGameTime = now + CAVE_PEEK_FOLLOWUP_WARNING_LEAD_TICKS;
					playCaveComingWarning(player);
				}
			}
			// The action bar is refreshed every 10 ticks for the rest of the warning.
			if (sequence.warningStarted && now < sequence.chaseSpawnGameTime && now % 10L == 0L) {
				showCaveComingActionbar(player);
			}
			if (sequence.warningStarted && now >= sequence.chaseSpawnGameTime) {
				BlockPos endpoint = player.m_20183_().m_7949_();
				sequence.lastWarningPlayerBlock = endpoint;
				stopCaveWarning(player);
				sequence.warningStarted = false;
				sequence.warningCompleted = true;
				sequence.nextSpacePrecheckGameTime = now + CAVE_CHASE_SPACE_PRECHECK_INTERVAL_TICKS;
				// Try the chase at the warning endpoint. If it fails with room present, the probe is
				// recorded so it is not repeated until the player moves or the probe interval passes.
				boolean roomAtEndpoint = hasNearbyCaveChaseRoom(player);
				QuadrupedalStalkerEntity stalker = roomAtEndpoint ? trySpawnCaveChase(player, endpoint) : null;
				if (stalker != null) {
					activeEncounterUUID = stalker.m_20148_();
					if (sequence.testSequence) {
						sendCaveEncounterSpawned(player);
					}
					finished.add(entry.getKey());
				} else {
					// With no room at the endpoint, the probe record is cleared so a later
					// precheck probes as soon as room appears, without waiting out the 600-tick
					// interval.
					sequence.lastFullSpaceProbePlayerBlock = roomAtEndpoint ? endpoint : null;
					sequence.lastFullSpaceProbeGameTime = roomAtEndpoint ? now : Long.MIN_VALUE / 2;
				}
				continue;
			}
		}
		for (UUID id : finished) {
			pendingCaveSequences.remove(id);
		}
	}

	private static boolean isPathUnderground(ServerLevel level, Path path) {
		if (path == null || path.m_77398_() == 0) {
			return false;
		}
		int samples = Math.min(6, path.m_77398_());
		for (int i = 0; i < samples; i++) {
			// Up to six evenly spaced nodes are checked, always including the first and last. An
			// 11-node path samples 0, 2, 4, 6, 8 and 10. The single-sample case avoids dividing by
			// zero.
			int index = samples == 1 ? 0 : (int) Math.round((double) (i * (path.m_77398_() - 1)) / (samples - 1));
			net.minecraft.world.level.pathfinder.Node node = path.m_77375_(index);
			if (!isActuallyInCaveAt(level, new BlockPos(node.f_77271_, node.f_77272_, node.f_77273_))) {
				return false;
			}
		}
		return true;
	}

	private static boolean canStandForWideCaveChase(ServerLevel level, BlockPos stand) {
		if (!canStandAt(level, stand.m_123341_(), stand.m_123342_(), stand.m_123343_())) {
			return false;
		}
		int supported = 0;
		// Every cell of the 3×3 area needs three fluid-free blocks with no collision. Footing is
		// counted only under the centre and its four orthogonal neighbours, and 3 of those 5 must
		// be solid.
		for (int dx = -CAVE_CHASE_WIDE_STAND_HORIZONTAL_RADIUS; dx <= CAVE_CHASE_WIDE_STAND_HORIZONTAL_RADIUS; dx++) {
			for (int dz = -CAVE_CHASE_WIDE_STAND_HORIZONTAL_RADIUS; dz <= CAVE_CHASE_WIDE_STAND_HORIZONTAL_RADIUS; dz++) {
				BlockPos foot = stand.m_7918_(dx, 0, dz);
				if (!level.m_46805_(foot) || !level.m_46805_(foot.m_7495_())) {
					return false;
				}
				if (Math.abs(dx) + Math.abs(dz) <= 1) {
					BlockPos below = foot.m_7495_();
					BlockState floor = level.m_8055_(below);
					if (floor.m_60819_().m_76178_() && floor.m_60783_(level, below, Direction.UP)) {
						supported++;
					}
				}
				for (int dy = 0; dy < 3; dy++) {
					BlockPos cell = foot.m_6630_(dy);
					BlockState block = level.m_8055_(cell);
					if (!block.m_60819_().m_76178_() || !block.m_60812_(level, cell).m_83281_()) {
						return false;
					}
				}
			}
		}
		return supported >= CAVE_CHASE_WIDE_STAND_MIN_SOLID_FOOTINGS;
	}

	private static boolean isLooseCaveChaseStand(ServerLevel level, BlockPos stand) {
		BlockPos sample = stand.m_7494_();
		if (!level.m_46805_(sample) || level.m_45527_(sample)) {
			return false;
		}
		int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, stand.m_123341_(), stand.m_123343_());
		// The heightmap surface must be at least 3 blocks above the cell over the stand, and that
		// cell must not see the sky.
		return surfaceY - sample.m_123342_() >= Math.max(3, CAVE_CHASE_EXPOSED_CAVE_SKY_MIN_HEADROOM);
	}

	private static boolean hasBroadCaveExposure(ServerLevel level, BlockPos stand) {
		int openColumns = 0;
		for (int dx = -2; dx <= 2; dx++) {
			for (int dz = -2; dz <= 2; dz++) {
				if (dx == 0 && dz == 0) {
					continue;
				}
				if (hasThreeHighOpenStandBasic(level, stand.m_7918_(dx, 0, dz))) {
					openColumns++;
				}
			}
		}
		// At least 6 of the 24 surrounding columns in the 5×5 area must be open.
		return openColumns >= 6;
	}

}
