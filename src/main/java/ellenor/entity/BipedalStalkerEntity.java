/*
 * Keeps the stalker's state in five synced data slots: the event, the phase, the tick the phase
 * started, the grabbed player's entity id and the double-door flag. Client getters derive clip
 * names and timed offsets from these slots. On the server, each tick resolves the saved grab UUID
 * to an entity id and runs the door chase lavender messages, while grab input messages count key
 * presses until the grab breaks. Saving stores the ticks elapsed in the phase rather than its
 * start tick, and loading an entity that has an event claims the static encounter slot that
 * hasActiveBipedalEncounter checks.
 */
package ellenor.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.PlayMessages;
import ellenor.ElleNorMod;
import ellenor.init.ElleNorModEntities;

/**
 * Holds one watcher event, given through its saved data. The renderer and the client effects read
 * the event and its phase; the server side only runs the door chase's lavender loop and grab.
 */
public class BipedalStalkerEntity extends Monster {

	/**
	 * Event ids travel to clients through DATA_EVENT and are saved as BipedalEvent, so they must
	 * not be renumbered.
	 */
	public static final int EVENT_NONE = 0;
	public static final int EVENT_DISTANT_WATCHER = 1;
	public static final int EVENT_PEEKING = 2;
	public static final int EVENT_WINDOW_WATCHER = 3;
	public static final int EVENT_HIGH_WINDOW_WATCHER = 4;
	public static final int EVENT_STAIRS_WATCHER = 5;
	public static final int EVENT_LADDER_TRAPDOOR = 6;
	public static final int EVENT_DOOR_HAND = 7;
	public static final int EVENT_DOOR_CHASE = 8;

