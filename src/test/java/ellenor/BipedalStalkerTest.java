/*
 * Drives a TestHost server, client and player to check the bipedal stalker from end to end. summon
 * lays a stone floor and loads event data into a new stalker, data merges further keys into a live
 * one, and lavender picks the client's playing lavendertown instances. Each test moves the player,
 * presses keys or changes data, ticks the host, and asserts on client sounds, camera frames,
 * synced grab state, command replies or a save and load.
 */
package ellenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

import ellenor.entity.BipedalStalkerEntity;
import ellenor.init.ElleNorModEntities;

class BipedalStalkerTest {
	private final TestHost host = new TestHost();

	/** Summons a bipedal stalker with its event data, as the host loads one. */
	private BipedalStalkerEntity summon(double z, String data) {
		// Stone from y 60 to 62 over 81 x 81 blocks, so the stalker stands at y 63.
		host.fill(-40, 60, -40, 40, 62, 40, Blocks.f_50069_);
		return host.summon(ElleNorModEntities.BIPEDAL_STALKER.get(), 0.5D, 63.0D, z, data);
	}

	private void data(BipedalStalkerEntity stalker, String data) {
		// The given keys are merged into the tag from m_20240_ and loaded back with m_20258_,
		// leaving other keys as they were.
		stalker.m_20258_(stalker.m_20240_(new CompoundTag()).m_128391_(CompoundTag.parse(data)));
	}

	private List<SoundInstance> lavender() {
		return host.client.m_91106_().playing().stream().filter(s -> s.getLocation().getPath().equals("lavendertown")).toList();
	}

	@Test
	void doorChasePlaysOneRetunedLavenderLoopUntilThePhaseChanges() {
		BipedalStalkerEntity stalker = summon(10.5D, "BipedalEvent=8 BipedalPhase=0");
		// Twenty ticks send two playing messages, yet the client keeps a single loop.
		host.tick(20);
		assertEquals(1, lavender().size());
		SoundInstance loop = lavender().get(0);
		// 10 blocks of 32: 0.8 + 0.2 * 10 / 32.
		assertEquals(0.8F + 0.2F * (10.0F / 32.0F), loop.getPitch(), 0.01F);
		// At z -15.5 the player is 26 blocks away; the same instance is retuned rather than
		// replaced.
		host.at(0.5D, 63.0D, -15.5D, 0.0F, 0.0F);
		host.tick(10);
		assertEquals(List.of(loop), lavender());
		assertEquals(0.8F + 0.2F * (26.0F / 32.0F), loop.getPitch(), 0.01F);
		// Out of range: no more messages, the loop keeps its last pitch.
		host.at(0.5D, 63.0D, -30.5D, 0.0F, 0.0F);
		host.tick(10);
		assertEquals(List.of(loop), lavender());

		// Leaving phase 0 sends a stop even to this out-of-range player, because it was listed
		// earlier, so one tick later the loop is gone.
		data(stalker, "BipedalPhase=2");
		host.tick(1);
		assertTrue(lavender().isEmpty());
	}

	@Test
	void lavenderLoopStopsWhenTheLevelUnloads() {
		summon(10.5D, "BipedalEvent=8 BipedalPhase=0");
		host.tick(10);
		assertEquals(1, lavender().size());
		SoundInstance loop = lavender().get(0);
		// Unloading the client level alone stops the loop, with no server tick in between.
		host.client.unloadLevel();
		assertTrue(((net.minecraft.client.resources.sounds.TickableSoundInstance) loop).m_7801_());
	}

	@Test
	void cameraShakesNearADoorChaseInPhaseTwoOnly() {
		BipedalStalkerEntity stalker = summon(10.5D, "BipedalEvent=8 BipedalPhase=0");
		host.tick(5);
		var still = host.client.renderFrame(0.5F);
		assertEquals(0.0F, still.yaw());
		assertEquals(0.0F, still.roll());
		// Only phase 2 of the door chase shakes the camera, and moving 41 blocks away stops the
		// shake.
		data(stalker, "BipedalPhase=2");
		host.tick(5);
		var shaken = host.client.renderFrame(0.5F);
		assertNotEquals(0.0F, shaken.yaw());
		assertNotEquals(0.0F, shaken.roll());
		host.at(0.5D, 63.0D, -30.5D, 0.0F, 0.0F);
		host.tick(1);
		assertEquals(0.0F, host.client.renderFrame(0.5F).yaw());
	}

