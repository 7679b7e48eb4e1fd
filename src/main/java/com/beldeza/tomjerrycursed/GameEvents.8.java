package com.beldeza.tomjerrycursed;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.network.MissionTrackerPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.network.OpenJerryDefeatScreenPacket;
import com.beldeza.tomjerrycursed.util.SafeSurfacePositioning;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GameEvents {
    /**
     * Sequences are keyed weakly by level, so an unloaded level drops its entry without explicit
     * cleanup; at most one final sequence exists per level.
     */
    private static final Map<ServerLevel, FinalSequence> FINAL_SEQUENCES = new WeakHashMap<>();
    /**
     * At most one pending gray mouse entrance per level; removing the entry cancels it.
     */
    private static final Map<ServerLevel, GrayMouseEntrance> GRAY_MOUSE_ENTRANCES = new WeakHashMap<>();

    private static void syncMissionProgressForAll(ServerLevel level) {
        for (ServerPlayer participant : level.m_6907_()) {
            syncMissionProgress(participant);
        }
    }
    private static JerryAmigoEntity findAnyLivingJerry(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity jerry && jerry.m_6084_() && !jerry.isGrayMouse()) return jerry;
        }
        return null;
    }
    private static JerryAmigoEntity findAnyLivingGrayMouse(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity mouse && mouse.m_6084_() && mouse.isGrayMouse()) return mouse;
        }
        return null;
    }
    /**
     * Test helper: cancels any pending gray mouse entrance, then makes sure a living
     * gray mouse exists near the player and is tamed by them.
     */
    private static JerryAmigoEntity ensureGrayMouseCompanionForTest(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The entrance is removed before the mouse is set up, so the tick logic cannot run the
        // scripted entrance on top of the test companion.
        GrayMouseEntrance entrance = GRAY_MOUSE_ENTRANCES.remove(level);
        if (entrance != null && entrance.tomId != null) {
            Entity watcher = level.m_8791_(entrance.tomId);
            // The watching Tom spawned for the entrance is discarded with it; if it is already
            // gone the lookup yields null and nothing happens.
            if (watcher != null) watcher.m_146870_();
        }

        JerryAmigoEntity mouse = findAnyLivingGrayMouse(level);
        boolean newlyCreated = mouse == null;
        if (newlyCreated) {
            mouse = ModEntities.JERRY_AMIGO.get().m_20615_(level);
            if (mouse == null) return null;
            mouse.setGrayMouse(true);
            mouse.m_21530_();
        }
        // A mouse riding something other than this player is dismounted; one riding the player
        // stays mounted and, below, is not teleported.
        if (mouse.m_20159_() && mouse.m_20202_() != player) mouse.m_8127_();
        mouse.endForcedCheeseLure();
        mouse.setTrappedByCheeseTrap(false);
        mouse.m_7105_(true);
        mouse.m_21816_(player.m_20148_());
        mouse.m_21839_(false);
        if (newlyCreated) {
            // Only a freshly created mouse is healed to full and added to the level; an existing
            // one keeps its health.
            mouse.m_21153_(mouse.m_21233_());
            mouse.teleportSafelyNear(player);
            // If the level refuses the entity, null is returned and the persisted flags below are
            // not written.
            if (!level.m_7967_(mouse)) return null;
        } else if (!mouse.m_20159_()) {
            mouse.teleportSafelyNear(player);
        }

        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            // The introduced flag is set for every player in the level, not only the one the mouse
            // is tamed to.
            persisted.m_128379_("tomjerrycursed:gray_mouse_introduced", true);
            savePersistedData(participant, persisted);
            // Clears the mission tracker HUD for every participant.
            ModNetwork.sendToPlayer(participant, MissionTrackerPacket.cleared());
        }
        return mouse;
    }

    public static JerryAmigoEntity findAnyLivingJerryShared(ServerLevel level) {
        return findAnyLivingJerry(level);
    }

    public static TomMalditoEntity findAnyLivingTom(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof TomMalditoEntity tom && tom.m_6084_()) return tom;
        }
        return null;
    }

    public static SpikeGuardianEntity findAnyLivingSpike(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof SpikeGuardianEntity spike && spike.m_6084_()) return spike;
        }
        return null;
    }

    public static boolean isSpikeUnlocked(ServerLevel level) {
        return level.m_6907_().stream().anyMatch(player -> {
            CompoundTag persisted = getPersistedData(player);
            return persisted.m_128471_("tomjerrycursed:spike_unlocked")
                    || persisted.m_128471_("tomjerrycursed:mission_tom_defeated");
        });
    }

    /**
     * Finds the living Spike in any dimension, spawning one near the caller if none
     * lives in the caller's dimension, and optionally recalls it to the caller.
     */
    public static SpikeGuardianEntity recallSpike(ServerPlayer caller, boolean recallNow) {
        SpikeGuardianEntity spike = null;
        ServerLevel spikeLevel = null;
        for (ServerLevel candidate : caller.f_8924_.m_129785_()) {
            SpikeGuardianEntity found = findAnyLivingSpike(candidate);
            if (found != null) {
                // Only the first dimension holding a living Spike is used; the loop stops there,
                // so any further Spikes elsewhere are left untouched.
                spike = found;
                spikeLevel = candidate;
                break;
            }
        }
        // A Spike living in another dimension is discarded and a new one is spawned
        // in the caller's current dimension instead.
        if (spike != null && spikeLevel != caller.m_284548_()) {
            spike.m_146870_();
            spike = null;
        }
        // spawnSpikeNear returns an existing Spike in the caller's level first, so this never
        // creates a second one there.
        if (spike == null) spike = spawnSpikeNear(caller);
        // recallNow is ignored when spawning failed and spike is null.
        if (spike != null && recallNow) spike.recallTo(caller);
        return spike;
    }

    private static SpikeGuardianEntity spawnSpikeNear(ServerPlayer player) {
        SpikeGuardianEntity existing = findAnyLivingSpike(player.m_284548_());
        if (existing != null) return existing;
        SpikeGuardianEntity spike = ModEntities.SPIKE_GUARDIAN.get().m_20615_(player.m_284548_());
        if (spike == null) return null;
        // The search starts 1.5 blocks off the player on both X and Z so the Spike does not appear
        // inside them.
        BlockPos safe = SafeSurfacePositioning.findSurface(
                player.m_284548_(), spike, player.m_20185_() + 1.5D, player.m_20189_() + 1.5D, 0, 6, 24, false);
        // With no surface found the Spike is placed at the player's own block position.
        if (safe == null) safe = player.m_20183_();
        // Adding .5 centres the Spike on the block; it faces the player's yaw with zero pitch.
        spike.m_7678_(safe.m_123341_() + .5D, safe.m_123342_(), safe.m_123343_() + .5D, player.m_146908_(), 0F);
        spike.m_7105_(true);
        spike.m_21816_(player.m_20148_());
        spike.m_21530_();
        // On a refused spawn null is returned and the cinematic entrance is never started.
        if (!player.m_284548_().m_7967_(spike)) return null;
        spike.finishCinematicEntrance(player);
        return spike;
    }

    private static void grantGuardianTag(ServerPlayer player) {
        CompoundTag persisted = getPersistedData(player);
        // The granted flag makes this idempotent: the tag item is given at most once per player.
        if (persisted.m_128471_("tomjerrycursed:spike_tag_granted")) return;
        ItemStack tag = new ItemStack(ModItems.GUARDIAN_TAG.get());
        // When the inventory is full the item is dropped at the player instead of being lost.
        if (!player.m_150109_().m_36054_(tag)) player.m_36176_(tag, false);
        persisted.m_128379_("tomjerrycursed:spike_tag_granted", true);
        persisted.m_128379_("tomjerrycursed:spike_unlocked", true);
        savePersistedData(player, persisted);
    }
    /**
     * Returns true while a final sequence exists for the level, including after a forge completes;
     * returns false only when there is none.
     */
    private static boolean maintainFinalSequence(ServerLevel level) {
        FinalSequence sequence = FINAL_SEQUENCES.get(level);
        if (sequence == null) return false;

        Player ownerPlayer = level.m_46003_(sequence.ownerId);
        ServerPlayer activePlayer = ownerPlayer instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        // A dead, spectating or creative owner is replaced by the campaign host, and a creative
        // host is rejected too, so the finale only proceeds against a survival player.
        if (activePlayer == null || !activePlayer.m_6084_()
                || activePlayer.m_5833_() || activePlayer.m_7500_()) {
            activePlayer = findActiveCampaignHost(level);
            if (activePlayer != null && activePlayer.m_7500_()) activePlayer = null;
        }

        // Phase 1 ends once game time reaches endGameTime; if the forge cannot complete now, the
        // code falls through and keeps maintaining Tom.
        if (sequence.phase == 1 && level.m_46467_() >= sequence.endGameTime) {
            Entity forgingEntity = level.m_8791_(sequence.jerryId);
            JerryAmigoEntity forgingJerry = forgingEntity instanceof JerryAmigoEntity mouse
                    ? mouse : findAnyLivingJerry(level);
            if (activePlayer != null && forgingJerry != null
                    && forgingJerry.completeFinalForgeNow(activePlayer)) {
                syncMissionProgressForAll(level);
                return true;
            }
        }

        TomMalditoEntity tom = findAnyLivingTom(level);
        // Tom is recreated only when there is a valid player; with none, the sequence waits
        // without a Tom.
        if (tom == null && activePlayer != null) tom = createFinalTom(level, activePlayer);
        if (tom != null) {
            if (sequence.phase == 1) {
                if (!tom.isFinalPreparationActive()) {
                    // The countdown is at least 20 ticks, so an overdue sequence still gives Tom
                    // one second of preparation. For example, endGameTime 1000 at time 990 gives
                    // 20, not 10.
                    long remaining = Math.max(20L, sequence.endGameTime - level.m_46467_());
                    // The long is clamped before the int cast so a very distant end time cannot
                    // wrap negative.
                    tom.setFinalPreparation(sequence.ownerId, sequence.jerryId,
                            (int) Math.min(Integer.MAX_VALUE, remaining));
                }
            } else if (sequence.phase == 2 && !tom.isFinalBattleActive() && !tom.isFinalTransformationActive()) {
                tom.beginFinalBattle(sequence.ownerId, sequence.jerryId);
            }
        }

        // Resyncs mission progress once per second while the forge phase runs.
        if (sequence.phase == 1 && level.m_46467_() % 20L == 0L) {
            syncMissionProgressForAll(level);
        }
        return true;
    }
    private static boolean hasOtherLivingJerry(ServerLevel level, Entity joining) {
        // Gray mice and ordinary Jerrys are counted separately: a joining gray mouse only
        // conflicts with another living gray mouse. A non-Jerry entity counts as non-gray.
        boolean joiningIsGray = joining instanceof JerryAmigoEntity jerry && jerry.isGrayMouse();
        for (Entity entity : level.m_8583_()) {
            if (entity != joining && entity instanceof JerryAmigoEntity jerry
                    && jerry.m_6084_() && jerry.isGrayMouse() == joiningIsGray) return true;
        }
        return false;
    }

    private static boolean hasOtherLivingTom(ServerLevel level, Entity joining) {
        // Toms only conflict with a living Tom of the same cat variant; a non-Tom joining entity
        // is treated as variant 0.
        int joiningVariant = joining instanceof TomMalditoEntity tom ? tom.getCatVariant() : 0;
        for (Entity entity : level.m_8583_()) {
            if (entity != joining && entity instanceof TomMalditoEntity tom
                    && tom.m_6084_() && tom.getCatVariant() == joiningVariant) return true;
        }
        return false;
    }

    private static boolean hasOtherLivingSpike(ServerLevel level, Entity joining) {
        // Unlike the Jerry and Tom checks, Spike uniqueness is checked across every dimension on
        // the server.
        for (ServerLevel candidate : level.m_7654_().m_129785_()) {
            for (Entity entity : candidate.m_8583_()) {
                if (entity != joining && entity instanceof SpikeGuardianEntity spike && spike.m_6084_()) return true;
            }
        }
        return false;
    }

    private static boolean hasClosedRescueTrap(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof TrampaQuesoEntity trap && trap.m_6084_() && trap.isClosed()) return true;
        }
        return false;
    }

    private static boolean hasActiveJerryTask(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity jerry && jerry.m_6084_()
                    && !jerry.isGrayMouse() && jerry.hasActiveTaskEvent()) return true;
        }
        return false;
    }

    private static void setClock(ServerLevel level, long clock) {
        long dayTime = level.m_46468_();
        // Keeps the current day count and replaces only the time within the 24000-tick day. For
        // example, day time 50,300 with clock 1000 becomes 48,000 + 1000 = 49,000, which can move
        // the time backwards within the same day.
        level.m_8615_(dayTime - Math.floorMod(dayTime, 24_000L) + clock);
    }

    private static void clearModEntities(ServerLevel level, UUID owner, boolean removeEveryTom) {
        // Entities are collected first and discarded afterwards so the level's entity iteration is
        // not changed while it runs.
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity jerry && owner.equals(jerry.m_21805_())) toRemove.add(jerry);
            else if (entity instanceof TomMalditoEntity tom
                    && (removeEveryTom || owner.equals(tom.getHuntOwner()))) toRemove.add(tom);
            else if (entity instanceof TrampaQuesoEntity trap
                    && (trap.getOwnerId() == null || owner.equals(trap.getOwnerId()))) toRemove.add(trap);
            // Every Spike is removed whatever its owner, and this check is independent of the
            // chain above.
            if (entity instanceof SpikeGuardianEntity) toRemove.add(entity);
        }
        toRemove.forEach(Entity::m_146870_);
    }

    private static void clearAllCampaignEntities(ServerLevel level) {
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity || entity instanceof TomMalditoEntity
                    || entity instanceof SpikeGuardianEntity || entity instanceof TrampaQuesoEntity) toRemove.add(entity);
        }
        toRemove.forEach(Entity::m_146870_);
    }

    private static void removeNightHunters(ServerLevel level) {
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof TomMalditoEntity tom && tom.isNightHunter()) toRemove.add(tom);
            else if (entity instanceof TrampaQuesoEntity) toRemove.add(entity);
        }
        toRemove.forEach(Entity::m_146870_);
        // Clears any danger warning still shown by the remaining Jerrys.
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity jerry) jerry.clearDangerWarning();
        }
    }

    private static void removeAllToms(ServerLevel level) {
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof TomMalditoEntity) toRemove.add(entity);
        }
        toRemove.forEach(Entity::m_146870_);
    }

    private static void removeAllSpikes(ServerLevel level) {
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof SpikeGuardianEntity) toRemove.add(entity);
        }
        toRemove.forEach(Entity::m_146870_);
    }

    private static void removeAllTraps(ServerLevel level) {
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof TrampaQuesoEntity) toRemove.add(entity);
        }
        toRemove.forEach(Entity::m_146870_);
    }

    private static void removeHostileMobs(ServerLevel level) {
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            // Toms implement Enemy and are excluded so this sweep leaves the campaign's Tom in
            // place.
            if (entity instanceof Enemy && !(entity instanceof TomMalditoEntity)) toRemove.add(entity);
        }
        toRemove.forEach(Entity::m_146870_);
    }

    private static CompoundTag getPersistedData(ServerPlayer player) {
        // Data lives under the standard PlayerPersisted compound, which is kept across death and
        // respawn. The getter returns an empty tag when the key is absent, so saving it back is
        // required for new data to stick.
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    private static void clearCampaignProgress(CompoundTag persisted) {
        persisted.m_128473_("tomjerrycursed:received_jerry");
        persisted.m_128473_("tomjerrycursed:last_hunt_night");
        persisted.m_128473_("tomjerrycursed:jerry_defeated");
        persisted.m_128473_("tomjerrycursed:can_revive_jerry");
        // A reset restores three revives and writes the current defeat-state version, so migration
        // will not run again on the cleared data.
        persisted.m_128405_("tomjerrycursed:revives_left", 3);
        persisted.m_128405_("tomjerrycursed:defeat_state_version", 2);
        persisted.m_128473_("tomjerrycursed:heart_penalty");
        persisted.m_128473_("tomjerrycursed:nights_survived");
        persisted.m_128473_("tomjerrycursed:last_day_event_stage");
        persisted.m_128473_("tomjerrycursed:chronological_event");
        persisted.m_128473_("tomjerrycursed:gray_mouse_introduced");
        persisted.m_128473_("tomjerrycursed:mission_fed_jerry");
        persisted.m_128473_("tomjerrycursed:mission_equipped_armor");
        persisted.m_128473_("tomjerrycursed:mission_crafted_armor");
        persisted.m_128473_("tomjerrycursed:mission_fort_blocks");
        persisted.m_128473_("tomjerrycursed:mission_tom_defeated");
        persisted.m_128473_("tomjerrycursed:spike_unlocked");
        persisted.m_128473_("tomjerrycursed:spike_tag_granted");
    }

    private static void migrateDefeatState(ServerPlayer player, CompoundTag persisted) {
        // Saves at version 2 or later are left as they are; migration runs at most once per
        // player.
        if (persisted.m_128451_("tomjerrycursed:defeat_state_version") >= 2) return;

        if (persisted.m_128471_("tomjerrycursed:jerry_defeated")
                && persisted.m_128471_("tomjerrycursed:can_revive_jerry")) {
            // An older save with a revivable defeat gets one extra revive, capped at three.
            int legacyRemaining = persisted.m_128425_("tomjerrycursed:revives_left", 3)
                    ? persisted.m_128451_("tomjerrycursed:revives_left") : 0;
            persisted.m_128405_("tomjerrycursed:revives_left", Math.min(3, legacyRemaining + 1));
        } else if (!persisted.m_128425_("tomjerrycursed:revives_left", 3)) {
            persisted.m_128405_("tomjerrycursed:revives_left", 3);
        }
        persisted.m_128405_("tomjerrycursed:defeat_state_version", 2);
        savePersistedData(player, persisted);
    }

    private static int getAvailableRevives(CompoundTag persisted) {
        // A missing value means a full three revives; any stored value is clamped into 0..3.
        int available = persisted.m_128425_("tomjerrycursed:revives_left", 3)
                ? persisted.m_128451_("tomjerrycursed:revives_left") : 3;
        return Mth.m_14045_(available, 0, 3);
    }

    private static void sendDefeatScreen(ServerPlayer player, CompoundTag persisted) {
        int available = getAvailableRevives(persisted);
        ModNetwork.sendToPlayer(player, new OpenJerryDefeatScreenPacket(
                Math.max(0, available - 1), available > 1));
    }
    private static void savePersistedData(ServerPlayer player, CompoundTag persisted) {
        // The compound must be put back under PlayerPersisted for getPersistedData to see the
        // change.
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    private record MissionState(
            int nightsSurvived,
            boolean fedJerry,
            boolean equippedArmor,
            int fortBlocks,
            boolean tomDefeated) {
    }

    private static final class DayStalkingState {
        private long worldDay;
        private int campaignDay;
        /**
         * A bit set of the stalking events already completed on the tracked day.
         */
        private int completedMask;

        private DayStalkingState(long worldDay, int campaignDay) {
            this.worldDay = worldDay;
            this.campaignDay = campaignDay;
        }
    }


    private static final class DayTriadMinigame {
        private final UUID ownerId;
        private final UUID jerryId;
        private final List<UUID> catIds = new ArrayList<>();
        private int phase;
        private int ticks;
        private DayTriadMinigame(UUID ownerId, UUID jerryId) { this.ownerId = ownerId; this.jerryId = jerryId; }
    }

    private static final class DayStoryEvent {
        private final UUID ownerId;
        private final UUID jerryId;
        private final List<UUID> cheeseIds;
        private final BlockPos giantCheesePos;
        private final int stage;
        private int index;
        private int ticks;
        private int giantEatingTicks;

        private DayStoryEvent(UUID ownerId, UUID jerryId, List<UUID> cheeseIds,
                              BlockPos giantCheesePos, int stage) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
            this.cheeseIds = cheeseIds;
            this.giantCheesePos = giantCheesePos;
            this.stage = stage;
        }
    }

    private static final class PendingHunt {
        private final UUID ownerId;
        private final UUID jerryId;
        private int ticks;

        private PendingHunt(UUID ownerId, UUID jerryId, int ticks) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
            this.ticks = ticks;
        }
    }

    private static final class DayThreeYarnEvent {
        private final UUID ownerId;
        private final UUID jerryId;
        private final UUID tomId;
        private int ticks;
        private int phase;
        private DayThreeYarnEvent(UUID ownerId, UUID jerryId, UUID tomId) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
            this.tomId = tomId;
        }
    }

    private static final class FinalSequence {
        private final UUID ownerId;
        private final UUID jerryId;
        /**
         * Absolute game time at which phase 1 (the forge) is due to finish.
         */
        private final long endGameTime;
        private final int phase;
        private FinalSequence(UUID ownerId, UUID jerryId, long endGameTime, int phase) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
            this.endGameTime = endGameTime;
            this.phase = phase;
        }
    }

    private static final class SpikeEntrance {
        private UUID ownerId;
        private final UUID jerryId;
        private UUID tomId;
        private UUID spikeId;
        private UUID grayMouseId;
        private int phase;
        private int ticks;
        private final List<UUID> cheeseIds = new ArrayList<>();
        private int cheeseIndex;
        private int cheesePauseTicks;
        private boolean finale;
        private Vec3 fleeOrigin;


        private SpikeEntrance(UUID ownerId, UUID jerryId, int phase, int ticks) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
            this.phase = phase;
            this.ticks = ticks;
        }
    }

    private static final class GrayMouseEntrance {
        private final UUID ownerId;
        private final UUID mouseId;
        private UUID trapId;
        private final UUID tomId;
        private int ticks;

        private GrayMouseEntrance(UUID ownerId, UUID mouseId, UUID trapId, UUID tomId, int ticks) {
            this.ownerId = ownerId;
            this.mouseId = mouseId;
            this.trapId = trapId;
            this.tomId = tomId;
            this.ticks = ticks;
        }
    }

    private static final class CorruptedTomReturn {
        private final UUID ownerId;
        private final UUID jerryId;
        private int ticks;

        private CorruptedTomReturn(UUID ownerId, UUID jerryId, int ticks) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
            this.ticks = ticks;
        }
    }
}
