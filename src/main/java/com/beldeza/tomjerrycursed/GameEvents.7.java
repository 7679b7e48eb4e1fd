package com.beldeza.tomjerrycursed;

import com.beldeza.tomjerrycursed.block.ModBlocks;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.MissionCompletedPacket;
import com.beldeza.tomjerrycursed.network.MissionProgressPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;
import com.beldeza.tomjerrycursed.util.SafeSurfacePositioning;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GameEvents {
    private static final Map<ServerLevel, FinalSequence> FINAL_SEQUENCES = new WeakHashMap<>();
    private static final Map<ServerLevel, SpikeEntrance> SPIKE_ENTRANCES = new WeakHashMap<>();
    private static final Map<ServerLevel, CorruptedTomReturn> CORRUPTED_TOM_RETURNS = new WeakHashMap<>();

    private record MissionState(int nightsSurvived, boolean fedJerry, boolean equippedArmor, int fortBlocks,
            boolean tomDefeated) {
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

    private static List<UUID> placeFinalCheeseBait(ServerLevel level, TomMalditoEntity fusion) {
        List<UUID> ids = new ArrayList<>();
        // Horizontal facing of the fusion; the same near-zero fallback to +Z applies when it looks
        // straight up or down.
        Vec3 forward = fusion.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (forward.m_82556_() < 0.001D) {
            forward = new Vec3(0.0D, 0.0D, 1.0D);
        }
        forward = forward.m_82541_();
        // Rotates forward by 90 degrees in the horizontal plane; with forward (0,0,1) this gives
        // (-1,0,0).
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        // Two baits are placed 2.6 blocks ahead and 0.85 blocks to either side; a side with no
        // valid ground is skipped, so the list may hold 0, 1 or 2 ids.
        for (double side : new double[] { -0.85D, 0.85D }) {
            Vec3 point = fusion.m_20182_().m_82549_(forward.m_82490_(2.6D)).m_82549_(lateral.m_82490_(side));
            BlockPos ground = findGroundBaitPosition(level, point);
            if (ground == null) {
                continue;
            }
            ItemEntity cheese = new ItemEntity(level,
                    ground.m_123341_() + 0.5D, ground.m_123342_() + 0.18D, ground.m_123343_() + 0.5D,
                    new ItemStack(ModItems.QUESO.get()));
            // Short.MAX_VALUE as pickup delay keeps players from picking the bait up in normal
            // play.
            cheese.m_32010_(Short.MAX_VALUE);
            cheese.m_20331_(true);
            cheese.m_146915_(true);
            if (level.m_7967_(cheese)) {
                // Only ids of cheese the level accepted are kept, so callers never track an entity
                // that was not added.
                ids.add(cheese.m_20148_());
            }
        }
        return ids;
    }

    private static BlockPos findGroundBaitPosition(ServerLevel level, Vec3 around) {
        int centerX = Mth.m_14107_(around.f_82479_);
        int centerZ = Mth.m_14107_(around.f_82481_);
        // Searches rings of radius 0 to 7 around the point, using one sample at the centre and
        // radius*8 evenly spaced angles on each ring; radius 3 checks 24 spots. The first match
        // wins, so closer spots are preferred.
        for (int radius = 0; radius <= 7; radius++) {
            int samples = radius == 0 ? 1 : radius * 8;
            for (int sample = 0; sample < samples; sample++) {
                double angle = samples == 1 ? 0.0D : (Math.PI * 2.0D * sample) / samples;
                int x = centerX + Mth.m_14107_(Math.cos(angle) * radius);
                int z = centerZ + Mth.m_14107_(Math.sin(angle) * radius);
                // The heightmap gives the first free block above the ground; target is where the
                // item rests and the block below it is the floor.
                int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
                BlockPos target = new BlockPos(x, y, z);
                BlockPos floorPos = target.m_7495_();
                BlockState floor = level.m_8055_(floorPos);
                BlockState body = level.m_8055_(target);
                BlockState head = level.m_8055_(target.m_7494_());
                // Accepts only a floor with no fluid, outside both excluded block tags, with a
                // sturdy top face, and two blocks above it with no fluid and no collision. Returns
                // null when no spot within radius 7 qualifies.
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

    public static boolean tryCallSpikeForFinale(ServerPlayer caller) {
        ServerLevel level = caller.m_284548_();
        SpikeEntrance entrance = SPIKE_ENTRANCES.get(level);
        // Only a Spike entrance waiting in phase -4 can be triggered; any other phase or no
        // entrance returns false and changes nothing.
        if (entrance != null && entrance.phase == -4) {
            // Whoever calls becomes the owner, replacing the previous one.
            entrance.ownerId = caller.m_20148_();
            if (entrance.tomId != null && level.m_8791_(entrance.tomId) instanceof TomMalditoEntity fusion
                    && fusion.m_6084_()) {
                fusion.faceForCinematic(caller);
            }
            entrance.phase = 1;
            entrance.ticks = 10;
            // Every player in the level, not just the caller, gets Spike unlocked.
            for (ServerPlayer participant : level.m_6907_()) {
                CompoundTag persisted = getPersistedData(participant);
                persisted.m_128379_("tomjerrycursed:spike_unlocked", true);
                savePersistedData(participant, persisted);
            }
            GlobalSoundPlayback.broadcast(level, ModSounds.SPIKE_WHISTLE.get(), SoundSource.PLAYERS, 2.0F, 1.0F);
            return true;
        }
        return false;
    }

    private static void grantSpikeGuardianAdvancement(ServerPlayer player) {
        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("tomjerrycursed", "spike_new_guardian"));
        // The advancement may be missing from the loaded data, so the grant is skipped in that
        // case.
        if (advancement != null) {
            player.m_8960_().m_135988_(advancement, "unlock");
        }
    }

    /**
     * Returns true while a return is pending in this level, including while waiting or retrying,
     * and false only when none is queued.
     */
    private static boolean tickCorruptedTomReturn(ServerLevel level) {
        CorruptedTomReturn returning = CORRUPTED_TOM_RETURNS.get(level);
        if (returning == null) {
            return false;
        }
        // Counts down once per call; the spawn attempt only runs when the counter reaches zero,
        // and each retry path below waits another 20 calls.
        if (--returning.ticks > 0) {
            return true;
        }
        // A living Tom anywhere in the level postpones the return, so this path never spawns a
        // second Tom.
        if (hasAnyLivingTom(level)) {
            returning.ticks = 20;
            return true;
        }

        // Falls back to the campaign host when the original owner is not in this level.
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

        // Pitch is dropped from the look vector; looking straight up or down leaves a near-zero
        // vector, so +Z is used to keep normalising from dividing by almost nothing.
        Vec3 look = owner.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (look.m_82556_() < 0.001D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.m_82541_();
        // Aims about 18 blocks ahead of where the owner faces horizontally, with a search radius
        // of 12 and a limit of 48 passed to the surface search.
        BlockPos safe = SafeSurfacePositioning.findSurface(level, tom, owner.m_20185_() + look.f_82479_ * 18.0D,
                owner.m_20189_() + look.f_82481_ * 18.0D, 0, 12, 48, false);
        if (safe == null) {
            returning.ticks = 20;
            return true;
        }

        // Yaw is the owner's plus 180 degrees, so Tom faces back toward the owner.
        tom.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D,
                owner.m_146908_() + 180.0F, 0.0F);
        tom.setCorruptedGuardianHunter(owner.m_20148_());
        if (!level.m_7967_(tom)) {
            returning.ticks = 20;
            return true;
        }
        tom.playAppearanceScream();
        markChronologicalEvent(level, 19);
        // The pending return is removed only after a successful spawn; every failure above keeps
        // the entry and retries.
        CORRUPTED_TOM_RETURNS.remove(level);
        return true;
    }

    public static boolean startCorruptedTomReturnForTest(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // Pending hunts, all Toms and all traps are cleared first, so the living-Tom check in the
        // tick never blocks this return.
        cancelPendingHunt(level);
        removeAllToms(level);
        removeAllTraps(level);
        CORRUPTED_TOM_RETURNS.remove(level);

        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        if (jerry == null) {
            jerry = spawnOwnedJerry(player);
        }
        // Fails when no Jerry exists and none could be spawned; without a Jerry the return is
        // never queued.
        if (jerry == null) {
            return false;
        }
        if (findAnyLivingSpike(level) == null) {
            spawnSpikeNear(player);
        }
        // A counter of 20 makes the first spawn attempt happen 20 ticks later.
        CORRUPTED_TOM_RETURNS.put(level, new CorruptedTomReturn(player.m_20148_(), jerry.m_20148_(), 20));
        return true;
    }

    public static boolean startGatedCorruptedTomReturnForTest(ServerPlayer player) {
        // Refuses with a red chat message until Spike has been unlocked in this level.
        if (!isSpikeUnlocked(player.m_284548_())) {
            player.m_213846_(LocalizedComponents.text(
                    "Evento 13 bloqueado: Spike todav\u00eda no ha entrado a la historia.")
                    .m_130940_(ChatFormatting.RED));
            return false;
        }
        return startCorruptedTomReturnForTest(player);
    }

    private static TomMalditoEntity spawnTerritorialTom(ServerLevel level, ServerPlayer owner, JerryAmigoEntity jerry) {
        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) {
            return null;
        }
        // Placement is centred on Jerry when present, otherwise on the owner, about 9 blocks along
        // the owner's horizontal facing.
        LivingEntity focus = jerry != null ? jerry : owner;
        Vec3 look = owner.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (look.m_82556_() < 0.001D) {
            look = new Vec3(0.0D, 0.0D, 1.0D);
        }
        look = look.m_82541_();
        BlockPos safe = SafeSurfacePositioning.findSurface(level, tom, focus.m_20185_() + look.f_82479_ * 9.0D,
                focus.m_20189_() + look.f_82481_ * 9.0D, 0, 8, 40, false);
        if (safe == null) {
            // With no surface found, Tom is placed on the focus entity's own block instead of
            // failing.
            safe = focus.m_20183_();
        }
        tom.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D,
                owner.m_146908_() + 180.0F, 0.0F);
        tom.setSpikeFuryCinematic(owner.m_20148_(), jerry == null ? null : jerry.m_20148_());
        // Returns null when the level rejects the entity, so a returned Tom is always in the
        // world.
        return level.m_7967_(tom) ? tom : null;
    }

    private static SpikeGuardianEntity spawnSpikeForEntrance(ServerLevel level, ServerPlayer owner,
            @Nullable TomMalditoEntity tom) {
        SpikeGuardianEntity spike = ModEntities.SPIKE_GUARDIAN.get().m_20615_(level);
        if (spike == null) {
            return null;
        }
        LivingEntity focus = tom != null ? tom : owner;
        // With a Tom, Spike appears 13 blocks behind Tom's facing. Without one, the focus is the
        // owner, so this difference is zero and the fallback +X direction is always used.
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
            // With no surface found, Spike falls back to the owner's position, not the focus.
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
        // With a Tom the entrance cinematic runs against it; otherwise the entrance ends at once
        // beside the owner.
        if (tom != null) {
            spike.beginCinematicEntrance(tom.m_20148_());
        } else {
            spike.finishCinematicEntrance(owner);
        }
        return spike;
    }

    public static void markChronologicalEvent(ServerLevel level, int eventNumber) {
        // Every event number is clamped into 1..18 before storing, so a call with 19 records 18.
        int clamped = Mth.m_14045_(eventNumber, 1, 18);
        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            // Only raises the stored event number and never lowers it, so replaying an earlier
            // event leaves a later one intact; a player already at event 12 keeps 12 when 9 is
            // marked.
            if (clamped > persisted.m_128451_("tomjerrycursed:chronological_event")) {
                persisted.m_128405_("tomjerrycursed:chronological_event", clamped);
                savePersistedData(participant, persisted);
            }
        }
    }

    public static void markNightTrapEvent(ServerLevel level, int nightStage, int trapNumber) {
        // Night stages 1, 2 and 3 map to bases 2, 7 and 12, and the trap number is clamped to
        // 1..3; night 2, trap 3 gives event 10, and out-of-range stages fall back to the night 1
        // base.
        int base = switch (Mth.m_14045_(nightStage, 1, 3)) {
            case 2 -> 7;
            case 3 -> 12;
            default -> 2;
        };
        markChronologicalEvent(level, base + Mth.m_14045_(trapNumber, 1, 3));
    }

    @SubscribeEvent
    public static void onCheeseFortBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !isCheeseFortBlock(event.getPlacedBlock())) {
            return;
        }
        // Only the first cheese block placed in the level completes the mission and sends the
        // completion packet; later placements do nothing.
        if (getSharedMissionFortBlocks(player.m_284548_()) == 0) {
            for (ServerPlayer participant : player.m_284548_().m_6907_()) {
                CompoundTag persisted = getPersistedData(participant);
                persisted.m_128405_("tomjerrycursed:mission_fort_blocks", 1);
                savePersistedData(participant, persisted);
            }
            syncMissionProgressForAll(player.m_284548_());
            ModNetwork.sendToLevel(player.m_284548_(), new MissionCompletedPacket(3));
        }
    }

    private static boolean isCheeseFortBlock(BlockState state) {
        return state.m_60713_(ModBlocks.CHEESE_BLOCK.get())
                || state.m_60713_(ModBlocks.CHEESE_BRICKS.get())
                || state.m_60713_(ModBlocks.AGED_CHEESE_BLOCK.get())
                || state.m_60713_(ModBlocks.CHEESE_GLASS.get())
                || state.m_60713_(ModBlocks.CHEESE_DOOR.get());
    }

    private static void syncMissionProgress(ServerPlayer player) {
        MissionState shared = getSharedMissionState(player.m_284548_());
        FinalSequence sequence = FINAL_SEQUENCES.get(player.m_284548_());
        boolean forging = sequence != null && sequence.phase == 1;
        // Rounds the remaining forging ticks up to whole seconds, never below 0; 41 ticks left
        // gives 3 seconds.
        int forgingSeconds = forging
                ? Math.max(0, Mth.m_14167_((sequence.endGameTime - player.m_284548_().m_46467_()) / 20.0F))
                : 0;
        ModNetwork.sendToPlayer(player, new MissionProgressPacket(findAnyLivingJerry(player.m_284548_()) != null,
                shared.nightsSurvived, shared.fedJerry, shared.equippedArmor, shared.fortBlocks,
                shared.tomDefeated, forging, forgingSeconds));
    }

    private static void completeSharedBooleanMission(ServerLevel level, String key, int missionId) {
        // Checked before writing, so the completion packet goes out only the first time, while
        // progress is still synced every time.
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

    private static void inheritSharedMissionProgress(ServerPlayer joining) {
        ServerLevel level = joining.m_284548_();
        MissionState shared = getSharedMissionState(level);
        // The joining player is excluded from every scan, so only other players' progress is
        // inherited.
        boolean spikeUnlocked = level.m_6907_().stream()
                .filter(player -> player != joining)
                .anyMatch(player -> getPersistedData(player)
                        .m_128471_("tomjerrycursed:spike_unlocked"));
        int chronologicalEvent = 0;
        int lastDayStage = 0;
        boolean grayMouseIntroduced = false;
        // A Jerry alive in the level counts as received even if no one has the flag.
        boolean receivedJerry = findAnyLivingJerry(level) != null;
        boolean hasSharedNight = false;
        // Long.MIN_VALUE only seeds the maximum; it is written only when at least one other player
        // stored a hunt night.
        long sharedNight = Long.MIN_VALUE;
        for (ServerPlayer participant : level.m_6907_()) {
            if (participant == joining) {
                continue;
            }
            CompoundTag other = getPersistedData(participant);
            chronologicalEvent = Math.max(chronologicalEvent,
                    other.m_128451_("tomjerrycursed:chronological_event"));
            lastDayStage = Math.max(lastDayStage,
                    other.m_128451_("tomjerrycursed:last_day_event_stage"));
            grayMouseIntroduced |= other.m_128471_("tomjerrycursed:gray_mouse_introduced");
            receivedJerry |= other.m_128471_("tomjerrycursed:received_jerry");
            // Tag type 4 is a long
            if (other.m_128425_("tomjerrycursed:last_hunt_night", 4)) {
                hasSharedNight = true;
                sharedNight = Math.max(sharedNight,
                        other.m_128454_("tomjerrycursed:last_hunt_night"));
            }
        }

        CompoundTag persisted = getPersistedData(joining);
        // Every merge keeps the larger count or ORs the flags, so joining never lowers the
        // joiner's own progress.
        persisted.m_128405_("tomjerrycursed:nights_survived",
                Math.max(persisted.m_128451_("tomjerrycursed:nights_survived"), shared.nightsSurvived));
        persisted.m_128379_("tomjerrycursed:mission_fed_jerry",
                persisted.m_128471_("tomjerrycursed:mission_fed_jerry") || shared.fedJerry);
        persisted.m_128379_("tomjerrycursed:mission_equipped_armor",
                persisted.m_128471_("tomjerrycursed:mission_equipped_armor") || shared.equippedArmor);
        persisted.m_128405_("tomjerrycursed:mission_fort_blocks",
                Math.max(persisted.m_128451_("tomjerrycursed:mission_fort_blocks"), shared.fortBlocks));
        persisted.m_128379_("tomjerrycursed:mission_tom_defeated",
                persisted.m_128471_("tomjerrycursed:mission_tom_defeated") || shared.tomDefeated);
        persisted.m_128379_("tomjerrycursed:spike_unlocked",
                persisted.m_128471_("tomjerrycursed:spike_unlocked") || spikeUnlocked || shared.tomDefeated);
        persisted.m_128405_("tomjerrycursed:chronological_event",
                Math.max(persisted.m_128451_("tomjerrycursed:chronological_event"), chronologicalEvent));
        persisted.m_128405_("tomjerrycursed:last_day_event_stage",
                Math.max(persisted.m_128451_("tomjerrycursed:last_day_event_stage"), lastDayStage));
        persisted.m_128379_("tomjerrycursed:gray_mouse_introduced",
                persisted.m_128471_("tomjerrycursed:gray_mouse_introduced") || grayMouseIntroduced);
        persisted.m_128379_("tomjerrycursed:received_jerry",
                persisted.m_128471_("tomjerrycursed:received_jerry") || receivedJerry);
        if (hasSharedNight) {
            persisted.m_128356_("tomjerrycursed:last_hunt_night", sharedNight);
        }
        savePersistedData(joining, persisted);
    }

    private static MissionState getSharedMissionState(ServerLevel level) {
        int nights = 0;
        boolean fed = false;
        boolean armored = false;
        int fort = 0;
        boolean defeated = false;
        for (ServerPlayer participant : level.m_6907_()) {
            CompoundTag persisted = getPersistedData(participant);
            // Shared nights are capped at 3 and fort blocks at 1, so the packet shows the mission
            // target rather than raw counts.
            nights = Math.max(nights, Math.min(3,
                    persisted.m_128451_("tomjerrycursed:nights_survived")));
            fed |= persisted.m_128471_("tomjerrycursed:mission_fed_jerry");
            armored |= persisted.m_128471_("tomjerrycursed:mission_equipped_armor");
            fort = Math.max(fort, Math.min(1,
                    persisted.m_128451_("tomjerrycursed:mission_fort_blocks")));
            defeated |= persisted.m_128471_("tomjerrycursed:mission_tom_defeated");
        }
        return new MissionState(nights, fed, armored, fort, defeated);
    }

    private static int getSharedMissionFortBlocks(ServerLevel level) {
        return getSharedMissionState(level).fortBlocks;
    }
}
