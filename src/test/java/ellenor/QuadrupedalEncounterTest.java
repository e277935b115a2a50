package ellenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

import ellenor.entity.QuadrupedalStalkerEntity;

class QuadrupedalEncounterTest {
	private final TestHost host = new TestHost();

	private QuadrupedalStalkerEntity startEncounter() {
		host.fill(-100, 60, -100, 100, 62, 100, Blocks.f_50069_);
		host.at(0.5D, 63.0D, 0.5D, 0.0F, 0.0F);
		assertEquals("Quadrupedal Stalker encounter spawned.", host.command("stalkerevent quadrupedal"));
		List<QuadrupedalStalkerEntity> stalkers = host.entities(QuadrupedalStalkerEntity.class);
		assertEquals(1, stalkers.size());
		return stalkers.get(0);
	}

	/** Keeps the player looking straight away from the stalker. */
	private void lookAway(QuadrupedalStalkerEntity stalker) {
		host.lookAt(2 * host.player.m_20185_() - stalker.m_20185_(), host.player.m_20188_(), 2 * host.player.m_20189_() - stalker.m_20189_());
	}

	@Test
	void commandSpawnsAboutThirtyFiveBlocksAwayAndRefusesWhileActiveOrWithoutSpot() {
		QuadrupedalStalkerEntity stalker = startEncounter();
		double distance = Math.sqrt(Math.pow(stalker.m_20185_() - 0.5D, 2) + Math.pow(stalker.m_20189_() - 0.5D, 2));
		assertTrue(distance > 30.0D && distance < 40.0D, "distance " + distance);
		assertEquals(QuadrupedalStalkerEntity.PHASE_STALK, stalker.getEncounterPhase());
		assertEquals("! Another Stalker encounter is already active.", host.command("stalkerevent quadrupedal"));

		stalker.m_146870_();
		host.tick(1);
		host.fill(-100, 60, -100, 100, 62, 100, Blocks.f_50016_);
		host.fill(-2, 60, -2, 2, 62, 2, Blocks.f_50069_);
		assertEquals("! No suitable Quadrupedal spawn position found.", host.command("stalkerevent quadrupedal"));
	}

	@Test
	void stalkFreezesWhileWatchedThenTriggersChasesAndIsSurvived() {
		QuadrupedalStalkerEntity stalker = startEncounter();
		lookAway(stalker);
		host.tick(40);
		host.lookAt(stalker.m_20185_(), stalker.m_20186_() + 1.0D, stalker.m_20189_());
		host.tick(2);
		Vec3 frozen = stalker.m_20182_();
		host.tick(30);
		assertEquals(frozen, stalker.m_20182_());
		assertEquals(QuadrupedalStalkerEntity.PHASE_STALK, stalker.getEncounterPhase());

		// Looking away lets it come on; within 6 blocks it triggers, rises and chases.
		int triggered = host.tickUntil(() -> {
			lookAway(stalker);
			return stalker.getEncounterPhase() == QuadrupedalStalkerEntity.PHASE_TRIGGER_DELAY;
		}, 400);
		assertTrue(triggered > 0);
		assertTrue(stalker.m_20280_(host.player) <= 36.0D);
		host.tick(20);
		assertEquals(QuadrupedalStalkerEntity.PHASE_TRIGGER, stalker.getEncounterPhase());
		assertTrue(host.player.actionBar.contains("RUN!"));
		assertTrue(host.heard("quadrupedal_rise_crack"));
		host.tick(4);
		assertEquals(QuadrupedalStalkerEntity.PHASE_CHASE, stalker.getEncounterPhase());
		assertTrue(host.player.packets.get(0).toString().contains("stalker_chase"));
		// The camera shakes while it chases nearby.
		assertTrue(host.client.renderFrame(0.5F).roll() != 0.0F);

		// Caught: 5 damage a hit, one hit per 20 ticks at most.
		host.tick(60);
		assertTrue(host.player.damageTaken >= 5.0F && host.player.damageTaken % 5.0F == 0.0F && host.player.damageTaken <= 20.0F);

		// Kept running until the chase time is up: the action bar is cleared, bye follows 20 ticks later.
		double[][] spots = { { 60, 60 }, { -60, 60 }, { -60, -60 }, { 60, -60 } };
		int leg = 0;
		while (stalker.m_6084_() && !stalker.m_213877_() && leg < 40) {
			host.at(spots[leg % 4][0], 63.0D, spots[leg % 4][1], 0.0F, 0.0F);
			host.tickUntil(() -> stalker.m_213877_(), 40);
			leg++;
		}
		assertTrue(stalker.m_213877_());
		assertEquals("", host.player.actionBar.get(host.player.actionBar.size() - 1));
		// The farewell is queued for 20 server ticks, the tick that queued it included.
		host.tick(18);
		assertFalse(host.heard("bye"));
		host.tick(1);
		assertTrue(host.heard("bye"));
	}

