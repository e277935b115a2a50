/*
 * Declares the mod's custom sound events in one deferred register under stalker_remodeled. For
 * each entry the register key and the ResourceLocation path are the same string, and m_262824_
 * builds the SoundEvent from that location only when the supplier runs.
 * DoorChaseLavenderSoundManager, for example, reads LAVENDERTOWN through get when it starts its
 * loop.
 */
package ellenor.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ElleNorModSounds {
	/**
	 * A RegistryObject here only returns its SoundEvent after this register has fired; calling get
	 * earlier fails.
	 */
	public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "stalker_remodeled");
	/**
	 * Every entry follows the same pattern: the key string is repeated as the location path, so
	 * renaming one without the other splits the registry name from the sound's location.
	 */
	public static final RegistryObject<SoundEvent> KNOCKING = REGISTRY.register("knocking", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "knocking")));
	public static final RegistryObject<SoundEvent> CRACK = REGISTRY.register("crack", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "crack")));
	public static final RegistryObject<SoundEvent> DOOR_STALKER_THEME = REGISTRY.register("door_stalker_theme", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "door_stalker_theme")));
	/**
	 * The sound built into each DoorChaseLavenderSound instance; the manager passes
	 * LAVENDERTOWN.get() together with the message's pitch.
	 */
	public static final RegistryObject<SoundEvent> LAVENDERTOWN = REGISTRY.register("lavendertown", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "lavendertown")));
	public static final RegistryObject<SoundEvent> STALKER_CHASE = REGISTRY.register("stalker_chase", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "stalker_chase")));
	public static final RegistryObject<SoundEvent> STALKER_CHASE_RISE = REGISTRY.register("stalker_chase_rise", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "stalker_chase_rise")));
	public static final RegistryObject<SoundEvent> HEARTBEAT = REGISTRY.register("heartbeat", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "heartbeat")));
	public static final RegistryObject<SoundEvent> STALKER_VANISH = REGISTRY.register("stalker_vanish", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "stalker_vanish")));
	public static final RegistryObject<SoundEvent> PEEKING_STEPS = REGISTRY.register("peeking_steps", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "peeking_steps")));
	public static final RegistryObject<SoundEvent> BYE = REGISTRY.register("bye", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "bye")));
	public static final RegistryObject<SoundEvent> HELLO = REGISTRY.register("hello", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "hello")));
	public static final RegistryObject<SoundEvent> NOTOVER = REGISTRY.register("notover", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "notover")));
	public static final RegistryObject<SoundEvent> WINDOW_KNOCK = REGISTRY.register("window_knock", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "window_knock")));
	public static final RegistryObject<SoundEvent> CAVE_PEEK_VANISH = REGISTRY.register("cave_peek_vanish", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "cave_peek_vanish")));
	public static final RegistryObject<SoundEvent> ITSCOMING = REGISTRY.register("itscoming", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "itscoming")));
	public static final RegistryObject<SoundEvent> CAVE_MUSIC = REGISTRY.register("cave_music", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "cave_music")));
	/**
	 * New entries must also be static final fields of this class so they are added to REGISTRY
	 * before it fires.
	 */
	public static final RegistryObject<SoundEvent> QUADRUPEDAL_RISE_CRACK = REGISTRY.register("quadrupedal_rise_crack", () -> SoundEvent.m_262824_(new ResourceLocation("stalker_remodeled", "quadrupedal_rise_crack")));}
