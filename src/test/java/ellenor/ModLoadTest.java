/*
 * Checks that starting the test host registers the mod's content under the stalker_remodeled
 * namespace: two entity types, 17 sound events that the client sound manager knows, and default
 * attributes and renderers for both stalkers. It also checks the stalkerevent command's reply to
 * an unknown subcommand. It ends by sending the lavender sound message for a spawned bipedal
 * stalker and reading what the client starts playing.
 */
package ellenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

import ellenor.entity.BipedalStalkerEntity;
import ellenor.init.ElleNorModEntities;

class ModLoadTest {
	@Test
	void loadingRegistersTypesSoundsAttributesRenderersMessagesAndCommand() {
		TestHost host = new TestHost();
		// Counts entity types by registry namespace, so types from the base game or other mods are
		// left out.
		assertEquals(2, ForgeRegistries.ENTITY_TYPES.getValues().stream().filter(t -> ForgeRegistries.ENTITY_TYPES.getKey(t).getNamespace().equals("stalker_remodeled")).count());
		long sounds = 0;
		for (SoundEvent sound : ForgeRegistries.SOUND_EVENTS.getValues()) {
			ResourceLocation key = ForgeRegistries.SOUND_EVENTS.getKey(sound);
			if (key.getNamespace().equals("stalker_remodeled")) {
				sounds++;
				// Each registry name is also the sounds.json key the client plays it by.
				assertEquals(key, sound.getLocation());
				assertTrue(host.client.m_91106_().knows(key), key.toString());
			}
		}
		assertEquals(17, sounds);
		assertNotNull(DefaultAttributes.m_22297_(ElleNorModEntities.QUADRUPEDAL_STALKER.get()));
		assertNotNull(DefaultAttributes.m_22297_(ElleNorModEntities.BIPEDAL_STALKER.get()));
		assertNotNull(EntityRenderers.provider(ElleNorModEntities.QUADRUPEDAL_STALKER.get()));
		assertNotNull(EntityRenderers.provider(ElleNorModEntities.BIPEDAL_STALKER.get()));
		assertEquals("! Unknown or incomplete command: stalkerevent nothing", host.command("stalkerevent nothing"));

		BipedalStalkerEntity stalker = host.spawn(ElleNorModEntities.BIPEDAL_STALKER.get(), 0.5D, 63.0D, 4.5D);
		ElleNorMod.PACKET_HANDLER.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> host.player), new ElleNorMod.DoorChaseLavenderSoundMessage(stalker.m_19879_(), true, 0.9F));
		// Reading the first playing sound assumes this message starts the only client sound so
		// far. Its pitch must carry over from the message.
		SoundInstance playing = host.client.m_91106_().playing().get(0);
		assertEquals("stalker_remodeled:lavendertown", playing.getLocation().toString());
		assertEquals(0.9F, playing.getPitch());
	}
}
