package ellenor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import ellenor.entity.QuadrupedalStalkerEntity;

class NaturalCavePeekSchedulerTest {
	/** Ticks a player kept in a cave until a peek appears; returns the tick it came, or -1. */
	private static int peekAfter(TestHost host, boolean seenBefore, int max) {
		host.fill(-70, 0, -20, 70, 80, 20, Blocks.f_50069_);
		host.fill(-65, 20, -3, 65, 23, 3, Blocks.f_50016_);
		host.at(0.5D, 20.0D, 0.5D, 0.0F, 0.0F);
		host.player.getPersistentData().m_128379_("StalkerCaveEncounterSeenBefore", seenBefore);
		return host.tickUntil(() -> !host.entities(QuadrupedalStalkerEntity.class).isEmpty(), max);
	}

	@Test
	void firstPeekComesAfterSixToTenMinutesInACave() {
		int at = peekAfter(new TestHost(), false, 12000);
		assertTrue(at >= 7200 && at <= 12000, "peek at " + at);
	}

	@Test
	void afterASightingThePeekWaitsTwelveToEighteenMinutes() {
		int at = peekAfter(new TestHost(), true, 21600);
		assertTrue(at >= 14400 && at <= 21600, "peek at " + at);

		// The first peek, once seen, makes the next one wait as long. A short walk out of the cave
		// drops any follow-up chase.
		TestHost host = new TestHost();
		assertTrue(peekAfter(host, false, 12000) > 0);
		QuadrupedalStalkerEntity peeker = host.entities(QuadrupedalStalkerEntity.class).get(0);
		host.tick(20);
		host.lookAt(peeker.m_20185_(), peeker.m_20186_() + 2.85D, peeker.m_20189_());
		assertTrue(host.tickUntil(peeker::m_213877_, 100) > 0);
		host.at(0.5D, 81.0D, 0.5D, 0.0F, 0.0F);
		host.tick(10);
		host.at(0.5D, 20.0D, 0.5D, 0.0F, 0.0F);
		at = host.tickUntil(() -> !host.entities(QuadrupedalStalkerEntity.class).isEmpty(), 21620);
		assertTrue(at >= 14400, "next peek at " + at);
	}
}
