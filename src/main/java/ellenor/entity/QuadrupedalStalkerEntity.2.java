package ellenor.entity;
import java.util.Set;
import java.util.UUID;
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
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;
import ellenor.init.ElleNorModSounds;

@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster {
	private static final EntityDataAccessor<Boolean> DATA_ENCOUNTER_ACTIVE = SynchedEntityData
			.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData
			.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_PHASE_START_TICK = SynchedEntityData
			.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_STALK_MOVING = SynchedEntityData
			.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> DATA_WALL_CLIMBING = SynchedEntityData
			.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Integer> DATA_WALL_CLIMB_START_TICK = SynchedEntityData
			.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	private static UUID activeDoorLureUUID = null;
	private UUID encounterTargetUUID;
	private int encounterStartTick;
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

	public boolean isEncounterActive() {
		return (Boolean) this.f_19804_.m_135370_(DATA_ENCOUNTER_ACTIVE);
	}

	public int getEncounterPhase() {
		return (Integer) this.f_19804_.m_135370_(DATA_PHASE);
	}

	public boolean isStalkMoving() {
		return (Boolean) this.f_19804_.m_135370_(DATA_STALK_MOVING);
	}

	public boolean isWallClimbing() {
		return (Boolean) this.f_19804_.m_135370_(DATA_WALL_CLIMBING);
	}

	public String getAnimationName() {
		if (!this.isEncounterActive()) {
			return "idle";
		} else {
			int phase = this.getEncounterPhase();

			String animation;
			animation = switch (phase) {
				case 1 -> this.isStalkMoving() ? "sneak" : "idle";
				case 2 -> "idle";
				case 3 -> "trigger";
				case 4 -> this.isWallClimbing() ? "climb" : "run";
				case 5 -> "idle";
				case 6, 7 -> "peek_idle";
				case 8 -> "peek_hide";
				default -> "idle";
			};
			return animation;
		}
	}

	/**
	 * Phase 1 counts from f_19797_ itself, so the sneak loop keeps running when DATA_STALK_MOVING
	 * toggles. Other phases count from their synced start tick, clamped at zero in case that tick
	 * is ahead of this side's counter. Example: counter 130, start 100, partialTicks 0.5 gives
	 * 30.5 / 20 = 1.525 seconds.
	 */
	public float getAnimationSeconds(float partialTicks) {
		if (!this.isEncounterActive()) {
			return ((float) this.f_19797_ + partialTicks) / 20.0F;
		} else {
			int phase = this.getEncounterPhase();
			if (phase == 1) {
				return ((float) this.f_19797_ + partialTicks) / 20.0F;
			} else if (phase == 4 && this.isWallClimbing()) {
				int climbStart = (Integer) this.f_19804_.m_135370_(DATA_WALL_CLIMB_START_TICK);
				return Math.max(0.0F, (float) (this.f_19797_ - climbStart) + partialTicks) / 20.0F;
			} else {
				int phaseStart = (Integer) this.f_19804_.m_135370_(DATA_PHASE_START_TICK);
				return Math.max(0.0F, (float) (this.f_19797_ - phaseStart) + partialTicks) / 20.0F;
			}
		}
	}

	/**
	 * Clears the moving and climbing flags so a new phase never inherits the previous phase's
	 * animation. The new start tick drives both getAnimationSeconds and the phase 2 and 3 timers.
	 */
	private void setEncounterPhase(int phase) {
		this.f_19804_.m_135381_(DATA_PHASE, phase);
		this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
		this.f_19804_.m_135381_(DATA_STALK_MOVING, false);
		this.stopWallClimb();
	}

	/**
	 * Resets every stalk tracking field. encounterStartTick starts the 1800-tick limit on phase 1,
	 * which is 90 seconds at 20 ticks per second.
	 */
	private void startEncounter(ServerPlayer target) {
		this.f_19804_.m_135381_(DATA_ENCOUNTER_ACTIVE, true);
		this.f_19804_.m_135381_(DATA_PHASE, 1);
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
		this.m_274367_(1.05F);
		if (this.m_21051_(Attributes.f_22279_) != null) {
			this.m_21051_(Attributes.f_22279_).m_22100_(0.29);
		}

		this.faceTarget(target);
	}

	/**
	 * Phase 5. A null interiorRegion becomes an empty set, so every later containment check fails.
	 * Set.copyOf rejects null elements.
	 */
	public void startDoorLure(ServerPlayer target, BlockPos primaryDoor, BlockPos secondaryDoor,
			Set<Long> interiorRegion) {
		this.f_19804_.m_135381_(DATA_ENCOUNTER_ACTIVE, true);
		this.f_19804_.m_135381_(DATA_PHASE, 5);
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
		// Static field shared by every instance: the most recent door lure overwrites it.
		activeDoorLureUUID = this.m_20148_();
		this.m_21573_().m_26573_();
		this.m_21557_(true);
		this.m_20242_(false);
		this.f_19794_ = false;
		this.m_20256_(Vec3.f_82478_);
		this.m_274367_(0.6F);
	}

	/**
	 * Phases 6 to 8 keep the entity pinned; tickCavePeek re-applies the same flags every tick.
	 */
	private void startCavePeek(ServerPlayer target, BlockPos coverPos, Direction frontDir) {
		this.f_19804_.m_135381_(DATA_ENCOUNTER_ACTIVE, true);
		this.f_19804_.m_135381_(DATA_PHASE, 6);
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
	 * caveChaseMode makes the cleanup in tickEncounter stop the cave music rather than the door
	 * chase music.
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
		if (!this.m_9236_().f_46443_ && this.isEncounterActive() && this.getEncounterPhase() == 1
				&& this.m_9236_() instanceof ServerLevel serverLevel && this.encounterTargetUUID != null) {
			ServerPlayer target = serverLevel.m_7654_().m_6846_().m_11259_(this.encounterTargetUUID);
			if (target != null && target.m_6084_() && !target.m_5833_() && target.m_284548_() == serverLevel
					&& this.isStalkObserved(target)) {
				this.stalkObserved = true;
				this.stalkLookAwayFreezeTicks = 20;
				this.f_19804_.m_135381_(DATA_STALK_MOVING, false);
				this.m_21573_().m_26573_();
				this.m_21566_().m_6849_(this.m_20185_(), this.m_20186_(), this.m_20189_(), 0.0);
				Vec3 motion = this.m_20184_();
				this.m_20334_(0.0, motion.f_82480_, 0.0);
			}
		}

		// The encounter logic runs after the base tick, on the server only.
		super.m_8119_();
		if (!this.m_9236_().f_46443_ && this.isEncounterActive()) {
			this.tickEncounter();
		}
	}

	private void tickEncounter() {
		ServerLevel level = (ServerLevel) this.m_9236_();
		ServerPlayer target = this.encounterTargetUUID == null ? null
				: level.m_7654_().m_6846_().m_11259_(this.encounterTargetUUID);
		// Any failed check on the target ends the encounter. Music is stopped only if the player
		// object was still found. Phase 5 is the door lure, 6 to 8 the cave peek, 1 to 3 the stalk
		// and trigger, and anything else is the chase.
		if (target != null && target.m_6084_() && !target.m_5833_() && target.m_284548_() == level) {
			int phase = this.getEncounterPhase();
			if (phase == 5) {
				this.tickDoorLure(target);
			} else if (phase != 6 && phase != 7 && phase != 8) {
				if (phase == 1) {
					// Hard limit of 1800 ticks on stalking.
					if (this.f_19797_ - this.encounterStartTick >= 1800) {
						this.m_146870_();
						return;
					}

					if (this.m_20280_(target) <= (double) 36.0F) {
						this.m_21573_().m_26573_();
						this.m_20256_(this.m_20184_().m_82542_(0.0, 1.0, 0.0));
						this.setEncounterPhase(2);
						return;
					}

					// Being observed re-arms a 20-tick grace. After the player looks away, the
					// count drops by one per frozen tick: 20 frozen ticks, then movement on the
					// 21st.
					boolean observed = this.isStalkObserved(target);
					if (observed) {
						this.stalkLookAwayFreezeTicks = 20;
					}

					boolean lookAwayGrace = !observed && this.stalkLookAwayFreezeTicks > 0;
					boolean frozen = observed || lookAwayGrace;
					this.stalkObserved = observed;
					if (!observed && this.stalkLookAwayFreezeTicks > 0) {
						--this.stalkLookAwayFreezeTicks;
					}

					// While frozen, the no-progress sampling restarts from the current position,
					// so the freeze is never counted as being stuck. The next path attempt is also
					// allowed at once.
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
						boolean moving = this.tickStalkNavigation(target);
						this.f_19804_.m_135381_(DATA_STALK_MOVING, moving);
						this.updateQuadrupedalHeadTracking(target);
					}

					return;
				}

				if (phase == 2) {
					this.freezeForTrigger(target);
					// Phase 2 holds 20 ticks before the rise sound and actionbar. Phase 3 then
					// holds 4 ticks before the chase.
					if (this.f_19797_ - (Integer) this.f_19804_.m_135370_(DATA_PHASE_START_TICK) >= 20) {
						this.setEncounterPhase(3);
						showRunActionbar(target);
						level.m_6263_((Player) null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
								(SoundEvent) ElleNorModSounds.QUADRUPEDAL_RISE_CRACK.get(),
								SoundSource.HOSTILE, 1.0F, 1.0F);
					}

					return;
				}

				if (phase == 3) {
					this.freezeForTrigger(target);
					if (this.f_19797_ - (Integer) this.f_19804_.m_135370_(DATA_PHASE_START_TICK) >= 4) {
						this.startChase(target);
					}

					return;
				}

				this.tickChase(target);
				return;
			}

			this.tickCavePeek(target);
			return;
		}

		if (target != null) {
			if (this.caveChaseMode) {
				stopCaveChaseMusic(target);
			} else {
				stopDoorChaseMusic(target);
			}
		}

		this.m_146870_();
	}

	private void tickCavePeek(ServerPlayer target) {
		// Leaving the cave ends the peek in any phase.
		if (!isActuallyInCave(target)) {
			this.m_146870_();
		} else {
			this.f_19794_ = true;
			this.m_20242_(true);
			this.m_20256_(Vec3.f_82478_);
			this.m_21573_().m_26573_();
			int phase = this.getEncounterPhase();
			int elapsed = this.f_19797_ - (Integer) this.f_19804_.m_135370_(DATA_PHASE_START_TICK);
			if (phase == 6) {
				this.updateCavePeekHeadTracking(target);
				boolean lookedAt = this.isCavePeekerSeenBy(target);
				boolean tooClose = this.m_20280_(target) <= (double) 36.0F;
				// Being seen or too close leads to phase 7, the only path that schedules a
				// follow-up. Being bypassed hides directly without one. Otherwise the peek expires
				// after 1200 ticks.
				if (lookedAt || tooClose) {
					this.beginCavePeekSeen(target);
				} else if (this.shouldCavePeekerHideBecauseBypassed(target)) {
					this.cavePeekShouldScheduleFollowup = false;
					this.f_19804_.m_135381_(DATA_PHASE, 8);
					this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
				} else if (this.f_19797_ - this.cavePeekStartTick >= 1200) {
					this.m_146870_();
				}
			} else if (phase == 7) {
				this.updateCavePeekHeadTracking(target);
				// Phase 7 lasts 44 ticks and phase 8 lasts 7, after which the entity is removed.
				if (elapsed >= 44) {
					this.f_19804_.m_135381_(DATA_PHASE, 8);
					this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
				}
			} else if (phase == 8 && elapsed >= 7) {
				if (this.cavePeekShouldScheduleFollowup) {
					playCavePostPeekCue(target);
					scheduleCaveFollowup(target, this.cavePeekSeenBeforeAtTrigger);
				}

				this.m_146870_();
			}

		}
	}

	private void beginCavePeekSeen(ServerPlayer target) {
		// Guard so the sound and the flag update happen once per peek.
		if (this.getEncounterPhase() != 6) {
			return;
		}

		// The flag is read before it is set, so the follow-up knows whether this player had
		// already seen a peek.
		boolean seenBefore = target.getPersistentData().m_128471_("StalkerCaveEncounterSeenBefore");
		target.getPersistentData().m_128379_("StalkerCaveEncounterSeenBefore", true);
		target.m_6330_((SoundEvent) ElleNorModSounds.BYE.get(), SoundSource.HOSTILE, 1.0F, 1.0F);
		this.cavePeekSeenBeforeAtTrigger = seenBefore;
		this.cavePeekShouldScheduleFollowup = true;
		this.f_19804_.m_135381_(DATA_PHASE, 7);
		this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
	}

	/**
	 * 57.2957... converts radians to degrees. The head stays within 22 degrees of the body and
	 * turns at most 2.5 degrees per tick, so a target 30 degrees off is held at 22. Pitch is held
	 * within 18 degrees, aimed from 1.85 above the feet. Skipped when the player is straight above
	 * or below, where the angle is undefined.
	 */
	private void updateCavePeekHeadTracking(Player player) {
		double dx = player.m_20185_() - this.m_20185_();
		double dz = player.m_20189_() - this.m_20189_();
		double horizontalDistance = Math.sqrt(dx * dx + dz * dz);
		if (!(horizontalDistance < 1e-05)) {
			float bodyYaw = this.m_146908_();
			float desiredWorldYaw = (float) (Mth.m_14136_(dz, dx) * 57.29577951308232) - 90.0F;
			float relativeYaw = Mth.m_14036_(Mth.m_14177_(desiredWorldYaw - bodyYaw), -22.0F, 22.0F);
			float desiredHeadYaw = bodyYaw + relativeYaw;
			float yawDelta = Mth.m_14177_(desiredHeadYaw - this.m_6080_());
			this.m_5616_(this.m_6080_() + Mth.m_14036_(yawDelta, -2.5F, 2.5F));
			double dy = player.m_20188_() - (this.m_20186_() + 1.85);
			float desiredPitch = (float) (-(Mth.m_14136_(dy, Math.max(0.001, horizontalDistance)) * 57.29577951308232));
			desiredPitch = Mth.m_14036_(desiredPitch, -18.0F, 18.0F);
			float pitchDelta = Mth.m_14177_(desiredPitch - this.m_146909_());
			this.m_146926_(this.m_146909_() + Mth.m_14036_(pitchDelta, -2.5F, 2.5F));
		}
	}

	/**
	 * The head centre sits above the mouth block, which is the cover block offset to the open
	 * side. It is projected onto the player's look ray and counts only from 0 to 64 blocks ahead.
	 */
	private boolean isCavePeekerSeenBy(Player player) {
		Vec3 eye = player.m_146892_();
		Vec3 look = player.m_20154_().m_82541_();
		Direction front = this.cavePeekFrontDir == null ? Direction.SOUTH : this.cavePeekFrontDir;
		Direction openSide = cavePeekOpenSide(front);
		BlockPos mouth = this.cavePeekCoverPos == null ? this.m_20183_() : this.cavePeekCoverPos.m_121945_(openSide);
		Vec3 center = new Vec3((double) mouth.m_123341_() + 0.5, this.m_20186_() + 2.85,
				(double) mouth.m_123343_() + 0.5);
		Vec3 toCenter = center.m_82546_(eye);
		double projection = toCenter.m_82526_(look);
		if (!(projection <= (double) 0.0F) && !(projection > (double) 64.0F)) {
			Vec3 closestPoint = eye.m_82549_(look.m_82490_(projection));
			// 0.5184 is 0.72 squared: the look ray must pass within 0.72 blocks of the head.
			if (closestPoint.m_82557_(center) > 0.5184) {
				return false;
			} else {
				// The ray is cast only up to the closest point. A block hit more than 0.72 short
				// of it blocks the view.
				BlockHitResult blockHit = player.m_9236_().m_45547_(
						new ClipContext(eye, closestPoint, ClipContext.Block.VISUAL, ClipContext.Fluid.NONE, player));
				if (blockHit.m_6662_() == HitResult.Type.BLOCK) {
					double blockDistance = eye.m_82554_(blockHit.m_82450_());
					if (blockDistance < projection - 0.72) {
						return false;
					}
				}

				return true;
			}
		} else {
			return false;
		}
	}

	private boolean shouldCavePeekerHideBecauseBypassed(Player player) {
		// With no left wall the peeker always hides. Within 8 blocks, a dot product below 0.12
		// means the player is more than about 83 degrees off the front direction, so beside or
		// behind it. A player directly on top also counts.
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
				} else if (len > 8.0) {
					return false;
				} else {
					dx /= len;
					dz /= len;
					double frontDot = dx * (double) this.cavePeekFrontDir.m_122429_()
							+ dz * (double) this.cavePeekFrontDir.m_122431_();
					return frontDot < 0.12;
				}
			}
		} else {
			return false;
		}
	}

	private void tickDoorLure(ServerPlayer target) {
		ServerLevel level = (ServerLevel) this.m_9236_();
		int elapsed = this.f_19797_ - this.doorLureStartTick;
		this.updateQuadrupedalHeadTracking(target);
		// Opening either door wins over every other check: vanish sound, 5 damage, removal.
		if (!doorLureSelectedDoorWasOpened(level, this.doorLurePrimaryDoor)
				&& !doorLureSelectedDoorWasOpened(level, this.doorLureSecondaryDoor)) {
			// The primary door must still exist. The secondary is checked only when one was given.
			if (!doorLureSelectedDoorStillExists(level, this.doorLurePrimaryDoor)
					|| this.doorLureSecondaryDoor != null
							&& !doorLureSelectedDoorStillExists(level, this.doorLureSecondaryDoor)) {
				this.m_146870_();
			} else if (!this.doorLureInteriorContainsPlayer(target)) {
				this.m_146870_();
			} else {
				// One reminder at 420 ticks, either HELLO or a knock depending on the m_188503_(6)
				// roll. The lure ends at 600 ticks.
				if (!this.doorLureReminderPlayed && elapsed >= 420) {
					this.doorLureReminderPlayed = true;
					if (this.f_19796_.m_188503_(6) == 0) {
						level.m_6263_((Player) null, this.m_20185_(), this.m_20186_() + (double) 1.0F, this.m_20189_(),
								(SoundEvent) ElleNorModSounds.HELLO.get(), SoundSource.HOSTILE, 1.15F, 1.0F);
					} else {
						this.playDoorLureKnock(level);
					}
				}

				if (elapsed >= 600) {
					this.m_146870_();
				}

			}
		} else {
			level.m_6263_((Player) null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
					(SoundEvent) ElleNorModSounds.STALKER_VANISH.get(), SoundSource.HOSTILE, 1.15F, 1.0F);
			target.m_6469_(level.m_269111_().m_269333_(this), 5.0F);
			this.m_146870_();
		}
	}
}
