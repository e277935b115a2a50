package ellenor.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster {
   private int doorChaseBlocksBroken;
   private int doorChaseBreakCooldownTicks;
   private int doorChaseStuckTicks;
   private int doorChaseNoProgressTicks;
   private Direction doorChasePitEscapeDirection;
   private BlockPos doorChasePitStepTarget;
   private int doorChasePitRecoveryTicks;

   private boolean tickDoorChasePitRecoveryMovement(ServerPlayer target, double verticalDelta) {
      // Runs only while the target is more than 0.35 above and a recovery window is open.
      if (verticalDelta <= 0.35 || this.doorChasePitRecoveryTicks <= 0) {
         return false;
      }

      // A new step is only sought when none is set, the cooldown has expired and the 20-block
      // budget remains.
      if (this.doorChasePitStepTarget == null && this.doorChaseBreakCooldownTicks <= 0
            && this.doorChaseBlocksBroken < 20 && this.tryBreakDoorChasePitEscapeStep(target)) {
         this.doorChaseBreakCooldownTicks = 6;
      }

      BlockPos stepTarget = this.doorChasePitStepTarget;
      if (stepTarget == null) {
         return false;
      }

      // Both branches test the same three cells, stepTarget through two above it. A rising step
      // only shifts the base down one and the offsets up one, so the break count and the
      // protected-block stop see the same column.
      boolean risingStep = stepTarget.m_123342_() > Mth.m_14107_(this.m_20186_() + 0.25);
      BlockPos clearanceBase = risingStep ? stepTarget.m_7495_() : stepTarget;
      int firstClearDy = risingStep ? 1 : 0;
      int lastClearDy = risingStep ? 3 : 2;
      if (!this.isDoorChasePitClearanceReady((ServerLevel)this.m_9236_(), clearanceBase, firstClearDy, lastClearDy)) {
         // If the column is blocked but nothing in it is protected, the mob holds still and keeps
         // the window at least 20 ticks while breaking. A protected cell abandons the whole
         // escape.
         if (this.doorChaseBlocksBroken < 20
               && this.isDoorChasePitClearanceBreakable((ServerLevel)this.m_9236_(), clearanceBase, firstClearDy, lastClearDy)) {
            this.m_21573_().m_26573_();
            this.doorChasePitRecoveryTicks = Math.max(this.doorChasePitRecoveryTicks, 20);
            if (this.doorChaseBreakCooldownTicks <= 0 && this.doorChaseBlocksBroken < 20) {
               int broken = this.clearDoorChasePitRecoveryColumn((ServerLevel)this.m_9236_(), clearanceBase, firstClearDy, lastClearDy);
               if (broken > 0) {
                  this.doorChaseBreakCooldownTicks = 6;
               }
            }
            return true;
         }
         this.doorChasePitStepTarget = null;
         this.doorChasePitEscapeDirection = null;
         this.doorChasePitRecoveryTicks = 0;
         return false;
      }

      double tx = (double)stepTarget.m_123341_() + 0.5;
      double tz = (double)stepTarget.m_123343_() + 0.5;
      double dx = tx - this.m_20185_();
      double dz = tz - this.m_20189_();
      double horizontalSqr = dx * dx + dz * dz;
      // 0.2025 is 0.45 squared. Within 0.45 horizontally and no more than 0.2 below the step
      // counts as arrival, and 25 more ticks are kept for the next step.
      if (horizontalSqr < 0.2025 && this.m_20186_() >= (double)stepTarget.m_123342_() - 0.2) {
         this.doorChasePitStepTarget = null;
         this.doorChasePitRecoveryTicks = Math.max(this.doorChasePitRecoveryTicks, 25);
         return false;
      }

      this.doorChasePitRecoveryTicks = Math.max(this.doorChasePitRecoveryTicks, 20);
      this.m_21573_().m_26573_();
      this.m_21566_().m_6849_(tx, (double)stepTarget.m_123342_(), tz, 0.95);
      double heightNeeded = (double)stepTarget.m_123342_() - this.m_20186_();
      // Close to a higher step: nudge toward it and lift up onto it.
      if (risingStep && heightNeeded > 0.12 && horizontalSqr < 1.2100000000000002) {
         double horizontal = Math.sqrt(horizontalSqr);
         // Below 1.0E-4 there is no usable direction, so no horizontal push is applied instead of
         // dividing by almost zero.
         double pushX = horizontal > 1.0E-4 ? dx / horizontal * 0.1 : 0.0;
         double pushZ = horizontal > 1.0E-4 ? dz / horizontal * 0.1 : 0.0;
         Vec3 motion = this.m_20184_();
         double climb = Math.min(0.22, Math.max(0.12, heightNeeded * 0.3));
         this.m_20334_(pushX, Math.max(motion.f_82480_, climb), pushZ);
      }
      return true;
   }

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
    * True when every occupied cell in the range is unprotected, including when none are occupied.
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

   private int clearDoorChasePitRecoveryColumn(ServerLevel level, BlockPos base, int firstDy, int lastDy) {
      int broken = 0;
      // Works bottom-up and stops after 3 breaks per call or 20 over the chase. Only breaks that
      // succeed are counted.
      for (int dy = firstDy; dy <= lastDy && broken < 3 && this.doorChaseBlocksBroken < 20; dy++) {
         BlockPos pos = base.m_6630_(dy);
         BlockState state = level.m_8055_(pos);
         if (!state.m_60795_() && !state.m_60812_(level, pos).m_83281_()) {
            if (isDoorChaseProtectedBlock(level, pos, state)) {
               // Stops at the first protected cell. Cells above it are left even if breakable, so
               // a partial count can come back.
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

   private boolean tryBreakDoorChasePitEscapeStep(ServerPlayer target) {
      if (this.doorChaseBlocksBroken >= 20) {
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

      // With fewer than two blocked horizontal neighbours the mob is not treated as pitted. An
      // escape already under way skips this test so it can continue.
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
            // A protected cell at head height one past the step makes that direction far worse but
            // not impossible, so it is only chosen when nothing else qualifies.
            cost += 50;
         }
         if (dir == preferred) {
            // Only breaks ties toward the target. The strict comparison below otherwise keeps the
            // earlier candidate, in the order preferred, m_122428_, m_122427_, opposite.
            cost--;
         }

         if (cost < bestCost) {
            bestCost = cost;
            bestDir = dir;
         }
      }

      if (bestDir == null && this.doorChasePitEscapeDirection != null) {
         this.doorChasePitEscapeDirection = null;
         // Retries once with the full candidate set. The committed direction is cleared first, so
         // the second call cannot recurse again. It still needs two blocked sides.
         return this.tryBreakDoorChasePitEscapeStep(target);
      }

      if (bestDir == null) {
         return false;
      }

      this.doorChasePitEscapeDirection = bestDir;
      BlockPos stepBase = feet.m_121945_(bestDir);
      int broken = this.clearDoorChasePitRecoveryColumn(level, stepBase, 1, 3);
      this.doorChasePitStepTarget = stepBase.m_7494_().m_7949_();
      this.doorChasePitRecoveryTicks = 50;
      this.doorChaseNoProgressTicks = Math.max(this.doorChaseNoProgressTicks, 20);
      this.m_21573_().m_26573_();
      // The step target and 50 recovery ticks are set even when nothing broke. The caller applies
      // its 6-tick cooldown only on a true result.
      return broken > 0 || this.isDoorChasePitClearanceReady(level, stepBase, 1, 3);
   }

   private boolean tryBreakDoorChasePitEscapePassage(ServerPlayer target) {
      if (this.doorChaseBlocksBroken >= 20) {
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
         // Skips a side whose next cell, at floor or head height, is a hazard, so the mob is not
         // led into it.
         if (isDoorChaseHazardBlock(level, beyond) || isDoorChaseHazardBlock(level, beyond.m_7494_())) {
            continue;
         }

         // Clears the side cell itself and two above. The step target stays level, unlike the
         // rising step.
         int broken = this.clearDoorChasePitRecoveryColumn(level, lower, 0, 2);
         boolean passable = broken > 0 || this.isDoorChasePitClearanceReady(level, lower, 0, 2);
         if (!passable) {
            continue;
         }

         this.doorChasePitEscapeDirection = dir;
         this.doorChasePitStepTarget = lower.m_7949_();
         this.doorChasePitRecoveryTicks = 50;
         this.m_21573_().m_26573_();
         return true;
      }

      return false;
   }

   private static boolean isDoorChaseTargetFreelyAirborne(ServerPlayer target) {
      return target.m_150110_().f_35935_ || target.m_21255_();
   }

   private Direction horizontalDirectionToward(ServerPlayer target) {
      double dx = target.m_20185_() - this.m_20185_();
      double dz = target.m_20189_() - this.m_20189_();
      // Within 0.1 on both axes, the direction falls back to this.m_6350_(). Ties between axes go
      // to x, and zero counts as positive, giving EAST or SOUTH.
      if (Math.abs(dx) < 0.1D && Math.abs(dz) < 0.1D) {
         return this.m_6350_();
      }
      return Math.abs(dx) >= Math.abs(dz)
            ? (dx >= 0.0D ? Direction.EAST : Direction.WEST)
            : (dz >= 0.0D ? Direction.SOUTH : Direction.NORTH);
   }

   private int destroyDoorChaseBarrierGroup(ServerLevel level, BlockPos primary) {
      int broken = 0;
      int feetY = Mth.m_14107_(this.m_20186_());
      // Only blocks from feet level to three above are taken. The fallbacks cover feetY to
      // feetY+2, top-down after the primary.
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
         // Dedups when the primary equals one of the column fallbacks.
         if (!visited.add(pos.m_121878_())) {
            continue;
         }
         if (broken >= 3 || this.doorChaseBlocksBroken >= 20) {
            break;
         }
         BlockState state = level.m_8055_(pos);
         if (state.m_60795_()) {
            continue;
         }
         if (state.m_60812_(level, pos).m_83281_()) {
            continue;
         }
         // Cells with a non-empty m_60819_() state are left in place.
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

   private boolean tryBreakDoorChaseBodyClearance(ServerPlayer target) {
      // Acts only after 10 ticks without progress or 8 stuck ticks.
      if (this.doorChaseNoProgressTicks < 10 && this.doorChaseStuckTicks < 8) {
         return false;
      }
      // A step the mob can walk up needs no breaking.
      if (this.doorChaseBlocksBroken >= 20 || this.hasDoorChaseWalkableStepAhead(target)) {
         return false;
      }

      ServerLevel level = (ServerLevel)this.m_9236_();
      double dx = target.m_20185_() - this.m_20185_();
      double dz = target.m_20189_() - this.m_20189_();
      double length = Math.sqrt(dx * dx + dz * dz);
      // Below 0.65 there is no stable heading. Beyond 14 the target is too far to dig toward.
      if (length < 0.65 || length > 14.0) {
         return false;
      }

      double dirX = dx / length;
      double dirZ = dz / length;
      // Slightly inflated so blocks just touching the body still count.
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
      // If the probed space is already free there is nothing to break.
      if (level.m_45756_(this, probe)) {
         return false;
      }
      int firstY = needsStepHeadroom ? feetY + 2 : feetY;
      // Subtracting 0.0001 keeps a box edge on a whole coordinate from reaching the next cell. For
      // example, a maxY of 66.0 gives row 65, not 66.
      int lastY = needsStepHeadroom ? feetY + 3 : Math.min(feetY + 2, Mth.m_14107_(probe.f_82292_ - 0.0001));

      List<BlockPos> blockers = new ArrayList<>();
      for (int x = Mth.m_14107_(probe.f_82288_); x <= Mth.m_14107_(probe.f_82291_ - 0.0001); x++) {
         for (int z = Mth.m_14107_(probe.f_82290_); z <= Mth.m_14107_(probe.f_82293_ - 0.0001); z++) {
            for (int y = firstY; y <= lastY; y++) {
               BlockPos pos = new BlockPos(x, y, z);
               if (!level.m_46805_(pos)) {
                  // An unloaded cell aborts the whole attempt rather than breaking a partial set.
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
         if (broken >= 3 || this.doorChaseBlocksBroken >= 20) {
            break;
         }
         // The state is read again because an earlier break in this loop may have changed this
         // cell.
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

      // At least 0.78 ahead. A width of 1.2 gives 0.88, while 0.9 gives 0.73 and is raised to
      // 0.78.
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

      // The mob's box raised one block at that offset must also be free.
      return level.m_45756_(this, this.m_20191_().m_82386_(dx / distance * distanceAhead, 1.0D, dz / distance * distanceAhead));
   }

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
      // Looks at most 2.8 ahead and never past the target.
      double maxDistance = Math.min(2.8, horizontalDistance);
      double[] sideOffsets = new double[]{0.0, -0.85, 0.85, -1.1, 1.1};
      double[] heights = new double[]{2.65, 1.5, 0.35};
      BlockPos feetSupport = this.m_20183_().m_7495_();
      BlockPos bestPos = null;
      double bestScore = Double.POSITIVE_INFINITY;

      // March along each ray toward the target; the first solid block on a ray ends it.
      for (double sideOffset : sideOffsets) {
         for (double height : heights) {
            // The 0.001 slack lets float drift from repeated 0.2 steps still reach the end. From
            // 0.4, twelve steps should land on 2.8 but can overshoot it slightly.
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
               // The ray ends on the block under the mob's own feet so the floor is never chosen.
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
                        // A closed door is opened instead of broken, and the tick ends there.
                        door.m_153165_(this, level, lowerState, lower, true);
                        return true;
                     }
                     // Already open: look further along the ray.
                     continue;
                  }
                  // Any other door state, or the excluded door block, ends the ray without a
                  // candidate.
                  break;
               }
               if (isDoorChaseProtectedBlock(level, pos, state)) {
                  break;
               }
               // Distance dominates, sideways offset costs a quarter, and height only breaks ties.
               // A block 1.0 ahead at height 2.65 scores 1.0265. One 0.8 ahead, 0.85 aside, at
               // 0.35 scores 1.016 and wins.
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

}
