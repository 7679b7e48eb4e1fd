package com.beldeza.tomjerrycursed;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.CloseJerryDefeatScreenPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.util.ModRandom;
import com.beldeza.tomjerrycursed.util.SafeSurfacePositioning;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GameEvents {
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

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            CompoundTag persisted = getPersistedData(player);
            applyHeartPenalty(player, persisted);
            // Respawn health is capped at the maximum just set by the heart penalty.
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
        // Players entering this dimension take on the shared mission progress before it is synced
        // to them.
        if (event.getEntity() instanceof ServerPlayer player && player.m_284548_().m_46472_() == Level.f_46428_) {
            inheritSharedMissionProgress(player);
            syncMissionProgress(player);
            JerryAmigoEntity jerry = findAnyLivingJerry(player.m_284548_());
            if (jerry != null) {
                jerry.syncStatsToPlayers();
            }
        }
    }

    private static void applyHeartPenalty(ServerPlayer player, CompoundTag persisted) {
        if (player.m_21051_(Attributes.f_22276_) != null) {
            // Maximum health is 20 minus the stored penalty, floored at 2; a penalty of 6 gives
            // 14, a penalty of 25 still gives 2.
            double maximum = Math.max(2.0D, 20.0D - persisted.m_128451_("tomjerrycursed:heart_penalty"));
            player.m_21051_(Attributes.f_22276_).m_22100_(maximum);
            // Current health is clamped so it never exceeds the lowered maximum.
            if (player.m_21223_() > maximum) {
                player.m_21153_((float) maximum);
            }
        }
    }

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.level.m_5776_() || !(event.level instanceof ServerLevel level)) {
            return;
        }
        if (level.m_46472_() != Level.f_46428_) {
            return;
        }

        // While any player in the level has a pending defeat choice, the level's clock is held and
        // mobs are stilled, and every later step of the tick is skipped.
        if (hasPendingDefeatChoice(level)) {
            freezeLevel(level);
            return;
        }
        // Dropping the stored frozen time here makes the next freeze capture a fresh day time
        // instead of snapping back to an old one.
        FROZEN_DAY_TIMES.remove(level);

        if (level.m_46467_() % 100L == 0L) {
            removeHostileMobs(level);
        }
        // The penalty is reapplied every 20 ticks so a changed stored penalty reaches all players
        // in about a second.
        if (level.m_46467_() % 20L == 0L) {
            for (ServerPlayer participant : level.m_6907_()) {
                applyHeartPenalty(participant, getPersistedData(participant));
            }
        }

        // Each of these sequences takes the whole tick while it runs, so at most one of them
        // advances per tick and the hunt logic below waits.
        if (tickSpikeEntrance(level)) return;
        if (tickDayTriadMinigame(level)) return;
        if (tickCorruptedTomReturn(level)) return;
        if (maintainFinalSequence(level)) return;

        long dayTime = level.m_46468_();
        // floorMod keeps the clock in 0..23999 even if the day time is negative; a day time of
        // 61000 gives clock 13000, night two.
        long clock = Math.floorMod(dayTime, 24000L);
        DayThreeYarnEvent yarnEvent = DAY_THREE_YARN_EVENTS.get(level);
        if (yarnEvent != null) {
            tickDayThreeYarnEvent(level, yarnEvent);
            return;
        }

        // The night wave window is clock 13000 inclusive to 23000 exclusive within each 24000-tick
        // day, so clock 23000 already counts as day and ends the hunt.
        boolean huntingHours = clock >= 13000L && clock < 23000L;
        if (!huntingHours) {
            cancelPendingHunt(level);
            // remove returns true only on the first day tick after a hunt night, so the night is
            // finished and its hunters removed once.
            if (ACTIVE_HUNT_LEVELS.remove(level)) {
                finishNight(level);
                removeNightHunters(level);
            }
            // A running gray mouse entrance blocks both the day story and day stalking for that
            // tick.
            if (tickGrayMouseEntrance(level, clock)) {
                return;
            }
            tickDayStory(level, clock);
            tickDayStalking(level, clock, dayTime);
            return;
        }

        // Marking the level active here lets the first day tick that follows run finishNight.
        ACTIVE_HUNT_LEVELS.add(level);
        DayStoryEvent activeStory = DAY_STORY_EVENTS.get(level);
        if (activeStory != null) {
            tickActiveDayStory(level, activeStory);
            return;
        }

        if (tickPendingHunt(level)) {
            return;
        }
        // The hunt checks below run only every 40 ticks, about twice a second; a pending hunt
        // still counts down each tick above.
        if (level.m_46467_() % 40L != 0L) {
            return;
        }
        if (hasClosedRescueTrap(level)) {
            return;
        }

        if (hasActiveJerryTask(level)) {
            return;
        }

        // Night number is the whole-day count, so 61000 ticks gives night 2; floorDiv rounds
        // toward negative infinity instead of toward zero.
        long nightNumber = Math.floorDiv(dayTime, 24000L);

        // Hunters already alive count as this night's wave, so the night is recorded to stop a
        // second wave being scheduled.
        if (hasLivingNightHunter(level)) {
            markNightHandledForAllPlayers(level, nightNumber);
            return;
        }
        if (hasAnyLivingTom(level)) {
            return;
        }

        ServerPlayer host = findActiveCampaignHost(level);
        if (host == null) {
            return;
        }
        ServerPlayer player = host;
        CompoundTag persisted = getPersistedData(player);
        if (!player.m_6084_() || player.m_5833_() || wasNightHandled(player, nightNumber)) {
            return;
        }
        // No wave is scheduled after Jerry's defeat or once three nights are survived.
        if (persisted.m_128471_("tomjerrycursed:jerry_defeated") || persisted.m_128451_("tomjerrycursed:nights_survived") >= 3) {
            return;
        }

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
        player = resolveCampaignHost(player);
        // The host's choice is cleared before the participant loop too, in case the host is not
        // listed among this level's players.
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
            // Health is refilled after the penalty is reapplied so it lands on the restored
            // maximum.
            participant.m_21153_(participant.m_21233_());
        }
        // Any open defeat screen is closed on every client, matching the cleared pending choices.
        ModNetwork.sendToLevel(player.m_284548_(), new CloseJerryDefeatScreenPacket());
        return startEventOne(player);
    }

    private static boolean hasPendingDefeatChoice(ServerLevel level) {
        for (ServerPlayer participant : level.m_6907_()) {
            if (PENDING_DEFEAT_CHOICES.contains(participant.m_20148_())) {
                return true;
            }
        }
        return false;
    }

    private static void freezeLevel(ServerLevel level) {
        // The first frozen tick records the current day time; later ticks reset the clock to it if
        // anything advanced it.
        long frozenTime = FROZEN_DAY_TIMES.computeIfAbsent(level, ignored -> level.m_46468_());
        if (level.m_46468_() != frozenTime) {
            level.m_8615_(frozenTime);
        }
        for (Entity entity : level.m_8583_()) {
            if (entity instanceof Mob mob) {
                mob.m_21573_().m_26573_();
                mob.m_6710_((LivingEntity) null);
                mob.m_20256_(Vec3.f_82478_);
                mob.f_19789_ = 0.0F;
            }
        }
    }

    public static boolean startEventOne(ServerPlayer player) {
        player = resolveCampaignHost(player);
        ServerLevel level = player.m_284548_();
        cancelPendingHunt(level);
        GRAY_MOUSE_ENTRANCES.remove(level);
        CORRUPTED_TOM_RETURNS.remove(level);
        SPIKE_ENTRANCES.remove(level);
        DAY_TRIAD_MINIGAMES.remove(level);
        clearAllCampaignEntities(level);
        // Clock 1000 is daytime, outside the 13000-23000 hunt window.
        setClock(level, 1000L);

        JerryAmigoEntity jerry = spawnOwnedJerry(player);
        if (jerry == null) {
            return false;
        }

        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128379_("tomjerrycursed:received_jerry", true);
            persisted.m_128473_("tomjerrycursed:last_hunt_night");
            persisted.m_128405_("tomjerrycursed:chronological_event", 1);
            savePersistedData(participant, persisted);
        }
        syncMissionProgressForAll(level);
        jerry.syncStatsToPlayers();
        // Removing the level from the active set keeps the next day tick from running finishNight
        // for the reset.
        ACTIVE_HUNT_LEVELS.remove(level);
        player.m_213846_(LocalizedComponents.text("Evento 1: comenzó el día y Jerry apareció a tu lado."));
        return true;
    }

    public static boolean startEventTwo(ServerPlayer player) {
        player = resolveCampaignHost(player);
        ServerLevel level = player.m_284548_();
        JerryAmigoEntity jerry = findOwnedJerry(level, player);
        if (jerry == null) {
            // With no Jerry present, event one runs first to spawn one, then the lookup is
            // repeated.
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
            persisted.m_128405_("tomjerrycursed:nights_survived", 0);
            persisted.m_128473_("tomjerrycursed:last_hunt_night");
            persisted.m_128379_("tomjerrycursed:received_jerry", true);
            savePersistedData(participant, persisted);
        }
        syncMissionProgressForAll(level);
        // Clock 13000 is the first tick of the hunt window, so the scheduled wave fits the new
        // night.
        setClock(level, 13000L);
        scheduleHunt(level, player, jerry);
        // The level is marked active now so leaving the night later finishes it properly.
        ACTIVE_HUNT_LEVELS.add(level);
        return true;
    }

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

        // Looking straight up or down leaves almost no horizontal direction, so a fixed +Z
        // direction is used instead.
        Vec3 look = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
        if (look.m_82556_() < 0.001D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        // The trap goes 4 blocks ahead of the player and Jerry 9 blocks ahead, so Jerry reaches
        // the trap walking back toward the player.
        Vec3 trapPosition = player.m_20182_().m_82549_(look.m_82490_(4.0D));
        int trapX = Mth.m_14107_(trapPosition.f_82479_);
        int trapZ = Mth.m_14107_(trapPosition.f_82481_);
        TrampaQuesoEntity trap = (TrampaQuesoEntity) ((EntityType) ModEntities.TRAMPA_QUESO.get()).m_20615_(level);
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
        jerry.setTrappedByCheeseTrap(false);
        if (safeJerry != null) {
            // Jerry faces back toward the player and the trap, turned 180 degrees from the
            // player's yaw.
            jerry.m_7678_(safeJerry.m_123341_() + 0.5D, safeJerry.m_123342_(), safeJerry.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        } else {
            jerry.teleportSafelyNear(player);
        }
        player.m_213846_(LocalizedComponents.text("Evento 3: Jerry detectará el queso, caerá en la ratonera y comenzará el rescate de 100 clics."));
        return true;
    }

    private static JerryAmigoEntity spawnOwnedJerry(ServerPlayer player) {
        // An existing living Jerry is reused, so the campaign only ever spawns one.
        JerryAmigoEntity existing = findAnyLivingJerry(player.m_284548_());
        if (existing != null) {
            return existing;
        }

        JerryAmigoEntity jerry = (JerryAmigoEntity) ((EntityType) ModEntities.JERRY_AMIGO.get()).m_20615_(player.m_284548_());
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
     * Prefers a Jerry owned by this player; otherwise returns the first living Jerry found, and
     * gray mice are never returned.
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

    private static boolean spawnNightHuntersFor(ServerLevel level, ServerPlayer player, JerryAmigoEntity jerry) {
        if (hasAnyLivingTom(level) || hasClosedRescueTrap(level)) {
            return false;
        }

        CompoundTag persisted = getPersistedData(player);
        // Stage is nights survived plus one, clamped to 1..3, and that many cats are spawned.
        int stage = Mth.m_14045_(persisted.m_128451_("tomjerrycursed:nights_survived") + 1, 1, 3);
        int desiredCats = stage;
        double baseAngle = ModRandom.nextDouble() * Math.PI * 2.0D;
        int addedCats = 0;

        for (int variant = 0; variant < desiredCats; variant++) {
            TomMalditoEntity cat = (TomMalditoEntity) ((EntityType) ModEntities.TOM_MALDITO.get()).m_20615_(level);
            if (cat == null) continue;
            // Cats are spread evenly around the player from a random start; with 3 cats they are
            // 120 degrees apart.
            double angle = baseAngle + Math.PI * 2.0D * variant / desiredCats;
            // Distance is 18 to 22 blocks plus 2 per variant, so variant 2 lands 22 to 26 blocks
            // out.
            int distance = 18 + ModRandom.nextInt(5) + variant * 2;
            int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * distance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos spawn = new BlockPos(x, y, z);
            // Positions outside the world border or at or below the minimum build height are
            // skipped, so fewer cats may appear.
            if (!level.m_6857_().m_61937_(spawn) || y <= level.m_141937_()) continue;
            cat.setCatVariant(variant);
            cat.m_7678_(x + 0.5D, y, z + 0.5D, ModRandom.nextFloat() * 360.0F, 0.0F);
            cat.setNightHunter(player.m_20148_(), stage);
            if (level.m_7967_(cat)) {
                addedCats++;
                cat.playStalkerAppearanceCue();
                if (variant == 0) cat.playAppearanceScream();
            }
        }

        if (addedCats > 0) {
            // Stage 1, 2 and 3 waves record chronological events 2, 7 and 12.
            markChronologicalEvent(level, switch (stage) {
                case 2 -> 7;
                case 3 -> 12;
                default -> 2;
            });
        }
        // Returns true only when every desired cat spawned; a partial wave does not mark the night
        // handled.
        return addedCats == desiredCats;
    }

    private static void scheduleHunt(ServerLevel level, ServerPlayer player, JerryAmigoEntity jerry) {
        // Only one pending hunt per level, and none while a story, rescue trap, Jerry task or
        // living Tom is present.
        if (PENDING_HUNTS.containsKey(level) || DAY_STORY_EVENTS.containsKey(level) || hasClosedRescueTrap(level) || hasActiveJerryTask(level) || hasAnyLivingTom(level)) {
            return;
        }
        // The 60-tick warning matches the countdown, so the wave arrives about three seconds
        // later.
        jerry.beginDangerWarning(60);
        PENDING_HUNTS.put(level, new PendingHunt(player.m_20148_(), jerry.m_20148_(), 60));
    }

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
        // A missing or dead owner or Jerry drops the pending hunt without spawning anything.
        if (!(playerEntity instanceof ServerPlayer player) || !(jerryEntity instanceof JerryAmigoEntity jerry)
                || !player.m_6084_() || !jerry.m_6084_()) {
            PENDING_HUNTS.remove(level);
            return false;
        }
        pending.ticks--;
        // While the countdown runs this returns true so the rest of the night logic waits.
        if (pending.ticks > 0) return true;
        PENDING_HUNTS.remove(level);
        if (spawnNightHuntersFor(level, player, jerry)) {
            long nightNumber = Math.floorDiv(level.m_46468_(), 24000L);
            markNightHandledForAllPlayers(level, nightNumber);
        }
        return true;
    }

    private static void cancelPendingHunt(ServerLevel level) {
        PendingHunt pending = PENDING_HUNTS.remove(level);
        if (pending != null) {
            Entity entity = level.m_8791_(pending.jerryId);
            if (entity instanceof JerryAmigoEntity jerry) {
                jerry.clearDangerWarning();
            }
        }
    }

    private static boolean wasNightHandled(ServerPlayer player, long nightNumber) {
        CompoundTag persisted = getPersistedData(player);
        // Type id 4 is the NBT long tag, so a missing or differently typed value counts as not
        // handled.
        return persisted.m_128425_("tomjerrycursed:last_hunt_night", 4)
                && persisted.m_128454_("tomjerrycursed:last_hunt_night") == nightNumber;
    }

}
