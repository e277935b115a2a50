/*
 * Adds a small wave-shaped offset to camera yaw, pitch and roll each time camera angles are
 * computed. It does so only while a qualifying stalker is near the local player: a
 * BipedalStalkerEntity in door-chase phase 2, or a QuadrupedalStalkerEntity in PHASE_CHASE. Both
 * searches use the same enlarged box around the player, and either match is enough.
 */
package ellenor.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import ellenor.entity.BipedalStalkerEntity;
import ellenor.entity.QuadrupedalStalkerEntity;

/**
 * Client-only camera shake while a door chase or quadrupedal chase is active nearby.
 */
@Mod.EventBusSubscriber(modid = "stalker_remodeled", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StalkerCameraEffects {
	/**
	 * Passed to m_82400_ on the player's m_20191_ box to form the search area for both stalker
	 * types.
	 */
	private static final double DOOR_CHASE_SHAKE_SEARCH_RADIUS = 32.0D;
	/**
	 * Peak amount added to each angle; the sine or cosine below scales it between minus and plus
	 * this value.
	 */
	private static final double DOOR_CHASE_SHAKE_YAW = 0.075D;
	private static final double DOOR_CHASE_SHAKE_PITCH = 0.05D;
	private static final double DOOR_CHASE_SHAKE_ROLL = 0.03D;

	private StalkerCameraEffects() {
	}

	@SubscribeEvent
	public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
		Minecraft minecraft = Minecraft.m_91087_();
		LocalPlayer player = minecraft.f_91074_;
		if (player == null || minecraft.f_91073_ == null)
			return;

		boolean activeDoorChase = !minecraft.f_91073_.m_6443_(BipedalStalkerEntity.class, player.m_20191_().m_82400_(DOOR_CHASE_SHAKE_SEARCH_RADIUS), stalker -> stalker.m_6084_() && stalker.isDoorChaseEvent() && stalker.getDoorChasePhase() == 2).isEmpty();
		boolean activeQuadrupedalChase = !minecraft.f_91073_.m_6443_(QuadrupedalStalkerEntity.class, player.m_20191_().m_82400_(DOOR_CHASE_SHAKE_SEARCH_RADIUS), stalker -> stalker.m_6084_() && stalker.isEncounterActive() && stalker.getEncounterPhase() == QuadrupedalStalkerEntity.PHASE_CHASE).isEmpty();
		if (!activeDoorChase && !activeQuadrupedalChase)
			return;

		// Adding the event's partial tick to f_19797_ lets the time rise between ticks, so the
		// shake changes every frame.
		double time = player.f_19797_ + event.getPartialTick();
		// The three frequencies differ, so the axes never move in step. For example, at time 10
		// the yaw offset is sin(25.5) times 0.075, about 0.027.
		float yawOffset = (float) (Math.sin(time * 2.55D) * DOOR_CHASE_SHAKE_YAW);
		float pitchOffset = (float) (Math.cos(time * 3.2D) * DOOR_CHASE_SHAKE_PITCH);
		float rollOffset = (float) (Math.sin(time * 3.85D) * DOOR_CHASE_SHAKE_ROLL);
		event.setYaw(event.getYaw() + yawOffset);
		event.setPitch(event.getPitch() + pitchOffset);
		event.setRoll(event.getRoll() + rollOffset);
	}
}
