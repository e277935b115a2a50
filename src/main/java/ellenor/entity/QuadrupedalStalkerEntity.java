/*
 * Runs one hostile mob through several scripted encounters, each aimed at a single target player.
 * One is a distant stalk that freezes while watched and turns into a timed chase once close.
 * Another is a door lure, and a third is a cave peek that can lead to a delayed cave chase. The
 * static onServerTick drives the schedulers: it picks players and calls trySpawnEncounter,
 * trySpawnCavePeeker, or the pending cave sequences, which call trySpawnCaveChase. Each live
 * entity's m_8119_ calls tickEncounter, which dispatches on the synced phase to the stalk,
 * trigger, chase, door-lure and cave-peek handlers. Static fields hold the active encounter and
 * door-lure UUIDs plus per-player cave timers and sequences, so every instance and the command
 * handlers share them, while m_7380_ and m_7378_ save elapsed counts to rebuild the timers.
 */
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import ellenor.init.ElleNorModSounds;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundEntityPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import ellenor.ElleNorMod;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import net.minecraft.world.level.levelgen.Heightmap;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster {

	/**
	 * Values stored in DATA_PHASE. The stalk route advances 1, 2, 3, 4 through tickEncounter. The
	 * cave route goes from 6 either to 7 and then 8, or straight to 8 when bypassed. Phase 5 is
	 * entered only through startDoorLure. Phase 0 is the default seeded in m_8097_ before any
	 * start method runs.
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
	 * Six synced values registered on this class through m_135353_. m_8097_ seeds all six, the
	 * start methods and setEncounterPhase change them with m_135381_, and getAnimationName and
	 * getAnimationSeconds read them. That way the animation choice and timing depend only on these
	 * values, not on server-only fields.
	 */
	private static final EntityDataAccessor<Boolean> DATA_ENCOUNTER_ACTIVE = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_PHASE_START_TICK = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_STALK_MOVING = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> DATA_WALL_CLIMBING = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> DATA_WALL_CLIMB_START_TICK = SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);

	/**
	 * trySpawnEncounter tries ENCOUNTER_SPAWN_ATTEMPTS random angles on a ring exactly this far
	 * from the target horizontally. findStandingY then searches ENCOUNTER_VERTICAL_SEARCH blocks
	 * downward first and then upward for a standing height.
	 */
	private static final double ENCOUNTER_SPAWN_DISTANCE = 35.0D;
	private static final int ENCOUNTER_VERTICAL_SEARCH = 16;
	private static final int ENCOUNTER_SPAWN_ATTEMPTS = 24;

	/**
	 * All durations are in ticks. The code's own "30 * 20 // 30 seconds" sets 20 ticks per second,
	 * so STALK_LIFETIME_TICKS gives a stalk 90 seconds and the trigger delay lasts one second
	 * before the four-tick trigger animation.
	 */
	private static final int STALK_LIFETIME_TICKS = 1800;
	private static final double TRIGGER_DISTANCE = 6.0D;
	private static final int TRIGGER_DELAY_TICKS = 20;
	private static final int TRIGGER_ANIMATION_TICKS = 4;
	private static final int CHASE_DURATION_TICKS = 30 * 20; // 30 seconds
	private static final int CAVE_CHASE_DURATION_TICKS = 45 * 20; // 45 seconds
	/**
	 * The first encounter after start-up waits 21600 to 26400 ticks, which is 18 to 22 minutes.
	 * Later ones wait 18000 to 24000 ticks, 15 to 20 minutes, and a failed spawn retries after
	 * 3600 ticks (3 minutes). randomDelay draws between these bounds inclusively.
	 */
	private static final long FIRST_MIN_DELAY_TICKS = 21600L;
	private static final long FIRST_MAX_DELAY_TICKS = 26400L;
	private static final long MIN_DELAY_TICKS = 18000L;
	private static final long MAX_DELAY_TICKS = 24000L;
	private static final long FAILED_SPAWN_RETRY_TICKS = 3600L;

	/**
	 * startEncounter writes STALK_MOVEMENT_ATTRIBUTE into attribute f_22279_, and
	 * STALK_NAVIGATION_SPEED is the speed passed to stalk paths and to direct move-control
	 * targets. After the player's gaze leaves, the stalker stays frozen for
	 * STALK_LOOK_AWAY_FREEZE_TICKS.
	 */
	private static final double STALK_MOVEMENT_ATTRIBUTE = 0.29D;
	private static final float STALK_STEP_HEIGHT = 1.05F;
	private static final double STALK_NAVIGATION_SPEED = 0.92D;
	private static final int STALK_LOOK_AWAY_FREEZE_TICKS = 20;
	private static final double STALK_LOOK_DISTANCE = 64.0D;
	/**
	 * Hysteresis for isStalkObserved. A stalker not yet observed must sit within 38 degrees of yaw
	 * and 28 degrees of pitch of the player's view. Once it is observed, or during the look-away
	 * freeze, the limits widen to 52 and 40, so a gaze resting near the edge does not flicker
	 * between frozen and moving.
	 */
	private static final float STALK_GAZE_ENTER_YAW_DEGREES = 38.0F;
	private static final float STALK_GAZE_EXIT_YAW_DEGREES = 52.0F;
	private static final float STALK_GAZE_ENTER_PITCH_DEGREES = 28.0F;
	private static final float STALK_GAZE_EXIT_PITCH_DEGREES = 40.0F;
	/**
	 * Extra half-size added to the bounding box before it is turned into an angular allowance.
	 * Wider padding makes the stalker count as seen from further off-center, especially up close,
	 * where atan2 of the half size grows.
	 */
	private static final double STALK_GAZE_HORIZONTAL_PADDING = 0.30D;
	private static final double STALK_GAZE_VERTICAL_PADDING = 0.25D;
	/**
	 * A stalk path is rebuilt at most every 20 ticks. After an attempt that leaves no path, the
	 * next one waits 12 ticks. Reach accuracy 4 is passed when pathing to the target itself or to
	 * its block.
	 */
	private static final int STALK_REPATH_INTERVAL_TICKS = 20;
	private static final int STALK_FAILED_PATH_RETRY_TICKS = 12;
	private static final int STALK_PATH_REACH_ACCURACY = 4;
	/**
	 * Every 10 ticks the squared distance moved since the last sample is compared with
	 * STALK_PROGRESS_MIN_MOVE_SQR. While a path is active and movement falls short, the elapsed
	 * ticks are added, so three stalled samples (10+10+10 = 30) reach
	 * STALK_NO_PROGRESS_REPATH_TICKS and force a recovery repath.
	 */
	private static final int STALK_PROGRESS_SAMPLE_TICKS = 10;
	private static final int STALK_NO_PROGRESS_REPATH_TICKS = 30;
	private static final double STALK_PROGRESS_MIN_MOVE_SQR = 0.0012250000000000002D;
	/**
	 * The path target is compared as a squared block distance, so the stalker repaths once the
	 * target's block has shifted at least 3 blocks (9 squared) from the block it last pathed
	 * toward.
	 */
	private static final double STALK_TARGET_REPATH_MOVE_SQR = 3.0D * 3.0D;
	/**
	 * findBestStalkApproachPath tries 8 points on a 5.25-block ring around the target. It moves to
	 * the 7.25 ring only if no point on the inner ring produced a usable path.
	 */
	private static final double[] STALK_APPROACH_RADII = new double[] { 5.25D, 7.25D };
	private static final int STALK_APPROACH_SAMPLES = 8;
	/**
	 * findStalkLocalEscapePath samples 12 points on rings 3 and then 5 blocks around the stalker
	 * itself, used only when a forced recovery finds no approach path.
	 */
	private static final int STALK_LOCAL_ESCAPE_SAMPLES = 12;
	private static final double[] STALK_LOCAL_ESCAPE_RADII = new double[] { 3.0D, 5.0D };
	/**
	 * tickChase tries tryQuadrupedalChaseLocalRecovery only on ticks divisible by 10, and only
	 * once no-progress reaches 35 or stuck ticks reach 18. It samples 12 points per ring at radii
	 * 3, 5 and 7, stopping at the first ring that yields a path.
	 */
	private static final int DOOR_CHASE_LOCAL_RECOVERY_TRIGGER_TICKS = 35;
	private static final int DOOR_CHASE_LOCAL_RECOVERY_INTERVAL_TICKS = 10;
	private static final double[] DOOR_CHASE_LOCAL_RECOVERY_RADII = new double[] { 3.0D, 5.0D, 7.0D };
	private static final int DOOR_CHASE_LOCAL_RECOVERY_SAMPLES = 12;
	/**
	 * Head yaw stays within 52 degrees either side of the body and pitch within 35. Each tick the
	 * head turns at most 8 degrees toward its goal, so a 40-degree swing takes five ticks.
	 */
	private static final float STALK_HEAD_MAX_YAW = 52.0F;
	private static final float STALK_HEAD_MAX_PITCH = 35.0F;
	private static final float STALK_HEAD_TURN_SPEED = 8.0F;
	/**
	 * While frozen, the body turns by 45% of its remaining yaw error, capped at 6 degrees a tick.
	 * Errors of 0.75 degrees or less are left alone so the body does not jitter.
	 */
	private static final float STALK_STATIONARY_BODY_TURN_SPEED = 6.0F;
	private static final float STALK_STATIONARY_BODY_EASE_FACTOR = 0.45F;
	private static final float STALK_STATIONARY_BODY_SNAP_EPSILON = 0.75F;
	/**
	 * Chase speed values written to attribute f_22279_. The normal value equals the one in
	 * createAttributes, and tickDoorChaseCatchupBoost swaps in the catch-up value while a boost
	 * lasts. The water constants are raw per-tick velocities used by tickDoorChaseWaterPursuit
	 * instead of attribute speeds.
	 */
	private static final double DOOR_CHASE_MOVEMENT_ATTRIBUTE = 0.5142857142857142D;
	private static final double DOOR_CHASE_CATCHUP_MOVEMENT_ATTRIBUTE = 0.7999999999999999D;
	private static final double DOOR_CHASE_WATER_SWIM_SPEED = 0.14857142857142858D;
	private static final double DOOR_CHASE_WATER_SURFACE_LIFT = 0.035D;
	private static final double DOOR_CHASE_WATER_SUBMERGED_LIFT = 0.095D;
	/**
	 * Hysteresis for the catch-up boost. It starts at 13 blocks or more of horizontal distance,
	 * stops early at 7 or less, lasts at most 30 ticks, and cannot restart for 80 ticks after it
	 * begins.
	 */
	private static final double DOOR_CHASE_CATCHUP_TRIGGER_DISTANCE = 13.0D;
	private static final double DOOR_CHASE_CATCHUP_END_DISTANCE = 7.0D;
	private static final int DOOR_CHASE_CATCHUP_DURATION_TICKS = 30;
	private static final int DOOR_CHASE_CATCHUP_COOLDOWN_TICKS = 80;
	/**
	 * Hazard lanes are scanned up to 8 blocks toward the target and pit lanes up to 4.5, each
	 * capped by the real distance. The pit detour point lies 1.25 blocks to one side and 0.35
	 * forward.
	 */
	private static final double DOOR_CHASE_HAZARD_SCAN_RANGE = 8.0D;
	private static final double DOOR_CHASE_PIT_SCAN_RANGE = 4.5D;
	private static final double DOOR_CHASE_PIT_DETOUR_SIDE_DISTANCE = 1.25D;
	private static final double DOOR_CHASE_PIT_DETOUR_FORWARD_DISTANCE = 0.35D;
	/**
	 * doorChaseBlocksBroken counts against the limit of 20 for the entity's whole life, since
	 * startChase does not reset it. A single burst breaks at most 3 blocks, followed by a 14-tick
	 * cooldown.
	 */
	private static final int DOOR_CHASE_BREAK_LIMIT = 20;
	private static final int DOOR_CHASE_BREAK_BURST_LIMIT = 3;
	private static final int DOOR_CHASE_BREAK_COOLDOWN_TICKS = 14;
	/**
	 * Movement-stuck ticks must reach 12, or no-progress ticks 20, before
	 * tickDoorChaseStuckBreaking breaks anything. Occluded repaths happen on ticks divisible by
	 * 10, and a forced repath needs 25 no-progress ticks.
	 */
	private static final int DOOR_CHASE_STUCK_TICKS_TO_BREAK = 12;
	private static final int DOOR_CHASE_OCCLUDED_REPATH_INTERVAL_TICKS = 10;
	private static final int DOOR_CHASE_PROGRESS_SAMPLE_TICKS = 5;
	private static final int DOOR_CHASE_NO_PROGRESS_REPATH_TICKS = 25;
	private static final int DOOR_CHASE_NO_PROGRESS_BREAK_TICKS = 20;
	/**
	 * tickDoorChaseProgressWatchdog samples every 5 ticks. Distance to the target must shrink by
	 * at least 0.30 blocks between samples, or the elapsed ticks count as no progress.
	 */
	private static final double DOOR_CHASE_PROGRESS_MIN_GAIN = 0.30D;
	private static final int DOOR_CHASE_DOOR_SCAN_INTERVAL_TICKS = 4;
	/**
	 * Once no-progress reaches 10 while the target is hidden, tryNavigateToNearbyDoorChaseExit
	 * scans doors within 6 blocks horizontally and 2 vertically.
	 */
	private static final int DOOR_CHASE_LOCAL_EXIT_TRIGGER_TICKS = 10;
	private static final int DOOR_CHASE_LOCAL_EXIT_SEARCH_RADIUS = 6;
	private static final int DOOR_CHASE_LOCAL_EXIT_VERTICAL_SEARCH = 2;
	/**
	 * tryBreakDoorChaseDirectBarrier marches rays no further than 2.8 blocks, or the target's
	 * distance if shorter.
	 */
	private static final double DOOR_CHASE_DIRECT_BARRIER_RANGE = 2.8D;
	/**
	 * A height gap above 0.8 blocks marks the target as vertically separated, unless
	 * isDoorChaseTargetFreelyAirborne holds for it.
	 */
	private static final double DOOR_CHASE_VERTICAL_PATHING_THRESHOLD = 0.8D;
	private static final double DOOR_CHASE_ELEVATED_APPROACH_MAX_DELTA = 12.0D;
	private static final double DOOR_CHASE_ELEVATED_GROUND_OFFSET = 2.75D;
	private static final int DOOR_CHASE_ELEVATED_PATH_CHECK_INTERVAL_TICKS = 20;
	/**
	 * Wall climbing is only considered when the target is at least 4 blocks higher. Each climbing
	 * tick sets upward velocity 0.38 and a 0.09 horizontal push toward the target.
	 */
	private static final double DOOR_CHASE_WALL_CLIMB_MIN_VERTICAL_DELTA = 4.0D;
	private static final double DOOR_CHASE_WALL_CLIMB_START_HORIZONTAL_DISTANCE = 4.25D;
	private static final double DOOR_CHASE_WALL_CLIMB_SPEED = 0.38D;
	private static final double DOOR_CHASE_WALL_CLIMB_PUSH = 0.09D;
	/**
	 * Both step heights are 1.05, so tickChase's choice between them gives the same value either
	 * way.
	 */
	private static final float DOOR_CHASE_CHASE_STEP_HEIGHT = 1.05F;
	private static final float DOOR_CHASE_VERTICAL_RECOVERY_STEP_HEIGHT = 1.05F;
	/**
	 * Vertical recovery needs 20 no-progress ticks or live pit-recovery ticks. A pit escape grants
	 * 50 grace ticks and uses a 6-tick break cooldown, shorter than the 14 used for barriers.
	 */
	private static final int DOOR_CHASE_VERTICAL_RECOVERY_TRIGGER_TICKS = 20;
	private static final int DOOR_CHASE_PIT_RECOVERY_GRACE_TICKS = 50;
	private static final int DOOR_CHASE_PIT_BREAK_COOLDOWN_TICKS = 6;
	/**
	 * Ladders are searched within a 7-block radius and 12 blocks toward the target's side
	 * vertically. Climbing starts within 1.35 blocks horizontally of the ladder's center, at 0.24
	 * up per tick.
	 */
	private static final int DOOR_CHASE_LADDER_SEARCH_RADIUS = 7;
	private static final int DOOR_CHASE_LADDER_VERTICAL_SEARCH = 12;
	private static final double DOOR_CHASE_LADDER_APPROACH_DISTANCE = 1.35D;
	private static final double DOOR_CHASE_LADDER_CLIMB_SPEED = 0.24D;
	/**
	 * The chase deals 5 damage at most once per 20 ticks.
	 */
	private static final float CHASE_ATTACK_DAMAGE = 5.0F;
	private static final int CHASE_ATTACK_INTERVAL_TICKS = 20;
	/**
	 * A door lure lasts 600 ticks. At 420 ticks it plays one reminder, the HELLO sound with a 1 in
	 * 6 chance and a knock otherwise. Opening a selected door deals 5 damage.
	 */
	private static final int DOOR_LURE_LIFETIME_TICKS = 30 * 20;
	private static final int DOOR_LURE_REMINDER_TICKS = 21 * 20;
	private static final int DOOR_LURE_HELLO_REMINDER_CHANCE = 6;
	private static final float DOOR_LURE_DAMAGE = 5.0F;
	/**
	 * A peek lasts up to 1200 ticks unseen. After being seen it waits 44 ticks before hiding, and
	 * the hide phase lasts 7 ticks before the entity ends.
	 */
	private static final int CAVE_PEEK_LIFETIME_TICKS = 60 * 20;
	private static final int CAVE_SEEN_VOICE_TICKS = 2 * 20 + 4;
	private static final int CAVE_HIDE_TICKS = 7;
	private static final int CAVE_PEEK_CARVE_ATTEMPTS = 8;
	private static final double CAVE_PEEK_MIN_DISTANCE = 16.0D;
	private static final double CAVE_PEEK_MAX_DISTANCE = 30.0D;
	private static final int CAVE_PEEK_VERTICAL_SEARCH = 6;
	/**
	 * Coming within 6 blocks counts as being seen. The player's look ray must pass within 0.72
	 * blocks of the head point, looked up to 64 blocks away.
	 */
	private static final double CAVE_PEEK_PROXIMITY_HIDE_DISTANCE = 6.0D;
	private static final double CAVE_PEEK_LOOK_DISTANCE = 64.0D;
	private static final double CAVE_PEEK_LOOK_HIT_RADIUS = 0.72D;
	/**
	 * The peeker's head turns slowly, at most 2.5 degrees a tick, and stays within 22 degrees of
	 * yaw and 18 of pitch from its body.
	 */
	private static final float CAVE_PEEK_HEAD_MAX_YAW = 22.0F;
	private static final float CAVE_PEEK_HEAD_MAX_PITCH = 18.0F;
	private static final float CAVE_PEEK_HEAD_TURN_SPEED = 2.5F;
	/**
	 * The peeker hides unseen when the player is within 8 blocks and the cosine between the front
	 * direction and the direction to the player drops below 0.12, meaning the player is roughly
	 * level with the cover or behind it.
	 */
	private static final double CAVE_PEEK_BYPASS_FRONT_DOT = 0.12D;
	private static final double CAVE_PEEK_BYPASS_DISTANCE = 8.0D;
	/**
	 * A cave position needs the heightmap surface at least 5 blocks above the block over the
	 * player's feet. The roof fallback scan never reaches past 192 blocks above that block.
	 */
	private static final int CAVE_MIN_SURFACE_DEPTH = 5;
	private static final int CAVE_ROOF_SCAN_MAX_HEIGHT = 192;

	private static final int CAVE_POST_PEEK_WARNING_TICKS = 8 * 20;
	private static final int CAVE_WARNING_TICKS = 20 * 20;
	/**
	 * trySpawnCaveChase samples 40 angles per distance band within 32 to 55 blocks.
	 * findCaveChaseStandNear searches up to 64 blocks down but only 24 up.
	 */
	private static final int CAVE_CHASE_POSITION_ATTEMPTS = 40;
	private static final int CAVE_CHASE_PATH_TEST_LIMIT = 12;
	private static final double CAVE_CHASE_MIN_DISTANCE = 32.0D;
	private static final double CAVE_CHASE_MAX_DISTANCE = 55.0D;
	private static final int CAVE_CHASE_VERTICAL_SEARCH = 64;
	private static final int CAVE_CHASE_VERTICAL_SEARCH_UP = 24;
	private static final int CAVE_WARNING_SPACE_RECHECK_TICKS = 5 * 20;
	private static final int CAVE_DEFERRED_STILL_RECHECK_TICKS = 30 * 20;
	private static final int CAVE_DEFERRED_MOVED_BLOCKS_SQR = 2 * 2;
	/**
	 * scheduleCaveFollowup skips the follow-up when a roll out of 4 lands on 0, so about one
	 * sighting in four leads to nothing.
	 */
	private static final int CAVE_FAKEOUT_CHANCE = 4;
	/**
	 * Cave time a player needs before a natural peek. The first peek needs 6 to 10 minutes,
	 * repeats need 12 to 18, and a failed attempt adds 2 minutes. The counts only grow while the
	 * player is in a cave, 20 ticks per scheduler run.
	 */
	private static final int CAVE_FIRST_MIN_CAVE_TIME_TICKS = 6 * 60 * 20;
	private static final int CAVE_FIRST_MAX_CAVE_TIME_TICKS = 10 * 60 * 20;
	private static final int CAVE_REPEAT_MIN_CAVE_TIME_TICKS = 12 * 60 * 20;
	private static final int CAVE_REPEAT_MAX_CAVE_TIME_TICKS = 18 * 60 * 20;
	private static final int CAVE_FAILED_RETRY_CAVE_TIME_TICKS = 2 * 60 * 20;
	/**
	 * Boolean key in the player's persistent data. beginCavePeekSeen sets it, and
	 * randomCaveThresholdTicks reads it to choose the first or repeat cave-time window.
	 */
	private static final String CAVE_SEEN_TAG = "StalkerCaveEncounterSeenBefore";

	/**
	 * Sentinel values. Long.MIN_VALUE means nothing is scheduled yet, so onServerTick applies the
	 * first-time delay. Long.MAX_VALUE means a natural encounter spawned, so the regular delay is
	 * drawn once no main encounter remains.
	 */
	private static long nextEncounterAttemptGameTime = Long.MIN_VALUE;

	/**
	 * Set when a stalk, a peek or a cave chase spawns, and when m_7378_ restores a non-door
	 * encounter. hasActiveMainEncounter clears it once the entity is gone or inactive.
	 */
	private static UUID activeEncounterUUID; // Current Chasing Stalker
	/**
	 * Set by startDoorLure and by m_7378_ for phase 5. hasActiveDoorLure clears it the same way.
	 */
	private static UUID activeDoorLureUUID;
	/**
	 * Cave-time ticks per player UUID. Each scheduler run adds 20 while the player is alive, not a
	 * spectator, and in a cave. A successful natural peek resets the count to 0.
	 */
	private static final Map<UUID, Integer> caveEligibleTicksByPlayer = new HashMap<>();
	/**
	 * Per-player cave-time threshold. It is drawn lazily by computeIfAbsent, moved forward after a
	 * failed roll or spawn, and removed after a successful peek so the next one is drawn after the
	 * tag may have changed.
	 */
	private static final Map<UUID, Integer> nextCaveAttemptAtEligibleTicks = new HashMap<>();
	/**
	 * At most one pending sequence per player. put replaces any earlier sequence, and its presence
	 * blocks every other scheduler through hasActiveEncounter and the checks in onServerTick.
	 */
	private static final Map<UUID, PendingCaveSequence> pendingCaveSequences = new HashMap<>();
	/**
	 * Stops the cave scheduler from running twice for the same overworld game time, and with the
	 * modulo check limits it to one run per 20 game ticks.
	 */
	private static long lastCaveSchedulerGameTime = Long.MIN_VALUE;
	/**
	 * State for a cave chase after a peek or a command. It waits until warningStartGameTime, then
	 * starts the warning once a preview spawn succeeds and moves chaseSpawnGameTime to 400 ticks
	 * later. At that time it marks the warning completed and keeps trying to spawn every 100
	 * ticks.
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
		 * Starts at half of Long.MIN_VALUE so that "now - lastFullSpaceProbeGameTime" stays a
		 * large positive value without overflowing. The first probe is therefore never held back
		 * by the 600-tick interval.
		 */
		long lastFullSpaceProbeGameTime = Long.MIN_VALUE / 2;
		/**
		 * Set only by the cavechase command, where its one effect is the chat message sent on a
		 * successful spawn.
		 */
		boolean testSequence;

		PendingCaveSequence(ResourceKey<Level> dimension, long warningStartGameTime, long chaseSpawnGameTime) {
			this.dimension = dimension;
			this.warningStartGameTime = warningStartGameTime;
			this.chaseSpawnGameTime = chaseSpawnGameTime;
		}
	}
	/**
	 * Only the UUID is kept, and tickEncounter looks the player up through the server's player
	 * list every tick. A player who logs out or changes level makes the lookup fail, which ends
	 * the encounter.
	 */
	private UUID encounterTargetUUID;
	/**
	 * encounterStartTick drives the stalk lifetime, and chaseStartTick drives the chase timers and
	 * the RUN reminder cadence. Both are compared against f_19797_.
	 */
	private int encounterStartTick;
	private int chaseStartTick;
	/**
	 * Starts at half of Integer.MIN_VALUE so "now - lastAttackTick" cannot overflow. With now =
	 * 100 the gap is 1073741924, so the first attack is allowed at once.
	 */
	private int lastAttackTick = Integer.MIN_VALUE / 2;
	/**
	 * stalkLookAwayFreezeTicks is refilled to 20 while the player is looking and counts down after
	 * they look away. stalkObserved records last tick's result, and isStalkObserved reads both to
	 * pick the wider exit thresholds.
	 */
	private int stalkLookAwayFreezeTicks = 0;
	private boolean stalkObserved = false;
	/**
	 * Stalk progress sampling and repath throttling. The freeze branch in tickEncounter resets all
	 * of these, so time spent frozen never counts as lack of progress.
	 */
	private int stalkNoProgressTicks = 0;
	private int stalkLastProgressSampleTick = 0;
	private Vec3 stalkLastProgressPos = Vec3.f_82478_;
	private int nextStalkPathAttemptTick = 0;
	private BlockPos stalkLastPathTarget;
	/**
	 * Door lure state. Doors are stored as immutable lower-half positions, and the interior region
	 * is a set of long keys from m_121878_, checked by doorLureInteriorContainsPlayer.
	 */
	private BlockPos doorLurePrimaryDoor;
	private BlockPos doorLureSecondaryDoor;
	private Set<Long> doorLureInteriorRegion = Set.of();
	private int doorLureStartTick = 0;
	private boolean doorLureReminderPlayed = false;
	/**
	 * Cave peek state. cavePeekShouldScheduleFollowup is set only by beginCavePeekSeen and cleared
	 * on a bypass hide, so only a peek the player actually saw schedules a follow-up chase.
	 */
	private int cavePeekStartTick = 0;
	private boolean cavePeekSeenBeforeAtTrigger = false;
	private boolean cavePeekShouldScheduleFollowup = false;
	private BlockPos cavePeekCoverPos;
	private Direction cavePeekFrontDir;
	/**
	 * Chooses cave music, the longer chase duration and the leave-the-cave exit in tickChase.
	 */
	private boolean caveChaseMode = false;
	/**
	 * Break and stuck bookkeeping for the chase. The cooldown is decremented only inside
	 * tickDoorChaseStuckBreaking, which tickChase calls on every normal chase tick.
	 */
	private int doorChaseBlocksBroken = 0;
	private int doorChaseBreakCooldownTicks = 0;
	private int doorChaseStuckTicks = 0;
	private int doorChaseNoProgressTicks = 0;
	/**
	 * Catch-up boost timers, counted down in tickDoorChaseCatchupBoost.
	 */
	private int doorChaseCatchupTicks = 0;
	private int doorChaseCatchupCooldownTicks = 0;
	/**
	 * Pit state. doorChasePitDetourSide is -1, 0 or 1. The escape direction and step target
	 * persist between ticks so a started escape keeps its course until recovery ends or the target
	 * is no longer above.
	 */
	private int doorChasePitDetourSide = 0;
	private Direction doorChasePitEscapeDirection;
	private BlockPos doorChasePitStepTarget;
	private int doorChasePitRecoveryTicks = 0;
	/**
	 * The watchdog compares target distance every 5 ticks against doorChaseLastSampleDistance,
	 * while doorChaseLastProgressPos holds last tick's position for the stuck check.
	 */
	private int doorChaseLastProgressSampleTick = 0;
	private double doorChaseLastSampleDistance = Double.POSITIVE_INFINITY;
	private Vec3 doorChaseLastProgressPos = Vec3.f_82478_;
	/**
	 * elevatedApproachActive stays true while tickQuadrupedalElevatedTargetApproach handles a high
	 * target. tickChase clears it when the target is no longer high enough and the stalker is not
	 * climbing.
	 */
	private int nextDoorChaseElevatedPathCheckTick = 0;
	private boolean elevatedApproachActive = false;
	private boolean elevatedNormalRouteAvailable = false;
	/**
	 * NaN while not climbing. startWallClimb records the target's Y at the first climbing tick,
	 * and tickQuadrupedalWallClimb gives up once the target drops 1.25 blocks below it.
	 */
	private double wallClimbTargetStartY = Double.NaN;
	/**
	 * The ladder cache is checked each tick, but a fresh search runs at most every 20 ticks and
	 * only while the cache is empty or no longer a ladder.
	 */
	private int nextDoorChaseLadderSearchTick = 0;
	private BlockPos doorChaseCachedLadder;

	/**
	 * Constructor used with the Forge spawn message. It builds the entity from the registered
	 * QUADRUPEDAL_STALKER type, ignoring the packet contents.
	 */
	public QuadrupedalStalkerEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ElleNorModEntities.QUADRUPEDAL_STALKER.get(), world);
	}

	/**
	 * Sets the step height to 0.6 and gives LAVA and DAMAGE_FIRE a path weight of -1, with
	 * DANGER_FIRE weighted 8. It starts with m_21557_(true), which the start methods later change
	 * per phase: false for stalk and chase, true for door lure, cave peek and the trigger freeze.
	 */
	public QuadrupedalStalkerEntity(EntityType<QuadrupedalStalkerEntity> type, Level world) {
		super(type, world);
		this.m_274367_(0.6F);
		this.m_21441_(BlockPathTypes.LAVA, -1.0F);
		this.m_21441_(BlockPathTypes.DAMAGE_FIRE, -1.0F);
		this.m_21441_(BlockPathTypes.DANGER_FIRE, 8.0F);
		this.f_21364_ = 0;
		this.m_21557_(true);
		this.m_21530_();
	}

	/**
	 * Seeds all six synced values so reads before any start method return the idle state, which
	 * getAnimationName maps to "idle".
	 */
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
	 * Forge's NetworkHooks spawn packet lets the client build this entity through the
	 * PlayMessages.SpawnEntity constructor above.
	 */
	@Override
	public Packet<ClientGamePacketListener> m_5654_() {
		return NetworkHooks.getEntitySpawningPacket(this);
	}

	@Override
	public MobType m_6336_() {
		return MobType.f_21640_;
	}

	/**
	 * Fixed answers independent of input: m_6785_ and m_8028_ return false, m_6935_ returns true,
	 * and m_6063_ and m_6094_ return false. m_7324_ and m_6138_ below are emptied so their
	 * superclass behaviour never runs for this entity.
	 */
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

	@Override
	protected void m_7324_(Entity entity) {
	}

	@Override
	protected void m_6138_() {
	}

	/**
	 * Skips the superclass call only during an active chase, so every other phase keeps the base
	 * behaviour.
	 */
	@Override
	protected void m_6135_() {
		if (isEncounterActive() && getEncounterPhase() == PHASE_CHASE) {
			return;
		}
		super.m_6135_();
	}

	/**
	 * Checks run in order. An IronGolem source and five listed damage types are refused in every
	 * phase. Then arrows, players and three more types pass only during PHASE_CHASE, and otherwise
	 * a positive amount on the server sends entity event 2 and returns false, so health never
	 * drops. Everything else reaches the superclass.
	 */
	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		boolean vulnerableChase = isEncounterActive() && getEncounterPhase() == PHASE_CHASE;
		if (source.m_7639_() instanceof IronGolem)
			return false;
		if (source.m_276093_(DamageTypes.f_268631_) || source.m_276093_(DamageTypes.f_268612_) || source.m_276093_(DamageTypes.f_268671_) || source.m_276093_(DamageTypes.f_268585_) || source.m_276093_(DamageTypes.f_268722_))
			return false;
		// Player-driven damage only lands during the chase; otherwise it just plays the hurt effect
		if (source.m_7640_() instanceof AbstractArrow || source.m_7640_() instanceof Player || source.m_276093_(DamageTypes.f_268714_) || source.m_276093_(DamageTypes.f_268565_) || source.m_276093_(DamageTypes.f_268448_)) {
			if (vulnerableChase) {
				return super.m_6469_(source, amount);
			}
			if (!this.m_9236_().f_46443_ && amount > 0.0F) {
				this.m_9236_().m_7605_(this, (byte) 2);
			}
			return false;
		}
		return super.m_6469_(source, amount);
	}

	@Override
	public boolean m_6128_() {
		return true;
	}

	/**
	 * On the server, clears the target player's action bar with an empty component before the
	 * superclass handles the death, so a "RUN!" or warning text does not linger after the stalker
	 * dies.
	 */
	@Override
	public void m_6667_(DamageSource source) {
		if (!this.m_9236_().f_46443_ && this.encounterTargetUUID != null && this.m_9236_() instanceof ServerLevel level) {
			ServerPlayer target = level.m_7654_().m_6846_().m_11259_(this.encounterTargetUUID);
			if (target != null)
				target.m_5661_(Component.m_237119_(), true);
		}
		super.m_6667_(source);
	}

	public boolean isEncounterActive() {
		return this.f_19804_.m_135370_(DATA_ENCOUNTER_ACTIVE);
	}

	public int getEncounterPhase() {
		return this.f_19804_.m_135370_(DATA_PHASE);
	}

	public boolean isStalkMoving() {
		return this.f_19804_.m_135370_(DATA_STALK_MOVING);
	}

	public boolean isWallClimbing() {
		return this.f_19804_.m_135370_(DATA_WALL_CLIMBING);
	}

	/**
	 * Pure mapping from synced state. "sneak" is used only while DATA_STALK_MOVING is true during
	 * a stalk, and "climb" only while DATA_WALL_CLIMBING is set in a chase. Phases 0, 2 and 5 all
	 * fall back to "idle".
	 */
	public String getAnimationName() {
		if (!this.isEncounterActive()) {
			return "idle";
		} else {
			int phase = this.getEncounterPhase();

			return switch (phase) {
				case PHASE_STALK -> this.isStalkMoving() ? "sneak" : "idle";
				case PHASE_TRIGGER_DELAY -> "idle";
				case PHASE_TRIGGER -> "trigger";
				case PHASE_CHASE -> this.isWallClimbing() ? "climb" : "run";
				case PHASE_DOOR_LURE -> "idle";
				case PHASE_CAVE_PEEK, PHASE_CAVE_SEEN -> "peek_idle";
				case PHASE_CAVE_HIDE -> "peek_hide";
				default -> "idle";
			};
		}
	}

	/**
	 * The stalk and the inactive state use the entity's total age, so their loops continue
	 * smoothly. Other phases restart from DATA_PHASE_START_TICK, and wall climbing from its own
	 * start tick. Example: phase start 100, f_19797_ 130, partialTicks 0.5 gives 30.5 / 20 = 1.525
	 * seconds; Math.max stops a start tick ahead of now from giving negative time.
	 */
	public float getAnimationSeconds(float partialTicks) {
		if (!this.isEncounterActive()) {
			return (this.f_19797_ + partialTicks) / 20.0F;
		} else {
			int phase = this.getEncounterPhase();
			if (phase == PHASE_STALK) {
				return (this.f_19797_ + partialTicks) / 20.0F;
			} else if (phase == PHASE_CHASE && this.isWallClimbing()) {
				int climbStart = this.f_19804_.m_135370_(DATA_WALL_CLIMB_START_TICK);
				return Math.max(0.0F, (this.f_19797_ - climbStart) + partialTicks) / 20.0F;
			} else {
				int phaseStart = this.f_19804_.m_135370_(DATA_PHASE_START_TICK);
				return Math.max(0.0F, (this.f_19797_ - phaseStart) + partialTicks) / 20.0F;
			}
		}
	}

	/**
	 * Every transition also stamps the start tick, clears the stalk-moving flag and ends any wall
	 * climb. A phase therefore never inherits the previous phase's animation state.
	 */
	private void setEncounterPhase(int phase) {
		this.f_19804_.m_135381_(DATA_PHASE, phase);
		this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
		this.f_19804_.m_135381_(DATA_STALK_MOVING, false);
		this.stopWallClimb();
	}

	/**
	 * Puts a freshly placed entity into PHASE_STALK without setEncounterPhase and resets all stalk
	 * progress tracking to now. It unfreezes movement, applies the stalk step height and speed,
	 * and snaps facing toward the target so the first frame already looks at the player.
	 */
	private void startEncounter(ServerPlayer target) {
		this.f_19804_.m_135381_(DATA_ENCOUNTER_ACTIVE, true);
		this.f_19804_.m_135381_(DATA_PHASE, PHASE_STALK);
		this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
		this.f_19804_.m_135381_(DATA_STALK_MOVING, false);
		this.f_19804_.m_135381_(DATA_WALL_CLIMBING, false);
		this.f_19804_.m_135381_(DATA_WALL_CLIMB_START_TICK, this.f_19797_);
		this.encounterTargetUUID = target.m_20148_();
		this.encounterStartTick = this.f_19797_;
		this.stalkLookAwayFreezeTicks = 0;
		this.stalkObserved = false;
		this.stalkNoProgressTicks = 0;
		this.stalkLastProgressSampleTick = this.f_19797_;
		this.stalkLastProgressPos = this.m_20182_();
		this.nextStalkPathAttemptTick = this.f_19797_;
		this.stalkLastPathTarget = null;
		this.m_21557_(false);
		this.m_21573_().m_26529_(1.25F);
		this.m_20242_(false);
		this.f_19794_ = false;
		this.m_274367_(STALK_STEP_HEIGHT);
		if (this.m_21051_(Attributes.f_22279_) != null) {
			this.m_21051_(Attributes.f_22279_).m_22100_(STALK_MOVEMENT_ATTRIBUTE);
		}

		this.faceTarget(target);
	}

	/**
	 * Public entry for the door lure. Doors are made immutable, and a null region becomes an empty
	 * set, which makes doorLureInteriorContainsPlayer false and ends the lure on its first tick.
	 * It registers this entity as the static active door lure and freezes it in place.
	 */
	public void startDoorLure(ServerPlayer target, BlockPos primaryDoor, BlockPos secondaryDoor,
			Set<Long> interiorRegion) {
		this.f_19804_.m_135381_(DATA_ENCOUNTER_ACTIVE, true);
		this.f_19804_.m_135381_(DATA_PHASE, PHASE_DOOR_LURE);
		this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
		this.f_19804_.m_135381_(DATA_STALK_MOVING, false);
		this.f_19804_.m_135381_(DATA_WALL_CLIMBING, false);
		this.f_19804_.m_135381_(DATA_WALL_CLIMB_START_TICK, this.f_19797_);
		this.encounterTargetUUID = target.m_20148_();
		this.doorLurePrimaryDoor = primaryDoor == null ? null : primaryDoor.m_7949_();
		this.doorLureSecondaryDoor = secondaryDoor == null ? null : secondaryDoor.m_7949_();
		this.doorLureInteriorRegion = interiorRegion == null ? Set.of() : Set.copyOf(interiorRegion);
		this.doorLureStartTick = this.f_19797_;
		this.doorLureReminderPlayed = false;
		activeDoorLureUUID = this.m_20148_();
		this.m_21573_().m_26573_();
		this.m_21557_(true);
		this.m_20242_(false);
		this.f_19794_ = false;
		this.m_20256_(Vec3.f_82478_);
		this.m_274367_(0.6F);
	}

	/**
	 * Pins the peeker where spawnCavePeekerAt placed it with m_20242_(true), f_19794_ = true, zero
	 * motion and stopped navigation. tickCavePeek reasserts these every tick, and m_7378_ restores
	 * them after loading.
	 */
	private void startCavePeek(ServerPlayer target, BlockPos coverPos, Direction frontDir) {
		this.f_19804_.m_135381_(DATA_ENCOUNTER_ACTIVE, true);
		this.f_19804_.m_135381_(DATA_PHASE, PHASE_CAVE_PEEK);
		this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
		this.f_19804_.m_135381_(DATA_STALK_MOVING, false);
		this.f_19804_.m_135381_(DATA_WALL_CLIMBING, false);
		this.f_19804_.m_135381_(DATA_WALL_CLIMB_START_TICK, this.f_19797_);
		this.encounterTargetUUID = target.m_20148_();
		this.cavePeekStartTick = this.f_19797_;
		this.cavePeekSeenBeforeAtTrigger = false;
		this.cavePeekShouldScheduleFollowup = false;
		this.cavePeekCoverPos = coverPos == null ? null : coverPos.m_7949_();
		this.cavePeekFrontDir = frontDir;
		this.caveChaseMode = false;
		this.m_21573_().m_26573_();
		this.m_21557_(true);
		this.m_20242_(true);
		this.f_19794_ = true;
		this.m_20256_(Vec3.f_82478_);
	}

	/**
	 * caveChaseMode must be set before startChase runs. Music is suppressed in startChase so the
	 * cave track plays instead of the door chase track.
	 */
	private void startCaveChase(ServerPlayer target) {
		this.f_19804_.m_135381_(DATA_ENCOUNTER_ACTIVE, true);
		this.encounterTargetUUID = target.m_20148_();
		this.encounterStartTick = this.f_19797_;
		this.caveChaseMode = true;
		this.startChase(target, false);
		playCaveChaseMusic(target);
	}

	@Override
	public void m_8119_() {
		// Stop an observed stalker before the base tick so it cannot creep forward this tick.
		if (!this.m_9236_().f_46443_ && this.isEncounterActive() && this.getEncounterPhase() == PHASE_STALK
				&& this.m_9236_() instanceof ServerLevel serverLevel && this.encounterTargetUUID != null) {
			ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(this.encounterTargetUUID);
			if (target != null && target.m_6084_() && !target.m_5833_() && target.m_284548_() == serverLevel
					&& this.isStalkObserved(target)) {
				this.stalkObserved = true;
				this.stalkLookAwayFreezeTicks = STALK_LOOK_AWAY_FREEZE_TICKS;
				this.f_19804_.m_135381_(DATA_STALK_MOVING, false);
				this.m_21573_().m_26573_();
				this.m_21566_().m_6849_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0);
				Vec3 motion = this.m_20184_();
				this.m_20334_(0.0, motion.f_82480_, 0.0);
			}
		}

		// The encounter logic runs only server-side, while the entity is alive and the encounter
		// active, after the superclass tick. The stalk check before it and tickEncounter's own
		// isStalkObserved call both happen within the same tick.
		super.m_8119_();
		if (!this.m_9236_().f_46443_ && this.m_6084_() && this.isEncounterActive()) {
			this.tickEncounter();
		}
	}

	/**
	 * A target counts only while it resolves, is alive, is not a spectator and is in this entity's
	 * level. The door lure and the three cave phases have their own handlers, and phases 1 to 3
	 * are handled inline. Any other phase value, including 4, goes to tickChase.
	 */
	private void tickEncounter() {
		ServerLevel level = (ServerLevel) this.m_9236_();
		ServerPlayer target = this.encounterTargetUUID == null ? null
				: level.m_7654_().m_6846_().m_11259_(this.encounterTargetUUID);
		if (target != null && target.m_6084_() && !target.m_5833_() && target.m_284548_() == level) {
			int phase = this.getEncounterPhase();
			if (phase == PHASE_DOOR_LURE) {
				this.tickDoorLure(target);
				return;
			} else if (phase != PHASE_CAVE_PEEK && phase != PHASE_CAVE_SEEN && phase != PHASE_CAVE_HIDE) {
				if (phase == PHASE_STALK) {
					// A stalk that never reaches the player ends after 1800 ticks counted from
					// encounterStartTick.
					if (this.f_19797_ - this.encounterStartTick >= STALK_LIFETIME_TICKS) {
						this.m_146870_();
						return;
					}

					// The target counts as reached at 6 blocks, compared in squared form (36).
					// Motion is scaled by (0, 1, 0), which zeroes horizontal speed but keeps any
					// fall, and the phase becomes TRIGGER_DELAY.
					if (this.m_20280_(target) <= TRIGGER_DISTANCE * TRIGGER_DISTANCE) {
						this.m_21573_().m_26573_();
						this.m_20256_(this.m_20184_().m_82542_(0.0, 1.0, 0.0));
						this.setEncounterPhase(PHASE_TRIGGER_DELAY);
						return;
					}

					// Freeze timing, traced. While watched, the counter is refilled to 20. On the
					// first unwatched tick, lookAwayGrace is true and the counter drops to 19, and
					// so on down to 0. The stalker therefore stays frozen for exactly 20 ticks
					// after the gaze leaves, then moves on the 21st.
					boolean observed = this.isStalkObserved(target);
					if (observed) {
						this.stalkLookAwayFreezeTicks = STALK_LOOK_AWAY_FREEZE_TICKS;
					}

					boolean lookAwayGrace = !observed && this.stalkLookAwayFreezeTicks > 0;
					boolean frozen = observed || lookAwayGrace;
					this.stalkObserved = observed;
					if (!observed && this.stalkLookAwayFreezeTicks > 0) {
						--this.stalkLookAwayFreezeTicks;
					}

					// Freezing zeroes horizontal motion and move-control speed and restarts all
					// progress sampling from the current position. That way the next unfrozen tick
					// neither counts frozen time as no progress nor keeps an old path target.
					if (frozen) {
						this.f_19804_.m_135381_(DATA_STALK_MOVING, false);
						this.m_21573_().m_26573_();
						this.m_21566_().m_6849_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0);
						Vec3 motion = this.m_20184_();
						this.m_20334_(0.0, motion.f_82480_, 0.0);
						this.stalkNoProgressTicks = 0;
						this.stalkLastProgressSampleTick = this.f_19797_;
						this.stalkLastProgressPos = this.m_20182_();
						this.nextStalkPathAttemptTick = this.f_19797_;
						this.stalkLastPathTarget = null;
						this.updateStationaryStalkTracking(target);
					} else {
						// tickStalkNavigation's return value becomes the synced moving flag that
						// picks "sneak" or "idle" on the client.
						boolean moving = this.tickStalkNavigation(target);
						this.f_19804_.m_135381_(DATA_STALK_MOVING, moving);
						this.updateQuadrupedalHeadTracking(target);
					}

					return;
				}

				// Both trigger phases call freezeForTrigger every tick. After 20 ticks the RUN
				// action bar and the rise sound mark the switch to PHASE_TRIGGER, and 4 ticks
				// later startChase begins the chase.
				if (phase == PHASE_TRIGGER_DELAY) {
					this.freezeForTrigger(target);
					if (this.f_19797_ - this.f_19804_.m_135370_(DATA_PHASE_START_TICK) >= TRIGGER_DELAY_TICKS) {
						this.setEncounterPhase(PHASE_TRIGGER);
						showRunActionbar(target);
						level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
								ElleNorModSounds.QUADRUPEDAL_RISE_CRACK.get(),
								SoundSource.HOSTILE, 1.0F, 1.0F);
					}

					return;
				}

				if (phase == PHASE_TRIGGER) {
					this.freezeForTrigger(target);
					if (this.f_19797_ - this.f_19804_.m_135370_(DATA_PHASE_START_TICK) >= TRIGGER_ANIMATION_TICKS) {
						this.startChase(target);
					}

					return;
				}

				this.tickChase(target);
				return;
			}

			// Reached only for the three cave phases.
			this.tickCavePeek(target);
			return;
		}

		// The target is gone, dead, a spectator or in another level. If the player object still
		// resolves, the matching music is stopped first, then the entity ends through m_146870_.
		if (target != null) {
			if (this.caveChaseMode) {
				stopCaveChaseMusic(target);
			} else {
				stopDoorChaseMusic(target);
			}
		}

		this.m_146870_();
	}

	/**
	 * Ends the peek as soon as the target stands anywhere isActuallyInCave rejects. Otherwise it
	 * re-pins the peeker each tick and measures elapsed time from DATA_PHASE_START_TICK.
	 */
	private void tickCavePeek(ServerPlayer target) {
		if (!isActuallyInCave(target)) {
			this.m_146870_();
		} else {
			this.f_19794_ = true;
			this.m_20242_(true);
			this.m_20256_(Vec3.f_82478_);
			this.m_21573_().m_26573_();
			int phase = this.getEncounterPhase();
			int elapsed = this.f_19797_ - this.f_19804_.m_135370_(DATA_PHASE_START_TICK);
			if (phase == PHASE_CAVE_PEEK) {
				this.updateCavePeekHeadTracking(target);
				// Being looked at or standing within 6 blocks both count as a sighting. A bypass
				// hides without scheduling anything. Otherwise an unseen peek ends quietly after
				// 1200 ticks.
				boolean lookedAt = this.isCavePeekerSeenBy(target);
				boolean tooClose = this.m_20280_(target) <= CAVE_PEEK_PROXIMITY_HIDE_DISTANCE * CAVE_PEEK_PROXIMITY_HIDE_DISTANCE;
				if (lookedAt || tooClose) {
					this.beginCavePeekSeen(target);
				} else if (this.shouldCavePeekerHideBecauseBypassed(target)) {
					this.cavePeekShouldScheduleFollowup = false;
					// Writes the phase directly instead of through setEncounterPhase, so the
					// peeker keeps its pinned state during the short hide animation.
					this.f_19804_.m_135381_(DATA_PHASE, PHASE_CAVE_HIDE);
					this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
				} else if (this.f_19797_ - this.cavePeekStartTick >= CAVE_PEEK_LIFETIME_TICKS) {
					this.m_146870_();
				}
			} else if (phase == PHASE_CAVE_SEEN) {
				this.updateCavePeekHeadTracking(target);
				if (elapsed >= CAVE_SEEN_VOICE_TICKS) {
					this.f_19804_.m_135381_(DATA_PHASE, PHASE_CAVE_HIDE);
					this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
				}
			} else if (phase == PHASE_CAVE_HIDE && elapsed >= CAVE_HIDE_TICKS) {
				if (this.cavePeekShouldScheduleFollowup) {
					playCavePostPeekCue(target);
					scheduleCaveFollowup(target, this.cavePeekSeenBeforeAtTrigger);
				}

				this.m_146870_();
			}

		}
	}

	/**
	 * Runs only from PHASE_CAVE_PEEK, so repeated sightings in later ticks do nothing. The tag is
	 * read before it is written, so cavePeekSeenBeforeAtTrigger records whether this was the
	 * player's first sighting and picks the delay table in chooseCaveFollowupDelayTicks.
	 */
	private void beginCavePeekSeen(ServerPlayer target) {
		if (this.getEncounterPhase() != PHASE_CAVE_PEEK) {
			return;
		}

		boolean seenBefore = target.getPersistentData().m_128471_(CAVE_SEEN_TAG);
		target.getPersistentData().m_128379_(CAVE_SEEN_TAG, true);
		target.m_6330_(ElleNorModSounds.BYE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		this.cavePeekSeenBeforeAtTrigger = seenBefore;
		this.cavePeekShouldScheduleFollowup = true;
		this.f_19804_.m_135381_(DATA_PHASE, PHASE_CAVE_SEEN);
		this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
	}

	/**
	 * Limits the head to 22 degrees of yaw from the body and turns it at most 2.5 degrees a tick.
	 * Example: with body yaw 0 and the player at a relative 60 degrees, the goal clamps to 22 and
	 * is reached in about nine ticks. Pitch aims from a point 1.85 above the peeker's feet to the
	 * player's eye.
	 */
	private void updateCavePeekHeadTracking(Player player) {
		double dx = player.m_20185_() - this.m_20185_();
		double dz = player.m_20189_() - this.m_20189_();
		double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
		if (!(horizontalDistance < 1e-05)) {
			float bodyYaw = this.m_146908_();
			float desiredWorldYaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232) - 90.0F;
			float relativeYaw = Mth.m_14036_(Mth.m_14177_(desiredWorldYaw - bodyYaw), -CAVE_PEEK_HEAD_MAX_YAW, CAVE_PEEK_HEAD_MAX_YAW);
			float desiredHeadYaw = bodyYaw + relativeYaw;
			float yawDelta = Mth.m_14177_(desiredHeadYaw - this.m_6080_());
			this.m_5616_(this.m_6080_() + Mth.m_14036_(yawDelta, -CAVE_PEEK_HEAD_TURN_SPEED, CAVE_PEEK_HEAD_TURN_SPEED));
			double dy = player.m_20188_() - (this.m_20186_() + 1.85);
			float desiredPitch = (float) (-(Mth.m_14136_(dy, Math.max(0.001, horizontalDistance)) * 57.29577951308232));
			desiredPitch = Mth.m_14036_(desiredPitch, -CAVE_PEEK_HEAD_MAX_PITCH, CAVE_PEEK_HEAD_MAX_PITCH);
			float pitchDelta = Mth.m_14177_(desiredPitch - this.m_146909_());
			this.m_146926_(this.m_146909_() + Mth.m_14036_(pitchDelta, -CAVE_PEEK_HEAD_TURN_SPEED, CAVE_PEEK_HEAD_TURN_SPEED));
		}
	}

	/**
	 * Treats the peeker as seen when the player's look ray passes close to a head point 2.85 above
	 * the peeker's Y over the mouth cell. A missing cover or front falls back to the peeker's own
	 * block and SOUTH.
	 */
	private boolean isCavePeekerSeenBy(Player player) {
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_().m_82541_();
		Direction front = this.cavePeekFrontDir == null ? Direction.SOUTH : this.cavePeekFrontDir;
		Direction openSide = cavePeekOpenSide(front);
		BlockPos mouth = this.cavePeekCoverPos == null ? this.m_20183_() : this.cavePeekCoverPos.m_121945_(openSide);
		Vec3 center = new Vec3(mouth.m_123341_() + 0.5, this.m_20186_() + 2.85,
				mouth.m_123343_() + 0.5);
		Vec3 toCenter = center.m_82546_(eye);
		double projection = toCenter.m_82526_(look);
		// The projection onto the look vector gives the distance along the ray to the point
		// nearest the head. Zero or negative means the head is behind the player, and beyond 64 it
		// is too far.
		if (!(projection <= 0.0D) && !(projection > CAVE_PEEK_LOOK_DISTANCE)) {
			Vec3 closestPoint = eye.m_82549_(look.m_82490_(projection));
			// 0.5184 is 0.72 squared: the look ray must pass within 0.72 blocks of the head.
			if (closestPoint.m_82557_(center) > CAVE_PEEK_LOOK_HIT_RADIUS * CAVE_PEEK_LOOK_HIT_RADIUS) {
				return false;
			} else {
				// A VISUAL-shape ray to the nearest point must not stop well short of it. Example:
				// projection 20 and a block hit at 19.5 is still seen, since 19.5 is not below 20
				// - 0.72 = 19.28, while a hit at 19 hides the head.
				BlockHitResult blockHit = player.m_9236_().m_45547_(
						new ClipContext(eye, closestPoint, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
				if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
					double blockDistance = eye.m_82554_(blockHit.m_82450_());
					if (blockDistance < projection - CAVE_PEEK_LOOK_HIT_RADIUS) {
						return false;
					}
				}

				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Hides when the cover wall is no longer intact or the player stands on the peeker. Between
	 * those cases it checks the player's direction. Example with front SOUTH (0, 1): a player 5
	 * blocks due east gives a dot of 0, below 0.12, so it hides, while one 20 blocks east is past
	 * the 8-block range and it stays. Without cover or front data it never hides this way.
	 */
	private boolean shouldCavePeekerHideBecauseBypassed(Player player) {
		if (this.cavePeekCoverPos != null && this.cavePeekFrontDir != null) {
			ServerLevel level = (ServerLevel) this.m_9236_();
			if (!hasCavePeekLeftWall(level, this.cavePeekCoverPos, this.cavePeekFrontDir)) {
				return true;
			} else {
				double dx = player.m_20185_() - this.m_20185_();
				double dz = player.m_20189_() - this.m_20189_();
				double len = Math.sqrt(dx * dx + dz * dz);
				if (len < 1.0E-4) {
					return true;
				} else if (len > CAVE_PEEK_BYPASS_DISTANCE) {
					return false;
				} else {
					dx /= len;
					dz /= len;
					double frontDot = dx * this.cavePeekFrontDir.m_122429_()
							+ dz * this.cavePeekFrontDir.m_122431_();
					return frontDot < CAVE_PEEK_BYPASS_FRONT_DOT;
				}
			}
		} else {
			return false;
		}
	}

	/**
	 * An opened selected door triggers the vanish sound, 5 damage to the target and the end.
	 * Otherwise a missing primary door, a missing non-null secondary door, or the player leaving
	 * the interior ends it. If none of those apply, the one-time reminder and the 600-tick
	 * lifetime apply.
	 */
	private void tickDoorLure(ServerPlayer target) {
		ServerLevel level = (ServerLevel) this.m_9236_();
		int elapsed = this.f_19797_ - this.doorLureStartTick;
		this.updateQuadrupedalHeadTracking(target);
		if (!doorLureSelectedDoorWasOpened(level, this.doorLurePrimaryDoor)
				&& !doorLureSelectedDoorWasOpened(level, this.doorLureSecondaryDoor)) {
			if (!doorLureSelectedDoorStillExists(level, this.doorLurePrimaryDoor)
					|| this.doorLureSecondaryDoor != null
							&& !doorLureSelectedDoorStillExists(level, this.doorLureSecondaryDoor)) {
				this.m_146870_();
			} else if (!this.doorLureInteriorContainsPlayer(target)) {
				this.m_146870_();
			} else {
				if (!this.doorLureReminderPlayed && elapsed >= DOOR_LURE_REMINDER_TICKS) {
					this.doorLureReminderPlayed = true;
					if (this.f_19796_.m_188503_(DOOR_LURE_HELLO_REMINDER_CHANCE) == 0) {
						level.m_6263_(null, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(),
								ElleNorModSounds.HELLO.get(), SoundSource.HOSTILE, 1.15F, 1.0F);
					} else {
						this.playDoorLureKnock(level);
					}
				}

				if (elapsed >= DOOR_LURE_LIFETIME_TICKS) {
					this.m_146870_();
				}

			}
		} else {
			level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					ElleNorModSounds.STALKER_VANISH.get(), SoundSource.HOSTILE, 1.15F, 1.0F);
			target.m_6469_(level.m_269111_().m_269333_(this), DOOR_LURE_DAMAGE);
			this.m_146870_();
		}
	}

	/**
	 * Accepts the player if the feet block or the blocks directly above or below are in the
	 * interior set. That tolerates standing on a slab or being mid-jump without ending the lure.
	 */
	private boolean doorLureInteriorContainsPlayer(ServerPlayer target) {
		if (this.doorLureInteriorRegion == null || this.doorLureInteriorRegion.isEmpty())
			return false;
		BlockPos feet = target.m_20183_();
		return this.doorLureInteriorRegion.contains(feet.m_121878_()) || this.doorLureInteriorRegion.contains(
				feet.m_7494_().m_121878_()) || this.doorLureInteriorRegion.contains(
				feet.m_7495_().m_121878_());
	}

	/**
	 * True only for a door block whose state at the stored position is the LOWER half and whose
	 * boolean property f_61446_ is TRUE. A null position gives false.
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

	/**
	 * Same block and half test as above, but it only requires property f_61446_ to be present,
	 * whatever its value.
	 */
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

	/**
	 * Plays the knock at the primary door's center, 0.75 above its base, in the BLOCKS category. A
	 * lure without a primary door plays nothing.
	 */
	private void playDoorLureKnock(ServerLevel level) {
		BlockPos door = this.doorLurePrimaryDoor;
		if (door == null)
			return;
		level.m_6263_(null, door
				.m_123341_() + 0.5D, door.m_123342_() + 0.75D, door
				.m_123343_() + 0.5D, ElleNorModSounds.KNOCKING
				.get(), SoundSource.BLOCKS, 1.6F, 1.0F);
	}

	/**
	 * Called every tick of both trigger phases to keep the stalker stopped and aimed at the player
	 * until the chase begins.
	 */
	private void freezeForTrigger(ServerPlayer target) {
		m_21573_().m_26573_();
		m_20256_(Vec3.f_82478_);
		m_21557_(true);
		faceTarget(target);
	}

	private void startChase(ServerPlayer target) {
		startChase(target, true);
	}

	/**
	 * Resets the chase timers, progress watchdog, catch-up, pit and ladder state, then switches
	 * ground navigation flags and speed to chase values. doorChaseBlocksBroken, the break cooldown
	 * and the stuck counter carry over. The playMusic flag lets the cave chase send its own track.
	 */
	private void startChase(ServerPlayer target, boolean playMusic) {
		setEncounterPhase(PHASE_CHASE);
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
		m_274367_(DOOR_CHASE_CHASE_STEP_HEIGHT);
		if (m_21573_() instanceof GroundPathNavigation groundNavigation) {
			groundNavigation.m_26477_(true);
			groundNavigation.m_148214_(true);
		}
		m_21573_().m_26529_(1.4F);
		m_6710_(target);
		if (m_21051_(Attributes.f_22279_) != null)
			m_21051_(Attributes.f_22279_)
					.m_22100_(DOOR_CHASE_MOVEMENT_ATTRIBUTE);
		if (playMusic)
			playDoorChaseMusic(target);
	}

	/**
	 * Order of a chase tick: cave exit and time limit first, then water. Next come an elevated
	 * target, a ladder and pit recovery. Otherwise it falls back to barrier breaking, direct
	 * steering or pathing. Stuck-breaking, local recovery and the attack run afterwards, except
	 * when water or the elevated approach returned early, in which case only the attack runs.
	 */
	private void tickChase(ServerPlayer target) {
		// A cave chase ends once the target leaves the cave, with the music stopped and the
		// NOTOVER sound played.
		if (this.caveChaseMode && !isActuallyInCave(target)) {
			stopCaveChaseMusic(target);
			target.m_6330_(ElleNorModSounds.NOTOVER.get(), SoundSource.HOSTILE, 1.4F,
					1.0F);
			m_146870_();
			return;
		}
		// Surviving 600 ticks in a normal chase, or 900 in a cave chase, ends it through
		// finishChaseSurvived.
		int maxTicks = this.caveChaseMode ? CAVE_CHASE_DURATION_TICKS : CHASE_DURATION_TICKS;
		if (this.f_19797_ - this.chaseStartTick >= maxTicks) {
			finishChaseSurvived(target);
			return;
		}
		// The action bar text is re-sent every 10 ticks so the client keeps showing it for the
		// whole chase.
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
		// Example: a target standing 1.0 block higher counts as separated (1.0 > 0.8). A target
		// for whom isDoorChaseTargetFreelyAirborne holds never does, so chasing a flier stays
		// horizontal.
		boolean targetVisible = m_142582_(target);
		double verticalDelta = target.m_20186_() - m_20186_();
		boolean targetFreelyAirborne = isDoorChaseTargetFreelyAirborne(target);
		boolean verticallySeparated = (!targetFreelyAirborne && Math.abs(verticalDelta) > DOOR_CHASE_VERTICAL_PATHING_THRESHOLD);
		// A climb ends as soon as the height gap is small or the target is at most 0.45 blocks
		// above.
		if (isWallClimbing() && (!verticallySeparated || verticalDelta <= 0.45D))
			stopWallClimb();
		if (this.doorChasePitRecoveryTicks > 0)
			this.doorChasePitRecoveryTicks--;
		// Pit escape state is dropped once the target is level or at most 0.35 blocks above, so it
		// does not steer the stalker after the climb is done.
		if (!verticallySeparated || verticalDelta <= 0.35D) {
			this.doorChasePitEscapeDirection = null;
			this.doorChasePitStepTarget = null;
			this.doorChasePitRecoveryTicks = 0;
		}
		boolean hazardousDirectRoute = hasDoorChaseHazardOnDirectRoute(target);
		boolean pitOnDirectRoute = (!verticallySeparated && hasDoorChasePitOnDirectRoute(target));
		if (!pitOnDirectRoute)
			this.doorChasePitDetourSide = 0;
		// Direct pursuit needs a visible, level target with no hazard or pit lane in between. Even
		// then it is used only if canUseWideDirectPursuit also clears the body's path below.
		boolean directPursuit = (targetVisible && !verticallySeparated && !hazardousDirectRoute && !pitOnDirectRoute);
		tickDoorChaseCatchupBoost(target);
		tickDoorChaseProgressWatchdog(target, directPursuit);
		// Only a target 4 or more blocks higher starts the elevated approach. Once climbing,
		// isWallClimbing keeps it in that branch until it ends.
		boolean modestElevatedTarget = (verticallySeparated && verticalDelta >= DOOR_CHASE_WALL_CLIMB_MIN_VERTICAL_DELTA);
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
		// The ladder hunt runs for any separated target, above or below, and takes over movement
		// whenever it finds or holds a ladder.
		boolean handlingLadder = (verticallySeparated &&
				tickDoorChaseLadderHunt(target, verticalDelta));
		boolean handlingPitDetour = false;
		if (pitOnDirectRoute)
			this.doorChasePitDetourSide = 0;
		boolean verticalRecovery = (verticallySeparated &&
				verticalDelta > 0.0D && (this.doorChaseNoProgressTicks >= DOOR_CHASE_VERTICAL_RECOVERY_TRIGGER_TICKS || this.doorChasePitRecoveryTicks > 0));
		m_274367_(verticalRecovery ? DOOR_CHASE_VERTICAL_RECOVERY_STEP_HEIGHT : DOOR_CHASE_CHASE_STEP_HEIGHT);
		boolean handlingPitRecovery = (!handlingElevatedApproach &&
				tickDoorChasePitRecoveryMovement(target, verticalDelta));
		// handlingPitDetour is never set to true in this method, so only the elevated, ladder and
		// pit-recovery results can skip this block.
		if (!handlingElevatedApproach && !handlingLadder && !handlingPitDetour && !handlingPitRecovery) {
			boolean proactivelyBrokeBarrier = false;
			// A close tunnel is within 14 blocks horizontally and 2.5 vertically, with no hazard
			// or pit between. The stalker breaks forward there when the target is hidden, the wide
			// direct route is blocked, or no progress has lasted 12 ticks.
			boolean closeTunnel = (!targetFreelyAirborne && horizontalDistanceTo(target) <= 14.0D &&
					Math.abs(verticalDelta) <= 2.5D && !hazardousDirectRoute && !pitOnDirectRoute);
			if (closeTunnel && this.doorChaseBreakCooldownTicks <= 0 &&
					this.doorChaseBlocksBroken < DOOR_CHASE_BREAK_LIMIT &&
					(!targetVisible || !canUseWideDirectPursuit(target, 1.5D) ||
							this.doorChaseNoProgressTicks >= 12)) {
				proactivelyBrokeBarrier = tryBreakDoorChaseDirectBarrier(target);
				if (proactivelyBrokeBarrier) {
					this.doorChaseBreakCooldownTicks = DOOR_CHASE_BREAK_COOLDOWN_TICKS;
					this.doorChaseNoProgressTicks = 0;
					m_21573_().m_26573_();
				}
			}
			// A second chance for a hidden, level target, even beyond 14 blocks. A successful
			// break here also clears the stuck counter and caps no-progress at 10.
			if (!proactivelyBrokeBarrier && !targetVisible && !verticallySeparated && !hazardousDirectRoute && !pitOnDirectRoute &&
					this.doorChaseBreakCooldownTicks <= 0 && this.doorChaseBlocksBroken < DOOR_CHASE_BREAK_LIMIT) {
				proactivelyBrokeBarrier = tryBreakDoorChaseDirectBarrier(target);
				if (proactivelyBrokeBarrier) {
					this.doorChaseBreakCooldownTicks = DOOR_CHASE_BREAK_COOLDOWN_TICKS;
					this.doorChaseStuckTicks = 0;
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
					if (this.f_19797_ % DOOR_CHASE_DOOR_SCAN_INTERVAL_TICKS == 0)
						tryOpenDoorChaseDoorAhead(target);
					// Repath checks happen every 10 ticks, or every 6 while m_26571_ reports no
					// path (tickStalkNavigation reads it the same way). When no-progress reaches
					// 25, the old path is dropped first so a fresh one is built.
					boolean repathTick = (this.f_19797_ % DOOR_CHASE_OCCLUDED_REPATH_INTERVAL_TICKS == 0);
					boolean forceRepath = (repathTick && this.doorChaseNoProgressTicks >= DOOR_CHASE_NO_PROGRESS_REPATH_TICKS);
					if (forceRepath)
						m_21573_().m_26573_();
					if (repathTick || (m_21573_().m_26571_() && this.f_19797_ % 6 == 0)) {
						// For a freely airborne target the path goes to its x and z at the
						// stalker's own height. For others the entity path is tried first, then
						// the target's exact coordinates.
						boolean pathStarted = targetFreelyAirborne ?
								m_21573_().m_26519_(target.m_20185_(), m_20186_(), target
										.m_20189_(), 0.8D) :
								m_21573_().m_5624_(target, 0.8D);
						if (!pathStarted && !targetFreelyAirborne && !hazardousDirectRoute && !pitOnDirectRoute)
							pathStarted = m_21573_().m_26519_(target
									.m_20185_(), target.m_20186_(), target.m_20189_(), 0.8D);
						// Checked only on ticks divisible by 4, and only for a hidden target with
						// no hazard or pit lane. A nearby door may supply a path when normal
						// pathing failed or stalled for 10 ticks.
						if (!hazardousDirectRoute && !pitOnDirectRoute && !targetVisible &&
								(!pathStarted || this.doorChaseNoProgressTicks >= DOOR_CHASE_LOCAL_EXIT_TRIGGER_TICKS) && this.f_19797_ % 4 == 0)
							pathStarted = (tryNavigateToNearbyDoorChaseExit(target) || pathStarted);
						// A failed repath adds 2 no-progress ticks, capped at 20. Example: 18
						// becomes 20, which already meets the break threshold in
						// tickDoorChaseStuckBreaking.
						if (!pathStarted && !hazardousDirectRoute && !pitOnDirectRoute)
							this.doorChaseNoProgressTicks = Math.min(20, this.doorChaseNoProgressTicks + 2);
					}
				}
		}
		tickDoorChaseStuckBreaking(target, verticallySeparated, hazardousDirectRoute, pitOnDirectRoute);
		// After a successful local recovery, the counter is set to 11. That is above the
		// local-exit threshold of 10 but below the 12, 20 and 25 used for proactive breaks, stuck
		// breaks and forced repaths. The watchdog also restarts from the current position.
		if (!verticallySeparated && !hazardousDirectRoute && !pitOnDirectRoute &&
				(this.doorChaseNoProgressTicks >= DOOR_CHASE_LOCAL_RECOVERY_TRIGGER_TICKS || this.doorChaseStuckTicks >= 18) &&
				this.f_19797_ % DOOR_CHASE_LOCAL_RECOVERY_INTERVAL_TICKS == 0 && tryQuadrupedalChaseLocalRecovery(target)) {
			this.doorChaseNoProgressTicks = 11;
			this.doorChaseStuckTicks = 0;
			this.doorChaseLastProgressPos = m_20182_();
			this.doorChaseLastSampleDistance = m_20270_(target);
			this.doorChaseLastProgressSampleTick = this.f_19797_;
		}
		applyQuadrupedalAttack(target);
	}

	/**
	 * Returns true when it took over movement this tick and false when tickChase should fall
	 * through to normal logic. Entering clears the path and ladder cache, and the watchdog
	 * counters are zeroed every call so climbing time is never counted as stuck.
	 */
	private boolean tickQuadrupedalElevatedTargetApproach(ServerPlayer target) {
		double verticalDelta = target.m_20186_() - m_20186_();
		if (!this.elevatedApproachActive) {
			this.elevatedApproachActive = true;
			this.elevatedNormalRouteAvailable = false;
			m_21573_().m_26573_();
			this.doorChaseCachedLadder = null;
		}
		this.doorChaseNoProgressTicks = 0;
		this.doorChaseStuckTicks = 0;
		m_274367_(DOOR_CHASE_CHASE_STEP_HEIGHT);
		if (isWallClimbing()) {
			// While climbing, it first tries to land on a ledge. A top-out ends the approach and
			// returns false so normal chasing resumes from the ledge.
			if (tryQuadrupedalClimbTopOut(target)) {
				stopWallClimb();
				this.elevatedApproachActive = false;
				m_21573_().m_26573_();
				return false;
			}
			if (tickQuadrupedalWallClimb(target, verticalDelta))
				return true;
			// A climb that can no longer continue stops here. If the target is still 4 or more
			// blocks up, the code below may start a new climb on this same tick.
			stopWallClimb();
			if (target.m_20186_() - m_20186_() < DOOR_CHASE_WALL_CLIMB_MIN_VERTICAL_DELTA)
				return false;
		}
		if (verticalDelta < DOOR_CHASE_WALL_CLIMB_MIN_VERTICAL_DELTA)
			return false;
		// A wall counts if f_19862_ is set or the two-box probe finds one. Without a wall, the
		// stalker walks toward the target's x and z at speed 0.9 until it meets one.
		boolean wallAhead = (this.f_19862_ || hasQuadrupedalClimbWallToward(target));
		if (wallAhead) {
			startWallClimb(target);
			if (tickQuadrupedalWallClimb(target, verticalDelta))
				return true;
			stopWallClimb();
			return false;
		}
		m_21573_().m_26573_();
		m_21566_().m_6849_(target.m_20185_(), m_20186_(), target
				.m_20189_(), 0.9D);
		return true;
	}

	/**
	 * Walks the body box toward the target in 0.6-block steps, up to 9 blocks and stopping
	 * stopShortOfTarget short. Each step needs free space, non-empty collision just below the
	 * feet, and no hazard there or one block up. Example: 5 blocks away with a stop of 1 gives a
	 * probe of 4 and steps at 0.6, 1.2, up to 3.6.
	 */
	private boolean canUseWideDirectHorizontalApproach(ServerPlayer target, double stopShortOfTarget) {
		double dx = target.m_20185_() - m_20185_();
		double dz = target.m_20189_() - m_20189_();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		if (horizontal < 0.2D)
			return true;
		double probe = Math.min(9.0D, Math.max(0.0D, horizontal - Math.max(0.0D, stopShortOfTarget)));
		if (probe <= 0.15D)
			return true;
		double inv = 1.0D / horizontal;
		double dirX = dx * inv;
		double dirZ = dz * inv;
		AABB body = m_20191_().m_165897_(0.06D, 0.04D, 0.06D);
		ServerLevel level = (ServerLevel) this.m_9236_();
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

	/**
	 * The start tick and target Y are recorded only on the first call, so repeated calls while
	 * climbing keep the animation clock and the fall check anchored.
	 */
	private void startWallClimb(ServerPlayer target) {
		if (!isWallClimbing()) {
			this.f_19804_.m_135381_(DATA_WALL_CLIMBING, Boolean.TRUE);
			this.f_19804_.m_135381_(DATA_WALL_CLIMB_START_TICK, this.f_19797_);
			this.wallClimbTargetStartY = target.m_20186_();
		}
		m_21573_().m_26573_();
		m_20242_(true);
		m_274367_(0.6F);
	}

	/**
	 * Safe to call at any time. It resets the fall anchor to NaN and restores the chase step
	 * height only during an active chase, since setEncounterPhase calls it on every phase change.
	 */
	private void stopWallClimb() {
		if (this.f_19804_ != null && this.f_19804_.m_135370_(DATA_WALL_CLIMBING))
			this.f_19804_.m_135381_(DATA_WALL_CLIMBING, Boolean.FALSE);
		this.wallClimbTargetStartY = Double.NaN;
		m_20242_(false);
		if (isEncounterActive() && getEncounterPhase() == PHASE_CHASE)
			m_274367_(DOOR_CHASE_CHASE_STEP_HEIGHT);
	}

	/**
	 * Gives up when the target fell more than 1.25 below its Y at the climb's start, is more than
	 * 0.65 below the stalker, is over 6 blocks away horizontally, or no wall remains. Otherwise it
	 * sets motion to a 0.09 push toward the target and 0.38 upward, and resets f_19789_ to 0 each
	 * climbing tick.
	 */
	private boolean tickQuadrupedalWallClimb(ServerPlayer target, double verticalDelta) {
		if (Double.isFinite(this.wallClimbTargetStartY) && target
				.m_20186_() < this.wallClimbTargetStartY - 1.25D)
			return false;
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
		if (horizontal > 1.0E-4D) {
			pushX = dx / horizontal * DOOR_CHASE_WALL_CLIMB_PUSH;
			pushZ = dz / horizontal * DOOR_CHASE_WALL_CLIMB_PUSH;
			float wantedYaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232D) - 90.0F;
			float climbYaw = Mth.m_14148_(m_146908_(), wantedYaw, 14.0F);
			m_146922_(climbYaw);
			m_5618_(climbYaw);
		}
		updateQuadrupedalHeadTracking(target);
		m_20334_(pushX, DOOR_CHASE_WALL_CLIMB_SPEED, pushZ);
		return true;
	}

	// Looks for a safe, well-supported ledge toward the target to step onto at the top of a wall
	private boolean tryQuadrupedalClimbTopOut(ServerPlayer target) {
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
		for (double step : new double[]{1.45D, 1.15D, 1.8D, 0.85D}) {
			double x = m_20185_() + dirX * step;
			double z = m_20189_() + dirZ * step;
			BlockPos under = BlockPos.m_274561_(x, target.m_20186_() - 0.15D, z);
			BlockState floor = level.m_8055_(under);
			if (!floor.m_60819_().m_76178_() || !floor.m_60783_(level, under, Direction.UP) ||
					isDoorChaseHazardBlock(level, under))
				continue;
			double landingY = under.m_123342_() + 1.0D;
			if (landingY < m_20186_() - 0.45D || landingY > m_20186_() + 1.15D)
				continue;
			AABB landing = new AABB(x - halfWidth, landingY, z - halfWidth, x + halfWidth, landingY + bodyHeight,
					z + halfWidth);
			if (!level.m_45756_(this, landing))
				continue;
			int supports = 0;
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

	// A climbable wall blocks both a low and a high probe just ahead toward the target.
	private boolean hasQuadrupedalClimbWallToward(ServerPlayer target)
	{
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double len = Math.sqrt(dx * dx + dz * dz);

		if (len < 0.0001D)
			return false;

		double nx = dx / len;
		double nz = dz / len;
		double step = 0.22D;
		AABB base = this.m_20191_().m_165897_(0.10D, 0.05D, 0.10D);
		AABB lower = base.m_82386_(nx * step, 0.18D, nz * step);
		AABB upper = base.m_82386_(nx * step, 1.18D, nz * step);
		return !this.m_9236_().m_45756_(this, lower)
				&& !this.m_9236_().m_45756_(this, upper);
	}

	/**
	 * Rings of radius 3, 5 and 7 around the stalker, 12 samples each, keep only ground points at
	 * most 49 squared blocks farther from the target than now. The score is 0.035 times the
	 * squared target distance plus the node count. Example: 140 squared and 9 nodes scores 13.9.
	 * The first ring with any usable path wins.
	 */
	private boolean tryQuadrupedalChaseLocalRecovery(ServerPlayer target)
	{
		ServerLevel level = (ServerLevel) this.m_9236_();
		Path best = null;
		double bestScore = Double.POSITIVE_INFINITY;
		double currentTargetDistSqr = this.m_20280_(target);

		for (double radius : DOOR_CHASE_LOCAL_RECOVERY_RADII)
		{
			for (int i = 0; i < DOOR_CHASE_LOCAL_RECOVERY_SAMPLES; i++)
			{
				double angle = Math.PI * 2.0D * i / DOOR_CHASE_LOCAL_RECOVERY_SAMPLES;
				double x = this.m_20185_() + Math.cos(angle) * radius;
				double z = this.m_20189_() + Math.sin(angle) * radius;
				BlockPos foot = findQuadrupedalGroundCandidate(level, x, this.m_20186_(), z, 2, 5);

				if (foot == null)
					continue;

				double targetDistSqr = target.m_20275_(foot.m_123341_() + 0.5D, foot.m_123342_(), foot.m_123343_() + 0.5D);

				if (targetDistSqr > currentTargetDistSqr + 49.0D)
					continue;

				Path path = this.m_21573_().m_7864_(foot, 1);

				if (!isUsableStalkPath(path))
					continue;

				double score = targetDistSqr * 0.035D + path.m_77398_();

				if (score < bestScore)
				{
					bestScore = score;
					best = path;
				}
			}

			if (best != null)
				break;
		}

		return best != null && this.m_21573_().m_26536_(best, 0.90D);
	}

	// While in water, swim straight toward the target instead of using navigation.
	private boolean tickDoorChaseWaterPursuit(ServerPlayer target)
	{
		if (!this.m_20069_())
			return false;

		this.m_21573_().m_26573_();
		this.m_274367_(DOOR_CHASE_CHASE_STEP_HEIGHT);
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double len = Math.sqrt(dx * dx + dz * dz);
		double vx = 0.0D;
		double vz = 0.0D;
		if (len > 0.0001D)
		{
			vx = dx / len * DOOR_CHASE_WATER_SWIM_SPEED;
			vz = dz / len * DOOR_CHASE_WATER_SWIM_SPEED;
			float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90.0F;
			float smoothedYaw = Mth.m_14148_(this.m_146908_(), targetYaw, 18.0F);
			this.m_146922_(smoothedYaw);
			this.m_5618_(smoothedYaw);
			this.f_20884_ = smoothedYaw;
			this.updateQuadrupedalHeadTracking(target);
		}
		double lift = this.m_5842_() ? DOOR_CHASE_WATER_SUBMERGED_LIFT : DOOR_CHASE_WATER_SURFACE_LIFT;
		Vec3 motion = this.m_20184_();
		this.m_20334_(vx, Math.max(motion.f_82480_, lift), vz);
		this.f_19789_ = 0.0F;
		return true;
	}

	/**
	 * The attack box is the stalker's box widened 1.15 blocks horizontally and 0.35 vertically. It
	 * must touch the target's box and m_142582_ must accept the target. Only a hit that passes
	 * both restarts the 20-tick interval.
	 */
	private void applyQuadrupedalAttack(ServerPlayer target)
	{
		int now = this.f_19797_;

		if (now - this.lastAttackTick < CHASE_ATTACK_INTERVAL_TICKS)
			return;

		AABB attackBox = new AABB(
				this.m_20191_().f_82288_ - 1.15D,
				this.m_20191_().f_82289_ - 0.35D,
				this.m_20191_().f_82290_ - 1.15D,
				this.m_20191_().f_82291_ + 1.15D,
				this.m_20191_().f_82292_ + 0.35D,
				this.m_20191_().f_82293_ + 1.15D
		);

		if (!attackBox.m_82381_(target.m_20191_()))
			return;

		if (!this.m_142582_(target))
			return;

		this.lastAttackTick = now;

		target.m_6469_(this.m_9236_().m_269111_().m_269333_(this), CHASE_ATTACK_DAMAGE);
	}

	/**
	 * Returns whether the stalker is moving, which becomes the synced "sneak" flag. A clear
	 * straight line wins outright. Otherwise an existing path is kept until the target moves 3
	 * blocks or the repath interval passes. Fresh paths are then tried in order: straight approach
	 * point, the target itself, the ring, and the local escape during recovery.
	 */
	private boolean tickStalkNavigation(ServerPlayer target)
	{
		int now = this.f_19797_;
		int sampleTicks = now - this.stalkLastProgressSampleTick;

		// Progress is sampled every 10 ticks. Little movement with an active path adds the elapsed
		// ticks to stalkNoProgressTicks, while real movement resets it. Little movement without a
		// path changes nothing.
		if (sampleTicks >= STALK_PROGRESS_SAMPLE_TICKS)
		{
			double progressSqr = this.m_20182_().m_82557_(this.stalkLastProgressPos);
			boolean hasActivePath = !this.m_21573_().m_26571_();

			if (hasActivePath && progressSqr < STALK_PROGRESS_MIN_MOVE_SQR)
				this.stalkNoProgressTicks += sampleTicks;
			else if (progressSqr >= STALK_PROGRESS_MIN_MOVE_SQR)
				this.stalkNoProgressTicks = 0;

			this.stalkLastProgressPos = this.m_20182_();
			this.stalkLastProgressSampleTick = now;
		}

		// The direct route must be clear for the body up to 5.65 blocks short of the target and
		// free of hazard and pit lanes. The stalker then steers straight and refreshes all
		// tracking so pathing does not kick in next tick.
		boolean directVisibleRoute = canUseWideDirectPursuit(target, 5.65D)
				&& !hasDoorChaseHazardOnDirectRoute(target)
				&& !hasDoorChasePitOnDirectRoute(target);

		if (directVisibleRoute)
		{
			this.m_21573_().m_26573_();
			this.m_21566_().m_6849_(target.m_20185_(), this.m_20186_(), target.m_20189_(), STALK_NAVIGATION_SPEED);
			this.stalkNoProgressTicks = 0;
			this.stalkLastProgressPos = this.m_20182_();
			this.stalkLastProgressSampleTick = now;
			this.stalkLastPathTarget = target.m_20183_().m_7949_();
			this.nextStalkPathAttemptTick = now;
			return true;
		}

		boolean hasPath = !this.m_21573_().m_26571_();
		boolean shouldForceRecovery = this.stalkNoProgressTicks >= STALK_NO_PROGRESS_REPATH_TICKS;
		boolean targetFreelyAirborne = isDoorChaseTargetFreelyAirborne(target);
		BlockPos targetRepathPos = targetFreelyAirborne
				? BlockPos.m_274561_(target.m_20185_(), this.m_20186_(), target.m_20189_())
				: target.m_20183_();
		boolean targetMoved = this.stalkLastPathTarget == null
				|| this.stalkLastPathTarget.m_123331_(targetRepathPos) >= STALK_TARGET_REPATH_MOVE_SQR;

		// An existing path is kept unless recovery is due. Even a moved target waits for
		// nextStalkPathAttemptTick, so a running path changes at most every 20 ticks.
		if (hasPath && !shouldForceRecovery && (!targetMoved || now < this.nextStalkPathAttemptTick))
			return true;

		if (!hasPath && now < this.nextStalkPathAttemptTick)
			return false;

		if (shouldForceRecovery)
		{
			this.m_21573_().m_26573_();
			hasPath = false;
			this.stalkNoProgressTicks = 0;
			this.stalkLastPathTarget = null;
			this.nextStalkPathAttemptTick = now;
		}

		this.nextStalkPathAttemptTick = now + STALK_REPATH_INTERVAL_TICKS;

		Path path = findStraightStalkApproachPath(target, targetFreelyAirborne);

		if (!this.isUsableStalkPath(path))
			path = targetFreelyAirborne
					? this.m_21573_().m_7864_(targetRepathPos, STALK_PATH_REACH_ACCURACY)
					: this.m_21573_().m_6570_(target, STALK_PATH_REACH_ACCURACY);

		if (!this.isUsableStalkPath(path))
			path = this.findBestStalkApproachPath(target, targetFreelyAirborne);

		if (!this.isUsableStalkPath(path) && shouldForceRecovery)
			path = this.findStalkLocalEscapePath(target);

		// With no usable new path, an existing path keeps running and the result is still
		// "moving". Only a stalker with no path backs off 12 ticks.
		if (!this.isUsableStalkPath(path))
		{
			if (!hasPath)
				this.nextStalkPathAttemptTick = now + STALK_FAILED_PATH_RETRY_TICKS;

			return hasPath;
		}

		boolean moving = this.m_21573_().m_26536_(path, STALK_NAVIGATION_SPEED);

		if (moving)
		{
			this.stalkLastPathTarget = targetRepathPos.m_7949_();
			this.stalkNoProgressTicks = 0;
			this.stalkLastProgressPos = this.m_20182_();
			this.stalkLastProgressSampleTick = now;
			return true;
		}

		if (!hasPath)
			this.nextStalkPathAttemptTick = now + STALK_FAILED_PATH_RETRY_TICKS;

		return hasPath;
	}

	/**
	 * A path is usable only if it is non-null, m_77403_ accepts it, and isStalkPathSafe finds no
	 * fire, lava-type nodes or hazards near its first ten nodes.
	 */
	private boolean isUsableStalkPath(Path path)
	{
		return path != null
				&& path.m_77403_()
				&& isStalkPathSafe(path);
	}

	/**
	 * Only used when more than 6.35 blocks away. The goal is the point 5.45 blocks short of the
	 * target on the straight line; Math.max(5.25, 5.45) is always 5.45. Example: a target 20
	 * blocks due east gives a goal 14.55 east, snapped by the ground search within 3 up and 7
	 * down.
	 */
	private Path findStraightStalkApproachPath(ServerPlayer target, boolean targetFreelyAirborne)
	{
		ServerLevel level = (ServerLevel) this.m_9236_();
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double distance = Math.sqrt(dx * dx + dz * dz);

		if (distance <= 6.35D)
			return null;

		double invDistance = 1.0D / distance;
		double approachDistance = Math.max(5.25D, 5.45D);
		double x = target.m_20185_() - dx * invDistance * approachDistance;
		double z = target.m_20189_() - dz * invDistance * approachDistance;
		double baseY = targetFreelyAirborne ? this.m_20186_() : target.m_20186_();
		BlockPos straight = findQuadrupedalGroundCandidate(level, x, baseY, z, 3, 7);

		if (straight == null)
			return null;

		Path path = this.m_21573_().m_7864_(straight, 1);
		return this.isUsableStalkPath(path) ? path : null;
	}

	/**
	 * baseAngle points from the target toward the stalker, so sample 0 lies on the stalker's side
	 * of the ring. The score is node count plus 0.025 times the squared distance from the stalker,
	 * so near, short paths win.
	 */
	private Path findBestStalkApproachPath(ServerPlayer target, boolean targetFreelyAirborne)
	{
		ServerLevel level = (ServerLevel) this.m_9236_();
		Path best = null;
		double bestScore = Double.POSITIVE_INFINITY;
		double baseY = targetFreelyAirborne ? this.m_20186_() : target.m_20186_();
		double baseAngle = Math.atan2(this.m_20189_() - target.m_20189_(), this.m_20185_() - target.m_20185_());

		for (double radius : STALK_APPROACH_RADII)
		{
			for (int i = 0; i < STALK_APPROACH_SAMPLES; i++)
			{
				double angle = baseAngle + (Math.PI * 2.0D * i / STALK_APPROACH_SAMPLES);
				double x = target.m_20185_() + Math.cos(angle) * radius;
				double z = target.m_20189_() + Math.sin(angle) * radius;
				BlockPos goal = findQuadrupedalGroundCandidate(level, x, baseY, z, 3, 7);

				if (goal == null)
					continue;

				Path path = this.m_21573_().m_7864_(goal, 1);

				if (!this.isUsableStalkPath(path))
					continue;

				double score = path.m_77398_()
						+ this.m_20275_(goal.m_123341_() + 0.5D, goal.m_123342_(), goal.m_123343_() + 0.5D) * 0.025D;

				if (score < bestScore)
				{
					bestScore = score;
					best = path;
				}
			}

			if (best != null)
				break;
		}

		return best;
	}

	/**
	 * Samples around the stalker itself, allowing points at most 36 squared blocks farther from
	 * the target. The score weighs that distance at 0.05 against node count, so it can step back
	 * out of a dead end.
	 */
	private Path findStalkLocalEscapePath(ServerPlayer target)
	{
		ServerLevel level = (ServerLevel) this.m_9236_();
		Path best = null;
		double bestScore = Double.POSITIVE_INFINITY;
		double currentTargetDistSqr = this.m_20280_(target);

		for (double radius : STALK_LOCAL_ESCAPE_RADII)
		{
			for (int i = 0; i < STALK_LOCAL_ESCAPE_SAMPLES; i++)
			{
				double angle = Math.PI * 2.0D * i / STALK_LOCAL_ESCAPE_SAMPLES;
				double x = this.m_20185_() + Math.cos(angle) * radius;
				double z = this.m_20189_() + Math.sin(angle) * radius;
				BlockPos foot = findQuadrupedalGroundCandidate(level, x, this.m_20186_(), z, 2, 4);

				if (foot == null)
					continue;

				double targetDistSqr = target.m_20275_(foot.m_123341_() + 0.5D, foot.m_123342_(), foot.m_123343_() + 0.5D);

				if (targetDistSqr > currentTargetDistSqr + 36.0D)
					continue;

				Path path = this.m_21573_().m_7864_(foot, 1);

				if (!this.isUsableStalkPath(path))
					continue;

				double score = targetDistSqr * 0.05D + path.m_77398_();

				if (score < bestScore)
				{
					bestScore = score;
					best = path;
				}
			}

			if (best != null)
				break;
		}

		return best;
	}

	// Scans downward from above the given spot for solid, hazard-free ground with room for the body.
	private BlockPos findQuadrupedalGroundCandidate(ServerLevel level, double x, double approximateY, double z, int upSearch, int downSearch)
	{
		// Searches from upSearch above down to downSearch below, so the highest valid spot wins.
		// The body box is shrunk 0.08 per side but kept at least 0.45 half-width. Positions
		// failing level.m_6857_().m_61937_ are skipped.
		int centerY = Mth.m_14107_(approximateY);
		double halfWidth = Math.max(0.45D, this.m_20205_() * 0.5D - 0.08D);
		double height = this.m_20206_();

		for (int dy = upSearch; dy >= -downSearch; dy--)
		{
			int y = centerY + dy;
			BlockPos foot = BlockPos.m_274561_(x, y, z);

			if (!level.m_6857_().m_61937_(foot))
				continue;

			BlockPos floor = foot.m_7495_();
			BlockState floorState = level.m_8055_(floor);
			if (floorState.m_60812_(level, floor).m_83281_())
				continue;
			if (isDoorChaseHazardBlock(level, floor)
					|| isDoorChaseHazardBlock(level, foot)
					|| isDoorChaseHazardBlock(level, foot.m_7494_()))
				continue;

			double cx = foot.m_123341_() + 0.5D;
			double cz = foot.m_123343_() + 0.5D;
			AABB box = new AABB(
					cx - halfWidth,
					foot.m_123342_(),
					cz - halfWidth,
					cx + halfWidth,
					foot.m_123342_() + height,
					cz + halfWidth
			);

			if (level.m_45756_(this, box))
				return foot.m_7949_();
		}

		return null;
	}

	/**
	 * Any node whose type is LAVA, DAMAGE_FIRE or DANGER_FIRE rejects the whole path, even far
	 * along it.
	 */
	private boolean isStalkPathSafe(Path path)
	{
		ServerLevel level = (ServerLevel) this.m_9236_();
		int nodes = path.m_77398_();

		for (int i = 0; i < nodes; i++)
		{
			Node node = path.m_77375_(i);
			BlockPathTypes type = node.f_77282_;

			if (type == BlockPathTypes.LAVA
					|| type == BlockPathTypes.DAMAGE_FIRE
					|| type == BlockPathTypes.DANGER_FIRE)
			{
				return false;
			}

			// Only the first nodes are checked block by block for nearby hazards.
			if (i >= 10)
				continue;

			BlockPos foot = new BlockPos(node.f_77271_, node.f_77272_, node.f_77273_);
			BlockPos floor = foot.m_7495_();

			if (isDoorChaseHazardBlock(level, foot)
					|| isDoorChaseHazardBlock(level, floor)
					|| isDoorChaseHazardBlock(level, foot.m_7494_()))
				return false;

			// The horizontal neighbours of the foot and floor cells count too, so a path hugging
			// lava or another hazard block is refused.
			for (Direction side : Direction.Plane.HORIZONTAL)
			{
				if (isDoorChaseHazardBlock(level, foot.m_121945_(side))
						|| isDoorChaseHazardBlock(level, floor.m_121945_(side)))
					return false;
			}
		}

		return true;
	}

	/**
	 * Example: a 20-degree error gives 0.45 × 20 = 9, clamped to 6 a tick. A 4-degree error gives
	 * 1.8, and errors at or under 0.75 degrees are left alone. The head then tracks on top of the
	 * eased body.
	 */
	private void updateStationaryStalkTracking(Player player)
	{
		double dx = player.m_20185_() - this.m_20185_();
		double dz = player.m_20189_() - this.m_20189_();
		double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

		if (horizontalDistance < 0.00001D)
			return;

		float desiredWorldYaw = (float) (Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90.0F;
		float currentBodyYaw = this.m_146908_();
		float alignError = Mth.m_14177_(desiredWorldYaw - currentBodyYaw);

		if (Math.abs(alignError) > STALK_STATIONARY_BODY_SNAP_EPSILON)
		{
			float bodyTurnStep = Mth.m_14036_(alignError * STALK_STATIONARY_BODY_EASE_FACTOR, -STALK_STATIONARY_BODY_TURN_SPEED, STALK_STATIONARY_BODY_TURN_SPEED);
			currentBodyYaw = Mth.m_14177_(currentBodyYaw + bodyTurnStep);
			this.m_146922_(currentBodyYaw);
			this.m_5618_(currentBodyYaw);
		}

		this.updateQuadrupedalHeadTracking(player);
	}

	private void updateQuadrupedalHeadTracking(Player player)
	{
		double dx = player.m_20185_() - this.m_20185_();
		double dz = player.m_20189_() - this.m_20189_();
		double horizontalDistance = Math.sqrt(dx * dx + dz * dz);

		if (horizontalDistance < 0.00001D)
			return;

		// The head goal is clamped to within 52 degrees of the body yaw, so an off-axis player
		// makes the head stop at the limit rather than twist further. The body is turned
		// elsewhere.
		float modelYaw = this.m_146908_();
		float desiredWorldYaw = (float) (Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90.0F;
		float relativeYaw = Mth.m_14036_(Mth.m_14177_(desiredWorldYaw - modelYaw), -STALK_HEAD_MAX_YAW, STALK_HEAD_MAX_YAW);
		float desiredHeadYaw = modelYaw + relativeYaw;
		float smoothedHeadYaw = this.m_6080_() + Mth.m_14036_(Mth.m_14177_(desiredHeadYaw - this.m_6080_()), -STALK_HEAD_TURN_SPEED, STALK_HEAD_TURN_SPEED);
		this.m_5616_(smoothedHeadYaw);
		double dy = player.m_20188_() - this.m_20188_();
		float desiredPitch = (float) -(Mth.m_14136_(dy, Math.max(0.001D, horizontalDistance)) * (180D / Math.PI));
		desiredPitch = Mth.m_14036_(desiredPitch, -STALK_HEAD_MAX_PITCH, STALK_HEAD_MAX_PITCH);
		float smoothedPitch = this.m_146909_() + Mth.m_14036_(Mth.m_14177_(desiredPitch - this.m_146909_()), -STALK_HEAD_TURN_SPEED, STALK_HEAD_TURN_SPEED);
		this.m_146926_(smoothedPitch);
	}

	/**
	 * For the renderer: interpolates between f_20886_ and m_6080_() by partialTicks along the
	 * shortest wrapped angle. It returns that head yaw relative to the rendered body yaw, clamped
	 * to ±52 to match the server-side limit.
	 */
	public float getQuadrupedalHeadYawOffset(float partialTicks, float renderedEntityYaw)
	{
		float smoothedHeadYaw = this.f_20886_ + Mth.m_14177_(this.m_6080_() - this.f_20886_) * partialTicks;
		return Mth.m_14036_(Mth.m_14177_(smoothedHeadYaw - renderedEntityYaw), -STALK_HEAD_MAX_YAW, STALK_HEAD_MAX_YAW);
	}

	/**
	 * Order: a touching eye counts as seen, beyond 64 blocks never counts, and a fully occluded
	 * body never counts. After that, yaw and pitch to the box center must fall within the limits
	 * plus a size allowance. Example: half-width 0.8 at 10 blocks adds atan(0.08) ≈ 4.6 degrees,
	 * giving 42.6 before the player has spotted it.
	 */
	private boolean isStalkObserved(Player player)
	{
		if (player == null || !player.m_6084_())
			return false;

		AABB box = this.m_20191_();
		Vec3 eye = player.m_146892_();
		Vec3 bodyCenter = box.m_82399_();
		Vec3 toBody = bodyCenter.m_82546_(eye);
		double dist = toBody.m_82553_();

		if (dist <= 0.001D)
			return true;

		if (dist > STALK_LOOK_DISTANCE)
			return false;

		if (!hasOpenStalkView(player, box))
			return false;

		double horizontalDist = Math.sqrt(toBody.f_82479_ * toBody.f_82479_ + toBody.f_82481_ * toBody.f_82481_);

		if (horizontalDist <= 0.0001D)
			return true;

		float desiredYaw = (float) (Mth.m_14136_(toBody.f_82481_, toBody.f_82479_) * (180D / Math.PI)) - 90.0F;
		float desiredPitch = (float) -(Mth.m_14136_(toBody.f_82480_, horizontalDist) * (180D / Math.PI));
		float relativeYaw = Math.abs(Mth.m_14177_(desiredYaw - player.m_146908_()));
		float relativePitch = Math.abs(Mth.m_14177_(desiredPitch - player.m_146909_()));
		boolean stickyObservation = this.stalkObserved
				|| this.stalkLookAwayFreezeTicks > 0;
		float maxYaw = stickyObservation ? STALK_GAZE_EXIT_YAW_DEGREES : STALK_GAZE_ENTER_YAW_DEGREES;
		float maxPitch = stickyObservation ? STALK_GAZE_EXIT_PITCH_DEGREES : STALK_GAZE_ENTER_PITCH_DEGREES;
		double halfWidth = box.m_82362_() * 0.5D + STALK_GAZE_HORIZONTAL_PADDING;
		double halfHeight = box.m_82376_() * 0.5D + STALK_GAZE_VERTICAL_PADDING;
		float yawAllowance = (float) Math.toDegrees(Math.atan2(halfWidth, horizontalDist));
		float pitchAllowance = (float) Math.toDegrees(Math.atan2(halfHeight, horizontalDist));

		return relativeYaw <= maxYaw + yawAllowance
				&& relativePitch <= maxPitch + pitchAllowance;
	}

	/**
	 * Casts collider rays from the player's eye to six points on the body. The body counts as
	 * visible if any ray misses or stops within 0.3 blocks of its point (0.09 is 0.3 squared), so
	 * a partly hidden stalker still freezes.
	 */
	private boolean hasOpenStalkView(Player player, AABB box)
	{
		Vec3 eye = player.m_146892_();
		Vec3 center = box.m_82399_();
		double upperHeight = Mth.m_14139_(0.78D, box.f_82289_, box.f_82292_);
		double bodyHeight = Mth.m_14139_(0.56D, box.f_82289_, box.f_82292_);
		double xPad = box.m_82362_() * 0.28D;
		double zPad = box.m_82385_() * 0.28D;
		Vec3[] samples = new Vec3[] {
				center,
				new Vec3(center.f_82479_, upperHeight, center.f_82481_),
				new Vec3(center.f_82479_ + xPad, bodyHeight, center.f_82481_),
				new Vec3(center.f_82479_ - xPad, bodyHeight, center.f_82481_),
				new Vec3(center.f_82479_, bodyHeight, center.f_82481_ + zPad),
				new Vec3(center.f_82479_, bodyHeight, center.f_82481_ - zPad)
		};

		for (Vec3 sample : samples)
		{
			BlockHitResult hit = player.m_9236_().m_45547_(new ClipContext(
					eye,
					sample,
					ClipContext.Block.COLLIDER,
					ClipContext.Fluid.NONE,
					player
			));

			if (hit.m_6662_() == HitResult.Type.MISS
					|| hit.m_82450_().m_82557_(sample) <= 0.09D)
				return true;
		}

		return false;
	}

	/**
	 * Sets every yaw field at once instead of easing, so trigger and encounter start never show a
	 * turning animation. Pitch is clamped to ±35 like the head.
	 */
	private void faceTarget(Player target) {
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double horizontal = Math.sqrt(dx * dx + dz * dz);
		if (horizontal < 0.000001)
			return;

		double dy = target.m_20188_() - this.m_20188_();
		float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
		float targetPitch = (float) -(Mth.m_14136_(dy, Math.max(0.001, horizontal)) * (180.0 / Math.PI));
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

	/**
	 * The packet goes only to this player and follows the player entity. The seed comes from the
	 * player's random source, so each play is independent of the stalker.
	 */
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

	/**
	 * Stops the sound by its resource location and category and clears the action bar, ending the
	 * "RUN!" text along with the music.
	 */
	private static void stopDoorChaseMusic(ServerPlayer player) {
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

	/**
	 * A normal chase plays BYE through ElleNorMod.queueServerWork with delay 20 after the entity
	 * ends. The task looks the player up again by UUID and checks alive and non-spectator, so a
	 * player who left or died is skipped.
	 */
	private void finishChaseSurvived(ServerPlayer target) {
		target.m_5661_(Component.m_237119_(), true);
		if (!caveChaseMode) {
			MinecraftServer server = ((ServerLevel) this.m_9236_()).m_7654_();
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

	/**
	 * Example: with no cooldown, a target 14 blocks away starts a 30-tick boost and an 80-tick
	 * cooldown. Closing to 7 blocks ends the boost early, and another cannot start until the
	 * cooldown runs out. The attribute is written only when it differs by more than 0.001.
	 */
	private void tickDoorChaseCatchupBoost(ServerPlayer target) {
		if (doorChaseCatchupCooldownTicks > 0)
			doorChaseCatchupCooldownTicks--;

		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double distance = Math.sqrt(dx * dx + dz * dz);

		if (doorChaseCatchupTicks > 0) {
			doorChaseCatchupTicks--;
			if (distance <= DOOR_CHASE_CATCHUP_END_DISTANCE)
				doorChaseCatchupTicks = 0;
		} else if (doorChaseCatchupCooldownTicks <= 0 && distance >= DOOR_CHASE_CATCHUP_TRIGGER_DISTANCE) {
			doorChaseCatchupTicks = DOOR_CHASE_CATCHUP_DURATION_TICKS;
			doorChaseCatchupCooldownTicks = DOOR_CHASE_CATCHUP_COOLDOWN_TICKS;
		}

		double desiredSpeed = doorChaseCatchupTicks > 0 ? DOOR_CHASE_CATCHUP_MOVEMENT_ATTRIBUTE : DOOR_CHASE_MOVEMENT_ATTRIBUTE;
		if (this.m_21051_(Attributes.f_22279_) != null
			&& Math.abs(this.m_21051_(Attributes.f_22279_).m_22115_() - desiredSpeed) > 0.001) {
			this.m_21051_(Attributes.f_22279_).m_22100_(desiredSpeed);
		}
	}

	/**
	 * Collision-only sweep: from 0.45 blocks in 0.45 steps, up to 9 blocks and stopping
	 * stopDistance short, the slightly shrunk body box must stay free. A height gap over 0.7 fails
	 * unless the target is freely airborne. Example: 8 blocks with a stop of 3 sweeps 5 blocks in
	 * 11 steps.
	 */
	private boolean canUseWideDirectPursuit(ServerPlayer target, double stopDistance) {
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double distance = Math.sqrt(dx * dx + dz * dz);
		if (distance < 0.2)
			return true;
		if (Math.abs(target.m_20186_() - this.m_20186_()) > 0.7 && !isDoorChaseTargetFreelyAirborne(target))
			return false;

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

	/**
	 * Checks three lanes, the center and 0.28 to each side, every 0.25 blocks from 0.35 up to the
	 * scan range. A hazard at the feet cell or the block beneath it anywhere along them blocks
	 * direct pursuit.
	 */
	private boolean hasDoorChaseHazardOnDirectRoute(ServerPlayer target) {
		ServerLevel level = (ServerLevel) this.m_9236_();
		Vec3 toTarget = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
		double distance = toTarget.m_82553_();
		if (distance < 0.25)
			return false;

		Vec3 forward = toTarget.m_82490_(1.0 / distance);
		Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
		double maxScan = Math.min(DOOR_CHASE_HAZARD_SCAN_RANGE, distance);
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

	/**
	 * A block counts as a hazard if its fluid matches tag FluidTags.f_13132_ or it is one of the
	 * two listed blocks.
	 */
	private static boolean isDoorChaseHazardBlock(ServerLevel level, BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		return state.m_60819_().m_205070_(FluidTags.f_13132_)
			|| state.m_60713_(Blocks.f_50083_)
			|| state.m_60713_(Blocks.f_50084_);
	}

	/**
	 * Walks three lanes 0.24 apart from 0.55 blocks outward. A solid feet cell ends the scan with
	 * false, since a wall comes before any pit. An air or collision-free support cell returns true
	 * at once.
	 */
	private boolean hasDoorChasePitOnDirectRoute(ServerPlayer target) {
		ServerLevel level = (ServerLevel) this.m_9236_();
		Vec3 toTarget = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
		double distance = toTarget.m_82553_();
		if (distance < 0.75)
			return false;

		Vec3 forward = toTarget.m_82490_(1.0 / distance);
		Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
		double maxScan = Math.min(DOOR_CHASE_PIT_SCAN_RANGE, distance);
		double[] lateralOffsets = {0.0, -0.24, 0.24};

		for (double travelled = 0.55; travelled <= maxScan + 0.001; travelled += 0.25) {
			for (double offset : lateralOffsets) {
				double sampleX = this.m_20185_() + forward.f_82479_ * travelled + side.f_82479_ * offset;
				double sampleZ = this.m_20189_() + forward.f_82481_ * travelled + side.f_82481_ * offset;
				BlockPos feetPos = BlockPos.m_274561_(sampleX, this.m_20186_() + 0.05, sampleZ);
				BlockState feetState = level.m_8055_(feetPos);
				if (!feetState.m_60795_() && !feetState.m_60812_(level, feetPos).m_83281_())
					return false;

				BlockPos supportPos = feetPos.m_7495_();
				BlockState supportState = level.m_8055_(supportPos);
				if (supportState.m_60795_() || supportState.m_60812_(level, supportPos).m_83281_())
					return true;
			}
		}

		return false;
	}

	/**
	 * Keeps its chosen side while that side's flat segment stays safe. Otherwise it rescores both
	 * sides by squared distance from detour point to target. If neither is safe, it cuts
	 * horizontal motion to 35% and holds position.
	 */
	private boolean tickDoorChasePitDetour(ServerPlayer target) {
		Vec3 toTarget = new Vec3(target.m_20185_() - this.m_20185_(), 0.0, target.m_20189_() - this.m_20189_());
		if (toTarget.m_82556_() < 0.01) {
			doorChasePitDetourSide = 0;
			return false;
		}

		Vec3 forward = toTarget.m_82541_();
		Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
		int sideSign = doorChasePitDetourSide;

		if (sideSign == 0 || !isDoorChasePitDetourSideSafe(forward, side, sideSign)) {
			double leftScore = scoreDoorChasePitDetourSide(target, forward, side, -1);
			double rightScore = scoreDoorChasePitDetourSide(target, forward, side, 1);
			if (!Double.isFinite(leftScore) && !Double.isFinite(rightScore)) {
				doorChasePitDetourSide = 0;
				this.m_21573_().m_26573_();
				this.m_20256_(this.m_20184_().m_82542_(0.35, 1.0, 0.35));
				return true;
			}

			sideSign = leftScore <= rightScore ? -1 : 1;
			doorChasePitDetourSide = sideSign;
		}

		double detourX = this.m_20185_() + side.f_82479_ * DOOR_CHASE_PIT_DETOUR_SIDE_DISTANCE * sideSign + forward.f_82479_ * DOOR_CHASE_PIT_DETOUR_FORWARD_DISTANCE;
		double detourZ = this.m_20189_() + side.f_82481_ * DOOR_CHASE_PIT_DETOUR_SIDE_DISTANCE * sideSign + forward.f_82481_ * DOOR_CHASE_PIT_DETOUR_FORWARD_DISTANCE;
		this.m_21573_().m_26573_();
		this.m_21566_().m_6849_(detourX, this.m_20186_(), detourZ, 0.8);
		return true;
	}

	private double scoreDoorChasePitDetourSide(ServerPlayer target, Vec3 forward, Vec3 side, int sideSign) {
		if (!isDoorChasePitDetourSideSafe(forward, side, sideSign))
			return Double.POSITIVE_INFINITY;

		double detourX = this.m_20185_() + side.f_82479_ * DOOR_CHASE_PIT_DETOUR_SIDE_DISTANCE * sideSign + forward.f_82479_ * DOOR_CHASE_PIT_DETOUR_FORWARD_DISTANCE;
		double detourZ = this.m_20189_() + side.f_82481_ * DOOR_CHASE_PIT_DETOUR_SIDE_DISTANCE * sideSign + forward.f_82481_ * DOOR_CHASE_PIT_DETOUR_FORWARD_DISTANCE;
		double dx = target.m_20185_() - detourX;
		double dz = target.m_20189_() - detourZ;
		return dx * dx + dz * dz;
	}

	private boolean isDoorChasePitDetourSideSafe(Vec3 forward, Vec3 side, int sideSign) {
		double detourX = this.m_20185_() + side.f_82479_ * DOOR_CHASE_PIT_DETOUR_SIDE_DISTANCE * sideSign + forward.f_82479_ * DOOR_CHASE_PIT_DETOUR_FORWARD_DISTANCE;
		double detourZ = this.m_20189_() + side.f_82481_ * DOOR_CHASE_PIT_DETOUR_SIDE_DISTANCE * sideSign + forward.f_82481_ * DOOR_CHASE_PIT_DETOUR_FORWARD_DISTANCE;
		return isDoorChaseFlatSafeSegment(this.m_20185_(), this.m_20189_(), detourX, detourZ);
	}

	/**
	 * Samples every 0.22 blocks from start to end, at least once. Each sample needs a solid,
	 * hazard-free support block and three cells above it that are neither hazards nor blocked, so
	 * the detour stays on level ground.
	 */
	private boolean isDoorChaseFlatSafeSegment(double startX, double startZ, double endX, double endZ) {
		ServerLevel level = (ServerLevel) this.m_9236_();
		double dx = endX - startX;
		double dz = endZ - startZ;
		double distance = Math.sqrt(dx * dx + dz * dz);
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

	/**
	 * Example: a 10.0-block sample followed 5 ticks later by 9.8 gains only 0.2, under 0.30, so 5
	 * no-progress ticks are added, while 9.6 resets the count. Within 2 blocks the count resets
	 * every tick.
	 */
	private void tickDoorChaseProgressWatchdog(ServerPlayer target, boolean hasDirectRoute) {
		double distance = this.m_20270_(target);
		if (distance <= 2.0) {
			doorChaseNoProgressTicks = 0;
			doorChaseLastSampleDistance = distance;
			doorChaseLastProgressSampleTick = this.f_19797_;
			return;
		}

		int ticksSinceSample = this.f_19797_ - doorChaseLastProgressSampleTick;
		if (ticksSinceSample < DOOR_CHASE_PROGRESS_SAMPLE_TICKS)
			return;
		if (!Double.isFinite(doorChaseLastSampleDistance) || distance <= doorChaseLastSampleDistance - DOOR_CHASE_PROGRESS_MIN_GAIN)
			doorChaseNoProgressTicks = 0;
		else
			doorChaseNoProgressTicks += ticksSinceSample;
		doorChaseLastSampleDistance = distance;
		doorChaseLastProgressSampleTick = this.f_19797_;
	}

	/**
	 * The stuck counter grows while the target is more than 2 blocks away and the stalker moved
	 * under 0.03 blocks since last tick. Breaking needs that or 20 no-progress ticks, no hazard
	 * lane, the overall limit, no cooldown, and no walkable step ahead.
	 */
	private void tickDoorChaseStuckBreaking(ServerPlayer target, boolean separatedVertically, boolean hazardousRoute, boolean hasDoorChasePitOnDirectRoute) {
		if (doorChaseBreakCooldownTicks > 0)
			doorChaseBreakCooldownTicks--;

		double moved = this.m_20182_().m_82557_(doorChaseLastProgressPos);
		if (target.m_20280_(this) > 4.0 && moved < 0.0009)
			doorChaseStuckTicks++;
		else
			doorChaseStuckTicks = 0;
		doorChaseLastProgressPos = this.m_20182_();

		boolean stuck = doorChaseStuckTicks >= DOOR_CHASE_STUCK_TICKS_TO_BREAK;
		boolean noProgress = doorChaseNoProgressTicks >= DOOR_CHASE_NO_PROGRESS_BREAK_TICKS;
		if (hazardousRoute)
			return;
		if (doorChaseBlocksBroken >= DOOR_CHASE_BREAK_LIMIT || doorChaseBreakCooldownTicks > 0 || (!stuck && !noProgress))
			return;
		if (hasDoorChaseWalkableStepAhead(target))
			return;

		// For a target above and a separation or pit, pit escapes are tried first. A vertically
		// separated stalker stops there, so only a level one with a pit goes on to break a forward
		// barrier.
		boolean wantsToReachHigherTarget = target.m_20186_() > this.m_20186_() + 0.35;
		if (wantsToReachHigherTarget && (separatedVertically || hasDoorChasePitOnDirectRoute)) {
			boolean usefulBreak = tryBreakDoorChasePitEscapeStep(target);
			if (usefulBreak || tryBreakDoorChasePitEscapePassage(target)) {
				doorChaseStuckTicks = 0;
				doorChaseNoProgressTicks = Math.max(doorChaseNoProgressTicks, DOOR_CHASE_NO_PROGRESS_BREAK_TICKS);
				doorChaseLastSampleDistance = this.m_20270_(target);
				doorChaseLastProgressSampleTick = this.f_19797_;
				doorChaseBreakCooldownTicks = DOOR_CHASE_PIT_BREAK_COOLDOWN_TICKS;
			}

			if (separatedVertically)
				return;
		} else if (separatedVertically) {
			return;
		}

		boolean brokeDirectBarrier = tryBreakDoorChaseDirectBarrier(target);
		if (brokeDirectBarrier || tryOpenOrBreakOneDoorChaseBarrier(target)) {
			this.doorChaseStuckTicks = 0;
			this.doorChaseNoProgressTicks = Math.min(this.doorChaseNoProgressTicks, 10);
			this.doorChaseLastSampleDistance = this.m_20270_(target);
			this.doorChaseLastProgressSampleTick = this.f_19797_;
			this.doorChaseBreakCooldownTicks = DOOR_CHASE_BREAK_COOLDOWN_TICKS;
			this.m_21573_().m_26573_();
		}
	}

	/**
	 * A cached ladder is dropped once its block is no longer a LadderBlock and not in tag
	 * BlockTags.f_13082_.
	 */
	private boolean tickDoorChaseLadderHunt(ServerPlayer target, double heightDiff) {
		BlockPos ladderPos = doorChaseCachedLadder;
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

		// Far from the ladder, it re-issues navigation to the ladder's center every 10 ticks or
		// when m_26571_ reports no path. It still returns true, so no other movement competes with
		// it.
		if (horizontalDist > DOOR_CHASE_LADDER_APPROACH_DISTANCE) {
			if (this.f_19797_ % 10 == 0 || this.m_21573_().m_26571_())
				this.m_21573_().m_26519_(centerX, this.m_20186_(), centerZ, 0.8);
			return true;
		}

		// Close to the ladder: push toward it and climb up or down directly.
		this.m_21573_().m_26573_();
		double inv = horizontalDist > 0.0001 ? 1.0 / horizontalDist : 0.0;
		double pushX = dx * inv * 0.08;
		double pushZ = dz * inv * 0.08;
		double climbY = heightDiff > 0.0 ? DOOR_CHASE_LADDER_CLIMB_SPEED : -0.16;
		this.m_20334_(pushX, climbY, pushZ);
		this.f_19789_ = 0.0F;
		return true;
	}

	/**
	 * Searches a 7-block circle, mostly upward for a target above and mostly downward otherwise. A
	 * ladder qualifies only if the next block toward the target is also climbable. The score
	 * favours blocks near the stalker, then small height gaps at 0.35 per block, then nearness to
	 * the target at 0.08.
	 */
	private BlockPos findUsefulDoorChaseLadder(ServerPlayer target, boolean targetAbove) {
		ServerLevel level = (ServerLevel) this.m_9236_();
		BlockPos origin = this.m_20183_();
		BlockPos best = null;
		double bestScore = Double.POSITIVE_INFINITY;
		int minY = targetAbove ? -2 : -DOOR_CHASE_LADDER_VERTICAL_SEARCH;
		int maxY = targetAbove ? DOOR_CHASE_LADDER_VERTICAL_SEARCH : 2;
		int radius = DOOR_CHASE_LADDER_SEARCH_RADIUS;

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
					if (!movesTowardTarget)
						continue;
					double toStalker = Mth.m_144952_(pos.m_123341_() + 0.5 - this.m_20185_()) + Mth.m_144952_(pos.m_123343_() + 0.5 - this.m_20189_());
					double yPenalty = Math.abs(pos.m_123342_() - this.m_20186_());
					double toTarget = Mth.m_144952_(pos.m_123341_() + 0.5 - target.m_20185_()) + Mth.m_144952_(pos.m_123343_() + 0.5 - target.m_20189_());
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

   /**
    * Runs only while the target is more than 0.35 above and recovery ticks remain. Without a step
    * target it first tries to break one.
    */
   private boolean tickDoorChasePitRecoveryMovement(ServerPlayer target, double verticalDelta) {
      if (verticalDelta <= 0.35 || this.doorChasePitRecoveryTicks <= 0) {
         return false;
      }

      if (this.doorChasePitStepTarget == null && this.doorChaseBreakCooldownTicks <= 0
            && this.doorChaseBlocksBroken < DOOR_CHASE_BREAK_LIMIT && this.tryBreakDoorChasePitEscapeStep(target)) {
         this.doorChaseBreakCooldownTicks = DOOR_CHASE_PIT_BREAK_COOLDOWN_TICKS;
      }

      BlockPos stepTarget = this.doorChasePitStepTarget;
      if (stepTarget == null) {
         return false;
      }

      boolean risingStep = stepTarget.m_123342_() > Mth.m_14107_(this.m_20186_() + 0.25);
      BlockPos clearanceBase = risingStep ? stepTarget.m_7495_() : stepTarget;
      int firstClearDy = risingStep ? 1 : 0;
      int lastClearDy = risingStep ? 3 : 2;
      // Blocked clearance is broken in bursts when allowed, keeping recovery alive at least 20
      // ticks. Unbreakable clearance drops the whole escape plan.
      if (!this.isDoorChasePitClearanceReady((ServerLevel)this.m_9236_(), clearanceBase, firstClearDy, lastClearDy)) {
         if (this.doorChaseBlocksBroken < DOOR_CHASE_BREAK_LIMIT
               && this.isDoorChasePitClearanceBreakable((ServerLevel)this.m_9236_(), clearanceBase, firstClearDy, lastClearDy)) {
            this.m_21573_().m_26573_();
            this.doorChasePitRecoveryTicks = Math.max(this.doorChasePitRecoveryTicks, 20);
            if (this.doorChaseBreakCooldownTicks <= 0 && this.doorChaseBlocksBroken < DOOR_CHASE_BREAK_LIMIT) {
               int broken = this.clearDoorChasePitRecoveryColumn((ServerLevel)this.m_9236_(), clearanceBase, firstClearDy, lastClearDy);
               if (broken > 0) {
                  this.doorChaseBreakCooldownTicks = DOOR_CHASE_PIT_BREAK_COOLDOWN_TICKS;
               }
            }
            return true;
         }
         this.doorChasePitStepTarget = null;
         this.doorChasePitEscapeDirection = null;
         this.doorChasePitRecoveryTicks = 0;
         return false;
      }

      double tx = stepTarget.m_123341_() + 0.5;
      double tz = stepTarget.m_123343_() + 0.5;
      double dx = tx - this.m_20185_();
      double dz = tz - this.m_20189_();
      double horizontalSqr = dx * dx + dz * dz;
      // 0.2025 is 0.45 squared: within 0.45 blocks horizontally and at least the step's height
      // minus 0.2, the step is reached. That clears the target and leaves 25 ticks of grace.
      if (horizontalSqr < 0.2025 && this.m_20186_() >= stepTarget.m_123342_() - 0.2) {
         this.doorChasePitStepTarget = null;
         this.doorChasePitRecoveryTicks = Math.max(this.doorChasePitRecoveryTicks, 25);
         return false;
      }

      this.doorChasePitRecoveryTicks = Math.max(this.doorChasePitRecoveryTicks, 20);
      this.m_21573_().m_26573_();
      this.m_21566_().m_6849_(tx, stepTarget.m_123342_(), tz, 0.95);
      double heightNeeded = stepTarget.m_123342_() - this.m_20186_();
      // Close to a higher step: nudge toward it and lift up onto it.
      if (risingStep && heightNeeded > 0.12 && horizontalSqr < 1.2100000000000002) {
         double horizontal = Math.sqrt(horizontalSqr);
         double pushX = horizontal > 1.0E-4 ? dx / horizontal * 0.1 : 0.0;
         double pushZ = horizontal > 1.0E-4 ? dz / horizontal * 0.1 : 0.0;
         Vec3 motion = this.m_20184_();
         double climb = Math.min(0.22, Math.max(0.12, heightNeeded * 0.3));
         this.m_20334_(pushX, Math.max(motion.f_82480_, climb), pushZ);
      }
      return true;
   }

   /**
    * True when every cell from firstDy to lastDy above base is air or has no collision.
    */
   private boolean isDoorChasePitClearanceReady(ServerLevel level, BlockPos base, int firstDy, int lastDy) {
      for (int dy = firstDy; dy <= lastDy; dy++) {
         BlockPos pos = base.m_6630_(dy);
         BlockState state = level.m_8055_(pos);
         if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
            return false;
         }
      }
      return true;
   }

   /**
    * True unless a blocked cell in the range is protected. An empty range is trivially breakable.
    */
   private boolean isDoorChasePitClearanceBreakable(ServerLevel level, BlockPos base, int firstDy, int lastDy) {
      for (int dy = firstDy; dy <= lastDy; dy++) {
         BlockPos pos = base.m_6630_(dy);
         BlockState state = level.m_8055_(pos);
         if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
            if (isDoorChaseProtectedBlock(level, pos, state)) {
               return false;
            }
         }
      }
      return true;
   }

   /**
    * Breaks blocked cells bottom to top, stopping at the burst limit of 3, the life limit, or the
    * first protected cell. It returns how many broke.
    */
   private int clearDoorChasePitRecoveryColumn(ServerLevel level, BlockPos base, int firstDy, int lastDy) {
      int broken = 0;
      for (int dy = firstDy; dy <= lastDy && broken < DOOR_CHASE_BREAK_BURST_LIMIT && this.doorChaseBlocksBroken < DOOR_CHASE_BREAK_LIMIT; dy++) {
         BlockPos pos = base.m_6630_(dy);
         BlockState state = level.m_8055_(pos);
         if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
            if (isDoorChaseProtectedBlock(level, pos, state)) {
               return broken;
            }
            if (level.m_46953_(pos, true, this)) {
               this.doorChaseBlocksBroken++;
               broken++;
            }
         }
      }
      return broken;
   }

   /**
    * Needs two or more solid sides around the feet unless an escape direction is already chosen.
    * Each candidate side must be solid and unprotected. Its cost is the blocks to clear above it,
    * plus 50 for a protected block beyond its top, minus 1 toward the target. The cheapest side
    * has its 1-to-3 column cleared and becomes the escape direction and step target.
    */
   private boolean tryBreakDoorChasePitEscapeStep(ServerPlayer target) {
      if (this.doorChaseBlocksBroken >= DOOR_CHASE_BREAK_LIMIT) {
         return false;
      }

      ServerLevel level = (ServerLevel)this.m_9236_();
      BlockPos feet = this.m_20183_();
      int blockedSides = 0;
      for (Direction dir : Direction.Plane.HORIZONTAL) {
         BlockPos side = feet.m_121945_(dir);
         if (!level.m_8055_(side).m_60812_(level, side).m_83281_()) {
            blockedSides++;
         }
      }

      if (blockedSides < 2 && this.doorChasePitEscapeDirection == null) {
         return false;
      }

      Direction preferred = this.horizontalDirectionToward(target);
      Direction bestDir = null;
      int bestCost = Integer.MAX_VALUE;
      Direction[] candidates = this.doorChasePitEscapeDirection != null
            ? new Direction[]{this.doorChasePitEscapeDirection}
            : new Direction[]{
                  preferred,
                  preferred.m_122428_(),
                  preferred.m_122427_(),
                  preferred.m_122424_()
            };
      for (Direction dir : candidates) {

         BlockPos stepBase = feet.m_121945_(dir);
         BlockState stepState = level.m_8055_(stepBase);
         if (stepState.m_60795_() || stepState.m_60812_(level, stepBase).m_83281_()) {
            continue;
         }
         if (isDoorChaseProtectedBlock(level, stepBase, stepState)) {
            continue;
         }

         // Cost is the number of blocks to break above the step.
         int cost = 0;
         boolean impossible = false;
         for (int dy = 1; dy <= 3; dy++) {
            BlockPos clear = stepBase.m_6630_(dy);
            BlockState state = level.m_8055_(clear);
            if (state.m_60795_() || state.m_60812_(level, clear).m_83281_()) {
               continue;
            }
            if (isDoorChaseProtectedBlock(level, clear, state)) {
               impossible = true;
               break;
            }
            cost++;
         }
         if (impossible) {
            continue;
         }

         BlockPos jumpUpper = stepBase.m_121945_(dir).m_7494_();
         BlockState jumpUpperState = level.m_8055_(jumpUpper);
         if (!jumpUpperState.m_60795_() && !jumpUpperState.m_60812_(level, jumpUpper).m_83281_()
               && isDoorChaseProtectedBlock(level, jumpUpper, jumpUpperState)) {
            cost += 50;
         }
         if (dir == preferred) {
            cost--;
         }

         if (cost < bestCost) {
            bestCost = cost;
            bestDir = dir;
         }
      }

      // A remembered direction that no longer works is cleared and the search repeats once with
      // all four sides. The cleared field means the recursion cannot loop.
      if (bestDir == null && this.doorChasePitEscapeDirection != null) {
         this.doorChasePitEscapeDirection = null;
         return this.tryBreakDoorChasePitEscapeStep(target);
      }

      if (bestDir == null) {
         return false;
      }

      this.doorChasePitEscapeDirection = bestDir;
      BlockPos stepBase = feet.m_121945_(bestDir);
      int broken = this.clearDoorChasePitRecoveryColumn(level, stepBase, 1, 3);
      this.doorChasePitStepTarget = stepBase.m_7494_().m_7949_();
      this.doorChasePitRecoveryTicks = DOOR_CHASE_PIT_RECOVERY_GRACE_TICKS;
      this.doorChaseNoProgressTicks = Math.max(this.doorChaseNoProgressTicks, DOOR_CHASE_NO_PROGRESS_BREAK_TICKS);
      this.m_21573_().m_26573_();
      // Reports success when something broke or the column was already clear, so callers keep the
      // cooldown and counters honest.
      return broken > 0 || this.isDoorChasePitClearanceReady(level, stepBase, 1, 3);
   }

   /**
    * Fallback when no step can be made. It tries a solid, unprotected side whose next cell and the
    * one above it are not hazards, clears the feet-level column 0 to 2 there, and treats that side
    * block as the step target.
    */
   private boolean tryBreakDoorChasePitEscapePassage(ServerPlayer target) {
      if (this.doorChaseBlocksBroken >= DOOR_CHASE_BREAK_LIMIT) {
         return false;
      }

      ServerLevel level = (ServerLevel)this.m_9236_();
      BlockPos feet = this.m_20183_();
      Direction preferred = this.horizontalDirectionToward(target);
      Direction left = preferred.m_122428_();
      Direction right = preferred.m_122427_();
      Direction opposite = preferred.m_122424_();
      Direction[] dirs = new Direction[]{preferred, left, right, opposite};

      for (Direction dir : dirs) {
         BlockPos lower = feet.m_121945_(dir);
         BlockState lowerState = level.m_8055_(lower);
         if (lowerState.m_60795_() || lowerState.m_60812_(level, lower).m_83281_()) {
            continue;
         }

         if (isDoorChaseProtectedBlock(level, lower, lowerState)) {
            continue;
         }

         BlockPos beyond = lower.m_121945_(dir);
         if (isDoorChaseHazardBlock(level, beyond) || isDoorChaseHazardBlock(level, beyond.m_7494_())) {
            continue;
         }

         int broken = this.clearDoorChasePitRecoveryColumn(level, lower, 0, 2);
         boolean passable = broken > 0 || this.isDoorChasePitClearanceReady(level, lower, 0, 2);
         if (!passable) {
            continue;
         }

         this.doorChasePitEscapeDirection = dir;
         this.doorChasePitStepTarget = lower.m_7949_();
         this.doorChasePitRecoveryTicks = DOOR_CHASE_PIT_RECOVERY_GRACE_TICKS;
         this.m_21573_().m_26573_();
         return true;
      }

      return false;
   }

   private static boolean isDoorChaseTargetFreelyAirborne(ServerPlayer target) {
      return target.m_150110_().f_35935_ || target.m_21255_();
   }

   /**
    * Picks the dominant horizontal axis, with ties going to the X axis. Example: dx = 3, dz = -3
    * gives EAST. Under 0.1 on both axes it returns m_6350_().
    */
   private Direction horizontalDirectionToward(ServerPlayer target) {
      double dx = target.m_20185_() - this.m_20185_();
      double dz = target.m_20189_() - this.m_20189_();
      if (Math.abs(dx) < 0.1D && Math.abs(dz) < 0.1D) {
         return this.m_6350_();
      }
      return Math.abs(dx) >= Math.abs(dz)
            ? (dx >= 0.0D ? Direction.EAST : Direction.WEST)
            : (dz >= 0.0D ? Direction.SOUTH : Direction.NORTH);
   }

   /**
    * Handles only a primary block from feet level to 3 above. It breaks the primary, then the same
    * column at feet+2, +1 and +0, skipping duplicates, fluids, empty or collision-free cells and
    * protected blocks. At most 3 break per call.
    */
   private int destroyDoorChaseBarrierGroup(ServerLevel level, BlockPos primary) {
      int broken = 0;
      int feetY = Mth.m_14107_(this.m_20186_());
      if (primary.m_123342_() < feetY || primary.m_123342_() > feetY + 3) {
         return broken;
      }
      BlockPos[] sameColumn = new BlockPos[]{
            primary,
            new BlockPos(primary.m_123341_(), feetY + 2, primary.m_123343_()),
            new BlockPos(primary.m_123341_(), feetY + 1, primary.m_123343_()),
            new BlockPos(primary.m_123341_(), feetY, primary.m_123343_())
      };
      Set<Long> visited = new HashSet<>();
      for (BlockPos pos : sameColumn) {
         if (!visited.add(pos.m_121878_())) {
            continue;
         }
         if (broken >= DOOR_CHASE_BREAK_BURST_LIMIT || this.doorChaseBlocksBroken >= DOOR_CHASE_BREAK_LIMIT) {
            break;
         }
         BlockState state = level.m_8055_(pos);
         if (state.m_60795_()) {
            continue;
         }
         if (state.m_60812_(level, pos).m_83281_()) {
            continue;
         }
         if (!state.m_60819_().m_76178_()) {
            continue;
         }
         if (isDoorChaseProtectedBlock(level, pos, state)) {
            continue;
         }
         if (level.m_46953_(pos, true, this)) {
            broken++;
            this.doorChaseBlocksBroken++;
         }
      }
      return broken;
   }

   /**
    * Needs 10 no-progress or 8 stuck ticks, no walkable step ahead, and a target 0.65 to 14 blocks
    * away. The body box is moved 0.85 forward, or also 1 up when a one-block step blocks the
    * raised box. The solid, breakable blocks in its way are collected and broken highest first,
    * then nearest a point 1.5 above the feet, at most 3.
    */
   private boolean tryBreakDoorChaseBodyClearance(ServerPlayer target) {
      if (this.doorChaseNoProgressTicks < 10 && this.doorChaseStuckTicks < 8) {
         return false;
      }
      if (this.doorChaseBlocksBroken >= DOOR_CHASE_BREAK_LIMIT || this.hasDoorChaseWalkableStepAhead(target)) {
         return false;
      }

      ServerLevel level = (ServerLevel)this.m_9236_();
      double dx = target.m_20185_() - this.m_20185_();
      double dz = target.m_20189_() - this.m_20189_();
      double length = Math.sqrt(dx * dx + dz * dz);
      if (length < 0.65 || length > 14.0) {
         return false;
      }

      double dirX = dx / length;
      double dirZ = dz / length;
      AABB body = this.m_20191_().m_165897_(0.035, 0.02, 0.035);
      AABB forward = body.m_82386_(dirX * 0.85, 0.0, dirZ * 0.85);
      int feetY = Mth.m_14107_(this.m_20186_());
      BlockPos stepAhead = BlockPos.m_274561_(
            this.m_20185_() + dirX * (this.m_20205_() * 0.5 + 0.25),
            this.m_20186_() + 0.08,
            this.m_20189_() + dirZ * (this.m_20205_() * 0.5 + 0.25)
      );
      BlockState stepState = level.m_8055_(stepAhead);
      boolean oneBlockStep = this.m_20096_()
            && stepState.m_60838_(level, stepAhead)
            && stepState.m_60783_(level, stepAhead, Direction.UP)
            && stepState.m_60819_().m_76178_();
      AABB raisedForward = body.m_82386_(dirX * 0.85, 1.0, dirZ * 0.85);
      // A climbable step ahead only needs the space above it cleared.
      boolean needsStepHeadroom = oneBlockStep && !level.m_45756_(this, raisedForward);
      AABB probe = needsStepHeadroom ? raisedForward : forward;
      if (level.m_45756_(this, probe)) {
         return false;
      }
      int firstY = needsStepHeadroom ? feetY + 2 : feetY;
      int lastY = needsStepHeadroom ? feetY + 3 : Math.min(feetY + 2, Mth.m_14107_(probe.f_82292_ - 0.0001));

      List<BlockPos> blockers = new ArrayList<>();
      for (int x = Mth.m_14107_(probe.f_82288_); x <= Mth.m_14107_(probe.f_82291_ - 0.0001); x++) {
         for (int z = Mth.m_14107_(probe.f_82290_); z <= Mth.m_14107_(probe.f_82293_ - 0.0001); z++) {
            for (int y = firstY; y <= lastY; y++) {
               BlockPos pos = new BlockPos(x, y, z);
               // An unloaded cell anywhere in the probe aborts the whole attempt, so nothing
               // breaks when part of the region cannot be read.
               if (!level.m_46805_(pos)) {
                  return false;
               }
               BlockState state = level.m_8055_(pos);
               if (state.m_60812_(level, pos).m_83281_()) {
                  continue;
               }
               if (!state.m_60819_().m_76178_() || isDoorChaseProtectedBlock(level, pos, state) || isDoorChaseHazardBlock(level, pos)) {
                  continue;
               }
               boolean intersects = false;
               for (AABB collision : state.m_60812_(level, pos).m_83299_()) {
                  if (probe.m_82381_(collision.m_82386_(x, y, z))) {
                     intersects = true;
                     break;
                  }
               }
               if (intersects) {
                  blockers.add(pos);
               }
            }
         }
      }

      if (blockers.isEmpty()) {
         return false;
      }

      // Highest blocks first, then the ones nearest the head.
      blockers.sort((a, b) -> {
         int top = Integer.compare(b.m_123342_(), a.m_123342_());
         if (top != 0) {
            return top;
         }
         double aDist = a.m_203198_(this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_());
         double bDist = b.m_203198_(this.m_20185_(), this.m_20186_() + 1.5, this.m_20189_());
         return Double.compare(aDist, bDist);
      });

      int broken = 0;
      for (BlockPos pos : blockers) {
         if (broken >= DOOR_CHASE_BREAK_BURST_LIMIT || this.doorChaseBlocksBroken >= DOOR_CHASE_BREAK_LIMIT) {
            break;
         }
         BlockState state = level.m_8055_(pos);
         if (state.m_60795_() || state.m_60812_(level, pos).m_83281_() || !state.m_60819_().m_76178_()) {
            continue;
         }
         if (isDoorChaseProtectedBlock(level, pos, state)) {
            continue;
         }
         if (!level.m_46953_(pos, true, this)) {
            continue;
         }
         broken++;
         this.doorChaseBlocksBroken++;
      }
      return broken > 0;
   }

   /**
    * True only on the ground with a full, sturdy, fluid-free block about one body half-width
    * ahead, three open cells above it, and the body box free when lifted one block. Breakers treat
    * this as a step to walk up instead of a barrier.
    */
   private boolean hasDoorChaseWalkableStepAhead(ServerPlayer target) {
      if (!this.m_20096_()) {
         return false;
      }
      double dx = target.m_20185_() - this.m_20185_();
      double dz = target.m_20189_() - this.m_20189_();
      double distance = Math.sqrt(dx * dx + dz * dz);
      if (distance < 0.35D) {
         return false;
      }

      double distanceAhead = Math.max(0.78D, this.m_20205_() * 0.5D + 0.28D);
      if (distance < distanceAhead) {
         return false;
      }
      double stepX = this.m_20185_() + dx / distance * distanceAhead;
      double stepZ = this.m_20189_() + dz / distance * distanceAhead;
      BlockPos stepBase = BlockPos.m_274561_(stepX, this.m_20186_() + 0.08D, stepZ);
      ServerLevel level = (ServerLevel)this.m_9236_();
      BlockState step = level.m_8055_(stepBase);
      if (!step.m_60838_(level, stepBase)
            || !step.m_60783_(level, stepBase, Direction.UP)
            || !step.m_60819_().m_76178_()) {
         return false;
      }

      for (int dy = 1; dy <= 3; dy++) {
         BlockPos headroom = stepBase.m_6630_(dy);
         BlockState state = level.m_8055_(headroom);
         if (!state.m_60819_().m_76178_() || !state.m_60812_(level, headroom).m_83281_()) {
            return false;
         }
      }

      return level.m_45756_(this, this.m_20191_().m_82386_(dx / distance * distanceAhead, 1.0D, dz / distance * distanceAhead));
   }

   /**
    * Body clearance is tried first, and a walkable step cancels breaking. Rays at five side
    * offsets and three heights stop at the first solid block. The stalker's own floor ends a ray,
    * a closed door is opened instead of broken, and an unprotected block is scored by distance,
    * side offset and height. The best one is broken with its column.
    */
   private boolean tryBreakDoorChaseDirectBarrier(ServerPlayer target) {
      if (this.tryBreakDoorChaseBodyClearance(target)) {
         return true;
      }
      if (this.hasDoorChaseWalkableStepAhead(target)) {
         return false;
      }
      ServerLevel level = (ServerLevel)this.m_9236_();
      Vec3 towardTarget = new Vec3(
            target.m_20185_() - this.m_20185_(),
            0.0,
            target.m_20189_() - this.m_20189_()
      );
      double horizontalDistance = towardTarget.m_82553_();
      if (horizontalDistance < 1.0E-4) {
         return false;
      }

      Vec3 direction = towardTarget.m_82490_(1.0 / horizontalDistance);
      Vec3 side = new Vec3(-direction.f_82481_, 0.0, direction.f_82479_);
      double maxDistance = Math.min(DOOR_CHASE_DIRECT_BARRIER_RANGE, horizontalDistance);
      double[] sideOffsets = new double[]{0.0, -0.85, 0.85, -1.1, 1.1};
      double[] heights = new double[]{2.65, 1.5, 0.35};
      BlockPos feetSupport = this.m_20183_().m_7495_();
      BlockPos bestPos = null;
      double bestScore = Double.POSITIVE_INFINITY;

      // March along each ray toward the target; the first solid block on a ray ends it.
      for (double sideOffset : sideOffsets) {
         for (double height : heights) {
            for (double distance = 0.4; distance <= maxDistance + 0.001; distance += 0.2) {
               BlockPos pos = BlockPos.m_274561_(
                     this.m_20185_() + direction.f_82479_ * distance + side.f_82479_ * sideOffset,
                     this.m_20186_() + height,
                     this.m_20189_() + direction.f_82481_ * distance + side.f_82481_ * sideOffset
               );
               BlockState state = level.m_8055_(pos);
               if (state.m_60795_() || state.m_60812_(level, pos).m_83281_()) {
                  continue;
               }
               if (pos.equals(feetSupport)) {
                  break;
               }
               if (state.m_60734_() instanceof DoorBlock) {
                  BlockPos lower = pos;
                  if (state.m_61138_(BlockStateProperties.f_61401_)
                        && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER) {
                     lower = lower.m_7495_();
                  }
                  BlockState lowerState = level.m_8055_(lower);
                  if (!lowerState.m_60713_(Blocks.f_50166_) && lowerState.m_60734_() instanceof DoorBlock door && lowerState.m_61138_(BlockStateProperties.f_61446_)) {
                     if (!Boolean.TRUE.equals(lowerState.m_61143_(BlockStateProperties.f_61446_))) {
                        door.m_153165_(this, level, lowerState, lower, true);
                        return true;
                     }
                     // Already open: look further along the ray.
                     continue;
                  }
                  break;
               }
               if (isDoorChaseProtectedBlock(level, pos, state)) {
                  break;
               }
               double score = distance + Math.abs(sideOffset) * 0.25 + height * 0.01;
               if (score < bestScore) {
                  bestScore = score;
                  bestPos = pos.m_7949_();
               }
               break;
            }
         }
      }

      if (bestPos == null) {
         return false;
      }

      BlockState bestState = level.m_8055_(bestPos);
      if (bestState.m_60795_() || isDoorChaseProtectedBlock(level, bestPos, bestState)) {
         return false;
      }
      return this.destroyDoorChaseBarrierGroup(level, bestPos) > 0;
   }

    /**
     * Collects the lower halves of doors within 6 blocks horizontally and 2 vertically, excluding
     * Blocks.f_50166_. It sorts them by closeness to the target, with distance from the stalker
     * weighted at 0.2, opens closed ones, and returns once navigation to one starts.
     */
    private boolean tryNavigateToNearbyDoorChaseExit(ServerPlayer target) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        BlockPos origin = this.m_20183_();
        List<BlockPos> candidates = new ArrayList<>();

        for (int dy = -DOOR_CHASE_LOCAL_EXIT_VERTICAL_SEARCH; dy <= DOOR_CHASE_LOCAL_EXIT_VERTICAL_SEARCH; dy++) {
            for (int dx = -DOOR_CHASE_LOCAL_EXIT_SEARCH_RADIUS; dx <= DOOR_CHASE_LOCAL_EXIT_SEARCH_RADIUS; dx++) {
                for (int dz = -DOOR_CHASE_LOCAL_EXIT_SEARCH_RADIUS; dz <= DOOR_CHASE_LOCAL_EXIT_SEARCH_RADIUS; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    if (!(state.m_60734_() instanceof DoorBlock)) {
                        continue;
                    }
                    BlockPos lower = pos;
                    if (state.m_61138_(BlockStateProperties.f_61401_)
                            && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER) {
                        lower = pos.m_7495_();
                    }
                    BlockState lowerState = level.m_8055_(lower);
                    if (lowerState.m_60713_(Blocks.f_50166_) || !(lowerState.m_60734_() instanceof DoorBlock)) {
                        continue;
                    }
                    BlockPos doorPos = lower.m_7949_();
                    if (!candidates.contains(doorPos)) {
                        candidates.add(doorPos);
                    }
                }
            }
        }

        if (candidates.isEmpty()) {
            return false;
        }

        // Prefer doors close to the target, with a smaller weight on distance from this entity.
        candidates.sort((first, second) -> {
            double atx = first.m_123341_() + 0.5 - target.m_20185_();
            double aty = first.m_123342_() - target.m_20186_();
            double atz = first.m_123343_() + 0.5 - target.m_20189_();
            double aox = first.m_123341_() - origin.m_123341_();
            double aoy = first.m_123342_() - origin.m_123342_();
            double aoz = first.m_123343_() - origin.m_123343_();
            double btx = second.m_123341_() + 0.5 - target.m_20185_();
            double bty = second.m_123342_() - target.m_20186_();
            double btz = second.m_123343_() + 0.5 - target.m_20189_();
            double box = second.m_123341_() - origin.m_123341_();
            double boy = second.m_123342_() - origin.m_123342_();
            double boz = second.m_123343_() - origin.m_123343_();
            double scoreA = atx * atx + aty * aty + atz * atz + (aox * aox + aoy * aoy + aoz * aoz) * 0.2;
            double scoreB = btx * btx + bty * bty + btz * btz + (box * box + boy * boy + boz * boz) * 0.2;
            return Double.compare(scoreA, scoreB);
        });

        for (BlockPos lower : candidates) {
            BlockState lowerState = level.m_8055_(lower);
            if (!(lowerState.m_60734_() instanceof DoorBlock door) || lowerState.m_60713_(Blocks.f_50166_)) {
                continue;
            }
            if (!lowerState.m_61138_(BlockStateProperties.f_61446_)) {
                continue;
            }
            if (!lowerState.m_61143_(BlockStateProperties.f_61446_)) {
                door.m_153165_(this, level, lowerState, lower, true);
                lowerState = level.m_8055_(lower);
            }
            if (this.m_21573_().m_26519_(lower.m_123341_() + 0.5, lower.m_123342_(), lower.m_123343_() + 0.5, 0.9)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks a tight grid ahead, at 0.62 to 1.38 blocks, ±0.30 sideways and two heights. The first
     * door whose lower half has f_61446_ false is opened and the path cleared so the next repath
     * goes through it.
     */
    private boolean tryOpenDoorChaseDoorAhead(ServerPlayer target) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        Vec3 direction = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
        if (direction.m_82556_() < 0.0001D) {
            return false;
        }

        direction = direction.m_82541_();
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        double[] distances = new double[] {0.62D, 1.0D, 1.38D};
        double[] sideOffsets = new double[] {0.0D, -0.30D, 0.30D};
        double[] heights = new double[] {0.35D, 1.20D};

        for (double distance : distances) {
            for (double sideOffset : sideOffsets) {
                for (double height : heights) {
                    BlockPos pos = BlockPos.m_274561_(
                            this.m_20185_() + direction.f_82479_ * distance + side.f_82479_ * sideOffset,
                            this.m_20186_() + height,
                            this.m_20189_() + direction.f_82481_ * distance + side.f_82481_ * sideOffset
                    );
                    BlockState state = level.m_8055_(pos);
                    if (!(state.m_60734_() instanceof DoorBlock)) {
                        continue;
                    }

                    BlockPos lower = pos;
                    if (state.m_61138_(BlockStateProperties.f_61401_)
                            && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER) {
                        lower = pos.m_7495_();
                    }

                    BlockState lowerState = level.m_8055_(lower);
                    if (lowerState.m_60713_(Blocks.f_50166_) || !(lowerState.m_60734_() instanceof DoorBlock door)) {
                        continue;
                    }

                    if (lowerState.m_61138_(BlockStateProperties.f_61446_)
                            && !lowerState.m_61143_(BlockStateProperties.f_61446_)) {
                        door.m_153165_(this, level, lowerState, lower, true);
                        this.m_21573_().m_26573_();
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Samples rays out to 1.60 blocks, skipping air, collision-free cells and the floor. The first
     * door found is toggled through m_153165_ whatever the current value of f_61446_. The first
     * other unprotected block is broken with its column, and that result is returned.
     */
    private boolean tryOpenOrBreakOneDoorChaseBarrier(ServerPlayer target) {
        if (hasDoorChaseWalkableStepAhead(target)) {
            return false;
        }
        ServerLevel level = (ServerLevel) this.m_9236_();
        Vec3 direction = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
        if (direction.m_82556_() < 0.0001D) {
            return false;
        }

        direction = direction.m_82541_();
        Vec3 side = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        double[] distances = new double[] {0.62D, 0.95D, 1.28D, 1.60D};
        double[] sideOffsets = new double[] {0.0D, -0.85D, 0.85D};
        double[] heights = new double[] {2.65D, 1.45D, 0.35D};
        BlockPos feetPos = this.m_20183_();

        for (double distance : distances) {
            for (double sideOffset : sideOffsets) {
                for (double height : heights) {
                    double sampleX = this.m_20185_() + direction.f_82479_ * distance + side.f_82479_ * sideOffset;
                    double sampleZ = this.m_20189_() + direction.f_82481_ * distance + side.f_82481_ * sideOffset;
                    BlockPos pos = BlockPos.m_274561_(sampleX, this.m_20186_() + height, sampleZ);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_() || state.m_60812_(level, pos).m_83281_() || pos.equals(feetPos.m_7495_())) {
                        continue;
                    }

                    if (state.m_60734_() instanceof DoorBlock) {
                        BlockPos lower = pos;
                        if (state.m_61138_(BlockStateProperties.f_61401_)
                                && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER) {
                            lower = pos.m_7495_();
                        }
                        BlockState lowerState = level.m_8055_(lower);
                        if (lowerState.m_60713_(Blocks.f_50166_) || !(lowerState.m_60734_() instanceof DoorBlock door)) {
                            continue;
                        }
                        if (lowerState.m_61138_(BlockStateProperties.f_61446_)) {
                            door.m_153165_(this, level, lowerState, lower, true);
                            return true;
                        }
                        continue;
                    }

                    if (isDoorChaseProtectedBlock(level, pos, state)) {
                        continue;
                    }

                    return destroyDoorChaseBarrierGroup(level, pos) > 0;
                }
            }
        }

        return false;
    }

    /**
     * Protected blocks are never broken by the chase. They are the three listed blocks, any door,
     * any position where level.m_7702_ is non-null, and any state with a negative m_60800_ value.
     */
    private static boolean isDoorChaseProtectedBlock(ServerLevel level, BlockPos pos, BlockState state) {
        return state.m_60713_(Blocks.f_50752_)
                || state.m_60713_(Blocks.f_50080_)
                || state.m_60713_(Blocks.f_50723_)
                || (state.m_60734_() instanceof DoorBlock)
                || level.m_7702_(pos) != null
                || state.m_60800_(level, pos) < 0.0F;
    }

    /**
     * Breaks one non-air, collidable, unprotected block through level.m_46961_ with drops, with no
     * burst or life limit applied.
     */
    private static boolean breakDoorChaseBarricade(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_60812_(level, pos).m_83281_() || isDoorChaseProtectedBlock(level, pos, state)) {
            return false;
        }
        return level.m_46961_(pos, true);
    }

    private static boolean isActuallyInCave(ServerPlayer player) {
        return player != null && isActuallyInCaveAt(player.m_284548_(), player.m_20183_());
    }

    /**
     * Example: feet at y 40 check the sample at 41 with the surface at 70, a depth of 29, which
     * passes the 5-block minimum. Two of the five nearby columns with a listed natural block 2 to
     * 9 above accept the position. Otherwise the scan continues from 10 up to min(192, max(9, 30))
     * = 30.
     */
    private static boolean isActuallyInCaveAt(ServerLevel level, BlockPos pos) {
        if (!level.m_46805_(pos)) {
            return false;
        }
        BlockPos sample = pos.m_7494_();
        if (level.m_45527_(sample)) {
            return false;
        }

        int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.m_123341_(), pos.m_123343_());
        if (surfaceY - sample.m_123342_() < CAVE_MIN_SURFACE_DEPTH) {
            return false;
        }

        // Count nearby columns that have a natural stone-like roof a few blocks overhead.
        int roofMassColumns = 0;
        int[][] offsets = new int[][] {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] offset : offsets) {
            boolean foundNaturalRoof = false;
            for (int dy = 2; dy <= 9; dy++) {
                BlockPos roof = sample.m_7918_(offset[0], dy, offset[1]);
                if (!level.m_46805_(roof)) {
                    continue;
                }
                BlockState state = level.m_8055_(roof);
                if (state.m_60819_().m_76178_() && isSafeCaveCarveBlock(state) && state.m_60838_(level, roof)) {
                    foundNaturalRoof = true;
                    break;
                }
            }
            if (foundNaturalRoof) {
                roofMassColumns++;
            }
        }
        if (roofMassColumns >= 2) {
            return true;
        }

        int maxScan = Math.min(CAVE_ROOF_SCAN_MAX_HEIGHT, Math.max(9, surfaceY - sample.m_123342_() + 1));
        for (int dy = 10; dy <= maxScan; dy++) {
            BlockPos roof = sample.m_6630_(dy);
            if (!level.m_46805_(roof)) {
                return false;
            }
            BlockState state = level.m_8055_(roof);
            if (state.m_60819_().m_76178_() && isSafeCaveCarveBlock(state) && state.m_60838_(level, roof)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Static form of the dominant-axis choice, used to orient a peek spot. Ties go to EAST or
     * WEST.
     */
    private static Direction horizontalDirectionToward(double fromX, double fromZ, double toX, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0.0D ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

    /**
     * Only these ten listed block types count as natural cave rock. Roof detection requires one of
     * them, and cave-peek carving may only remove air or one of them.
     */
    private static boolean isSafeCaveCarveBlock(BlockState state) {
        return state.m_60713_(Blocks.f_50069_)
                || state.m_60713_(Blocks.f_152550_)
                || state.m_60713_(Blocks.f_50334_)
                || state.m_60713_(Blocks.f_50228_)
                || state.m_60713_(Blocks.f_50122_)
                || state.m_60713_(Blocks.f_152496_)
                || state.m_60713_(Blocks.f_152497_)
                || state.m_60713_(Blocks.f_50493_)
                || state.m_60713_(Blocks.f_50546_)
                || state.m_60713_(Blocks.f_152549_);
    }

    /**
     * All three cells from coverBase up must be loaded, fluid-free and m_60838_ true. That is one
     * column of the peek's cover wall.
     */
    private static boolean isThreeHighCaveCover(ServerLevel level, BlockPos coverBase) {
        for (int dy = 0; dy < 3; dy++) {
            BlockPos p = coverBase.m_6630_(dy);
            if (!level.m_46805_(p)) {
                return false;
            }
            BlockState state = level.m_8055_(p);
            if (!state.m_60819_().m_76178_() || !state.m_60838_(level, p)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Peek geometry: frontDir points toward the player, the cover wall extends to the side
     * returned by frontDir.m_122427_(), and the mouth is the opposite side of the cover base. The
     * stand sits one block opposite frontDir from the cover.
     */
    private static Direction cavePeekCoverSide(Direction frontDir) {
        return frontDir.m_122427_();
    }

    private static Direction cavePeekOpenSide(Direction frontDir) {
        return cavePeekCoverSide(frontDir).m_122424_();
    }

    private static BlockPos cavePeekStandFromCover(BlockPos coverBase, Direction frontDir) {
        return coverBase.m_121945_(frontDir.m_122424_());
    }

    /**
     * A basic stand needs a loaded, non-air, fluid-free floor with a sturdy top face, and three
     * loaded cells above it that hold no fluid and have empty collision.
     */
    private static boolean hasThreeHighOpenStandBasic(ServerLevel level, BlockPos stand) {
        BlockPos floor = stand.m_7495_();
        if (!level.m_46805_(floor)) {
            return false;
        }
        BlockState floorState = level.m_8055_(floor);
        if (floorState.m_60795_()
                || !floorState.m_60819_().m_76178_()
                || !floorState.m_60783_(level, floor, Direction.UP)) {
            return false;
        }
        for (int dy = 0; dy < 3; dy++) {
            BlockPos p = stand.m_6630_(dy);
            if (!level.m_46805_(p)) {
                return false;
            }
            BlockState state = level.m_8055_(p);
            if (!state.m_60819_().m_76178_() || !state.m_60812_(level, p).m_83281_()) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasThreeHighOpenCaveStand(ServerLevel level, BlockPos stand) {
        return hasThreeHighOpenStandBasic(level, stand) && isActuallyInCaveAt(level, stand);
    }

    private static BlockPos cavePeekCoverFromStand(BlockPos stand, Direction frontDir) {
        return stand.m_121945_(frontDir);
    }

    private static boolean hasCavePeekLeftWall(ServerLevel level, BlockPos coverBase, Direction frontDir) {
        return isThreeHighCaveCover(level, coverBase)
                && isThreeHighCaveCover(level, coverBase.m_121945_(cavePeekCoverSide(frontDir)));
    }

    /**
     * The stand, its open-side neighbour and the two cells behind them form a 2×2 patch that all
     * needs sturdy, fluid-free floors.
     */
    private static boolean hasCavePeekSupportedFloor(ServerLevel level, BlockPos stand, Direction frontDir) {
        Direction openSide = cavePeekOpenSide(frontDir);
        Direction back = frontDir.m_122424_();
        BlockPos[] floorCells = new BlockPos[] {
                stand,
                stand.m_121945_(openSide),
                stand.m_121945_(back),
                stand.m_121945_(openSide).m_121945_(back)
        };
        for (BlockPos feet : floorCells) {
            BlockPos floor = feet.m_7495_();
            if (!level.m_46805_(floor)) {
                return false;
            }
            BlockState state = level.m_8055_(floor);
            if (!state.m_60819_().m_76178_() || !state.m_60783_(level, floor, Direction.UP)) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasOpenCavePeekMouth(ServerLevel level, BlockPos coverBase, Direction frontDir) {
        return hasThreeHighOpenStandBasic(level, coverBase.m_121945_(cavePeekOpenSide(frontDir)));
    }

    /**
     * The mouth and the cell two blocks out must be open stands. Of the 27 cells checked to the
     * open side, at most 9 may be blocked.
     */
    private static boolean hasCavePeekApproachSpace(ServerLevel level, BlockPos coverBase, Direction frontDir) {
        Direction open = cavePeekOpenSide(frontDir);
        if (!hasThreeHighOpenStandBasic(level, coverBase.m_121945_(open))
                || !hasThreeHighOpenStandBasic(level, coverBase.m_5484_(open, 2))) {
            return false;
        }
        return countCavePeekRightSideObstructions(level, coverBase, frontDir) <= 9;
    }

    /**
     * Counts blocked cells in 3 sideways × 3 forward × 3 high = 27 cells. An unloaded cell returns
     * 28, above any real count, so hasCavePeekApproachSpace's limit of 9 fails.
     */
    private static int countCavePeekRightSideObstructions(ServerLevel level, BlockPos coverBase, Direction frontDir) {
        Direction open = cavePeekOpenSide(frontDir);
        int blocked = 0;
        for (int side = 1; side <= 3; side++) {
            for (int forward = 0; forward <= 2; forward++) {
                for (int dy = 0; dy < 3; dy++) {
                    BlockPos pos = coverBase.m_5484_(open, side).m_5484_(frontDir, forward).m_6630_(dy);
                    if (!level.m_46805_(pos)) {
                        return 28;
                    }
                    BlockState state = level.m_8055_(pos);
                    if (!state.m_60819_().m_76178_() || !state.m_60812_(level, pos).m_83281_()) {
                        blocked++;
                    }
                }
            }
        }
        return blocked;
    }

    /**
     * Counts the 9 cells along the cover wall's side (3 out, 3 high) that are unloaded or not
     * m_60838_, so a ragged front wall scores worse.
     */
    private static int cavePeekFrontWallIrregularity(ServerLevel level, BlockPos coverBase, Direction frontDir) {
        Direction left = cavePeekCoverSide(frontDir);
        int irregularity = 0;
        for (int side = 1; side <= 3; side++) {
            for (int dy = 0; dy < 3; dy++) {
                BlockPos pos = coverBase.m_5484_(left, side).m_6630_(dy);
                if (!level.m_46805_(pos) || !level.m_8055_(pos).m_60838_(level, pos)) {
                    irregularity++;
                }
            }
        }
        return irregularity;
    }

    /**
     * For three exposed cells, measures how many blocks (0 to 4) down a sturdy floor lies. An
     * unloaded cell counts as 4. Each block of drop adds 5, so the total runs 0 to 60.
     */
    private static int cavePeekOpenDropPenalty(ServerLevel level, BlockPos stand, Direction frontDir) {
        Direction open = cavePeekOpenSide(frontDir);
        int penalty = 0;
        BlockPos[] exposed = new BlockPos[] {
                stand.m_121945_(open),
                stand.m_5484_(open, 2),
                stand.m_121945_(open).m_121945_(frontDir)
        };
        for (BlockPos p : exposed) {
            int drop = 0;
            for (; drop < 4; drop++) {
                BlockPos floor = p.m_6625_(drop + 1);
                if (!level.m_46805_(floor)) {
                    drop = 4;
                    break;
                }
                BlockState floorState = level.m_8055_(floor);
                if (floorState.m_60819_().m_76178_() && floorState.m_60783_(level, floor, Direction.UP)) {
                    break;
                }
            }
            penalty += drop * 5;
        }
        return penalty;
    }

    /**
     * For the two cover columns at three heights, a solid block one deeper adds 2 and two deeper
     * adds 1. The maximum is 18, and trySpawnCavePeeker subtracts it so thick walls win.
     */
    private static int cavePeekWallThicknessScore(ServerLevel level, BlockPos coverBase, Direction frontDir) {
        Direction back = frontDir.m_122424_();
        Direction coverSide = cavePeekCoverSide(frontDir);
        int score = 0;
        for (BlockPos wallBase : new BlockPos[] {coverBase, coverBase.m_121945_(coverSide)}) {
            for (int dy = 0; dy < 3; dy++) {
                BlockPos p = wallBase.m_6630_(dy);
                BlockPos deep1 = p.m_121945_(back);
                BlockPos deep2 = p.m_5484_(back, 2);
                if (level.m_46805_(deep1)) {
                    BlockState s1 = level.m_8055_(deep1);
                    if (s1.m_60819_().m_76178_() && s1.m_60838_(level, deep1)) {
                        score += 2;
                    }
                }
                if (level.m_46805_(deep2)) {
                    BlockState s2 = level.m_8055_(deep2);
                    if (s2.m_60819_().m_76178_() && s2.m_60838_(level, deep2)) {
                        score++;
                    }
                }
            }
        }
        return score;
    }

    /**
     * Beyond the wall, mouth and approach checks, the 3 × 3 × 3 volume behind the cover must be
     * fully open. The stand must also have a supported floor and pass the full cave test.
     */
    private static boolean hasNaturalCavePeekVolume(ServerLevel level, BlockPos coverBase, Direction frontDir) {
        if (!hasCavePeekLeftWall(level, coverBase, frontDir)
                || !hasOpenCavePeekMouth(level, coverBase, frontDir)
                || !hasCavePeekApproachSpace(level, coverBase, frontDir)) {
            return false;
        }

        Direction open = cavePeekOpenSide(frontDir);
        Direction back = frontDir.m_122424_();
        for (int lateral = -1; lateral <= 1; lateral++) {
            for (int depth = 1; depth <= 3; depth++) {
                for (int dy = 0; dy < 3; dy++) {
                    BlockPos p = coverBase.m_5484_(open, lateral).m_5484_(back, depth).m_6630_(dy);
                    if (!level.m_46805_(p)) {
                        return false;
                    }
                    BlockState state = level.m_8055_(p);
                    if (!state.m_60819_().m_76178_() || !state.m_60812_(level, p).m_83281_()) {
                        return false;
                    }
                }
            }
        }

        BlockPos stand = cavePeekStandFromCover(coverBase, frontDir);
        return hasCavePeekSupportedFloor(level, stand, frontDir)
                && hasThreeHighOpenCaveStand(level, stand);
    }

    /**
     * Aims a collider ray from the player's eye at a point 2.65 above the mouth, nudged 0.17
     * toward the open side. Only a clean miss counts as visible.
     */
    private static boolean isCavePeekOpeningVisible(ServerPlayer target, BlockPos coverBase, Direction frontDir) {
        ServerLevel level = target.m_284548_();
        Direction open = cavePeekOpenSide(frontDir);
        BlockPos mouth = coverBase.m_121945_(open);
        Vec3 visibleHead = new Vec3(
                mouth.m_123341_() + 0.5 + open.m_122429_() * 0.17,
                mouth.m_123342_() + 2.65,
                mouth.m_123343_() + 0.5 + open.m_122431_() * 0.17
        );
        BlockHitResult hit = level.m_45547_(new ClipContext(
                target.m_146892_(),
                visibleHead,
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE,
                target
        ));
        return hit.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Needs at least 14 blocks horizontally and a cosine of 0.88 or more between frontDir and the
     * direction to the player, about 28 degrees, so off-axis players do not count.
     */
    private static boolean isCavePeekFacingPlayer(ServerPlayer target, BlockPos stand, Direction frontDir) {
        double dx = target.m_20185_() - (stand.m_123341_() + 0.5);
        double dz = target.m_20189_() - (stand.m_123343_() + 0.5);
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 14.0) {
            return false;
        }
        return (dx * frontDir.m_122429_() + dz * frontDir.m_122431_()) / distance >= 0.88;
    }


	/**
	 * 256 and 900 are 16 and 30 squared, the ring trySpawnCavePeeker scans. The warning starts 400
	 * ticks before the chase, and the vanish cue is stopped 160 ticks after it starts.
	 */
	private static final double CAVE_PEEK_SPAWN_MIN_DISTANCE_SQR = 256.0;
	private static final double CAVE_PEEK_SPAWN_MAX_DISTANCE_SQR = 900.0;
	private static final long CAVE_PEEK_FOLLOWUP_WARNING_LEAD_TICKS = 400L;
	private static final int CAVE_CHASE_WIDE_STAND_HORIZONTAL_RADIUS = 1;
	private static final int CAVE_CHASE_WIDE_STAND_MIN_SOLID_FOOTINGS = 3;
	private static final int CAVE_CHASE_EXPOSED_CAVE_SKY_MIN_HEADROOM = 3;
	private static final long CAVE_CHASE_SPACE_PRECHECK_INTERVAL_TICKS = 100L;
	private static final double CAVE_CHASE_FULL_SPACE_PROBE_DISTANCE_SQR = 4.0;
	private static final long CAVE_CHASE_FULL_SPACE_PROBE_MIN_INTERVAL_TICKS = 600L;

	private static final int CAVE_PEEK_TOTAL_SEQUENCE_DURATION = 160;

	/**
	 * Runs the same structural checks as hasNaturalCavePeekVolume but lets the 27-cell volume hold
	 * listed natural blocks. It collects those into toCarve, rejects fluids and positions with a
	 * non-null m_7702_, and leaves the cave test of the stand until after carving.
	 */
	private static boolean canSafelyCarveCavePeekVolume(ServerLevel level, BlockPos coverBase, Direction frontDir, List<BlockPos> toCarve) {
		if (!hasCavePeekLeftWall(level, coverBase, frontDir) || !hasOpenCavePeekMouth(level, coverBase, frontDir) || !hasCavePeekApproachSpace(level, coverBase, frontDir)) {
			return false;
		}
		Direction open = cavePeekOpenSide(frontDir);
		Direction back = frontDir.m_122424_();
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

	/**
	 * Snapshots the states first, sets every listed cell to air with flag 3, then tries the spawn.
	 * On failure it restores the states in reverse order, so a failed spot leaves the terrain as
	 * it was.
	 */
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
		for (int i = toCarve.size() - 1; i >= 0; i--) {
			level.m_7731_(toCarve.get(i), originalBlocks.get(i), 3);
		}
		return null;
	}

	/**
	 * Checks after carving: the volume must now be naturally open and the mouth visible from the
	 * player. The peeker stands 0.78 toward the open side and 2.35 back from the cover center, at
	 * the stand's Y, facing frontDir. It enters the peek before being added to the level.
	 */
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
		float yaw = (float) (net.minecraft.util.Mth.m_14136_(frontDir.m_122431_(), frontDir.m_122429_()) * (180.0 / Math.PI)) - 90.0F;
		stalker.m_7678_(x, stand.m_123342_(), z, yaw, 0.0F);
		stalker.m_5618_(yaw);
		stalker.m_5616_(yaw);
		stalker.f_20884_ = yaw;
		stalker.f_20886_ = yaw;
		stalker.m_146926_(0.0F);
		stalker.startCavePeek(target, coverBase, frontDir);
		return level.m_7967_(stalker) ? stalker : null;
	}

	/**
	 * A candidate peek location: the immutable cover base, the front direction and a score where
	 * lower is better.
	 */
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

	/**
	 * Scans every column 16 to 30 blocks from the player, trying heights in yOrder and keeping
	 * only the first workable height per column. Candidates are sorted by score, and the best 24
	 * are rechecked and carved until one spawns. Example score: dy -2 at distance 21 starts at 9
	 * for height plus 0 for distance, before the terrain terms and random jitter.
	 */
	private static QuadrupedalStalkerEntity trySpawnCavePeeker(ServerPlayer target, boolean allowCarving) {
		ServerLevel level = target.m_284548_();
		if (!isActuallyInCave(target)) {
			return null;
		}
		BlockPos origin = target.m_20183_();
		int minSqr = (int) Math.ceil(CAVE_PEEK_SPAWN_MIN_DISTANCE_SQR);
		int maxSqr = (int) Math.floor(CAVE_PEEK_SPAWN_MAX_DISTANCE_SQR);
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
					// Upward offsets cost 16 per block and downward 4.5, so peeks below the player
					// are preferred. Distance from 21 blocks, drops, clutter and ragged walls add
					// cost, thick walls subtract, and up to 1.2 of random jitter breaks ties.
					double score = (dy > 0 ? dy * 16.0 : Math.abs(dy) * 4.5)
							+ Math.abs(Math.sqrt(distSqr) - 21.0) * 0.45
							+ cavePeekOpenDropPenalty(level, stand, front)
							+ countCavePeekRightSideObstructions(level, cover, front) * 4.0
							+ cavePeekFrontWallIrregularity(level, cover, front) * 3.5
							- cavePeekWallThicknessScore(level, cover, front) * 1.35
							+ level.f_46441_.m_188500_() * 1.2;
					spots.add(new CavePeekSpot(cover, front, score));
					break;
				}
			}
		}
		spots.sort((first, second) -> Double.compare(first.score, second.score));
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

	/**
	 * The ray to the point 2.65 above the mouth may miss, or stop at a block in the mouth's own
	 * column from its base to two above.
	 */
	private static boolean isCavePeekCarveMouthAccessible(ServerPlayer target, BlockPos coverBase, Direction frontDir) {
		BlockPos mouth = coverBase.m_121945_(cavePeekOpenSide(frontDir));
		Vec3 eye = target.m_146892_();
		Vec3 center = Vec3.m_82512_(mouth);
		center = new Vec3(center.f_82479_, mouth.m_123342_() + 2.65, center.f_82481_);
		BlockHitResult hit = target.m_284548_().m_45547_(new ClipContext(eye, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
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
		if (target.m_217043_().m_188503_(CAVE_FAKEOUT_CHANCE) == 0) {
			return;
		}
		long now = target.m_20194_().m_129783_().m_46467_();
		int delayTicks = chooseCaveFollowupDelayTicks(target, seenBefore);
		long spawnAt = now + delayTicks;
		pendingCaveSequences.put(target.m_20148_(), new PendingCaveSequence(
				target.m_284548_().m_46472_(), spawnAt - CAVE_PEEK_FOLLOWUP_WARNING_LEAD_TICKS, spawnAt));
	}

	// Follow-up roll table
	private static int chooseCaveFollowupDelayTicks(ServerPlayer player, boolean seenBefore) {
		// The returned delays of 1800, 3600 and 4800 ticks are 90 seconds, 3 minutes and 4
		// minutes; a repeat viewer leans toward the middle option.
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
		player.m_5661_(Component.m_237119_(), true);
	}

	private static void showCaveComingActionbar(ServerPlayer player) {
		player.m_5661_(Component.m_237113_("IT'S COMING.")
				.m_130944_(ChatFormatting.RED, ChatFormatting.BOLD), true);
	}

	/**
	 * Tests 13 columns at offsets 0, ±3 and ±6 with |dx|+|dz| ≤ 7, each at five heights. It
	 * reports true at the first loaded stand that canStandForWideCaveChase accepts.
	 */
	private static boolean hasNearbyCaveChaseRoom(ServerPlayer player) {
		ServerLevel level = player.m_284548_();
		BlockPos center = player.m_20183_();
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

	/**
	 * Each sequence ends when its player is gone, dead, a spectator or in another dimension. It
	 * also ends when the player is found outside a cave, checked only on ticks divisible by 10.
	 * Removal happens after the loop so the map is not changed while iterating.
	 */
	private static void tickPendingCaveSequences(MinecraftServer server, long now) {
		if (pendingCaveSequences.isEmpty()) {
			return;
		}
		List<UUID> finished = new java.util.ArrayList<>();
		for (Map.Entry<UUID, PendingCaveSequence> entry : pendingCaveSequences.entrySet()) {
			ServerPlayer player = server.m_6846_().m_11259_(entry.getKey());
			PendingCaveSequence sequence = entry.getValue();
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
			// Once the warning is over, each 100-tick check tries a spawn where room exists. A
			// repeat probe is skipped while the player stays within 2 blocks (4 squared) of the
			// last probe and under 600 ticks have passed.
			if (sequence.warningCompleted) {
				if (now < sequence.nextSpacePrecheckGameTime) {
					continue;
				}
				sequence.nextSpacePrecheckGameTime = now + CAVE_CHASE_SPACE_PRECHECK_INTERVAL_TICKS;
				BlockPos current = player.m_20183_().m_7949_();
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
			// The warning starts only when a preview spawn shows a usable stand. That preview
			// returns an entity never added to the level. Start and spawn times are then restarted
			// from now, so the warning always runs 400 ticks.
			if (!sequence.warningStarted && now >= sequence.warningStartGameTime
					&& now >= sequence.nextSpacePrecheckGameTime) {
				sequence.nextSpacePrecheckGameTime = now + CAVE_CHASE_SPACE_PRECHECK_INTERVAL_TICKS;
				if (hasNearbyCaveChaseRoom(player) && trySpawnCaveChase(player, player.m_20183_(), true) != null) {
					sequence.warningStarted = true;
					sequence.warningStartGameTime = now;
					sequence.chaseSpawnGameTime = now + CAVE_PEEK_FOLLOWUP_WARNING_LEAD_TICKS;
					playCaveComingWarning(player);
				}
			}
			if (sequence.warningStarted && now < sequence.chaseSpawnGameTime && now % 10L == 0L) {
				showCaveComingActionbar(player);
			}
			// At the end of the warning, the player's current block becomes the spawn reference. A
			// failure with room present is recorded so the retry loop does not repeat the same
			// probe straight away.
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

	/**
	 * Samples up to six nodes spread evenly from first to last. Example: 11 nodes check indices 0,
	 * 2, 4, 6, 8 and 10. Each must pass isActuallyInCaveAt, and a null or empty path fails.
	 */
	private static boolean isPathUnderground(ServerLevel level, Path path) {
		if (path == null || path.m_77398_() == 0) {
			return false;
		}
		int samples = Math.min(6, path.m_77398_());
		for (int i = 0; i < samples; i++) {
			int index = samples == 1 ? 0 : (int) Math.round((double) (i * (path.m_77398_() - 1)) / (samples - 1));
			net.minecraft.world.level.pathfinder.Node node = path.m_77375_(index);
			if (!isActuallyInCaveAt(level, new BlockPos(node.f_77271_, node.f_77272_, node.f_77273_))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The stand itself must pass canStandAt. All nine cells of the 3×3 around it need three clear
	 * cells upward, and at least 3 of the 5 plus-shaped floor cells must be sturdy.
	 */
	private static boolean canStandForWideCaveChase(ServerLevel level, BlockPos stand) {
		if (!canStandAt(level, stand.m_123341_(), stand.m_123342_(), stand.m_123343_())) {
			return false;
		}
		int supported = 0;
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

	/**
	 * Rejects a stand whose block above is unloaded or where level.m_45527_ is true. It requires
	 * the surface at least 3 above that block, a looser test than isActuallyInCaveAt.
	 */
	private static boolean isLooseCaveChaseStand(ServerLevel level, BlockPos stand) {
		BlockPos sample = stand.m_7494_();
		if (!level.m_46805_(sample) || level.m_45527_(sample)) {
			return false;
		}
		int surfaceY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, stand.m_123341_(), stand.m_123343_());
		return surfaceY - sample.m_123342_() >= Math.max(3, CAVE_CHASE_EXPOSED_CAVE_SKY_MIN_HEADROOM);
	}

	/**
	 * Counts open three-high stands among the 24 cells around the stand. Six or more mean a wide
	 * open space.
	 */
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
		return openColumns >= 6;
	}
	private static final int CAVE_CHASE_PATH_CHECK_LIMIT = 12;
	private static final int CLOSE_CAVE_CHASE_PATH_CHECK_LIMIT = 8;

	/**
	 * Heights are tried as 0, -1, +1, -2, +2 and so on, with upward tries stopping past 24 while
	 * downward goes to 64. Within each height a 3×3 patch around x and z is searched, and the
	 * first stand passing every test wins.
	 */
	private static BlockPos findCaveChaseStandNear(ServerLevel level, BlockPos referenceBlock, int x, int z) {
		int baseY = referenceBlock.m_123342_();
		for (int dist = 0; dist <= CAVE_CHASE_VERTICAL_SEARCH; dist++) {
			for (int sign = -1; sign <= 1; sign += 2) {
				if (dist == 0 && sign > 0)
					continue;
				if (sign > 0 && dist > CAVE_CHASE_VERTICAL_SEARCH_UP)
					continue;
				int y = baseY + dist * sign;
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
		Vec3 candidateEye = new Vec3(spawn.m_123341_() + 0.5, spawn.m_123342_() + 1.8, spawn.m_123343_() + 0.5);
		Vec3 referenceEye = new Vec3(reference.m_123341_() + 0.5, reference.m_123342_() + 1.6,
				reference.m_123343_() + 0.5);
		BlockHitResult wall = level.m_45547_(new ClipContext(candidateEye, referenceEye,
				ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, null));
		if (wall.m_6662_() != HitResult.Type.MISS)
			return false;
		// If the player is off the ground, a clear ray is enough. A grounded player more than 3
		// blocks higher or lower gets false without the floor walk.
		if (!playerOnGround || Math.abs(spawn.m_123342_() - reference.m_123342_()) > 3)
			return !playerOnGround;
		double dx = (double) reference.m_123341_() - spawn.m_123341_();
		double dz = (double) reference.m_123343_() - spawn.m_123343_();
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

	/**
	 * Builds three distance bands (32 to 55, 32 to 43, 43 to 55) of up to 40 unique stands each.
	 * Each band is sorted by height difference, with stands the player can see favoured by 40
	 * points, and the bands are interleaved. Candidates are then accepted by clear approach,
	 * visible exposure, or up to 12 path checks. With previewCandidateOnly the first plausible
	 * entity is returned unspawned.
	 */
	private static QuadrupedalStalkerEntity trySpawnCaveChase(ServerPlayer target, BlockPos referenceBlock,
			boolean previewCandidateOnly) {
		ServerLevel level = target.m_284548_();
		if (!isActuallyInCave(target))
			return null;
		List<List<BlockPos>> bands = new ArrayList<>();
		Set<Long> seen = new HashSet<>();
		double angleOffset = level.f_46441_.m_188500_() * Math.PI * 2.0;
		double[][] distanceBands = { { CAVE_CHASE_MIN_DISTANCE, CAVE_CHASE_MAX_DISTANCE }, { CAVE_CHASE_MIN_DISTANCE, 43 }, { 43, CAVE_CHASE_MAX_DISTANCE } };
		for (int b = 0; b < distanceBands.length; b++) {
			List<BlockPos> band = new ArrayList<>();
			bands.add(band);
			for (int attempt = 0; attempt < CAVE_CHASE_POSITION_ATTEMPTS; attempt++) {
				double angle = angleOffset + Math.PI * 2.0 * attempt / CAVE_CHASE_POSITION_ATTEMPTS;
				double distance = distanceBands[b][0]
						+ level.f_46441_.m_188500_() * (distanceBands[b][1] - distanceBands[b][0]);
				int x = Mth.m_14107_(referenceBlock.m_123341_() + 0.5 + Math.cos(angle) * distance);
				int z = Mth.m_14107_(referenceBlock.m_123343_() + 0.5 + Math.sin(angle) * distance);
				BlockPos stand = findCaveChaseStandNear(level, referenceBlock, x, z);
				if (stand == null)
					continue;
				double horizontalDistSqr = Mth.m_144944_(stand.m_123341_() - referenceBlock.m_123341_())
						+ Mth.m_144944_(stand.m_123343_() - referenceBlock.m_123343_());
				if (horizontalDistSqr < CAVE_CHASE_MIN_DISTANCE * CAVE_CHASE_MIN_DISTANCE || horizontalDistSqr > CAVE_CHASE_MAX_DISTANCE * CAVE_CHASE_MAX_DISTANCE)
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
				double sa = yA * 6.0 + losScoreA;
				double sb = yB * 6.0 + losScoreB;
				return Double.compare(sa, sb);
			});
		}
		for (int i = 0; i < 40; i++) {
			for (List<BlockPos> band : bands) {
				if (i < band.size())
					candidates.add(band.get(i));
			}
		}
		int pathChecks = 0;
		for (BlockPos stand : candidates) {
			QuadrupedalStalkerEntity stalker = ElleNorModEntities.QUADRUPEDAL_STALKER.get().m_20615_(level);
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
			if (!plausible && pathChecks < CAVE_CHASE_PATH_CHECK_LIMIT) {
				pathChecks++;
				stalker.m_21557_(false);
				// A path check passes when m_77403_ accepts the path or its end lies within 10
				// blocks of the player (100 squared), and the sampled nodes must stay underground.
				Path path = stalker.m_21573_().m_6570_(target, 7);
				Node endpoint = path == null ? null : path.m_77395_();
				plausible = path != null && (path.m_77403_()
						|| endpoint != null && new BlockPos(endpoint.f_77271_, endpoint.f_77272_,
								endpoint.f_77273_).m_123331_(target.m_20183_()) <= 100.0);
				// The path must also stay underground.
				if (plausible)
					plausible = isPathUnderground(level, path);
			}
			if (!plausible)
				continue;
			if (previewCandidateOnly)
				return stalker;
			if (level.m_7967_(stalker)) {
				stalker.startCaveChase(target);
				return stalker;
			}
		}
		// No far stand worked: try stands closer to the player.
		return trySpawnCloseCaveChase(target, referenceBlock, previewCandidateOnly);
	}

	/**
	 * Same checks as findCaveChaseStandNear except the collision test on the stand cell, but only
	 * within 6 blocks up or down, alternating below and above.
	 */
	private static BlockPos findCloseCaveChaseStand(ServerLevel level, BlockPos reference, int x, int z) {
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
		double lookX = horizontalLen > 0.0001 ? look.f_82479_ / horizontalLen : 0.0;
		double lookZ = horizontalLen > 0.0001 ? look.f_82481_ / horizontalLen : 1.0;
		// Distances from the player, tried in this order; 28 comes last.
		int[] distances = { 24, 20, 16, 12, 10, 28 };
		// Sideways offsets from the look line.
		double[] lateralOffsets = { 0.0, 3.0, -3.0 };
		Set<Long> seen = new HashSet<>();
		int pathChecks = 0;
		for (int dist : distances) {
			for (int sign : new int[] { 1, -1 }) {
				for (double lateral : lateralOffsets) {
					// The offset is dist along the horizontal look direction, forward or backward
					// by sign, plus lateral along the perpendicular (-lookZ, lookX). A player
					// looking straight up or down falls back to a look of (0, 1).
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
						plausible = canSeeCaveChaseStandFromPlayer(level, stand, target);
					}
					if (!plausible && pathChecks < CLOSE_CAVE_CHASE_PATH_CHECK_LIMIT) {
						pathChecks++;
						stalker.m_21557_(false);
						Path path = stalker.m_21573_().m_6570_(target, 7);
						Node endpoint = path == null ? null : path.m_77395_();
						// Close path checks allow only 8 tries and accept an endpoint within 6
						// blocks (36 squared). Unlike the far search, there is no underground
						// check on the path.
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

	/**
	 * Draws min plus 0 to (max - min) inclusive. Example: a first-time player gets 7200 plus 0 to
	 * 4800, that is 6 to 10 minutes of cave time.
	 */
	private static int randomCaveThresholdTicks(ServerPlayer player) {
		boolean hasSeenBefore = player.getPersistentData().m_128471_(CAVE_SEEN_TAG);
		int min = hasSeenBefore ? CAVE_REPEAT_MIN_CAVE_TIME_TICKS : CAVE_FIRST_MIN_CAVE_TIME_TICKS;
		int max = hasSeenBefore ? CAVE_REPEAT_MAX_CAVE_TIME_TICKS : CAVE_FIRST_MAX_CAVE_TIME_TICKS;
		return min + player.m_217043_().m_188503_(Math.max(1, max - min + 1));
	}

	/**
	 * Runs once per 20 game ticks and only when no other encounter or sequence is active. A
	 * successful natural peek returns true, which makes onServerTick skip the regular scheduler
	 * that tick. A failed event roll or spawn pushes the player's threshold 2400 cave ticks
	 * further.
	 */
	private static boolean tickNaturalCavePeekerScheduler(MinecraftServer server, long overworldTime) {
		if (overworldTime == lastCaveSchedulerGameTime || overworldTime % 20L != 0L)
			return false;
		lastCaveSchedulerGameTime = overworldTime;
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
			int threshold = nextCaveAttemptAtEligibleTicks.computeIfAbsent(playerUUID, key -> randomCaveThresholdTicks(player));
			if (eligible < threshold)
				continue;
			if (!BipedalStalkerEntity.passesWinterStalkerEventRoll(player)) {
				nextCaveAttemptAtEligibleTicks.put(playerUUID, eligible + CAVE_FAILED_RETRY_CAVE_TIME_TICKS);
				continue;
			}
			QuadrupedalStalkerEntity spawned = trySpawnCavePeeker(player, true);
			if (spawned != null) {
				activeEncounterUUID = spawned.m_20148_();
				caveEligibleTicksByPlayer.put(playerUUID, 0);
				// The next threshold is drawn on a later run, once this peek has ended, so that a
				// sighting of it counts.
				nextCaveAttemptAtEligibleTicks.remove(playerUUID);
				return true;
			}
			nextCaveAttemptAtEligibleTicks.put(playerUUID, eligible + CAVE_FAILED_RETRY_CAVE_TIME_TICKS);
		}
		return false;
	}

	// Tries up to 24 ground positions 35 blocks from the player. Returns null if no
	// valid spawn found.
	private static QuadrupedalStalkerEntity trySpawnEncounter(ServerPlayer target) {
		// Each attempt calls level.m_6325_ with chunk coordinates (x >> 4, z >> 4) before looking
		// for a floor. The position must leave the entity's box collision-free, and startEncounter
		// runs before the entity is added so its synced state is ready at spawn.
		ServerLevel level = target.m_284548_();
		for (int i = 0; i < ENCOUNTER_SPAWN_ATTEMPTS; i++) {
			double angle = level.f_46441_.m_188500_() * Math.PI * 2.0;
			int x = Mth.m_14107_(target.m_20185_() + Math.cos(angle) * ENCOUNTER_SPAWN_DISTANCE);
			int z = Mth.m_14107_(target.m_20189_() + Math.sin(angle) * ENCOUNTER_SPAWN_DISTANCE);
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
			stalker.startEncounter(target);
			if (level.m_7967_(stalker))
				return stalker;
		}
		return null;
	}

	// Search near startY (downward first, then upward) for a 1x3 column without fluid
	// or collision above a sturdy floor. Returns the Y where feet go.
	private static Integer findStandingY(ServerLevel level, int x, int startY, int z) {
		for (int dy = 0; dy <= ENCOUNTER_VERTICAL_SEARCH; dy++) {
			int y = startY - dy;
			if (canStandAt(level, x, y, z))
				return y;
		}
		for (int dy = 1; dy <= ENCOUNTER_VERTICAL_SEARCH; dy++) {
			int y = startY + dy;
			if (canStandAt(level, x, y, z))
				return y;
		}
		return null;
	}

	/**
	 * Rejects heights at or below level.m_141937_() and those with y + 3 at or above
	 * level.m_151558_(). The floor must be non-air, fluid-free and sturdy on top, and three cells
	 * upward must hold no fluid and have empty collision.
	 */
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

	/**
	 * True while a main encounter, a door lure or any pending cave sequence exists. The commands
	 * use it to refuse overlapping encounters.
	 */
	public static boolean hasActiveEncounter(MinecraftServer server) {
		return hasActiveMainEncounter(server) || hasActiveDoorLure(server)
				|| !pendingCaveSequences.isEmpty();
	}

	/**
	 * Reading this also cleans up: a UUID whose entity is gone or inactive is cleared, so the next
	 * check and the scheduler see a free slot.
	 */
	public static boolean hasActiveMainEncounter(MinecraftServer server) {
		boolean active = isActiveEncounterUuid(server, activeEncounterUUID);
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

	/**
	 * Searches every loaded level, since the stored UUID does not record which level the entity is
	 * in.
	 */
	private static boolean isActiveEncounterUuid(MinecraftServer server, UUID uuid) {
		if (uuid == null)
			return false;
		for (ServerLevel lvl : server.m_129785_()) {
			Entity e = lvl.m_8791_(uuid);
			if (e instanceof QuadrupedalStalkerEntity quad
					&& quad.m_6084_() && quad.isEncounterActive()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds min plus up to (max - min) inclusive. Example: 18000 and 24000 give 18000 to 24000
	 * ticks, with max <= min returning min.
	 */
	private static long randomDelay(ServerLevel level, long min, long max) {
		if (max <= min)
			return min;
		return min + (long) (level.f_46441_.m_188500_() * (max - min + 1));
	}

    /**
     * Runs on the END phase using overworld game time. Order: cave sequences, then the cave
     * scheduler, then the sentinels in nextEncounterAttemptGameTime. Finally a random living,
     * non-spectator player is tried when nothing else is active. A passed roll but failed spawn
     * retries after 3600 ticks, and a failed roll draws the full delay.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.m_129783_();
        long now = overworld.m_46467_();

        tickPendingCaveSequences(server, now);

        if (tickNaturalCavePeekerScheduler(server, now)) {
            return;
        }

        boolean mainActive = hasActiveMainEncounter(server);
        boolean doorLureActive = hasActiveDoorLure(server);

        if (!mainActive && nextEncounterAttemptGameTime == Long.MAX_VALUE) {
            nextEncounterAttemptGameTime = now + randomDelay(overworld, MIN_DELAY_TICKS, MAX_DELAY_TICKS);
        }
        if (nextEncounterAttemptGameTime == Long.MIN_VALUE) {
            nextEncounterAttemptGameTime = now + randomDelay(overworld, FIRST_MIN_DELAY_TICKS, FIRST_MAX_DELAY_TICKS);
        }

        if (mainActive
            || doorLureActive
            || !pendingCaveSequences.isEmpty()
            || now < nextEncounterAttemptGameTime
            || BipedalStalkerEntity.hasActiveBipedalEncounter(server)) return;

        List<ServerPlayer> candidates = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_6084_() && !player.m_5833_()) {
                candidates.add(player);
            }
        }
        if (candidates.isEmpty()) return;

        ServerPlayer target = candidates.get(overworld.f_46441_.m_188503_(candidates.size()));
        if (!BipedalStalkerEntity.passesWinterStalkerEventRoll(target)) {
            nextEncounterAttemptGameTime = now + randomDelay(overworld, MIN_DELAY_TICKS, MAX_DELAY_TICKS);
            return;
        }
        QuadrupedalStalkerEntity stalker = trySpawnEncounter(target);
        if (stalker != null) {
            activeEncounterUUID = stalker.m_20148_();
            nextEncounterAttemptGameTime = Long.MAX_VALUE;
        } else {
            nextEncounterAttemptGameTime = now + FAILED_SPAWN_RETRY_TICKS;
        }
    }

    /**
     * Adds the subcommands "quadrupedal", "cavepeek" and "cavechase". Each refuses to stack on
     * another encounter. The last one only queues a test sequence with an immediate warning start,
     * so the chase still passes through tickPendingCaveSequences.
     */
    public static void addEventSubcommands(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.m_82127_("quadrupedal").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            MinecraftServer server = context.getSource().m_81377_();
            if (hasActiveEncounter(server) || BipedalStalkerEntity.hasActiveBipedalEncounter(server)) {
                context.getSource().m_81352_(Component.m_237113_("Another Stalker encounter is already active."));
                return 0;
            }
            QuadrupedalStalkerEntity stalker = trySpawnEncounter(player);
            if (stalker == null) {
                context.getSource().m_81352_(Component.m_237113_("No suitable Quadrupedal spawn position found."));
                return 0;
            }
            activeEncounterUUID = stalker.m_20148_();
            context.getSource().m_288197_(() -> Component.m_237113_("Quadrupedal Stalker encounter spawned."), false);
            return 1;
        }));
        root.then(Commands.m_82127_("cavepeek").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            MinecraftServer server = context.getSource().m_81377_();
            if (!isActuallyInCave(player)) {
                context.getSource().m_81352_(Component.m_237113_("Cave Peek requires an underground cave."));
                return 0;
            }
            if (hasActiveEncounter(server) || BipedalStalkerEntity.hasActiveBipedalEncounter(server)) {
                context.getSource().m_81352_(Component.m_237113_("Another Stalker encounter is already active."));
                return 0;
            }
            QuadrupedalStalkerEntity peeker = trySpawnCavePeeker(player, true);
            if (peeker == null) {
                context.getSource().m_81352_(Component.m_237113_("No suitable Cave Peek position found nearby."));
                return 0;
            }
            activeEncounterUUID = peeker.m_20148_();
            context.getSource().m_288197_(() -> Component.m_237113_("Cave Peek encounter spawned."), false);
            return 1;
        }));
        root.then(Commands.m_82127_("cavechase").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (!isActuallyInCave(player)) {
                context.getSource().m_81352_(Component.m_237113_("Cave Chase requires an underground cave."));
                return 0;
            }
            MinecraftServer server = context.getSource().m_81377_();
            if (hasActiveEncounter(server) || BipedalStalkerEntity.hasActiveBipedalEncounter(server)) {
                context.getSource().m_81352_(Component.m_237113_("Another Stalker encounter is already active."));
                return 0;
            }
            long now = server.m_129783_().m_46467_();
            PendingCaveSequence testSequence = new PendingCaveSequence(
                player.m_284548_().m_46472_(),
                now,
                now + CAVE_PEEK_FOLLOWUP_WARNING_LEAD_TICKS
            );
            testSequence.testSequence = true;
            pendingCaveSequences.put(player.m_20148_(), testSequence);
            context.getSource().m_288197_(() -> Component.m_237113_("Cave Chase encounter queued."), false);
            return 1;
        }));
    }

    /**
     * Saves elapsed counts relative to f_19797_ rather than raw start ticks, so m_7378_ can
     * rebuild each start tick against the f_19797_ value present at load. Door lure fields are
     * added only in phase 5.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("QuadrupedalEncounterActive", isEncounterActive());
        tag.m_128405_("QuadrupedalPhase", getEncounterPhase());
        tag.m_128405_("QuadrupedalPhaseElapsed", Math.max(0, this.f_19797_ - this.f_19804_.m_135370_(DATA_PHASE_START_TICK)));
        tag.m_128405_("QuadrupedalEncounterElapsed", Math.max(0, this.f_19797_ - this.encounterStartTick));
        tag.m_128405_("QuadrupedalChaseElapsed", Math.max(0, this.f_19797_ - this.chaseStartTick));
        tag.m_128379_("QuadrupedalWallClimbing", isWallClimbing());
        tag.m_128379_("QuadrupedalCaveChase", this.caveChaseMode);
        tag.m_128379_("QuadrupedalCaveSeenBeforeAtTrigger", this.cavePeekSeenBeforeAtTrigger);
        tag.m_128379_("QuadrupedalCaveScheduleFollowup", this.cavePeekShouldScheduleFollowup);
        if (this.cavePeekCoverPos != null) {
            tag.m_128356_("QuadrupedalCaveCover", this.cavePeekCoverPos.m_121878_());
        }
        if (this.cavePeekFrontDir != null) {
            tag.m_128405_("QuadrupedalCaveFront", this.cavePeekFrontDir.ordinal());
        }
        tag.m_128405_("QuadrupedalWallClimbElapsed",
            Math.max(0, this.f_19797_ - this.f_19804_.m_135370_(DATA_WALL_CLIMB_START_TICK)));
        if (this.encounterTargetUUID != null) {
            tag.m_128362_("QuadrupedalTarget", this.encounterTargetUUID);
        }
        // Door lure fields are written only in phase 5.
        if (getEncounterPhase() == PHASE_DOOR_LURE) {
            tag.m_128405_("QuadrupedalDoorLureElapsed", Math.max(0, this.f_19797_ - this.doorLureStartTick));
            tag.m_128388_("QuadrupedalDoorLureInterior", this.doorLureInteriorRegion.stream().mapToLong(Long::longValue).toArray());
            tag.m_128379_("QuadrupedalDoorLureReminder", this.doorLureReminderPlayed);
            if (this.doorLurePrimaryDoor != null) {
                tag.m_128356_("QuadrupedalDoorLurePrimary", this.doorLurePrimaryDoor.m_121878_());
            }
            if (this.doorLureSecondaryDoor != null) {
                tag.m_128356_("QuadrupedalDoorLureSecondary", this.doorLureSecondaryDoor.m_121878_());
            }
        }
    }

    /**
     * Does nothing unless the encounter flag was saved. It re-registers the entity in the matching
     * static UUID slot and rebuilds start ticks from the elapsed counts. It then restores the
     * per-phase movement flags, with the saved front index wrapped by floorMod into a valid
     * Direction.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (!tag.m_128471_("QuadrupedalEncounterActive")) return;

        this.f_19804_.m_135381_(DATA_ENCOUNTER_ACTIVE, true);
        this.f_19804_.m_135381_(DATA_PHASE, tag.m_128451_("QuadrupedalPhase"));
        if (getEncounterPhase() == PHASE_DOOR_LURE) {
            activeDoorLureUUID = this.m_20148_();
        } else {
            activeEncounterUUID = this.m_20148_();
        }
        this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_ - tag.m_128451_("QuadrupedalPhaseElapsed"));
        this.encounterStartTick = this.f_19797_ - tag.m_128451_("QuadrupedalEncounterElapsed");
        this.chaseStartTick = this.f_19797_ - tag.m_128451_("QuadrupedalChaseElapsed");
        this.f_19804_.m_135381_(DATA_WALL_CLIMBING, tag.m_128471_("QuadrupedalWallClimbing"));
        this.f_19804_.m_135381_(DATA_WALL_CLIMB_START_TICK, this.f_19797_ - tag.m_128451_("QuadrupedalWallClimbElapsed"));
        this.caveChaseMode = tag.m_128471_("QuadrupedalCaveChase");
        this.cavePeekSeenBeforeAtTrigger = tag.m_128471_("QuadrupedalCaveSeenBeforeAtTrigger");
        this.cavePeekShouldScheduleFollowup = tag.m_128471_("QuadrupedalCaveScheduleFollowup");
        if (tag.m_128441_("QuadrupedalCaveCover")) {
            this.cavePeekCoverPos = BlockPos.m_122022_(tag.m_128454_("QuadrupedalCaveCover"));
        }
        if (tag.m_128441_("QuadrupedalCaveFront")) {
            this.cavePeekFrontDir = Direction.values()[Math.floorMod(tag.m_128451_("QuadrupedalCaveFront"), Direction.values().length)];
        }
        if (tag.m_128403_("QuadrupedalTarget")) {
            this.encounterTargetUUID = tag.m_128342_("QuadrupedalTarget");
        }
        if (getEncounterPhase() == PHASE_DOOR_LURE) {
            this.doorLureStartTick = this.f_19797_ - tag.m_128451_("QuadrupedalDoorLureElapsed");
            this.doorLureReminderPlayed = tag.m_128471_("QuadrupedalDoorLureReminder");
            if (tag.m_128441_("QuadrupedalDoorLurePrimary")) {
                this.doorLurePrimaryDoor = BlockPos.m_122022_(tag.m_128454_("QuadrupedalDoorLurePrimary"));
            }
            if (tag.m_128441_("QuadrupedalDoorLureSecondary")) {
                this.doorLureSecondaryDoor = BlockPos.m_122022_(tag.m_128454_("QuadrupedalDoorLureSecondary"));
            }
            this.doorLureInteriorRegion = Set.copyOf(Arrays.stream(tag.m_128467_("QuadrupedalDoorLureInterior")).boxed().toList());
            this.m_21557_(true);
            this.m_20242_(false);
            this.f_19794_ = false;
        } else if (getEncounterPhase() == PHASE_CAVE_PEEK || getEncounterPhase() == PHASE_CAVE_SEEN || getEncounterPhase() == PHASE_CAVE_HIDE) {
            this.cavePeekStartTick = this.f_19797_ - tag.m_128451_("QuadrupedalPhaseElapsed");
            this.m_21557_(true);
            this.m_20242_(true);
            this.f_19794_ = true;
        } else if (getEncounterPhase() == PHASE_CHASE) {
            this.m_21557_(false);
            this.m_20242_(isWallClimbing());
            this.f_19794_ = false;
            if (this.m_21051_(Attributes.f_22279_) != null) {
                this.m_21051_(Attributes.f_22279_).m_22100_(DOOR_CHASE_MOVEMENT_ATTRIBUTE);
            }
        } else {
            this.m_21557_(false);
            if (getEncounterPhase() == PHASE_STALK) {
                this.m_274367_(STALK_STEP_HEIGHT);
            }
        }
    }

    public static void init() {}

    /**
     * Attribute f_22279_ starts at the same value as DOOR_CHASE_MOVEMENT_ATTRIBUTE. startEncounter
     * and the chase code overwrite it at runtime.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22279_, 0.5142857142857142)
                .m_22268_(Attributes.f_22276_, 400.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 128.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }


}
