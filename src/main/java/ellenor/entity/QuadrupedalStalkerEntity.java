package ellenor.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;
import ellenor.init.ElleNorModEntities;

/**
 * Encounter bookkeeping lives in static fields, so it is shared by every instance and every level
 * in the running process rather than held per entity.
 */
@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster {

	/**
	 * The phase travels to clients as a plain int through DATA_PHASE, so these values must stay
	 * the same on both sides and must not be renumbered.
	 */
	public static final int PHASE_IDLE_SHELL = 0;
	public static final int PHASE_STALK = 1;
	public static final int PHASE_TRIGGER_DELAY = 2;
	public static final int PHASE_TRIGGER = 3;
	public static final int PHASE_CHASE = 4;
	public static final int PHASE_DOOR_LURE = 5;
	public static final int PHASE_CAVE_PEEK = 6;
	public static final int PHASE_CAVE_SEEN = 7;
	public static final int PHASE_CAVE_HIDE = 8;

	/**
	 * Every accessor declared here needs a default registered in m_8097_ below; each of the six
	 * has one there.
	 */
	private static final EntityDataAccessor<Boolean> DATA_ENCOUNTER_ACTIVE = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_PHASE_START_TICK = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_STALK_MOVING = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> DATA_WALL_CLIMBING = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> DATA_WALL_CLIMB_START_TICK = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);

	private static final double ENCOUNTER_SPAWN_DISTANCE = 35.0D;
	private static final int ENCOUNTER_VERTICAL_SEARCH = 16;
	private static final int ENCOUNTER_SPAWN_ATTEMPTS = 24;

	/**
	 * 1800 ticks is 90 seconds at 20 ticks per second.
	 */
	private static final int STALK_LIFETIME_TICKS = 1800;
	private static final double TRIGGER_DISTANCE = 6.0D;
	private static final int TRIGGER_DELAY_TICKS = 20;
	private static final int TRIGGER_ANIMATION_TICKS = 4;
	private static final int CHASE_DURATION_TICKS = 30 * 20; // 30 seconds
	private static final int CAVE_CHASE_DURATION_TICKS = 45 * 20; // 45 seconds
	/**
	 * 21600 to 26400 ticks is 18 to 22 minutes; the later range, 18000 to 24000, is 15 to 20
	 * minutes.
	 */
	private static final long FIRST_MIN_DELAY_TICKS = 21600L;
	private static final long FIRST_MAX_DELAY_TICKS = 26400L;
	private static final long MIN_DELAY_TICKS = 18000L;
	private static final long MAX_DELAY_TICKS = 24000L;
	/**
	 * 3600 ticks is 3 minutes.
	 */
	private static final long FAILED_SPAWN_RETRY_TICKS = 3600L;

	private static final double STALK_MOVEMENT_ATTRIBUTE = 0.29D;
	private static final float STALK_STEP_HEIGHT = 1.05F;
	private static final double STALK_NAVIGATION_SPEED = 0.92D;
	private static final int STALK_LOOK_AWAY_FREEZE_TICKS = 20;
	private static final double STALK_LOOK_DISTANCE = 64.0D;
	/**
	 * Each exit angle is wider than its matching enter angle (38 vs 52 yaw, 28 vs 40 pitch). Keep
	 * exit above enter, or a view sitting right on the boundary would flip the state every tick.
	 */
	private static final float STALK_GAZE_ENTER_YAW_DEGREES = 38.0F;
	private static final float STALK_GAZE_EXIT_YAW_DEGREES = 52.0F;
	private static final float STALK_GAZE_ENTER_PITCH_DEGREES = 28.0F;
	private static final float STALK_GAZE_EXIT_PITCH_DEGREES = 40.0F;
	private static final double STALK_GAZE_HORIZONTAL_PADDING = 0.30D;
	private static final double STALK_GAZE_VERTICAL_PADDING = 0.25D;
	private static final int STALK_REPATH_INTERVAL_TICKS = 20;
	private static final int STALK_FAILED_PATH_RETRY_TICKS = 12;
	private static final int STALK_PATH_REACH_ACCURACY = 4;
	private static final int STALK_PROGRESS_SAMPLE_TICKS = 10;
	private static final int STALK_NO_PROGRESS_REPATH_TICKS = 30;
	/**
	 * This is a squared distance: 0.035 * 0.035 = 0.001225, so a sample counts as progress once
	 * the entity has moved about 0.035 blocks.
	 */
	private static final double STALK_PROGRESS_MIN_MOVE_SQR = 0.0012250000000000002D;
	/**
	 * Squared, to compare against squared distances: 3 blocks gives 9.
	 */
	private static final double STALK_TARGET_REPATH_MOVE_SQR = 3.0D * 3.0D;
	private static final double[] STALK_APPROACH_RADII = new double[] { 5.25D, 7.25D };
	private static final int STALK_APPROACH_SAMPLES = 8;
	private static final int STALK_LOCAL_ESCAPE_SAMPLES = 12;
	private static final double[] STALK_LOCAL_ESCAPE_RADII = new double[] { 3.0D, 5.0D };
	private static final int DOOR_CHASE_LOCAL_RECOVERY_TRIGGER_TICKS = 35;
	private static final int DOOR_CHASE_LOCAL_RECOVERY_INTERVAL_TICKS = 10;
	private static final double[] DOOR_CHASE_LOCAL_RECOVERY_RADII = new double[] { 3.0D, 5.0D, 7.0D };
	private static final int DOOR_CHASE_LOCAL_RECOVERY_SAMPLES = 12;
	private static final float STALK_HEAD_MAX_YAW = 52.0F;
	private static final float STALK_HEAD_MAX_PITCH = 35.0F;
	private static final float STALK_HEAD_TURN_SPEED = 8.0F;
	private static final float STALK_STATIONARY_BODY_TURN_SPEED = 6.0F;
	private static final float STALK_STATIONARY_BODY_EASE_FACTOR = 0.45F;
	private static final float STALK_STATIONARY_BODY_SNAP_EPSILON = 0.75F;
	private static final double DOOR_CHASE_MOVEMENT_ATTRIBUTE = 0.5142857142857142D;
	private static final double DOOR_CHASE_CATCHUP_MOVEMENT_ATTRIBUTE = 0.7999999999999999D;
	private static final double DOOR_CHASE_WATER_SWIM_SPEED = 0.14857142857142858D;
	private static final double DOOR_CHASE_WATER_SURFACE_LIFT = 0.035D;
	private static final double DOOR_CHASE_WATER_SUBMERGED_LIFT = 0.095D;
	private static final double DOOR_CHASE_CATCHUP_TRIGGER_DISTANCE = 13.0D;
	private static final double DOOR_CHASE_CATCHUP_END_DISTANCE = 7.0D;
	private static final int DOOR_CHASE_CATCHUP_DURATION_TICKS = 30;
	private static final int DOOR_CHASE_CATCHUP_COOLDOWN_TICKS = 80;
	private static final double DOOR_CHASE_HAZARD_SCAN_RANGE = 8.0D;
	private static final double DOOR_CHASE_PIT_SCAN_RANGE = 4.5D;
	private static final double DOOR_CHASE_PIT_DETOUR_SIDE_DISTANCE = 1.25D;
	private static final double DOOR_CHASE_PIT_DETOUR_FORWARD_DISTANCE = 0.35D;
	private static final int DOOR_CHASE_BREAK_LIMIT = 20;
	private static final int DOOR_CHASE_BREAK_BURST_LIMIT = 3;
	private static final int DOOR_CHASE_BREAK_COOLDOWN_TICKS = 14;
	private static final int DOOR_CHASE_STUCK_TICKS_TO_BREAK = 12;
	private static final int DOOR_CHASE_OCCLUDED_REPATH_INTERVAL_TICKS = 10;
	private static final int DOOR_CHASE_PROGRESS_SAMPLE_TICKS = 5;
	private static final int DOOR_CHASE_NO_PROGRESS_REPATH_TICKS = 25;
	private static final int DOOR_CHASE_NO_PROGRESS_BREAK_TICKS = 20;
	private static final double DOOR_CHASE_PROGRESS_MIN_GAIN = 0.30D;
	private static final int DOOR_CHASE_DOOR_SCAN_INTERVAL_TICKS = 4;
	private static final int DOOR_CHASE_LOCAL_EXIT_TRIGGER_TICKS = 10;
	private static final int DOOR_CHASE_LOCAL_EXIT_SEARCH_RADIUS = 6;
	private static final int DOOR_CHASE_LOCAL_EXIT_VERTICAL_SEARCH = 2;
	private static final double DOOR_CHASE_DIRECT_BARRIER_RANGE = 2.8D;
	private static final double DOOR_CHASE_VERTICAL_PATHING_THRESHOLD = 0.8D;
	private static final double DOOR_CHASE_ELEVATED_APPROACH_MAX_DELTA = 12.0D;
	private static final double DOOR_CHASE_ELEVATED_GROUND_OFFSET = 2.75D;
	private static final int DOOR_CHASE_ELEVATED_PATH_CHECK_INTERVAL_TICKS = 20;
	private static final double DOOR_CHASE_WALL_CLIMB_MIN_VERTICAL_DELTA = 4.0D;
	private static final double DOOR_CHASE_WALL_CLIMB_START_HORIZONTAL_DISTANCE = 4.25D;
	private static final double DOOR_CHASE_WALL_CLIMB_SPEED = 0.38D;
	private static final double DOOR_CHASE_WALL_CLIMB_PUSH = 0.09D;
	private static final float DOOR_CHASE_CHASE_STEP_HEIGHT = 1.05F;
	private static final float DOOR_CHASE_VERTICAL_RECOVERY_STEP_HEIGHT = 1.05F;
	private static final int DOOR_CHASE_VERTICAL_RECOVERY_TRIGGER_TICKS = 20;
	private static final int DOOR_CHASE_PIT_RECOVERY_GRACE_TICKS = 50;
	private static final int DOOR_CHASE_PIT_BREAK_COOLDOWN_TICKS = 6;
	private static final int DOOR_CHASE_LADDER_SEARCH_RADIUS = 7;
	private static final int DOOR_CHASE_LADDER_VERTICAL_SEARCH = 12;
	private static final double DOOR_CHASE_LADDER_APPROACH_DISTANCE = 1.35D;
	private static final double DOOR_CHASE_LADDER_CLIMB_SPEED = 0.24D;
	private static final float CHASE_ATTACK_DAMAGE = 5.0F;
	private static final int CHASE_ATTACK_INTERVAL_TICKS = 20;
	/**
	 * 600 ticks of lifetime, with the reminder at 420 ticks (21 seconds).
	 */
	private static final int DOOR_LURE_LIFETIME_TICKS = 30 * 20;
	private static final int DOOR_LURE_REMINDER_TICKS = 21 * 20;
	private static final int DOOR_LURE_HELLO_REMINDER_CHANCE = 6;
	private static final float DOOR_LURE_DAMAGE = 5.0F;
	/**
	 * 1200 ticks is 60 seconds; the seen-voice window is 2 * 20 + 4 = 44 ticks, or 2.2 seconds.
	 */
	private static final int CAVE_PEEK_LIFETIME_TICKS = 60 * 20;
	private static final int CAVE_SEEN_VOICE_TICKS = 2 * 20 + 4;
	private static final int CAVE_HIDE_TICKS = 7;
	private static final int CAVE_PEEK_CARVE_ATTEMPTS = 8;
	private static final double CAVE_PEEK_MIN_DISTANCE = 16.0D;
	private static final double CAVE_PEEK_MAX_DISTANCE = 30.0D;
	private static final int CAVE_PEEK_VERTICAL_SEARCH = 6;
	private static final double CAVE_PEEK_PROXIMITY_HIDE_DISTANCE = 6.0D;
	private static final double CAVE_PEEK_LOOK_DISTANCE = 64.0D;
	private static final double CAVE_PEEK_LOOK_HIT_RADIUS = 0.72D;
	private static final float CAVE_PEEK_HEAD_MAX_YAW = 22.0F;
	private static final float CAVE_PEEK_HEAD_MAX_PITCH = 18.0F;
	private static final float CAVE_PEEK_HEAD_TURN_SPEED = 2.5F;
	private static final double CAVE_PEEK_BYPASS_FRONT_DOT = 0.12D;
	private static final double CAVE_PEEK_BYPASS_DISTANCE = 8.0D;
	private static final int CAVE_MIN_SURFACE_DEPTH = 5;
	private static final int CAVE_ROOF_SCAN_MAX_HEIGHT = 192;

	/**
	 * 160 ticks is 8 seconds of warning after a peek; the general warning is 400 ticks, or 20
	 * seconds.
	 */
	private static final int CAVE_POST_PEEK_WARNING_TICKS = 8 * 20;
	private static final int CAVE_WARNING_TICKS = 20 * 20;
	private static final int CAVE_CHASE_POSITION_ATTEMPTS = 40;
	private static final int CAVE_CHASE_PATH_TEST_LIMIT = 12;
	private static final double CAVE_CHASE_MIN_DISTANCE = 32.0D;
	private static final double CAVE_CHASE_MAX_DISTANCE = 55.0D;
	private static final int CAVE_CHASE_VERTICAL_SEARCH = 64;
	private static final int CAVE_CHASE_VERTICAL_SEARCH_UP = 24;
	private static final int CAVE_WARNING_SPACE_RECHECK_TICKS = 5 * 20;
	private static final int CAVE_DEFERRED_STILL_RECHECK_TICKS = 30 * 20;
	/**
	 * Squared block distance, so 4 means the player moved at least 2 blocks.
	 */
	private static final int CAVE_DEFERRED_MOVED_BLOCKS_SQR = 2 * 2;
	private static final int CAVE_FAKEOUT_CHANCE = 4;
	/**
	 * Cave timings are in ticks: first 6 to 10 minutes (7200 to 12000), repeats 12 to 18 minutes
	 * (14400 to 21600), failed retry 2 minutes (2400).
	 */
	private static final int CAVE_FIRST_MIN_CAVE_TIME_TICKS = 6 * 60 * 20;
	private static final int CAVE_FIRST_MAX_CAVE_TIME_TICKS = 10 * 60 * 20;
	private static final int CAVE_REPEAT_MIN_CAVE_TIME_TICKS = 12 * 60 * 20;
	private static final int CAVE_REPEAT_MAX_CAVE_TIME_TICKS = 18 * 60 * 20;
	private static final int CAVE_FAILED_RETRY_CAVE_TIME_TICKS = 2 * 60 * 20;
	private static final String CAVE_SEEN_TAG = "StalkerCaveEncounterSeenBefore";

	/**
	 * Long.MIN_VALUE lies below any real game time.
	 */
	private static long nextEncounterAttemptGameTime = Long.MIN_VALUE;
	private static UUID activeEncounterUUID;
	private static UUID activeDoorLureUUID;
	/**
	 * These are plain HashMaps with no synchronization, so every access has to stay on one thread.
	 * Entries are keyed by player UUID.
	 */
	private static final Map<UUID, Integer> caveEligibleTicksByPlayer = new HashMap<>();
	private static final Map<UUID, Integer> nextCaveAttemptAtEligibleTicks = new HashMap<>();
	private static final Map<UUID, PendingCaveSequence> pendingCaveSequences = new HashMap<>();
	private static long lastCaveSchedulerGameTime = Long.MIN_VALUE;
	/**
	 * Ties a pending cave sequence to one dimension. The dimension is fixed at creation, while the
	 * timing and progress fields change as the sequence advances.
	 */
	private static final class PendingCaveSequence {
		final ResourceKey<Level> dimension;
		long warningStartGameTime;
		long chaseSpawnGameTime;
		long nextSpacePrecheckGameTime;
		boolean warningStarted;
		boolean warningCompleted;
		BlockPos lastWarningPlayerBlock;
		BlockPos lastFullSpaceProbePlayerBlock;
		/**
		 * Half of Long.MIN_VALUE keeps the value "long ago" while leaving room to subtract it from
		 * a real game time without overflowing a long.
		 */
		long lastFullSpaceProbeGameTime = Long.MIN_VALUE / 2;
		boolean testSequence;

		PendingCaveSequence(ResourceKey<Level> dimension, long warningStartGameTime, long chaseSpawnGameTime) {
			this.dimension = dimension;
			this.warningStartGameTime = warningStartGameTime;
			this.chaseSpawnGameTime = chaseSpawnGameTime;
		}
	}
	private UUID encounterTargetUUID;
	private int encounterStartTick;
	private int chaseStartTick;
	/**
	 * Half of Integer.MIN_VALUE means tickCount - lastAttackTick cannot overflow, and on the first
	 * check the difference is already far past any interval.
	 */
	private int lastAttackTick = Integer.MIN_VALUE / 2;
	private int stalkLookAwayFreezeTicks = 0;
	private boolean stalkObserved = false;
	private int stalkNoProgressTicks = 0;
	private int stalkLastProgressSampleTick = 0;
	private Vec3 stalkLastProgressPos = Vec3.f_82478_;
	private int nextStalkPathAttemptTick = 0;
	private BlockPos stalkLastPathTarget;
	private BlockPos doorLurePrimaryDoor;
	private BlockPos doorLureSecondaryDoor;
	private Set<Long> doorLureInteriorRegion = Set.of();
	private int doorLureStartTick = 0;
	private boolean doorLureReminderPlayed = false;
	private int cavePeekStartTick = 0;
	private boolean cavePeekSeenBeforeAtTrigger = false;
	private boolean cavePeekShouldScheduleFollowup = false;
	private BlockPos cavePeekCoverPos;
	private Direction cavePeekFrontDir;
	private boolean caveChaseMode = false;
	private int doorChaseBlocksBroken = 0;
	private int doorChaseBreakCooldownTicks = 0;
	private int doorChaseStuckTicks = 0;
	private int doorChaseNoProgressTicks = 0;
	private int doorChaseCatchupTicks = 0;
	private int doorChaseCatchupCooldownTicks = 0;
	private int doorChasePitDetourSide = 0;
	private Direction doorChasePitEscapeDirection;
	private BlockPos doorChasePitStepTarget;
	private int doorChasePitRecoveryTicks = 0;
	private int doorChaseLastProgressSampleTick = 0;
	/**
	 * Any measured distance compares below infinity, so the first sample always has something to
	 * compare against.
	 */
	private double doorChaseLastSampleDistance = Double.POSITIVE_INFINITY;
	private Vec3 doorChaseLastProgressPos = Vec3.f_82478_;
	private int nextDoorChaseElevatedPathCheckTick = 0;
	private boolean elevatedApproachActive = false;
	private boolean elevatedNormalRouteAvailable = false;
	/**
	 * NaN means unset. Every comparison with NaN is false, so test it with Double.isNaN rather
	 * than with == or <.
	 */
	private double wallClimbTargetStartY = Double.NaN;
	private int nextDoorChaseLadderSearchTick = 0;
	private BlockPos doorChaseCachedLadder;

	/**
	 * The packet contents are not read; the entity is built from the registered type just as the
	 * other constructor builds it.
	 */
	public QuadrupedalStalkerEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ElleNorModEntities.QUADRUPEDAL_STALKER.get(), world);
	}

	public QuadrupedalStalkerEntity(EntityType<QuadrupedalStalkerEntity> type, Level world) {
		super(type, world);
		this.m_274367_(0.6F);
		// A negative malus keeps the path off lava and damaging fire completely. Dangerous fire
		// stays walkable, but at a cost of 8.
		this.m_21441_(BlockPathTypes.LAVA, -1.0F);
		this.m_21441_(BlockPathTypes.DAMAGE_FIRE, -1.0F);
		this.m_21441_(BlockPathTypes.DANGER_FIRE, 8.0F);
		this.f_21364_ = 0;
		this.m_21557_(true);
		this.m_21530_();
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_ENCOUNTER_ACTIVE, false);
		this.f_19804_.m_135372_(DATA_PHASE, PHASE_IDLE_SHELL);
		this.f_19804_.m_135372_(DATA_PHASE_START_TICK, 0);
		this.f_19804_.m_135372_(DATA_STALK_MOVING, false);
		this.f_19804_.m_135372_(DATA_WALL_CLIMBING, false);
		this.f_19804_.m_135372_(DATA_WALL_CLIMB_START_TICK, 0);
	}

	/**
	 * A modded entity is spawned on clients through Forge's spawning packet.
	 */
	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	@Override
	public boolean m_6785_(double distanceToClosestPlayer) {
		return false;
	}

	@Override
	protected boolean m_8028_() {
		return false;
	}

	@Override
	public boolean m_6935_(Player player) {
		return true;
	}

	@Override
	public boolean m_6063_() {
		return false;
	}

	@Override
	public boolean m_6094_() {
		return false;
	}

	/**
	 * Empty override: the inherited behavior never runs.
	 */
	@Override
	protected void m_7324_(Entity entity) {
	}

	/**
	 * Empty override: the inherited behavior never runs.
	 */
	@Override
	protected void m_6138_() {
	}

	/**
	 * Skips the inherited behavior only while an encounter is active and in the chase phase.
	 */
	@Override
	protected void m_6135_() {
		if (isEncounterActive() && getEncounterPhase() == PHASE_CHASE) {
			return;
		}
		super.m_6135_();
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// Read once, before any checks, so each branch below sees the same phase.
		boolean vulnerableChase = isEncounterActive() && getEncounterPhase() == PHASE_CHASE;
		// Iron golem damage and the listed damage types are refused in every phase. These checks
		// come first, so they also win during the chase.
		if (source.m_7639_() instanceof IronGolem)
			return false;
		if (source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268671_) || source.m_276093_(DamageTypes.f_268585_) || source.m_276093_(DamageTypes.f_268722_))
			return false;
		// Player-driven damage only lands during the chase; otherwise it just plays the hurt effect
		if (source.m_7640_() instanceof AbstractArrow || source.m_7640_() instanceof Player || source.m_276093_(DamageTypes.f_268714_) || source.m_276093_(DamageTypes.f_268565_) || source.m_276093_(DamageTypes.f_268448_)) {
			if (vulnerableChase) {
				return super.m_6469_(source, amount);
			}
			// The hurt effect is broadcast only on the server and only for a positive amount, so
			// zero-damage hits stay silent.
			if (!this.m_9236_().f_46443_ && amount > 0.0F) {
				this.m_9236_().m_7605_(this, (byte) 2);
			}
			return false;
		}
		// Any other source lands in every phase.
		return super.m_6469_(source, amount);
	}

	@Override
	public boolean m_6128_() {
		return true;
	}

	/**
	 * On the server, clears the target player's message with an empty component before the normal
	 * handling runs.
	 */
	@Override
	public void m_6667_(DamageSource source) {
		if (!this.m_9236_().f_46443_ && this.encounterTargetUUID != null && this.m_9236_() instanceof ServerLevel level) {
			ServerPlayer target = level.m_7654_().m_6846_().m_11259_(this.encounterTargetUUID);
			// The UUID lookup can return null, for example when the player is not online, and then
			// nothing is sent.
			if (target != null)
				target.m_5661_(Component.m_237119_(), true);
		}
		super.m_6667_(source);
	}

}
