package ellenor.entity;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "stalker_remodeled")
public class QuadrupedalStalkerEntity extends Monster {

    private static final EntityDataAccessor<Boolean> DATA_ENCOUNTER_ACTIVE =
        SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_PHASE =
        SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> DATA_PHASE_START_TICK =
        SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DATA_WALL_CLIMBING =
        SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> DATA_WALL_CLIMB_START_TICK =
        SynchedEntityData.m_135353_(QuadrupedalStalkerEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Long.MIN_VALUE means no attempt has been scheduled yet, and Long.MAX_VALUE means an
     * encounter is running. Any other value is the game time of the next attempt.
     */
    private static long nextEncounterAttemptGameTime = Long.MIN_VALUE;
    private static UUID activeEncounterUUID = null;
    private static UUID activeDoorLureUUID = null;
    private static final Map<UUID, PendingCaveSequence> pendingCaveSequences = new HashMap<>();
    private UUID encounterTargetUUID = null;
    private int encounterStartTick = 0;
    private int chaseStartTick = 0;
    private BlockPos doorLurePrimaryDoor = null;
    private BlockPos doorLureSecondaryDoor = null;
    private Set<Long> doorLureInteriorRegion = Set.of();
    private int doorLureStartTick = 0;
    private boolean doorLureReminderPlayed = false;
    private int cavePeekStartTick = 0;
    private boolean cavePeekSeenBeforeAtTrigger = false;
    private boolean cavePeekShouldScheduleFollowup = false;
    private BlockPos cavePeekCoverPos = null;
    private Direction cavePeekFrontDir = null;
    private boolean caveChaseMode = false;

    /**
     * A queued cave warning and chase, keyed in pendingCaveSequences by player UUID. While any
     * entry exists, the random scheduler stays idle.
     */
    private static final class PendingCaveSequence {
        final ResourceKey<Level> dimension;
        long warningStartGameTime;
        long chaseSpawnGameTime;
        long nextSpacePrecheckGameTime;
        boolean warningStarted;
        boolean warningCompleted;
        BlockPos lastWarningPlayerBlock;
        BlockPos lastFullSpaceProbePlayerBlock;
        /**
         * This is Long.MIN_VALUE / 2, far in the past, so the first probe is due at once.
         * Subtracting it from a non-negative now cannot overflow a long.
         */
        long lastFullSpaceProbeGameTime = -4611686018427387904L;
        boolean testSequence;

        PendingCaveSequence(ResourceKey<Level> dimension, long warningStartGameTime, long chaseSpawnGameTime) {
            this.dimension = dimension;
            this.warningStartGameTime = warningStartGameTime;
            this.chaseSpawnGameTime = chaseSpawnGameTime;
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so the scheduler advances once per server tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        ServerLevel overworld = server.m_129783_();
        long now = overworld.m_46467_();

        // Pending cave sequences advance before the early return below, so they keep running even
        // on ticks the cave peeker scheduler claims.
        tickPendingCaveSequences(server, now);

        if (tickNaturalCavePeekerScheduler(server, now)) {
            return;
        }

        boolean mainActive = hasActiveMainEncounter(server);
        boolean doorLureActive = hasActiveDoorLure(server);

        // This check must come before the MIN_VALUE check. Once the running encounter ends, the
        // MAX_VALUE marker is replaced with an 18000–24000 tick cooldown, which is 15–20 minutes
        // at 20 ticks per second.
        if (!mainActive && nextEncounterAttemptGameTime == Long.MAX_VALUE) {
            nextEncounterAttemptGameTime = now + randomDelay(overworld, 18000L, 24000L);
        }
        // The first schedule after start-up waits 21600–26400 ticks.
        if (nextEncounterAttemptGameTime == Long.MIN_VALUE) {
            nextEncounterAttemptGameTime = now + randomDelay(overworld, 21600L, 26400L);
        }

        // Only one stalker event may run at a time. That covers a main encounter, a door lure, a
        // queued cave sequence, or a bipedal encounter.
        if (mainActive
            || doorLureActive
            || !pendingCaveSequences.isEmpty()
            || now < nextEncounterAttemptGameTime
            || BipedalStalkerEntity.hasActiveBipedalEncounter(server)) return;

        List<ServerPlayer> candidates = new ArrayList<>();
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (player.m_6084_() && !player.m_5833_()) {
                candidates.add(player);
            }
        }
        if (candidates.isEmpty()) return;

        // The target is picked uniformly from the living candidates that pass the m_5833_ check.
        ServerPlayer target = candidates.get(overworld.f_46441_.m_188503_(candidates.size()));
        // A failed event roll waits a full cooldown again. A failed spawn, further down, retries
        // after only 3600 ticks.
        if (!BipedalStalkerEntity.passesWinterStalkerEventRoll(target)) {
            nextEncounterAttemptGameTime = now + randomDelay(overworld, 18000L, 24000L);
            return;
        }
        QuadrupedalStalkerEntity stalker = trySpawnEncounter(target);
        if (stalker != null) {
            activeEncounterUUID = stalker.m_20148_();
            // The marker stops further attempts until hasActiveMainEncounter turns false.
            nextEncounterAttemptGameTime = Long.MAX_VALUE;
        } else {
            nextEncounterAttemptGameTime = now + 3600L;
        }
    }

    /**
     * Each subcommand returns 0 and an error message when it refuses, and 1 on success. None of
     * them touches nextEncounterAttemptGameTime.
     */
    public static void addEventSubcommands(LiteralArgumentBuilder<CommandSourceStack> root) {
        root.then(Commands.m_82127_("quadrupedal").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            MinecraftServer server = context.getSource().m_81377_();
            if (hasActiveEncounter(server) || BipedalStalkerEntity.hasActiveBipedalEncounter(server)) {
                context.getSource().m_81352_(Component.m_237113_("Another Stalker encounter is already active."));
                return 0;
            }
            QuadrupedalStalkerEntity stalker = trySpawnEncounter(player);
            if (stalker == null) {
                context.getSource().m_81352_(Component.m_237113_("No suitable Quadrupedal spawn position found."));
                return 0;
            }
            activeEncounterUUID = stalker.m_20148_();
            context.getSource().m_288197_(() -> Component.m_237113_("Quadrupedal Stalker encounter spawned."), false);
            return 1;
        }));
        root.then(Commands.m_82127_("cavepeek").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            MinecraftServer server = context.getSource().m_81377_();
            // The cave test runs before the active-encounter test, so a player outside a cave
            // always gets the cave message.
            if (!isActuallyInCave(player)) {
                context.getSource().m_81352_(Component.m_237113_("Cave Peek requires an underground cave."));
                return 0;
            }
            if (hasActiveEncounter(server) || BipedalStalkerEntity.hasActiveBipedalEncounter(server)) {
                context.getSource().m_81352_(Component.m_237113_("Another Stalker encounter is already active."));
                return 0;
            }
            QuadrupedalStalkerEntity peeker = trySpawnCavePeeker(player, true);
            if (peeker == null) {
                context.getSource().m_81352_(Component.m_237113_("No suitable Cave Peek position found nearby."));
                return 0;
            }
            activeEncounterUUID = peeker.m_20148_();
            context.getSource().m_288197_(() -> Component.m_237113_("Cave Peek encounter spawned."), false);
            return 1;
        }));
        root.then(Commands.m_82127_("cavechase").executes(context -> {
            ServerPlayer player = context.getSource().m_81375_();
            if (!isActuallyInCave(player)) {
                context.getSource().m_81352_(Component.m_237113_("Cave Chase requires an underground cave."));
                return 0;
            }
            MinecraftServer server = context.getSource().m_81377_();
            if (hasActiveEncounter(server) || BipedalStalkerEntity.hasActiveBipedalEncounter(server)) {
                context.getSource().m_81352_(Component.m_237113_("Another Stalker encounter is already active."));
                return 0;
            }
            long now = server.m_129783_().m_46467_();
            // The chase is due 400 ticks after the warning starts. put replaces any sequence
            // already queued for this player.
            PendingCaveSequence testSequence = new PendingCaveSequence(
                player.m_284548_().m_46472_(),
                now,
                now + 400L
            );
            // The sequence is not registered in activeEncounterUUID. Only the non-empty pending
            // map keeps the scheduler idle.
            testSequence.testSequence = true;
            pendingCaveSequences.put(player.m_20148_(), testSequence);
            context.getSource().m_288197_(() -> Component.m_237113_("Cave Chase encounter queued."), false);
            return 1;
        }));
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("QuadrupedalEncounterActive", isEncounterActive());
        tag.m_128405_("QuadrupedalPhase", getEncounterPhase());
        // Timers are saved as elapsed ticks, not start ticks, so load can rebuild each start as
        // f_19797_ minus the elapsed count. Clamping to 0 keeps a start ahead of f_19797_ from
        // saving a negative value.
        tag.m_128405_("QuadrupedalPhaseElapsed", Math.max(0, this.f_19797_ - this.f_19804_.m_135370_(DATA_PHASE_START_TICK)));
        tag.m_128405_("QuadrupedalEncounterElapsed", Math.max(0, this.f_19797_ - this.encounterStartTick));
        tag.m_128405_("QuadrupedalChaseElapsed", Math.max(0, this.f_19797_ - this.chaseStartTick));
        tag.m_128379_("QuadrupedalWallClimbing", isWallClimbing());
        tag.m_128379_("QuadrupedalCaveChase", this.caveChaseMode);
        tag.m_128379_("QuadrupedalCaveSeenBeforeAtTrigger", this.cavePeekSeenBeforeAtTrigger);
        tag.m_128379_("QuadrupedalCaveScheduleFollowup", this.cavePeekShouldScheduleFollowup);
        if (this.cavePeekCoverPos != null) {
            tag.m_128356_("QuadrupedalCaveCover", this.cavePeekCoverPos.m_121878_());
        }
        if (this.cavePeekFrontDir != null) {
            tag.m_128405_("QuadrupedalCaveFront", this.cavePeekFrontDir.ordinal());
        }
        tag.m_128405_("QuadrupedalWallClimbElapsed",
            Math.max(0, this.f_19797_ - this.f_19804_.m_135370_(DATA_WALL_CLIMB_START_TICK)));
        if (this.encounterTargetUUID != null) {
            tag.m_128362_("QuadrupedalTarget", this.encounterTargetUUID);
        }
        // Door lure fields are written only in phase 5. The interior region is never written, and
        // load resets it to empty.
        if (getEncounterPhase() == 5) {
            tag.m_128405_("QuadrupedalDoorLureElapsed", Math.max(0, this.f_19797_ - this.doorLureStartTick));
            tag.m_128379_("QuadrupedalDoorLureReminder", this.doorLureReminderPlayed);
            if (this.doorLurePrimaryDoor != null) {
                tag.m_128356_("QuadrupedalDoorLurePrimary", this.doorLurePrimaryDoor.m_121878_());
            }
            if (this.doorLureSecondaryDoor != null) {
                tag.m_128356_("QuadrupedalDoorLureSecondary", this.doorLureSecondaryDoor.m_121878_());
            }
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without the active flag, none of the encounter state is restored and no static UUID is
        // claimed.
        if (!tag.m_128471_("QuadrupedalEncounterActive")) return;

        this.f_19804_.m_135381_(DATA_ENCOUNTER_ACTIVE, true);
        this.f_19804_.m_135381_(DATA_PHASE, tag.m_128451_("QuadrupedalPhase"));
        // A phase-5 entity claims the door lure slot. Every other phase claims the main encounter
        // slot, so each load overwrites any UUID held there.
        if (getEncounterPhase() == 5) {
            activeDoorLureUUID = this.m_20148_();
        } else {
            activeEncounterUUID = this.m_20148_();
        }
        this.f_19804_.m_135381_(DATA_PHASE_START_TICK, this.f_19797_ - tag.m_128451_("QuadrupedalPhaseElapsed"));
        this.encounterStartTick = this.f_19797_ - tag.m_128451_("QuadrupedalEncounterElapsed");
        this.chaseStartTick = this.f_19797_ - tag.m_128451_("QuadrupedalChaseElapsed");
        this.f_19804_.m_135381_(DATA_WALL_CLIMBING, tag.m_128471_("QuadrupedalWallClimbing"));
        this.f_19804_.m_135381_(DATA_WALL_CLIMB_START_TICK, this.f_19797_ - tag.m_128451_("QuadrupedalWallClimbElapsed"));
        this.caveChaseMode = tag.m_128471_("QuadrupedalCaveChase");
        this.cavePeekSeenBeforeAtTrigger = tag.m_128471_("QuadrupedalCaveSeenBeforeAtTrigger");
        this.cavePeekShouldScheduleFollowup = tag.m_128471_("QuadrupedalCaveScheduleFollowup");
        if (tag.m_128441_("QuadrupedalCaveCover")) {
            this.cavePeekCoverPos = BlockPos.m_122022_(tag.m_128454_("QuadrupedalCaveCover"));
        }
        if (tag.m_128441_("QuadrupedalCaveFront")) {
            // floorMod keeps a corrupt ordinal in range. With 6 directions, 7 maps to 1 and -1
            // maps to 5.
            this.cavePeekFrontDir = Direction.values()[Math.floorMod(tag.m_128451_("QuadrupedalCaveFront"), Direction.values().length)];
        }
        if (tag.m_128403_("QuadrupedalTarget")) {
            this.encounterTargetUUID = tag.m_128342_("QuadrupedalTarget");
        }
        if (getEncounterPhase() == 5) {
            this.doorLureStartTick = this.f_19797_ - tag.m_128451_("QuadrupedalDoorLureElapsed");
            this.doorLureReminderPlayed = tag.m_128471_("QuadrupedalDoorLureReminder");
            if (tag.m_128441_("QuadrupedalDoorLurePrimary")) {
                this.doorLurePrimaryDoor = BlockPos.m_122022_(tag.m_128454_("QuadrupedalDoorLurePrimary"));
            }
            if (tag.m_128441_("QuadrupedalDoorLureSecondary")) {
                this.doorLureSecondaryDoor = BlockPos.m_122022_(tag.m_128454_("QuadrupedalDoorLureSecondary"));
            }
            this.doorLureInteriorRegion = Set.of();
            this.m_21557_(true);
            this.m_20242_(false);
            this.f_19794_ = false;
        } else if (getEncounterPhase() == 6 || getEncounterPhase() == 7 || getEncounterPhase() == 8) {
            // The cave peek phases have no timer of their own, so this reuses the phase elapsed
            // value.
            this.cavePeekStartTick = this.f_19797_ - tag.m_128451_("QuadrupedalPhaseElapsed");
            this.m_21557_(true);
            this.m_20242_(true);
            this.f_19794_ = true;
        } else if (getEncounterPhase() == 4) {
            this.m_21557_(false);
            this.m_20242_(isWallClimbing());
            this.f_19794_ = false;
            // The attribute instance can be absent, hence the check. The value matches the base
            // speed in createAttributes.
            if (this.m_21051_(Attributes.f_22279_) != null) {
                this.m_21051_(Attributes.f_22279_).m_22100_(0.5142857142857142);
            }
        } else {
            this.m_21557_(false);
            if (getEncounterPhase() == 1) {
                this.m_274367_(1.05F);
            }
        }
    }

    /**
     * Calling this static method forces class initialisation, which runs the static accessor
     * definitions above.
     */
    public static void init() {}

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22279_, 0.5142857142857142)
                .m_22268_(Attributes.f_22276_, 400.0)
                .m_22268_(Attributes.f_22284_, 0.0)
                .m_22268_(Attributes.f_22281_, 0.0)
                .m_22268_(Attributes.f_22277_, 128.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }
}
