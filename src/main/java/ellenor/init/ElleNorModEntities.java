/*
 * Declares the two stalker entity types in a deferred register under the stalker_remodeled
 * namespace. On the mod bus it runs each entity class's init during common setup and supplies
 * their attribute sets. The RegistryObject fields only hold values once REGISTRY has registered,
 * which is why both handlers read them inside events rather than at class load.
 */
package ellenor.init;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import ellenor.entity.BipedalStalkerEntity;
import ellenor.entity.QuadrupedalStalkerEntity;

@Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD)
public class ElleNorModEntities {
	public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "stalker_remodeled");

	/**
	 * Both types use the MONSTER category, tracking range 64 and update interval 3. They differ
	 * only in the size passed to m_20699_: 0.6 by 3.8 here against 2.4 by 3.0 below.
	 */
	public static final RegistryObject<EntityType<BipedalStalkerEntity>> BIPEDAL_STALKER = register("bipedal_stalker",
				EntityType.Builder.<BipedalStalkerEntity>m_20704_(BipedalStalkerEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true).setTrackingRange(64)
							.setUpdateInterval(3).setCustomClientFactory(BipedalStalkerEntity::new).m_20719_().m_20699_(0.6f, 3.8f));

	public static final RegistryObject<EntityType<QuadrupedalStalkerEntity>> QUADRUPEDAL_STALKER = register("quadrupedal_stalker",
				EntityType.Builder.<QuadrupedalStalkerEntity>m_20704_(QuadrupedalStalkerEntity::new, MobCategory.MONSTER).setShouldReceiveVelocityUpdates(true)
							.setTrackingRange(64).setUpdateInterval(3).setCustomClientFactory(QuadrupedalStalkerEntity::new).m_20719_()
							.m_20699_(2.4f, 3.0f));

	/**
	 * The builder is captured and only built inside the supplier, with m_20712_ given the same
	 * name, so the type is created when the register fires.
	 */
	private static <T extends Entity> RegistryObject<EntityType<T>> register(String registryname, EntityType.Builder<T> entityTypeBuilder) {
		return REGISTRY.register(registryname, () -> entityTypeBuilder.m_20712_(registryname));
	}

	@SubscribeEvent
	public static void init(FMLCommonSetupEvent event) {
		// enqueueWork defers both init calls to the main thread instead of the parallel setup
		// thread.
		event.enqueueWork(() -> {
			BipedalStalkerEntity.init();
			QuadrupedalStalkerEntity.init();
		});
	}

	@SubscribeEvent
	public static void registerAttributes(EntityAttributeCreationEvent event) {
		// Each createAttributes result is built with m_22265_ and paired with its registered type;
		// a type with no entry here would have no attributes.
		event.put(BIPEDAL_STALKER.get(), BipedalStalkerEntity.createAttributes().m_22265_());
		event.put(QUADRUPEDAL_STALKER.get(), QuadrupedalStalkerEntity.createAttributes().m_22265_());
	}
}
