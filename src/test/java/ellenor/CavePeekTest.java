/*
 * Tests the Cave Peek encounter started by the stalkerevent cavepeek command: where it may start,
 * how far off the peeker stands, and how its phases run once the player sees it. The cave rule is
 * probed by stacking layers over a tunnel. The seen path is driven by looking at the peeker or
 * walking up to it, then waiting out the hide and the follow-up chase warning it schedules.
 */
package ellenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import ellenor.entity.QuadrupedalStalkerEntity;

class CavePeekTest {
	/**
	 * The exact refusal text. The last check of the roof test only asserts that the reply differs
	 * from it.
	 */
	private static final String NOT_A_CAVE = "! Cave Peek requires an underground cave.";
	/**
	 * Not final, because the seeded test replaces it with a host built from seed 1 before it
	 * builds the cave.
	 */
	private TestHost host = new TestHost();

	/**
	 * Builds the shared tunnel world and stands the player on its floor. A test that needs a
	 * seeded host must swap host before calling this.
	 */
	private void cave() {
		host.fill(-70, 0, -20, 70, 80, 20, Blocks.f_50069_);
		host.fill(-65, 20, -3, 65, 23, 3, Blocks.f_50016_);
		host.at(0.5D, 20.0D, 0.5D, 0.0F, 0.0F);
	}

	/**
	 * Asserts that the command succeeded and returns the first listed stalker, taken to be the new
	 * peeker.
	 */
	private QuadrupedalStalkerEntity peek() {
		assertEquals("Cave Peek encounter spawned.", host.command("stalkerevent cavepeek"));
		return host.entities(QuadrupedalStalkerEntity.class).get(0);
	}

	@Test
	void cavePeekSpawnsSixteenToThirtyBlocksAwayInACaveOnly() {
		// A bare floor with the player standing on top of it has no roof at all, so the cave rule
		// refuses.
		host.fill(-70, 60, -20, 70, 62, 20, Blocks.f_50069_);
		host.at(0.5D, 63.0D, 0.5D, 0.0F, 0.0F);
		assertEquals(NOT_A_CAVE, host.command("stalkerevent cavepeek"));
		cave();
		QuadrupedalStalkerEntity peeker = peek();
		double distance = Math.sqrt(peeker.m_20280_(host.player));
		assertTrue(distance >= 16.0D && distance <= 30.0D, "distance " + distance);
		assertEquals(QuadrupedalStalkerEntity.PHASE_CAVE_PEEK, peeker.getEncounterPhase());
		assertEquals("! Another Stalker encounter is already active.", host.command("stalkerevent cavepeek"));
	}

	@Test
	void caveNeedsANaturalRoofFiveBlocksUnderTheSurface() {
		// One block of stone over the tunnel: the surface is too close.
		host.fill(-70, 0, -20, 70, 24, 20, Blocks.f_50069_);
		host.fill(-65, 20, -3, 65, 23, 3, Blocks.f_50016_);
		host.at(0.5D, 20.0D, 0.5D, 0.0F, 0.0F);
		assertEquals(NOT_A_CAVE, host.command("stalkerevent cavepeek"));
		// Deep, but roofed by planks: not a natural roof.
		host.fill(-70, 24, -20, 70, 40, 20, Blocks.OAK_PLANKS);
		assertEquals(NOT_A_CAVE, host.command("stalkerevent cavepeek"));
		// A stone layer above the planks, further than nine blocks up, still counts.
		host.fill(-70, 41, -20, 70, 41, 20, Blocks.f_50069_);
		assertNotEquals(NOT_A_CAVE, host.command("stalkerevent cavepeek"));
	}

	@Test
	void seenPeekSaysByeHidesLeavesACueAndSchedulesTheFollowUp() {
		// With this seed the 3-in-4 roll schedules a follow-up.
		host = new TestHost(1L);
		cave();
		QuadrupedalStalkerEntity peeker = peek();
		host.tick(20);
		assertEquals(QuadrupedalStalkerEntity.PHASE_CAVE_PEEK, peeker.getEncounterPhase());
		// Aiming 2.85 blocks above the peeker's base position is how this test makes the player
		// look at it.
		host.lookAt(peeker.m_20185_(), peeker.m_20186_() + 2.85D, peeker.m_20189_());
		host.tick(1);
		assertEquals(QuadrupedalStalkerEntity.PHASE_CAVE_SEEN, peeker.getEncounterPhase());
		assertTrue(host.heard("bye"));
		assertTrue(host.player.getPersistentData().m_128471_("StalkerCaveEncounterSeenBefore"));
		// After 44 more ticks it is hiding, and 7 ticks after that it is gone, with the vanish cue
		// as the last packet.
		host.tick(44);
		assertEquals(QuadrupedalStalkerEntity.PHASE_CAVE_HIDE, peeker.getEncounterPhase());
		host.tick(7);
		assertTrue(peeker.m_213877_());
		assertTrue(host.player.packets.get(host.player.packets.size() - 1).toString().contains("cave_peek_vanish"));

		// The follow-up warning starts 400 ticks before a chase due 1800, 3600 or 4800 ticks on.
		int waited = host.tickUntil(() -> host.player.actionBar.contains("IT'S COMING."), 4800);
		// The action bar is shown on the 10-tick beat.
		assertTrue(List.of(1400, 3200, 4400).contains(waited - waited % 100) && waited % 100 < 10, "warning after " + waited);
		// Leaving the cave drops the pending sequence.
		host.at(0.5D, 81.0D, 0.5D, 0.0F, 0.0F);
		// Ten ticks outside the cave clear the warning bar. Back inside, a peek is allowed again,
		// which shows the pending chase no longer holds the slot.
		host.tick(10);
		assertEquals("", host.player.actionBar.get(host.player.actionBar.size() - 1));
		host.at(0.5D, 20.0D, 0.5D, 0.0F, 0.0F);
		assertEquals("Cave Peek encounter spawned.", host.command("stalkerevent cavepeek"));
	}

	@Test
	void approachingThePeekAlsoCountsAsSeen() {
		cave();
		QuadrupedalStalkerEntity peeker = peek();
		// Standing 5 blocks along x from the peeker flips it to seen, and it is not removed on
		// that same tick.
		host.at(peeker.m_20185_() + 5.0D, 20.0D, 0.5D, 0.0F, 0.0F);
		host.tick(1);
		assertFalse(peeker.m_213877_());
		assertEquals(QuadrupedalStalkerEntity.PHASE_CAVE_SEEN, peeker.getEncounterPhase());
	}
}
