/*
 * A GeckoLib-animated mob that works as a cheese trap: while open it scans around itself for a
 * JerryAmigoEntity and snaps shut on the first one that qualifies, then pins it in place and runs
 * a rescue countdown kept in synced entity data. A rescuer claims the trap through
 * openRescueScreen, which sends OpenTrapScreenPacket to that player. Each registerRescueClick adds
 * one click; reaching REQUIRED_CLICKS calls releaseJerry, while the timer reaching zero calls
 * failRescue. Mission traps differ from plain ones: their countdown waits for a rescuer, they push
 * MissionTrackerPacket updates to every player in the level, and their outcome uses a
 * TomMalditoEntity placed by spawnMissionOutcomeTom rather than the watching Tom set up by
 * prepareWatchingTom. Four UUID fields are kept server-side, resolved on demand, and saved and
 * loaded together with the synced flags.
 */
package com.beldeza.tomjerrycursed.entity;

import com.beldeza.tomjerrycursed.GameEvents;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.MissionTrackerPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.network.OpenTrapScreenPacket;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;
import com.beldeza.tomjerrycursed.util.ModRandom;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

public final class TrampaQuesoEntity extends PathfinderMob implements GeoEntity {
    /**
     * Number of accepted clicks that frees the Jerry; registerRescueClick clamps the running count
     * to this value, so it never goes above 100.
     */
    public static final int REQUIRED_CLICKS = 100;
    /**
     * Starting value of the timer, set on capture and on a gray-friend retry; m_8119_ takes one
     * off per pass while the countdown runs, so a rescue lasts 460 passes.
     */
    public static final int RESCUE_TICKS = 460;

    private static final String CONTROLLER = "trap_controller";
    /**
     * OPEN and CLOSED loop and are picked by animationState from isClosed; SNAP plays once, only
     * when captureJerry triggers it.
     */
    private static final RawAnimation OPEN = RawAnimation.begin().thenLoop("open");
    private static final RawAnimation CLOSED = RawAnimation.begin().thenLoop("closed");
    private static final RawAnimation SNAP = RawAnimation.begin().thenPlay("snap");

