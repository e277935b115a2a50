/*
 * Tests the door lure, in which a quadrupedal stalker spawned outside a closed room waits for the
 * player inside. lure() builds the room, records each interior position as a packed long, and
 * starts the lure directly through startDoorLure. The tests then check the reminder and the
 * timeout, opening the door, walking out, and saving and loading the entity partway through the
 * lure.
 */
package ellenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import org.junit.jupiter.api.Test;

import ellenor.entity.QuadrupedalStalkerEntity;
import ellenor.init.ElleNorModEntities;

class DoorLureTest {
	/**
	 * Lower door position, set into the room's wall at z -3 on the floor level, y 63.
	 */
	private static final BlockPos DOOR = new BlockPos(0, 63, -3);
	private final TestHost host = new TestHost();

	/** A closed room with the player inside and a lure waiting at its door. */
	private QuadrupedalStalkerEntity lure() {
		host.fill(-20, 60, -20, 20, 62, 20, Blocks.f_50069_);
		host.fill(-3, 63, -3, 3, 66, 3, Blocks.OAK_PLANKS);
		host.fill(-2, 63, -2, 2, 65, 2, Blocks.f_50016_);
		// Clears the block above the door spot before the door is placed there.
		host.level.m_7731_(DOOR.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
		DoorBlock.place(host.level, DOOR, Direction.NORTH, false);
		// A yaw of 180 faces the player toward negative z, where the door and the stalker are.
		host.at(0.5D, 63.0D, 0.5D, 180.0F, 0.0F);
		// The interior set is the 5 by 3 by 5 hollow, 75 positions, each packed to a long as the
		// lure takes them.
		Set<Long> interior = new HashSet<>();
		for (int x = -2; x <= 2; x++)
			for (int y = 63; y <= 65; y++)
				for (int z = -2; z <= 2; z++)
					interior.add(new BlockPos(x, y, z).m_121878_());
		// Spawned outside the room at z -5.5, beyond the door in the z -3 wall.
		QuadrupedalStalkerEntity stalker = host.spawn(ElleNorModEntities.QUADRUPEDAL_STALKER.get(), 0.5D, 63.0D, -5.5D);
		stalker.startDoorLure(host.player, DOOR, null, interior);
		return stalker;
	}

	@Test
	void lureRemindsAt420AndEndsAt600() {
		QuadrupedalStalkerEntity stalker = lure();
		// Ticks 419 and then 1 pin the reminder to tick 420 exactly. The later 179 and 1 pin the
		// removal to tick 600.
		host.tick(419);
		assertTrue(host.player.sounds.isEmpty() && host.player.packets.isEmpty());
		host.tick(1);
		assertTrue(host.heard("hello") || host.heard("knocking"));
		assertEquals(1, host.player.sounds.size());
		host.tick(179);
		assertFalse(stalker.m_213877_());
		host.tick(1);
		assertTrue(stalker.m_213877_());
		assertEquals(0.0F, host.player.damageTaken);
	}

	@Test
	void openingTheDoorMakesItVanishAndHurt() {
		QuadrupedalStalkerEntity stalker = lure();
		host.tick(20);
		// Placing the door again with true as its last argument is how this test opens it.
		DoorBlock.place(host.level, DOOR, Direction.NORTH, true);
		host.tick(1);
		assertTrue(stalker.m_213877_());
		assertTrue(host.heard("stalker_vanish"));
		assertEquals(5.0F, host.player.damageTaken);
	}

	@Test
	void leavingTheInteriorEndsIt() {
		QuadrupedalStalkerEntity stalker = lure();
		host.tick(20);
		host.at(10.5D, 63.0D, 10.5D, 0.0F, 0.0F);
		host.tick(1);
		assertTrue(stalker.m_213877_());
		assertEquals(0.0F, host.player.damageTaken);
	}

	@Test
	void savedEncountersComeBackAndClaimTheirSlot() {
		QuadrupedalStalkerEntity stalker = lure();
		host.tick(30);
		// The tag is saved before the entity is discarded, so loading it later brings back a lure
		// 30 ticks in.
		CompoundTag saved = stalker.m_20240_(new CompoundTag());
		stalker.m_146870_();
		host.tick(1);
		// Nothing active: the command only finds no room on this small floor.
		assertEquals("! No suitable Quadrupedal spawn position found.", host.command("stalkerevent quadrupedal"));

		// A phase-5 entity loaded back claims the door-lure slot, which holds back other events.
		QuadrupedalStalkerEntity loaded = host.load(ElleNorModEntities.QUADRUPEDAL_STALKER.get(), saved);
		assertTrue(loaded.isEncounterActive());
		assertEquals(QuadrupedalStalkerEntity.PHASE_DOOR_LURE, loaded.getEncounterPhase());
		assertEquals(saved.m_128451_("QuadrupedalDoorLureElapsed"), loaded.m_20240_(new CompoundTag()).m_128451_("QuadrupedalDoorLureElapsed"));
		assertEquals("! Another Stalker encounter is already active.", host.command("stalkerevent quadrupedal"));
		// It waits on for the player inside and reminds at 420 ticks in all.
		host.tick(390);
		assertFalse(loaded.m_213877_());
		assertTrue(host.heard("hello") || host.heard("knocking"));
	}
}
