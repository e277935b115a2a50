// Stand-in of the host (Minecraft 1.20.1 / Forge 47) for running the mod outside the game.
package net.minecraft.world.entity.ai.navigation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;

// Finds paths by A* over standable cells (4 horizontal neighbours, a step up or down of one
// block, drops of up to 3) and walks them through the mob's move control. A node is the -x/-z
// corner of a box as wide and high as the mob's floor(size + 1), and the mob aims at its centre.
public abstract class PathNavigation {
	/**
	 * A fixed drop here; the real walk evaluator asks the mob's max fall distance, which grows
	 * while it has a target.
	 */
	private static final int MAX_DROP = 3;

	protected final Mob mob;
	protected final Level level;
	protected boolean canPassDoors = true;
	protected boolean canOpenDoors;
	private float maxVisitedNodesMultiplier = 1.0F;
	private Path path;
	private int nextNode;
	private double speed;

	protected PathNavigation(Mob mob, Level level) {
		this.mob = mob;
		this.level = level;
	}

	public void m_26529_(float multiplier) {
		maxVisitedNodesMultiplier = multiplier;
	}

	public Path m_6570_(Entity entity, int accuracy) {
		return m_7864_(entity.m_20183_(), accuracy);
	}

	public boolean m_26519_(double x, double y, double z, double speed) {
		return m_26536_(m_7864_(BlockPos.m_274561_(x, y, z), 1), speed);
	}

	public boolean m_5624_(Entity entity, double speed) {
		return m_26536_(m_6570_(entity, 1), speed);
	}

	// Takes the path and reports whether any of it is still ahead of the mob.
	public boolean m_26536_(Path path, double speed) {
		this.path = path;
		this.nextNode = 0;
		this.speed = speed;
		if (path == null)
			return false;
		skipReachedNodes();
		if (m_26571_()) {
			this.path = null;
			return false;
		}
		return true;
	}

	public boolean m_26571_() {
		return path == null || nextNode >= path.m_77398_();
	}

	public void m_26573_() {
		path = null;
	}

	/**
	 * No stuck check here; the real navigation stops a path when the mob fails to advance along
	 * it.
	 */
	public void tick() {
		if (m_26571_())
			return;
		skipReachedNodes();
		if (m_26571_())
			return;
		Node node = path.m_77375_(nextNode);
		mob.m_21566_().m_6849_(node.f_77271_ + centre(), node.f_77272_, node.f_77273_ + centre(), speed);
		if (node.f_77272_ - mob.m_20186_() > mob.m_274421_() && mob.m_20096_() && mob.f_19862_)
			mob.m_6862_(true);
	}

	private void skipReachedNodes() {
		// The real class takes width/2 for mobs wider than 0.75 and 0.75 - width/2 otherwise; this
		// stub never goes below 0.5.
		double reach = Math.max(0.5D, mob.m_20205_() / 2.0D);
		while (nextNode < path.m_77398_()) {
			Node node = path.m_77375_(nextNode);
			double dx = node.f_77271_ + centre() - mob.m_20185_();
			double dz = node.f_77273_ + centre() - mob.m_20189_();
			if (Math.abs(dx) >= reach || Math.abs(dz) >= reach || Math.abs(node.f_77272_ - mob.m_20186_()) >= 1.0D)
				return;
			nextNode++;
		}
	}