	@Test
	void grabbedPlayerEscapesAfterTwelveKeyPresses() {
		// Summoned 2 blocks from the player and already holding that player's UUID as its grab
		// target.
		BipedalStalkerEntity stalker = summon(2.5D, "BipedalEvent=8 BipedalPhase=1 BipedalGrabTarget=" + host.player.m_20148_());
		host.tick(1);
		assertEquals(host.player.m_19879_(), stalker.getDoorChaseGrabTargetId());
		assertEquals("player_grab", stalker.getRenderAnimationName());
		KeyMapping[] keys = { host.client.f_91066_.f_92085_, host.client.f_91066_.f_92087_, host.client.f_91066_.f_92086_, host.client.f_91066_.f_92088_, host.client.f_91066_.f_92089_ };
		// Held keys count once: five held for a while are five presses.
		for (KeyMapping key : keys)
			key.m_7249_(true);
		host.tick(5);
		for (KeyMapping key : keys)
			key.m_7249_(false);
		host.tick(1);
		// Pressing all five again after a release adds 5 more, for 10, still short of 12.
		for (KeyMapping key : keys)
			key.m_7249_(true);
		host.tick(1);
		assertTrue(stalker.isDoorChaseGrabbing());
		for (KeyMapping key : keys)
			key.m_7249_(false);
		host.tick(1);
		// Up pressed twice with a release in between makes 11 and then 12, which breaks the grab
		// into phase 3.
		keys[0].m_7249_(true);
		host.tick(1);
		keys[0].m_7249_(false);
		host.tick(1);
		keys[0].m_7249_(true);
		host.tick(1);
		assertFalse(stalker.isDoorChaseGrabbing());
		assertEquals(3, stalker.getDoorChasePhase());
	}

	@Test
	void grabInputFromAnotherPlayerIsIgnored() {
		BipedalStalkerEntity stalker = summon(2.5D, "BipedalEvent=8 BipedalPhase=1 BipedalGrabTarget=" + host.player.m_20148_());
		host.tick(1);
		// Twelve other players each send all five bits (31), which would be 60 presses if they
		// counted.
		for (int i = 0; i < 12; i++)
			stalker.handleGrabInput(host.server.addPlayer("Other" + i, 0.5D, 63.0D, 0.5D), 31);
		assertTrue(stalker.isDoorChaseGrabbing());
		// A grabbed player who is not in the level is nobody's grab.
		data(stalker, "BipedalGrabTarget=" + java.util.UUID.randomUUID());
		host.tick(1);
		assertEquals(-1, stalker.getDoorChaseGrabTargetId());
	}

	@Test
	void eventStateIsSavedLoadedAndHoldsBackQuadrupedalEvents() {
		host.at(0.5D, 63.0D, 0.5D, 0.0F, 0.0F);
		// Loading event 5 claims the static bipedal slot.
		BipedalStalkerEntity stalker = summon(10.5D, "BipedalEvent=5 BipedalPhase=1 BipedalDoubleDoor=true");
		assertTrue(stalker.isStairsWatcherEvent());
		// A floor too small for a quadrupedal, so its command answers with the first check that fails.
		host.fill(-40, 60, -40, 40, 62, 40, Blocks.f_50016_);
		host.fill(-2, 60, -2, 2, 62, 2, Blocks.f_50069_);
		assertEquals("! Another Stalker encounter is already active.", host.command("stalkerevent quadrupedal"));
		host.tick(10);
		CompoundTag saved = stalker.m_20240_(new CompoundTag());
		stalker.m_146870_();
		host.tick(1);
		// With the stalker removed the slot no longer counts, so the floor check is what fails.
		assertEquals("! No suitable Quadrupedal spawn position found.", host.command("stalkerevent quadrupedal"));
		BipedalStalkerEntity loaded = host.load(ElleNorModEntities.BIPEDAL_STALKER.get(), saved);
		assertTrue(loaded.isStairsWatcherEvent() && loaded.isDoorChaseDoubleDoor());
		assertEquals(1, loaded.getLadderPhase());
		// The ten ticks between summon and save are stored as BipedalPhaseElapsed, so the loaded
		// stalker resumes at 10 / 20 = 0.5 seconds.
		assertEquals(0.5F, loaded.getRenderAnimationSeconds(0.0F));
		// Loading restored the event, so the slot is claimed again.
		assertEquals("! Another Stalker encounter is already active.", host.command("stalkerevent quadrupedal"));
	}
}
