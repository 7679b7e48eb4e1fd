package com.beldeza.tomjerrycursed;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.CloseJerryDefeatScreenPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GameEvents {

    private static final class DayStalkingState {
        private long worldDay;
        private int campaignDay;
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

        private DayTriadMinigame(UUID ownerId, UUID jerryId) {
            this.ownerId = ownerId;
            this.jerryId = jerryId;
        }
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

        private DayStoryEvent(UUID ownerId, UUID jerryId, List<UUID> cheeseIds, BlockPos giantCheesePos, int stage) {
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

    private static final String HAS_RECEIVED_JERRY = "tomjerrycursed:received_jerry";
    private static final String LAST_HUNT_NIGHT = "tomjerrycursed:last_hunt_night";
    private static final String JERRY_DEFEATED = "tomjerrycursed:jerry_defeated";
    private static final String CAN_REVIVE_JERRY = "tomjerrycursed:can_revive_jerry";
    private static final String REVIVES_LEFT = "tomjerrycursed:revives_left";
    private static final String DEFEAT_STATE_VERSION = "tomjerrycursed:defeat_state_version";
    private static final int CURRENT_DEFEAT_STATE_VERSION = 2;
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
    private static final int MISSION_FIRST_NIGHT = 0;
    private static final int MISSION_FEED_JERRY = 1;
    private static final int MISSION_ARMOR_JERRY = 2;
    private static final int MISSION_CHEESE_SHELTER = 3;
    private static final int MISSION_DEFEAT_TOM = 4;

    private static final Set<ServerLevel> ACTIVE_HUNT_LEVELS = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Map<ServerLevel, PendingHunt> PENDING_HUNTS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayStoryEvent> DAY_STORY_EVENTS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayThreeYarnEvent> DAY_THREE_YARN_EVENTS = new WeakHashMap<>();
    private static final Map<ServerLevel, FinalSequence> FINAL_SEQUENCES = new WeakHashMap<>();
    private static final Map<ServerLevel, SpikeEntrance> SPIKE_ENTRANCES = new WeakHashMap<>();
    private static final Map<ServerLevel, GrayMouseEntrance> GRAY_MOUSE_ENTRANCES = new WeakHashMap<>();
    private static final Map<ServerLevel, CorruptedTomReturn> CORRUPTED_TOM_RETURNS = new WeakHashMap<>();
    private static final Set<UUID> PENDING_DEFEAT_CHOICES = new HashSet<>();
    private static final Map<ServerLevel, Long> FROZEN_DAY_TIMES = new WeakHashMap<>();
    private static final Map<ServerLevel, DayStalkingState> DAY_STALKING_STATES = new WeakHashMap<>();
    private static final Map<ServerLevel, DayTriadMinigame> DAY_TRIAD_MINIGAMES = new WeakHashMap<>();
    private GameEvents() {}

    /**
     * Returns null only when the level has no players at all; the host may be a spectator or dead,
     * which findActiveCampaignHost filters out.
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
     * Never returns null: if the fallback's level yields no host, the fallback itself is used.
     */
    public static ServerPlayer resolveCampaignHost(ServerPlayer fallback) {
        ServerPlayer host = findCampaignHost(fallback.m_284548_());
        return host != null ? host : fallback;
    }

    private static ServerPlayer findActiveCampaignHost(ServerLevel level) {
        ServerPlayer host = findCampaignHost(level);
        return host != null && host.m_6084_() && !host.m_5833_() ? host : null;
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Hostile mobs other than Tom never enter the world.
        if (!event.getLevel().m_5776_() && event.getEntity() instanceof Enemy &&
                !(event.getEntity() instanceof TomMalditoEntity)) event.setCanceled(true);
        // The first check cancels hostile mobs on either side before this client-side return; the
        // uniqueness rules below run only on the server.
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

    @SubscribeEvent
    public static void onMobFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        // Also cancelled at spawn finalization so natural and spawner hostiles are refused before
        // they would reach the join event.
        if (!event.getEntity().m_9236_().m_5776_() && event.getEntity() instanceof Enemy && !(event.getEntity() instanceof TomMalditoEntity))
            event.setSpawnCancelled(true);
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        inheritSharedMissionProgress(player);

        CompoundTag persisted = getPersistedData(player);
        migrateDefeatState(player, persisted);
        applyHeartPenalty(player, persisted);

        // A saved defeat outlives the in-memory pending set, so relogging always puts the player
        // back in front of the choice and keeps them unhurtable until they answer.
        if (persisted.m_128471_(JERRY_DEFEATED)) {
            PENDING_DEFEAT_CHOICES.add(player.m_20148_());
            sendDefeatScreen(player, persisted);
        } else {
            ServerLevel level = player.m_284548_();
            ServerPlayer host = resolveCampaignHost(player);
            JerryAmigoEntity sharedJerry = findAnyLivingJerry(level);
            // Ownership of the shared Jerry and gray mouse is moved to the host on every login, so
            // the host lookup used by later events stays consistent when players join in a
            // different order.
            if (sharedJerry != null && !host.m_20148_().equals(sharedJerry.m_21805_())) {
                sharedJerry.m_21816_(host.m_20148_());
            }
            JerryAmigoEntity sharedGrayMouse = findAnyLivingGrayMouse(level);
            if (sharedGrayMouse != null && !host.m_20148_().equals(sharedGrayMouse.m_21805_())) {
                sharedGrayMouse.m_21816_(host.m_20148_());
            }
            // Only other players are checked, so a lone player's own flag never counts as the
            // party already having Jerry.
            boolean partyAlreadyReceivedJerry = level.m_6907_().stream()
                    .filter(other -> other != player)
                    .anyMatch(other -> getPersistedData(other).m_128471_(HAS_RECEIVED_JERRY));
            // A joiner who finds Jerry alive or a partner already marked as received gets the flag
            // without a spawn; Jerry is only spawned when no one in the level has had one.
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
            // While a Spike entrance is running, that sequence owns Spike's arrival, so no extra
            // Spike is spawned and no tag is granted here.
            if (isSpikeUnlocked(level) && !SPIKE_ENTRANCES.containsKey(level)) {
                if (findAnyLivingSpike(level) == null) spawnSpikeNear(host);
                grantGuardianTag(player);
            }
        }
    }

    @SubscribeEvent
    public static void onJerryDeath(LivingDeathEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof JerryAmigoEntity jerry) || jerry.isGrayMouse() ||
                !(event.getSource().m_7639_() instanceof TomMalditoEntity) ||
                jerry.m_9236_().m_5776_() || jerry.m_21805_() == null ||
                !(jerry.m_9236_() instanceof ServerLevel level)) return;

        // The owner may be offline; the decision then falls to the active host, and if nobody
        // alive and not spectating is found the death leaves no defeat state at all.
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(jerry.m_21805_());
        if (player == null) player = findActiveCampaignHost(level);
        if (player == null) return;

        CompoundTag persisted = getPersistedData(player);
        migrateDefeatState(player, persisted);
        // A second Tom kill while a defeat is already recorded or awaiting a choice only resends
        // the screen, so the revive count and flags are never evaluated twice for one defeat.
        if (persisted.m_128471_(JERRY_DEFEATED) || PENDING_DEFEAT_CHOICES.contains(player.m_20148_())) {
            PENDING_DEFEAT_CHOICES.add(player.m_20148_());
            sendDefeatScreen(player, persisted);
            return;
        }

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
        LivingEntity entity = event.getEntity();
        // A player with an open defeat choice takes no damage, so they cannot die while the screen
        // is up.
        if (entity instanceof ServerPlayer player && PENDING_DEFEAT_CHOICES.contains(player.m_20148_()))
            event.setCanceled(true);
    }

    public static boolean isDefeatChoicePending(UUID playerId) {
        return playerId != null && PENDING_DEFEAT_CHOICES.contains(playerId);
    }

    /**
     * Gameplay freezes for the whole level as long as any player there has an undecided defeat.
     */
    public static boolean isGameplayFrozen(ServerLevel level) {
        return hasPendingDefeatChoice(level);
    }

    public static void handleJerryDefeatChoice(ServerPlayer player, boolean revive) {
        CompoundTag persisted = getPersistedData(player);
        migrateDefeatState(player, persisted);
        if (!persisted.m_128471_(JERRY_DEFEATED)) return;

        // Declining leaves JERRY_DEFEATED set, so the next login re-enters the pending state and
        // shows the screen again.
        if (!revive) {
            // Declining disconnects the player; the saved defeat keeps the decision pending for the next login.
            PENDING_DEFEAT_CHOICES.remove(player.m_20148_());
            player.f_8906_.m_9942_(LocalizedComponents.text("Cerraste el mundo después de perder a Jerry. La decisión seguirá pendiente al volver."));
            return;
        }

        int availableRevives = getAvailableRevives(persisted);
        // A remaining count of exactly one is treated as no revive, matching the CAN_REVIVE_JERRY
        // rule set when Jerry dies; a player with one left can only reset or decline.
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
        // Story, Spike and hunt state are cleared before entities are removed and before the clock
        // is reset, so no running sequence ticks against the new day-1 world or the removed
        // entities.
        FINAL_SEQUENCES.remove(level);
        SPIKE_ENTRANCES.remove(level);
        DayStoryEvent dayStory = DAY_STORY_EVENTS.get(level);
        if (dayStory != null) {
            Entity currentJerry = level.m_8791_(dayStory.jerryId);
            cleanupDayStory(level, dayStory, currentJerry instanceof JerryAmigoEntity amigo ? amigo : null);
        }
        clearModEntities(level, player.m_20148_(), true);
        cancelPendingHunt(level);
        ACTIVE_HUNT_LEVELS.remove(level);
        setClock(level, 0L);
        // Sets clear weather for 6000 ticks with rain and thunder off.
        level.m_8606_(6000, 0, false, false);
        JerryAmigoEntity replacement = spawnOwnedJerry(player);
        // If the replacement Jerry cannot spawn, nothing is spent: the revive count, penalty and
        // flags stay as they were and the choice stays open.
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
        // Night, day-stage and last-hunt progress are wiped so the campaign resumes from its first
        // day with no hunt considered already done.
        persisted.m_128405_(NIGHTS_SURVIVED, 0);
        persisted.m_128405_(LAST_DAY_EVENT_STAGE, 0);
        persisted.m_128473_(LAST_HUNT_NIGHT);
        savePersistedData(player, persisted);
        applyHeartPenalty(player, persisted);
        // The penalty lowers maximum health, so start the revived attempt at full health.
        player.m_21153_(player.m_21233_());
        syncMissionProgress(player);
        GlobalSoundPlayback.broadcast(level, ModSounds.JERRY_REVIVE.get(), SoundSource.PLAYERS, 1.3F, 1.0F);
        player.m_213846_(LocalizedComponents.text("Jerry revivió. Entregaste tres corazones y la historia volvió al día 1."));
    }

    /**
     * Unlike a revive, this reset affects every player in the level and clears all campaign
     * entities, not just the requester's. It does nothing unless the requester has a recorded or
     * pending defeat.
     */
    public static void resetCampaignFromDefeat(ServerPlayer requester) {
        ServerLevel level = requester.m_284548_();
        CompoundTag requesterData = getPersistedData(requester);
        migrateDefeatState(requester, requesterData);
        // Either the saved flag or the in-memory set is enough, so a reset still works for a
        // player whose defeat was never saved.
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
        clearAllCampaignEntities(level);
        // The clock is set to 1000 here, while a revive sets it to 0.
        setClock(level, 1000L);
        level.m_8606_(6000, 0, false, false);
        JerryAmigoEntity freshJerry = spawnOwnedJerry(requester);
        // On a failed spawn the requester's choice is kept open; other players' progress has not
        // yet been touched at this point.
        if (freshJerry == null) {
            PENDING_DEFEAT_CHOICES.add(requester.m_20148_());
            sendDefeatScreen(requester, requesterData);
            return;
        }
        // Every player in the level restarts from the same opening.
        for (ServerPlayer participant : level.m_6907_()) {
            PENDING_DEFEAT_CHOICES.remove(participant.m_20148_());
            CompoundTag persisted = getPersistedData(participant);
            // Each participant's progress is cleared and the heart penalty reapplied from the
            // cleared data, then health is refilled to the resulting maximum.
            clearCampaignProgress(persisted);
            persisted.m_128379_(HAS_RECEIVED_JERRY, true);
            // Every participant is placed at chronological event 1 so all players share the same
            // story point after the reset.
            persisted.m_128405_(CHRONOLOGICAL_EVENT, 1);
            savePersistedData(participant, persisted);
            applyHeartPenalty(participant, persisted);
            participant.m_21153_(participant.m_21233_());
        }
        syncMissionProgressForAll(level);
        // The close packet goes to the whole level, since other players may also have had the
        // defeat screen open.
        ModNetwork.sendToLevel(level, new CloseJerryDefeatScreenPacket());
        GlobalSoundPlayback.broadcast(level, ModSounds.JERRY_REVIVE.get(), SoundSource.PLAYERS, 1.25F, 1.05F);
        requester.m_213846_(LocalizedComponents.text("La campaña de Tom y Jerry se reinició. Tus construcciones y objetos se conservaron."));
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Only the "PlayerPersisted" compound is copied to the new player entity, so campaign
        // flags and the heart penalty survive death and dimension changes; other persistent data
        // on the old entity is not carried over.
        CompoundTag oldData = event.getOriginal().getPersistentData().m_128469_("PlayerPersisted").m_6426_();
        player.getPersistentData().m_128365_("PlayerPersisted", oldData);
        // The penalty is applied again because the cloned player starts with default maximum
        // health.
        applyHeartPenalty(player, oldData);
    }
}
