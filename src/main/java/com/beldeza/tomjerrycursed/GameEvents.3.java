package com.beldeza.tomjerrycursed;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.MissionCompletedPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.util.ModRandom;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GameEvents {
    /**
     * Weak keys let a level that is unloaded drop out of these maps without explicit cleanup;
     * every map holds at most one event per level.
     */
    private static final Set<ServerLevel> ACTIVE_HUNT_LEVELS = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Map<ServerLevel, PendingHunt> PENDING_HUNTS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayStoryEvent> DAY_STORY_EVENTS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayThreeYarnEvent> DAY_THREE_YARN_EVENTS = new WeakHashMap<>();
    private static final Map<ServerLevel, FinalSequence> FINAL_SEQUENCES = new WeakHashMap<>();
    private static final Map<ServerLevel, SpikeEntrance> SPIKE_ENTRANCES = new WeakHashMap<>();
    private static final Map<ServerLevel, GrayMouseEntrance> GRAY_MOUSE_ENTRANCES = new WeakHashMap<>();
    private static final Map<ServerLevel, CorruptedTomReturn> CORRUPTED_TOM_RETURNS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayStalkingState> DAY_STALKING_STATES = new WeakHashMap<>();
    private static final Map<ServerLevel, DayTriadMinigame> DAY_TRIAD_MINIGAMES = new WeakHashMap<>();

    private static final class DayStalkingState {
        private long worldDay;
        private int campaignDay;
        private int completedMask;

        private DayStalkingState(long worldDay, int campaignDay) {
            this.worldDay = worldDay;
            this.campaignDay = campaignDay;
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

    private record MissionState(
            int nightsSurvived,
            boolean fedJerry,
            boolean equippedArmor,
            int fortBlocks,
            boolean tomDefeated
    ) {
    }

    /**
     * Storing the night number for every player on the level records that this night's hunt has
     * been handled for each of them.
     */
    private static void markNightHandledForAllPlayers(ServerLevel level, long nightNumber) {
        for (ServerPlayer player : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(player);
            persisted.m_128356_("tomjerrycursed:last_hunt_night", nightNumber);
            savePersistedData(player, persisted);
        }
    }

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
     * A mission trap may start only when no scripted event is pending or running and no Tom is
     * alive; final sequences and spike entrances do not block it.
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

    private static void finishNight(ServerLevel level) {
        boolean completedFirstNight = false;
        for (ServerPlayer player : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(player);
            if (persisted.m_128471_("tomjerrycursed:jerry_defeated")) {
                continue;
            }
            if (persisted.m_128451_("tomjerrycursed:nights_survived") >= 3) {
                continue;
            }

            JerryAmigoEntity jerry = findOwnedJerry(level, player);
            if (jerry == null || !jerry.m_6084_()) {
                continue;
            }

            // Nights survived is capped at 3; players already at 3, with a defeated Jerry, or
            // without a living owned Jerry are skipped and gain nothing.
            int survived = Math.min(3, persisted.m_128451_("tomjerrycursed:nights_survived") + 1);
            persisted.m_128405_("tomjerrycursed:nights_survived", survived);
            savePersistedData(player, persisted);
            // The first-night packet is sent once per level even when several players reach their
            // first night together.
            completedFirstNight |= survived == 1;

            if (survived >= 3) {
                player.m_213846_(LocalizedComponents.text("¡MISIÓN CUMPLIDA! Jerry sobrevivió las tres noches. La cacería terminó."));
            } else {
                player.m_213846_(LocalizedComponents.text("Jerry sobrevivió la noche " + survived + " de 3. Prepárate para el día siguiente."));
            }
        }
        syncMissionProgressForAll(level);
        // The packet goes out only after the progress sync, so clients already hold the new count
        // when it arrives.
        if (completedFirstNight) {
            ModNetwork.sendToLevel(level, new MissionCompletedPacket(0));
        }
    }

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
        // The stage is the campaign day, so only day two (one night survived) starts the cheese
        // trail.
        int stage = persisted.m_128451_("tomjerrycursed:nights_survived") + 1;
        boolean storyAllowed = stage == 2 && !persisted.m_128471_("tomjerrycursed:jerry_defeated");
        // The day story runs once per stage: last_day_event_stage is raised for every player on
        // start, which blocks this check afterwards.
        if (!storyAllowed || persisted.m_128451_("tomjerrycursed:last_day_event_stage") >= stage) {
            return;
        }
        JerryAmigoEntity jerry = findOwnedJerry(level, host);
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
                shared.m_128405_("tomjerrycursed:last_day_event_stage", Math.max(shared.m_128451_("tomjerrycursed:last_day_event_stage"), stage));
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

    private static boolean createDayThreeYarnEvent(ServerLevel level, ServerPlayer owner, JerryAmigoEntity jerry) {
        if (hasAnyLivingTom(level)) {
            return false;
        }
        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) {
            return false;
        }

        // Tom spawns 14 blocks from Jerry in a random direction, on the surface column, facing
        // away from where the owner looks.
        double angle = ModRandom.nextDouble() * Math.PI * 2.0D;
        int x = Mth.m_14107_(jerry.m_20185_() + Math.cos(angle) * 14.0D);
        int z = Mth.m_14107_(jerry.m_20189_() + Math.sin(angle) * 14.0D);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        tom.m_7678_(x + 0.5D, y, z + 0.5D, owner.m_146908_() + 180.0F, 0.0F);
        tom.setDayYarnMinigame(owner.m_20148_(), jerry.m_20148_());
        // Jerry is only put into the scripted state and the event only recorded after Tom has
        // actually joined the level, so a failed add leaves nothing half-started.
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
        // released from the lure so he is not stuck.
        if (!(jerryEntity instanceof JerryAmigoEntity jerry) || !jerry.m_6084_()
                || !(tomEntity instanceof TomMalditoEntity tom) || !tom.m_6084_()) {
            DAY_THREE_YARN_EVENTS.remove(level);
            if (jerryEntity instanceof JerryAmigoEntity mouse) {
                mouse.endForcedCheeseLure();
            }
            return;
        }

        event.ticks++;
        // Once Tom is distracted by the yarn, the minigame ends and Jerry is released from both
        // the hold and the cheese lure.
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
            // If Jerry and Tom share the same horizontal position, the direction would be zero and
            // cannot be normalised, so a fixed +X direction is used instead.
            if (away.m_82556_() < 0.01D) {
                away = new Vec3(1.0D, 0.0D, 0.0D);
            }
            Vec3 destination = jerry.m_20182_().m_82549_(away.m_82541_().m_82490_(12.0D));
            jerry.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 1.5D);
            // After 100 ticks of fleeing, the event switches to phase 1 for good, and Jerry is
            // held in place from then on.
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
        // In phase 1 Jerry loses one health every 20 ticks but is never taken below 1, so this
        // event by itself cannot kill him.
        if (event.ticks % 20 == 0 && jerry.m_21223_() > 1.0F) {
            jerry.m_21153_(Math.max(1.0F, jerry.m_21223_() - 1.0F));
        }
    }

    public static boolean startCampaignPhase(ServerPlayer player, int day, boolean night) {
        ServerLevel level = player.m_284548_();
        // The day is clamped to 1..3, and nights_survived is set to day minus one, so day 3 starts
        // with two nights survived.
        int campaignDay = Mth.m_14045_(day, 1, 3);
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        if (jerry == null) {
            jerry = spawnOwnedJerry(player);
        }
        if (jerry == null) {
            return false;
        }

        // Every running scripted event, Tom, trap and spike is cleared before the progress is
        // rewritten, so no event from the old phase keeps ticking against the new one.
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
            persisted.m_128405_("tomjerrycursed:nights_survived", campaignDay - 1);
            persisted.m_128473_("tomjerrycursed:last_hunt_night");
            persisted.m_128379_("tomjerrycursed:received_jerry", true);
            savePersistedData(participant, persisted);
        }
        if (campaignDay >= 2) {
            ensureGrayMouseCompanionForTest(player);
        }

        if (night) {
            // Night starts at clock 13000, and the level is marked as hunting only after the hunt
            // has been scheduled.
            setClock(level, 13000L);
            scheduleHunt(level, player, jerry);
            ACTIVE_HUNT_LEVELS.add(level);
        } else {
            // Each daytime phase starts just before its first stalking window; e.g. day 3 starts
            // at 1000, before the 2600 moment.
            long stalkingMoment = campaignDay == 1 ? 2300L : campaignDay == 2 ? 1600L : 1000L;
            setClock(level, stalkingMoment);
        }
        syncMissionProgressForAll(level);
        return true;
    }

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
            // The test night count is clamped to 0..3 before it is stored, while the gray mouse
            // check below uses the unclamped value.
            persisted.m_128405_("tomjerrycursed:nights_survived", Mth.m_14045_(nightsSurvived, 0, 3));
            persisted.m_128473_("tomjerrycursed:last_hunt_night");
            persisted.m_128379_("tomjerrycursed:received_jerry", true);
            savePersistedData(participant, persisted);
        }
        if (nightsSurvived >= 1) {
            ensureGrayMouseCompanionForTest(player);
        }
        setClock(level, clock);
        jerry.syncStatsToPlayers();
        syncMissionProgressForAll(level);
        return jerry;
    }

    public static boolean startDayTwoDestructionForTest(ServerPlayer player) {
        // Day-two destruction is started directly; raising last_day_event_stage to at least 2
        // keeps the regular cheese-trail story from also starting that day.
        if (prepareChronologicalTest(player, 1, 9000L) == null) {
            return false;
        }
        for (ServerPlayer participant : player.m_284548_().m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128405_("tomjerrycursed:last_day_event_stage", Math.max(2, persisted.m_128451_("tomjerrycursed:last_day_event_stage")));
            savePersistedData(participant, persisted);
        }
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
            markTestDayBeatsComplete(player.m_284548_(), 3, 7);
        }
        if (started) {
            markChronologicalEvent(player.m_284548_(), 9);
        }
        return started;
    }

    private static void markTestDayBeatsComplete(ServerLevel level, int campaignDay, int mask) {
        // floorDiv keeps the world day consistent with tickDayStalking, e.g. day time 30000 gives
        // world day 1, so these test beats stay marked as done for that day.
        long worldDay = Math.floorDiv(level.m_46468_(), 24000L);
        DayStalkingState state = new DayStalkingState(worldDay, campaignDay);
        // The mask uses the same bit order as the day-three moments in tickDayStalking: 1 covers
        // the 2600 moment, 3 also covers 7000, 7 covers all three.
        state.completedMask = mask;
        DAY_STALKING_STATES.put(level, state);
    }

    private static void tickDayStalking(ServerLevel level, long clock, long dayTime) {
        if ((level.m_46467_() % 20L) != 0L
                || clock < 800L || clock > 12500L
                || isScriptedEventRunning(level)
                || hasActiveJerryTask(level)
                || hasAnyLivingTom(level)) {
            return;
        }

        MissionState mission = getSharedMissionState(level);
        int campaignDay = Mth.m_14045_(mission.nightsSurvived() + 1, 1, 3);
        if (campaignDay < 2) {
            return;
        }
        long worldDay = Math.floorDiv(dayTime, 24000L);
        // The state is created lazily for the first eligible tick; later ticks reuse it and only
        // reset it when the day changes.
        DayStalkingState state = DAY_STALKING_STATES.computeIfAbsent(level, ignored -> new DayStalkingState(worldDay, campaignDay));
        // Resetting on a new world day or campaign day clears the completed beats, letting each
        // day's moments run once per world day.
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
            // A moment fires only inside its 300-tick window; e.g. the day-three moment 7000 runs
            // for clock 7000..7300 and, if missed, not again that world day.
            if ((state.completedMask & bit) != 0 || clock < dayMoments[index] || clock > dayMoments[index] + 300L) {
                continue;
            }
            ServerPlayer watcher = findActiveCampaignHost(level);
            if (watcher != null && getPersistedData(watcher).m_128471_("tomjerrycursed:jerry_defeated")) {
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
            // The bit is set only when the spawn succeeded, so a failed attempt is retried on the
            // next 20-tick check while the window is open.
            if (started) {
                state.completedMask |= bit;
            }
            // At most one moment is attempted per check, even when an earlier one fails, so two
            // scares never start in the same tick.
            return;
        }
    }

    private static boolean spawnDayStalkingGroup(ServerLevel level, ServerPlayer owner, int requestedCats) {
        int desiredCats = Mth.m_14045_(requestedCats, 1, 3);
        double baseAngle = ModRandom.nextDouble() * Math.PI * 2.0D;
        int added = 0;
        for (int variant = 0; variant < desiredCats; variant++) {
            TomMalditoEntity cat = ModEntities.TOM_MALDITO.get().m_20615_(level);
            if (cat == null) {
                continue;
            }
            // The cats are spread evenly around the owner, 360/desiredCats degrees apart, starting
            // from one random base angle.
            double angle = baseAngle + Math.PI * 2.0D * variant / desiredCats;
            // The ring distance shrinks as more cats are asked for and grows per variant, never
            // below 12 blocks; e.g. three cats stand at 17, 19 and 21 blocks.
            int distance = Math.max(12, 23 - desiredCats * 2 + variant * 2);
            int x = Mth.m_14107_(owner.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(owner.m_20189_() + Math.sin(angle) * distance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // A column outside the world border or a surface at the minimum build height is
            // skipped, so fewer cats than asked for may spawn.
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
        // The group counts as started when at least one cat entered the level.
        return added > 0;
    }

}