	private static final EntityDataAccessor<Integer> DATA_EVENT = SynchedEntityData.m_135353_(BipedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Integer> DATA_PHASE = SynchedEntityData.m_135353_(BipedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * The value of f_19797_ when the phase was set; render timing subtracts it.
	 */
	private static final EntityDataAccessor<Integer> DATA_PHASE_START_TICK = SynchedEntityData.m_135353_(BipedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	/**
	 * Entity id of the grabbed player, or -1 when nobody is grabbed.
	 */
	private static final EntityDataAccessor<Integer> DATA_GRAB_TARGET = SynchedEntityData.m_135353_(BipedalStalkerEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> DATA_DOUBLE_DOOR = SynchedEntityData.m_135353_(BipedalStalkerEntity.class, EntityDataSerializers.f_135035_);

	/**
	 * Both the cut-off for lavender messages and the distance that maps to the full pitch of 1.0.
	 */
	private static final double DOOR_CHASE_LAVENDER_RANGE = 32.0D;
	/**
	 * Messages go out only on ticks where f_19797_ is a multiple of this, so a player in range is
	 * retuned every 10 ticks.
	 */
	private static final int DOOR_CHASE_LAVENDER_INTERVAL_TICKS = 10;
	private static final int DOOR_CHASE_GRAB_ESCAPE_PRESSES = 12;
	private static final double WINTER_STALKER_EVENT_CHANCE = 0.5D;
	private static final float STAIRS_RENDER_HIDE_DISTANCE = 1.5F;

	/**
	 * Static like the quadrupedal's encounter slot: one bipedal encounter for the whole server.
	 */
	private static UUID activeBipedalEncounterUUID;

	/**
	 * Saved as BipedalGrabTarget and resolved to DATA_GRAB_TARGET each server tick; it stays set
	 * while the player is away, so the grab shows again when they return.
	 */
	private UUID grabTargetUUID;
	/**
	 * The last mask from the grabbed player, so that only newly set bits are counted.
	 */
	private int grabInputMask = 0;
	/**
	 * Presses counted toward the escape; the count never decays and is reset only when the grab
	 * breaks.
	 */
	private int grabEscapePresses = 0;
	/**
	 * Players sent a playing lavender message, so each gets one stop message once phase 0 ends.
	 */
	private final Set<UUID> lavenderListeners = new HashSet<>();

	public BipedalStalkerEntity(PlayMessages.SpawnEntity packet, Level world) {
		this(ElleNorModEntities.BIPEDAL_STALKER.get(), world);
	}

	public BipedalStalkerEntity(EntityType<BipedalStalkerEntity> type, Level world) {
		super(type, world);
		this.f_21364_ = 0;
		this.m_21557_(true);
		this.m_21530_();
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		// Defaults until m_7378_ or setPhase changes them: no event, phase 0 from tick 0, nobody
		// grabbed (-1), single door.
		this.f_19804_.m_135372_(DATA_EVENT, EVENT_NONE);
		this.f_19804_.m_135372_(DATA_PHASE, 0);
		this.f_19804_.m_135372_(DATA_PHASE_START_TICK, 0);
		this.f_19804_.m_135372_(DATA_GRAB_TARGET, -1);
		this.f_19804_.m_135372_(DATA_DOUBLE_DOOR, false);
	}

	private int getEvent() {
		return this.f_19804_.m_135370_(DATA_EVENT);
	}

	private int getPhase() {
		return this.f_19804_.m_135370_(DATA_PHASE);
	}

	private void setPhase(int phase) {
		this.f_19804_.m_135381_(DATA_PHASE, phase);
		// Stamping the start tick restarts getRenderAnimationSeconds at 0 for the new phase.
		this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_);
	}

	public boolean isDistantWatcherEvent() {
		return getEvent() == EVENT_DISTANT_WATCHER;
	}

	public boolean isPeekingEvent() {
		return getEvent() == EVENT_PEEKING;
	}

	public boolean isWindowWatcherEvent() {
		return getEvent() == EVENT_WINDOW_WATCHER;
	}

	public boolean isHighWindowWatcherEvent() {
		return getEvent() == EVENT_HIGH_WINDOW_WATCHER;
	}

	public boolean isStairsWatcherEvent() {
		return getEvent() == EVENT_STAIRS_WATCHER;
	}

	public boolean isLadderTrapdoorEvent() {
		return getEvent() == EVENT_LADDER_TRAPDOOR;
	}

	public boolean isDoorHandEvent() {
		return getEvent() == EVENT_DOOR_HAND;
	}

	public boolean isDoorChaseEvent() {
		return getEvent() == EVENT_DOOR_CHASE;
	}

	public int getDoorChasePhase() {
		return getPhase();
	}

	public int getPeekingPhase() {
		return getPhase();
	}

	public int getWindowPhase() {
		return getPhase();
	}

	public int getLadderPhase() {
		return getPhase();
	}

	public int getDoorChaseGrabTargetId() {
		return this.f_19804_.m_135370_(DATA_GRAB_TARGET);
	}

	public boolean isDoorChaseGrabbing() {
		return getDoorChaseGrabTargetId() >= 0;
	}

	public boolean isDoorChaseDoubleDoor() {
		return this.f_19804_.m_135370_(DATA_DOUBLE_DOOR);
	}

	public String getRenderAnimationName() {
		// Order settles overlaps: a grab beats every event clip, and a door chase shows the rise
		// in phase 1 and the run in phase 2 but falls through to standing in phases 0 and 3.
		if (isDoorChaseGrabbing())
			return "player_grab";
		if (isDoorChaseEvent() && getPhase() == 1)
			return isDoorChaseDoubleDoor() ? "door_chase_rise_double" : "door_chase_rise_single";
		if (isDoorChaseEvent() && getPhase() == 2)
			return "run";
		// Peeking shows peek_hide only in phase 2 and peek in every other phase.
		if (isPeekingEvent())
			return getPhase() == 2 ? "peek_hide" : "peek";
		return "standing";
	}

	/**
	 * Seconds since the phase started, clamped at zero when the synced start is ahead of this
	 * side's counter.
	 */
	public float getRenderAnimationSeconds(float partialTicks) {
		int phaseStart = this.f_19804_.m_135370_(DATA_PHASE_START_TICK);
		// Example: start 100, counter 130 and partial 0.5 give 30.5 / 20 = 1.525 seconds.
		return Math.max(0.0F, (this.f_19797_ - phaseStart) + partialTicks) / 20.0F;
	}

	/**
	 * Reaches 1 a quarter second into phase 2, when the run has fully replaced the rise pose.
	 */
	public float getDoorChaseRiseToRunBlend(float partialTicks) {
		if (!isDoorChaseEvent() || getPhase() != 2)
			return 1.0F;
		// 0.1 seconds in gives 0.4; outside door chase phase 2 the run counts as fully blended.
		return Mth.m_14036_(getRenderAnimationSeconds(partialTicks) / 0.25F, 0.0F, 1.0F);
	}

	public double getDoorHandVisualHorizontalOffsetForFrame(float frame) {
		// Grows linearly to 0.35 at frame 12 and stays there: frame 6 gives 0.175, and negative
		// frames give 0.
		return 0.35D * Mth.m_14036_(frame / 12.0F, 0.0F, 1.0F);
	}

	public float getDoorHandHeadYawOffset() {
		// m_14177_ of m_6080_ minus f_20883_, held within -20 to 20, so a result of 50 becomes 20.
		return Mth.m_14036_(Mth.m_14177_(this.m_6080_() - this.f_20883_), -20.0F, 20.0F);
	}

	public float getStairsHideProgress(float partialTicks) {
		// Reads the phase without checking the event: 0 in phase 0, rising to 1 over half a second
		// in phase 1 (0.25 seconds gives 0.5), and 1 in any other phase.
		int phase = getPhase();
		if (phase == 0)
			return 0.0F;
		if (phase == 1)
			return Mth.m_14036_(getRenderAnimationSeconds(partialTicks) / 0.5F, 0.0F, 1.0F);
		return 1.0F;
	}

	public static float getStairsRenderHideDistance() {
		return STAIRS_RENDER_HIDE_DISTANCE;
	}

	public double getLadderVerticalOffset(float partialTicks) {
		if (!isLadderTrapdoorEvent() || getPhase() != 2)
			return 0.0D;
		// Sinks 2 per second and is capped at 3 after 1.5 seconds: 0.5 seconds gives -1.0.
		return -Math.min(getRenderAnimationSeconds(partialTicks) * 2.0F, 3.0F);
	}

	public static boolean hasActiveBipedalEncounter(MinecraftServer server) {
		// Searches every level for the claimed UUID; it counts only if that entity is alive and
		// still has an event.
		boolean active = false;
		if (activeBipedalEncounterUUID != null) {
			for (ServerLevel lvl : server.m_129785_()) {
				Entity e = lvl.m_8791_(activeBipedalEncounterUUID);
				if (e instanceof BipedalStalkerEntity bipedal && bipedal.m_6084_() && bipedal.getEvent() != EVENT_NONE)
					active = true;
			}
		}
		// A stale UUID is cleared here, as the quadrupedal's check does.
		if (!active)
			activeBipedalEncounterUUID = null;
		return active;
	}

	public static boolean passesWinterStalkerEventRoll(ServerPlayer player) {
		return player.m_217043_().m_188500_() < WINTER_STALKER_EVENT_CHANCE;
	}

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Only the server resolves the grab and sends lavender messages; clients only read the
		// synced slots.
		if (!this.m_9236_().f_46443_ && this.m_9236_() instanceof ServerLevel level) {
			// A target that is offline or in another level publishes -1, so isDoorChaseGrabbing
			// turns false, while grabTargetUUID is kept.
			ServerPlayer grabbed = this.grabTargetUUID == null ? null : level.m_7654_().m_6846_().m_11259_(this.grabTargetUUID);
			this.f_19804_.m_135381_(DATA_GRAB_TARGET, grabbed != null && grabbed.m_284548_() == level ? grabbed.m_19879_() : -1);
			tickDoorChaseLavender(level);
		}
	}

	private void tickDoorChaseLavender(ServerLevel level) {
		// Only door chase phase 0 sends playing messages; any other event or phase sends stops if
		// listeners remain.
		if (isDoorChaseEvent() && getPhase() == 0) {
			if (this.f_19797_ % DOOR_CHASE_LAVENDER_INTERVAL_TICKS != 0)
				return;
			// Players in another level or beyond 32 blocks get no message, but if already listed
			// they stay listed and still receive the stop.
			for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
				if (player.m_284548_() != level)
					continue;
				double distance = player.m_20270_(this);
				if (distance > DOOR_CHASE_LAVENDER_RANGE)
					continue;
				// Farther players hear the loop slightly higher, from 0.8 up to 1.0 at the edge.
				float pitch = 0.8F + 0.2F * Mth.m_14036_((float) (distance / DOOR_CHASE_LAVENDER_RANGE), 0.0F, 1.0F);
				// Example: 16 blocks away gives 0.8 + 0.2 x 0.5 = 0.9.
				ElleNorMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ElleNorMod.DoorChaseLavenderSoundMessage(this.m_19879_(), true, pitch));
				this.lavenderListeners.add(player.m_20148_());
			}
		} else if (!this.lavenderListeners.isEmpty()) {
			// Every listener still online gets one stop with pitch 1.0 and offline ones are
			// skipped; clearing makes this happen once, and since the set lives only in memory, a
			// reloaded entity starts with nobody listed.
			for (UUID listener : this.lavenderListeners) {
				ServerPlayer player = level.m_7654_().m_6846_().m_11259_(listener);
				if (player != null)
					ElleNorMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> player), new ElleNorMod.DoorChaseLavenderSoundMessage(this.m_19879_(), false, 1.0F));
			}
			this.lavenderListeners.clear();
		}
	}

	/**
	 * Counts each key newly pressed by the grabbed player; enough presses break the grab.
	 */
	public void handleGrabInput(ServerPlayer sender, int inputMask) {
		// Input from anyone but the saved target is ignored, even when the message names this
		// entity's id.
		if (this.grabTargetUUID == null || !this.grabTargetUUID.equals(sender.m_20148_()))
			return;
		// Only bits set now but not in the last mask count: last 0b00011 and now 0b00110 adds 1,
		// so a key held across messages counts once.
		this.grabEscapePresses += Integer.bitCount(inputMask & ~this.grabInputMask);
		this.grabInputMask = inputMask;
		if (this.grabEscapePresses >= DOOR_CHASE_GRAB_ESCAPE_PRESSES) {
			this.grabTargetUUID = null;
			this.grabInputMask = 0;
			this.grabEscapePresses = 0;
			this.f_19804_.m_135381_(DATA_GRAB_TARGET, -1);
			// Breaking the grab clears all grab state, publishes -1 and moves to phase 3 with a
			// fresh start tick.
			setPhase(3);
		}
	}

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128405_("BipedalEvent", getEvent());
		tag.m_128405_("BipedalPhase", getPhase());
		// Stores elapsed ticks, not the start tick, because the start is measured on this
		// instance's f_19797_: counter 130 and start 100 save 30, and m_7378_ places the start 30
		// below the loading instance's counter.
		tag.m_128405_("BipedalPhaseElapsed", Math.max(0, this.f_19797_ - this.f_19804_.m_135370_(DATA_PHASE_START_TICK)));
		tag.m_128379_("BipedalDoubleDoor", isDoorChaseDoubleDoor());
		// The target is written only while set, so an entity saved with nobody grabbed loads with
		// grabTargetUUID null.
		if (this.grabTargetUUID != null)
			tag.m_128362_("BipedalGrabTarget", this.grabTargetUUID);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		this.f_19804_.m_135381_(DATA_EVENT, tag.m_128451_("BipedalEvent"));
		// The phase is set directly rather than through setPhase, so the start tick comes from the
		// saved elapsed count.
		this.f_19804_.m_135381_(DATA_PHASE, tag.m_128451_("BipedalPhase"));
		this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_ - tag.m_128451_("BipedalPhaseElapsed"));
		this.f_19804_.m_135381_(DATA_DOUBLE_DOOR, tag.m_128471_("BipedalDoubleDoor"));
		this.grabTargetUUID = tag.m_128403_("BipedalGrabTarget") ? tag.m_128342_("BipedalGrabTarget") : null;
		// Any loaded entity with an event takes the static slot, replacing whatever UUID the slot
		// held.
		if (getEvent() != EVENT_NONE)
			activeBipedalEncounterUUID = this.m_20148_();
	}

	/**
	 * Calling this static method forces class initialisation, which runs the static accessor
	 * definitions above.
	 */
	public static void init() {
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_()
				.m_22268_(Attributes.f_22279_, 0.3D)
				.m_22268_(Attributes.f_22276_, 400.0D)
				.m_22268_(Attributes.f_22284_, 0.0D)
				.m_22268_(Attributes.f_22281_, 0.0D)
				.m_22268_(Attributes.f_22277_, 128.0D)
				.m_22268_(Attributes.f_22278_, 1.0D);
	}
}
