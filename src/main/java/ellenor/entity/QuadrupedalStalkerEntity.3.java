package ellenor.entity;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import ellenor.init.ElleNorModSounds;

@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster {
	private static final EntityDataAccessor<Boolean> DATA_WALL_CLIMBING = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class,
			EntityDataSerializers.f_135035_);

	private static final EntityDataAccessor<Integer> DATA_WALL_CLIMB_START_TICK = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class,
			EntityDataSerializers.f_135028_);

	private BlockPos doorLurePrimaryDoor;

	/**
	 * An empty region makes doorLureInteriorContainsPlayer always return false.
	 */
	private Set<Long> doorLureInteriorRegion = Set.of();

	private int chaseStartTick;

	private boolean caveChaseMode = false;

	private int doorChaseBlocksBroken;

	private int doorChaseBreakCooldownTicks;

	private int doorChaseStuckTicks;

	private int doorChaseNoProgressTicks;

	private int doorChaseCatchupTicks;

	private int doorChaseCatchupCooldownTicks;

	private int doorChasePitDetourSide;

	private Direction doorChasePitEscapeDirection;

	private BlockPos doorChasePitStepTarget;

	private int doorChasePitRecoveryTicks;

	private int doorChaseLastProgressSampleTick;

	private double doorChaseLastSampleDistance = Double.POSITIVE_INFINITY;

	private Vec3 doorChaseLastProgressPos = Vec3.f_82478_;

	private int nextDoorChaseElevatedPathCheckTick;

	private boolean elevatedApproachActive;

	private boolean elevatedNormalRouteAvailable;

	/**
	 * NaN means no climb is in progress. tickQuadrupedalWallClimb skips the height check while it
	 * is not finite.
	 */
	private double wallClimbTargetStartY = Double.NaN;

	private int nextDoorChaseLadderSearchTick;

	private BlockPos doorChaseCachedLadder;

	private boolean doorLureInteriorContainsPlayer(ServerPlayer target) {
		if (this.doorLureInteriorRegion == null || this.doorLureInteriorRegion.isEmpty())
			return false;
		BlockPos feet = target.m_20183_();
		// This matches if any of the three packed positions derived from the target is in the
		// region.
		return this.doorLureInteriorRegion.contains(feet.m_121878_()) || this.doorLureInteriorRegion.contains(
				feet.m_7494_().m_121878_()) || this.doorLureInteriorRegion.contains(
				feet.m_7495_().m_121878_());
	}

	/**
	 * Unlike doorLureSelectedDoorStillExists, this also requires the second property to be true,
	 * not just present.
	 */
	private static boolean doorLureSelectedDoorWasOpened(ServerLevel level, BlockPos lower) {
		if (lower == null)
			return false;
		BlockState state = level.m_8055_(lower);
		return state.m_60734_() instanceof DoorBlock && state
				.m_61138_(
						BlockStateProperties.f_61401_) && state
				.m_61143_(
						BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER && state
				.m_61138_(
						BlockStateProperties.f_61446_) && Boolean.TRUE
				.equals(
						state.m_61143_(
								BlockStateProperties.f_61446_));
	}

	private static boolean doorLureSelectedDoorStillExists(ServerLevel level, BlockPos lower) {
		if (lower == null)
			return false;
		BlockState state = level.m_8055_(lower);
		return state.m_60734_() instanceof DoorBlock && state.m_61138_(
				BlockStateProperties.f_61401_) && state
				.m_61143_(
						BlockStateProperties.f_61401_) == DoubleBlockHalf.LOWER && state
				.m_61138_(
						BlockStateProperties.f_61446_);
	}

	private void playDoorLureKnock(ServerLevel level) {
		BlockPos door = this.doorLurePrimaryDoor;
		if (door == null)
			return;
		// The sound is centred on the block horizontally and 0.75 above its base.
		level.m_6263_(null, door
				.m_123341_() + 0.5D, door.m_123342_() + 0.75D, door
				.m_123343_() + 0.5D, (SoundEvent) ElleNorModSounds.KNOCKING
				.get(), SoundSource.BLOCKS, 1.6F, 1.0F);
	}

	private void freezeForTrigger(ServerPlayer target) {
		m_21573_().m_26573_();
		m_20256_(Vec3.f_82478_);
		m_21557_(true);
		faceTarget(target);
	}

	private void startChase(ServerPlayer target) {
		startChase(target, true);
	}

	private void startChase(ServerPlayer target, boolean playMusic) {
		// Phase 4 marks the chase. stopWallClimb checks for it before restoring 1.05.
		setEncounterPhase(4);
		// The chase timeout and the 10-tick action bar cadence both count from this tick.
		this.chaseStartTick = this.f_19797_;
		this.doorChaseLastProgressPos = m_20182_();
		this.doorChaseNoProgressTicks = 0;
		this.doorChaseCatchupTicks = 0;
		this.doorChaseCatchupCooldownTicks = 0;
		this.doorChasePitDetourSide = 0;
		this.doorChasePitEscapeDirection = null;
		this.doorChasePitStepTarget = null;
		this.doorChasePitRecoveryTicks = 0;
		this.doorChaseLastProgressSampleTick = this.f_19797_;
		this.doorChaseLastSampleDistance = m_20270_(target);
		this.nextDoorChaseElevatedPathCheckTick = this.f_19797_;
		this.elevatedNormalRouteAvailable = false;
		this.nextDoorChaseLadderSearchTick = this.f_19797_;
		this.doorChaseCachedLadder = null;
		stopWallClimb();
		m_20256_(Vec3.f_82478_);
		m_21557_(false);
		m_20242_(false);
		this.f_19794_ = false;
		m_274367_(1.05F);
		if (m_21573_() instanceof GroundPathNavigation groundNavigation) {
			groundNavigation.m_26477_(true);
			groundNavigation.m_148214_(true);
		}
		m_21573_().m_26529_(1.4F);
		m_6710_(target);
		// The attribute lookup can return null, so the value is only set when present.
		if (m_21051_(Attributes.f_22279_) != null)
			m_21051_(Attributes.f_22279_)
					.m_22100_(0.5142857142857142D);
		if (playMusic)
			playDoorChaseMusic(target);
	}

	private void tickChase(ServerPlayer target) {
		// Once the target leaves the cave, a cave chase plays the closing sound and ends this
		// tick.
		if (this.caveChaseMode && !isActuallyInCave(target)) {
			stopCaveChaseMusic(target);
			target.m_6330_((SoundEvent) ElleNorModSounds.NOTOVER.get(), SoundSource.HOSTILE, 1.4F,
					1.0F);
			m_146870_();
			return;
		}
		// A chase the target survives lasts 600 ticks, or 900 in cave mode, counted from
		// chaseStartTick.
		int maxTicks = this.caveChaseMode ? 900 : 600;
		if (this.f_19797_ - this.chaseStartTick >= maxTicks) {
			finishChaseSurvived(target);
			return;
		}
		if ((this.f_19797_ - this.chaseStartTick) % 10 == 0)
			showRunActionbar(target);
		this.f_19794_ = false;
		m_20242_(false);
		m_21557_(false);
		m_6710_(target);
		m_6862_(false);
		updateQuadrupedalHeadTracking(target);
		if (tickDoorChaseWaterPursuit(target)) {
			stopWallClimb();
			applyQuadrupedalAttack(target);
			return;
		}
		boolean targetVisible = m_142582_(target);
		double verticalDelta = target.m_20186_() - m_20186_();
		boolean targetFreelyAirborne = isDoorChaseTargetFreelyAirborne(target);
		// Separation needs more than 0.8 blocks of height difference either way. It is ignored
		// while the target counts as freely airborne, so jumps do not trigger climbing or ladder
		// logic.
		boolean verticallySeparated = (!targetFreelyAirborne && Math.abs(verticalDelta) > 0.8D);
		// A climb ends once the target is level again or no more than 0.45 above.
		if (isWallClimbing() && (!verticallySeparated || verticalDelta <= 0.45D))
			stopWallClimb();
		if (this.doorChasePitRecoveryTicks > 0)
			this.doorChasePitRecoveryTicks--;
		// Pit escape state is dropped when the target is not clearly above (0.35 or less).
		if (!verticallySeparated || verticalDelta <= 0.35D) {
			this.doorChasePitEscapeDirection = null;
			this.doorChasePitStepTarget = null;
			this.doorChasePitRecoveryTicks = 0;
		}
		boolean hazardousDirectRoute = hasDoorChaseHazardOnDirectRoute(target);
		boolean pitOnDirectRoute = (!verticallySeparated && hasDoorChasePitOnDirectRoute(target));
		if (!pitOnDirectRoute)
			this.doorChasePitDetourSide = 0;
		boolean directPursuit = (targetVisible && !verticallySeparated && !hazardousDirectRoute && !pitOnDirectRoute);
		tickDoorChaseCatchupBoost(target);
		tickDoorChaseProgressWatchdog(target, directPursuit);
		// The elevated approach only takes over when the target is at least 4 blocks higher.
		boolean modestElevatedTarget = (verticallySeparated && verticalDelta >= 4.0D);
		// On leaving the elevated approach, the route check is rescheduled for the current tick.
		if (!modestElevatedTarget && !isWallClimbing() && this.elevatedApproachActive) {
			this.elevatedApproachActive = false;
			this.elevatedNormalRouteAvailable = false;
			this.nextDoorChaseElevatedPathCheckTick = this.f_19797_;
			if (!isWallClimbing())
				m_21573_().m_26573_();
		}
		boolean handlingElevatedApproach = ((modestElevatedTarget || isWallClimbing()) &&
				tickQuadrupedalElevatedTargetApproach(target));
		if (handlingElevatedApproach) {
			applyQuadrupedalAttack(target);
			return;
		}
		boolean handlingLadder = (verticallySeparated &&
				tickDoorChaseLadderHunt(target, verticalDelta));
		boolean handlingPitDetour = false;
		if (pitOnDirectRoute)
			this.doorChasePitDetourSide = 0;
		boolean verticalRecovery = (verticallySeparated &&
				verticalDelta > 0.0D && (this.doorChaseNoProgressTicks >= 20 || this.doorChasePitRecoveryTicks > 0));
		m_274367_(verticalRecovery ? 1.05F : 1.05F);
		boolean handlingPitRecovery = (!handlingElevatedApproach &&
				tickDoorChasePitRecoveryMovement(target, verticalDelta));
		if (!handlingElevatedApproach && !handlingLadder && !handlingPitDetour && !handlingPitRecovery) {
			boolean proactivelyBrokeBarrier = false;
			boolean closeTunnel = (!targetFreelyAirborne && horizontalDistanceTo(target) <= 14.0D &&
					Math.abs(verticalDelta) <= 2.5D && !hazardousDirectRoute && !pitOnDirectRoute);
			// Barrier breaking is limited to 20 blocks per chase with a 14-tick cooldown. It only
			// applies within 14 blocks horizontally and 2.5 vertically, off any hazard or pit
			// route.
			if (closeTunnel && this.doorChaseBreakCooldownTicks <= 0 &&
					this.doorChaseBlocksBroken < 20 &&
					(!targetVisible || !canUseWideDirectPursuit(target, 1.5D) ||
							this.doorChaseNoProgressTicks >= 12)) {
				proactivelyBrokeBarrier = tryBreakDoorChaseDirectBarrier(target);
				if (proactivelyBrokeBarrier) {
					this.doorChaseBreakCooldownTicks = 14;
					this.doorChaseNoProgressTicks = 0;
					m_21573_().m_26573_();
				}
			}
			// This is a second break attempt for a hidden, level target outside the close-tunnel
			// range.
			if (!proactivelyBrokeBarrier && !targetVisible && !verticallySeparated && !hazardousDirectRoute && !pitOnDirectRoute &&
					this.doorChaseBreakCooldownTicks <= 0 && this.doorChaseBlocksBroken < 20) {
				proactivelyBrokeBarrier = tryBreakDoorChaseDirectBarrier(target);
				if (proactivelyBrokeBarrier) {
					this.doorChaseBreakCooldownTicks = 14;
					this.doorChaseStuckTicks = 0;
					// Capping at 10 keeps the counter under the 12-tick threshold of the
					// close-tunnel break, so a fresh break does not immediately qualify for
					// another.
					this.doorChaseNoProgressTicks = Math.min(this.doorChaseNoProgressTicks, 10);
					m_21573_().m_26573_();
				}
			}
			if (!proactivelyBrokeBarrier)
				if (directPursuit && canUseWideDirectPursuit(target, 3.0D)) {
					m_21573_().m_26573_();
					m_21566_().m_6849_(target.m_20185_(), m_20186_(), target
							.m_20189_(), 0.8D);
				} else {
					if (this.f_19797_ % 4 == 0)
						tryOpenDoorChaseDoorAhead(target);
					boolean repathTick = (this.f_19797_ % 10 == 0);
					// Every 10 ticks, 25 or more stalled ticks discard the current path before
					// repathing.
					boolean forceRepath = (repathTick && this.doorChaseNoProgressTicks >= 25);
					if (forceRepath)
						m_21573_().m_26573_();
					if (repathTick || (m_21573_().m_26571_() && this.f_19797_ % 6 == 0)) {
						// A freely airborne target is pathed to at this entity's own height, not
						// the target's.
						boolean pathStarted = targetFreelyAirborne ?
								m_21573_().m_26519_(target.m_20185_(), m_20186_(), target
										.m_20189_(), 0.8D) :
								m_21573_().m_5624_(target, 0.8D);
						if (!pathStarted && !targetFreelyAirborne && !hazardousDirectRoute && !pitOnDirectRoute)
							pathStarted = m_21573_().m_26519_(target
									.m_20185_(), target.m_20186_(), target.m_20189_(), 0.8D);
						if (!hazardousDirectRoute && !pitOnDirectRoute && !targetVisible &&
								(!pathStarted || this.doorChaseNoProgressTicks >= 10) && this.f_19797_ % 4 == 0)
							pathStarted = (tryNavigateToNearbyDoorChaseExit(target) || pathStarted);
						if (!pathStarted && !hazardousDirectRoute && !pitOnDirectRoute)
							this.doorChaseNoProgressTicks = Math.min(20, this.doorChaseNoProgressTicks + 2);
					}
				}
		}
		tickDoorChaseStuckBreaking(target, verticallySeparated, hazardousDirectRoute, pitOnDirectRoute);
		// Local recovery runs at most every 10 ticks and only on level, hazard-free, pit-free
		// ground.
		if (!verticallySeparated && !hazardousDirectRoute && !pitOnDirectRoute &&
				(this.doorChaseNoProgressTicks >= 35 || this.doorChaseStuckTicks >= 18) &&
				this.f_19797_ % 10 == 0 && tryQuadrupedalChaseLocalRecovery(target)) {
			// Eleven sits just under the 12-tick break threshold. Re-sampling position and
			// distance makes the watchdog measure progress from the recovered spot.
			this.doorChaseNoProgressTicks = 11;
			this.doorChaseStuckTicks = 0;
			this.doorChaseLastProgressPos = m_20182_();
			this.doorChaseLastSampleDistance = m_20270_(target);
			this.doorChaseLastProgressSampleTick = this.f_19797_;
		}
		applyQuadrupedalAttack(target);
	}

	private boolean tickQuadrupedalElevatedTargetApproach(ServerPlayer target) {
		double verticalDelta = target.m_20186_() - m_20186_();
		// The first tick of an elevated approach drops the current path and the cached ladder.
		if (!this.elevatedApproachActive) {
			this.elevatedApproachActive = true;
			this.elevatedNormalRouteAvailable = false;
			m_21573_().m_26573_();
			this.doorChaseCachedLadder = null;
		}
		this.doorChaseNoProgressTicks = 0;
		this.doorChaseStuckTicks = 0;
		m_274367_(1.05F);
		if (isWallClimbing()) {
			if (tryQuadrupedalClimbTopOut(target)) {
				stopWallClimb();
				this.elevatedApproachActive = false;
				m_21573_().m_26573_();
				return false;
			}
			if (tickQuadrupedalWallClimb(target, verticalDelta))
				return true;
			stopWallClimb();
			// The height gap is measured again because the failed climb may have moved this
			// entity.
			if (target.m_20186_() - m_20186_() < 4.0D)
				return false;
		}
		if (verticalDelta < 4.0D)
			return false;
		// Climbing starts when the flag is set or a climbable wall lies toward the target.
		boolean wallAhead = (this.f_19862_ || hasQuadrupedalClimbWallToward(target));
		if (wallAhead) {
			startWallClimb(target);
			return tickQuadrupedalWallClimb(target, verticalDelta);
		}
		m_21573_().m_26573_();
		m_21566_().m_6849_(target.m_20185_(), m_20186_(), target
				.m_20189_(), 0.9D);
		return true;
	}

	private boolean canUseWideDirectHorizontalApproach(ServerPlayer target, double stopShortOfTarget) {
		double dx = target.m_20185_() - m_20185_();
		double dz = target.m_20189_() - m_20189_();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		// Below 0.2 the target is treated as reached, and no direction is derived.
		if (horizontal < 0.2D)
			return true;
		// The probe covers the horizontal gap minus the stop-short margin, clamped to 0..9. For
		// example, a gap of 5.0 with a stop-short of 1.5 gives a probe of 3.5, sampled at 0.6,
		// 1.2, 1.8, 2.4 and 3.0.
		double probe = Math.min(9.0D, Math.max(0.0D, horizontal - Math.max(0.0D, stopShortOfTarget)));
		if (probe <= 0.15D)
			return true;
		double inv = 1.0D / horizontal;
		double dirX = dx * inv;
		double dirZ = dz * inv;
		AABB body = m_20191_().m_165897_(0.06D, 0.04D, 0.06D);
		ServerLevel level = (ServerLevel) this.m_9236_();
		// The 0.001 slack keeps a sample that lands on the probe end despite accumulated rounding
		// from repeated 0.6 steps.
		for (double distance = 0.6D; distance <= probe + 0.001D; distance += 0.6D) {
			double x = m_20185_() + dirX * distance;
			double z = m_20189_() + dirZ * distance;
			AABB moved = body.m_82386_(dirX * distance, 0.0D, dirZ * distance);
			if (!m_9236_().m_45756_(this, moved))
				return false;
			// The ground under each step must be solid and free of hazards
			BlockPos support = BlockPos.m_274561_(x, m_20186_() - 0.12D, z);
			BlockState supportState = level.m_8055_(support);
			if (supportState.m_60812_(level, support).m_83281_())
				return false;
			if (isDoorChaseHazardBlock(level, support) || isDoorChaseHazardBlock(level, support
					.m_7494_()))
				return false;
		}
		return true;
	}

	private double horizontalDistanceTo(Entity target) {
		double dx = target.m_20185_() - m_20185_();
		double dz = target.m_20189_() - m_20189_();
		return Math.sqrt(dx * dx + dz * dz);
	}

	private void startWallClimb(ServerPlayer target) {
		if (!isWallClimbing()) {
			this.f_19804_.m_135381_(DATA_WALL_CLIMBING, Boolean.TRUE);
			this.f_19804_.m_135381_(DATA_WALL_CLIMB_START_TICK, this.f_19797_);
			this.wallClimbTargetStartY = target.m_20186_();
		}
		m_21573_().m_26573_();
		m_20242_(true);
		// While climbing, this value is 0.6 in place of the chase's 1.05.
		m_274367_(0.6F);
	}

	private void stopWallClimb() {
		if (this.f_19804_ != null && ((Boolean) this.f_19804_.m_135370_(DATA_WALL_CLIMBING)).booleanValue())
			this.f_19804_.m_135381_(DATA_WALL_CLIMBING, Boolean.FALSE);
		this.wallClimbTargetStartY = Double.NaN;
		m_20242_(false);
		// The 1.05 value used by the chase is restored only while the chase phase is active.
		if (isEncounterActive() && getEncounterPhase() == 4)
			m_274367_(1.05F);
	}

	private boolean tickQuadrupedalWallClimb(ServerPlayer target, double verticalDelta) {
		// A NaN start height skips this check. Otherwise the climb aborts once the target has
		// dropped more than 1.25 below where it stood when climbing began.
		if (Double.isFinite(this.wallClimbTargetStartY) && target
				.m_20186_() < this.wallClimbTargetStartY - 1.25D)
			return false;
		// The climb also aborts if the target is more than 0.65 below or more than 6 blocks away
		// horizontally.
		if (verticalDelta < -0.65D || horizontalDistanceTo(target) > 6.0D)
			return false;
		if (!this.f_19862_ && !hasQuadrupedalClimbWallToward(target))
			return false;
		m_21573_().m_26573_();
		m_20242_(true);
		m_6862_(false);
		this.f_19789_ = 0.0F;
		double dx = target.m_20185_() - m_20185_();
		double dz = target.m_20189_() - m_20189_();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		double pushX = 0.0D;
		double pushZ = 0.0D;
		// Direction and yaw are only derived above 1.0E-4, which avoids dividing by a near-zero
		// length. Directly below the target only the upward push applies.
		if (horizontal > 1.0E-4D) {
			pushX = dx / horizontal * 0.09D;
			pushZ = dz / horizontal * 0.09D;
			float wantedYaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232D) - 90.0F;
			float climbYaw = Mth.m_14148_(m_146908_(), wantedYaw, 14.0F);
			m_146922_(climbYaw);
			m_5618_(climbYaw);
		}
		updateQuadrupedalHeadTracking(target);
		// Each tick pushes 0.09 toward the target and 0.38 upward.
		m_20334_(pushX, 0.38D, pushZ);
		return true;
	}

	// Looks for a safe, well-supported ledge toward the target to step onto at the top of a wall
	private boolean tryQuadrupedalClimbTopOut(ServerPlayer target) {
		// Topping out is only tried once the target is at most 1.05 above.
		if (!isWallClimbing() || target.m_20186_() - m_20186_() > 1.05D)
			return false;
		ServerLevel level = (ServerLevel) m_9236_();
		double dx = target.m_20185_() - m_20185_();
		double dz = target.m_20189_() - m_20189_();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		if (horizontal < 0.1D || horizontal > 3.35D)
			return false;
		double dirX = dx / horizontal;
		double dirZ = dz / horizontal;
		double halfWidth = m_20205_() / 2.0D;
		double bodyHeight = m_20206_();
		// The nominal step of 1.45 is tried first, then the nearer and farther alternatives.
		for (double step : new double[]{1.45D, 1.15D, 1.8D, 0.85D}) {
			double x = m_20185_() + dirX * step;
			double z = m_20189_() + dirZ * step;
			BlockPos under = BlockPos.m_274561_(x, target.m_20186_() - 0.15D, z);
			BlockState floor = level.m_8055_(under);
			if (!floor.m_60819_().m_76178_() || !floor.m_60783_(level, under, Direction.UP) ||
					isDoorChaseHazardBlock(level, under))
				continue;
			double landingY = under.m_123342_() + 1.0D;
			// Landings must lie between 0.45 below and 1.15 above the current height.
			if (landingY < m_20186_() - 0.45D || landingY > m_20186_() + 1.15D)
				continue;
			AABB landing = new AABB(x - halfWidth, landingY, z - halfWidth, x + halfWidth, landingY + bodyHeight,
					z + halfWidth);
			if (!level.m_45756_(this, landing))
				continue;
			int supports = 0;
			// This samples a 3x3 grid at 0.75 spacing under the landing. At least 5 of the 9
			// points must be supporting.
			for (double sx : new double[]{-0.75D, 0.0D, 0.75D}) {
				for (double sz : new double[]{-0.75D, 0.0D, 0.75D}) {
					BlockPos below = BlockPos.m_274561_(x + sx, landingY - 0.1D, z + sz);
					if (level.m_8055_(below).m_60783_(level, below, Direction.UP))
						supports++;
				}
			}
			if (supports >= 5) {
				m_6034_(x, landingY, z);
				m_20242_(false);
				m_20256_(Vec3.f_82478_);
				this.f_19789_ = 0.0F;
				return true;
			}
		}
		return false;
	}
}