    /**
     * Synced values that clients read for animation and the rescue screen; their defaults are
     * registered in m_8097_.
     */
    private static final EntityDataAccessor<Boolean> CLOSED_STATE = SynchedEntityData.m_135353_(TrampaQuesoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> RESCUE_CLICKS = SynchedEntityData.m_135353_(TrampaQuesoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> TIMER = SynchedEntityData.m_135353_(TrampaQuesoEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Holds the numeric entity id of the caught Jerry, or -1 when empty. It is neither saved nor
     * loaded, so after a reload only trappedJerryId still identifies the Jerry.
     */
    private static final EntityDataAccessor<Integer> TRAPPED_ENTITY_ID = SynchedEntityData.m_135353_(TrampaQuesoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> MISSION_TRAP = SynchedEntityData.m_135353_(TrampaQuesoEntity.class, EntityDataSerializers.f_135035_);
    /**
     * A mission trap reads this flag to pause its timer. A plain trap counts down whatever the
     * flag says, but registerRescueClick still rejects clicks while it is false.
     */
    private static final EntityDataAccessor<Boolean> COUNTDOWN_ACTIVE = SynchedEntityData.m_135353_(TrampaQuesoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> GRAY_FRIEND_RESCUE = SynchedEntityData.m_135353_(TrampaQuesoEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * These UUIDs are not synced and are resolved through the ServerLevel each time they are
     * needed, so none of them keeps an entity loaded.
     */
    private UUID ownerId;
    /**
     * Holds the one player allowed to click. The first player to open the screen claims it;
     * capture and a gray-friend retry clear it.
     */
    private UUID rescuePlayerId;
    private UUID trappedJerryId;
    private UUID watchingTomId;

    public TrampaQuesoEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21557_(true);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 100.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Defaults: open, no clicks, timer 0, no trapped id (-1), not a mission trap, countdown
        // running.
        this.f_19804_.m_135372_(CLOSED_STATE, false);
        this.f_19804_.m_135372_(RESCUE_CLICKS, 0);
        this.f_19804_.m_135372_(TIMER, 0);
        this.f_19804_.m_135372_(TRAPPED_ENTITY_ID, -1);
        this.f_19804_.m_135372_(MISSION_TRAP, false);
        this.f_19804_.m_135372_(COUNTDOWN_ACTIVE, true);
        this.f_19804_.m_135372_(GRAY_FRIEND_RESCUE, false);
    }

    @Override
    protected void m_8099_() {
    }

    public void setOwnerId(@Nullable UUID ownerId) {
        this.ownerId = ownerId;
    }

    @Nullable
    public UUID getOwnerId() {
        return ownerId;
    }

    public boolean isClosed() {
        return this.f_19804_.m_135370_(CLOSED_STATE);
    }

    public boolean isOpenAndArmed() {
        return this.m_6084_() && !this.isClosed();
    }

    public void setMissionTrap(boolean missionTrap) {
        // Writes happen only on the server. A mission trap starts with its countdown stopped and a
        // plain one with it running; captureJerry sets COUNTDOWN_ACTIVE again from MISSION_TRAP,
        // so this flag must be set before the capture to matter.
        if (!this.m_9236_().m_5776_()) {
            this.f_19804_.m_135381_(MISSION_TRAP, missionTrap);
            this.f_19804_.m_135381_(COUNTDOWN_ACTIVE, !missionTrap);
        }
    }

    public boolean isMissionTrap() {
        return this.f_19804_.m_135370_(MISSION_TRAP);
    }

    public void setGrayFriendRescue(boolean grayFriendRescue) {
        if (!this.m_9236_().m_5776_()) {
            this.f_19804_.m_135381_(GRAY_FRIEND_RESCUE, grayFriendRescue);
            // A gray-friend rescue is always a mission trap. Passing false clears only
            // GRAY_FRIEND_RESCUE and leaves MISSION_TRAP as it was.
            if (grayFriendRescue) {
                setMissionTrap(true);
            }
        }
    }

    public boolean isGrayFriendRescue() {
        return this.f_19804_.m_135370_(GRAY_FRIEND_RESCUE);
    }

    public boolean isCountdownActive() {
        return this.f_19804_.m_135370_(COUNTDOWN_ACTIVE);
    }

    public int getRescueClicks() {
        return this.f_19804_.m_135370_(RESCUE_CLICKS);
    }

    public int getRemainingTicks() {
        return this.f_19804_.m_135370_(TIMER);
    }

    public int getTrappedEntityId() {
        return this.f_19804_.m_135370_(TRAPPED_ENTITY_ID);
    }

    public boolean isHolding(JerryAmigoEntity jerry) {
        // True only while closed. It matches on the synced numeric id or on the stored UUID, and
        // the UUID still works after a reload, when the numeric id is back at -1.
        return this.isClosed() && (this.getTrappedEntityId() == jerry.m_19879_() || this.trappedJerryId != null && this.trappedJerryId.equals(jerry.m_20148_()));
    }

    public void captureJerry(JerryAmigoEntity jerry) {
        // Capture is refused on the client, when the trap is already closed, or when the Jerry
        // fails m_6084_, returns true from m_20159_ or is armored.
        if (this.m_9236_().m_5776_() || this.isClosed() || !jerry.m_6084_() || jerry.m_20159_() || jerry.isArmored()) {
            return;
        }

        this.trappedJerryId = jerry.m_20148_();
        // An explicitly set owner wins; otherwise the owner comes from the Jerry's m_21805_ value.
        if (this.ownerId == null) {
            this.ownerId = jerry.m_21805_();
        }
        // Each capture drops any earlier claim, so the first player to open the screen becomes the
        // rescuer.
        this.rescuePlayerId = null;
        this.f_19804_.m_135381_(TRAPPED_ENTITY_ID, jerry.m_19879_());
        this.f_19804_.m_135381_(CLOSED_STATE, true);
        this.f_19804_.m_135381_(RESCUE_CLICKS, 0);
        this.f_19804_.m_135381_(TIMER, RESCUE_TICKS);
        // Mission traps keep the timer frozen until someone opens the rescue screen; plain traps
        // start counting at once.
        this.f_19804_.m_135381_(COUNTDOWN_ACTIVE, !this.isMissionTrap());
        jerry.setTrappedByCheeseTrap(true);

        // One tenth of m_21233_ is subtracted from m_21223_, with a floor of 1. With 20 and 15 the
        // result is 13; with 20 and 2 it is max(1, 0) = 1.
        float trapDamage = jerry.m_21233_() * 0.10F;
        jerry.m_21153_(Math.max(1.0F, jerry.m_21223_() - trapDamage));
        // Pinning the Jerry right away keeps him on the trap before the next pass of m_8119_
        // relocks him.
        lockJerry(jerry);

        this.triggerAnim(CONTROLLER, "snap");
        GlobalSoundPlayback.broadcast(this.m_9236_(), SoundEvents.f_12312_, SoundSource.PLAYERS, 1.2F, 1.45F);
        GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.JERRY_TRAPPED.get(), SoundSource.PLAYERS, 1.35F, 1.0F);

        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            // Only plain traps get a watching Tom now; a mission trap brings in its Tom at the
            // outcome through spawnMissionOutcomeTom.
            if (!this.isMissionTrap()) {
                TomMalditoEntity tom = prepareWatchingTom(serverLevel, jerry);
                if (tom != null) {
                    this.watchingTomId = tom.m_20148_();
                }
            }
            for (ServerPlayer participant : serverLevel.m_6907_()) {
                // Every player in the level gets the message. The gray-friend text is checked
                // first, then the mission text, then the plain one.
                participant.m_5661_(LocalizedComponents.text(
                        this.isGrayFriendRescue() ? "Tuffy está atrapado. Sigue la flecha."
                        : this.isMissionTrap() ? "Jerry quedó atrapado. Sigue la flecha."
                        : "¡Jerry cayó en una ratonera!"), false);
            }
            // Does nothing for plain traps, because syncMissionTrackerAudience returns early when
            // MISSION_TRAP is false.
            syncMissionTrackerAudience(serverLevel);
        }
    }

    public void openRescueScreen(ServerPlayer player) {
        // Nothing happens if the trap is open or if the player's m_20280_ value to the trap is
        // above 100.0.
        if (!this.isClosed() || player.m_20280_(this) > 100.0D) {
            return;
        }

        // One rescuer per trap: the player who holds the claim may reopen the screen, and anyone
        // else gets a notice and is turned away.
        if (this.rescuePlayerId != null && !this.rescuePlayerId.equals(player.m_20148_())) {
            player.m_5661_(LocalizedComponents.text("Tu compañero ya está liberando a Jerry."), true);
            return;
        }

        this.rescuePlayerId = player.m_20148_();
        // Opening the screen starts the countdown that a mission trap held back. The tracker is
        // resent so this player's packet marks the countdown as theirs.
        this.f_19804_.m_135381_(COUNTDOWN_ACTIVE, true);
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            this.syncMissionTrackerAudience(serverLevel);
        }
        ModNetwork.sendToPlayer(player, new OpenTrapScreenPacket(this.m_19879_()));
    }

    public void registerRescueClick(ServerPlayer player) {
        // A click counts only while the trap is closed, the countdown is running, time is left and
        // the player is within range, and only from the player holding the claim.
        if (!this.isClosed() || !this.isCountdownActive() || this.getRemainingTicks() <= 0 || player.m_20280_(this) > 100.0D) {
            return;
        }
        if (this.rescuePlayerId == null || !this.rescuePlayerId.equals(player.m_20148_())) {
            return;
        }

        // The pitch rises with progress: click 90 plays at 1 + 90/180 = 1.5, and click 100 at
        // about 1.556.
        int clicks = Math.min(REQUIRED_CLICKS, this.getRescueClicks() + 1);
        this.f_19804_.m_135381_(RESCUE_CLICKS, clicks);
        player.m_6330_(SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, 0.24F, 1.0F + (float) clicks / 180.0F);
        if (clicks >= REQUIRED_CLICKS) {
            releaseJerry(player);
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // A closed trap opens the rescue screen on the server, and both sides return m_19078_ of
        // the client flag; an open trap passes the interaction on.
        if (this.isClosed()) {
            if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
                openRescueScreen(serverPlayer);
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        return InteractionResult.PASS;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Both branches return false. When the trap is closed and the DamageSource's m_7639_ is a
        // ServerPlayer, that player gets the rescue screen.
        if (this.isClosed() && source.m_7639_() instanceof ServerPlayer player) {
            openRescueScreen(player);
            return false;
        }
        return false;
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // This runs before the client check, so both sides zero the trap's motion on every pass.
        this.m_20256_(Vec3.f_82478_);

        // Everything below changes state and runs only on the server.
        if (this.m_9236_().m_5776_()) {
            return;
        }

        if (!this.isClosed()) {
            // An open trap that caught nothing disappears after a minute
            if (this.f_19797_ > 1200) {
                this.notifyTomTrapExpired();
                this.m_146870_();
                return;
            }
            // The scan runs on every fourth f_19797_ value, in the trap's box grown by 1.2, 1.0
            // and 1.2. It skips any Jerry that isTrapped reports, so a Jerry already held is not
            // taken again, and takes the first match.
            if (this.f_19797_ % 4 == 0) {
                JerryAmigoEntity jerry = this.m_9236_().m_6443_(JerryAmigoEntity.class,
                        this.m_20191_().m_82377_(1.2D, 1.0D, 1.2D),
                        candidate -> candidate.m_6084_() && !candidate.m_20159_() && !candidate.isTrapped())
                        .stream().findFirst().orElse(null);
                if (jerry != null) {
                    captureJerry(jerry);
                }
            }
            return;
        }

        // The Jerry is found by UUID in the loaded level. If he is absent or fails m_6084_, the
        // trap clears any tracker and removes itself without Tom or message.
        JerryAmigoEntity jerry = this.getTrappedJerry();
        if (jerry == null || !jerry.m_6084_()) {
            this.clearMissionTracker();
            this.m_146870_();
            return;
        }
        // Relocking on every pass keeps the Jerry on the trap even if something else moved him.
        lockJerry(jerry);
        if (this.isMissionTrap()) {
            // Resending every 20th pass keeps the remaining ticks current on mission trackers.
            if (this.m_9236_() instanceof ServerLevel serverLevel && this.f_19797_ % 20 == 0) {
                syncMissionTrackerAudience(serverLevel);
            }
            if (!this.isCountdownActive()) {
                return;
            }
        }

        // The timer is clamped at 0, so it cannot go negative.
        int remaining = Math.max(0, this.getRemainingTicks() - 1);
        this.f_19804_.m_135381_(TIMER, remaining);
        // The beep comes faster as time runs out: above 240 it sounds every 12 passes, from 121 to
        // 240 every 8, and below that every 4.
        int tickInterval = remaining > 240 ? 12 : (remaining > 120 ? 8 : 4);
        if (remaining > 0 && remaining % tickInterval == 0) {
            // The pitch alternates between beeps: at 360 left, 360/12 = 30 is even, giving 0.92;
            // at 348, 29 is odd, giving 1.12.
            float pitch = (remaining / tickInterval & 1) == 0 ? 0.92F : 1.12F;
            // Only the claimed rescuer hears the beep, looked up in the server player list; with
            // no claim the countdown is silent.
            ServerPlayer rescuer = rescuePlayerId == null || !(this.m_9236_() instanceof ServerLevel timerLevel)
                    ? null : timerLevel.m_7654_().m_6846_().m_11259_(rescuePlayerId);
            if (rescuer != null) {
                rescuer.m_6330_(SoundEvents.f_12632_, SoundSource.PLAYERS, 0.52F, pitch);
            }
        }
        // failRescue removes the trap, except for a gray-friend trap, which resets its timer and
        // pauses the countdown so the zero branch does not fire again at once.
        if (remaining <= 0) {
            failRescue(jerry);
        }
    }

    private void lockJerry(JerryAmigoEntity jerry) {
        // Clears the Jerry's motion, places him 0.12 above the trap, and copies the trap's
        // m_146908_ value into both of his rotation setters.
        jerry.m_21573_().m_26573_();
        jerry.m_20256_(Vec3.f_82478_);
        jerry.m_6034_(this.m_20185_(), this.m_20186_() + 0.12D, this.m_20189_());
        jerry.m_146922_(this.m_146908_());
        jerry.m_5616_(this.m_146908_());
    }

    private void releaseJerry(ServerPlayer player) {
        JerryAmigoEntity jerry = this.getTrappedJerry();
        if (jerry != null) {
            jerry.setTrappedByCheeseTrap(false);
            jerry.teleportSafelyNear(player);
            // A gray-friend rescue hands over the companion, a mission rescue completes the
            // mission, and a plain rescue does neither.
            if (this.isGrayFriendRescue()) {
                GameEvents.claimGrayMouseCompanion(player, jerry);
            } else if (this.isMissionTrap()) {
                jerry.completeMissionTrapRescue(player);
            }
        }
        // A mission rescue that is not a gray-friend one brings the outcome Tom in as rescued.
        // Otherwise any watching Tom ends his ambush; gray-friend traps are mission traps and
        // never get one, and for a plain trap the Jerry passed may be null.
        if (this.isMissionTrap() && !this.isGrayFriendRescue() && jerry != null && this.m_9236_() instanceof ServerLevel serverLevel) {
            spawnMissionOutcomeTom(serverLevel, player, true);
        } else {
            TomMalditoEntity watchingTom = this.getWatchingTom();
            if (watchingTom != null) {
                watchingTom.releaseTrapAmbush(jerry);
            }
        }
        player.m_6330_(SoundEvents.f_12311_, SoundSource.PLAYERS, 1.0F, 1.65F);
        this.clearMissionTracker();
        player.m_5661_(LocalizedComponents.text(this.isGrayFriendRescue() ? "Ahora Jerry tiene un nuevo amigo." : "¡Liberaste a Jerry! ¡Corran!"), this.isGrayFriendRescue());
        // Removal comes last, after every flag the messages and branches above read.
        this.m_146870_();
    }

    private void failRescue(JerryAmigoEntity jerry) {
        // Failing a gray-friend rescue does not end it: clicks and timer are reset, the countdown
        // pauses and the claim is dropped, so any player can reopen the screen and try again.
        if (this.isGrayFriendRescue()) {
            this.f_19804_.m_135381_(RESCUE_CLICKS, 0);
            this.f_19804_.m_135381_(TIMER, RESCUE_TICKS);
            this.f_19804_.m_135381_(COUNTDOWN_ACTIVE, false);
            this.rescuePlayerId = null;
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                for (ServerPlayer participant : serverLevel.m_6907_()) {
                    participant.m_5661_(LocalizedComponents.text("Tuffy sigue atrapado. Vuelve a intentarlo."), true);
                }
                syncMissionTrackerAudience(serverLevel);
            }
            return;
        }

        if (this.isMissionTrap()) {
            // The Jerry's health becomes min(current, 25% of m_21233_), floored at 1: with 20 and
            // 14 it becomes 5, and with 20 and 3 it stays 3.
            jerry.m_21153_(Math.max(1.0F, Math.min(jerry.m_21223_(), jerry.m_21233_() * 0.25F)));
            jerry.setTrappedByCheeseTrap(false);
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                // The rescuer is the claimant, then the owner, then the first player in the
                // level's list. With no players at all, the mission is not completed and no Tom
                // comes, but the trap is still removed.
                ServerPlayer rescuer = getRescuePlayer(serverLevel);
                if (rescuer == null && !serverLevel.m_6907_().isEmpty()) {
                    rescuer = serverLevel.m_6907_().get(0);
                }
                if (rescuer != null) {
                    jerry.completeMissionTrapRescue(rescuer);
                    spawnMissionOutcomeTom(serverLevel, rescuer, false);
                }
            }
            this.clearMissionTracker();
            this.m_146870_();
            return;
        }

        // A plain trap's failure is handled by the watching Tom, prepared here if needed. Without
        // a Tom, health is set to max(1, 25% of m_21233_) whatever its current value.
        TomMalditoEntity tom = this.getWatchingTom();
        if (tom == null && this.m_9236_() instanceof ServerLevel serverLevel) {
            tom = prepareWatchingTom(serverLevel, jerry);
        }
        if (tom != null) {
            tom.punishTrappedJerry(jerry);
        } else {
            jerry.m_21153_(Math.max(1.0F, jerry.m_21233_() * 0.25F));
        }
        jerry.setTrappedByCheeseTrap(false);
        this.clearMissionTracker();
        this.m_146870_();
    }

    private void spawnMissionOutcomeTom(ServerLevel level, ServerPlayer player, boolean rescued) {
        // Any living Tom is reused; newlyCreated is true only when a new Tom was actually created.
        TomMalditoEntity tom = GameEvents.findAnyLivingTom(level);
        boolean newlyCreated = false;
        if (tom == null) {
            tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
            newlyCreated = tom != null;
        }
        if (tom != null) {
            // The spot lies on a ring 10 to 12 blocks from the trap at heightmap height. If that
            // is outside the world border or not above m_141937_, it falls back to 10 blocks along
            // x at the trap's own height.
            double angle = ModRandom.nextDouble() * (float) (Math.PI * 2.0D);
            int distance = 10 + ModRandom.nextInt(3);
            int x = Mth.m_14107_(this.m_20185_() + Math.cos(angle) * distance);
            int z = Mth.m_14107_(this.m_20189_() + Math.sin(angle) * distance);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos position = new BlockPos(x, y, z);
            if (!level.m_6857_().m_61937_(position) || y <= level.m_141937_()) {
                x = Mth.m_14107_(this.m_20185_() + 10.0D);
                z = Mth.m_14107_(this.m_20189_());
                y = Mth.m_14107_(this.m_20186_());
            }
            tom.m_7678_(x + 0.5D, y, z + 0.5D, this.m_146908_(), 0.0F);
            // An existing Tom is only moved; a new one begins the outcome only if m_7967_ accepts
            // him.
            if (!newlyCreated || level.m_7967_(tom)) {
                tom.beginMissionTrapOutcome(player, rescued);
            }
        }
    }

    private void syncMissionTrackerAudience(ServerLevel level) {
        if (!this.isMissionTrap()) return;
        for (ServerPlayer participant : level.m_6907_()) {
            // Every player gets the trap position and kind, but only the claimed rescuer's packet
            // says the countdown is active.
            boolean ownsCountdown = this.rescuePlayerId != null && this.rescuePlayerId.equals(participant.m_20148_());
            ModNetwork.sendToPlayer(participant, new MissionTrackerPacket(true, this.m_20183_(),
                    ownsCountdown && this.isCountdownActive(), this.getRemainingTicks(), this.isGrayFriendRescue() ? MissionTrackerPacket.KIND_GRAY_FRIEND : MissionTrackerPacket.KIND_JERRY_RESCUE));
        }
    }

    private void clearMissionTracker() {
        // Only mission traps on a server send the clear packet to all players, matching who
        // received tracker updates.
        if (!this.isMissionTrap() || !(this.m_9236_() instanceof ServerLevel serverLevel)) return;
        for (ServerPlayer participant : serverLevel.m_6907_()) {
            ModNetwork.sendToPlayer(participant, MissionTrackerPacket.cleared());
        }
    }

    @Nullable
    private ServerPlayer getRescuePlayer(ServerLevel level) {
        // Tries the claimed rescuer first, then the owner; an absent player or a non-ServerPlayer
        // gives null.
        Player player = this.rescuePlayerId == null ? null : level.m_46003_(this.rescuePlayerId);
        if (player instanceof ServerPlayer serverPlayer) return serverPlayer;
        player = this.ownerId == null ? null : level.m_46003_(this.ownerId);
        return player instanceof ServerPlayer owner ? owner : null;
    }

    @Nullable
    private JerryAmigoEntity getTrappedJerry() {
        // Resolves only on a ServerLevel, so the client always gets null.
        return this.m_9236_() instanceof ServerLevel serverLevel && this.trappedJerryId != null
                ? serverLevel.m_8791_(this.trappedJerryId) instanceof JerryAmigoEntity jerry ? jerry : null : null;
    }

    @Nullable
    private TomMalditoEntity getWatchingTom() {
        // A Tom that fails m_6084_ counts as no watching Tom.
        return this.m_9236_() instanceof ServerLevel serverLevel && this.watchingTomId != null
                ? serverLevel.m_8791_(this.watchingTomId) instanceof TomMalditoEntity tom && tom.m_6084_() ? tom : null : null;
    }

    @Nullable
    private TomMalditoEntity prepareWatchingTom(ServerLevel level, JerryAmigoEntity jerry) {
        // A new Tom is added to the level at the trap before the ring spot is tried, and he is
        // returned whatever m_7967_ reports. An existing Tom with an invalid spot stays where he
        // already is.
        TomMalditoEntity tom = GameEvents.findAnyLivingTom(level);
        if (tom == null) {
            tom = ModEntities.TOM_MALDITO.get().m_20615_(level);
            if (tom == null) return null;
            // A newly created Tom starts at the trap, so an invalid spot below leaves him there.
            tom.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), 0.0F);
            level.m_7967_(tom);
        }
        double angle = ModRandom.nextDouble() * (float) (Math.PI * 2.0D);
        int distance = 10 + ModRandom.nextInt(3);
        int x = Mth.m_14107_(this.m_20185_() + Math.cos(angle) * distance);
        int z = Mth.m_14107_(this.m_20189_() + Math.sin(angle) * distance);
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos position = new BlockPos(x, y, z);
        if (level.m_6857_().m_61937_(position) && y > level.m_141937_()) {
            tom.m_7678_(x + 0.5D, y, z + 0.5D, tom.m_146908_(), 0.0F);
        }
        // The ambush gets the owner, this trap's UUID and the Jerry.
        tom.setTrapAmbush(this.ownerId, this.m_20148_(), jerry);
        return tom;
    }

