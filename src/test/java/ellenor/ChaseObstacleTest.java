package ellenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import org.junit.jupiter.api.Test;

import ellenor.entity.QuadrupedalStalkerEntity;
import ellenor.init.ElleNorModEntities;

class ChaseObstacleTest {
	private final TestHost host = new TestHost();

	/** Starts an encounter on a wide floor, looks away until the chase is on, then hides in the cell at 40, 40. */
	private QuadrupedalStalkerEntity chase() {
		host.at(0.5D, 63.0D, 0.5D, 0.0F, 0.0F);
		host.command("stalkerevent quadrupedal");
		QuadrupedalStalkerEntity stalker = host.entities(QuadrupedalStalkerEntity.class).get(0);
		host.tickUntil(() -> {
			host.lookAt(1.0D - stalker.m_20185_(), 64.6D, 1.0D - stalker.m_20189_());
			return stalker.getEncounterPhase() == QuadrupedalStalkerEntity.PHASE_CHASE;
		}, 1200);
		assertEquals(QuadrupedalStalkerEntity.PHASE_CHASE, stalker.getEncounterPhase());
		host.at(40.5D, 63.0D, 40.5D, 0.0F, 0.0F);
		return stalker;
	}

	private int count(int x1, int y1, int z1, int x2, int y2, int z2, net.minecraft.world.level.block.Block block) {
		int count = 0;
		for (int x = x1; x <= x2; x++)
			for (int y = y1; y <= y2; y++)
				for (int z = z1; z <= z2; z++)
					if (host.level.m_8055_(new BlockPos(x, y, z)).m_60713_(block))
						count++;
		return count;
	}

	@Test
	void chaseOpensDoorsAndNeverBreaksProtectedBlocks() {
		host.fill(-100, 60, -100, 100, 62, 100, Blocks.f_50069_);
		// An obsidian cell, roofed, with a closed door in the middle of each wall.
		host.fill(36, 63, 36, 44, 66, 44, Blocks.f_50080_);
		host.fill(37, 63, 37, 43, 65, 43, Blocks.f_50016_);
		BlockPos[] doors = { new BlockPos(40, 63, 36), new BlockPos(40, 63, 44), new BlockPos(36, 63, 40), new BlockPos(44, 63, 40) };
		Direction[] facing = { Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST };
		for (int i = 0; i < doors.length; i++) {
			host.level.m_7731_(doors[i].m_7494_(), Blocks.f_50016_.m_49966_(), 3);
			DoorBlock.place(host.level, doors[i], facing[i], false);
		}
		int obsidian = count(36, 63, 36, 44, 66, 44, Blocks.f_50080_);
		chase();
		host.tick(200);
		int open = 0;
		for (BlockPos door : doors)
			if (host.level.m_8055_(door).m_61143_(BlockStateProperties.f_61446_))
				open++;
		assertTrue(open >= 1, "no door opened");
		assertEquals(obsidian, count(36, 63, 36, 44, 66, 44, Blocks.f_50080_));
	}

	@Test
	void chaseBreaksAtMostTwentyBarrierBlocks() {
		host.fill(-100, 60, -100, 100, 62, 100, Blocks.f_50069_);
		// Four layers of planks around the player, and a bedrock roof it cannot climb over.
		host.fill(34, 63, 34, 46, 66, 46, Blocks.OAK_PLANKS);
		host.fill(38, 63, 38, 42, 65, 42, Blocks.f_50016_);
		host.fill(33, 67, 33, 47, 67, 47, Blocks.f_50752_);
		int planks = count(34, 63, 34, 46, 66, 46, Blocks.OAK_PLANKS);
		chase();
		host.tick(560);
		int broken = planks - count(34, 63, 34, 46, 66, 46, Blocks.OAK_PLANKS);
		// Four layers hold more than it may break: it stops at its limit.
		assertEquals(20, broken);
		assertEquals(15 * 15, count(33, 67, 33, 47, 67, 47, Blocks.f_50752_));
	}

	@Test
	void chaseClimbsALadderOntoALedge() {
		host.fill(-40, 40, -40, 40, 49, 40, Blocks.f_50069_);
		host.fill(0, 50, 0, 9, 51, 9, Blocks.f_50069_);
		// A ladder face as wide and deep as the body, so that its feet stand in a ladder block.
		host.fill(3, 50, -2, 5, 51, -1, Blocks.LADDER);
		host.at(4.5D, 52.0D, 4.5D, 0.0F, 0.0F);
		QuadrupedalStalkerEntity stalker = host.summon(ElleNorModEntities.QUADRUPEDAL_STALKER.get(), 4.5D, 50.0D, -1.5D,
				"QuadrupedalEncounterActive=1b QuadrupedalPhase=3 QuadrupedalPhaseElapsed=10 QuadrupedalTarget=" + host.player.m_20148_());
		assertTrue(host.tickUntil(() -> stalker.m_20186_() >= 52.0D, 200) > 0, "did not climb");
	}

	@Test
	void aClimbThatCannotReachThePlayerIsNotKeptUp() {
		host.fill(-40, 60, -40, 40, 62, 40, Blocks.f_50069_);
		// A cliff five blocks high, the player ten blocks back from its face.
		host.fill(-40, 63, 8, 40, 67, 40, Blocks.f_50069_);
		host.at(0.5D, 68.0D, 18.5D, 0.0F, 0.0F);
		QuadrupedalStalkerEntity stalker = host.summon(ElleNorModEntities.QUADRUPEDAL_STALKER.get(), 0.5D, 63.0D, 0.5D,
				"QuadrupedalEncounterActive=1b QuadrupedalPhase=3 QuadrupedalPhaseElapsed=10 QuadrupedalTarget=" + host.player.m_20148_());
		host.tick(60);
		assertEquals("run", stalker.getAnimationName());
	}

	@Test
	void chaseSwimsToAnIsland() {
		host.fill(-100, 60, -100, 100, 62, 100, Blocks.f_50069_);
		host.fill(20, 56, 20, 100, 62, 100, Blocks.WATER);
		host.fill(38, 60, 38, 43, 62, 43, Blocks.f_50069_);
		QuadrupedalStalkerEntity stalker = chase();
		boolean[] swam = { false };
		int reached = host.tickUntil(() -> {
			swam[0] |= stalker.m_20069_();
			return stalker.m_20280_(host.player) < 9.0D;
		}, 600);
		assertTrue(reached > 0 && swam[0]);
	}
}
