package com.beldeza.tomjerrycursed;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;
import com.beldeza.tomjerrycursed.network.CameraShakePacket;
import com.beldeza.tomjerrycursed.network.HorrorAtmospherePacket;
import com.beldeza.tomjerrycursed.network.MissionTrackerPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;
import com.beldeza.tomjerrycursed.util.SafeSurfacePositioning;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GameEvents {
    private static final Map<ServerLevel, PendingHunt> PENDING_HUNTS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayStoryEvent> DAY_STORY_EVENTS = new WeakHashMap<>();
    private static final Map<ServerLevel, DayThreeYarnEvent> DAY_THREE_YARN_EVENTS = new WeakHashMap<>();
    private static final Map<ServerLevel, GrayMouseEntrance> GRAY_MOUSE_ENTRANCES = new WeakHashMap<>();
    private static final Map<ServerLevel, DayTriadMinigame> DAY_TRIAD_MINIGAMES = new WeakHashMap<>();

    private static final class DayTriadMinigame {
        private final UUID ownerId;
        private final UUID jerryId;
        private final List<UUID> catIds = new ArrayList<>();
        private int phase;
        private int ticks;
        private DayTriadMinigame(UUID ownerId, UUID jerryId) { this.ownerId = ownerId; this.jerryId = jerryId; }
    }

    private static final class GrayMouseEntrance {
        private final UUID ownerId;
        private final UUID mouseId;
        private UUID trapId;
        private final UUID tomId;
        private int ticks;
        private GrayMouseEntrance(UUID ownerId, UUID mouseId, UUID trapId, UUID tomId, int ticks) {
            this.ownerId = ownerId; this.mouseId = mouseId; this.trapId = trapId; this.tomId = tomId; this.ticks = ticks;
        }
    }

    private static boolean spawnEventSevenGazeScare(ServerLevel level, ServerPlayer owner) {
        // Only one Tom may be alive per level, so every scare refuses to spawn while one exists.
        if (hasAnyLivingTom(level)) return false;
        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) return false;

        // Pitch is dropped by zeroing the vertical component; when the player looks straight up or
        // down the flat vector is near zero, so a fixed +Z direction is used instead of
        // normalizing it.
        Vec3 look = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (look.m_82556_() < 0.001) look = new Vec3(0.0, 0.0, 1.0);
        else look = look.m_82541_();
        // The Tom is placed 23 blocks ahead of the owner on the nearest safe surface; if none is
        // found nothing is spawned.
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

        tom.setCatVariant(0);
        // The spawn yaw is the owner's yaw plus 180 degrees so the cat faces back toward the
        // player.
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
        // Always one cat whatever requestedCats says, so requestedCats has no effect here.
        int desiredCats = 1;
        Vec3 forward = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
        if (forward.m_82556_() < 0.001) forward = new Vec3(0.0, 0.0, 1.0);
        else forward = forward.m_82541_();

        int added = 0;
        for (int index = 0; index < desiredCats; index++) {
            TomMalditoEntity cat = ModEntities.TOM_MALDITO.get().m_20615_(level);
            if (cat == null) continue;

            int variant = 1;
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
        // Success means at least one cat actually entered the world.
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
        // Rotating the flat forward vector by 90 degrees gives the sideways axis; the cat crosses
        // from 9 blocks on one side of a point 7 blocks ahead to 9 blocks on the other, 18 blocks
        // in all.
        Vec3 lateral = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        Vec3 center = owner.m_20182_().m_82549_(forward.m_82490_(7.0));
        Vec3 startPoint = center.m_82549_(lateral.m_82490_(-9.0));
        Vec3 endPoint = center.m_82549_(lateral.m_82490_(9.0));
        BlockPos start = SafeSurfacePositioning.findSurface(level, cat, startPoint.f_82479_, startPoint.f_82481_, 0, 8, 32, false);
        BlockPos end = SafeSurfacePositioning.findSurface(level, cat, endPoint.f_82479_, endPoint.f_82481_, 0, 8, 32, false);
        // Both ends of the path need a safe surface, otherwise the crossing is skipped.
        if (start == null || end == null) return false;

        cat.setCatVariant(2);
        cat.m_7678_(start.m_123341_() + 0.5, start.m_123342_(), start.m_123343_() + 0.5, owner.m_146908_(), 0.0F);
        cat.setDayCrossingScare(owner.m_20148_(),
                new Vec3(end.m_123341_() + 0.5, end.m_123342_(), end.m_123343_() + 0.5));
        return level.m_7967_(cat);
    }

    private static boolean spawnDayTriadMinigame(ServerLevel level, ServerPlayer owner) {
        // Only one triad per level: the map slot must be empty and no Tom may be alive, so a
        // second call cannot stack cats.
        if (hasAnyLivingTom(level) || DAY_TRIAD_MINIGAMES.containsKey(level)) return false;
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        // The triad needs a living Jerry whose id is handed to every cat.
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
            // Variants 0, 1 and 2 give offsets of -3.4, 0 and 3.4 along the lateral axis, lining
            // the three cats up side by side 25 blocks ahead.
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
        // The triad only runs with all three cats; if any spawn or surface search failed, the ones
        // already added are discarded so no partial group is left in the world.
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
        // Returns false when no triad is active or it has just ended, and true while it should
        // keep running.
        ServerPlayer owner = level.m_46003_(event.ownerId) instanceof ServerPlayer player ? player : null;
        // If the owner has left or died the minigame is finished at once, releasing the cats and
        // the per-level slot.
        if (owner == null || !owner.m_6084_()) { finishDayTriadMinigame(level, event, false); return false; }
        if (event.phase == 0) {
            for (UUID id : event.catIds) {
                if (!(level.m_8791_(id) instanceof TomMalditoEntity cat) || !cat.m_6084_()) continue;
                if (isPlayerLookingAt(owner, cat)) {
                    event.phase = 1; event.ticks = 60;
                    GlobalSoundPlayback.broadcast(level, ModSounds.FUSION_CURSED_THEME.get(), SoundSource.HOSTILE, 1.1F, 1.0F);
                    GlobalSoundPlayback.broadcast(level, ModSounds.TOM_PREDATOR_SCREECH.get(), SoundSource.HOSTILE, 0.82F, 0.84F);
                    ModNetwork.sendToLevel(level, new HorrorAtmospherePacket(280, 0.72F));
                    break;
                }
            }
            return true;
        }
        if (event.phase == 1) {
            // The wind-up lasts 60 ticks from the moment the owner first looks at a cat; the
            // charge then begins with a 160-tick limit.
            if (--event.ticks > 0) return true;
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
        // Phase 3 counts its 6 ticks down, then the event is finished and removed so a new triad
        // can start.
        if (event.phase == 3 && --event.ticks <= 0) { finishDayTriadMinigame(level, event, true); return false; }
        return true;
    }

    private static boolean isPlayerLookingAt(ServerPlayer player, Entity target) {
        Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(player.m_146892_());
        // Targets beyond 40 blocks (squared distance above 1600) are never counted as looked at,
        // and a near-zero offset is rejected before normalizing so the eye position inside the
        // target cannot divide by zero.
        if (toTarget.m_82556_() > 1600.0 || toTarget.m_82556_() < 0.001) return false;
        // The dot product of two unit vectors is the cosine of the angle between gaze and target;
        // 0.965 allows roughly 15 degrees off-center, and the line-of-sight check must pass as
        // well.
        double alignment = player.m_20252_(1.0F).m_82541_().m_82526_(toTarget.m_82541_());
        return alignment >= 0.965 && player.m_142582_(target);
    }

    /**
     * Cats that are no longer loaded are skipped; the map entry is removed regardless, so the
     * level can host a new triad.
     */
    private static void finishDayTriadMinigame(ServerLevel level, DayTriadMinigame event, boolean escaped) {
        for (UUID id : event.catIds) {
            if (level.m_8791_(id) instanceof TomMalditoEntity cat) cat.finishDayTriadMinigame();
        }
        DAY_TRIAD_MINIGAMES.remove(level);
    }

    private static boolean spawnDayDestructionGroup(ServerLevel level, ServerPlayer owner,
                                                    int requestedCats, int ticks) {
        if (hasAnyLivingTom(level)) return false;
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        // The group size is clamped to 1..3; with two or three cats, variant 0 goes 3 blocks left
        // and the others 3 blocks right, so a third cat shares the right-hand spot.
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
            // jerry may be null here, since this raid does not require a living Jerry.
            cat.setDayDestructionRaid(owner.m_20148_(), jerry, ticks);
            if (level.m_7967_(cat)) added++;
        }
        return added > 0;
    }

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

        tom.setCatVariant(0);
        tom.m_7678_(
                safe.m_123341_() + 0.5,
                safe.m_123342_(),
                safe.m_123343_() + 0.5,
                owner.m_146908_() + 180.0F,
                0.0F
        );
        tom.setDayFaceScare(owner.m_20148_());

        // The chronological marker is set only when the spawn succeeded, so a failed attempt can
        // be retried.
        if (!level.m_7967_(tom)) return false;
        markChronologicalEvent(level, 5);
        return true;
    }

    /** Starts the day screamer scare for testing. */
    public static boolean startDayScreamerForTest(ServerPlayer player) {
        // Sets up the chronological state for the test before the scare; the test beats are marked
        // complete only if the scare actually started.
        JerryAmigoEntity jerry = prepareChronologicalTest(player, 1, 4000L);
        if (jerry == null) return false;
        boolean started = spawnDayScreamer(player.m_284548_(), player);
        if (started) markTestDayBeatsComplete(player.m_284548_(), 2, 1);
        return started;
    }

    private static boolean tickGrayMouseEntrance(ServerLevel level, long clock) {
        GrayMouseEntrance entrance = GRAY_MOUSE_ENTRANCES.get(level);
        // With no entrance tracked, a gray mouse that is already present and not yet introduced is
        // adopted first, with its trap found or installed.
        if (entrance == null) {
            // A gray mouse already waiting in the world resumes its introduction around a trap.
            boolean alreadyIntroduced = level.m_6907_().stream().anyMatch(player ->
                    getPersistedData(player).m_128471_("tomjerrycursed:gray_mouse_introduced"));
            JerryAmigoEntity waitingMouse = findAnyLivingGrayMouse(level);
            // The entrance is only allowed after at least one night has been survived.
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
            // A fresh entrance needs a clear stage: ticks 900 to 3200 of the clock, no Tom, and no
            // hunt, story, yarn or Jerry task already running in this level.
            if (entrance == null && (alreadyIntroduced || waitingMouse != null
                    || getSharedMissionState(level).nightsSurvived() < 1
                    || clock < 900L || clock > 3200L || hasAnyLivingTom(level)
                    || PENDING_HUNTS.containsKey(level) || DAY_STORY_EVENTS.containsKey(level)
                    || DAY_THREE_YARN_EVENTS.containsKey(level) || hasActiveJerryTask(level))) {
                return false;
            }
            if (entrance == null) {
                ServerPlayer owner = findActiveCampaignHost(level);
                // A host who has defeated Jerry does not get the entrance.
                if (owner != null && getPersistedData(owner).m_128471_("tomjerrycursed:jerry_defeated")) owner = null;
                if (owner == null || !beginGrayMouseEntrance(level, owner)) return false;
                entrance = GRAY_MOUSE_ENTRANCES.get(level);
            }
        }
        if (entrance == null) return false;
        entrance.ticks--;
        Entity mouseEntity = level.m_8791_(entrance.mouseId);
        JerryAmigoEntity mouse = mouseEntity instanceof JerryAmigoEntity jerry ? jerry : null;
        // If the mouse is gone the whole entrance is torn down: its trap and watcher are removed
        // and every player's mission tracker is cleared.
        if (mouse == null || !mouse.m_6084_()) {
            Entity trap = entrance.trapId == null ? null : level.m_8791_(entrance.trapId);
            if (trap != null) trap.m_146870_();
            Entity watcher = entrance.tomId == null ? null : level.m_8791_(entrance.tomId);
            if (watcher != null) watcher.m_146870_();
            for (ServerPlayer participant : level.m_6907_()) ModNetwork.sendToPlayer(participant, MissionTrackerPacket.cleared());
            GRAY_MOUSE_ENTRANCES.remove(level);
            return false;
        }

        TrampaQuesoEntity trap = entrance.trapId == null ? null
                : level.m_8791_(entrance.trapId) instanceof TrampaQuesoEntity found ? found : null;
        // A lost trap is searched for again near the mouse, and only a new one is installed if
        // that fails and the owner is online.
        if (trap == null || !trap.m_6084_()) trap = findGrayIntroductionTrap(level, mouse);
        if (trap == null) {
            Player ownerEntity = level.m_46003_(entrance.ownerId);
            if (ownerEntity instanceof ServerPlayer owner) {
                trap = installGrayIntroductionTrap(level, owner, mouse);
            }
        }
        if (trap == null) {
            // Without a trap, the mouse's position is resent to all players once every 20 game
            // ticks, which is about once a second, instead of every tick.
            if (level.m_46467_() % 20L == 0L) {
                for (ServerPlayer participant : level.m_6907_()) {
                    ModNetwork.sendToPlayer(participant, MissionTrackerPacket.grayFriend(mouse.m_20183_()));
                }
            }
        } else {
            entrance.trapId = trap.m_20148_();
            // The mouse's navigation is stopped each tick and it is caught by the trap if not
            // already trapped, keeping it held in place.
            mouse.m_21573_().m_26573_();
            if (!mouse.isTrapped()) trap.captureJerry(mouse);
        }

        // Once the countdown reaches zero the watcher Tom is removed, but the entrance stays
        // tracked while the mouse lives.
        if (entrance.ticks <= 0) {
            Entity watcher = entrance.tomId == null ? null : level.m_8791_(entrance.tomId);
            if (watcher != null) watcher.m_146870_();
        }
        return true;
    }

}
