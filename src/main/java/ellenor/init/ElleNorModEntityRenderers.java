/*
 * Binds each stalker entity type to its renderer constructor when the client's renderer
 * registration event fires on the mod bus.
 */
package ellenor.init;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import ellenor.client.renderer.BipedalStalkerRenderer;
import ellenor.client.renderer.QuadrupedalStalkerRenderer;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ElleNorModEntityRenderers {
	@SubscribeEvent
	public static void registerEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// Reads the RegistryObjects from ElleNorModEntities, so the entity types must already be
		// registered when this event fires.
		event.registerEntityRenderer(ElleNorModEntities.BIPEDAL_STALKER.get(), BipedalStalkerRenderer::new);
		event.registerEntityRenderer(ElleNorModEntities.QUADRUPEDAL_STALKER.get(), QuadrupedalStalkerRenderer::new);
	}
}