	@Test
	void observationWidensOnceSeenAndOnlyTheWiderConeHolds() {
		QuadrupedalStalkerEntity stalker = startEncounter();
		lookAway(stalker);
		host.tick(40);
		double yawTo = Math.toDegrees(Math.atan2(stalker.m_20189_() - 0.5D, stalker.m_20185_() - 0.5D)) - 90.0D;
		double allowance = Math.toDegrees(Math.atan2(stalker.m_20191_().m_82362_() * 0.5D + 0.30D, Math.hypot(stalker.m_20185_() - 0.5D, stalker.m_20189_() - 0.5D)));
		// 45 degrees off (plus the body's allowance) is outside the 38-degree enter cone: it keeps moving.
		host.at(0.5D, 63.0D, 0.5D, (float) (yawTo + 45.0D + allowance), 0.0F);
		Vec3 before = stalker.m_20182_();
		host.tick(5);
		assertTrue(stalker.m_20182_().m_82557_(before) > 0.01D);
		// Seen head on, then turned to the same 45 degrees: the 52-degree exit cone keeps it frozen.
		host.lookAt(stalker.m_20185_(), stalker.m_20186_() + 1.0D, stalker.m_20189_());
		host.tick(2);
		yawTo = Math.toDegrees(Math.atan2(stalker.m_20189_() - 0.5D, stalker.m_20185_() - 0.5D)) - 90.0D;
		host.at(0.5D, 63.0D, 0.5D, (float) (yawTo + 45.0D), 0.0F);
		before = stalker.m_20182_();
		host.tick(40);
		assertEquals(before, stalker.m_20182_());
		// Past the exit cone it stays frozen only for the 20-tick grace, then moves.
		host.at(0.5D, 63.0D, 0.5D, (float) (yawTo + 120.0D), 0.0F);
		host.tick(20);
		assertEquals(before, stalker.m_20182_());
		host.tick(5);
		assertTrue(stalker.m_20182_().m_82557_(before) > 0.01D);
	}

	@Test
	void damageRulesRefuseSourcesAndLetPlayersHurtOnlyInTheChase() {
		QuadrupedalStalkerEntity stalker = startEncounter();
		float health = stalker.m_21223_();
		for (var type : List.of(DamageTypes.f_268631_, DamageTypes.f_268612_, DamageTypes.f_268671_, DamageTypes.f_268585_, DamageTypes.f_268722_))
			assertFalse(stalker.m_6469_(new DamageSource(type, null, null), 4.0F));
		assertFalse(stalker.m_6469_(host.level.m_269111_().m_269075_(host.player), 4.0F));
		assertEquals(health, stalker.m_21223_());
		assertTrue(stalker.m_6469_(host.level.m_269111_().m_269264_(), 4.0F));
		assertEquals(health - 4.0F, stalker.m_21223_());

		host.tickUntil(() -> {
			lookAway(stalker);
			return stalker.getEncounterPhase() == QuadrupedalStalkerEntity.PHASE_CHASE;
		}, 600);
		assertTrue(stalker.m_6469_(host.level.m_269111_().m_269075_(host.player), 4.0F));
		assertFalse(stalker.m_6469_(new DamageSource(DamageTypes.f_268671_, null, null), 4.0F));
		assertEquals(health - 8.0F, stalker.m_21223_());

		// Its death clears the target's action bar, and the dying body chases no more.
		host.player.actionBar.clear();
		stalker.m_6469_(host.level.m_269111_().m_269264_(), 1000.0F);
		host.tick(19);
		assertEquals(List.of(""), host.player.actionBar);
	}
}
