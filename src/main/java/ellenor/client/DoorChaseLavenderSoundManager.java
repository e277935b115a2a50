/*
 * Turns DoorChaseLavenderSoundMessage packets into one LAVENDERTOWN sound held in a static field,
 * which the sound's own stop callback also updates. A message can start the sound, change its
 * pitch or stop it, and a level unload where m_5776_ is true stops it too.
 */
package ellenor.client;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import ellenor.ElleNorMod;
import ellenor.init.ElleNorModSounds;

/**
 * Keeps only one active door-chase LAVENDERTOWN loop per client.
 */
@Mod.EventBusSubscriber(modid = "stalker_remodeled", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DoorChaseLavenderSoundManager {
	/**
	 * Null when nothing is playing; only handle sets it, and stopCurrent and onSoundStopped clear
	 * it.
	 */
	private static DoorChaseLavenderSound currentLoop;

	private DoorChaseLavenderSoundManager() {
	}

	public static void handle(ElleNorMod.DoorChaseLavenderSoundMessage message) {
		if (!message.playing()) {
			stopCurrent();
			return;
		}
		// A new sound is started when none exists, when the message names another stalker, or when
		// m_7801_ on the current one is true. Otherwise only the pitch changes, so repeated
		// messages for the same stalker never restart it.
		if (currentLoop == null || currentLoop.getStalkerEntityId() != message.stalkerEntityId() || currentLoop.m_7801_()) {
			stopCurrent();
			currentLoop = new DoorChaseLavenderSound(ElleNorModSounds.LAVENDERTOWN.get(), message.stalkerEntityId(), message.pitch());
			Minecraft.m_91087_().m_91106_().m_120367_(currentLoop);
		} else {
			currentLoop.updatePitch(message.pitch());
		}
	}

	static void onSoundStopped(DoorChaseLavenderSound sound) {
		if (currentLoop == sound)
			currentLoop = null;
	}

	private static void stopCurrent() {
		if (currentLoop != null) {
			// The field is cleared before stopping, so a later onSoundStopped call for the old
			// instance finds no match.
			DoorChaseLavenderSound old = currentLoop;
			currentLoop = null;
			old.stopLoop();
		}
	}

	@SubscribeEvent
	public static void onLevelUnload(LevelEvent.Unload event) {
		if (event.getLevel().m_5776_())
			stopCurrent();
	}
}
