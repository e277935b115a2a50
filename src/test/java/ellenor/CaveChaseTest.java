/*
 * Drives the Cave Chase encounter through the stalkerevent command in a world made of one large
 * filled box with a tunnel box filled inside it. It checks the chat replies, the action-bar text,
 * the sound packets and the spawned QuadrupedalStalkerEntity. One test follows the whole sequence
 * from queueing to the stalker's removal when the player climbs out. The other shows that leaving
 * during the warning drops the sequence and frees the slot.
 */
package ellenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import ellenor.entity.QuadrupedalStalkerEntity;

class CaveChaseTest {
	/**
	 * A new host per test instance. JUnit makes a new instance for each test method by default, so
	 * no world carries over between tests.
	 */
	private final TestHost host = new TestHost();

	@Test
	void warningThenCaveChaseThatEndsWhenThePlayerLeavesTheCave() {
		host.fill(-70, 0, -20, 70, 80, 20, Blocks.f_50069_);
		// The second box spans x -65 to 65, y 20 to 23 and z -3 to 3, and is the tunnel the player
		// stands in at y 20. Standing at y 81 puts the player just above the outer box, which tops
		// out at 80.
		host.fill(-65, 20, -3, 65, 23, 3, Blocks.f_50016_);
		host.at(0.5D, 81.0D, 0.5D, 0.0F, 0.0F);
		assertEquals("! Cave Chase requires an underground cave.", host.command("stalkerevent cavechase"));
		host.at(0.5D, 20.0D, 0.5D, 0.0F, 0.0F);
		assertEquals("Cave Chase encounter queued.", host.command("stalkerevent cavechase"));
		// A queued chase already counts as active, so the second command is refused before
		// anything has spawned.
		assertEquals("! Another Stalker encounter is already active.", host.command("stalkerevent cavechase"));

		int warned = host.tickUntil(() -> host.player.actionBar.contains("IT'S COMING."), 200);
		assertTrue(warned > 0);
		assertTrue(host.player.packets.get(0).toString().contains("itscoming"));
		// No chase until the 400-tick warning has run.
		host.tick(380);
		assertTrue(host.entities(QuadrupedalStalkerEntity.class).isEmpty());
		// With the warning seen at tick w, the first check finds nothing at w+380 and this one
		// requires a spawn by w+420, which brackets the 400-tick delay.
		int spawned = host.tickUntil(() -> !host.entities(QuadrupedalStalkerEntity.class).isEmpty(), 40);
		assertTrue(spawned > 0);
		assertEquals("Cave Chase encounter spawned.", host.player.chat.get(host.player.chat.size() - 1));
		QuadrupedalStalkerEntity stalker = host.entities(QuadrupedalStalkerEntity.class).get(0);
		double distance = Math.sqrt(stalker.m_20280_(host.player));
		assertTrue(distance >= 32.0D && distance <= 55.0D, "distance " + distance);
		assertEquals(QuadrupedalStalkerEntity.PHASE_CHASE, stalker.getEncounterPhase());
		assertTrue(host.player.packets.get(host.player.packets.size() - 1).toString().contains("cave_music"));

		// Climbing out ends the chase within one tick: the stalker is removed, notover plays and
		// the music is stopped.
		host.at(0.5D, 81.0D, 0.5D, 0.0F, 0.0F);
		host.tick(1);
		assertTrue(stalker.m_213877_());
		assertTrue(host.heard("notover"));
		assertTrue(host.player.packets.get(host.player.packets.size() - 1).toString().contains("StopSound[stalker_remodeled:cave_music"));
	}

	@Test
	void leavingTheCaveDuringTheWarningCancelsTheSequence() {
		host.fill(-70, 0, -20, 70, 80, 20, Blocks.f_50069_);
		host.fill(-65, 20, -3, 65, 23, 3, Blocks.f_50016_);
		host.at(0.5D, 20.0D, 0.5D, 0.0F, 0.0F);
		host.command("stalkerevent cavechase");
		host.tickUntil(() -> host.player.actionBar.contains("IT'S COMING."), 200);
		host.at(0.5D, 81.0D, 0.5D, 0.0F, 0.0F);
		host.tick(10);
		assertEquals("", host.player.actionBar.get(host.player.actionBar.size() - 1));
		assertTrue(host.player.packets.get(host.player.packets.size() - 1).toString().contains("StopSound[stalker_remodeled:itscoming"));
		host.tick(600);
		assertTrue(host.entities(QuadrupedalStalkerEntity.class).isEmpty());
		// Nothing is pending any more: a peek is allowed.
		host.at(0.5D, 20.0D, 0.5D, 0.0F, 0.0F);
		assertEquals("Cave Peek encounter spawned.", host.command("stalkerevent cavepeek"));
	}
}
