package ellenor.entity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster
{
	private static final double[] STALK_APPROACH_RADII = new double[] {5.25, 7.25};
	private static final double[] STALK_LOCAL_ESCAPE_RADII = new double[] {3.0, 5.0};
	private static final double[] DOOR_CHASE_LOCAL_RECOVERY_RADII = new double[] {3.0, 5.0, 7.0};
	/**
	 * Starts at -2^30 so the first attack passes the 20-tick gate, and now - lastAttackTick cannot
	 * overflow until the tick counter passes about 1.07 billion.
	 */
	private int lastAttackTick = -1073741824;
	private int stalkLookAwayFreezeTicks = 0;
	private boolean stalkObserved = false;
	private int stalkNoProgressTicks = 0;
	private int stalkLastProgressSampleTick = 0;
	private Vec3 stalkLastProgressPos = Vec3.f_82478_;
	private int nextStalkPathAttemptTick = 0;
	private BlockPos stalkLastPathTarget;

	// A climbable wall blocks both a low and a high probe just ahead toward the target.
	private boolean hasQuadrupedalClimbWallToward(ServerPlayer target)
	{
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double len = Math.sqrt(dx * dx + dz * dz);

		// With the target straight above or below there is no direction to probe.
		if (len < 0.0001D)
			return false;

		double nx = dx / len;
		double nz = dz / len;
		double step = 0.22D;
		// Probes sit 0.22 ahead toward the target at lifts of 0.18 and 1.18, using a slightly
		// shrunk box.
		AABB base = this.m_20191_().m_165897_(0.10D, 0.05D, 0.10D);
		AABB lower = base.m_82386_(nx * step, 0.18D, nz * step);
		AABB upper = base.m_82386_(nx * step, 1.18D, nz * step);
		return !this.m_9236_().m_45756_(this, lower)
				&& !this.m_9236_().m_45756_(this, upper);
	}

	private boolean tryQuadrupedalChaseLocalRecovery(ServerPlayer target)
	{
		ServerLevel level = (ServerLevel) this.m_9236_();
		Path best = null;
		double bestScore = Double.POSITIVE_INFINITY;
		double currentTargetDistSqr = this.m_20280_(target);

		for (double radius : DOOR_CHASE_LOCAL_RECOVERY_RADII)
		{
			for (int i = 0; i < 12; i++)
			{
				double angle = Math.PI * 2.0D * i / 12.0D;
				double x = this.m_20185_() + Math.cos(angle) * radius;
				double z = this.m_20189_() + Math.sin(angle) * radius;
				BlockPos foot = findQuadrupedalGroundCandidate(level, x, this.m_20186_(), z, 2, 5);

				if (foot == null)
					continue;

				double targetDistSqr = target.m_20275_(foot.m_123341_() + 0.5D, foot.m_123342_(), foot.m_123343_() + 0.5D);

				// Same limit as the escape search but looser: 49 squared, so 10 blocks allows up
				// to about 12.2.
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
		this.m_274367_(1.05F);
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double len = Math.sqrt(dx * dx + dz * dz);
		double vx = 0.0D;
		double vz = 0.0D;
		if (len > 0.0001D)
		{
			// The horizontal speed is fixed regardless of distance.
			vx = dx / len * 0.14857142857142858D;
			vz = dz / len * 0.14857142857142858D;
			float targetYaw = (float) (Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90.0F;
			// Turns at most 18 degrees per tick toward the target.
			float smoothedYaw = Mth.m_14148_(this.m_146908_(), targetYaw, 18.0F);
			this.m_146922_(smoothedYaw);
			this.m_5618_(smoothedYaw);
			this.f_20884_ = smoothedYaw;
			this.updateQuadrupedalHeadTracking(target);
		}
		// The vertical speed is only ever raised to this floor, never lowered, so existing upward
		// motion is kept.
		double lift = this.m_5842_() ? 0.095D : 0.035D;
		Vec3 motion = this.m_20184_();
		this.m_20334_(vx, Math.max(motion.f_82480_, lift), vz);
		this.f_19789_ = 0.0F;
		return true;
	}

	private void applyQuadrupedalAttack(ServerPlayer target)
	{
		int now = this.f_19797_;

		if (now - this.lastAttackTick < 20)
			return;

		// Reach extends 1.15 blocks sideways and 0.35 blocks vertically beyond the body.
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

		// The cooldown restarts only when the range and visibility checks pass.
		this.lastAttackTick = now;

		target.m_6469_(((ServerLevel) this.m_9236_()).m_269111_().m_269333_(this), 5.0F);
	}

	private boolean tickStalkNavigation(ServerPlayer target)
	{
		int now = this.f_19797_;
		int sampleTicks = now - this.stalkLastProgressSampleTick;

		if (sampleTicks >= 10)
		{
			double progressSqr = this.m_20182_().m_82557_(this.stalkLastProgressPos);
			boolean hasActivePath = !this.m_21573_().m_26571_();

			// The threshold is 0.035 squared: moving under 0.035 blocks in a sample window counts
			// as stalled, but only while a path is active. With no path and no movement the
			// counter is left unchanged.
			if (hasActivePath && progressSqr < 0.0012250000000000002D)
				this.stalkNoProgressTicks += sampleTicks;
			else if (progressSqr >= 0.0012250000000000002D)
				this.stalkNoProgressTicks = 0;

			this.stalkLastProgressPos = this.m_20182_();
			this.stalkLastProgressSampleTick = now;
		}

		// Direct pursuit skips pathfinding and resets all progress and repath bookkeeping, so a
		// stale stall count cannot force recovery right after it ends.
		boolean directVisibleRoute = canUseWideDirectPursuit(target, 5.65D)
				&& !hasDoorChaseHazardOnDirectRoute(target)
				&& !hasDoorChasePitOnDirectRoute(target);

		if (directVisibleRoute)
		{
			this.m_21573_().m_26573_();
			this.m_21566_().m_6849_(target.m_20185_(), this.m_20186_(), target.m_20189_(), 0.92D);
			this.stalkNoProgressTicks = 0;
			this.stalkLastProgressPos = this.m_20182_();
			this.stalkLastProgressSampleTick = now;
			this.stalkLastPathTarget = target.m_20183_().m_7949_();
			this.nextStalkPathAttemptTick = now;
			return true;
		}

		boolean hasPath = !this.m_21573_().m_26571_();
		// Thirty stalled ticks is three 10-tick samples with no progress.
		boolean shouldForceRecovery = this.stalkNoProgressTicks >= 30;
		boolean targetFreelyAirborne = isDoorChaseTargetFreelyAirborne(target);
		// For an airborne target, aim at its column at this entity's own height rather than at the
		// target's block.
		BlockPos targetRepathPos = targetFreelyAirborne
				? BlockPos.m_274561_(target.m_20185_(), this.m_20186_(), target.m_20189_())
				: target.m_20183_();
		boolean targetMoved = this.stalkLastPathTarget == null
				|| this.stalkLastPathTarget.m_123331_(targetRepathPos) >= 9.0D;

		// Keep the current path unless forced recovery is due, or the target moved and the 20-tick
		// retry spacing has passed.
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

		// Every attempt from here on waits at least 20 ticks before the next one. A failure with
		// no current path shortens this to 12.
		this.nextStalkPathAttemptTick = now + 20;

		// Fallbacks in order: a straight approach point, a direct path to the target, the ring
		// search around the target, and the local escape ring only when stuck.
		Path path = findStraightStalkApproachPath(target, targetFreelyAirborne);

		if (!this.isUsableStalkPath(path))
			path = targetFreelyAirborne
					? this.m_21573_().m_7864_(targetRepathPos, 4)
					: this.m_21573_().m_6570_(target, 4);

		if (!this.isUsableStalkPath(path))
			path = this.findBestStalkApproachPath(target, targetFreelyAirborne);

		if (!this.isUsableStalkPath(path) && shouldForceRecovery)
			path = this.findStalkLocalEscapePath(target);

		if (!this.isUsableStalkPath(path))
		{
			if (!hasPath)
				this.nextStalkPathAttemptTick = now + 12;

			return hasPath;
		}

		// If navigation rejects the new path, the old path is kept when there is one.
		boolean moving = this.m_21573_().m_26536_(path, 0.92D);

		if (moving)
		{
			this.stalkLastPathTarget = targetRepathPos.m_7949_();
			this.stalkNoProgressTicks = 0;
			this.stalkLastProgressPos = this.m_20182_();
			this.stalkLastProgressSampleTick = now;
			return true;
		}

		if (!hasPath)
			this.nextStalkPathAttemptTick = now + 12;

		return hasPath;
	}

	private boolean isUsableStalkPath(Path path)
	{
		return path != null
				&& path.m_77403_()
				&& isStalkPathSafe(path);
	}

	private Path findStraightStalkApproachPath(ServerPlayer target, boolean targetFreelyAirborne)
	{
		ServerLevel level = (ServerLevel) this.m_9236_();
		double dx = target.m_20185_() - this.m_20185_();
		double dz = target.m_20189_() - this.m_20189_();
		double distance = Math.sqrt(dx * dx + dz * dz);

		// Inside 6.35 blocks there is no room for a straight approach point, so the caller falls
		// back.
		if (distance <= 6.35D)
			return null;

		double invDistance = 1.0D / distance;
		// This is always 5.45. For example, at a horizontal distance of 10 the goal lies 5.45
		// short of the target, which is 4.55 from this entity along the line.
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

	private Path findBestStalkApproachPath(ServerPlayer target, boolean targetFreelyAirborne)
	{
		ServerLevel level = (ServerLevel) this.m_9236_();
		Path best = null;
		double bestScore = Double.POSITIVE_INFINITY;
		double baseY = targetFreelyAirborne ? this.m_20186_() : target.m_20186_();
		// The angle points from the target toward this entity, so candidate 0 lies on the near
		// side.
		double baseAngle = Math.atan2(this.m_20189_() - target.m_20189_(), this.m_20185_() - target.m_20185_());

		for (double radius : STALK_APPROACH_RADII)
		{
			for (int i = 0; i < 8; i++)
			{
				double angle = baseAngle + (Math.PI * 2.0D * i / 8.0D);
				double x = target.m_20185_() + Math.cos(angle) * radius;
				double z = target.m_20189_() + Math.sin(angle) * radius;
				BlockPos goal = findQuadrupedalGroundCandidate(level, x, baseY, z, 3, 7);

				if (goal == null)
					continue;

				Path path = this.m_21573_().m_7864_(goal, 1);

				if (!this.isUsableStalkPath(path))
					continue;

				// Node count plus a light distance term. For example, 20 nodes and a goal at
				// squared distance 36 score 20.9.
				double score = path.m_77398_()
						+ this.m_20275_(goal.m_123341_() + 0.5D, goal.m_123342_(), goal.m_123343_() + 0.5D) * 0.025D;

				if (score < bestScore)
				{
					bestScore = score;
					best = path;
				}
			}

			// Outer radii are tried only when no candidate on an inner ring produced a usable
			// path.
			if (best != null)
				break;
		}

		return best;
	}

	private Path findStalkLocalEscapePath(ServerPlayer target)
	{
		ServerLevel level = (ServerLevel) this.m_9236_();
		Path best = null;
		double bestScore = Double.POSITIVE_INFINITY;
		double currentTargetDistSqr = this.m_20280_(target);

		for (double radius : STALK_LOCAL_ESCAPE_RADII)
		{
			for (int i = 0; i < 12; i++)
			{
				double angle = Math.PI * 2.0D * i / 12.0D;
				double x = this.m_20185_() + Math.cos(angle) * radius;
				double z = this.m_20189_() + Math.sin(angle) * radius;
				BlockPos foot = findQuadrupedalGroundCandidate(level, x, this.m_20186_(), z, 2, 4);

				if (foot == null)
					continue;

				double targetDistSqr = target.m_20275_(foot.m_123341_() + 0.5D, foot.m_123342_(), foot.m_123343_() + 0.5D);

				// Squared distances: at 10 blocks from the target (100), candidates up to about
				// 11.66 blocks (136) are still allowed.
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
		int centerY = Mth.m_14107_(approximateY);
		// The body box is shrunk 0.08 per side but never below 0.45. A width of 1.2 gives 0.52.
		double halfWidth = Math.max(0.45D, this.m_20205_() * 0.5D - 0.08D);
		double height = this.m_20206_();

		// Scans from the top down, so the highest qualifying spot within the window wins.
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

	private boolean isStalkPathSafe(Path path)
	{
		ServerLevel level = (ServerLevel) this.m_9236_();
		int nodes = path.m_77398_();

		// Hazard node types are rejected anywhere along the path. Block lookups are limited to the
		// first 10 nodes, 11 blocks each.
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

			for (Direction side : Direction.Plane.HORIZONTAL)
			{
				if (isDoorChaseHazardBlock(level, foot.m_121945_(side))
						|| isDoorChaseHazardBlock(level, floor.m_121945_(side)))
					return false;
			}
		}

		return true;
	}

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

		// A 0.75-degree dead zone stops jitter. The step is 45% of the error, capped at 6 degrees:
		// an error of 10 turns 4.5, and an error of 40 turns 6.
		if (Math.abs(alignError) > 0.75F)
		{
			float bodyTurnStep = Mth.m_14036_(alignError * 0.45F, -6.0F, 6.0F);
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

		float modelYaw = this.m_146908_();
		float desiredWorldYaw = (float) (Mth.m_14136_(dz, dx) * (180D / Math.PI)) - 90.0F;
		// The head stays within 52 degrees of the body and moves at most 8 degrees of yaw or pitch
		// per tick. Pitch is held within 35 degrees.
		float relativeYaw = Mth.m_14036_(Mth.m_14177_(desiredWorldYaw - modelYaw), -52.0F, 52.0F);
		float desiredHeadYaw = modelYaw + relativeYaw;
		float smoothedHeadYaw = this.m_6080_() + Mth.m_14036_(Mth.m_14177_(desiredHeadYaw - this.m_6080_()), -8.0F, 8.0F);
		this.m_5616_(smoothedHeadYaw);
		double dy = player.m_20188_() - this.m_20188_();
		float desiredPitch = (float) -(Mth.m_14136_(dy, Math.max(0.001D, horizontalDistance)) * (180D / Math.PI));
		desiredPitch = Mth.m_14036_(desiredPitch, -35.0F, 35.0F);
		float smoothedPitch = this.m_146909_() + Mth.m_14036_(Mth.m_14177_(desiredPitch - this.m_146909_()), -8.0F, 8.0F);
		this.m_146926_(smoothedPitch);
	}

	public float getQuadrupedalHeadYawOffset(float partialTicks, float renderedEntityYaw)
	{
		// Interpolates between the previous and current head yaw with wrapping, so 350 to 10
		// passes through 0 rather than 180.
		float smoothedHeadYaw = this.f_20886_ + Mth.m_14177_(this.m_6080_() - this.f_20886_) * partialTicks;
		return Mth.m_14036_(Mth.m_14177_(smoothedHeadYaw - renderedEntityYaw), -52.0F, 52.0F);
	}

	private boolean isStalkObserved(Player player)
	{
		if (player == null || !player.m_6084_())
			return false;

		AABB box = this.m_20191_();
		Vec3 eye = player.m_146892_();
		Vec3 bodyCenter = box.m_82399_();
		Vec3 toBody = bodyCenter.m_82546_(eye);
		double dist = toBody.m_82553_();

		// An eye inside or at the body center counts as observed.
		if (dist <= 0.001D)
			return true;

		if (dist > 64.0D)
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
		// Hysteresis: once observed, the view cone widens from 38/28 to 52/40 degrees so
		// observation does not flicker at the edge.
		boolean stickyObservation = this.stalkObserved
				|| this.stalkLookAwayFreezeTicks > 0;
		float maxYaw = stickyObservation ? 52.0F : 38.0F;
		float maxPitch = stickyObservation ? 40.0F : 28.0F;
		double halfWidth = box.m_82362_() * 0.5D + 0.30D;
		double halfHeight = box.m_82376_() * 0.5D + 0.25D;
		// Adds the angular half-size of the padded body. For example, a width of 1.0 pads to 0.8,
		// which at 8 blocks adds about 5.7 degrees.
		float yawAllowance = (float) Math.toDegrees(Math.atan2(halfWidth, horizontalDist));
		float pitchAllowance = (float) Math.toDegrees(Math.atan2(halfHeight, horizontalDist));

		return relativeYaw <= maxYaw + yawAllowance
				&& relativePitch <= maxPitch + pitchAllowance;
	}

	private boolean hasOpenStalkView(Player player, AABB box)
	{
		Vec3 eye = player.m_146892_();
		Vec3 center = box.m_82399_();
		// Samples sit at 78% and 56% of the box height, offset by 28% of its width and depth. Any
		// one clear sample suffices.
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

			// A ray that stops within 0.3 blocks of the sample (0.09 squared) still counts as
			// reaching it.
			if (hit.m_6662_() == HitResult.Type.MISS
					|| hit.m_82450_().m_82557_(sample) <= 0.09D)
				return true;
		}

		return false;
	}

}