	// The path to the target when one is found within the node budget, else to the visited cell
	// nearest the target (then it cannot reach).
	public Path m_7864_(BlockPos target, int accuracy) {
		BlockPos start = mob.m_20183_();
		int budget = (int) (mob.getAttributeValue(Attributes.f_22277_) * 16.0D * maxVisitedNodesMultiplier);
		Map<BlockPos, Double> costs = new HashMap<>();
		Map<BlockPos, BlockPos> cameFrom = new HashMap<>();
		PriorityQueue<Open> open = new PriorityQueue<>(Comparator.comparingDouble(Open::estimate));
		costs.put(start, 0.0D);
		open.add(new Open(start, 0.0D, distance(start, target)));
		BlockPos best = start;
		boolean reached = false;
		int visited = 0;
		while (!open.isEmpty() && visited < budget) {
			Open current = open.poll();
			if (current.cost() > costs.get(current.pos()))
				continue;
			visited++;
			if (distance(current.pos(), target) < distance(best, target))
				best = current.pos();
			if (distance(current.pos(), target) <= accuracy) {
				best = current.pos();
				reached = true;
				break;
			}
			// Only the four sides; the real walk evaluator also tries diagonal moves.
			for (Direction direction : Direction.Plane.HORIZONTAL) {
				BlockPos next = neighbour(current.pos(), direction);
				if (next == null)
					continue;
				float malus = mob.getPathfindingMalus(typeAt(next));
				if (malus < 0.0F)
					continue;
				double cost = current.cost() + 1.0D + malus;
				if (cost < costs.getOrDefault(next, Double.MAX_VALUE)) {
					costs.put(next, cost);
					cameFrom.put(next, current.pos());
					open.add(new Open(next, cost, cost + distance(next, target)));
				}
			}
		}
		List<Node> nodes = new ArrayList<>();
		for (BlockPos pos = best; pos != null; pos = cameFrom.get(pos)) {
			Node node = new Node(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
			node.f_77282_ = typeAt(pos);
			nodes.add(node);
		}
		Collections.reverse(nodes);
		return new Path(nodes, reached);
	}

	private static double distance(BlockPos a, BlockPos b) {
		return Math.sqrt(a.m_123331_(b));
	}

	// The cell the mob reaches by going one block toward `direction`: level, one up, or down a drop.
	private BlockPos neighbour(BlockPos from, Direction direction) {
		BlockPos side = from.m_121945_(direction);
		if (standable(side))
			return side;
		if (standable(side.m_7494_()) && passable(from.m_7494_()))
			return side.m_7494_();
		if (!passable(side))
			return null;
		for (int drop = 1; drop <= MAX_DROP; drop++) {
			BlockPos below = side.m_6625_(drop);
			if (standable(below))
				return below;
			if (!passable(below))
				return null;
		}
		return null;
	}

	private int bodyWidth() {
		return Mth.m_14107_(mob.m_20205_() + 1.0F);
	}

	private int bodyHeight() {
		return Mth.m_14107_(mob.m_20206_() + 1.0F);
	}

	private double centre() {
		return bodyWidth() * 0.5D;
	}

	// The body's box free, and something to stand on (or climb, or swim in) under one of its cells.
	private boolean standable(BlockPos pos) {
		if (!passable(pos))
			return false;
		for (int dx = 0; dx < bodyWidth(); dx++) {
			for (int dz = 0; dz < bodyWidth(); dz++) {
				BlockPos under = pos.m_7918_(dx, -1, dz);
				BlockState below = level.m_8055_(under);
				if (!below.m_60812_(level, under).m_83281_() || below.m_204336_(BlockTags.f_13082_) || level.isWaterAt(under))
					return true;
			}
		}
		return false;
	}

	private boolean passable(BlockPos corner) {
		for (int dx = 0; dx < bodyWidth(); dx++)
			for (int dy = 0; dy < bodyHeight(); dy++)
				for (int dz = 0; dz < bodyWidth(); dz++)
					if (!open(corner.m_7918_(dx, dy, dz)))
						return false;
		return true;
	}

	private boolean open(BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		if (state.m_60734_() instanceof DoorBlock)
			return canPassDoors && (canOpenDoors || state.m_61143_(BlockStateProperties.f_61446_));
		return state.m_60812_(level, pos).m_83281_();
	}

	/**
	 * Far fewer types than the real evaluator, which also yields water, fences, trapdoors, leaves
	 * and damaging blocks such as cactus.
	 */
	private BlockPathTypes typeAt(BlockPos pos) {
		BlockState state = level.m_8055_(pos);
		if (state.m_60819_().m_205070_(FluidTags.f_13132_))
			return BlockPathTypes.LAVA;
		if (isFire(state))
			return BlockPathTypes.DAMAGE_FIRE;
		if (state.m_60734_() instanceof DoorBlock) {
			if (state.m_61143_(BlockStateProperties.f_61446_))
				return BlockPathTypes.DOOR_OPEN;
			return state.m_60713_(Blocks.f_50166_) ? BlockPathTypes.DOOR_IRON_CLOSED : BlockPathTypes.DOOR_WOOD_CLOSED;
		}
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				BlockState near = level.m_8055_(pos.m_7918_(dx, 0, dz));
				if (isFire(near) || near.m_60819_().m_205070_(FluidTags.f_13132_))
					return BlockPathTypes.DANGER_FIRE;
			}
		}
		return BlockPathTypes.WALKABLE;
	}

	private static boolean isFire(BlockState state) {
		return state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_);
	}

	private record Open(BlockPos pos, double cost, double estimate) {
	}
}
