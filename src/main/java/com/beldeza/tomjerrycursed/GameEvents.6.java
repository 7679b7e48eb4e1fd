package com.beldeza.tomjerrycursed;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;
import com.beldeza.tomjerrycursed.util.ModRandom;
import com.beldeza.tomjerrycursed.util.SafeSurfacePositioning;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GameEvents {
    /**
     * Weak keys let an unloaded ServerLevel be collected together with its pending cinematic.
     */
    private static final Map<ServerLevel, FinalSequence> FINAL_SEQUENCES = new WeakHashMap<>();
    private static final Map<ServerLevel, SpikeEntrance> SPIKE_ENTRANCES = new WeakHashMap<>();

    /**
     * State for one Spike entrance cinematic per level. Entities are kept by UUID and looked up
     * again every tick, so a despawned or removed actor shows up as null instead of a stale
     * reference.
     */
    private static final class SpikeEntrance {
        private UUID ownerId;
        private final UUID jerryId;
        private UUID tomId;
        private UUID spikeId;
        private UUID grayMouseId;
        /**
         * Negative phases form the finale branch: -3 is the hold before the bait, -6 the cheese
         * lure, -1 the strike, -7 the wait after the strike, -2 the devour, and -4 the whistle
         * countdown. Phases 0 to 3 form the plain entrance: spawn Tom, spawn Spike, strike, then
         * flee and unlock.
         */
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

    private static TomMalditoEntity createFinalTom(ServerLevel level, ServerPlayer player) {
        TomMalditoEntity tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
        if (tom == null) {
            return null;
        }
        double angle = ModRandom.nextDouble() * Math.PI * 2.0D;
        double wantedX = player.m_20185_() + Math.cos(angle) * 23.0D;
        double wantedZ = player.m_20189_() + Math.sin(angle) * 23.0D;
        // The spawn target is a random point on a 23-block circle around the player. Tom faces the
        // player's yaw turned by 180 degrees.
        BlockPos safe = SafeSurfacePositioning.findSurface(level, tom, wantedX, wantedZ, 0, 8, 48, false);
        if (safe == null) {
            // If no safe surface is found, Tom goes on top of the motion-blocking heightmap at the
            // floored column, so he always gets a position.
            int x = Mth.m_14107_(wantedX);
            int z = Mth.m_14107_(wantedZ);
            safe = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        }
        tom.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D, player.m_146908_() + 180.0F, 0.0F);
        tom.m_21530_();
        if (!level.m_7967_(tom)) {
            return null;
        }
        // The lightning is visual only, so it marks the spawn point without causing damage or
        // fire.
        LightningBolt lightning = EntityType.f_20465_.m_20615_(level);
        if (lightning != null) {
            lightning.m_6027_(tom.m_20185_(), tom.m_20186_(), tom.m_20189_());
            lightning.m_20874_(true);
            level.m_7967_(lightning);
        }
        return tom;
    }

    /**
     * Removing the final sequence first keeps it from ticking alongside the Spike entrance.
     */
    public static void markTomDefeated(ServerLevel level) {
        FINAL_SEQUENCES.remove(level);
        markChronologicalEvent(level, 18);
        completeSharedBooleanMission(level, "tomjerrycursed:mission_tom_defeated", 4);
        beginSpikeEntrance(level);
    }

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

    private static void beginSpikeEntrance(ServerLevel level, UUID existingTomId) {
        // Only one entrance runs per level. A second trigger is ignored rather than restarting it.
        if (SPIKE_ENTRANCES.containsKey(level)) {
            return;
        }
        JerryAmigoEntity jerry = findAnyLivingJerry(level);
        ServerPlayer owner = null;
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
        // Opening state: with no Tom given, the plain entrance starts at phase 0 after 34 ticks.
        // With a Tom and a gray mouse, the bait starts at phase -3. With a Tom but no gray mouse,
        // the run goes straight to the 60-second whistle countdown at phase -4.
        int openingPhase = existingTomId == null ? 0 : grayMouse == null ? -4 : -3;
        int openingTicks = existingTomId == null ? 34 : grayMouse == null ? 20 * 60 : 40;
        SpikeEntrance entrance = new SpikeEntrance(owner.m_20148_(), jerry == null ? null : jerry.m_20148_(), openingPhase, openingTicks);
        entrance.tomId = existingTomId;
        entrance.grayMouseId = grayMouse == null ? null : grayMouse.m_20148_();
        entrance.finale = existingTomId != null;
        SPIKE_ENTRANCES.put(level, entrance);
        if (existingTomId != null && level.m_8791_(existingTomId) instanceof TomMalditoEntity fusion) {
            fusion.setFinalCheeseVisible(grayMouse != null);
        }
    }

    public static boolean startSpikeEntranceForTest(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The current entry is dropped first, because beginSpikeEntrance does nothing while one
        // exists.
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

    private static boolean tickSpikeEntrance(ServerLevel level) {
        SpikeEntrance entrance = SPIKE_ENTRANCES.get(level);
        if (entrance == null) {
            return false;
        }
        ServerPlayer owner = level.m_46003_(entrance.ownerId) instanceof ServerPlayer player
                ? player : findActiveCampaignHost(level);
        JerryAmigoEntity jerry = entrance.jerryId == null ? findAnyLivingJerry(level)
                : level.m_8791_(entrance.jerryId) instanceof JerryAmigoEntity jerryCandidate ? jerryCandidate : findAnyLivingJerry(level);
        // With no owner or host online, the entry is kept but its timer is frozen until a player
        // is available.
        if (owner == null) {
            return true;
        }
        entrance.ticks--;
        // Phase -3 waits for the countdown to drop to 20 ticks, not 0. With an opening of 40
        // ticks, the cheese bait starts about one second after the fusion is held.
        if (entrance.phase == -3 && entrance.ticks <= 20) {
            TomMalditoEntity fusion = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            JerryAmigoEntity gray = entrance.grayMouseId == null ? null
                    : level.m_8791_(entrance.grayMouseId) instanceof JerryAmigoEntity grayCandidate && grayCandidate.isGrayMouse()
                            ? grayCandidate : null;
            // If the fusion or the gray mouse is gone, the lure is skipped and the run goes
            // straight to the whistle countdown. The visible cheese is hidden first so it does not
            // hang in the air over a fusion with no one to take it.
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
            // With fewer than two cheeses placed, the lure is not started and the run jumps to the
            // strike in phase -1. Otherwise the lure gets 320 ticks, the same span passed to
            // beginForcedCheeseLure.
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
            // After each bite the mouse stands still for 42 ticks before it heads for the next
            // cheese. Its navigation is stopped on every tick of the pause so it does not drift.
            if (entrance.cheesePauseTicks > 0) {
                entrance.cheesePauseTicks--;
                gray.m_21573_().m_26573_();
                return true;
            }
            Entity cheese = entrance.cheeseIndex < entrance.cheeseIds.size()
                    ? level.m_8791_(entrance.cheeseIds.get(entrance.cheeseIndex)) : null;
            // A cheese that no longer resolves, or an index past the end of the list, is skipped
            // by moving the index forward. That keeps a missing bait from stalling the lure.
            if (cheese == null) {
                entrance.cheeseIndex++;
            } else {
                gray.moveToForcedCheese(cheese, 1.12D);
                // 2.25 is 1.5 squared, so the bite fires within 1.5 blocks of the cheese. Each
                // bite resets the 320-tick timer for the next cheese.
                if (gray.m_20280_(cheese) <= 2.25D) {
                    cheese.m_146870_();
                    gray.consumeStoryCheese();
                    entrance.cheeseIndex++;
                    entrance.ticks = 320;
                    entrance.cheesePauseTicks = 42;
                }
            }
            // The timer is only reset by a bite or by this fallback, so every cheese gets at most
            // 320 ticks of walking.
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
            // The lure ends only after the pause for the last bite has run out, so the last cheese
            // is seen eaten before the strike.
            if (entrance.cheeseIndex >= entrance.cheeseIds.size() && entrance.cheesePauseTicks <= 0) {
                gray.endForcedCheeseLure();
                entrance.phase = -1;
                entrance.ticks = 12;
            }
            return true;
        }
        // The fusion is oriented but not moved. The gray mouse is placed 1.55 blocks along the
        // fusion's forward vector, turned by 180 degrees to face it.
        if (entrance.phase == -1 && entrance.ticks <= 0) {
            TomMalditoEntity fusion = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            JerryAmigoEntity gray = entrance.grayMouseId == null ? null
                    : level.m_8791_(entrance.grayMouseId) instanceof JerryAmigoEntity grayCandidate && grayCandidate.isGrayMouse()
                            ? grayCandidate : null;
            // If either actor is missing, the devour scenes are skipped and Spike enters with the
            // Tom already recorded in tomId.
            if (fusion == null || !fusion.m_6084_() || gray == null || !gray.m_6084_()) {
                entrance.phase = 1;
                entrance.ticks = 24;
                return true;
            }
            // 0.017453292 is pi / 180. The forward vector (-sin yaw, 0, cos yaw) is the usual
            // Minecraft look direction, so yaw 0 gives (0, 0, 1).
            float yawRadians = fusion.m_146908_() * 0.017453292F;
            Vec3 forward = new Vec3(-Mth.m_14031_(yawRadians), 0.0D, Mth.m_14089_(yawRadians));
            Vec3 feedingPoint = fusion.m_20182_().m_82549_(forward.m_82490_(1.55D));
            BlockPos safe = SafeSurfacePositioning.findSurface(level, gray, feedingPoint.f_82479_, feedingPoint.f_82481_,
                    0, 3, 16, false);
            if (safe != null) {
                gray.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D, fusion.m_146908_() + 180.0F, 0.0F);
            } else {
                // If no surface is found within the narrow search, the mouse is still placed at
                // the feeding point, at the fusion's own height.
                gray.m_7678_(feedingPoint.f_82479_, fusion.m_20186_(), feedingPoint.f_82481_, fusion.m_146908_() + 180.0F, 0.0F);
            }
            // Place the gray mouse in front of the fusion, facing it, before the strike.
            fusion.faceForCinematic(gray);
            fusion.strikeGrayMouseForFinale(gray);
            entrance.phase = -7;
            entrance.ticks = 18;
            return true;
        }
        // The 18 ticks from phase -1 give the strike time to play before the devour starts.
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
        // Unlike the other phases, this lookup does not require isGrayMouse. The mouse may already
        // have changed state during the devour and must still be found.
        if (entrance.phase == -2) {
            TomMalditoEntity fusion = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            JerryAmigoEntity gray = entrance.grayMouseId == null ? null
                    : level.m_8791_(entrance.grayMouseId) instanceof JerryAmigoEntity grayCandidate ? grayCandidate : null;
            // The phase ends when the devour finishes, when either actor disappears, or after the
            // 96-tick cap, whichever comes first. The mouse is then removed even if the animation
            // did not remove it.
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
        // The countdown lasts 20 * 60 ticks, that is 60 seconds. It updates the action bar once
        // per second. For example, 1180 ticks left shows 59 s, and the value never goes below 1.
        if (entrance.phase == -4) {
            if (entrance.ticks > 0 && entrance.ticks % 20 == 0) {
                int seconds = Math.max(1, Mth.m_14167_(entrance.ticks / 20.0F));
                for (ServerPlayer participant : level.m_6907_()) {
                    participant.m_5661_(LocalizedComponents.text("Craftea y toca el silbato de Spike • " + seconds + " s").m_130940_(ChatFormatting.GOLD), true);
                }
            }
            // This entry is only removed here or by the Spike path below, so entering phase -4
            // commits the run unless something else ends it first.
            if (entrance.ticks <= 0) {
                // Countdown expired: the fusion devours Jerry.
                TomMalditoEntity fusion = entrance.tomId == null ? null
                        : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
                if (fusion != null && fusion.m_6084_() && jerry != null && jerry.m_6084_()) {
                    fusion.startDevour(jerry);
                }
                SPIKE_ENTRANCES.remove(level);
            }
            return true;
        }
        // If no Tom can be spawned, the attempt is retried every 20 ticks for as long as this
        // phase is current.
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
        // Spike is spawned even when tomId does not resolve, and spawnSpikeForEntrance receives a
        // null Tom. A failed spawn is retried every 20 ticks.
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
        if (entrance.phase == 2) {
            TomMalditoEntity tom = entrance.tomId == null ? null
                    : level.m_8791_(entrance.tomId) instanceof TomMalditoEntity tomCandidate ? tomCandidate : null;
            SpikeGuardianEntity spike = entrance.spikeId == null ? null
                    : level.m_8791_(entrance.spikeId) instanceof SpikeGuardianEntity spikeCandidate ? spikeCandidate : null;
            // The strike is only forced after 130 ticks. Before that, Spike may strike on its own,
            // and this phase accepts that as well.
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
        if (entrance.phase == 3) {
            Entity tom = entrance.tomId == null ? null : level.m_8791_(entrance.tomId);
            // Tom must get 45 blocks from where he stood at the strike, compared as squared
            // distances (2025). Otherwise he is removed when the 240-tick timer runs out. A null
            // fleeOrigin with a live Tom means only the timer can finish this phase.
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
            // If the Spike entity was lost, a new one is spawned near the owner so the unlock
            // cinematic can still finish.
            if (spike == null) {
                spike = spawnSpikeNear(owner);
            }
            if (spike != null) {
                spike.finishCinematicEntrance(owner);
            }
            // Every player in the level gets the unlock, not just the owner.
            for (ServerPlayer participant : level.m_6907_()) {
                CompoundTag persisted = getPersistedData(participant);
                persisted.m_128379_("tomjerrycursed:spike_unlocked", true);
                savePersistedData(participant, persisted);
                grantGuardianTag(participant);
                grantSpikeGuardianAdvancement(participant);
                participant.m_5661_(LocalizedComponents.text("✦ Nuevo cuidador de Jerry").m_130940_(ChatFormatting.GOLD), true);
            }
            GlobalSoundPlayback.broadcast(level, ModSounds.GUARDIAN_UNLOCK.get(), SoundSource.PLAYERS, 1.25F, 1.0F);
            // Only the finale run (started from a transformed Tom) completes the shared mission
            // and records event 19. The plain defeat path already completed the mission in
            // markTomDefeated.
            if (entrance.finale) {
                completeSharedBooleanMission(level, "tomjerrycursed:mission_tom_defeated", 4);
                markChronologicalEvent(level, 19);
            }
            SPIKE_ENTRANCES.remove(level);
        }
        return true;
    }
}