    private void notifyTomTrapExpired() {
        TomMalditoEntity tom = this.getWatchingTom();
        if (tom != null) {
            tom.releaseTrapAmbush(null);
        }
    }

    @Override
    public boolean m_6094_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The transition time is 0, and "snap" is registered as triggerable under the name
        // captureJerry uses.
        controllers.add(new AnimationController<>(this, CONTROLLER, 0, this::animationState).triggerableAnim("snap", SNAP));
    }

    private PlayState animationState(AnimationState<TrampaQuesoEntity> state) {
        // The loop is chosen from the synced CLOSED_STATE, so clients follow the server's open or
        // closed state.
        return state.setAndContinue(this.isClosed() ? CLOSED : OPEN);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return this.cache;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        // TRAPPED_ENTITY_ID is not written, and each UUID is stored only when it is non-null.
        super.m_7380_(tag);
        tag.m_128379_("Closed", this.isClosed());
        tag.m_128405_("RescueClicks", this.getRescueClicks());
        tag.m_128405_("Timer", this.getRemainingTicks());
        tag.m_128379_("MissionTrap", this.isMissionTrap());
        tag.m_128379_("CountdownActive", this.isCountdownActive());
        tag.m_128379_("GrayFriendRescue", this.isGrayFriendRescue());
        if (this.ownerId != null) {
            tag.m_128362_("Owner", this.ownerId);
        }
        if (this.rescuePlayerId != null) {
            tag.m_128362_("RescuePlayer", this.rescuePlayerId);
        }
        if (this.trappedJerryId != null) {
            tag.m_128362_("TrappedJerry", this.trappedJerryId);
        }
        if (this.watchingTomId != null) {
            tag.m_128362_("WatchingTom", this.watchingTomId);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(CLOSED_STATE, tag.m_128471_("Closed"));
        this.f_19804_.m_135381_(RESCUE_CLICKS, tag.m_128451_("RescueClicks"));
        this.f_19804_.m_135381_(TIMER, tag.m_128451_("Timer"));
        this.f_19804_.m_135381_(MISSION_TRAP, tag.m_128471_("MissionTrap"));
        // A missing CountdownActive key loads as true, matching the registered default.
        this.f_19804_.m_135381_(COUNTDOWN_ACTIVE, tag.m_128441_("CountdownActive") ? tag.m_128471_("CountdownActive") : true);
        this.f_19804_.m_135381_(GRAY_FRIEND_RESCUE, tag.m_128471_("GrayFriendRescue"));
        // An absent key sets the field to null, so loading clears any value that was held before.
        this.ownerId = tag.m_128403_("Owner") ? tag.m_128342_("Owner") : null;
        this.rescuePlayerId = tag.m_128403_("RescuePlayer") ? tag.m_128342_("RescuePlayer") : null;
        this.trappedJerryId = tag.m_128403_("TrappedJerry") ? tag.m_128342_("TrappedJerry") : null;
        this.watchingTomId = tag.m_128403_("WatchingTom") ? tag.m_128342_("WatchingTom") : null;
    }
}
