package ellenor.entity;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

import ellenor.ElleNorMod;
import ellenor.init.ElleNorModSounds;

@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster {
	private boolean caveChaseMode = false;

	private int doorChaseBlocksBroken = 0;
	private int doorChaseBreakCooldownTicks = 0;
	private int doorChaseStuckTicks = 0;
	private int doorChaseNoProgressTicks = 0;
	private int doorChaseCatchupTicks = 0;
	private int doorChaseCatchupCooldownTicks = 0;
	private int doorChasePitDetourSide = 0;
	private int doorChaseLastProgressSampleTick = 0;
	/**
	 * The infinite start value makes the first watchdog sample count as progress.
	 */
	private double doorChaseLastSampleDistance = Double.POSITIVE_INFINITY;
	private Vec3 doorChaseLastProgressPos = Vec3.f_82478_;
	private int nextDoorChaseLadderSearchTick = 0;
	private BlockPos doorChaseCachedLadder = null;

	private void faceTarget(Player target) {
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		// With no horizontal offset the yaw is undefined, so the facing is left unchanged.
		if (horizontal < 0.000001)
			return;

		double dy = target.m_20188_() - this.m_20188_();
		float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
		float targetPitch = (float) -(Mth.m_14136_(dy, Math.max(0.001, horizontal)) * (180.0 / Math.PI));
		// Pitch is limited to ±35 degrees, so looking up or down at a steep target stays moderate.
		targetPitch = Mth.m_14036_(targetPitch, -35.0F, 35.0F);

		this.m_146922_(targetYaw);
		this.m_5616_(targetYaw);
		this.m_5618_(targetYaw);
		this.f_20884_ = targetYaw;
		this.f_20886_ = targetYaw;
		this.m_146926_(targetPitch);
	}

	private static void showRunActionbar(ServerPlayer player) {
		player.m_5661_(
			Component.m_237113_("RUN!").m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD),
			true
		);
	}

	private static void playDoorChaseMusic(ServerPlayer player) {
		player.f_8906_.m_9829_(new ClientboundSoundEntityPacket(
			BuiltInRegistries.f_256894_.m_263177_(ElleNorModSounds.STALKER_CHASE.get()),
			SoundSource.HOSTILE,
			player,
			1.0F,
			1.0F,
			player.m_217043_().m_188505_()
		));
	}

	private static void stopDoorChaseMusic(ServerPlayer player) {
		// The stop only affects sounds under this id, so it must match the sound sent by
		// playDoorChaseMusic.
		player.f_8906_.m_9829_(new ClientboundStopSoundPacket(new ResourceLocation("stalker_remodeled", "stalker_chase"), SoundSource.HOSTILE));
		player.m_5661_(Component.m_237119_(), true);
	}

	private static void playCaveChaseMusic(ServerPlayer player) {
		player.f_8906_.m_9829_(new ClientboundSoundEntityPacket(
			BuiltInRegistries.f_256894_.m_263177_(ElleNorModSounds.CAVE_MUSIC.get()),
			SoundSource.HOSTILE,
			player,
			1.0F,
			1.0F,
			player.m_217043_().m_188505_()
		));
	}

	private static void stopCaveChaseMusic(ServerPlayer player) {
		player.f_8906_.m_9829_(new ClientboundStopSoundPacket(new ResourceLocation("stalker_remodeled", "cave_music"), SoundSource.HOSTILE));
		player.m_5661_(Component.m_237119_(), true);
	}

	private void finishChaseSurvived(ServerPlayer target) {
		target.m_5661_(Component.m_237119_(), true);
		// The farewell sound is played only after a door chase, never after a cave chase.
		if (!caveChaseMode) {
			MinecraftServer server = ((ServerLevel) this.m_9236_()).m_7654_();
			// The server and UUID are captured, not the player object, so the delayed task finds
			// the player again after 20 ticks. The sound is skipped if the player is gone or fails
			// the other two checks.
			UUID playerUuid = target.m_20148_();

			ElleNorMod.queueServerWork(20, () -> {
				ServerPlayer freshTarget = server.m_6846_().m_11259_(playerUuid);
				if (freshTarget != null && freshTarget.m_6084_() && !freshTarget.m_5833_()) {
					freshTarget.m_6330_(ElleNorModSounds.BYE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
				}
			});
		}
		this.m_146870_();
	}

	private void tickDoorChaseCatchupBoost(ServerPlayer target) {
		if (doorChaseCatchupCooldownTicks > 0)
			doorChaseCatchupCooldownTicks--;

		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double distance = Math.sqrt(dx * dx + dz * dz);

		if (doorChaseCatchupTicks > 0) {
			doorChaseCatchupTicks--;
			if (distance <= 7.0)
				doorChaseCatchupTicks = 0;
		} else if (doorChaseCatchupCooldownTicks <= 0 && distance >= 13.0) {
			doorChaseCatchupTicks = 30;
			doorChaseCatchupCooldownTicks = 80;
		}

		// Catch-up speed is 0.8 against a base of about 0.514. The 0.001 tolerance means the base
		// value is written only when it changes, not on every tick.
		double desiredSpeed = doorChaseCatchupTicks > 0 ? 0.7999999999999999 : 0.5142857142857142;
		if (this.m_21051_(Attributes.f_22279_) != null
			&& Math.abs(this.m_21051_(Attributes.f_22279_).m_22115_() - desiredSpeed) > 0.001) {
			this.m_21051_(Attributes.f_22279_).m_22100_(desiredSpeed);
		}
	}

	private boolean canUseWideDirectPursuit(ServerPlayer target, double stopDistance) {
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double distance = Math.sqrt(dx * dx + dz * dz);
		if (distance < 0.2)
			return true;
		// A height gap over 0.7 rules out direct pursuit unless the target is freely airborne.
		if (Math.abs(target.m_20186_() - this.m_20186_()) > 0.7 && !isDoorChaseTargetFreelyAirborne(target))
			return false;

		// The clear lane is checked only up to the stop distance, and never more than 9 blocks.
		// For example, distance 10 with stop 2 gives 8, probed every 0.45 from 0.45 to 7.65, which
		// is 17 probes.
		double scanDistance = Math.min(9.0, Math.max(0.0, distance - Math.max(0.0, stopDistance)));
		if (scanDistance <= 0.15)
			return true;

		double inv = 1.0 / distance;
		double dirX = dx * inv;
		double dirZ = dz * inv;
		AABB probeBase = this.m_20191_().m_165897_(0.06, 0.04, 0.06);
		for (double travelled = 0.45; travelled <= scanDistance + 0.001; travelled += 0.45) {
			AABB probe = probeBase.m_82386_(dirX * travelled, 0.0, dirZ * travelled);
			if (!this.m_9236_().m_45756_(this, probe))
				return false;
		}
		return true;
	}

	private boolean hasDoorChaseHazardOnDirectRoute(ServerPlayer target) {
		ServerLevel level = (ServerLevel) this.m_9236_();
		Vec3 toTarget = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
		double distance = toTarget.m_82553_();
		if (distance < 0.25)
			return false;

		Vec3 forward = toTarget.m_82490_(1.0 / distance);
		Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
		double maxScan = Math.min(8.0, distance);
		// Three lanes 0.28 apart catch hazards that sit slightly beside the centre line. Steps of
		// 0.25 from 0.35 out to 8 blocks keep a single block from being skipped.
		double[] lateralOffsets = {0.0, -0.28, 0.28};

		for (double travelled = 0.35; travelled <= maxScan + 0.001; travelled += 0.25) {
			for (double offset : lateralOffsets) {
				double sampleX = this.m_20185_() + forward.f_82479_ * travelled + side.f_82479_ * offset;
				double sampleZ = this.m_20189_() + forward.f_82481_ * travelled + side.f_82481_ * offset;
				BlockPos feetPos = BlockPos.m_274561_(sampleX, this.m_20186_() + 0.1, sampleZ);
				BlockPos supportPos = feetPos.m_7495_();
				if (isDoorChaseHazardBlock(level, feetPos) || isDoorChaseHazardBlock(level, supportPos))
					return true;
			}
		}

		return false;
	}

	private static boolean isDoorChaseHazardBlock(ServerLevel level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		return state.m_60819_().m_205070_(FluidTags.f_13132_)
			|| state.m_60713_(Blocks.f_50083_)
			|| state.m_60713_(Blocks.f_50084_);
	}

	private boolean hasDoorChasePitOnDirectRoute(ServerPlayer target) {
		ServerLevel level = (ServerLevel) this.m_9236_();
		Vec3 toTarget = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
		double distance = toTarget.m_82553_();
		if (distance < 0.75)
			return false;

		Vec3 forward = toTarget.m_82490_(1.0 / distance);
		Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
		double maxScan = Math.min(4.5, distance);
		double[] lateralOffsets = {0.0, -0.24, 0.24};

		for (double travelled = 0.55; travelled <= maxScan + 0.001; travelled += 0.25) {
			for (double offset : lateralOffsets) {
				double sampleX = this.m_20185_() + forward.f_82479_ * travelled + side.f_82479_ * offset;
				double sampleZ = this.m_20189_() + forward.f_82481_ * travelled + side.f_82481_ * offset;
				BlockPos feetPos = BlockPos.m_274561_(sampleX, this.m_20186_() + 0.05, sampleZ);
				BlockState feetState = level.m_8055_(feetPos);
				// A blocked feet cell ends the scan with no pit, so a wall in front of a drop
				// hides the drop.
				if (!feetState.m_60795_() && !feetState.m_60812_(level, feetPos).m_83281_())
					return false;

				BlockPos supportPos = feetPos.m_7495_();
				BlockState supportState = level.m_8055_(supportPos);
				// Empty or shapeless support below open feet space counts as a pit.
				if (supportState.m_60795_() || supportState.m_60812_(level, supportPos).m_83281_())
					return true;
			}
		}

		return false;
	}

	private boolean tickDoorChasePitDetour(ServerPlayer target) {
		Vec3 toTarget = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
		if (toTarget.m_82556_() < 0.01) {
			doorChasePitDetourSide = 0;
			return false;
		}

		Vec3 forward = toTarget.m_82541_();
		Vec3 leftSide = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
		int sideSign = doorChasePitDetourSide;

		// The chosen side is kept across ticks and re-picked only when it turns unsafe, so the
		// detour does not flip back and forth.
		if (sideSign == 0 || !isDoorChasePitDetourSideSafe(forward, leftSide, sideSign)) {
			double leftScore = scoreDoorChasePitDetourSide(target, forward, leftSide, -1);
			double rightScore = scoreDoorChasePitDetourSide(target, forward, leftSide, 1);
			// With neither side safe, pathing stops and horizontal motion is cut to 35% so the
			// stalker does not walk into the pit.
			if (!Double.isFinite(leftScore) && !Double.isFinite(rightScore)) {
				doorChasePitDetourSide = 0;
				this.m_21573_().m_26573_();
				this.m_20256_(this.m_20184_().m_82542_(0.35, 1.0, 0.35));
				return true;
			}

			// Equal scores go to the left side.
			sideSign = leftScore <= rightScore ? -1 : 1;
			doorChasePitDetourSide = sideSign;
		}

		// The detour point is 1.25 to the side and 0.35 forward. The same formula is repeated in
		// the scoring and safety checks and must stay identical in all three.
		double detourX = this.m_20185_() + leftSide.f_82479_ * 1.25 * sideSign + forward.f_82479_ * 0.35;
		double detourZ = this.m_20189_() + leftSide.f_82481_ * 1.25 * sideSign + forward.f_82481_ * 0.35;
		this.m_21573_().m_26573_();
		this.m_21566_().m_6849_(detourX, this.m_20186_(), detourZ, 0.8);
		return true;
	}

	private double scoreDoorChasePitDetourSide(ServerPlayer target, Vec3 forward, Vec3 leftSide, int sideSign) {
		if (!isDoorChasePitDetourSideSafe(forward, leftSide, sideSign))
			return Double.POSITIVE_INFINITY;

		double detourX = this.m_20185_() + leftSide.f_82479_ * 1.25 * sideSign + forward.f_82479_ * 0.35;
		double detourZ = this.m_20189_() + leftSide.f_82481_ * 1.25 * sideSign + forward.f_82481_ * 0.35;
		double dx = target.m_20185_() - detourX;
		double dz = target.m_20189_() - detourZ;
		return dx * dx + dz * dz;
	}

	private boolean isDoorChasePitDetourSideSafe(Vec3 forward, Vec3 leftSide, int sideSign) {
		double detourX = this.m_20185_() + leftSide.f_82479_ * 1.25 * sideSign + forward.f_82479_ * 0.35;
		double detourZ = this.m_20189_() + leftSide.f_82481_ * 1.25 * sideSign + forward.f_82481_ * 0.35;
		return isDoorChaseFlatSafeSegment(this.m_20185_(), this.m_20189_(), detourX, detourZ);
	}

	private boolean isDoorChaseFlatSafeSegment(double startX, double startZ, double endX, double endZ) {
		ServerLevel level = (ServerLevel) this.m_9236_();
		double dx = endX - startX;
		double dz = endZ - startZ;
		double distance = Math.sqrt(dx * dx + dz * dz);
		// Samples are about 0.22 apart. A detour of about 1.30 blocks needs ceil(5.9), which is 6
		// samples. Sampling starts at i = 1, so the start point itself is not checked.
		int samples = Math.max(1, Mth.m_14165_(distance / 0.22));

		for (int i = 1; i <= samples; i++) {
			double t = i / (double) samples;
			double sampleX = Mth.m_14139_(t, startX, endX);
			double sampleZ = Mth.m_14139_(t, startZ, endZ);
			BlockPos feetPos = BlockPos.m_274561_(sampleX, this.m_20186_() + 0.05, sampleZ);
			BlockPos supportPos = feetPos.m_7495_();
			BlockState supportState = level.m_8055_(supportPos);
			if (supportState.m_60795_() || supportState.m_60812_(level, supportPos).m_83281_() || isDoorChaseHazardBlock(level, supportPos))
				return false;

			// Three cells above the feet must be free of hazards and collision shapes to leave
			// headroom.
			for (int yOffset = 0; yOffset < 3; yOffset++) {
				BlockPos checkPos = feetPos.m_6630_(yOffset);
				BlockState state = level.m_8055_(checkPos);
				if (isDoorChaseHazardBlock(level, checkPos))
					return false;
				if (!state.m_60795_() && !state.m_60812_(level, checkPos).m_83281_())
					return false;
			}
		}

		return true;
	}

	private void tickDoorChaseProgressWatchdog(ServerPlayer target, boolean hasDirectRoute) {
		double distance = this.m_20270_(target);
		// Within 2 blocks the watchdog resets, so close combat never counts as stalling.
		if (distance <= 2.0) {
			doorChaseNoProgressTicks = 0;
			doorChaseLastSampleDistance = distance;
			doorChaseLastProgressSampleTick = this.f_19797_;
			return;
		}

		int ticksSinceSample = this.f_19797_ - doorChaseLastProgressSampleTick;
		if (ticksSinceSample < 5)
			return;
		// Samples are taken at least 5 ticks apart. Getting 0.3 closer counts as progress;
		// otherwise every elapsed tick is added to the no-progress count.
		if (!Double.isFinite(doorChaseLastSampleDistance) || distance <= doorChaseLastSampleDistance - 0.3)
			doorChaseNoProgressTicks = 0;
		else
			doorChaseNoProgressTicks += ticksSinceSample;
		doorChaseLastSampleDistance = distance;
		doorChaseLastProgressSampleTick = this.f_19797_;
	}

	private void tickDoorChaseStuckBreaking(ServerPlayer target, boolean separatedVertically, boolean hazardousRoute, boolean hasDoorChasePitOnDirectRoute) {
		if (doorChaseBreakCooldownTicks > 0)
			doorChaseBreakCooldownTicks--;

		double moved = this.m_20182_().m_82557_(doorChaseLastProgressPos);
		// The stuck count rises on ticks with less than 0.03 of movement (0.0009 squared) while
		// the value from m_20280_ is above 4.0. Any movement resets it.
		if (target.m_20280_(this) > 4.0 && moved < 0.0009)
			doorChaseStuckTicks++;
		else
			doorChaseStuckTicks = 0;
		doorChaseLastProgressPos = this.m_20182_();

		boolean stuck = doorChaseStuckTicks >= 12;
		boolean noProgress = doorChaseNoProgressTicks >= 20;
		// Cooldown and stuck counters are updated before these early returns, so they keep running
		// on hazardous routes.
		if (hazardousRoute)
			return;
		// Breaking needs 12 straight stuck ticks or 20 ticks without progress. It stops once 20
		// blocks have been broken.
		if (doorChaseBlocksBroken >= 20 || doorChaseBreakCooldownTicks > 0 || (!stuck && !noProgress))
			return;
		if (hasDoorChaseWalkableStepAhead(target))
			return;

		boolean wantsToReachHigherTarget = target.m_20186_() > this.m_20186_() + 0.35;
		if (wantsToReachHigherTarget && (separatedVertically || hasDoorChasePitOnDirectRoute)) {
			boolean usefulBreak = tryBreakDoorChasePitEscapeStep(target);
			if (usefulBreak || tryBreakDoorChasePitEscapePassage(target)) {
				doorChaseStuckTicks = 0;
				// After a pit-escape break, the no-progress count stays at 20 or more, so another
				// break can follow after the short 6-tick cooldown.
				doorChaseNoProgressTicks = Math.max(doorChaseNoProgressTicks, 20);
				doorChaseLastSampleDistance = this.m_20270_(target);
				doorChaseLastProgressSampleTick = this.f_19797_;
				doorChaseBreakCooldownTicks = 6;
			}

			// When separated vertically, the stalker never falls through to breaking barriers.
			if (separatedVertically)
				return;
		} else if (separatedVertically) {
			return;
		}

		boolean brokeDirectBarrier = tryBreakDoorChaseDirectBarrier(target);
		if (brokeDirectBarrier || tryOpenOrBreakOneDoorChaseBarrier(target)) {
			this.doorChaseStuckTicks = 0;
			// A barrier break lowers the no-progress count to 10 or less and sets a longer 14-tick
			// cooldown.
			this.doorChaseNoProgressTicks = Math.min(this.doorChaseNoProgressTicks, 10);
			this.doorChaseLastSampleDistance = this.m_20270_(target);
			this.doorChaseLastProgressSampleTick = this.f_19797_;
			this.doorChaseBreakCooldownTicks = 14;
			this.m_21573_().m_26573_();
		}
	}

	private boolean tickDoorChaseLadderHunt(ServerPlayer target, double heightDiff) {
		BlockPos ladderPos = doorChaseCachedLadder;
		// The cached ladder is checked again each tick, because the block may have been removed
		// since.
		if (ladderPos != null) {
			BlockState state = this.m_9236_().m_8055_(ladderPos);
			if (!(state.m_60734_() instanceof LadderBlock) && !state.m_204336_(BlockTags.f_13082_)) {
				ladderPos = null;
				doorChaseCachedLadder = null;
			}
		}

		// Rescan at most once a second, and only when no useful ladder is cached.
		if (ladderPos == null && this.f_19797_ >= nextDoorChaseLadderSearchTick) {
			nextDoorChaseLadderSearchTick = this.f_19797_ + 20;
			ladderPos = findUsefulDoorChaseLadder(target, heightDiff > 0.0);
			doorChaseCachedLadder = ladderPos;
		}

		if (ladderPos == null)
			return false;

		double centerX = ladderPos.m_123341_() + 0.5;
		double centerZ = ladderPos.m_123343_() + 0.5;
		double dx = centerX - this.m_20185_();
		double dz = centerZ - this.m_20189_();
		double horizontalDist = Math.sqrt(dx * dx + dz * dz);

		if (horizontalDist > 1.35) {
			// The path is renewed every 10 ticks or when m_26571_ reports true, not on every tick.
			if (this.f_19797_ % 10 == 0 || this.m_21573_().m_26571_())
				this.m_21573_().m_26519_(centerX, this.m_20186_(), centerZ, 0.8);
			return true;
		}

		// Close to the ladder: push toward it and climb up or down directly.
		this.m_21573_().m_26573_();
		// Standing on the ladder centre would divide by zero, so the push is zero there.
		double inv = horizontalDist > 0.0001 ? 1.0 / horizontalDist : 0.0;
		double pushX = dx * inv * 0.08;
		double pushZ = dz * inv * 0.08;
		// Motion is set directly: 0.24 upward or 0.16 downward. f_19789_ is reset after each climb
		// step.
		double climbY = heightDiff > 0.0 ? 0.24 : -0.16;
		this.m_20334_(pushX, climbY, pushZ);
		this.f_19789_ = 0.0F;
		return true;
	}

	private BlockPos findUsefulDoorChaseLadder(ServerPlayer target, boolean targetAbove) {
		ServerLevel level = (ServerLevel) this.m_9236_();
		BlockPos origin = this.m_20183_();
		BlockPos best = null;
		double bestScore = Double.POSITIVE_INFINITY;
		// The vertical window leans toward the target: 2 blocks away from it and 12 toward it. The
		// horizontal search is a disc of radius 7 (x² + z² ≤ 49).
		int minY = targetAbove ? -2 : -12;
		int maxY = targetAbove ? 12 : 2;
		int radius = 7;

		for (int x = -radius; x <= radius; ++x) {
			for (int z = -radius; z <= radius; ++z) {
				if (x * x + z * z > radius * radius)
					continue;
				for (int y = minY; y <= maxY; ++y) {
					BlockPos pos = origin.m_7918_(x, y, z);
					BlockState state = level.m_8055_(pos);
					if (!(state.m_60734_() instanceof LadderBlock) && !state.m_204336_(BlockTags.f_13082_))
						continue;
					BlockPos neighbor = targetAbove ? pos.m_7494_() : pos.m_7495_();
					BlockState neighborState = level.m_8055_(neighbor);
					boolean movesTowardTarget = neighborState.m_60734_() instanceof LadderBlock || neighborState.m_204336_(BlockTags.f_13082_);
					// A ladder counts only if the next block in the travel direction is also a
					// ladder, so single dead-end rungs are skipped.
					if (!movesTowardTarget)
						continue;
					double toStalker = Mth.m_144952_(pos.m_123341_() + 0.5 - this.m_20185_()) + Mth.m_144952_(pos.m_123343_() + 0.5 - this.m_20189_());
					double yPenalty = Math.abs(pos.m_123342_() - this.m_20186_());
					double toTarget = Mth.m_144952_(pos.m_123341_() + 0.5 - target.m_20185_()) + Mth.m_144952_(pos.m_123343_() + 0.5 - target.m_20189_());
					// Closeness to the stalker dominates the score. Height difference is weighted
					// 0.35 and closeness to the target 0.08.
					double score = toStalker + yPenalty * 0.35 + toTarget * 0.08;
					if (score < bestScore) {
						bestScore = score;
						best = pos.m_7949_();
					}
				}
			}
		}

		return best;
	}

}
