/*
 * Runs a scripted Tom and Jerry horror campaign on the server through Forge event callbacks. It
 * blocks ordinary hostile mobs and refuses a second living Jerry, gray mouse, Tom of the same cat
 * variant or Spike. Each player's progress is kept in a "PlayerPersisted" compound that is merged
 * across everyone in the level. onLevelTick drives everything: it freezes the level while any
 * player owes a defeat choice, then lets the first running exclusive sequence (Spike entrance,
 * triad minigame, corrupted Tom return, final sequence, yarn event) consume the tick, and
 * otherwise runs night hunts or daytime story beats according to the clock. Each sequence is a
 * small mutable state object in a per-level weak map that holds entity UUIDs, which are looked up
 * again every tick, so a vanished entity ends or redirects the sequence; public start, test and
 * callback methods reset or seed these maps.
 */
package com.beldeza.tomjerrycursed;

import com.beldeza.tomjerrycursed.block.ModBlocks;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.CameraShakePacket;
import com.beldeza.tomjerrycursed.network.CloseJerryDefeatScreenPacket;
import com.beldeza.tomjerrycursed.network.HorrorAtmospherePacket;
import com.beldeza.tomjerrycursed.network.MissionCompletedPacket;
import com.beldeza.tomjerrycursed.network.MissionProgressPacket;
import com.beldeza.tomjerrycursed.network.MissionTrackerPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.network.OpenJerryDefeatScreenPacket;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;
import com.beldeza.tomjerrycursed.util.ModRandom;
import com.beldeza.tomjerrycursed.util.SafeSurfacePositioning;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = TomJerryCursed.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GameEvents {

    /**
     * Per-level record of which daytime scare moments have already fired. tickDayStalking clears
     * completedMask whenever the world day or the campaign day it was recorded for changes, so
     * each moment can fire at most once per world day.
     */
    private static final class DayStalkingState {
        private long worldDay;
        private int campaignDay;
        /**
         * Bit i stands for dayMoments[i] in tickDayStalking. The test helpers preset it: for
         * example, 3 marks the first two day-three moments as already done.
         */
        private int completedMask;

        private DayStalkingState(long worldDay, int campaignDay) {
            this.worldDay = worldDay;
            this.campaignDay = campaignDay;
        }
    }

    /**
     * Three-cat daytime scare run by tickDayTriadMinigame. phase and ticks form its state machine,
     * and the cats are looked up again by UUID on every tick.
     */
    private static final class DayTriadMinigame {
        private final UUID ownerId;
        private final UUID jerryId;
        /**
         * Holds only the cats that actually joined the level; spawnDayTriadMinigame throws the
         * whole attempt away unless all three are here.
         */
        private final List<UUID> catIds = new ArrayList<>();
        private int phase;
        private int ticks;

        private DayTriadMinigame(UUID ownerId, UUID jerryId) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
        }
    }

    /**
     * Cheese-trail story: Jerry walks to the dropped cheeses in list order, then eats the giant
     * cheese block, after which a daytime Tom is spawned next to him.
     */
    private static final class DayStoryEvent {
        private final UUID ownerId;
        private final UUID jerryId;
        private final List<UUID> cheeseIds;
        private final BlockPos giantCheesePos;
        private final int stage;
        /**
         * Index in cheeseIds of the next cheese Jerry must reach; a value at or past the list size
         * means the giant cheese phase has begun.
         */
        private int index;
        /**
         * Ticks since the story started. Above 2400 the story is cleaned up, which matches the
         * 2400-tick forced lure that createCheeseTrail gives Jerry.
         */
        private int ticks;
        /**
         * Ticks spent eating beside the giant cheese. A bite happens when it reaches 1, 21, 41, 61
         * and 81, and the block is removed at 100.
         */
        private int giantEatingTicks;

        private DayStoryEvent(UUID ownerId, UUID jerryId, List<UUID> cheeseIds, BlockPos giantCheesePos, int stage) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
            this.cheeseIds = cheeseIds;
            this.giantCheesePos = giantCheesePos;
            this.stage = stage;
        }
    }

    /**
     * Countdown before the night hunters spawn. scheduleHunt starts it at 60 ticks, the same
     * length as Jerry's danger warning, and tickPendingHunt lowers it once per tick.
     */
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

    /**
     * Yarn event state: phase 0 makes Jerry flee from Tom for 100 ticks, and phase 1 pins him in
     * place and drains his health until Tom reports that the yarn distracted him.
     */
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

    /**
     * Immutable; a phase change is made by putting a new instance in FINAL_SEQUENCES. Phase 1 is
     * the forge wait, which ends at endGameTime; in phase 2, the final battle, endGameTime only
     * holds the start time.
     */
    private static final class FinalSequence {
        private final UUID ownerId;
        private final UUID jerryId;
        private final long endGameTime;
        private final int phase;

        private FinalSequence(UUID ownerId, UUID jerryId, long endGameTime, int phase) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
            this.endGameTime = endGameTime;
            this.phase = phase;
        }
    }

    /**
     * State of the Spike cinematic run by tickSpikeEntrance. Phases 0 to 3 are the plain entrance
     * (territorial Tom, Spike arrives, strike, Tom flees). The negative phases are the finale
     * branch that starts from an existing fused Tom (bait, feeding, strike, devour, whistle
     * countdown). The finale rejoins the plain path at phase 1 once Spike is called.
     */
    private static final class SpikeEntrance {
        /**
         * Not final because tryCallSpikeForFinale hands the cinematic to whichever player calls
         * Spike during the countdown.
         */
        private UUID ownerId;
        private final UUID jerryId;
        private UUID tomId;
        private UUID spikeId;
        private UUID grayMouseId;
        private int phase;
        private int ticks;
        /**
         * Final-cheese bait placed in phase -3; the gray mouse eats these items in list order
         * during phase -6.
         */
        private final List<UUID> cheeseIds = new ArrayList<>();
        /**
         * Index of the next bait cheese to eat; a vanished cheese is skipped by raising it.
         */
        private int cheeseIndex;
        /**
         * Ticks the gray mouse must stand still after each bite; every bite sets it to 42.
         */
        private int cheesePauseTicks;
        /**
         * True when the entrance began from a transformed Tom. On finishing, the entrance then
         * also completes the defeat-Tom mission and records event 19.
         */
        private boolean finale;
        /**
         * Tom's position when Spike's strike landed; phase 3 waits until Tom is 45 blocks away
         * from it.
         */
        private Vec3 fleeOrigin;

        private SpikeEntrance(UUID ownerId, UUID jerryId, int phase, int ticks) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
            this.phase = phase;
            this.ticks = ticks;
        }
    }

    /**
     * Gray mouse introduction driven by tickGrayMouseEntrance. trapId can change because a lost
     * trap is found again or replaced while the introduction runs.
     */
    private static final class GrayMouseEntrance {
        private final UUID ownerId;
        private final UUID mouseId;
        private UUID trapId;
        /**
         * Tom who watches the scene; null when he could not be placed. He is discarded once ticks
         * runs out or when the mouse is claimed.
         */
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

    /**
     * Delay before a corrupted Tom spawns; every failed spawn attempt sets ticks back to 20, so
     * the return keeps retrying once a second.
     */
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

    /**
     * Campaign progress merged over every player in a level by getSharedMissionState: the highest
     * night count capped at 3, each flag ORed, and the fort block count capped at 1.
     */
    private record MissionState(
            int nightsSurvived,
            boolean fedJerry,
            boolean equippedArmor,
            int fortBlocks,
            boolean tomDefeated
    ) {
    }

    /**
     * Keys inside each player's "PlayerPersisted" compound; getPersistedData reads that compound
     * and savePersistedData writes it back.
     */
    private static final String HAS_RECEIVED_JERRY = "tomjerrycursed:received_jerry";
    private static final String LAST_HUNT_NIGHT = "tomjerrycursed:last_hunt_night";
    private static final String JERRY_DEFEATED = "tomjerrycursed:jerry_defeated";
    private static final String CAN_REVIVE_JERRY = "tomjerrycursed:can_revive_jerry";
    private static final String REVIVES_LEFT = "tomjerrycursed:revives_left";
    private static final String DEFEAT_STATE_VERSION = "tomjerrycursed:defeat_state_version";
    /**
     * migrateDefeatState upgrades, once, any save whose stored version is below this number.
     */
    private static final int CURRENT_DEFEAT_STATE_VERSION = 2;
    /**
     * Health points subtracted from the base maximum of 20; handleJerryDefeatChoice adds 6 per
     * revive, up to 18.
     */
    private static final String HEART_PENALTY = "tomjerrycursed:heart_penalty";
    private static final String NIGHTS_SURVIVED = "tomjerrycursed:nights_survived";
    private static final String LAST_DAY_EVENT_STAGE = "tomjerrycursed:last_day_event_stage";
    private static final String CHRONOLOGICAL_EVENT = "tomjerrycursed:chronological_event";
    private static final String GRAY_MOUSE_INTRODUCED = "tomjerrycursed:gray_mouse_introduced";
    private static final String MISSION_FED_JERRY = "tomjerrycursed:mission_fed_jerry";
    private static final String MISSION_EQUIPPED_ARMOR = "tomjerrycursed:mission_equipped_armor";
    private static final String MISSION_FORT_BLOCKS = "tomjerrycursed:mission_fort_blocks";
    private static final String MISSION_TOM_DEFEATED = "tomjerrycursed:mission_tom_defeated";
    private static final String SPIKE_UNLOCKED = "tomjerrycursed:spike_unlocked";
    private static final String SPIKE_TAG_GRANTED = "tomjerrycursed:spike_tag_granted";
    /**
     * Mission ids carried by MissionCompletedPacket; they are separate from the key strings above.
     */
    private static final int MISSION_FIRST_NIGHT = 0;
    private static final int MISSION_FEED_JERRY = 1;
    private static final int MISSION_ARMOR_JERRY = 2;
    private static final int MISSION_CHEESE_SHELTER = 3;
    private static final int MISSION_DEFEAT_TOM = 4;

    /**
     * Weak keys let a level that is unloaded drop out of these maps without explicit cleanup;
     * every map holds at most one event per level.
     *
     * Weak keys let an unloaded ServerLevel be collected without explicit cleanup. These maps are
     * not synchronized, so they must only be touched from the server thread.
     */
    private static final Set<ServerLevel> ACTIVE_HUNT_LEVELS = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * A level that is waiting out the 60-tick warning before a night wave; scheduleHunt refuses to
     * start a second one for the same level.
     */
    private static final Map<ServerLevel, PendingHunt> PENDING_HUNTS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayStoryEvent> DAY_STORY_EVENTS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayThreeYarnEvent> DAY_THREE_YARN_EVENTS = new WeakHashMap<>();
    /**
     * Weak keys let an unloaded ServerLevel be collected together with its pending cinematic.
     *
     * Sequences are keyed weakly by level, so an unloaded level drops its entry without explicit
     * cleanup; at most one final sequence exists per level.
     */
    private static final Map<ServerLevel, FinalSequence> FINAL_SEQUENCES = new WeakHashMap<>();
    private static final Map<ServerLevel, SpikeEntrance> SPIKE_ENTRANCES = new WeakHashMap<>();
    private static final Map<ServerLevel, GrayMouseEntrance> GRAY_MOUSE_ENTRANCES = new WeakHashMap<>();
    private static final Map<ServerLevel, CorruptedTomReturn> CORRUPTED_TOM_RETURNS = new WeakHashMap<>();
    /**
     * Players who still owe a revive-or-leave decision, keyed by UUID. While any player of a level
     * is listed, onLevelTick only freezes that level, and damage to the listed player is
     * cancelled. Unlike the maps, this set is neither weak nor per level; logging out removes the
     * entry.
     */
    private static final Set<UUID> PENDING_DEFEAT_CHOICES = new HashSet<>();
    /**
     * Day time captured when a level first freezes. It is written back on every frozen tick and
     * dropped on the first tick without a pending choice.
     */
    private static final Map<ServerLevel, Long> FROZEN_DAY_TIMES = new WeakHashMap<>();
    private static final Map<ServerLevel, DayStalkingState> DAY_STALKING_STATES = new WeakHashMap<>();
    /**
     * At most one triad per level; spawnDayTriadMinigame refuses to start while an entry exists,
     * and finishDayTriadMinigame removes it.
     */
    private static final Map<ServerLevel, DayTriadMinigame> DAY_TRIAD_MINIGAMES = new WeakHashMap<>();
    private GameEvents() {}

    /**
     * Only the players of this level are searched, so a host standing in another dimension is not
     * found here. Returns null only when the level has no players.
     */
    private static ServerPlayer findCampaignHost(ServerLevel level) {
        // Prefer the singleplayer owner, then any non-spectator, then whoever is present.
        for (ServerPlayer candidate : level.m_6907_()) {
            if (level.m_7654_().m_7779_(candidate.m_36316_())) return candidate;
        }
        for (ServerPlayer candidate : level.m_6907_()) if (!candidate.m_5833_()) return candidate;
        return level.m_6907_().isEmpty() ? null : level.m_6907_().get(0);
    }

    /**
     * Never returns null for a non-null fallback. The start methods call this first, so spawns and
     * ownership follow the host rather than whoever triggered the call.
     */
    public static ServerPlayer resolveCampaignHost(ServerPlayer fallback) {
        ServerPlayer host = findCampaignHost(fallback.m_284548_());
        return host != null ? host : fallback;
    }

    /**
     * Only the single host picked by findCampaignHost is tested. If that player fails the alive or
     * spectator check, null is returned even when another suitable player is present.
     */
    private static ServerPlayer findActiveCampaignHost(ServerLevel level) {
        ServerPlayer host = findCampaignHost(level);
        return host != null && host.m_6084_() && !host.m_5833_() ? host : null;
    }

    /**
     * Two separate cancels. The first applies to every Enemy except Tom and is evaluated before
     * the ServerLevel check. The second refuses a duplicate: hasOtherLivingJerry compares gray
     * flags, so one Jerry and one gray mouse can coexist; hasOtherLivingTom compares cat variants,
     * which lets the three triad cats join; hasOtherLivingSpike searches every server level.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Hostile mobs other than Tom never enter the world.
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof Enemy &&
                !(event.getEntity() instanceof TomMalditoEntity)) event.setCanceled(true);
        // The uniqueness checks below scan entities of a ServerLevel, so they are skipped for any
        // other level.
        if (event.getLevel().m_5776_() || !(event.getLevel() instanceof ServerLevel level)) return;
        Entity entity = event.getEntity();
        // Only one living Jerry, Tom and Spike may exist at a time.
        if (entity instanceof JerryAmigoEntity && hasOtherLivingJerry(level, entity)) {
            event.setCanceled(true);
        } else if (entity instanceof TomMalditoEntity && hasOtherLivingTom(level, entity)) {
            event.setCanceled(true);
        } else if (entity instanceof SpikeGuardianEntity && hasOtherLivingSpike(level, entity)) {
            event.setCanceled(true);
        }
    }

    /**
     * Cancels the finalize step of ordinary hostile spawns as well; Tom is exempt here, as he is
     * in the join check.
     */
    @SubscribeEvent
    public static void onMobFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (!event.getEntity().m_9236_().m_5776_() && event.getEntity() instanceof Enemy && !(event.getEntity() instanceof TomMalditoEntity))
            event.setSpawnCancelled(true);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Merges the other players' progress first, so the checks below see the party's state
        // rather than only this player's save.
        inheritSharedMissionProgress(player);

        CompoundTag persisted = getPersistedData(player);
        // Migration runs before JERRY_DEFEATED is read, so an old save has its revive count fixed
        // before the defeat screen shows it.
        migrateDefeatState(player, persisted);
        applyHeartPenalty(player, persisted);

        // A defeated player who reconnects is put back into the pending set, which freezes the
        // level again until they choose.
        if (persisted.m_128471_(JERRY_DEFEATED)) {
            PENDING_DEFEAT_CHOICES.add(player.m_20148_());
            sendDefeatScreen(player, persisted);
        } else {
            ServerLevel level = player.m_284548_();
            ServerPlayer host = resolveCampaignHost(player);
            JerryAmigoEntity sharedJerry = findAnyLivingJerry(level);
            // Ownership of the shared Jerry and of the gray mouse is moved to the current host
            // whenever it differs.
            if (sharedJerry != null && !host.m_20148_().equals(sharedJerry.m_21805_())) {
                sharedJerry.m_21816_(host.m_20148_());
            }
            JerryAmigoEntity sharedGrayMouse = findAnyLivingGrayMouse(level);
            if (sharedGrayMouse != null && !host.m_20148_().equals(sharedGrayMouse.m_21805_())) {
                sharedGrayMouse.m_21816_(host.m_20148_());
            }
            // The joining player is left out, so their own flag cannot count as the party's.
            boolean partyAlreadyReceivedJerry = level.m_6907_().stream()
                    .filter(other -> other != player)
                    .anyMatch(other -> getPersistedData(other).m_128471_(HAS_RECEIVED_JERRY));
            // Jerry is shared: when the party already has one, this player is only marked as
            // having received him and no second Jerry is spawned.
            if (sharedJerry != null || partyAlreadyReceivedJerry) {
                // Jerry is a shared resource: normalize every late joiner instead of spawning duplicates.
                persisted.m_128379_(HAS_RECEIVED_JERRY, true);
                savePersistedData(player, persisted);
            } else if (!persisted.m_128471_(HAS_RECEIVED_JERRY) && spawnOwnedJerry(host) != null) {
                persisted.m_128379_(HAS_RECEIVED_JERRY, true);
                savePersistedData(player, persisted);
                player.m_213846_(LocalizedComponents.text("Jerry llegó contigo. Clic derecho: sentar/levantar. Shift + clic derecho: hablar. Golpéalo: hombro. Agáchate: bajarlo."));
            }
            syncMissionProgressForAll(level);
            // Looked up again because the branch above may have just spawned Jerry.
            sharedJerry = findAnyLivingJerry(level);
            if (sharedJerry != null) sharedJerry.syncStatsToPlayers();
            // Skipped while a Spike entrance runs, so the cinematic's own Spike is not doubled;
            // grantGuardianTag gives the tag at most once per player.
            if (isSpikeUnlocked(level) && !SPIKE_ENTRANCES.containsKey(level)) {
                if (findAnyLivingSpike(level) == null) spawnSpikeNear(host);
                grantGuardianTag(player);
            }
        }
    }

    @SubscribeEvent
    public static void onJerryDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        // Handles only the real Jerry (not the gray mouse), and only when the source entity of the
        // killing blow is a Tom; any other death does not start the defeat flow.
        if (!(entity instanceof JerryAmigoEntity jerry) || jerry.isGrayMouse() ||
                !(event.getSource().m_7639_() instanceof TomMalditoEntity) ||
                jerry.m_9236_().m_5776_() || jerry.m_21805_() == null ||
                !(jerry.m_9236_() instanceof ServerLevel level)) return;

        // The owner is looked up by UUID in the server's player list; when offline, the active
        // host of this level receives the choice instead.
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(jerry.m_21805_());
        if (player == null) player = findActiveCampaignHost(level);
        if (player == null) return;

        CompoundTag persisted = getPersistedData(player);
        migrateDefeatState(player, persisted);
        // A second death report while already defeated only sends the screen again, so revives are
        // never counted twice.
        if (persisted.m_128471_(JERRY_DEFEATED) || PENDING_DEFEAT_CHOICES.contains(player.m_20148_())) {
            PENDING_DEFEAT_CHOICES.add(player.m_20148_());
            sendDefeatScreen(player, persisted);
            return;
        }

        // Worked example: a fresh save reads 3, so CAN_REVIVE_JERRY becomes true; after two
        // revives REVIVES_LEFT is 1 and no revive is offered. REVIVES_LEFT itself is lowered only
        // when a revive succeeds.
        int availableRevives = getAvailableRevives(persisted);
        persisted.m_128379_(JERRY_DEFEATED, true);
        // Reviving is only offered while more than one revive remains.
        persisted.m_128379_(CAN_REVIVE_JERRY, availableRevives > 1);
        savePersistedData(player, persisted);
        PENDING_DEFEAT_CHOICES.add(player.m_20148_());
        sendDefeatScreen(player, persisted);
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logging out does not decide Jerry's fate. The player must reconnect and choose.
        PENDING_DEFEAT_CHOICES.remove(event.getEntity().m_20148_());
    }

    @SubscribeEvent
    public static void onPendingChoiceHurt(LivingHurtEvent event) {
        // Makes a player who still owes a choice immune to damage for as long as the level is
        // frozen for them.
        LivingEntity entity = event.getEntity();
        if (entity instanceof ServerPlayer player && PENDING_DEFEAT_CHOICES.contains(player.m_20148_()))
            event.setCanceled(true);
    }

    /**
     * Null-tolerant lookup in the pending set; callers outside this class use it to check a single
     * player.
     */
    public static boolean isDefeatChoicePending(UUID playerId) {
        return playerId != null && PENDING_DEFEAT_CHOICES.contains(playerId);
    }

    /**
     * Freezing is level-wide: any player of the level in PENDING_DEFEAT_CHOICES freezes it for
     * everyone.
     */
    public static boolean isGameplayFrozen(ServerLevel level) {
        return hasPendingDefeatChoice(level);
    }

    /**
     * Receives the player's answer from the defeat screen. It returns at once unless the save
     * still says defeated, so stale or repeated answers change nothing.
     */
    public static void handleJerryDefeatChoice(ServerPlayer player, boolean revive) {
        CompoundTag persisted = getPersistedData(player);
        migrateDefeatState(player, persisted);
        if (!persisted.m_128471_(JERRY_DEFEATED)) return;

        if (!revive) {
            // Declining disconnects the player; the saved defeat keeps the decision pending for the next login.
            PENDING_DEFEAT_CHOICES.remove(player.m_20148_());
            player.f_8906_.m_9942_(LocalizedComponents.text("Cerraste el mundo después de perder a Jerry. La decisión seguirá pendiente al volver."));
            return;
        }

        int availableRevives = getAvailableRevives(persisted);
        // Worked example: with REVIVES_LEFT 3, the first revive leaves 2 and a penalty of 6
        // (maximum 14); the second leaves 1 and a penalty of 12 (maximum 8); a third request then
        // reads 1 and ends here.
        if (availableRevives <= 1) {
            // Not enough revives left: keep the choice pending and show the screen again.
            PENDING_DEFEAT_CHOICES.add(player.m_20148_());
            persisted.m_128379_(CAN_REVIVE_JERRY, false);
            savePersistedData(player, persisted);
            sendDefeatScreen(player, persisted);
            return;
        }

        // Reviving restarts the campaign at day 1.
        ServerLevel level = player.m_284548_();
        FINAL_SEQUENCES.remove(level);
        SPIKE_ENTRANCES.remove(level);
        // The day story is cleaned up before entities are removed, so its cheese items and giant
        // cheese block go too and the lure on the current Jerry is ended.
        DayStoryEvent dayStory = DAY_STORY_EVENTS.get(level);
        if (dayStory != null) {
            Entity currentJerry = level.m_8791_(dayStory.jerryId);
            cleanupDayStory(level, dayStory, currentJerry instanceof JerryAmigoEntity amigo ? amigo : null);
        }
        // With true, every Tom is removed, not only this player's hunters; Jerrys and traps are
        // removed by owner, and every Spike is removed.
        clearModEntities(level, player.m_20148_(), true);
        cancelPendingHunt(level);
        ACTIVE_HUNT_LEVELS.remove(level);
        // Clock 0 is the start of the current day; setClock keeps the day count.
        setClock(level, 0L);
        level.m_8606_(6000, 0, false, false);
        // spawnOwnedJerry returns any remaining living non-gray Jerry first, so a Jerry owned by
        // another player survives clearModEntities and is reused.
        JerryAmigoEntity replacement = spawnOwnedJerry(player);
        // On failure the save is left untouched, so no revive or hearts are spent and the player
        // can answer again.
        if (replacement == null) {
            PENDING_DEFEAT_CHOICES.add(player.m_20148_());
            sendDefeatScreen(player, persisted);
            return;
        }

        PENDING_DEFEAT_CHOICES.remove(player.m_20148_());
        persisted.m_128405_(REVIVES_LEFT, Math.max(0, availableRevives - 1));
        // Each revive costs three hearts, capped at nine hearts in total.
        int heartPenalty = Math.min(18, persisted.m_128451_(HEART_PENALTY) + 6);
        persisted.m_128405_(HEART_PENALTY, heartPenalty);
        persisted.m_128379_(JERRY_DEFEATED, false);
        persisted.m_128379_(CAN_REVIVE_JERRY, false);
        persisted.m_128379_(HAS_RECEIVED_JERRY, true);
        // Only this player's progress goes back to day 1; the other players' saves are left alone,
        // unlike in resetCampaignFromDefeat.
        persisted.m_128405_(NIGHTS_SURVIVED, 0);
        persisted.m_128405_(LAST_DAY_EVENT_STAGE, 0);
        persisted.m_128473_(LAST_HUNT_NIGHT);
        savePersistedData(player, persisted);
        // Applied after saving, so the new penalty lowers maximum health at once, before health is
        // refilled.
        applyHeartPenalty(player, persisted);
        // The penalty lowers maximum health, so start the revived attempt at full health.
        player.m_21153_(player.m_21233_());
        syncMissionProgress(player);
        GlobalSoundPlayback.broadcast(level, ModSounds.JERRY_REVIVE.get(), SoundSource.PLAYERS, 1.3F, 1.0F);
        player.m_213846_(LocalizedComponents.text("Jerry revivió. Entregaste tres corazones y la historia volvió al día 1."));
    }

    /**
     * Full restart requested from the defeat screen, allowed only for a player who is defeated or
     * still pending. Unlike a revive, it removes every campaign entity and clears every
     * participant's progress, including heart penalties and revives. Blocks and items are left
     * alone.
     */
    public static void resetCampaignFromDefeat(ServerPlayer requester) {
        ServerLevel level = requester.m_284548_();
        CompoundTag requesterData = getPersistedData(requester);
        migrateDefeatState(requester, requesterData);
        if (!requesterData.m_128471_(JERRY_DEFEATED) && !PENDING_DEFEAT_CHOICES.contains(requester.m_20148_())) return;
        DayStoryEvent story = DAY_STORY_EVENTS.get(level);
        if (story != null) {
            Entity current = level.m_8791_(story.jerryId);
            cleanupDayStory(level, story, current instanceof JerryAmigoEntity amigo ? amigo : null);
        }
        DAY_THREE_YARN_EVENTS.remove(level);
        FINAL_SEQUENCES.remove(level);
        SPIKE_ENTRANCES.remove(level);
        cancelPendingHunt(level);
        ACTIVE_HUNT_LEVELS.remove(level);
        FROZEN_DAY_TIMES.remove(level);
        // clearAllCampaignEntities removes Jerrys, Toms, Spikes and traps whoever owns them.
        clearAllCampaignEntities(level);
        // Clock 1000 of the current day, the same opening time that startEventOne uses.
        setClock(level, 1000L);
        level.m_8606_(6000, 0, false, false);
        JerryAmigoEntity freshJerry = spawnOwnedJerry(requester);
        // On failure the requester stays pending. Entities and event state are already cleared at
        // this point, but no player save has been reset yet.
        if (freshJerry == null) {
            PENDING_DEFEAT_CHOICES.add(requester.m_20148_());
            sendDefeatScreen(requester, requesterData);
            return;
        }
        // Every player in the level restarts from the same opening.
        for (ServerPlayer participant : level.m_6907_()) {
            PENDING_DEFEAT_CHOICES.remove(participant.m_20148_());
            CompoundTag persisted = getPersistedData(participant);
            // clearCampaignProgress sets REVIVES_LEFT back to 3 and removes HEART_PENALTY, so
            // applyHeartPenalty below restores a maximum of 20.
            clearCampaignProgress(persisted);
            persisted.m_128379_(HAS_RECEIVED_JERRY, true);
            persisted.m_128405_(CHRONOLOGICAL_EVENT, 1);
            savePersistedData(participant, persisted);
            applyHeartPenalty(participant, persisted);
            participant.m_21153_(participant.m_21233_());
        }
        syncMissionProgressForAll(level);
        // Closes the defeat screen for every player in the level, not only for the requester.
        ModNetwork.sendToLevel(level, new CloseJerryDefeatScreenPacket());
        GlobalSoundPlayback.broadcast(level, ModSounds.JERRY_REVIVE.get(), SoundSource.PLAYERS, 1.25F, 1.05F);
        requester.m_213846_(LocalizedComponents.text("La campaña de Tom y Jerry se reinició. Tus construcciones y objetos se conservaron."));
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Carries the campaign compound from the old player entity to the new one and applies the
        // heart penalty at once, so the replacement entity starts with the lowered maximum.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        CompoundTag oldData = event.getOriginal().getPersistentData().m_128469_("PlayerPersisted").m_6426_();
        player.getPersistentData().m_128365_("PlayerPersisted", oldData);
        applyHeartPenalty(player, oldData);
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        // Applies the heart penalty again after respawn and clamps health to the new maximum; the
        // mission HUD and Jerry's stats are resent only in the Level.f_46428_ dimension, the one
        // onLevelTick runs the campaign in.
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag persisted = getPersistedData(player);
            applyHeartPenalty(player, persisted);
            player.m_21153_(Math.min(player.m_21223_(), player.m_21233_()));

            if (player.m_284548_().m_46472_() == Level.f_46428_) {
                syncMissionProgress(player);
                JerryAmigoEntity jerry = findAnyLivingJerry(player.m_284548_());
                if (jerry != null) {
                    jerry.syncStatsToPlayers();
                }
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // Coming back into the campaign dimension merges progress the party made while this player
        // was away, then resends the HUD and Jerry's stats.
        if (event.getEntity() instanceof ServerPlayer player && player.m_284548_().m_46472_() == Level.f_46428_) {
            inheritSharedMissionProgress(player);
            syncMissionProgress(player);
            JerryAmigoEntity jerry = findAnyLivingJerry(player.m_284548_());
            if (jerry != null) {
                jerry.syncStatsToPlayers();
            }
        }
    }

    /**
     * Maximum health becomes 20 minus the penalty, but never below 2. Example: a penalty of 6
     * gives 14 and a penalty of 18 gives 2; current health above the new maximum is lowered to it.
     * Nothing happens if the player has no instance of that attribute.
     */
    private static void applyHeartPenalty(ServerPlayer player, CompoundTag persisted) {
        if (player.m_21051_(Attributes.f_22276_) != null) {
            double maximum = Math.max(2.0D, 20.0D - persisted.m_128451_(HEART_PENALTY));
            player.m_21051_(Attributes.f_22276_).m_22100_(maximum);
            if (player.m_21223_() > maximum) {
                player.m_21153_((float) maximum);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Runs once per level tick, in the END phase, and only for a ServerLevel.
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_() || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // The campaign runs only in the Level.f_46428_ dimension; other dimensions get no hostile
        // cleanup, penalty refresh or events from here.
        if (level.m_46472_() != Level.f_46428_) {
            return;
        }

        // While a defeat choice is pending, nothing below runs: no hunts, no events, no cleanup.
        if (hasPendingDefeatChoice(level)) {
            freezeLevel(level);
            return;
        }
        // Unfreezing drops the stored time, so the next freeze captures the time at that moment
        // instead of an old one.
        FROZEN_DAY_TIMES.remove(level);

        // Every 100 ticks (5 seconds), hostile mobs that got past the spawn checks are discarded.
        if (level.m_46467_() % 100L == 0L) {
            removeHostileMobs(level);
        }
        // Every 20 ticks the stored penalty is applied again to every player in the level.
        if (level.m_46467_() % 20L == 0L) {
            for (ServerPlayer participant : level.m_6907_()) {
                applyHeartPenalty(participant, getPersistedData(participant));
            }
        }

        // Exclusive sequences in priority order; the first one still running consumes the tick.
        // tickDayTriadMinigame returns false on the tick it finishes, which lets the rest of the
        // tick run.
        if (tickSpikeEntrance(level)) return;
        if (tickDayTriadMinigame(level)) return;
        if (tickCorruptedTomReturn(level)) return;
        if (maintainFinalSequence(level)) return;

        long dayTime = level.m_46468_();
        // floorMod keeps the clock within 0..23999 even for a negative day time; for example,
        // 37500 gives 13500.
        long clock = Math.floorMod(dayTime, 24000L);
        DayThreeYarnEvent yarnEvent = DAY_THREE_YARN_EVENTS.get(level);
        if (yarnEvent != null) {
            tickDayThreeYarnEvent(level, yarnEvent);
            return;
        }

        // Night hunts run while the clock is from 13000 to 22999.
        boolean huntingHours = clock >= 13000L && clock < 23000L;
        if (!huntingHours) {
            cancelPendingHunt(level);
            // remove returns true only on the first daytime tick after a hunting night, so
            // finishNight runs once per night rather than on every day tick.
            if (ACTIVE_HUNT_LEVELS.remove(level)) {
                finishNight(level);
                removeNightHunters(level);
            }
            // A running gray mouse introduction takes over the day tick, so the day story and
            // stalking wait for it.
            if (tickGrayMouseEntrance(level, clock)) {
                return;
            }
            tickDayStory(level, clock);
            tickDayStalking(level, clock, dayTime);
            return;
        }

        // Marks the level as being in a hunting night, so the first day tick afterwards counts the
        // night as survived.
        ACTIVE_HUNT_LEVELS.add(level);
        DayStoryEvent activeStory = DAY_STORY_EVENTS.get(level);
        // A cheese story that began in daytime keeps running into the night and holds back new
        // hunts until it ends.
        if (activeStory != null) {
            tickActiveDayStory(level, activeStory);
            return;
        }

        if (tickPendingHunt(level)) {
            return;
        }
        // New waves are considered only every 40 ticks (2 seconds).
        if (level.m_46467_() % 40L != 0L) {
            return;
        }
        if (hasClosedRescueTrap(level)) {
            return;
        }

        if (hasActiveJerryTask(level)) {
            return;
        }

        // The night number is the count of whole days; for example, day time 37500 is night 1 and
        // 61000 is night 2.
        long nightNumber = Math.floorDiv(dayTime, 24000L);

        // A hunter that is still alive means this night's wave already exists, so every player
        // records the night as handled.
        if (hasLivingNightHunter(level)) {
            markNightHandledForAllPlayers(level, nightNumber);
            return;
        }
        // Any other Tom, such as a scripted day Tom, also holds back a wave.
        if (hasAnyLivingTom(level)) {
            return;
        }

        ServerPlayer host = findActiveCampaignHost(level);
        if (host == null) {
            return;
        }
        ServerPlayer player = host;
        CompoundTag persisted = getPersistedData(player);
        // Only the host's save decides whether a wave is due this night.
        if (!player.m_6084_() || player.m_5833_() || wasNightHandled(player, nightNumber)) {
            return;
        }
        // Once three nights have been survived, or Jerry is defeated, no more night hunts are
        // scheduled.
        if (persisted.m_128471_(JERRY_DEFEATED) || persisted.m_128451_(NIGHTS_SURVIVED) >= 3) {
            return;
        }

        // findOwnedJerry falls back to any living non-gray Jerry, so a party with one shared Jerry
        // still gets hunts.
        JerryAmigoEntity jerry = findOwnedJerry(level, player);
        if (jerry != null) {
            scheduleHunt(level, player, jerry);
        }
    }

    /**
     * Full story restart: clears pending choices, event state, campaign entities and
     * every participant's progress, then starts event one again.
     */
    public static boolean resetEvents(ServerPlayer player) {
        // Everything below runs against the host: their level, their UUID and their level's
        // players.
        player = resolveCampaignHost(player);
        PENDING_DEFEAT_CHOICES.remove(player.m_20148_());
        FINAL_SEQUENCES.remove(player.m_284548_());
        SPIKE_ENTRANCES.remove(player.m_284548_());
        GRAY_MOUSE_ENTRANCES.remove(player.m_284548_());
        CORRUPTED_TOM_RETURNS.remove(player.m_284548_());
        DAY_TRIAD_MINIGAMES.remove(player.m_284548_());
        clearAllCampaignEntities(player.m_284548_());
        for (ServerPlayer participant : player.m_284548_().m_6907_()) {
            PENDING_DEFEAT_CHOICES.remove(participant.m_20148_());
            CompoundTag persisted = getPersistedData(participant);
            clearCampaignProgress(persisted);
            savePersistedData(participant, persisted);
            applyHeartPenalty(participant, persisted);
            participant.m_21153_(participant.m_21233_());
        }
        ModNetwork.sendToLevel(player.m_284548_(), new CloseJerryDefeatScreenPacket());
        // Event one respawns Jerry beside the host and sets event 1 for everyone, after the
        // progress above has been cleared.
        return startEventOne(player);
    }

    /**
     * True if any player of this level is waiting on a defeat choice; it is the only test
     * isGameplayFrozen makes.
     */
    private static boolean hasPendingDefeatChoice(ServerLevel level) {
        for (ServerPlayer participant : level.m_6907_()) {
            if (PENDING_DEFEAT_CHOICES.contains(participant.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The day time captured on the first frozen tick is written back whenever it drifts, so the
     * clock stands still. On every frozen tick, each mob also has its navigation stopped, its
     * target cleared, its velocity zeroed and f_19789_ set to 0.
     */
    private static void freezeLevel(ServerLevel level) {
        long frozenTime = FROZEN_DAY_TIMES.computeIfAbsent(level, ignored -> level.m_46468_());
        if (level.m_46468_() != frozenTime) {
            level.m_8615_(frozenTime);
        }
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                mob.m_6710_(null);
                mob.m_20256_(Vec3.f_82478_);
                mob.f_19789_ = 0.0F;
            }
        }
    }

    /**
     * Starts the campaign from its opening. It clears every campaign entity and the pending hunt,
     * gray mouse, corrupted Tom, Spike and triad state, keeps each player's night count and
     * missions, and sets HAS_RECEIVED_JERRY, removes LAST_HUNT_NIGHT and sets CHRONOLOGICAL_EVENT
     * to 1.
     */
    public static boolean startEventOne(ServerPlayer player) {
        player = resolveCampaignHost(player);
        ServerLevel level = player.m_284548_();
        cancelPendingHunt(level);
        GRAY_MOUSE_ENTRANCES.remove(level);
        CORRUPTED_TOM_RETURNS.remove(level);
        SPIKE_ENTRANCES.remove(level);
        DAY_TRIAD_MINIGAMES.remove(level);
        clearAllCampaignEntities(level);
        setClock(level, 1000L);

        // On failure the level has already been cleared, so false means no Jerry is left at all.
        JerryAmigoEntity jerry = spawnOwnedJerry(player);
        if (jerry == null) {
            return false;
        }

        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128379_(HAS_RECEIVED_JERRY, true);
            persisted.m_128473_(LAST_HUNT_NIGHT);
            persisted.m_128405_(CHRONOLOGICAL_EVENT, 1);
            savePersistedData(participant, persisted);
        }
        syncMissionProgressForAll(level);
        jerry.syncStatsToPlayers();
        // The level starts in day mode; the next hunting hours add it again.
        ACTIVE_HUNT_LEVELS.remove(level);
        player.m_213846_(LocalizedComponents.text("Evento 1: comenzó el día y Jerry apareció a tu lado."));
        return true;
    }

    /**
     * Jumps to the first night. It ensures a Jerry, starting event one if needed, clears Toms,
     * traps and Spikes, resets every night count to 0 so the wave is stage 1 with one cat, sets
     * the clock to 13000 and schedules the hunt at once.
     */
    public static boolean startEventTwo(ServerPlayer player) {
        player = resolveCampaignHost(player);
        ServerLevel level = player.m_284548_();
        JerryAmigoEntity jerry = findOwnedJerry(level, player);
        if (jerry == null) {
            if (!startEventOne(player)) {
                return false;
            }
            jerry = findOwnedJerry(level, player);
        }
        if (jerry == null) {
            return false;
        }

        removeAllToms(level);
        removeAllTraps(level);
        removeAllSpikes(level);
        cancelPendingHunt(level);
        DAY_STALKING_STATES.remove(level);
        CORRUPTED_TOM_RETURNS.remove(level);
        SPIKE_ENTRANCES.remove(level);
        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128405_(NIGHTS_SURVIVED, 0);
            persisted.m_128473_(LAST_HUNT_NIGHT);
            persisted.m_128379_(HAS_RECEIVED_JERRY, true);
            savePersistedData(participant, persisted);
        }
        syncMissionProgressForAll(level);
        setClock(level, 13000L);
        // Scheduled directly instead of waiting for the 40-tick check in onLevelTick, so the
        // 60-tick warning starts straight away.
        scheduleHunt(level, player, jerry);
        ACTIVE_HUNT_LEVELS.add(level);
        return true;
    }

    /**
     * Sets up the trap event: a cheese trap 4 blocks ahead of the host and Jerry 9 blocks ahead,
     * facing back, so Jerry has to pass the trap. Returns false if the trap cannot be placed or
     * added; Jerry is moved only after the trap is in the level.
     */
    public static boolean startEventThree(ServerPlayer player) {
        player = resolveCampaignHost(player);
        ServerLevel level = player.m_284548_();
        JerryAmigoEntity jerry = findOwnedJerry(level, player);
        if (jerry == null) {
            if (!startEventOne(player)) {
                return false;
            }
            jerry = findOwnedJerry(level, player);
        }
        if (jerry == null) {
            return false;
        }

        removeAllToms(level);
        removeAllTraps(level);
        cancelPendingHunt(level);
        setClock(level, 1000L);

        // The look vector is flattened to the horizontal plane; looking straight up or down leaves
        // almost nothing, which is replaced by +Z.
        Vec3 look = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
        if (look.m_82556_() < 0.001D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        Vec3 trapPosition = player.m_20182_().m_82549_(look.m_82490_(4.0D));
        int trapX = Mth.m_14107_(trapPosition.f_82479_);
        int trapZ = Mth.m_14107_(trapPosition.f_82481_);
        TrampaQuesoEntity trap = ModEntities.TRAMPA_QUESO.get().m_20615_(level);
        if (trap == null) {
            return false;
        }
        BlockPos safeTrap = SafeSurfacePositioning.findSurface(level, trap, trapX + 0.5D, trapZ + 0.5D, 0, 8, 40, true);
        if (safeTrap == null) {
            return false;
        }
        trap.m_7678_(safeTrap.m_123341_() + 0.5D, safeTrap.m_123342_(), safeTrap.m_123343_() + 0.5D, player.m_146908_(), 0.0F);
        trap.setOwnerId(player.m_20148_());
        trap.m_21530_();
        if (!level.m_7967_(trap)) {
            return false;
        }

        Vec3 jerryPosition = player.m_20182_().m_82549_(look.m_82490_(9.0D));
        int jerryX = Mth.m_14107_(jerryPosition.f_82479_);
        int jerryZ = Mth.m_14107_(jerryPosition.f_82481_);
        BlockPos safeJerry = SafeSurfacePositioning.findSurface(level, jerry, jerryX + 0.5D, jerryZ + 0.5D, 0, 8, 40, false);
        // Releases Jerry from any earlier trap before moving him.
        jerry.setTrappedByCheeseTrap(false);
        if (safeJerry != null) {
            jerry.m_7678_(safeJerry.m_123341_() + 0.5D, safeJerry.m_123342_(), safeJerry.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        } else {
            // With no surface found ahead, Jerry is put near the host instead.
            jerry.teleportSafelyNear(player);
        }
        player.m_213846_(LocalizedComponents.text("Evento 3: Jerry detectará el queso, caerá en la ratonera y comenzará el rescate de 100 clics."));
        return true;
    }

    /**
     * Returns the first living non-gray Jerry of the level whoever owns it; only when there is
     * none is a new one made, owned by player, at full health and beside them. Returns null if
     * creating him or adding him to the level fails.
     */
    private static JerryAmigoEntity spawnOwnedJerry(ServerPlayer player) {
        JerryAmigoEntity existing = findAnyLivingJerry(player.m_284548_());
        if (existing != null) {
            return existing;
        }

        JerryAmigoEntity jerry = ModEntities.JERRY_AMIGO.get().m_20615_(player.m_284548_());
        if (jerry == null) {
            return null;
        }
        jerry.m_7105_(true);
        jerry.m_21816_(player.m_20148_());
        jerry.m_21530_();
        jerry.m_21153_(jerry.m_21233_());
        jerry.teleportSafelyNear(player);
        return player.m_284548_().m_7967_(jerry) ? jerry : null;
    }

    /**
     * Prefers the living non-gray Jerry owned by player; otherwise returns the first other one
     * found, or null.
     */
    private static JerryAmigoEntity findOwnedJerry(ServerLevel level, ServerPlayer player) {
        UUID owner = player.m_20148_();
        JerryAmigoEntity shared = null;
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity jerry && jerry.m_6084_() && !jerry.isGrayMouse()) {
                if (owner.equals(jerry.m_21805_())) return jerry;
                if (shared == null) shared = jerry;
            }
        }
        return shared;
    }

    /**
     * Spawns the night wave around player. The stage is nights survived plus one, clamped to 1..3,
     * and that many cats are placed on a circle at evenly spaced angles from a random start.
     * Example for stage 3: angles base, base+120° and base+240°, at distances of 18-22, 20-24 and
     * 22-26 blocks. Returns true only when every cat joined.
     */
    private static boolean spawnNightHuntersFor(ServerLevel level, ServerPlayer player, JerryAmigoEntity jerry) {
        if (hasAnyLivingTom(level) || hasClosedRescueTrap(level)) {
            return false;
        }

        CompoundTag persisted = getPersistedData(player);
        int stage = Mth.m_14045_(persisted.m_128451_(NIGHTS_SURVIVED) + 1, 1, 3);
        int desiredCats = stage;
        double baseAngle = ModRandom.nextDouble() * Math.PI * 2.0D;
        int addedCats = 0;

        for (int variant = 0; variant < desiredCats; variant++) {
            TomMalditoEntity cat = ModEntities.TOM_MALDITO.get().m_20615_(level);
            if (cat == null) continue;
            double angle = baseAngle + Math.PI * 2.0D * variant / desiredCats;
            int distance = 18 + ModRandom.nextInt(5) + variant * 2;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            // Placed on top of the heightmap column. A point outside the world border, or at or
            // below the minimum height, is skipped, which makes the result false.
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos spawn = new BlockPos(x, y, z);
            if (!level.m_6857_().m_61937_(spawn) || y <= level.m_141937_()) continue;
            // Each cat's variant is its loop index, so the one-Tom-per-variant join check lets all
            // of them in.
            cat.setCatVariant(variant);
            cat.m_7678_(x + 0.5D, y, z + 0.5D, ModRandom.nextFloat() * 360.0F, 0.0F);
            cat.setNightHunter(player.m_20148_(), stage);
            if (level.m_7967_(cat)) {
                addedCats++;
                cat.playStalkerAppearanceCue();
                // Only the first cat that joins with index 0 plays the scream; every joined cat
                // plays the stalker cue.
                if (variant == 0) cat.playAppearanceScream();
            }
        }

        if (addedCats > 0) {
            // A partial wave still records the night's event: 2, 7 or 12 for stages 1, 2 and 3,
            // the same bases markNightTrapEvent uses.
            markChronologicalEvent(level, switch (stage) {
                case 2 -> 7;
                case 3 -> 12;
                default -> 2;
            });
        }
        return addedCats == desiredCats;
    }

    /**
     * Arms the pending hunt: Jerry gets a 60-tick danger warning and the wave fires after the same
     * 60 ticks. Refused while another pending hunt, a day story, a closed rescue trap, a Jerry
     * task or a living Tom exists.
     */
    private static void scheduleHunt(ServerLevel level, ServerPlayer player, JerryAmigoEntity jerry) {
        if (PENDING_HUNTS.containsKey(level) || DAY_STORY_EVENTS.containsKey(level) || hasClosedRescueTrap(level) || hasActiveJerryTask(level) || hasAnyLivingTom(level)) {
            return;
        }
        jerry.beginDangerWarning(60);
        PENDING_HUNTS.put(level, new PendingHunt(player.m_20148_(), jerry.m_20148_(), 60));
    }

    /**
     * Returns true while the countdown runs and on the tick it spawns the wave, which makes
     * onLevelTick skip the rest of the night logic.
     */
    private static boolean tickPendingHunt(ServerLevel level) {
        PendingHunt pending = PENDING_HUNTS.get(level);
        if (pending == null) return false;
        // A day story, a living Tom or a closed rescue trap cancels the pending night wave.
        if (DAY_STORY_EVENTS.containsKey(level) || hasClosedRescueTrap(level) || hasAnyLivingTom(level)) {
            cancelPendingHunt(level);
            return false;
        }
        Player playerEntity = level.m_46003_(pending.ownerId);
        Entity jerryEntity = level.m_8791_(pending.jerryId);
        // A missing or dead owner or Jerry drops the hunt without clearing any warning, unlike
        // cancelPendingHunt.
        if (!(playerEntity instanceof ServerPlayer player) || !(jerryEntity instanceof JerryAmigoEntity jerry)
                || !player.m_6084_() || !jerry.m_6084_()) {
            PENDING_HUNTS.remove(level);
            return false;
        }
        pending.ticks--;
        // Example: ticks starts at 60, so the hunters appear on the 60th call, three seconds after
        // scheduling.
        if (pending.ticks > 0) return true;
        PENDING_HUNTS.remove(level);
        // The night is marked handled only when the whole wave joined; after a partial wave, the
        // living hunters make onLevelTick mark it instead.
        if (spawnNightHuntersFor(level, player, jerry)) {
            long nightNumber = Math.floorDiv(level.m_46468_(), 24000L);
            markNightHandledForAllPlayers(level, nightNumber);
        }
        return true;
    }

    /**
     * Also clears Jerry's danger warning, so a cancelled hunt leaves no warning behind.
     */
    private static void cancelPendingHunt(ServerLevel level) {
        PendingHunt pending = PENDING_HUNTS.remove(level);
        if (pending != null) {
            Entity entity = level.m_8791_(pending.jerryId);
            if (entity instanceof JerryAmigoEntity jerry) {
                jerry.clearDangerWarning();
            }
        }
    }

    /**
     * A missing entry, or one not stored as a long, means the night was not handled.
     */
    private static boolean wasNightHandled(ServerPlayer player, long nightNumber) {
        CompoundTag persisted = getPersistedData(player);
        return persisted.m_128425_(LAST_HUNT_NIGHT, 4)
                && persisted.m_128454_(LAST_HUNT_NIGHT) == nightNumber;
    }

    /**
     * Written to every player, so whichever of them becomes host sees the same night as handled.
     */
    private static void markNightHandledForAllPlayers(ServerLevel level, long nightNumber) {
        for (ServerPlayer player : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(player);
            persisted.m_128356_(LAST_HUNT_NIGHT, nightNumber);
            savePersistedData(player, persisted);
        }
    }

    /**
     * Only Toms flagged as night hunters count; scripted day Toms do not.
     */
    private static boolean hasLivingNightHunter(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof TomMalditoEntity tom && tom.isNightHunter() && tom.m_6084_()) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasAnyLivingTom(ServerLevel level) {
        return findAnyLivingTom(level) != null;
    }

    /**
     * Checked before a mission trap starts. Unlike isScriptedEventRunning, it also rejects a
     * living Tom, and it ignores final sequences and Spike entrances.
     */
    public static boolean canStartMissionTrap(ServerLevel level) {
        return !PENDING_HUNTS.containsKey(level)
                && !DAY_STORY_EVENTS.containsKey(level)
                && !DAY_THREE_YARN_EVENTS.containsKey(level)
                && !GRAY_MOUSE_ENTRANCES.containsKey(level)
                && !CORRUPTED_TOM_RETURNS.containsKey(level)
                && !DAY_TRIAD_MINIGAMES.containsKey(level)
                && !hasClosedRescueTrap(level)
                && !hasAnyLivingTom(level);
    }

    /**
     * True while any per-level sequence or a closed rescue trap is active; tickDayStalking uses it
     * to stay quiet during scripted scenes.
     */
    public static boolean isScriptedEventRunning(ServerLevel level) {
        return PENDING_HUNTS.containsKey(level)
                || DAY_STORY_EVENTS.containsKey(level)
                || DAY_THREE_YARN_EVENTS.containsKey(level)
                || FINAL_SEQUENCES.containsKey(level)
                || SPIKE_ENTRANCES.containsKey(level)
                || GRAY_MOUSE_ENTRANCES.containsKey(level)
                || CORRUPTED_TOM_RETURNS.containsKey(level)
                || DAY_TRIAD_MINIGAMES.containsKey(level)
                || hasClosedRescueTrap(level);
    }

    private static void announceHunt(ServerPlayer player) {
        player.m_5661_(LocalizedComponents.text("La cacería ha comenzado. Solo un Tom ronda esta noche buscando a Jerry.").m_130940_(ChatFormatting.DARK_RED), true);
    }

    /**
     * Each eligible player moves their own night count up by one, capped at 3. Defeated players,
     * players already at 3, and players with no living non-gray Jerry to find are skipped. The
     * first-night packet goes out once, if any player moved from 0 to 1.
     */
    private static void finishNight(ServerLevel level) {
        boolean completedFirstNight = false;
        for (ServerPlayer player : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(player);
            if (persisted.m_128471_(JERRY_DEFEATED)) {
                continue;
            }
            if (persisted.m_128451_(NIGHTS_SURVIVED) >= 3) {
                continue;
            }

            JerryAmigoEntity jerry = findOwnedJerry(level, player);
            if (jerry == null || !jerry.m_6084_()) {
                continue;
            }

            int survived = Math.min(3, persisted.m_128451_(NIGHTS_SURVIVED) + 1);
            persisted.m_128405_(NIGHTS_SURVIVED, survived);
            savePersistedData(player, persisted);
            completedFirstNight |= survived == 1;

            if (survived >= 3) {
                player.m_213846_(LocalizedComponents.text("¡MISIÓN CUMPLIDA! Jerry sobrevivió las tres noches. La cacería terminó."));
            } else {
                player.m_213846_(LocalizedComponents.text("Jerry sobrevivió la noche " + survived + " de 3. Prepárate para el día siguiente."));
            }
        }
        syncMissionProgressForAll(level);
        if (completedFirstNight) {
            ModNetwork.sendToLevel(level, new MissionCompletedPacket(MISSION_FIRST_NIGHT));
        }
    }

    /**
     * Daytime start of the cheese trail. It starts only for the host on campaign stage 2 (one
     * night survived), while the clock is from 4500 to 9000, on a 40-tick beat, and only once per
     * stage as recorded in LAST_DAY_EVENT_STAGE.
     */
    private static void tickDayStory(ServerLevel level, long clock) {
        DayStoryEvent active = DAY_STORY_EVENTS.get(level);
        if (active != null) {
            tickActiveDayStory(level, active);
            return;
        }

        if (PENDING_HUNTS.containsKey(level)
                || hasClosedRescueTrap(level)
                || hasActiveJerryTask(level)
                || hasAnyLivingTom(level)
                || clock < 4500L || clock > 9000L
                || (level.m_46467_() % 40L) != 0L) {
            return;
        }

        ServerPlayer host = findActiveCampaignHost(level);
        if (host == null) {
            return;
        }

        CompoundTag persisted = getPersistedData(host);
        // Stage is nights survived plus one, so a host with one night is on stage 2.
        int stage = persisted.m_128451_(NIGHTS_SURVIVED) + 1;
        boolean storyAllowed = stage == 2 && !persisted.m_128471_(JERRY_DEFEATED);
        if (!storyAllowed || persisted.m_128451_(LAST_DAY_EVENT_STAGE) >= stage) {
            return;
        }
        JerryAmigoEntity jerry = findOwnedJerry(level, host);
        // A trapped Jerry cannot follow the trail, so the story waits for a later check.
        if (jerry == null || !jerry.m_6084_() || jerry.isTrapped()) {
            return;
        }

        DayStoryEvent story = createCheeseTrail(level, host, jerry, stage);
        boolean started = story != null;
        if (started) {
            DAY_STORY_EVENTS.put(level, story);
        }
        if (started) {
            markChronologicalEvent(level, 5);
            for (ServerPlayer participant : level.m_6907_()) {
                CompoundTag shared = getPersistedData(participant);
                // Max keeps a later stage already recorded by another path, such as the day-two
                // test helper.
                shared.m_128405_(LAST_DAY_EVENT_STAGE, Math.max(shared.m_128451_(LAST_DAY_EVENT_STAGE), stage));
                savePersistedData(participant, shared);
            }
        }
    }

    private static boolean areCoreMissionsComplete(ServerLevel level) {
        MissionState state = getSharedMissionState(level);
        return state.nightsSurvived >= 3
                && state.fedJerry
                && state.equippedArmor
                && state.fortBlocks >= 1;
    }

    /**
     * Spawns a yarn-minigame Tom 14 blocks from Jerry at a random angle, facing away from the
     * owner's view, and gives Jerry a 7200-tick scripted event. The event state is stored only
     * after Tom has joined.
     */
    private static boolean createDayThreeYarnEvent(ServerLevel level, ServerPlayer owner, JerryAmigoEntity jerry) {
        if (hasAnyLivingTom(level)) {
            return false;
        }
        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) {
            return false;
        }

        double angle = ModRandom.nextDouble() * Math.PI * 2.0D;
        int x = Mth.m_14107_(jerry.m_20185_() + Math.cos(angle) * 14.0D);
        int z = Mth.m_14107_(jerry.m_20189_() + Math.sin(angle) * 14.0D);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        tom.m_7678_(x + 0.5D, y, z + 0.5D, owner.m_146908_() + 180.0F, 0.0F);
        tom.setDayYarnMinigame(owner.m_20148_(), jerry.m_20148_());
        if (!level.m_7967_(tom)) {
            return false;
        }

        jerry.beginScriptedEvent(7200);
        DAY_THREE_YARN_EVENTS.put(level, new DayThreeYarnEvent(owner.m_20148_(), jerry.m_20148_(), tom.m_20148_()));
        return true;
    }

    private static void tickDayThreeYarnEvent(ServerLevel level, DayThreeYarnEvent event) {
        Entity jerryEntity = level.m_8791_(event.jerryId);
        Entity tomEntity = level.m_8791_(event.tomId);
        // If either participant is gone or dead, the event is dropped; a surviving Jerry is still
        // released from the hold and the lure so he is not stuck.
        if (!(jerryEntity instanceof JerryAmigoEntity jerry) || !jerry.m_6084_()
                || !(tomEntity instanceof TomMalditoEntity tom) || !tom.m_6084_()) {
            DAY_THREE_YARN_EVENTS.remove(level);
            if (jerryEntity instanceof JerryAmigoEntity mouse) {
                mouse.m_21839_(false);
                mouse.endForcedCheeseLure();
            }
            return;
        }

        event.ticks++;
        // Tom reports the distraction: Jerry is released and Tom is finished, ending the event.
        if (tom.isYarnDistracted()) {
            jerry.m_21839_(false);
            jerry.endForcedCheeseLure();
            tom.finishDayYarnMinigame();
            DAY_THREE_YARN_EVENTS.remove(level);
            return;
        }

        if (event.phase == 0) {
            // Jerry flees straight away from Tom until the escape window ends.
            Vec3 away = jerry.m_20182_().m_82546_(tom.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
            if (away.m_82556_() < 0.01D) {
                away = new Vec3(1.0D, 0.0D, 0.0D);
            }
            // The destination is recomputed each tick 12 blocks further along the away direction,
            // so Jerry keeps running.
            Vec3 destination = jerry.m_20182_().m_82549_(away.m_82541_().m_82490_(12.0D));
            jerry.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1.5D);
            // ticks is raised before this test, so phase 0 covers ticks 1 to 99 and phase 1 begins
            // on the 100th call.
            if (event.ticks >= 100) {
                event.phase = 1;
                tom.setDayYarnPhase(1);
                jerry.consumeStoryCheese();
                jerry.m_21839_(true);
                jerry.m_21573_().m_26573_();
            }
            return;
        }

        jerry.m_21839_(true);
        jerry.m_21573_().m_26573_();
        // Phase 1 drains 1 health every 20 ticks but never below 1; for example, 10 health reaches
        // 1 after 180 ticks.
        if (event.ticks % 20 == 0 && jerry.m_21223_() > 1.0F) {
            jerry.m_21153_(Math.max(1.0F, jerry.m_21223_() - 1.0F));
        }
    }

    /**
     * Jumps the party to a given day, clamped to 1..3, by day or by night. Every event, Tom, trap
     * and Spike is cleared, NIGHTS_SURVIVED becomes day - 1 for every player, and from day 2 a
     * gray mouse companion is ensured. A night start schedules a hunt at 13000; a day start sets a
     * fixed morning clock.
     */
    public static boolean startCampaignPhase(ServerPlayer player, int day, boolean night) {
        ServerLevel level = player.m_284548_();
        int campaignDay = Mth.m_14045_(day, 1, 3);
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        if (jerry == null) {
            jerry = spawnOwnedJerry(player);
        }
        if (jerry == null) {
            return false;
        }

        cancelPendingHunt(level);
        DayStoryEvent runningStory = DAY_STORY_EVENTS.get(level);
        if (runningStory != null) {
            cleanupDayStory(level, runningStory, jerry);
        }
        DAY_THREE_YARN_EVENTS.remove(level);
        DAY_TRIAD_MINIGAMES.remove(level);
        FINAL_SEQUENCES.remove(level);
        removeAllToms(level);
        removeAllTraps(level);
        removeAllSpikes(level);
        ACTIVE_HUNT_LEVELS.remove(level);
        DAY_STALKING_STATES.remove(level);
        GRAY_MOUSE_ENTRANCES.remove(level);
        CORRUPTED_TOM_RETURNS.remove(level);
        SPIKE_ENTRANCES.remove(level);

        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128405_(NIGHTS_SURVIVED, campaignDay - 1);
            persisted.m_128473_(LAST_HUNT_NIGHT);
            persisted.m_128379_(HAS_RECEIVED_JERRY, true);
            savePersistedData(participant, persisted);
        }
        if (campaignDay >= 2) {
            ensureGrayMouseCompanionForTest(player);
        }

        if (night) {
            setClock(level, 13000L);
            scheduleHunt(level, player, jerry);
            ACTIVE_HUNT_LEVELS.add(level);
        } else {
            // Day 1 gets 2300, day 2 gets 1600 and day 3 gets 1000; all are earlier than the scare
            // moments 4000 (day 2) and 2600 (day 3) used by tickDayStalking.
            long stalkingMoment = campaignDay == 1 ? 2300L : campaignDay == 2 ? 1600L : 1000L;
            setClock(level, stalkingMoment);
        }
        syncMissionProgressForAll(level);
        return true;
    }

    /**
     * Shared setup for the test helpers. It ensures a Jerry, stops the hunt and the running
     * events, removes Toms, traps and Spikes, gives every player the night count clamped to 0..3
     * and sets the clock. Returns null only when no Jerry can be obtained.
     */
    private static JerryAmigoEntity prepareChronologicalTest(ServerPlayer player, int nightsSurvived, long clock) {
        ServerLevel level = player.m_284548_();
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        if (jerry == null) {
            jerry = spawnOwnedJerry(player);
        }
        if (jerry == null) {
            return null;
        }

        cancelPendingHunt(level);
        DayStoryEvent story = DAY_STORY_EVENTS.get(level);
        if (story != null) {
            cleanupDayStory(level, story, jerry);
        }
        DAY_THREE_YARN_EVENTS.remove(level);
        FINAL_SEQUENCES.remove(level);
        ACTIVE_HUNT_LEVELS.remove(level);
        DAY_STALKING_STATES.remove(level);
        CORRUPTED_TOM_RETURNS.remove(level);
        DAY_TRIAD_MINIGAMES.remove(level);
        SPIKE_ENTRANCES.remove(level);
        removeAllToms(level);
        removeAllTraps(level);
        removeAllSpikes(level);

        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128405_(NIGHTS_SURVIVED, Mth.m_14045_(nightsSurvived, 0, 3));
            persisted.m_128473_(LAST_HUNT_NIGHT);
            persisted.m_128379_(HAS_RECEIVED_JERRY, true);
            savePersistedData(participant, persisted);
        }
        if (nightsSurvived >= 1) {
            // With at least one night survived, a gray mouse companion is ensured, as on the
            // normal path.
            ensureGrayMouseCompanionForTest(player);
        }
        setClock(level, clock);
        jerry.syncStatsToPlayers();
        syncMissionProgressForAll(level);
        return jerry;
    }

    public static boolean startDayTwoDestructionForTest(ServerPlayer player) {
        if (prepareChronologicalTest(player, 1, 9000L) == null) {
            return false;
        }
        for (ServerPlayer participant : player.m_284548_().m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            // Raising LAST_DAY_EVENT_STAGE to at least 2 keeps tickDayStory from also starting the
            // stage-2 cheese trail after this test.
            persisted.m_128405_(LAST_DAY_EVENT_STAGE, Math.max(2, persisted.m_128451_(LAST_DAY_EVENT_STAGE)));
            savePersistedData(participant, persisted);
        }
        // One destruction cat for 260 ticks, the same raid length the ambush Tom gets after the
        // cheese trail.
        boolean started = spawnDayDestructionGroup(player.m_284548_(), player, 1, 260);
        if (started) {
            markChronologicalEvent(player.m_284548_(), 5);
        }
        return started;
    }

    public static boolean startDayThreeStalkingForTest(ServerPlayer player) {
        if (prepareChronologicalTest(player, 2, 2600L) == null) {
            return false;
        }
        boolean started = spawnEventSevenGazeScare(player.m_284548_(), player);
        if (started) {
            // Mask 1 marks the first day-three moment done, so tickDayStalking does not replay it
            // on this world day.
            markTestDayBeatsComplete(player.m_284548_(), 3, 1);
        }
        if (started) {
            markChronologicalEvent(player.m_284548_(), 7);
        }
        return started;
    }

    public static boolean startDayThreeScreamerForTest(ServerPlayer player) {
        if (prepareChronologicalTest(player, 2, 7000L) == null) {
            return false;
        }
        boolean started = spawnDayFaceScareGroup(player.m_284548_(), player, 2);
        if (started) {
            // Mask 3 covers the first two day-three moments.
            markTestDayBeatsComplete(player.m_284548_(), 3, 3);
        }
        if (started) {
            markChronologicalEvent(player.m_284548_(), 8);
        }
        return started;
    }

    public static boolean startDayThreeDestructionForTest(ServerPlayer player) {
        if (prepareChronologicalTest(player, 2, 11000L) == null) {
            return false;
        }
        boolean started = spawnDayTriadMinigame(player.m_284548_(), player);
        if (started) {
            // Mask 7 covers all three day-three moments.
            markTestDayBeatsComplete(player.m_284548_(), 3, 7);
        }
        if (started) {
            markChronologicalEvent(player.m_284548_(), 9);
        }
        return started;
    }

    /**
     * Replaces any stalking state with one for the current world day, so tickDayStalking keeps the
     * mask instead of resetting it.
     */
    private static void markTestDayBeatsComplete(ServerLevel level, int campaignDay, int mask) {
        long worldDay = Math.floorDiv(level.m_46468_(), 24000L);
        DayStalkingState state = new DayStalkingState(worldDay, campaignDay);
        state.completedMask = mask;
        DAY_STALKING_STATES.put(level, state);
    }

    /**
     * Daytime scares from day 2 on, checked every 20 ticks while the clock is from 800 to 12500
     * and no scripted event, Jerry task or Tom is active.
     */
    private static void tickDayStalking(ServerLevel level, long clock, long dayTime) {
        if ((level.m_46467_() % 20L) != 0L
                || clock < 800L || clock > 12500L
                || isScriptedEventRunning(level)
                || hasActiveJerryTask(level)
                || hasAnyLivingTom(level)) {
            return;
        }

        MissionState mission = getSharedMissionState(level);
        // Derived from the shared state, so the party's best night count decides the day.
        int campaignDay = Mth.m_14045_(mission.nightsSurvived() + 1, 1, 3);
        if (campaignDay < 2) {
            return;
        }
        long worldDay = Math.floorDiv(dayTime, 24000L);
        DayStalkingState state = DAY_STALKING_STATES.computeIfAbsent(level, ignored -> new DayStalkingState(worldDay, campaignDay));
        if (state.worldDay != worldDay || state.campaignDay != campaignDay) {
            state.worldDay = worldDay;
            state.campaignDay = campaignDay;
            state.completedMask = 0;
        }

        // Each moment is a day-clock tick; its bit in completedMask marks it as done for the day.
        int[] dayMoments;
        switch (campaignDay) {
            case 2 -> dayMoments = new int[] {4000};
            case 3 -> dayMoments = new int[] {2600, 7000, 11000};
            default -> {
                return;
            }
        }
        for (int index = 0; index < dayMoments.length; index++) {
            int bit = 1 << index;
            // Each moment has a 300-tick window. Example: day 3, mask 1, clock 7150. Index 0 is
            // done, and index 1 is inside 7000..7300, so it starts the face scare; success sets
            // the mask to 3.
            if ((state.completedMask & bit) != 0 || clock < dayMoments[index] || clock > dayMoments[index] + 300L) {
                continue;
            }
            // A defeated host gets no scare, but the call still ends this check.
            ServerPlayer watcher = findActiveCampaignHost(level);
            if (watcher != null && getPersistedData(watcher).m_128471_(JERRY_DEFEATED)) {
                watcher = null;
            }

            boolean started = false;
            if (watcher != null) {
                if (campaignDay == 2) {
                    started = spawnDayScreamer(level, watcher);
                } else if (index == 0) {
                    started = spawnEventSevenGazeScare(level, watcher);
                } else if (index == 1) {
                    started = spawnDayFaceScareGroup(level, watcher, 2);
                } else {
                    started = spawnDayTriadMinigame(level, watcher);
                }
            }
            if (started) {
                state.completedMask |= bit;
            }
            // Only the first open window is tried per call; a failed start is tried again on the
            // next 20-tick beat until the window closes.
            return;
        }
    }

    /**
     * Places up to three day-sighting cats on a circle around owner. The distance is max(12, 23 -
     * 2n + 2v); for n = 3 the cats sit at 17, 19 and 21 blocks. True if at least one joined.
     */
    private static boolean spawnDayStalkingGroup(ServerLevel level, ServerPlayer owner, int requestedCats) {
        int desiredCats = Mth.m_14045_(requestedCats, 1, 3);
        double baseAngle = ModRandom.nextDouble() * Math.PI * 2.0D;
        int added = 0;
        for (int variant = 0; variant < desiredCats; variant++) {
            TomMalditoEntity cat = ModEntities.TOM_MALDITO.get().m_20615_(level);
            if (cat == null) {
                continue;
            }
            double angle = baseAngle + Math.PI * 2.0D * variant / desiredCats;
            int distance = Math.max(12, 23 - desiredCats * 2 + variant * 2);
            int x = Mth.m_14107_(owner.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(owner.m_20189_() + Math.sin(angle) * distance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            if (!level.m_6857_().m_61937_(pos) || y <= level.m_141937_()) {
                continue;
            }
            cat.setCatVariant(variant);
            cat.m_7678_(x + 0.5D, y, z + 0.5D, owner.m_146908_() + 180.0F, 0.0F);
            cat.setDaySighting(owner.m_20148_());
            if (level.m_7967_(cat)) {
                added++;
            }
        }
        return added > 0;
    }

    /**
     * Puts one Tom 23 blocks ahead of owner along the flattened look, facing back at them and set
     * up for the event-seven scare; returns whether he joined.
     */
    private static boolean spawnEventSevenGazeScare(ServerLevel level, ServerPlayer owner) {
        if (hasAnyLivingTom(level)) return false;
        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) return false;

        Vec3 look = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 0.001) look = new Vec3(0.0, 0.0, 1.0);
        else look = look.m_82541_();
        BlockPos safe = SafeSurfacePositioning.findSurface(
                level,
                tom,
                owner.m_20185_() + look.f_82479_ * 23.0,
                owner.m_20189_() + look.f_82481_ * 23.0,
                0,
                8,
                44,
                false
        );
        if (safe == null) return false;

        tom.setCatVariant(TomMalditoEntity.VARIANT_TOM);
        tom.m_7678_(
                safe.m_123341_() + 0.5,
                safe.m_123342_(),
                safe.m_123343_() + 0.5,
                owner.m_146908_() + 180.0F,
                0.0F
        );
        tom.setAuthoredEventSevenScare(owner.m_20148_());
        tom.faceForCinematic(owner);
        return level.m_7967_(tom);
    }

    private static boolean spawnDayFaceScareGroup(ServerLevel level, ServerPlayer owner, int requestedCats) {
        if (hasAnyLivingTom(level)) return false;
        // desiredCats is fixed at 1, so exactly one shadow-variant cat is tried 23 blocks ahead,
        // whatever requestedCats says. True if it joined.
        int desiredCats = 1;
        Vec3 forward = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (forward.m_82556_() < 0.001) forward = new Vec3(0.0, 0.0, 1.0);
        else forward = forward.m_82541_();

        int added = 0;
        for (int index = 0; index < desiredCats; index++) {
            TomMalditoEntity cat = ModEntities.TOM_MALDITO.get().m_20615_(level);
            if (cat == null) continue;

            int variant = TomMalditoEntity.VARIANT_SOMBRA;
            Vec3 point = owner.m_20182_().m_82549_(
                    forward.m_82490_(23.0)
            );
            BlockPos safe = SafeSurfacePositioning.findSurface(
                    level,
                    cat,
                    point.f_82479_,
                    point.f_82481_,
                    0,
                    8,
                    44,
                    false
            );
            if (safe == null) continue;

            cat.setCatVariant(variant);
            cat.m_7678_(
                    safe.m_123341_() + 0.5,
                    safe.m_123342_(),
                    safe.m_123343_() + 0.5,
                    owner.m_146908_() + 180.0F,
                    0.0F
            );
            cat.setAuthoredEventSevenScare(owner.m_20148_());
            cat.faceForCinematic(owner);
            if (level.m_7967_(cat)) added++;
        }
        return added > 0;
    }

    /** The cat walks across the player's view, from one side to the other. */
    private static boolean spawnDayCrossingScare(ServerLevel level, ServerPlayer owner) {
        if (hasAnyLivingTom(level)) return false;
        TomMalditoEntity cat = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (cat == null) return false;

        Vec3 forward = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (forward.m_82556_() < 0.001) forward = new Vec3(0.0, 0.0, 1.0);
        else forward = forward.m_82541_();
        // lateral is forward turned 90 degrees. Example: facing +Z, lateral is (-1, 0, 0), so the
        // cat starts at (+9, 0, +7) relative to the player and crosses to (-9, 0, +7).
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 center = owner.m_20182_().m_82549_(forward.m_82490_(7.0));
        Vec3 startPoint = center.m_82549_(lateral.m_82490_(-9.0));
        Vec3 endPoint = center.m_82549_(lateral.m_82490_(9.0));
        BlockPos start = SafeSurfacePositioning.findSurface(level, cat, startPoint.f_82479_, startPoint.f_82481_, 0, 8, 32, false);
        BlockPos end = SafeSurfacePositioning.findSurface(level, cat, endPoint.f_82479_, endPoint.f_82481_, 0, 8, 32, false);
        if (start == null || end == null) return false;

        cat.setCatVariant(TomMalditoEntity.VARIANT_OXIDO);
        cat.m_7678_(start.m_123341_() + 0.5, start.m_123342_(), start.m_123343_() + 0.5, owner.m_146908_(), 0.0F);
        cat.setDayCrossingScare(owner.m_20148_(),
                new Vec3(end.m_123341_() + 0.5, end.m_123342_(), end.m_123343_() + 0.5));
        return level.m_7967_(cat);
    }

    /**
     * Lines three cats up side by side 25 blocks ahead, 3.4 blocks apart (offsets -3.4, 0 and +3.4
     * along the lateral axis), with variants 0, 1 and 2. All three must join; otherwise those that
     * did are discarded and false is returned.
     */
    private static boolean spawnDayTriadMinigame(ServerLevel level, ServerPlayer owner) {
        if (hasAnyLivingTom(level) || DAY_TRIAD_MINIGAMES.containsKey(level)) return false;
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        if (jerry == null || !jerry.m_6084_()) return false;
        DayTriadMinigame event = new DayTriadMinigame(owner.m_20148_(), jerry.m_20148_());
        Vec3 forward = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (forward.m_82556_() < 0.001) forward = new Vec3(0.0, 0.0, 1.0);
        else forward = forward.m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 center = owner.m_20182_().m_82549_(forward.m_82490_(25.0));
        for (int variant = 0; variant < 3; variant++) {
            TomMalditoEntity cat = ModEntities.TOM_MALDITO.get().m_20615_(level);
            if (cat == null) continue;
            double side = (variant - 1) * 3.4;
            double x = center.f_82479_ + lateral.f_82479_ * side;
            double z = center.f_82481_ + lateral.f_82481_ * side;
            BlockPos safe = SafeSurfacePositioning.findSurface(level, cat, x, z, 0, 6, 40, false);
            if (safe == null) continue;
            cat.setCatVariant(variant);
            cat.m_7678_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5,
                    owner.m_146908_() + 180.0F, 0.0F);
            cat.setDayTriadMinigame(owner.m_20148_(), jerry.m_20148_());
            cat.faceForCinematic(owner);
            if (level.m_7967_(cat)) event.catIds.add(cat.m_20148_());
        }
        if (event.catIds.size() != 3) {
            for (UUID id : event.catIds) {
                Entity entity = level.m_8791_(id);
                if (entity != null) entity.m_146870_();
            }
            return false;
        }
        DAY_TRIAD_MINIGAMES.put(level, event);
        return true;
    }

    public static void hitDayTriadCat(ServerLevel level, TomMalditoEntity cat, ServerPlayer player) {
        // Hits on the triad cats have no effect.
    }

    // Phases: 0 waits for the owner to look at a cat, 1 winds up, 2 charges, 3 waits briefly before cleanup.
    private static boolean tickDayTriadMinigame(ServerLevel level) {
        DayTriadMinigame event = DAY_TRIAD_MINIGAMES.get(level);
        if (event == null) return false;
        // A missing or dead owner ends the triad; false lets the rest of the level tick run.
        ServerPlayer owner = level.m_46003_(event.ownerId) instanceof ServerPlayer player ? player : null;
        if (owner == null || !owner.m_6084_()) { finishDayTriadMinigame(level, event, false); return false; }
        if (event.phase == 0) {
            boolean anyCat = false;
            for (UUID id : event.catIds) {
                if (!(level.m_8791_(id) instanceof TomMalditoEntity cat) || !cat.m_6084_()) continue;
                anyCat = true;
                // Looking at any one living cat starts a 60-tick windup, with music, a screech and
                // the horror overlay for everyone in the level.
                if (isPlayerLookingAt(owner, cat)) {
                    event.phase = 1; event.ticks = 60;
                    GlobalSoundPlayback.broadcast(level, ModSounds.FUSION_CURSED_THEME.get(), SoundSource.HOSTILE, 1.1F, 1.0F);
                    GlobalSoundPlayback.broadcast(level, ModSounds.TOM_PREDATOR_SCREECH.get(), SoundSource.HOSTILE, 0.82F, 0.84F);
                    ModNetwork.sendToLevel(level, new HorrorAtmospherePacket(280, 0.72F));
                    break;
                }
            }
            // With every cat gone the wait can never end, so the triad is finished and its slot freed.
            if (!anyCat) { finishDayTriadMinigame(level, event, false); return false; }
            return true;
        }
        if (event.phase == 1) {
            if (--event.ticks > 0) return true;
            // The charge lasts up to 160 ticks; each living cat is told to charge the owner.
            event.phase = 2; event.ticks = 160;
            GlobalSoundPlayback.broadcast(level, ModSounds.TOM_PREDATOR_SCREECH.get(), SoundSource.HOSTILE, 1.0F, 0.76F);
            for (UUID id : event.catIds) {
                if (level.m_8791_(id) instanceof TomMalditoEntity cat && cat.m_6084_()) cat.beginDayTriadCharge(owner.m_20148_());
            }
            return true;
        }
        if (event.phase == 2) {
            event.ticks--;
            boolean reachedFace = false;
            for (UUID id : event.catIds) {
                if (level.m_8791_(id) instanceof TomMalditoEntity cat && cat.m_6084_()
                        && cat.m_20280_(owner) <= 5.76) { reachedFace = true; break; }
            }
            if (reachedFace || event.ticks <= 0) {
                for (UUID id : event.catIds) {
                    if (level.m_8791_(id) instanceof TomMalditoEntity cat && cat.m_6084_()) cat.passThroughDayTriadTarget(owner);
                }
                GlobalSoundPlayback.broadcast(level, ModSounds.TOM_CREEPY_PURR.get(), SoundSource.HOSTILE, 2.0F, 0.72F);
                GlobalSoundPlayback.broadcast(level, ModSounds.TOM_JAW_SNAP.get(), SoundSource.HOSTILE, 1.3F, 0.84F);
                ModNetwork.sendToLevel(level, new CameraShakePacket(10, 1.45F));
                event.phase = 3; event.ticks = 6;
            }
            return true;
        }
        // Phase 3 lasts 6 ticks, then the cats are released; false lets the rest of that tick run.
        if (event.phase == 3 && --event.ticks <= 0) { finishDayTriadMinigame(level, event, true); return false; }
        return true;
    }

    /**
     * True when the target's box centre is more than about 0.03 and at most 40 blocks from the
     * player's eyes (1600 is 40 squared), within about 15 degrees of the view direction (a dot
     * product of at least 0.965), and the player's m_142582_ test on the target passes.
     */
    private static boolean isPlayerLookingAt(ServerPlayer player, Entity target) {
        Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(player.m_146892_());
        if (toTarget.m_82556_() > 1600.0 || toTarget.m_82556_() < 0.001) return false;
        double alignment = player.m_20252_(1.0F).m_82541_().m_82526_(toTarget.m_82541_());
        return alignment >= 0.965 && player.m_142582_(target);
    }

    /**
     * Releases every cat still present and frees the slot; the escaped flag does not change what
     * happens.
     */
    private static void finishDayTriadMinigame(ServerLevel level, DayTriadMinigame event, boolean escaped) {
        for (UUID id : event.catIds) {
            if (level.m_8791_(id) instanceof TomMalditoEntity cat) cat.finishDayTriadMinigame();
        }
        DAY_TRIAD_MINIGAMES.remove(level);
    }

    /**
     * Cats are placed 11 blocks ahead. A single cat goes straight ahead; otherwise variant 0 goes
     * 3 blocks to one side and every other variant 3 blocks to the other. jerry may be null and is
     * passed on as it is. True if any cat joined.
     */
    private static boolean spawnDayDestructionGroup(ServerLevel level, ServerPlayer owner,
                                                    int requestedCats, int ticks) {
        if (hasAnyLivingTom(level)) return false;
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        int desiredCats = Mth.m_14045_(requestedCats, 1, 3);
        Vec3 forward = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (forward.m_82556_() < 0.001) forward = new Vec3(0.0, 0.0, 1.0);
        else forward = forward.m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        int added = 0;
        for (int variant = 0; variant < desiredCats; variant++) {
            TomMalditoEntity cat = ModEntities.TOM_MALDITO.get().m_20615_(level);
            if (cat == null) continue;
            double side = desiredCats == 1 ? 0.0 : (variant == 0 ? -3.0 : 3.0);
            Vec3 point = owner.m_20182_().m_82549_(forward.m_82490_(11.0))
                    .m_82549_(lateral.m_82490_(side));
            BlockPos safe = SafeSurfacePositioning.findSurface(level, cat, point.f_82479_, point.f_82481_, 0, 10, 40, false);
            if (safe == null) continue;
            cat.setCatVariant(variant);
            cat.m_7678_(safe.m_123341_() + 0.5, safe.m_123342_(), safe.m_123343_() + 0.5,
                    owner.m_146908_() + 180.0F, 0.0F);
            cat.setDayDestructionRaid(owner.m_20148_(), jerry, ticks);
            if (level.m_7967_(cat)) added++;
        }
        return added > 0;
    }

    /**
     * Tom appears 4 blocks ahead of owner for a face scare; event 5 is recorded only when he
     * joined.
     */
    private static boolean spawnDayScreamer(ServerLevel level, ServerPlayer owner) {
        if (hasAnyLivingTom(level)) return false;

        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) return false;

        Vec3 look = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 0.001) {
            look = new Vec3(0.0, 0.0, 1.0);
        } else {
            look = look.m_82541_();
        }

        BlockPos safe = SafeSurfacePositioning.findSurface(
                level,
                tom,
                owner.m_20185_() + look.f_82479_ * 4.0,
                owner.m_20189_() + look.f_82481_ * 4.0,
                0,
                8,
                32,
                false
        );
        if (safe == null) return false;

        tom.setCatVariant(TomMalditoEntity.VARIANT_TOM);
        tom.m_7678_(
                safe.m_123341_() + 0.5,
                safe.m_123342_(),
                safe.m_123343_() + 0.5,
                owner.m_146908_() + 180.0F,
                0.0F
        );
        tom.setDayFaceScare(owner.m_20148_());

        if (!level.m_7967_(tom)) return false;
        markChronologicalEvent(level, 5);
        return true;
    }

    /** Starts the day screamer scare for testing. */
    public static boolean startDayScreamerForTest(ServerPlayer player) {
        if (prepareChronologicalTest(player, 1, 4000L) == null) return false;
        boolean started = spawnDayScreamer(player.m_284548_(), player);
        if (started) markTestDayBeatsComplete(player.m_284548_(), 2, 1);
        return started;
    }

    /**
     * Daytime handler of the gray mouse introduction; it returns true while an introduction runs,
     * which skips the day story and stalking. With no entrance, it first resumes one around a gray
     * mouse already in the world. Otherwise it starts a new one while the clock is from 900 to
     * 3200, once a night has been survived and the mouse has not yet been introduced.
     */
    private static boolean tickGrayMouseEntrance(ServerLevel level, long clock) {
        GrayMouseEntrance entrance = GRAY_MOUSE_ENTRANCES.get(level);
        if (entrance == null) {
            // A gray mouse already waiting in the world resumes its introduction around a trap.
            boolean alreadyIntroduced = level.m_6907_().stream().anyMatch(player ->
                    getPersistedData(player).m_128471_(GRAY_MOUSE_INTRODUCED));
            JerryAmigoEntity waitingMouse = findAnyLivingGrayMouse(level);
            if (!alreadyIntroduced && waitingMouse != null && getSharedMissionState(level).nightsSurvived() >= 1) {
                ServerPlayer owner = findActiveCampaignHost(level);
                if (owner != null) {
                    TrampaQuesoEntity trap = findGrayIntroductionTrap(level, waitingMouse);
                    if (trap == null) {
                        trap = installGrayIntroductionTrap(level, owner, waitingMouse);
                    }
                    if (trap != null) {
                        entrance = new GrayMouseEntrance(owner.m_20148_(), waitingMouse.m_20148_(),
                                trap.m_20148_(), null, 0);
                        GRAY_MOUSE_ENTRANCES.put(level, entrance);
                    }
                }
            }
            // Any of these blocks a fresh start; a waiting mouse blocks it too, since that case is
            // handled just above.
            if (entrance == null && (alreadyIntroduced || waitingMouse != null
                    || getSharedMissionState(level).nightsSurvived() < 1
                    || clock < 900L || clock > 3200L || hasAnyLivingTom(level)
                    || PENDING_HUNTS.containsKey(level) || DAY_STORY_EVENTS.containsKey(level)
                    || DAY_THREE_YARN_EVENTS.containsKey(level) || hasActiveJerryTask(level))) {
                return false;
            }
            if (entrance == null) {
                ServerPlayer owner = findActiveCampaignHost(level);
                // A defeated host does not start the introduction.
                if (owner != null && getPersistedData(owner).m_128471_(JERRY_DEFEATED)) owner = null;
                if (owner == null || !beginGrayMouseEntrance(level, owner)) return false;
                entrance = GRAY_MOUSE_ENTRANCES.get(level);
            }
        }
        if (entrance == null) return false;
        // Counts down on every tick, even below zero; only removing the watcher Tom depends on it.
        entrance.ticks--;
        Entity mouseEntity = level.m_8791_(entrance.mouseId);
        JerryAmigoEntity mouse = mouseEntity instanceof JerryAmigoEntity jerry ? jerry : null;
        // Losing the mouse cancels the introduction: its trap and watcher are removed and every
        // player's tracker is cleared.
        if (mouse == null || !mouse.m_6084_()) {
            Entity trap = entrance.trapId == null ? null : level.m_8791_(entrance.trapId);
            if (trap != null) trap.m_146870_();
            Entity watcher = entrance.tomId == null ? null : level.m_8791_(entrance.tomId);
            if (watcher != null) watcher.m_146870_();
            for (ServerPlayer participant : level.m_6907_()) ModNetwork.sendToPlayer(participant, MissionTrackerPacket.cleared());
            GRAY_MOUSE_ENTRANCES.remove(level);
            return false;
        }

        // Trap lookup order: the stored UUID, then a gray-rescue trap near the mouse that holds
        // it, then a new trap installed for the owner if they are online.
        TrampaQuesoEntity trap = entrance.trapId == null ? null
                : level.m_8791_(entrance.trapId) instanceof TrampaQuesoEntity found ? found : null;
        if (trap == null || !trap.m_6084_()) trap = findGrayIntroductionTrap(level, mouse);
        if (trap == null) {
            Player ownerEntity = level.m_46003_(entrance.ownerId);
            if (ownerEntity instanceof ServerPlayer owner) {
                trap = installGrayIntroductionTrap(level, owner, mouse);
            }
        }
        if (trap == null) {
            // With no trap, every player's tracker points at the mouse, refreshed every 20 ticks.
            if (level.m_46467_() % 20L == 0L) {
                for (ServerPlayer participant : level.m_6907_()) {
                    ModNetwork.sendToPlayer(participant, MissionTrackerPacket.grayFriend(mouse.m_20183_()));
                }
            }
        } else {
            entrance.trapId = trap.m_20148_();
            mouse.m_21573_().m_26573_();
            // The mouse is held still and captured again if it got free, so it stays put until
            // claimed.
            if (!mouse.isTrapped()) trap.captureJerry(mouse);
        }

        // Once the 150 ticks run out, the watcher Tom is removed; later ticks simply no longer
        // find him.
        if (entrance.ticks <= 0) {
            Entity watcher = entrance.tomId == null ? null : level.m_8791_(entrance.tomId);
            if (watcher != null) watcher.m_146870_();
        }
        return true;
    }

    /**
     * Ends the introduction when a player claims the mouse. It checks that this is the entrance's
     * mouse, removes the watcher, gives the mouse to the host at full health, marks the
     * introduction for all players, records event 3 and clears the entrance. Any other call
     * changes nothing.
     */
    public static void claimGrayMouseCompanion(ServerPlayer player, JerryAmigoEntity mouse) {
        if (player == null || mouse == null || !mouse.isGrayMouse()
            || !(mouse.m_9236_() instanceof ServerLevel level)) return;
        GrayMouseEntrance entrance = GRAY_MOUSE_ENTRANCES.get(level);
        if (entrance == null || !entrance.mouseId.equals(mouse.m_20148_())) return;

        Entity watcher = entrance.tomId == null ? null : level.m_8791_(entrance.tomId);
        if (watcher != null) watcher.m_146870_();

        ServerPlayer host = resolveCampaignHost(player);
        mouse.endForcedCheeseLure();
        mouse.m_7105_(true);
        mouse.m_21816_(host.m_20148_());
        mouse.m_21153_(mouse.m_21233_());
        mouse.m_21839_(false);
        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128379_(GRAY_MOUSE_INTRODUCED, true);
            savePersistedData(participant, persisted);
            ModNetwork.sendToPlayer(participant, MissionTrackerPacket.cleared());
        }
        markChronologicalEvent(level, 3);
        GRAY_MOUSE_ENTRANCES.remove(level);
    }

    /**
     * Starts a new introduction: the mouse 22 blocks ahead of owner, caught in a trap at its feet,
     * and a watching Tom 32 blocks ahead. Refused while an entrance, a living gray mouse or a Tom
     * exists. The watcher is optional, and the entrance starts with 150 ticks.
     */
    private static boolean beginGrayMouseEntrance(ServerLevel level, ServerPlayer owner) {
        if (GRAY_MOUSE_ENTRANCES.containsKey(level) || findAnyLivingGrayMouse(level) != null
            || hasAnyLivingTom(level)) return false;
        Vec3 direction = owner.m_20154_().m_82542_(1, 0, 1);
        if (direction.m_82556_() < 0.001) direction = new Vec3(0, 0, 1);
        direction = direction.m_82541_();

        JerryAmigoEntity mouse = ModEntities.JERRY_AMIGO.get().m_20615_(level);
        if (mouse == null) return false;
        BlockPos mousePos = SafeSurfacePositioning.findSurface(level, mouse,
            owner.m_20185_() + direction.f_82479_ * 22.0, owner.m_20189_() + direction.f_82481_ * 22.0,
            0, 12, 48, false);
        if (mousePos == null) return false;

        mouse.setGrayMouse(true);
        mouse.m_21816_(owner.m_20148_());
        mouse.m_7105_(false);
        mouse.m_21530_();
        mouse.m_21153_(mouse.m_21233_());
        mouse.m_7678_(mousePos.m_123341_() + 0.5, mousePos.m_123342_(), mousePos.m_123343_() + 0.5,
            owner.m_146908_() + 180.0F, 0.0F);
        mouse.beginScriptedEvent(180);
        mouse.m_21839_(false);
        if (!level.m_7967_(mouse)) return false;

        TrampaQuesoEntity trap = installGrayIntroductionTrap(level, owner, mouse);
        // Without its trap the scene cannot play, so the new mouse is discarded.
        if (trap == null) {
            mouse.m_146870_();
            return false;
        }

        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        UUID tomId = null;
        if (tom != null) {
            BlockPos tomPos = SafeSurfacePositioning.findSurface(level, tom,
                owner.m_20185_() + direction.f_82479_ * 32.0, owner.m_20189_() + direction.f_82481_ * 32.0,
                0, 12, 40, false);
            if (tomPos != null) {
                tom.setCatVariant(TomMalditoEntity.VARIANT_TOM);
                tom.m_7678_(tomPos.m_123341_() + 0.5, tomPos.m_123342_(), tomPos.m_123343_() + 0.5,
                    owner.m_146908_() + 180.0F, 0.0F);
                tom.setDaySighting(owner.m_20148_());
                if (level.m_7967_(tom)) tomId = tom.m_20148_();
            }
        }

        GlobalSoundPlayback.broadcast(level, ModSounds.JERRY_HURT.get(), SoundSource.NEUTRAL, 1.35F, 1.2F);
        for (ServerPlayer participant : level.m_6907_()) {
            participant.m_5661_(
                LocalizedComponents.text("Escuchas a Tuffy pidiendo ayuda. Sigue la flecha.")
                    .m_130940_(ChatFormatting.GOLD),
                true);
            // Every player's tracker points at the trap holding the mouse.
            ModNetwork.sendToPlayer(participant, MissionTrackerPacket.grayFriend(trap.m_20183_()));
        }
        GRAY_MOUSE_ENTRANCES.put(level,
            new GrayMouseEntrance(owner.m_20148_(), mouse.m_20148_(), trap.m_20148_(), tomId, 150));
        return true;
    }

    /**
     * Makes a gray-friend rescue trap at the mouse's position, owned by owner, and has it capture
     * the mouse. Before that the mouse is detached if m_20159_ holds, gets m_7105_(false) and is
     * given to owner. Returns null when the trap cannot be created or added.
     */
    private static TrampaQuesoEntity installGrayIntroductionTrap(
            ServerLevel level, ServerPlayer owner, JerryAmigoEntity mouse) {
        TrampaQuesoEntity trap = ModEntities.TRAMPA_QUESO.get().m_20615_(level);
        if (trap == null) return null;
        if (mouse.m_20159_()) mouse.m_8127_();
        mouse.m_7105_(false);
        mouse.m_21816_(owner.m_20148_());
        mouse.m_21839_(false);
        trap.m_7678_(mouse.m_20185_(), mouse.m_20186_(), mouse.m_20189_(), mouse.m_146908_(), 0.0F);
        trap.setOwnerId(owner.m_20148_());
        trap.setGrayFriendRescue(true);
        trap.m_21530_();
        if (!level.m_7967_(trap)) return null;
        trap.captureJerry(mouse);
        return trap;
    }

    /**
     * Searches a box around the mouse grown by 3 blocks for a gray-rescue trap that holds this
     * mouse, and returns the first one found.
     */
    private static TrampaQuesoEntity findGrayIntroductionTrap(ServerLevel level, JerryAmigoEntity mouse) {
        return level.m_6443_(TrampaQuesoEntity.class, mouse.m_20191_().m_82400_(3.0),
            trap -> trap.isGrayFriendRescue() && trap.isHolding(mouse)).stream().findFirst().orElse(null);
    }

    /**
     * Test setup that forces a fresh introduction. It clears events, Toms, traps, Spikes and every
     * gray mouse, sets everyone to one night survived with the introduction unset, ensures Jerry,
     * puts the clock at 1100 and starts the entrance.
     */
    public static boolean startGrayMouseEntranceForTest(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        cancelPendingHunt(level);
        DayStoryEvent story = DAY_STORY_EVENTS.get(level);
        if (story != null) cleanupDayStory(level, story, findAnyLivingJerry(level));
        DAY_THREE_YARN_EVENTS.remove(level);
        DAY_TRIAD_MINIGAMES.remove(level);
        FINAL_SEQUENCES.remove(level);
        DAY_STALKING_STATES.remove(level);
        CORRUPTED_TOM_RETURNS.remove(level);
        SPIKE_ENTRANCES.remove(level);
        removeAllToms(level);
        removeAllTraps(level);
        removeAllSpikes(level);
        GRAY_MOUSE_ENTRANCES.remove(level);
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity mouse && mouse.isGrayMouse()) entity.m_146870_();
        }
        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128405_(NIGHTS_SURVIVED, 1);
            persisted.m_128473_(LAST_HUNT_NIGHT);
            persisted.m_128379_(GRAY_MOUSE_INTRODUCED, false);
            persisted.m_128379_(HAS_RECEIVED_JERRY, true);
            savePersistedData(participant, persisted);
        }
        if (findAnyLivingJerry(level) == null && spawnOwnedJerry(player) == null) return false;
        syncMissionProgressForAll(level);
        setClock(level, 1100L);
        return beginGrayMouseEntrance(level, player);
    }

    /**
     * Lays five cheese items straight ahead of player at 4, 6.4, 8.8, 11.2 and 13.6 blocks, and
     * places the giant cheese block 17 blocks ahead. Either everything is placed, or the cheeses
     * are removed and null is returned. Jerry's lure lasts 2400 ticks, matching the story timeout.
     */
    private static DayStoryEvent createCheeseTrail(ServerLevel level, ServerPlayer player,
            JerryAmigoEntity jerry, int stage) {
        // Normalised before the length test; a zero horizontal look stays zero and is replaced by
        // +Z.
        Vec3 direction = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        if (direction.m_82556_() < 0.001) direction = new Vec3(0, 0, 1);
        List<UUID> cheeses = new ArrayList<>();

        for (int index = 0; index < 5; index++) {
            Vec3 point = player.m_20182_().m_82549_(direction.m_82490_(4.0 + index * 2.4));
            int x = Mth.m_14107_(point.f_82479_);
            int z = Mth.m_14107_(point.f_82481_);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            ItemEntity cheese = new ItemEntity(level, x + 0.5, y + 0.35, z + 0.5,
                new ItemStack(ModItems.QUESO.get()));
            cheese.m_32010_(Short.MAX_VALUE);
            cheese.m_20331_(true);
            cheese.m_146915_(true);
            if (level.m_7967_(cheese)) cheeses.add(cheese.m_20148_());
        }
        if (cheeses.size() != 5) {
            for (UUID id : cheeses) {
                Entity entity = level.m_8791_(id);
                if (entity != null) entity.m_146870_();
            }
            return null;
        }

        Vec3 giantPoint = player.m_20182_().m_82549_(direction.m_82490_(17.0));
        int giantX = Mth.m_14107_(giantPoint.f_82479_);
        int giantZ = Mth.m_14107_(giantPoint.f_82481_);
        int giantY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, giantX, giantZ);
        BlockPos giantCheesePos = new BlockPos(giantX, giantY, giantZ);
        // The giant cheese must be inside the world border and actually placed, or the cheeses
        // already laid are removed again.
        if (!level.m_6857_().m_61937_(giantCheesePos)
            || !level.m_7731_(giantCheesePos, ModBlocks.GIANT_CHEESE.get().m_49966_(), 3)) {
            for (UUID id : cheeses) {
                Entity entity = level.m_8791_(id);
                if (entity != null) entity.m_146870_();
            }
            return null;
        }

        jerry.beginForcedCheeseLure(2400);
        return new DayStoryEvent(player.m_20148_(), jerry.m_20148_(), cheeses, giantCheesePos, stage);
    }

    /**
     * Per-tick story step. The story is cleaned up if the owner is gone, Jerry is gone or dead, or
     * 2400 ticks have passed.
     */
    private static void tickActiveDayStory(ServerLevel level, DayStoryEvent story) {
        story.ticks++;
        Player ownerEntity = level.m_46003_(story.ownerId);
        Entity jerryEntity = level.m_8791_(story.jerryId);
        if (!(ownerEntity instanceof ServerPlayer owner) || !(jerryEntity instanceof JerryAmigoEntity jerry)
            || !jerry.m_6084_() || story.ticks > 2400) {
            cleanupDayStory(level, story, jerryEntity instanceof JerryAmigoEntity j ? j : null);
            return;
        }

        if (story.index < story.cheeseIds.size()) {
            Entity cheeseEntity = level.m_8791_(story.cheeseIds.get(story.index));
            // A cheese that vanished is skipped, one index per tick.
            if (!(cheeseEntity instanceof ItemEntity cheese) || !cheese.m_6084_()) {
                story.index++;
                return;
            }
            // Path and gaze are sent again only while Jerry is not already eating.
            if (!jerry.isEatingCheese()) {
                jerry.m_21563_().m_24960_(cheese, 35.0F, 35.0F);
                jerry.moveToForcedCheese(cheese, 1.18);
            }
            // 2.5 is a squared distance, about 1.6 blocks.
            if (jerry.m_20280_(cheese) > 2.5) return;
            cheese.m_146870_();
            jerry.consumeStoryCheese();
            story.index++;
            return;
        }
        tickGiantCheesePhase(level, story, owner, jerry);
    }

    /**
     * Jerry walks to within 2 blocks of the block centre (4.0 is a squared distance), then eats: a
     * bite and a small hop at eating ticks 1, 21, 41, 61 and 81. At 100 the block is removed, the
     * lure ends and the ambush Tom spawns. A missing block cleans up the story instead.
     */
    private static void tickGiantCheesePhase(ServerLevel level, DayStoryEvent story,
            ServerPlayer owner, JerryAmigoEntity jerry) {
        if (!level.m_8055_(story.giantCheesePos).m_60713_(ModBlocks.GIANT_CHEESE.get())) {
            cleanupDayStory(level, story, jerry);
            return;
        }
        double x = story.giantCheesePos.m_123341_() + 0.5;
        double y = story.giantCheesePos.m_123342_();
        double z = story.giantCheesePos.m_123343_() + 0.5;
        if (jerry.m_20275_(x, y, z) > 4.0) {
            jerry.moveToForcedCheese(x, y, z, 1.18);
            return;
        }
        jerry.m_21573_().m_26573_();
        jerry.m_21563_().m_24950_(x, y + 0.5, z, 35.0F, 35.0F);
        story.giantEatingTicks++;
        if (story.giantEatingTicks % 20 == 1) {
            jerry.consumeStoryCheese();
            jerry.m_20256_(jerry.m_20184_().m_82520_(0, 0.28, 0));
        }
        if (story.giantEatingTicks >= 100) {
            level.m_7471_(story.giantCheesePos, false);
            jerry.endForcedCheeseLure();
            spawnDayAmbushTom(level, owner, jerry, story.stage);
            DAY_STORY_EVENTS.remove(level);
        }
    }

    /**
     * Tom appears 3.5 blocks from Jerry along the owner's flattened look and starts a 260-tick
     * destruction raid; nothing happens if a Tom is already alive.
     */
    private static void spawnDayAmbushTom(ServerLevel level, ServerPlayer owner,
            JerryAmigoEntity jerry, int stage) {
        if (hasAnyLivingTom(level)) return;
        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) return;
        Vec3 direction = owner.m_20154_().m_82542_(1, 0, 1).m_82541_();
        if (direction.m_82556_() < 0.001) direction = new Vec3(0, 0, 1);
        Vec3 point = jerry.m_20182_().m_82549_(direction.m_82490_(3.5));
        int x = Mth.m_14107_(point.f_82479_);
        int z = Mth.m_14107_(point.f_82481_);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        tom.m_7678_(x + 0.5, y, z + 0.5, owner.m_146908_() + 180.0F, 0.0F);
        tom.setDayDestructionRaid(owner.m_20148_(), jerry, 260);
        if (level.m_7967_(tom)) tom.playAppearanceScream();
    }

    /**
     * Removes the remaining cheese items and the giant cheese block if it is still there, ends the
     * lure of the Jerry passed in, if any, and drops the story.
     */
    private static void cleanupDayStory(ServerLevel level, DayStoryEvent story, JerryAmigoEntity jerry) {
        for (UUID id : story.cheeseIds) {
            Entity cheese = level.m_8791_(id);
            if (cheese != null) cheese.m_146870_();
        }
        if (level.m_8055_(story.giantCheesePos).m_60713_(ModBlocks.GIANT_CHEESE.get())) {
            level.m_7471_(story.giantCheesePos, false);
        }
        if (jerry != null) jerry.endForcedCheeseLure();
        DAY_STORY_EVENTS.remove(level);
    }

    public static void markJerryFed(ServerPlayer player) {
        completeSharedBooleanMission(player.m_284548_(), MISSION_FED_JERRY, MISSION_FEED_JERRY);
    }

    public static void markJerryArmored(ServerPlayer player) {
        completeSharedBooleanMission(player.m_284548_(), MISSION_EQUIPPED_ARMOR, MISSION_ARMOR_JERRY);
    }

    /**
     * Only one survived night is needed here, together with the fed, armor and fort missions, and
     * Tom must not be defeated yet.
     */
    public static boolean isFinalMissionUnlocked(ServerLevel level) {
        MissionState state = getSharedMissionState(level);
        return state.nightsSurvived >= 1
            && state.fedJerry && state.equippedArmor
            && state.fortBlocks >= 1
            && !state.tomDefeated;
    }

    /**
     * Starts the forge wait. It records event 16, stops hunts, stories, yarn and triad events,
     * removes traps and Toms, stores phase 1 ending max(1, ticks) game ticks from now, and spawns
     * the final Tom in preparation mode. maintainFinalSequence keeps the scene going afterwards.
     */
    public static void beginFinalPreparation(ServerPlayer player, JerryAmigoEntity jerry, int ticks) {
        player = resolveCampaignHost(player);
        ServerLevel level = player.m_284548_();
        markChronologicalEvent(level, 16);
        cancelPendingHunt(level);
        DayStoryEvent story = DAY_STORY_EVENTS.get(level);
        if (story != null) cleanupDayStory(level, story, jerry);
        DAY_THREE_YARN_EVENTS.remove(level);
        DAY_TRIAD_MINIGAMES.remove(level);
        ACTIVE_HUNT_LEVELS.remove(level);
        removeAllTraps(level);
        removeAllToms(level);
        FINAL_SEQUENCES.put(level,
            new FinalSequence(player.m_20148_(), jerry.m_20148_(), level.m_46467_() + Math.max(1, ticks), 1));
        TomMalditoEntity tom = createFinalTom(level, player);
        if (tom != null) tom.setFinalPreparation(player.m_20148_(), jerry.m_20148_(), ticks);
        syncMissionProgressForAll(level);
    }

    /**
     * Switches to the battle phase, reusing a living Tom or making a new one. endGameTime is set
     * to the current time and is not read in phase 2.
     */
    public static void beginFinalBattle(ServerPlayer player, JerryAmigoEntity jerry) {
        player = resolveCampaignHost(player);
        markChronologicalEvent(player.m_284548_(), 17);
        FINAL_SEQUENCES.put(player.m_284548_(),
            new FinalSequence(player.m_20148_(), jerry.m_20148_(), player.m_284548_().m_46467_(), 2));
        TomMalditoEntity tom = findAnyLivingTom(player.m_284548_());
        if (tom == null) tom = createFinalTom(player.m_284548_(), player);
        if (tom != null) tom.beginFinalBattle(player.m_20148_(), jerry.m_20148_());
        syncMissionProgressForAll(player.m_284548_());
    }

    /**
     * Test entry for the final fight. It is refused unless the final mission is unlocked and the
     * non-gray Jerry holds the legendary cheese sword; hunts, Toms and traps are then cleared and
     * a gray mouse is ensured first.
     */
    public static boolean startFinalBattleChapterForTest(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        if (!isFinalMissionUnlocked(level)) {
            player.m_213846_(LocalizedComponents.text("Evento 11 bloqueado: completa las misiones de Jerry primero.").m_130940_(ChatFormatting.RED));
            return false;
        }
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        if (jerry == null || jerry.isGrayMouse()) {
            player.m_213846_(LocalizedComponents.text("Evento 11 bloqueado: Jerry no está disponible.").m_130940_(ChatFormatting.RED));
            return false;
        }
        if (!jerry.m_21205_().m_150930_(ModItems.LEGENDARY_CHEESE_SWORD.get())) {
            player.m_213846_(LocalizedComponents.text("Evento 11 bloqueado: Jerry todavía debe regresar con la Espada Legendaria de Queso.").m_130940_(ChatFormatting.RED));
            return false;
        }
        cancelPendingHunt(level);
        removeAllToms(level);
        removeAllTraps(level);
        ensureGrayMouseCompanionForTest(player);
        return jerry.beginFinalFightForTest(player);
    }

    /**
     * Places the final Tom 23 blocks from player at a random angle; without a surface from
     * findSurface, it uses the heightmap top there. A lightning bolt is added at Tom's position
     * after he joins. Returns null if Tom could not be created or added.
     */
    private static TomMalditoEntity createFinalTom(ServerLevel level, ServerPlayer player) {
        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) {
            return null;
        }
        double angle = ModRandom.nextDouble() * Math.PI * 2.0D;
        double wantedX = player.m_20185_() + Math.cos(angle) * 23.0D;
        double wantedZ = player.m_20189_() + Math.sin(angle) * 23.0D;
        BlockPos safe = SafeSurfacePositioning.findSurface(level, tom, wantedX, wantedZ, 0, 8, 48, false);
        if (safe == null) {
            int x = Mth.m_14107_(wantedX);
            int z = Mth.m_14107_(wantedZ);
            safe = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        }
        tom.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        tom.m_21530_();
        if (!level.m_7967_(tom)) {
            return null;
        }
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        if (lightning != null) {
            lightning.m_6027_(tom.m_20185_(), tom.m_20186_(), tom.m_20189_());
            lightning.m_20874_(true);
            level.m_7967_(lightning);
        }
        return tom;
    }

    /**
     * Plain end of the battle: drops the final sequence, records event 18, completes the
     * defeat-Tom mission and begins the plain Spike entrance with no existing Tom.
     */
    public static void markTomDefeated(ServerLevel level) {
        FINAL_SEQUENCES.remove(level);
        markChronologicalEvent(level, 18);
        completeSharedBooleanMission(level, MISSION_TOM_DEFEATED, MISSION_DEFEAT_TOM);
        beginSpikeEntrance(level);
    }

    /**
     * Other end of the battle, where Tom stays as the fusion: he is stopped, turned to the viewer
     * and held for the cheese bait, and the Spike entrance begins in its finale branch with him.
     * The defeat-Tom mission is completed later, when that entrance finishes.
     */
    public static void markTomTransformed(ServerLevel level, TomMalditoEntity tom) {
        FINAL_SEQUENCES.remove(level);
        markChronologicalEvent(level, 18);
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        ServerPlayer viewer = tom != null && tom.getHuntOwner() != null
                && level.m_46003_(tom.getHuntOwner()) instanceof ServerPlayer player
                ? player : findActiveCampaignHost(level);
        if (tom != null && tom.m_6084_()) {
            tom.setSpikeFuryCinematic(tom.getHuntOwner(), jerry == null ? null : jerry.m_20148_());
            tom.m_21573_().m_26573_();
            tom.m_20256_(Vec3.f_82478_);
            if (viewer != null) {
                tom.faceForCinematic(viewer);
            }
            tom.holdForFinalCheeseBait();
        }
        beginSpikeEntrance(level, tom == null ? null : tom.m_20148_());
    }

    private static void beginSpikeEntrance(ServerLevel level) {
        beginSpikeEntrance(level, null);
    }

    /**
     * Does nothing if an entrance already runs or no owner can be found. The opening depends on
     * the inputs: no Tom gives phase 0 after 34 ticks; a Tom plus a gray mouse gives phase -3,
     * whose bait is placed 20 ticks later; a Tom alone goes straight to the 1200-tick (60 s)
     * whistle countdown of phase -4.
     */
    private static void beginSpikeEntrance(ServerLevel level, UUID existingTomId) {
        if (SPIKE_ENTRANCES.containsKey(level)) {
            return;
        }
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        ServerPlayer owner = null;
        // The owner is Jerry's owner when they are in this level, else the active host.
        if (jerry != null && jerry.m_21805_() != null) {
            owner = level.m_46003_(jerry.m_21805_()) instanceof ServerPlayer serverPlayer
                    ? serverPlayer : null;
        }
        if (owner == null) {
            owner = findActiveCampaignHost(level);
        }
        if (owner == null) {
            return;
        }
        removeAllSpikes(level);
        JerryAmigoEntity grayMouse = findAnyLivingGrayMouse(level);
        int openingPhase = existingTomId == null ? 0 : grayMouse == null ? -4 : -3;
        int openingTicks = existingTomId == null ? 34 : grayMouse == null ? 20 * 60 : 40;
        SpikeEntrance entrance = new SpikeEntrance(owner.m_20148_(), jerry == null ? null : jerry.m_20148_(), openingPhase, openingTicks);
        entrance.tomId = existingTomId;
        entrance.grayMouseId = grayMouse == null ? null : grayMouse.m_20148_();
        entrance.finale = existingTomId != null;
        SPIKE_ENTRANCES.put(level, entrance);
        if (existingTomId != null && level.m_8791_(existingTomId) instanceof TomMalditoEntity fusion) {
            // The fusion shows its cheese only when a gray mouse exists to take it.
            fusion.setFinalCheeseVisible(grayMouse != null);
        }
    }

    /**
     * Test: discards the current entrance, Spikes and Toms, then starts the plain entrance;
     * returns whether one was stored.
     */
    public static boolean startSpikeEntranceForTest(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        SPIKE_ENTRANCES.remove(level);
        removeAllSpikes(level);
        removeAllToms(level);
        beginSpikeEntrance(level);
        return SPIKE_ENTRANCES.containsKey(level);
    }

    public static boolean startGatedSpikeEntranceForTest(ServerPlayer player) {
        if (!isSpikeUnlocked(player.m_284548_())) {
            player.m_213846_(LocalizedComponents.text("Evento 12 bloqueado: derrota a Tom con Jerry primero.").m_130940_(ChatFormatting.RED));
            return false;
        }
        return startSpikeEntranceForTest(player);
    }

    /**
     * Runs the Spike cinematic each tick. It always returns true while an entrance exists, so the
     * entrance owns the level tick.
     */
    private static boolean tickSpikeEntrance(ServerLevel level) {
        SpikeEntrance entrance = SPIKE_ENTRANCES.get(level);
        if (entrance == null) {
            return false;
        }
        ServerPlayer owner = level.m_46003_(entrance.ownerId) instanceof ServerPlayer player
                ? player : findActiveCampaignHost(level);
        JerryAmigoEntity jerry = entrance.jerryId == null ? findAnyLivingJerry(level)
                : level.m_8791_(entrance.jerryId) instanceof JerryAmigoEntity jerryCandidate ? jerryCandidate : findAnyLivingJerry(level);
        // Without any owner the cinematic pauses, and its timer is not lowered.
        if (owner == null) {
            return true;
        }
        entrance.ticks--;
        // Phase -3 acts when ticks reaches 20, which is 20 ticks after its 40-tick start.
        if (entrance.phase == -3 && entrance.ticks <= 20) {
            TomMalditoEntity fusion = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            JerryAmigoEntity gray = entrance.grayMouseId == null ? null
                    : level.m_8791_(entrance.grayMouseId) instanceof JerryAmigoEntity grayCandidate && grayCandidate.isGrayMouse()
                            ? grayCandidate : null;
            // If the fusion or the mouse is gone, the feeding scene is skipped and the whistle
            // countdown begins.
            if (fusion == null || !fusion.m_6084_() || gray == null || !gray.m_6084_()) {
                if (fusion != null) {
                    fusion.setFinalCheeseVisible(false);
                }
                entrance.phase = -4;
                entrance.ticks = 20 * 60;
                return true;
            }
            fusion.m_21573_().m_26573_();
            fusion.m_20256_(Vec3.f_82478_);
            fusion.faceForCinematic(owner);
            fusion.setFinalCheeseVisible(false);
            entrance.cheeseIds.addAll(placeFinalCheeseBait(level, fusion));
            // With fewer than two cheeses placed, feeding is skipped and the strike follows in 12
            // ticks.
            if (entrance.cheeseIds.size() < 2) {
                entrance.phase = -1;
                entrance.ticks = 12;
            } else {
                gray.beginForcedCheeseLure(320);
                entrance.phase = -6;
                entrance.ticks = 320;
            }
            return true;
        }
        // Feeding phase: the gray mouse eats the bait in order while the fusion stands still,
        // facing the owner.
        if (entrance.phase == -6) {
            TomMalditoEntity fusion = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            JerryAmigoEntity gray = entrance.grayMouseId == null ? null
                    : level.m_8791_(entrance.grayMouseId) instanceof JerryAmigoEntity grayCandidate && grayCandidate.isGrayMouse()
                            ? grayCandidate : null;
            if (gray == null || !gray.m_6084_()) {
                entrance.phase = -4;
                entrance.ticks = 20 * 60;
                return true;
            }
            if (fusion != null && fusion.m_6084_()) {
                fusion.m_21573_().m_26573_();
                fusion.m_20256_(Vec3.f_82478_);
                fusion.faceForCinematic(owner);
            }
            if (entrance.cheesePauseTicks > 0) {
                entrance.cheesePauseTicks--;
                gray.m_21573_().m_26573_();
                return true;
            }
            // A cheese that vanished counts as eaten.
            Entity cheese = entrance.cheeseIndex < entrance.cheeseIds.size()
                    ? level.m_8791_(entrance.cheeseIds.get(entrance.cheeseIndex)) : null;
            if (cheese == null) {
                entrance.cheeseIndex++;
            } else {
                gray.moveToForcedCheese(cheese, 1.12D);
                // 2.25 is 1.5 squared, so a cheese is eaten within 1.5 blocks; each bite resets
                // the 320-tick budget and starts a 42-tick pause.
                if (gray.m_20280_(cheese) <= 2.25D) {
                    cheese.m_146870_();
                    gray.consumeStoryCheese();
                    entrance.cheeseIndex++;
                    entrance.ticks = 320;
                    entrance.cheesePauseTicks = 42;
                }
            }
            if (entrance.ticks <= 0 && cheese != null && entrance.cheeseIndex < entrance.cheeseIds.size()) {
                // Timeout fallback: move the mouse to the cheese and eat it so the lure always advances.
                BlockPos safe = SafeSurfacePositioning.findSurface(level, gray, cheese.m_20185_(), cheese.m_20189_(),
                        0, 5, 36, false);
                if (safe != null) {
                    gray.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D, gray.m_146908_(), 0.0F);
                }
                cheese.m_146870_();
                gray.consumeStoryCheese();
                entrance.cheeseIndex++;
                entrance.cheesePauseTicks = 42;
                entrance.ticks = 320;
                return true;
            }
            // After the last cheese and its pause, the lure ends and the strike follows in 12
            // ticks.
            if (entrance.cheeseIndex >= entrance.cheeseIds.size() && entrance.cheesePauseTicks <= 0) {
                gray.endForcedCheeseLure();
                entrance.phase = -1;
                entrance.ticks = 12;
            }
            return true;
        }
        // Strike setup. Yaw is turned into radians with 0.017453292, which is pi/180, and forward
        // is (-sin, 0, cos): yaw 0 faces +Z and yaw 90 faces -X. The mouse is then placed 1.55
        // blocks in front of the fusion.
        if (entrance.phase == -1 && entrance.ticks <= 0) {
            TomMalditoEntity fusion = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            JerryAmigoEntity gray = entrance.grayMouseId == null ? null
                    : level.m_8791_(entrance.grayMouseId) instanceof JerryAmigoEntity grayCandidate && grayCandidate.isGrayMouse()
                            ? grayCandidate : null;
            if (fusion == null || !fusion.m_6084_() || gray == null || !gray.m_6084_()) {
                // Without both entities the scene jumps straight to Spike's arrival in phase 1.
                entrance.phase = 1;
                entrance.ticks = 24;
                return true;
            }
            float yawRadians = fusion.m_146908_() * 0.017453292F;
            Vec3 forward = new Vec3(-Mth.m_14031_(yawRadians), 0.0D, Mth.m_14089_(yawRadians));
            Vec3 feedingPoint = fusion.m_20182_().m_82549_(forward.m_82490_(1.55D));
            BlockPos safe = SafeSurfacePositioning.findSurface(level, gray, feedingPoint.f_82479_, feedingPoint.f_82481_,
                    0, 3, 16, false);
            if (safe != null) {
                gray.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D, fusion.m_146908_() + 180.0F, 0.0F);
            } else {
                gray.m_7678_(feedingPoint.f_82479_, fusion.m_20186_(), feedingPoint.f_82481_, fusion.m_146908_() + 180.0F, 0.0F);
            }
            // Place the gray mouse in front of the fusion, facing it, before the strike.
            fusion.faceForCinematic(gray);
            fusion.strikeGrayMouseForFinale(gray);
            entrance.phase = -7;
            entrance.ticks = 18;
            return true;
        }
        // 18 ticks after the strike, the devour begins and may last up to 96 ticks.
        if (entrance.phase == -7 && entrance.ticks <= 0) {
            TomMalditoEntity fusion = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            JerryAmigoEntity gray = entrance.grayMouseId == null ? null
                    : level.m_8791_(entrance.grayMouseId) instanceof JerryAmigoEntity grayCandidate && grayCandidate.isGrayMouse()
                            ? grayCandidate : null;
            if (fusion == null || !fusion.m_6084_() || gray == null || !gray.m_6084_()) {
                entrance.phase = -4;
                entrance.ticks = 20 * 60;
            } else {
                fusion.startDevour(gray);
                entrance.phase = -2;
                entrance.ticks = 96;
            }
            return true;
        }
        // The devour ends when the fusion stops devouring, either entity is gone, or 96 ticks
        // pass. A mouse that is still alive is then discarded, the fusion is powered up, and the
        // whistle countdown starts.
        if (entrance.phase == -2) {
            TomMalditoEntity fusion = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            JerryAmigoEntity gray = entrance.grayMouseId == null ? null
                    : level.m_8791_(entrance.grayMouseId) instanceof JerryAmigoEntity grayCandidate ? grayCandidate : null;
            if (fusion == null || !fusion.m_6084_() || !fusion.isDevouring() || gray == null || !gray.m_6084_()
                    || entrance.ticks <= 0) {
                if (gray != null && gray.m_6084_()) {
                    gray.m_146870_();
                }
                if (fusion != null && fusion.m_6084_()) {
                    // Absorbing the gray mouse powers up the fusion.
                    fusion.powerUpAfterGrayMouse();
                    fusion.setSpikeFuryCinematic(owner.m_20148_(), jerry == null ? null : jerry.m_20148_());
                }
                entrance.phase = -4;
                entrance.ticks = 20 * 60;
            }
            return true;
        }
        // Whistle countdown: every 20 ticks the action bar shows ceil(ticks / 20) seconds, so 1200
        // ticks shows 60 and 20 shows 1. tryCallSpikeForFinale is the only way out of this phase
        // besides the timer.
        if (entrance.phase == -4) {
            if (entrance.ticks > 0 && entrance.ticks % 20 == 0) {
                int seconds = Math.max(1, Mth.m_14167_(entrance.ticks / 20.0F));
                for (ServerPlayer participant : level.m_6907_()) {
                    participant.m_5661_(LocalizedComponents.text("Craftea y toca el silbato de Spike • " + seconds + " s").m_130940_(ChatFormatting.GOLD), true);
                }
            }
            if (entrance.ticks <= 0) {
                // Countdown expired: the fusion devours Jerry.
                TomMalditoEntity fusion = entrance.tomId == null ? null
                        : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
                // The fusion goes after Jerry only if both are still alive; the entrance ends
                // either way.
                if (fusion != null && fusion.m_6084_() && jerry != null && jerry.m_6084_()) {
                    fusion.startDevour(jerry);
                }
                SPIKE_ENTRANCES.remove(level);
            }
            return true;
        }
        // Plain entrance: spawn the territorial Tom; a failure is retried every 20 ticks.
        if (entrance.phase == 0 && entrance.ticks <= 0) {
            TomMalditoEntity tom = spawnTerritorialTom(level, owner, jerry);
            if (tom == null) {
                entrance.ticks = 20;
                return true;
            }
            entrance.tomId = tom.m_20148_();
            entrance.phase = 1;
            entrance.ticks = 42;
            tom.playAppearanceScream();
            return true;
        }
        // Spike arrives near Tom, or near the owner when Tom is missing; a failure is retried
        // every 20 ticks. After the whistle, the finale branch continues from here too.
        if (entrance.phase == 1 && entrance.ticks <= 0) {
            TomMalditoEntity tom = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            SpikeGuardianEntity spike = spawnSpikeForEntrance(level, owner, tom);
            if (spike == null) {
                entrance.ticks = 20;
                return true;
            }
            entrance.spikeId = spike.m_20148_();
            entrance.phase = 2;
            entrance.ticks = 130;
            return true;
        }
        // Spike gets 130 ticks to strike by himself before the strike is forced.
        if (entrance.phase == 2) {
            TomMalditoEntity tom = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            SpikeGuardianEntity spike = entrance.spikeId == null ? null
                    : level.m_8791_(entrance.spikeId) instanceof SpikeGuardianEntity spikeCandidate ? spikeCandidate : null;
            if (spike != null && tom != null && entrance.ticks <= 0) {
                spike.forceEntranceStrike(tom);
            }
            // Without Tom, Spike finishes the entrance anyway.
            if (spike != null && (spike.hasPerformedEntranceStrike() || tom == null)) {
                entrance.phase = 3;
                entrance.fleeOrigin = tom == null ? null : tom.m_20182_();
                entrance.ticks = 240;
            }
            return true;
        }
        // Waits until Tom is at least 45 blocks from where he stood (2025 squared), or until 240
        // ticks pass. Tom is then removed, Spike completes his entrance, and every player gets the
        // unlock, the tag, the advancement and a notice.
        if (entrance.phase == 3) {
            Entity tom = entrance.tomId == null ? null : level.m_8791_(entrance.tomId);
            boolean farEnough = tom == null
                    || entrance.fleeOrigin != null && entrance.fleeOrigin.m_82557_(tom.m_20182_()) >= 45.0D * 45.0D;
            if (!farEnough && entrance.ticks > 0) {
                return true;
            }
            if (tom != null) {
                tom.m_146870_();
            }
            SpikeGuardianEntity spike = entrance.spikeId == null ? null
                    : level.m_8791_(entrance.spikeId) instanceof SpikeGuardianEntity spikeCandidate ? spikeCandidate : null;
            if (spike == null) {
                spike = spawnSpikeNear(owner);
            }
            if (spike != null) {
                spike.finishCinematicEntrance(owner);
            }
            for (ServerPlayer participant : level.m_6907_()) {
                CompoundTag persisted = getPersistedData(participant);
                persisted.m_128379_(SPIKE_UNLOCKED, true);
                savePersistedData(participant, persisted);
                grantGuardianTag(participant);
                grantSpikeGuardianAdvancement(participant);
                participant.m_5661_(LocalizedComponents.text("✦ Nuevo cuidador de Jerry").m_130940_(ChatFormatting.GOLD), true);
            }
            GlobalSoundPlayback.broadcast(level, ModSounds.GUARDIAN_UNLOCK.get(), SoundSource.PLAYERS, 1.25F, 1.0F);
            // Only the finale branch completes the defeat-Tom mission here; the plain branch did
            // so in markTomDefeated.
            if (entrance.finale) {
                completeSharedBooleanMission(level, MISSION_TOM_DEFEATED, MISSION_DEFEAT_TOM);
                markChronologicalEvent(level, 19);
            }
            SPIKE_ENTRANCES.remove(level);
        }
        return true;
    }

    /**
     * Drops two cheese items 2.6 blocks in front of the fusion, 0.85 blocks to each side, each on
     * the nearest ground spot from findGroundBaitPosition. Returns the UUIDs of those that joined,
     * from 0 to 2.
     */
    private static List<UUID> placeFinalCheeseBait(ServerLevel level, TomMalditoEntity fusion) {
        List<UUID> ids = new ArrayList<>();
        Vec3 forward = fusion.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (forward.m_82556_() < 0.001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        for (double side : new double[] { -0.85D, 0.85D }) {
            Vec3 point = fusion.m_20182_().m_82549_(forward.m_82490_(2.6D)).m_82549_(lateral.m_82490_(side));
            BlockPos ground = findGroundBaitPosition(level, point);
            if (ground == null) {
                continue;
            }
            ItemEntity cheese = new ItemEntity(level,
                    ground.m_123341_() + 0.5D, ground.m_123342_() + 0.18D, ground.m_123343_() + 0.5D,
                    new ItemStack(ModItems.QUESO.get()));
            cheese.m_32010_(Short.MAX_VALUE);
            cheese.m_20331_(true);
            cheese.m_146915_(true);
            if (level.m_7967_(cheese)) {
                ids.add(cheese.m_20148_());
            }
        }
        return ids;
    }

    /**
     * Searches rings of radius 0 to 7 around the point, with 8 × radius samples per ring (225 in
     * all), and returns the first heightmap-top spot that passes every test. The floor must pass
     * the fluid test, carry neither block tag and pass the upward-face test; the body and head
     * cells must pass the fluid test and have empty shapes. Returns null if none does.
     */
    private static BlockPos findGroundBaitPosition(ServerLevel level, Vec3 around) {
        int centerX = Mth.m_14107_(around.f_82479_);
        int centerZ = Mth.m_14107_(around.f_82481_);
        for (int radius = 0; radius <= 7; radius++) {
            int samples = radius == 0 ? 1 : radius * 8;
            for (int sample = 0; sample < samples; sample++) {
                double angle = samples == 1 ? 0.0D : (Math.PI * 2.0D * sample) / samples;
                int x = centerX + Mth.m_14107_(Math.cos(angle) * radius);
                int z = centerZ + Mth.m_14107_(Math.sin(angle) * radius);
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos target = new BlockPos(x, y, z);
                BlockPos floorPos = target.m_7495_();
                BlockState floor = level.m_8055_(floorPos);
                BlockState body = level.m_8055_(target);
                BlockState head = level.m_8055_(target.m_7494_());
                if (floor.m_60819_().m_76178_()
                        && !floor.m_204336_(BlockTags.f_13035_) && !floor.m_204336_(BlockTags.f_13106_)
                        && floor.m_60783_(level, floorPos, Direction.UP)
                        && body.m_60819_().m_76178_() && head.m_60819_().m_76178_()
                        && body.m_60812_(level, target).m_83281_()
                        && head.m_60812_(level, target.m_7494_()).m_83281_()) {
                    return target;
                }
            }
        }
        return null;
    }

    /**
     * Works only during the -4 countdown. The caller becomes owner, the fusion turns to them,
     * every player gets SPIKE_UNLOCKED, and the entrance jumps to Spike's arrival in 10 ticks.
     * Returns false otherwise.
     */
    public static boolean tryCallSpikeForFinale(ServerPlayer caller) {
        ServerLevel level = caller.m_284548_();
        SpikeEntrance entrance = SPIKE_ENTRANCES.get(level);
        if (entrance != null && entrance.phase == -4) {
            entrance.ownerId = caller.m_20148_();
            if (entrance.tomId != null && level.m_8791_(entrance.tomId) instanceof TomMalditoEntity fusion
                    && fusion.m_6084_()) {
                fusion.faceForCinematic(caller);
            }
            entrance.phase = 1;
            entrance.ticks = 10;
            for (ServerPlayer participant : level.m_6907_()) {
                CompoundTag persisted = getPersistedData(participant);
                persisted.m_128379_(SPIKE_UNLOCKED, true);
                savePersistedData(participant, persisted);
            }
            GlobalSoundPlayback.broadcast(level, ModSounds.SPIKE_WHISTLE.get(), SoundSource.PLAYERS, 2.0F, 1.0F);
            return true;
        }
        return false;
    }

    /**
     * Awards the "unlock" criterion of the mod's spike_new_guardian advancement; does nothing if
     * that advancement is not loaded.
     */
    private static void grantSpikeGuardianAdvancement(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation(TomJerryCursed.MOD_ID, "spike_new_guardian"));
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "unlock");
        }
    }

    /**
     * Counts down, then tries to spawn a corrupted-guardian Tom 18 blocks ahead of the owner or,
     * failing that, the host. Any blocker (a living Tom, no player, no entity, no surface, a
     * refused join) retries in 20 ticks. Success records event 19 and removes the state.
     */
    private static boolean tickCorruptedTomReturn(ServerLevel level) {
        CorruptedTomReturn returning = CORRUPTED_TOM_RETURNS.get(level);
        if (returning == null) {
            return false;
        }
        if (--returning.ticks > 0) {
            return true;
        }
        if (hasAnyLivingTom(level)) {
            returning.ticks = 20;
            return true;
        }

        ServerPlayer owner = level.m_46003_(returning.ownerId) instanceof ServerPlayer player
                ? player
                : findActiveCampaignHost(level);
        if (owner == null) {
            returning.ticks = 20;
            return true;
        }

        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) {
            returning.ticks = 20;
            return true;
        }

        Vec3 look = owner.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (look.m_82556_() < 0.001D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.m_82541_();
        BlockPos safe = SafeSurfacePositioning.findSurface(level, tom, owner.m_20185_() + look.f_82479_ * 18.0D,
                owner.m_20189_() + look.f_82481_ * 18.0D, 0, 12, 48, false);
        if (safe == null) {
            returning.ticks = 20;
            return true;
        }

        tom.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D,
                owner.m_146908_() + 180.0F, 0.0F);
        tom.setCorruptedGuardianHunter(owner.m_20148_());
        if (!level.m_7967_(tom)) {
            returning.ticks = 20;
            return true;
        }
        tom.playAppearanceScream();
        markChronologicalEvent(level, 19);
        CORRUPTED_TOM_RETURNS.remove(level);
        return true;
    }

    /**
     * Test setup: clears hunts, Toms and traps, ensures Jerry and Spike, and schedules the return
     * 20 ticks later.
     */
    public static boolean startCorruptedTomReturnForTest(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        cancelPendingHunt(level);
        removeAllToms(level);
        removeAllTraps(level);
        CORRUPTED_TOM_RETURNS.remove(level);

        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        if (jerry == null) {
            jerry = spawnOwnedJerry(player);
        }
        if (jerry == null) {
            return false;
        }
        if (findAnyLivingSpike(level) == null) {
            spawnSpikeNear(player);
        }
        CORRUPTED_TOM_RETURNS.put(level, new CorruptedTomReturn(player.m_20148_(), jerry.m_20148_(), 20));
        return true;
    }

    public static boolean startGatedCorruptedTomReturnForTest(ServerPlayer player) {
        if (!isSpikeUnlocked(player.m_284548_())) {
            player.m_213846_(LocalizedComponents.text(
                    "Evento 13 bloqueado: Spike todav\u00eda no ha entrado a la historia.")
                    .m_130940_(ChatFormatting.RED));
            return false;
        }
        return startCorruptedTomReturnForTest(player);
    }

    /**
     * Tom appears 9 blocks from Jerry, or from the owner when there is no Jerry, along the owner's
     * flattened look. Without a surface from findSurface he is put at that entity's block
     * position. He is returned only if he joined.
     */
    private static TomMalditoEntity spawnTerritorialTom(ServerLevel level, ServerPlayer owner, JerryAmigoEntity jerry) {
        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) {
            return null;
        }
        LivingEntity focus = jerry != null ? jerry : owner;
        Vec3 look = owner.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (look.m_82556_() < 0.001D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.m_82541_();
        BlockPos safe = SafeSurfacePositioning.findSurface(level, tom, focus.m_20185_() + look.f_82479_ * 9.0D,
                focus.m_20189_() + look.f_82481_ * 9.0D, 0, 8, 40, false);
        if (safe == null) {
            safe = focus.m_20183_();
        }
        tom.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D,
                owner.m_146908_() + 180.0F, 0.0F);
        tom.setSpikeFuryCinematic(owner.m_20148_(), jerry == null ? null : jerry.m_20148_());
        return level.m_7967_(tom) ? tom : null;
    }

    /**
     * Spike is placed 13 blocks from Tom, opposite Tom's facing (the look vector with its
     * horizontal parts negated). Without Tom the focus is the owner, the difference is zero and +X
     * is used. A Spike with no Tom to strike finishes his entrance at once.
     */
    private static SpikeGuardianEntity spawnSpikeForEntrance(ServerLevel level, ServerPlayer owner,
            @Nullable TomMalditoEntity tom) {
        SpikeGuardianEntity spike = ModEntities.SPIKE_GUARDIAN.get().m_20615_(level);
        if (spike == null) {
            return null;
        }
        LivingEntity focus = tom != null ? tom : owner;
        Vec3 direction = tom != null
                ? tom.m_20154_().m_82542_(-1.0D, 0.0D, -1.0D)
                : owner.m_20182_().m_82546_(focus.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (direction.m_82556_() < 0.001D) {
            direction = new Vec3(1.0D, 0.0D, 0.0D);
        }
        direction = direction.m_82541_();
        BlockPos safe = SafeSurfacePositioning.findSurface(level, spike, focus.m_20185_() + direction.f_82479_ * 13.0D,
                focus.m_20189_() + direction.f_82481_ * 13.0D, 0, 10, 40, false);
        if (safe == null) {
            safe = owner.m_20183_();
        }

        spike.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D,
                owner.m_146908_(), 0.0F);
        spike.m_7105_(true);
        spike.m_21816_(owner.m_20148_());
        spike.m_21530_();
        if (!level.m_7967_(spike)) {
            return null;
        }
        if (tom != null) {
            spike.beginCinematicEntrance(tom.m_20148_());
        } else {
            spike.finishCinematicEntrance(owner);
        }
        return spike;
    }

    public static void markChronologicalEvent(ServerLevel level, int eventNumber) {
        // Every event number is clamped into 1..19 before storing.
        int clamped = Mth.m_14045_(eventNumber, 1, 19);
        // Only raises each player's event number; a lower number is ignored, so calls may arrive
        // out of order.
        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            if (clamped > persisted.m_128451_(CHRONOLOGICAL_EVENT)) {
                persisted.m_128405_(CHRONOLOGICAL_EVENT, clamped);
                savePersistedData(participant, persisted);
            }
        }
    }

    /**
     * Example: night stage 2 and trap 3 give 7 + 3 = 10; stage 1 gives 3 to 5 and stage 3 gives 13
     * to 15.
     */
    public static void markNightTrapEvent(ServerLevel level, int nightStage, int trapNumber) {
        int base = switch (Mth.m_14045_(nightStage, 1, 3)) {
            case 2 -> 7;
            case 3 -> 12;
            default -> 2;
        };
        markChronologicalEvent(level, base + Mth.m_14045_(trapNumber, 1, 3));
    }

    /**
     * Only the first cheese fort block placed by anyone counts: while the shared count is 0, every
     * player is set to 1 and the completion is announced; later blocks change nothing.
     */
    @SubscribeEvent
    public static void onCheeseFortBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isCheeseFortBlock(event.getPlacedBlock())) {
            return;
        }
        if (getSharedMissionFortBlocks(player.m_284548_()) == 0) {
            for (ServerPlayer participant : player.m_284548_().m_6907_()) {
                CompoundTag persisted = getPersistedData(participant);
                persisted.m_128405_(MISSION_FORT_BLOCKS, 1);
                savePersistedData(participant, persisted);
            }
            syncMissionProgressForAll(player.m_284548_());
            ModNetwork.sendToLevel(player.m_284548_(), new MissionCompletedPacket(MISSION_CHEESE_SHELTER));
        }
    }

    private static boolean isCheeseFortBlock(BlockState state) {
        return state.m_60713_(ModBlocks.CHEESE_BLOCK.get())
                || state.m_60713_(ModBlocks.CHEESE_BRICKS.get())
                || state.m_60713_(ModBlocks.AGED_CHEESE_BLOCK.get())
                || state.m_60713_(ModBlocks.CHEESE_GLASS.get())
                || state.m_60713_(ModBlocks.CHEESE_DOOR.get());
    }

    /**
     * Sends this player's HUD. The forging seconds are ceil(remaining ticks / 20) while phase 1
     * runs, so 41 ticks left shows 3; outside phase 1 it is 0.
     */
    private static void syncMissionProgress(ServerPlayer player) {
        MissionState shared = getSharedMissionState(player.m_284548_());
        FinalSequence sequence = FINAL_SEQUENCES.get(player.m_284548_());
        boolean forging = sequence != null && sequence.phase == 1;
        int forgingSeconds = forging
                ? Math.max(0, Mth.m_14167_((sequence.endGameTime - player.m_284548_().m_46467_()) / 20.0F))
                : 0;
        ModNetwork.sendToPlayer(player, new MissionProgressPacket(findAnyLivingJerry(player.m_284548_()) != null,
                shared.nightsSurvived, shared.fedJerry, shared.equippedArmor, shared.fortBlocks,
                shared.tomDefeated, forging, forgingSeconds));
    }

    /**
     * alreadyComplete is read before writing, so the completion packet goes out only when no
     * player had the flag yet.
     */
    private static void completeSharedBooleanMission(ServerLevel level, String key, int missionId) {
        boolean alreadyComplete = level.m_6907_().stream()
                .anyMatch(player -> getPersistedData(player).m_128471_(key));
        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128379_(key, true);
            savePersistedData(participant, persisted);
        }
        syncMissionProgressForAll(level);
        if (!alreadyComplete) {
            ModNetwork.sendToLevel(level, new MissionCompletedPacket(missionId));
        }
    }

    /**
     * Merges the party's progress into joining: counts take the maximum, flags are ORed, and
     * LAST_HUNT_NIGHT takes the others' largest if any of them has one. shared includes the
     * joining player's own save, while the other values come only from the rest.
     */
    private static void inheritSharedMissionProgress(ServerPlayer joining) {
        ServerLevel level = joining.m_284548_();
        MissionState shared = getSharedMissionState(level);
        boolean spikeUnlocked = level.m_6907_().stream()
                .filter(player -> player != joining)
                .anyMatch(player -> getPersistedData(player)
                        .m_128471_(SPIKE_UNLOCKED));
        int chronologicalEvent = 0;
        int lastDayStage = 0;
        boolean grayMouseIntroduced = false;
        // A living Jerry in the level also counts as Jerry having been received.
        boolean receivedJerry = findAnyLivingJerry(level) != null;
        boolean hasSharedNight = false;
        long sharedNight = Long.MIN_VALUE;
        for (ServerPlayer participant : level.m_6907_()) {
            if (participant == joining) {
                continue;
            }
            CompoundTag other = getPersistedData(participant);
            chronologicalEvent = Math.max(chronologicalEvent,
                    other.m_128451_(CHRONOLOGICAL_EVENT));
            lastDayStage = Math.max(lastDayStage,
                    other.m_128451_(LAST_DAY_EVENT_STAGE));
            grayMouseIntroduced |= other.m_128471_(GRAY_MOUSE_INTRODUCED);
            receivedJerry |= other.m_128471_(HAS_RECEIVED_JERRY);
            // Tag type 4 is a long
            if (other.m_128425_(LAST_HUNT_NIGHT, 4)) {
                hasSharedNight = true;
                sharedNight = Math.max(sharedNight,
                        other.m_128454_(LAST_HUNT_NIGHT));
            }
        }

        CompoundTag persisted = getPersistedData(joining);
        persisted.m_128405_(NIGHTS_SURVIVED,
                Math.max(persisted.m_128451_(NIGHTS_SURVIVED), shared.nightsSurvived));
        persisted.m_128379_(MISSION_FED_JERRY,
                persisted.m_128471_(MISSION_FED_JERRY) || shared.fedJerry);
        persisted.m_128379_(MISSION_EQUIPPED_ARMOR,
                persisted.m_128471_(MISSION_EQUIPPED_ARMOR) || shared.equippedArmor);
        persisted.m_128405_(MISSION_FORT_BLOCKS,
                Math.max(persisted.m_128451_(MISSION_FORT_BLOCKS), shared.fortBlocks));
        persisted.m_128379_(MISSION_TOM_DEFEATED,
                persisted.m_128471_(MISSION_TOM_DEFEATED) || shared.tomDefeated);
        // A defeated Tom in the shared state unlocks Spike as well.
        persisted.m_128379_(SPIKE_UNLOCKED,
                persisted.m_128471_(SPIKE_UNLOCKED) || spikeUnlocked || shared.tomDefeated);
        persisted.m_128405_(CHRONOLOGICAL_EVENT,
                Math.max(persisted.m_128451_(CHRONOLOGICAL_EVENT), chronologicalEvent));
        persisted.m_128405_(LAST_DAY_EVENT_STAGE,
                Math.max(persisted.m_128451_(LAST_DAY_EVENT_STAGE), lastDayStage));
        persisted.m_128379_(GRAY_MOUSE_INTRODUCED,
                persisted.m_128471_(GRAY_MOUSE_INTRODUCED) || grayMouseIntroduced);
        persisted.m_128379_(HAS_RECEIVED_JERRY,
                persisted.m_128471_(HAS_RECEIVED_JERRY) || receivedJerry);
        if (hasSharedNight) {
            persisted.m_128356_(LAST_HUNT_NIGHT, sharedNight);
        }
        savePersistedData(joining, persisted);
    }

    /**
     * Caps each player's nights at 3 and fort count at 1 before taking maxima; a level with no
     * players gives zeros and false.
     */
    private static MissionState getSharedMissionState(ServerLevel level) {
        int nights = 0;
        boolean fed = false;
        boolean armored = false;
        int fort = 0;
        boolean defeated = false;
        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            nights = Math.max(nights, Math.min(3,
                    persisted.m_128451_(NIGHTS_SURVIVED)));
            fed |= persisted.m_128471_(MISSION_FED_JERRY);
            armored |= persisted.m_128471_(MISSION_EQUIPPED_ARMOR);
            fort = Math.max(fort, Math.min(1,
                    persisted.m_128451_(MISSION_FORT_BLOCKS)));
            defeated |= persisted.m_128471_(MISSION_TOM_DEFEATED);
        }
        return new MissionState(nights, fed, armored, fort, defeated);
    }

    private static int getSharedMissionFortBlocks(ServerLevel level) {
        return getSharedMissionState(level).fortBlocks;
    }

    private static void syncMissionProgressForAll(ServerLevel level) {
        for (ServerPlayer participant : level.m_6907_()) {
            syncMissionProgress(participant);
        }
    }

    /**
     * Returns the first living non-gray Jerry in the level's entity iteration, whoever owns it.
     */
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
        // An introduction still running is dropped here, and its watcher Tom removed, since the
        // mouse is handed over directly.
        ServerLevel level = player.m_284548_();
        GrayMouseEntrance entrance = GRAY_MOUSE_ENTRANCES.remove(level);
        if (entrance != null && entrance.tomId != null) {
            Entity watcher = level.m_8791_(entrance.tomId);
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
        // Detached only when it is riding something and m_20202_ is not this player.
        if (mouse.m_20159_() && mouse.m_20202_() != player) mouse.m_8127_();
        mouse.endForcedCheeseLure();
        mouse.setTrappedByCheeseTrap(false);
        mouse.m_7105_(true);
        mouse.m_21816_(player.m_20148_());
        mouse.m_21839_(false);
        if (newlyCreated) {
            mouse.m_21153_(mouse.m_21233_());
            mouse.teleportSafelyNear(player);
            if (!level.m_7967_(mouse)) return null;
        } else if (!mouse.m_20159_()) {
            mouse.teleportSafelyNear(player);
        }

        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128379_(GRAY_MOUSE_INTRODUCED, true);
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

    /**
     * Either flag held by any player unlocks Spike for the whole level.
     */
    public static boolean isSpikeUnlocked(ServerLevel level) {
        return level.m_6907_().stream().anyMatch(player -> {
            CompoundTag persisted = getPersistedData(player);
            return persisted.m_128471_(SPIKE_UNLOCKED)
                    || persisted.m_128471_(MISSION_TOM_DEFEATED);
        });
    }

    /**
     * Finds the living Spike in any dimension, spawning one near the caller if none
     * lives in the caller's dimension, and optionally recalls it to the caller.
     */
    public static SpikeGuardianEntity recallSpike(ServerPlayer caller, boolean recallNow) {
        SpikeGuardianEntity spike = null;
        ServerLevel spikeLevel = null;
        // Scans every server level and keeps the first living Spike found.
        for (ServerLevel candidate : caller.f_8924_.m_129785_()) {
            SpikeGuardianEntity found = findAnyLivingSpike(candidate);
            if (found != null) {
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
        if (spike == null) spike = spawnSpikeNear(caller);
        if (spike != null && recallNow) spike.recallTo(caller);
        return spike;
    }

    /**
     * Reuses a living Spike in the player's level, or else places one about 1.5 blocks off on both
     * axes, owned by the player, with the entrance cinematic skipped.
     */
    private static SpikeGuardianEntity spawnSpikeNear(ServerPlayer player) {
        SpikeGuardianEntity existing = findAnyLivingSpike(player.m_284548_());
        if (existing != null) return existing;
        SpikeGuardianEntity spike = ModEntities.SPIKE_GUARDIAN.get().m_20615_(player.m_284548_());
        if (spike == null) return null;
        BlockPos safe = SafeSurfacePositioning.findSurface(
                player.m_284548_(), spike, player.m_20185_() + 1.5D, player.m_20189_() + 1.5D, 0, 6, 24, false);
        if (safe == null) safe = player.m_20183_();
        spike.m_7678_(safe.m_123341_() + .5D, safe.m_123342_(), safe.m_123343_() + .5D, player.m_146908_(), 0F);
        spike.m_7105_(true);
        spike.m_21816_(player.m_20148_());
        spike.m_21530_();
        if (!player.m_284548_().m_7967_(spike)) return null;
        spike.finishCinematicEntrance(player);
        return spike;
    }

    /**
     * Given at most once per player; when the inventory refuses the tag it is passed to m_36176_.
     * Also sets SPIKE_UNLOCKED.
     */
    private static void grantGuardianTag(ServerPlayer player) {
        CompoundTag persisted = getPersistedData(player);
        if (persisted.m_128471_(SPIKE_TAG_GRANTED)) return;
        ItemStack tag = new ItemStack(ModItems.GUARDIAN_TAG.get());
        if (!player.m_150109_().m_36054_(tag)) player.m_36176_(tag, false);
        persisted.m_128379_(SPIKE_TAG_GRANTED, true);
        persisted.m_128379_(SPIKE_UNLOCKED, true);
        savePersistedData(player, persisted);
    }

    /**
     * Keeps the final sequence going each tick. The acting player is the owner, or the host when
     * the owner is absent, dead, spectating or passes m_7500_; a host who passes m_7500_ is not
     * used either.
     */
    private static boolean maintainFinalSequence(ServerLevel level) {
        FinalSequence sequence = FINAL_SEQUENCES.get(level);
        if (sequence == null) return false;

        Player ownerPlayer = level.m_46003_(sequence.ownerId);
        ServerPlayer activePlayer = ownerPlayer instanceof ServerPlayer serverPlayer ? serverPlayer : null;
        if (activePlayer == null || !activePlayer.m_6084_()
                || activePlayer.m_5833_() || activePlayer.m_7500_()) {
            activePlayer = findActiveCampaignHost(level);
            if (activePlayer != null && activePlayer.m_7500_()) activePlayer = null;
        }

        // Once the forge wait is over, the Jerry completes the forge; when that succeeds, the tick
        // ends here.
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
        // A missing Tom is created again on every tick that an acting player exists.
        if (tom == null && activePlayer != null) tom = createFinalTom(level, activePlayer);
        if (tom != null) {
            if (sequence.phase == 1) {
                if (!tom.isFinalPreparationActive()) {
                    // Puts Tom back into preparation with the remaining time, at least 20 ticks
                    // and capped to the int range.
                    long remaining = Math.max(20L, sequence.endGameTime - level.m_46467_());
                    tom.setFinalPreparation(sequence.ownerId, sequence.jerryId,
                            (int) Math.min(Integer.MAX_VALUE, remaining));
                }
            } else if (sequence.phase == 2 && !tom.isFinalBattleActive() && !tom.isFinalTransformationActive()) {
                // In phase 2 Tom is put back into the battle unless a battle or transformation is
                // already active.
                tom.beginFinalBattle(sequence.ownerId, sequence.jerryId);
            }
        }

        // Resyncs mission progress once per second while the forge phase runs.
        if (sequence.phase == 1 && level.m_46467_() % 20L == 0L) {
            syncMissionProgressForAll(level);
        }
        return true;
    }

    /**
     * True when another living JerryAmigoEntity with the same gray flag exists; the joining entity
     * itself is skipped.
     */
    private static boolean hasOtherLivingJerry(ServerLevel level, Entity joining) {
        boolean joiningIsGray = joining instanceof JerryAmigoEntity jerry && jerry.isGrayMouse();
        for (Entity entity : level.m_8583_()) {
            if (entity != joining && entity instanceof JerryAmigoEntity jerry
                    && jerry.m_6084_() && jerry.isGrayMouse() == joiningIsGray) return true;
        }
        return false;
    }

    /**
     * Compares cat variants, so Toms of different variants may coexist.
     */
    private static boolean hasOtherLivingTom(ServerLevel level, Entity joining) {
        int joiningVariant = joining instanceof TomMalditoEntity tom ? tom.getCatVariant() : TomMalditoEntity.VARIANT_TOM;
        for (Entity entity : level.m_8583_()) {
            if (entity != joining && entity instanceof TomMalditoEntity tom
                    && tom.m_6084_() && tom.getCatVariant() == joiningVariant) return true;
        }
        return false;
    }

    /**
     * Checks every server level, so only one living Spike may exist on the whole server.
     */
    private static boolean hasOtherLivingSpike(ServerLevel level, Entity joining) {
        for (ServerLevel candidate : level.m_7654_().m_129785_()) {
            for (Entity entity : candidate.m_8583_()) {
                if (entity != joining && entity instanceof SpikeGuardianEntity spike && spike.m_6084_()) return true;
            }
        }
        return false;
    }

    /**
     * A closed rescue trap holds back hunts, stories and new scripted scenes until it opens or
     * goes away.
     */
    private static boolean hasClosedRescueTrap(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof TrampaQuesoEntity trap && trap.m_6084_() && trap.isClosed()) return true;
        }
        return false;
    }

    /**
     * True while the living non-gray Jerry reports a task of its own, which holds back hunts and
     * daytime scenes.
     */
    private static boolean hasActiveJerryTask(ServerLevel level) {
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity jerry && jerry.m_6084_()
                    && !jerry.isGrayMouse() && jerry.hasActiveTaskEvent()) return true;
        }
        return false;
    }

    /**
     * Moves to the given clock within the current day without changing the day count. Example: day
     * time 50000 has clock 2000, so 13000 gives 48000 + 13000 = 61000.
     */
    private static void setClock(ServerLevel level, long clock) {
        long dayTime = level.m_46468_();
        level.m_8615_(dayTime - Math.floorMod(dayTime, 24_000L) + clock);
    }

    /**
     * Removes this owner's Jerrys and traps, ownerless traps, Toms (all of them, or only those
     * whose hunt owner matches) and every Spike. Entities are collected first and removed
     * afterwards, so the entity collection is not changed during the loop.
     */
    private static void clearModEntities(ServerLevel level, UUID owner, boolean removeEveryTom) {
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity jerry && owner.equals(jerry.m_21805_())) toRemove.add(jerry);
            else if (entity instanceof TomMalditoEntity tom
                    && (removeEveryTom || owner.equals(tom.getHuntOwner()))) toRemove.add(tom);
            else if (entity instanceof TrampaQuesoEntity trap
                    && (trap.getOwnerId() == null || owner.equals(trap.getOwnerId()))) toRemove.add(trap);
            if (entity instanceof SpikeGuardianEntity) toRemove.add(entity);
        }
        toRemove.forEach(Entity::m_146870_);
    }

    /**
     * Removes every Jerry, gray mouse, Tom, Spike and trap in the level, whoever owns it.
     */
    private static void clearAllCampaignEntities(ServerLevel level) {
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof JerryAmigoEntity || entity instanceof TomMalditoEntity
                    || entity instanceof SpikeGuardianEntity || entity instanceof TrampaQuesoEntity) toRemove.add(entity);
        }
        toRemove.forEach(Entity::m_146870_);
    }

    /**
     * Removes every trap, not only those from the night hunt, together with the night-hunter Toms.
     */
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

    /**
     * Same rule as the spawn cancels: every Enemy except Tom is discarded.
     */
    private static void removeHostileMobs(ServerLevel level) {
        List<Entity> toRemove = new ArrayList<>();
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Enemy && !(entity instanceof TomMalditoEntity)) toRemove.add(entity);
        }
        toRemove.forEach(Entity::m_146870_);
    }

    /**
     * The "PlayerPersisted" compound inside the player's persistent data. Callers change it and
     * pass it to savePersistedData, which puts it back under the same key.
     */
    private static CompoundTag getPersistedData(ServerPlayer player) {
        return player.getPersistentData().m_128469_("PlayerPersisted");
    }

    /**
     * Also removes an older armor key. REVIVES_LEFT goes back to 3 and the version is written as
     * current, so migrateDefeatState leaves the cleared save alone.
     */
    private static void clearCampaignProgress(CompoundTag persisted) {
        persisted.m_128473_(HAS_RECEIVED_JERRY);
        persisted.m_128473_(LAST_HUNT_NIGHT);
        persisted.m_128473_(JERRY_DEFEATED);
        persisted.m_128473_(CAN_REVIVE_JERRY);
        persisted.m_128405_(REVIVES_LEFT, 3);
        persisted.m_128405_(DEFEAT_STATE_VERSION, CURRENT_DEFEAT_STATE_VERSION);
        persisted.m_128473_(HEART_PENALTY);
        persisted.m_128473_(NIGHTS_SURVIVED);
        persisted.m_128473_(LAST_DAY_EVENT_STAGE);
        persisted.m_128473_(CHRONOLOGICAL_EVENT);
        persisted.m_128473_(GRAY_MOUSE_INTRODUCED);
        persisted.m_128473_(MISSION_FED_JERRY);
        persisted.m_128473_(MISSION_EQUIPPED_ARMOR);
        persisted.m_128473_("tomjerrycursed:mission_crafted_armor");
        persisted.m_128473_(MISSION_FORT_BLOCKS);
        persisted.m_128473_(MISSION_TOM_DEFEATED);
        persisted.m_128473_(SPIKE_UNLOCKED);
        persisted.m_128473_(SPIKE_TAG_GRANTED);
    }

    private static void migrateDefeatState(ServerPlayer player, CompoundTag persisted) {
        // Runs once per save below version 2.
        if (persisted.m_128451_(DEFEAT_STATE_VERSION) >= CURRENT_DEFEAT_STATE_VERSION) return;

        // Tag type 3 is an int. Example: a defeated save with CAN_REVIVE_JERRY true and
        // REVIVES_LEFT 1 goes to 2, and with no REVIVES_LEFT it goes to 1; any other save without
        // the key gets 3.
        if (persisted.m_128471_(JERRY_DEFEATED)
                && persisted.m_128471_(CAN_REVIVE_JERRY)) {
            // An older save with a revivable defeat gets one extra revive, capped at three.
            int legacyRemaining = persisted.m_128425_(REVIVES_LEFT, 3)
                    ? persisted.m_128451_(REVIVES_LEFT) : 0;
            persisted.m_128405_(REVIVES_LEFT, Math.min(3, legacyRemaining + 1));
        } else if (!persisted.m_128425_(REVIVES_LEFT, 3)) {
            persisted.m_128405_(REVIVES_LEFT, 3);
        }
        persisted.m_128405_(DEFEAT_STATE_VERSION, CURRENT_DEFEAT_STATE_VERSION);
        savePersistedData(player, persisted);
    }

    /**
     * A missing or non-int REVIVES_LEFT counts as 3; any stored value is clamped to 0..3.
     */
    private static int getAvailableRevives(CompoundTag persisted) {
        int available = persisted.m_128425_(REVIVES_LEFT, 3)
                ? persisted.m_128451_(REVIVES_LEFT) : 3;
        return Mth.m_14045_(available, 0, 3);
    }

    /**
     * The screen shows one fewer than the available count, and whether a revive is offered; 3
     * shows 2 and true, and 1 shows 0 and false.
     */
    private static void sendDefeatScreen(ServerPlayer player, CompoundTag persisted) {
        int available = getAvailableRevives(persisted);
        ModNetwork.sendToPlayer(player, new OpenJerryDefeatScreenPacket(
                Math.max(0, available - 1), available > 1));
    }

    private static void savePersistedData(ServerPlayer player, CompoundTag persisted) {
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }
}
