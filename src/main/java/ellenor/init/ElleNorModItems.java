/*
 * Holds an item deferred register for the stalker_remodeled namespace, with no entries added to
 * it.
 */
package ellenor.init;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class ElleNorModItems {
	public static final DeferredRegister<Item> REGISTRY = DeferredRegister.create(ForgeRegistries.ITEMS, "stalker_remodeled");

}
