package com.beldeza.tomjerrycursed;

import com.beldeza.tomjerrycursed.block.ModBlocks;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.MissionTrackerPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;
import com.beldeza.tomjerrycursed.util.SafeSurfacePositioning;

import java.util.ArrayList;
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes to the Forge event bus. Every piece of per-world story state below is static and
 * keyed by ServerLevel, so all players in one level share a single campaign.
 */
@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GameEvents {
    /**
     * Weak keys let an unloaded ServerLevel be collected without explicit cleanup. These maps are
     * not synchronized, so they must only be touched from the server thread.
     */
    private static final Set<ServerLevel> ACTIVE_HUNT_LEVELS = Collections.newSetFromMap(
        new WeakHashMap<>()
    );
    private static final Map<ServerLevel, DayStoryEvent> DAY_STORY_EVENTS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayThreeYarnEvent> DAY_THREE_YARN_EVENTS = new WeakHashMap<>();
    private static final Map<ServerLevel, FinalSequence> FINAL_SEQUENCES = new WeakHashMap<>();
    private static final Map<ServerLevel, SpikeEntrance> SPIKE_ENTRANCES = new WeakHashMap<>();
    private static final Map<ServerLevel, GrayMouseEntrance> GRAY_MOUSE_ENTRANCES = new WeakHashMap<>();
    private static final Map<ServerLevel, CorruptedTomReturn> CORRUPTED_TOM_RETURNS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayStalkingState> DAY_STALKING_STATES = new WeakHashMap<>();
    private static final Map<ServerLevel, DayTriadMinigame> DAY_TRIAD_MINIGAMES = new WeakHashMap<>();

    private record MissionState(
        int nightsSurvived,
        boolean fedJerry,
        boolean equippedArmor,
        int fortBlocks,
        boolean tomDefeated
    ) {}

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

    private static final class GrayMouseEntrance {
        private final UUID ownerId;
        private final UUID mouseId;
        /**
         * Not final, unlike the other ids. The trap reference may be replaced after the entrance
         * starts.
         */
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

    /**
     * Only the gray mouse recorded for this level's pending entrance can be claimed. Any other
     * mouse, or a level with no entrance, returns without side effects.
     */
    public static void claimGrayMouseCompanion(ServerPlayer player, JerryAmigoEntity mouse) {
        if (player == null || mouse == null || !mouse.isGrayMouse()
            || !(mouse.m_9236_() instanceof ServerLevel level)) return;
        GrayMouseEntrance entrance = GRAY_MOUSE_ENTRANCES.get(level);
        if (entrance == null || !entrance.mouseId.equals(mouse.m_20148_())) return;

        // The Tom spawned as a watcher is optional (tomId may be null), and it may already be gone
        // from the level.
        Entity watcher = entrance.tomId == null ? null : level.m_8791_(entrance.tomId);
        if (watcher != null) watcher.m_146870_();

        // Ownership goes to the campaign host, not necessarily the player who interacted, so the
        // companion stays tied to the shared campaign.
        ServerPlayer host = resolveCampaignHost(player);
        mouse.endForcedCheeseLure();
        mouse.m_7105_(true);
        mouse.m_21816_(host.m_20148_());
        mouse.m_21153_(mouse.m_21233_());
        mouse.m_21839_(false);
        // The introduced flag is written to every player in the level, not just the claimer,
        // because mission progress is shared per level.
        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            persisted.m_128379_("tomjerrycursed:gray_mouse_introduced", true);
            savePersistedData(participant, persisted);
            ModNetwork.sendToPlayer(participant, MissionTrackerPacket.cleared());
        }
        markChronologicalEvent(level, 3);
        // Removing the entrance last means a second claim on the same tick finds no entry and does
        // nothing.
        GRAY_MOUSE_ENTRANCES.remove(level);
    }

    /**
     * Refuses to start if an entrance is pending, a gray mouse already lives, or any Tom is alive,
     * so the scene can never run twice at once.
     */
    private static boolean beginGrayMouseEntrance(ServerLevel level, ServerPlayer owner) {
        if (GRAY_MOUSE_ENTRANCES.containsKey(level) || findAnyLivingGrayMouse(level) != null
            || hasAnyLivingTom(level)) return false;
        // Horizontal look direction. Looking straight up or down leaves a near-zero vector, so it
        // falls back to +Z before normalizing.
        Vec3 direction = owner.m_20154_().m_82542_(1, 0, 1);
        if (direction.m_82556_() < 0.001) direction = new Vec3(0, 0, 1);
        direction = direction.m_82541_();

        JerryAmigoEntity mouse = ModEntities.JERRY_AMIGO.get().m_20615_(level);
        if (mouse == null) return false;
        // The mouse is placed about 22 blocks ahead of the owner, and the watcher Tom 32 blocks
        // ahead. Tom therefore appears beyond the mouse on the same line.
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
        // On a spawn failure nothing has been recorded yet, so returning false leaves no partial
        // state.
        if (!level.m_7967_(mouse)) return false;

        TrampaQuesoEntity trap = installGrayIntroductionTrap(level, owner, mouse);
        // If the trap cannot be placed, the already-added mouse is discarded so no stray gray
        // mouse blocks a later attempt.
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
                tom.setCatVariant(0);
                tom.m_7678_(tomPos.m_123341_() + 0.5, tomPos.m_123342_(), tomPos.m_123343_() + 0.5,
                    owner.m_146908_() + 180.0F, 0.0F);
                tom.setDaySighting(owner.m_20148_());
                // tomId is kept only if Tom actually spawned. A missing watcher is tolerated and
                // does not abort the entrance.
                if (level.m_7967_(tom)) tomId = tom.m_20148_();
            }
        }

        GlobalSoundPlayback.broadcast(level, ModSounds.JERRY_HURT.get(), SoundSource.NEUTRAL, 1.35F, 1.2F);
        for (ServerPlayer participant : level.m_6907_()) {
            participant.m_5661_(
                LocalizedComponents.text("Escuchas a Tuffy pidiendo ayuda. Sigue la flecha.")
                    .m_130940_(ChatFormatting.GOLD),
                true);
            // Each player's tracker points at the trap position, the place the mouse has to be
            // rescued from.
            ModNetwork.sendToPlayer(participant, MissionTrackerPacket.grayFriend(trap.m_20183_()));
        }
        GRAY_MOUSE_ENTRANCES.put(level,
            new GrayMouseEntrance(owner.m_20148_(), mouse.m_20148_(), trap.m_20148_(), tomId, 150));
        return true;
    }

    private static TrampaQuesoEntity installGrayIntroductionTrap(
            ServerLevel level, ServerPlayer owner, JerryAmigoEntity mouse) {
        TrampaQuesoEntity trap = ModEntities.TRAMPA_QUESO.get().m_20615_(level);
        if (trap == null) return null;
        // The mouse is dismounted first so the trap placed at its position captures it directly.
        if (mouse.m_20159_()) mouse.m_8127_();
        mouse.m_7105_(false);
        mouse.m_21816_(owner.m_20148_());
        mouse.m_21839_(false);
        trap.m_7678_(mouse.m_20185_(), mouse.m_20186_(), mouse.m_20189_(), mouse.m_146908_(), 0.0F);
        trap.setOwnerId(owner.m_20148_());
        trap.setGrayFriendRescue(true);
        trap.m_21530_();
        // captureJerry runs only after the trap is in the level; a failed spawn returns null with
        // the mouse left uncaught.
        if (!level.m_7967_(trap)) return null;
        trap.captureJerry(mouse);
        return trap;
    }

    private static TrampaQuesoEntity findGrayIntroductionTrap(ServerLevel level, JerryAmigoEntity mouse) {
        // Searches within 3 blocks around the mouse's bounding box for a rescue trap that holds
        // this exact mouse.
        return level.m_6443_(TrampaQuesoEntity.class, mouse.m_20191_().m_82400_(3.0),
            trap -> trap.isGrayFriendRescue() && trap.isHolding(mouse)).stream().findFirst().orElse(null);
    }

    /**
     * Test entry point. It tears down every other story state and the story entities, then
     * rewrites each player's progress to one night survived with Jerry received. The entrance can
     * then start from a known state.
     */
    public static boolean startGrayMouseEntranceForTest(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        cancelPendingHunt(level);
        DayStoryEvent story = DAY_STORY_EVENTS.get(level);
        if (story != null) cleanupDayStory(level, story, findAnyLivingJerry(level));
        DAY_THREE_YARN_EVENTS.remove(level);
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
            persisted.m_128405_("tomjerrycursed:nights_survived", 1);
            persisted.m_128473_("tomjerrycursed:last_hunt_night");
            persisted.m_128379_("tomjerrycursed:gray_mouse_introduced", false);
            persisted.m_128379_("tomjerrycursed:received_jerry", true);
            savePersistedData(participant, persisted);
        }
        // Fails early if no Jerry exists and none can be spawned for this player.
        if (findAnyLivingJerry(level) == null && spawnOwnedJerry(player) == null) return false;
        syncMissionProgressForAll(level);
        // The clock is set to 1100 before the entrance begins.
        setClock(level, 1100L);
        return beginGrayMouseEntrance(level, player);
    }

    /**
     * Returns null, with any spawned cheese removed, unless all five cheeses and the giant block
     * were placed.
     */
    private static DayStoryEvent createCheeseTrail(ServerLevel level, ServerPlayer player,
            JerryAmigoEntity jerry, int stage) {
        Vec3 direction = player.m_20154_().m_82542_(1, 0, 1).m_82541_();
        // The zero check runs after normalizing here. A vertical look direction is caught only if
        // normalization of a zero vector yields zero.
        if (direction.m_82556_() < 0.001) direction = new Vec3(0, 0, 1);
        List<UUID> cheeses = new ArrayList<>();

        // Cheeses lie 4.0, 6.4, 8.8, 11.2 and 13.6 blocks ahead of the player (4 + index*2.4),
        // each on the surface heightmap.
        for (int index = 0; index < 5; index++) {
            Vec3 point = player.m_20182_().m_82549_(direction.m_82490_(4.0 + index * 2.4));
            int x = Mth.m_14107_(point.f_82479_);
            int z = Mth.m_14107_(point.f_82481_);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            ItemEntity cheese = new ItemEntity(level, x + 0.5, y + 0.35, z + 0.5,
                new ItemStack(ModItems.QUESO.get()));
            // A maximum pickup delay stops players from collecting the story cheese.
            // Invulnerability keeps it from being destroyed before Jerry reaches it.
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

        // The giant cheese sits 17 blocks ahead, past the last small cheese at 13.6.
        Vec3 giantPoint = player.m_20182_().m_82549_(direction.m_82490_(17.0));
        int giantX = Mth.m_14107_(giantPoint.f_82479_);
        int giantZ = Mth.m_14107_(giantPoint.f_82481_);
        int giantY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, giantX, giantZ);
        BlockPos giantCheesePos = new BlockPos(giantX, giantY, giantZ);
        // Placement fails outside the world border or if setBlock is rejected. Either case rolls
        // back the trail.
        if (!level.m_6857_().m_61937_(giantCheesePos)
            || !level.m_7731_(giantCheesePos, ModBlocks.GIANT_CHEESE.get().m_49966_(), 3)) {
            for (UUID id : cheeses) {
                Entity entity = level.m_8791_(id);
                if (entity != null) entity.m_146870_();
            }
            return null;
        }

        // The 2400-tick lure (2 minutes) matches the story timeout in tickActiveDayStory.
        jerry.beginForcedCheeseLure(2400);
        return new DayStoryEvent(player.m_20148_(), jerry.m_20148_(), cheeses, giantCheesePos, stage);
    }

    private static void tickActiveDayStory(ServerLevel level, DayStoryEvent story) {
        story.ticks++;
        Player ownerEntity = level.m_46003_(story.ownerId);
        Entity jerryEntity = level.m_8791_(story.jerryId);
        // The story is abandoned if the owner is gone or not a server player, Jerry is gone or
        // dead, or more than 2400 ticks have passed.
        if (!(ownerEntity instanceof ServerPlayer owner) || !(jerryEntity instanceof JerryAmigoEntity jerry)
            || !jerry.m_6084_() || story.ticks > 2400) {
            cleanupDayStory(level, story, jerryEntity instanceof JerryAmigoEntity j ? j : null);
            return;
        }

        if (story.index < story.cheeseIds.size()) {
            Entity cheeseEntity = level.m_8791_(story.cheeseIds.get(story.index));
            // A cheese that despawned or was removed is skipped rather than stalling the trail.
            if (!(cheeseEntity instanceof ItemEntity cheese) || !cheese.m_6084_()) {
                story.index++;
                return;
            }
            if (!jerry.isEatingCheese()) {
                jerry.m_21563_().m_24960_(cheese, 35.0F, 35.0F);
                jerry.moveToForcedCheese(cheese, 1.18);
            }
            // Jerry must be within about 1.58 blocks (squared distance 2.5) before the cheese
            // counts as eaten.
            if (jerry.m_20280_(cheese) > 2.5) return;
            cheese.m_146870_();
            jerry.consumeStoryCheese();
            story.index++;
            return;
        }
        tickGiantCheesePhase(level, story, owner, jerry);
    }

    private static void tickGiantCheesePhase(ServerLevel level, DayStoryEvent story,
            ServerPlayer owner, JerryAmigoEntity jerry) {
        // If the giant block was broken or replaced, the whole story is cleaned up with no ambush.
        if (!level.m_8055_(story.giantCheesePos).m_60713_(ModBlocks.GIANT_CHEESE.get())) {
            cleanupDayStory(level, story, jerry);
            return;
        }
        double x = story.giantCheesePos.m_123341_() + 0.5;
        double y = story.giantCheesePos.m_123342_();
        double z = story.giantCheesePos.m_123343_() + 0.5;
        // Squared distance 4.0 means Jerry walks until within 2 blocks of the block centre.
        if (jerry.m_20275_(x, y, z) > 4.0) {
            jerry.moveToForcedCheese(x, y, z, 1.18);
            return;
        }
        jerry.m_21573_().m_26573_();
        jerry.m_21563_().m_24950_(x, y + 0.5, z, 35.0F, 35.0F);
        story.giantEatingTicks++;
        // Over 100 ticks, the check (ticks % 20 == 1) fires at ticks 1, 21, 41, 61 and 81. That
        // gives five bites, each with a small upward hop.
        if (story.giantEatingTicks % 20 == 1) {
            jerry.consumeStoryCheese();
            jerry.m_20256_(jerry.m_20184_().m_82520_(0, 0.28, 0));
        }
        if (story.giantEatingTicks >= 100) {
            level.m_7471_(story.giantCheesePos, false);
            jerry.endForcedCheeseLure();
            spawnDayAmbushTom(level, owner, jerry, story.stage);
            // Removed directly instead of through cleanupDayStory. The eaten cheeses are already
            // gone and the block was just removed.
            DAY_STORY_EVENTS.remove(level);
        }
    }

    private static void spawnDayAmbushTom(ServerLevel level, ServerPlayer owner,
            JerryAmigoEntity jerry, int stage) {
        // At most one Tom is alive at a time, so the ambush is skipped if one already exists.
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
     * Safe to call repeatedly: missing cheese or a missing block are ignored, and jerry may be
     * null.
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
        completeSharedBooleanMission(player.m_284548_(), "tomjerrycursed:mission_fed_jerry", 1);
    }

    public static void markJerryArmored(ServerPlayer player) {
        completeSharedBooleanMission(player.m_284548_(), "tomjerrycursed:mission_equipped_armor", 2);
    }

    /**
     * The final mission needs at least one night survived, Jerry fed and armored, and one fort
     * block, and Tom must not already be defeated.
     */
    public static boolean isFinalMissionUnlocked(ServerLevel level) {
        MissionState state = getSharedMissionState(level);
        return state.nightsSurvived >= 1
            && state.fedJerry && state.equippedArmor
            && state.fortBlocks >= 1
            && !state.tomDefeated;
    }

    public static void beginFinalPreparation(ServerPlayer player, JerryAmigoEntity jerry, int ticks) {
        player = resolveCampaignHost(player);
        ServerLevel level = player.m_284548_();
        // The chronological marker is set before teardown, so it is recorded even if later steps
        // find nothing to clean.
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
        // The final Tom may fail to spawn. The sequence is still recorded as phase 1.
        if (tom != null) tom.setFinalPreparation(player.m_20148_(), jerry.m_20148_(), ticks);
        syncMissionProgressForAll(level);
    }

    /**
     * Overwrites any phase-1 sequence with phase 2, whose end time is now. An existing living Tom
     * is reused rather than spawning a second one.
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

}
