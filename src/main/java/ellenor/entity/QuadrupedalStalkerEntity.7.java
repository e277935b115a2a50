package ellenor.entity;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster {
    /**
     * Searches a 13 x 5 x 13 box (dx and dz from -6 to 6, dy from -2 to 2), so up to 845 positions
     * are read. It returns true only when a path toward one of the found doors is accepted.
     */
    private boolean tryNavigateToNearbyDoorChaseExit(ServerPlayer target) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        BlockPos origin = this.m_20183_();
        List<BlockPos> candidates = new ArrayList<>();

        for (int dy = -2; dy <= 2; dy++) {
            for (int dx = -6; dx <= 6; dx++) {
                for (int dz = -6; dz <= 6; dz++) {
                    BlockPos pos = origin.m_7918_(dx, dy, dz);
                    BlockState state = level.m_8055_(pos);
                    if (!(state.m_60734_() instanceof DoorBlock)) {
                        continue;
                    }
                    // Both halves of one door resolve to the same position, so a door found twice
                    // in the box is listed once.
                    BlockPos lower = pos;
                    if (state.m_61138_(BlockStateProperties.f_61401_)
                            && state.m_61143_(BlockStateProperties.f_61401_) == DoubleBlockHalf.UPPER) {
                        lower = pos.m_7495_();
                    }
                    BlockState lowerState = level.m_8055_(lower);
                    // Doors of the Blocks.f_50166_ type are never used. A position whose lower
                    // half is not a door is also dropped.
                    if (lowerState.m_60713_(Blocks.f_50166_) || !(lowerState.m_60734_() instanceof DoorBlock)) {
                        continue;
                    }
                    BlockPos immutable = lower.m_7949_();
                    // This is a linear contains check on a small list; it only stops the two
                    // halves of one door from being added twice.
                    if (!candidates.contains(immutable)) {
                        candidates.add(immutable);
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
            // The state is read again because a door call in an earlier iteration may have changed
            // this block.
            BlockState lowerState = level.m_8055_(lower);
            if (!(lowerState.m_60734_() instanceof DoorBlock door) || lowerState.m_60713_(Blocks.f_50166_)) {
                continue;
            }
            if (!lowerState.m_61138_(BlockStateProperties.f_61446_)) {
                continue;
            }
            // m_153165_ is called only while the boolean property is false. Doors already true are
            // pathed to unchanged.
            if (!((Boolean) lowerState.m_61143_(BlockStateProperties.f_61446_))) {
                door.m_153165_(this, level, lowerState, lower, true);
                lowerState = level.m_8055_(lower);
            }
            // The path goal is the centre of the lower door block, with 0.9 passed as the last
            // argument. A door changed before a rejected path keeps its new state while later
            // candidates are tried.
            if (this.m_21573_().m_26519_(lower.m_123341_() + 0.5, lower.m_123342_(), lower.m_123343_() + 0.5, 0.9)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Acts on at most one door: the first matching sample from the nearest distance outward. There
     * are 3 distances x 3 side offsets x 2 heights = 18 samples.
     */
    private boolean tryOpenDoorChaseDoorAhead(ServerPlayer target) {
        ServerLevel level = (ServerLevel) this.m_9236_();
        Vec3 direction = new Vec3(target.m_20185_() - this.m_20185_(), 0.0D, target.m_20189_() - this.m_20189_());
        // Guards a near-zero horizontal offset, such as a target straight above, for which there
        // is no direction to probe.
        if (direction.m_82556_() < 0.0001D) {
            return false;
        }

        direction = direction.m_82541_();
        // (-z, 0, x) is perpendicular to direction in the horizontal plane, so sideOffset shifts
        // samples left or right of the line to the target.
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

                    // Only doors whose boolean property is present and false are acted on.
                    // Navigation is then given m_26573_ before returning.
                    if (lowerState.m_61138_(BlockStateProperties.f_61446_)
                            && !((Boolean) lowerState.m_61143_(BlockStateProperties.f_61446_))) {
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
     * Probes 4 distances x 3 side offsets x 3 heights = 36 samples, highest first within each
     * spot. Only the first solid, non-skipped sample decides the result.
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
                    // Non-colliding blocks are passed over. The block at feetPos.m_7495_() is
                    // never chosen.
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
                        // Unlike tryOpenDoorChaseDoorAhead, this calls m_153165_ with true
                        // whatever the current value of the property.
                        if (lowerState.m_61138_(BlockStateProperties.f_61446_)) {
                            door.m_153165_(this, level, lowerState, lower, true);
                            return true;
                        }
                        continue;
                    }

                    if (isDoorChaseProtectedBlock(level, pos, state)) {
                        continue;
                    }

                    // Returns here even if nothing was destroyed, so the remaining samples are not
                    // tried in that call.
                    return destroyDoorChaseBarrierGroup(level, pos) > 0;
                }
            }
        }

        return false;
    }

    /**
     * Protected means one of three listed blocks, any door, any position where m_7702_ is
     * non-null, or a negative m_60800_ value.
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
     * Uses the same skip rules as the barrier probe, so it never breaks a position that probe
     * would pass over.
     */
    private static boolean breakDoorChaseBarricade(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_60812_(level, pos).m_83281_() || isDoorChaseProtectedBlock(level, pos, state)) {
            return false;
        }
        return level.m_46961_(pos, true);
    }

    private static boolean isActuallyInCave(ServerPlayer player) {
        // A null player counts as not in a cave.
        return player != null && isActuallyInCaveAt(player.m_284548_(), player.m_20183_());
    }

    /**
     * Cheap rejections come first: the position must pass m_46805_, the sample above must fail
     * m_45527_, and the heightmap must sit at least 5 above the sample.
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
        // For example, a surface at 70 and a sample at 66 give 4, which is not a cave.
        if (surfaceY - sample.m_123342_() < 5) {
            return false;
        }

        // Count nearby columns that have a natural stone-like roof a few blocks overhead.
        int roofMassColumns = 0;
        // The centre column and its four side neighbours; two of these five columns with a
        // qualifying roof block 2 to 9 above are enough.
        int[][] offsets = new int[][] {{0, 0}, {1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] offset : offsets) {
            boolean foundNaturalRoof = false;
            for (int dy = 2; dy <= 9; dy++) {
                BlockPos roof = sample.m_7918_(offset[0], dy, offset[1]);
                // Here a position failing m_46805_ is skipped. In the deeper scan below, the same
                // failure ends the check as false.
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

        // With a surface at 100 and a sample at 60, the scan covers dy 10 to 41, capped at 192.
        // When the gap is 5 to 8, maxScan is 9 and the loop does not run.
        int maxScan = Math.min(192, Math.max(9, surfaceY - sample.m_123342_() + 1));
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

    private static Direction horizontalDirectionToward(double fromX, double fromZ, double toX, double toZ) {
        double dx = toX - fromX;
        double dz = toZ - fromZ;
        // Ties go to the X axis. A zero offset gives EAST. For example, dx = -3 and dz = 3 gives
        // WEST.
        if (Math.abs(dx) >= Math.abs(dz)) {
            return dx >= 0.0D ? Direction.EAST : Direction.WEST;
        }
        return dz >= 0.0D ? Direction.SOUTH : Direction.NORTH;
    }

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

    private static Direction cavePeekCoverSide(Direction frontDir) {
        return frontDir.m_122427_();
    }

    private static Direction cavePeekOpenSide(Direction frontDir) {
        // The open side is always derived from the cover side, so the two helpers stay paired.
        return cavePeekCoverSide(frontDir).m_122424_();
    }

    private static BlockPos cavePeekStandFromCover(BlockPos coverBase, Direction frontDir) {
        return coverBase.m_121945_(frontDir.m_122424_());
    }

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

    private static boolean hasCavePeekApproachSpace(ServerLevel level, BlockPos coverBase, Direction frontDir) {
        Direction open = cavePeekOpenSide(frontDir);
        if (!hasThreeHighOpenStandBasic(level, coverBase.m_121945_(open))
                || !hasThreeHighOpenStandBasic(level, coverBase.m_5484_(open, 2))) {
            return false;
        }
        // At most 27 cells are counted, so this allows up to 9 blocked cells in the 3 x 3 x 3
        // region.
        return countCavePeekRightSideObstructions(level, coverBase, frontDir) <= 9;
    }

    private static int countCavePeekRightSideObstructions(ServerLevel level, BlockPos coverBase, Direction frontDir) {
        Direction open = cavePeekOpenSide(frontDir);
        int blocked = 0;
        for (int side = 1; side <= 3; side++) {
            for (int forward = 0; forward <= 2; forward++) {
                for (int dy = 0; dy < 3; dy++) {
                    BlockPos pos = coverBase.m_5484_(open, side).m_5484_(frontDir, forward).m_6630_(dy);
                    if (!level.m_46805_(pos)) {
                        // 28 is above the 27 real cells, so an unavailable position always fails
                        // the threshold of 9.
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
     * Counts up to 9 cells along the cover side, 3 columns by 3 heights, that fail m_60838_ or are
     * unavailable.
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
            // The drop stops at the first supporting floor within 4 blocks; an unavailable
            // position counts as the full 4. Each cell adds 0 to 20, so the total is at most 60. A
            // floor two blocks down gives drop 1, a penalty of 5.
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
     * Two wall columns x 3 heights, worth 2 at one block deep and 1 at two blocks deep, give at
     * most 18.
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

    private static boolean hasNaturalCavePeekVolume(ServerLevel level, BlockPos coverBase, Direction frontDir) {
        // The cheaper wall and mouth tests run before the 27-cell open-volume scan.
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
                    // Every cell in the 3 wide x 3 deep x 3 high space behind the cover must be
                    // open and pass the m_60819_().m_76178_() test.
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

    private static boolean isCavePeekOpeningVisible(ServerPlayer target, BlockPos coverBase, Direction frontDir) {
        ServerLevel level = target.m_284548_();
        Direction open = cavePeekOpenSide(frontDir);
        BlockPos mouth = coverBase.m_121945_(open);
        // The aim point is 2.65 above the mouth's base, nudged 0.17 toward the open side.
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

    private static boolean isCavePeekFacingPlayer(ServerPlayer target, BlockPos stand, Direction frontDir) {
        double dx = target.m_20185_() - (stand.m_123341_() + 0.5);
        double dz = target.m_20189_() - (stand.m_123343_() + 0.5);
        double distance = Math.sqrt(dx * dx + dz * dz);
        // Targets closer than 14 blocks never count.
        if (distance < 14.0) {
            return false;
        }
        // The dot product of the horizontal offset with frontDir, divided by distance, must reach
        // 0.88, which is within about 28 degrees. A target 20 ahead and 8 to the side gives 20 /
        // 21.5, about 0.93, and passes.
        return (dx * frontDir.m_122429_() + dz * frontDir.m_122431_()) / distance >= 0.88;
    }

}
