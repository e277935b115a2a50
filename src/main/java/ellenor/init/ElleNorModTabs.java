/*
 * Creates a creative-mode-tab deferred register for stalker_remodeled with no tabs added. It also
 * subscribes a tab-contents handler on the mod bus.
 */
package ellenor.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class ElleNorModTabs {
	public static final DeferredRegister<CreativeModeTab> REGISTRY = DeferredRegister.create(Registries.f_279569_, "stalker_remodeled");
	/**
	 * The handler receives each BuildCreativeModeTabContentsEvent but leaves it unchanged, so no
	 * tab gains items from this class.
	 */
	@SubscribeEvent
	public static void buildTabContentsVanilla(BuildCreativeModeTabContentsEvent event) {
	}
}
