/*
 * Checks the natural encounter timer. No stalker appears by tick 21599, and none appears when the
 * first attempt comes due with no ground 35 blocks out. Once the floor is restored, a spawn must
 * follow within 3600 ticks.
 */
package ellenor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import ellenor.entity.QuadrupedalStalkerEntity;

class NaturalEncounterSchedulerTest {
	@Test
	void firstEncounterComesAfterEighteenToTwentyTwoMinutesAndAFailedSpawnRetriesAfterThree() {
		// With this seed the first winter roll passes.
		TestHost host = new TestHost(5L);
		host.fill(-100, 60, -100, 100, 62, 100, Blocks.f_50069_);
		host.at(0.5D, 63.0D, 0.5D, 0.0F, 0.0F);
		host.tick(21599);
		assertTrue(host.entities(QuadrupedalStalkerEntity.class).isEmpty());
		// Nowhere to stand 35 blocks away while the first attempt comes due.
		host.fill(-100, 60, -100, 100, 62, 100, Blocks.f_50016_);
		host.fill(-2, 60, -2, 2, 62, 2, Blocks.f_50069_);
		// Brings the total to 26400 ticks, which is 22 minutes and the latest that the first
		// attempt can come due.
		host.tick(26400 - 21599);
		assertTrue(host.entities(QuadrupedalStalkerEntity.class).isEmpty());
		host.fill(-100, 60, -100, 100, 62, 100, Blocks.f_50069_);
		int spawned = host.tickUntil(() -> !host.entities(QuadrupedalStalkerEntity.class).isEmpty(), 40000);
		long at = 26400 + spawned;
		assertTrue(spawned > 0 && at <= 26400 + 3600, "spawned at " + at);
	}
}
