/*
 * Drives a GeckoLib-animated pathfinding cat through many mutually exclusive modes: night hunts
 * with cheese traps and stalker scares, daytime ambushes and minigames, yarn and spike reactions,
 * a final duel and a multi-phase transformation. Public setters called from other classes pick a
 * mode by writing fields and synced flags, and the tick override m_8024_ tests those modes in a
 * fixed priority order, letting the first active one run and return. Most chasing goes through
 * maintainStablePursuit, which throttles path requests, steers straight when a cached terrain
 * probe allows, and hands long gaps to rolling surface waypoints, while
 * tickAntiStuckObstacleBreaking breaks blocks when progress stalls. Synced data feeds the
 * animation controller and the hitbox, and most mode fields round-trip through NBT in m_7380_ and
 * m_7378_.
 */
package com.beldeza.tomjerrycursed.entity;

import com.beldeza.tomjerrycursed.GameEvents;
import com.beldeza.tomjerrycursed.block.ModBlockTags;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.network.CameraShakePacket;
import com.beldeza.tomjerrycursed.network.HorrorAtmospherePacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;
import com.beldeza.tomjerrycursed.util.ModRandom;
import com.beldeza.tomjerrycursed.util.SafeSurfacePositioning;
import com.beldeza.tomjerrycursed.util.SmartAmphibiousNavigation;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractGlassBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.IronBarsBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.world.ForgeChunkManager;

import org.jetbrains.annotations.Nullable;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.core.animation.RawAnimation;
import software.bernie.geckolib.core.object.PlayState;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Most int fields below are countdowns: a positive value means the mode or cooldown is running,
 * and the tick path lowers it toward zero. UUID fields are resolved against the level each time
 * they are needed instead of holding entity references, so a despawned or dead entity usually ends
 * or skips the mode that named it.
 */
public final class TomMalditoEntity extends PathfinderMob implements GeoEntity {
    /**
     * Variant ids stored in CAT_VARIANT; getCatVariant and setCatVariant clamp to
     * VARIANT_TOM..VARIANT_OXIDO, so an out-of-range value such as 7 reads as VARIANT_OXIDO. Only
     * VARIANT_TOM places traps, gets pan uses in setNightHunter, plays the purr and night theme,
     * and can start the night eyes ambush, while setNightHunter scales speed and damage for the
     * other two.
     */
    public static final int VARIANT_TOM = 0;
    public static final int VARIANT_SOMBRA = 1;
    public static final int VARIANT_OXIDO = 2;

    /**
     * Max health from createAttributes, written again with a refill by setFinalPreparation,
     * beginFinalBattle and setSpikeFuryCinematic. Together with the clamp in m_6469_, which never
     * lets non-final damage take health below 1, only the final duel's unclamped sword damage can
     * bring health under 1 through that method.
     */
    private static final double PRACTICALLY_IMMORTAL_HEALTH = 10_000.0D;
    /**
     * Squared reach compared against m_20280_ results: 4.41 is 2.1 squared, so swings happen
     * within 2.1 blocks. maintainStablePursuit also stops moving inside this range, so the cat
     * stands and swings rather than pushing into its prey.
     */
    private static final double CLOSE_WALL_ATTACK_RANGE_SQR = 4.41D;
    /**
     * Name of the one animation controller; registerControllers creates it, and every triggerAnim
     * call in this class passes this same string.
     */
    private static final String CONTROLLER = "movement_controller";

    /**
     * Looping clips (thenLoop) are picked each frame by movementAnimation; the thenPlay clips are
     * one-shots started through triggerAnim under the keys registered in registerControllers.
     * CARTOON_SQUASHED is both a loop and a trigger key.
     */
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation STALKING = RawAnimation.begin().thenLoop("stalking");
    private static final RawAnimation RUNNING = RawAnimation.begin().thenLoop("running");
    private static final RawAnimation SPRINTING = RawAnimation.begin().thenLoop("sprinting");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("swipe");
    private static final RawAnimation PLACE_TRAP = RawAnimation.begin().thenPlay("place_trap");
    private static final RawAnimation DEVOUR = RawAnimation.begin().thenPlay("devour");
    private static final RawAnimation GROUND_DEVOUR = RawAnimation.begin().thenPlay("ground_devour");
    private static final RawAnimation NECK_CRACK = RawAnimation.begin().thenPlay("neck_crack");
    private static final RawAnimation PAN_SMASH = RawAnimation.begin().thenPlay("pan_smash");
    private static final RawAnimation CARTOON_SQUASHED = RawAnimation.begin().thenLoop("cartoon_squashed");
    private static final RawAnimation CARTOON_RECOVER = RawAnimation.begin().thenPlay("cartoon_recover");
    private static final RawAnimation FACE_JUMPSCARE = RawAnimation.begin().thenPlay("face_jumpscare");

    /**
     * Synced values whose defaults are set in m_8097_. STALKING_INTRO, DEVOURING and
     * CARTOON_SQUASHED_POSE are not read from NBT directly; m_7378_ derives them from
     * stalkingTicks, devourTicks plus devourJerryId, and cartoonSquashTicks, so each loaded flag
     * agrees with its counter.
     */
    private static final EntityDataAccessor<Boolean> STALKING_INTRO =
            SynchedEntityData.m_135353_(TomMalditoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> DEVOURING =
            SynchedEntityData.m_135353_(TomMalditoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> PAN_VISIBLE =
            SynchedEntityData.m_135353_(TomMalditoEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Read by m_6972_ for the flat 1.45 by 0.34 box and by movementAnimation for the squashed
     * loop; m_7350_ calls m_6210_ whenever this accessor changes, so the size is recomputed on
     * every flip.
     */
    private static final EntityDataAccessor<Boolean> CARTOON_SQUASHED_POSE =
            SynchedEntityData.m_135353_(TomMalditoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> CAT_VARIANT =
            SynchedEntityData.m_135353_(TomMalditoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> CORRUPTED_FORM =
            SynchedEntityData.m_135353_(TomMalditoEntity.class, EntityDataSerializers.f_135035_);
    /**
     * Transformation phase: 0 none, 1 backward fall, 4 hidden pause, 2 corrupted reveal, then 3
     * once finished, in that order. m_8024_ hands the whole tick to tickFinalTransformation while
     * it is 1, 2 or 4; setCorruptedGuardianHunter jumps straight to 3.
     */
    private static final EntityDataAccessor<Integer> FINAL_TRANSFORMATION_PHASE =
            SynchedEntityData.m_135353_(TomMalditoEntity.class, EntityDataSerializers.f_135028_);
    /**
     * Tick counter read through getTransformationProgress and getDefeatFallProgress;
     * tickFinalTransformation raises it by one per tick up to 60 and resets it between phases.
     * powerUpAfterGrayMouse sets 84, which getTransformationProgress maps to exactly its 1.4 cap
     * (84 / 60).
     */
    private static final EntityDataAccessor<Integer> TRANSFORMATION_PROGRESS =
            SynchedEntityData.m_135353_(TomMalditoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> FINAL_CHEESE_VISIBLE =
            SynchedEntityData.m_135353_(TomMalditoEntity.class, EntityDataSerializers.f_135035_);

    /**
     * GeckoLib instance cache for this entity, handed out by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Night-hunt flag set by setNightHunter and by setTrapAmbush when an owner is given, and
     * cleared by the day, mission and final setup methods. It gates trap placement, the stalker
     * and night eyes scares, the cursed theme, the chunk ticket and the stage-based block-breaking
     * rules.
     */
    private boolean nightHunter;
    /**
     * Player the current mode revolves around: the watcher in day scares, the charge target in the
     * triad minigame, the second choice in findFinalPursuitTarget, and the owner written onto
     * placed traps.
     */
    private UUID huntOwner;
    /**
     * Retaliation target from m_6469_: a player who damages the cat is chased while
     * angryPlayerTicks, starting at 200, counts down in the retaliation branch of m_8024_ or
     * during final preparation; both are cleared when that player can no longer be chased.
     */
    private UUID angryPlayer;
    private int angryPlayerTicks;
    /**
     * Countdown of the stand-still intro; STALKING_INTRO mirrors it on load. Starting values are
     * 100 for night hunts, 60 for day ambushes, 300 for sightings, 24 for raids and 70 for the
     * corrupted hunter.
     */
    private int stalkingTicks;
    /**
     * Ticks until the next trap; the hunting code subtracts 10 on every tenth tick, so it drains
     * at one per tick on average. tickPlaceTrap resets it per stage after a trap or to 20 after a
     * failed attempt, releaseTrapAmbush sets 1800 plus a random part, and a finished yarn flee
     * raises it to at least 300.
     */
    private int trapCooldown;
    /**
     * Trap watched while trapAmbush is true; a trap that no longer resolves to a living
     * TrampaQuesoEntity ends the ambush on the next hunting tick.
     */
    private UUID activeTrapId;
    private boolean trapAmbush;
    /**
     * Purr and night-theme cooldowns for tickNearbyTheme; zero means the sound plays on the next
     * qualifying tick, after which they are set to 720 and 2600.
     */
    private int nearbyThemeCooldown;
    private int nightThemeCooldown;
    /**
     * Night eyes ambush: cooldown before the next trigger, the remaining 720-tick ambush, the
     * player it targets, and whether the final 120-tick charge has begun.
     */
    private int nightEyesAmbushCooldown;
    private int nightEyesAmbushTicks;
    private UUID nightEyesAmbushTargetId;
    private boolean nightEyesCharging;
    /**
     * Devour countdown from 80 and the Jerry being eaten; on load DEVOURING is true only when both
     * are set.
     */
    private int devourTicks;
    private UUID devourJerryId;
    /**
     * Hunt stage, clamped to 1..3 in setNightHunter and on load and to 2..3 in setDayAmbush. Stage
     * 1 allows one trap per night and later stages two; stages 2 and up enable the stalker and
     * night eyes scares; stage 3 night hunts may break any block canBreakFragileObstacle does not
     * refuse outright.
     */
    private int huntStage = 1;
    /**
     * Trap bookkeeping set in tryPlaceCheeseTrap and reset by setNightHunter; the count is checked
     * against maxTrapsThisNight.
     */
    private boolean firstTrapPlaced;
    private int trapsPlacedThisNight;
    /**
     * 25-tick trap-placing pose and the Jerry the trap is aimed at; the Jerry is looked up again
     * when the countdown ends.
     */
    private int placingTrapTicks;
    private UUID pendingTrapJerryId;
    /**
     * Lifetime of every daytime appearance: m_8024_ removes the cat when it reaches 0.
     * harmlessDayScare makes the appearance watch-only and refuses attacks and targets;
     * dayDestructionRaid lets it tunnel through any breakable block.
     */
    private int dayAmbushTicks;
    private boolean harmlessDayScare;
    private boolean dayDestructionRaid;
    /**
     * 50-tick pause after a trap releases Jerry; see releaseTrapAmbush.
     */
    private int trapEscapeDelayTicks;
    /**
     * Mission outcome: a 60-tick stare at missionOutcomePlayer, then a cameo chase of 220 ticks if
     * the mouse was rescued or 300 if not, after which the cat removes itself.
     */
    private int missionOutcomeTicks;
    private boolean missionOutcomeRescued;
    private UUID missionOutcomePlayer;
    private int missionCameoTicks;
    private int pursuitScreamCooldown;
    /**
     * Yarn distraction: yarnFleeTicks counts down from 1200 while the cat follows the ball named
     * by yarnBallId; yarnUser records the player.
     */
    private int yarnFleeTicks;
    private UUID yarnUser;
    private UUID yarnBallId;
    /**
     * Final sequence: the preparation countdown with its chasing rampage, the duel flag, and the
     * Jerry the duel is fought against.
     */
    private int finalPreparationTicks;
    private boolean finalBattle;
    private UUID finalJerryId;
    /**
     * Day yarn minigame: the Jerry to approach and the phase set from outside; phase 0 means close
     * in to 2.5 blocks, any other phase means stand still.
     */
    private boolean dayYarnMinigame;
    private UUID dayYarnJerryId;
    private int dayYarnPhase;
    /**
     * Day triad minigame: player hits go to GameEvents.hitDayTriadCat, dayTriadDefeated lets the
     * defeat squash happen once, and dayTriadCharging switches from standing to the fixed-speed
     * charge.
     */
    private boolean dayTriadMinigame;
    private UUID dayTriadJerryId;
    private boolean dayTriadDefeated;
    private boolean dayTriadCharging;
    /**
     * Set by finishDayYarnMinigame so the cat removes itself when its yarn flee ends.
     */
    private boolean discardWhenYarnEnds;
    /**
     * Spike fury: while true the cat only chases its Jerry once spikeFuryDelayTicks is spent and
     * refuses other attacks; spikeStunTicks and spikeFleeTicks are separate stun and flee
     * countdowns from spike contact.
     */
    private boolean spikeFuryCinematic;
    private int spikeFuryDelayTicks;
    private int spikeStunTicks;
    private UUID spikeFleeFromId;
    private int spikeFleeTicks;
    /**
     * Pan uses left for stage-two obstacle smashes, and the countdown after a smash that decides
     * when the pan may hide.
     */
    private int panUsesRemaining;
    private int panSmashTicks;
    /**
     * Squash state: the flat-pose countdown, the 18-tick recovery after it, and the immunity
     * window during which canBeCartoonSquashed is false.
     */
    private int cartoonSquashTicks;
    private int cartoonRecoverTicks;
    private int cartoonSquashImmunityTicks;
    /**
     * Ambient stalker scare: cooldown, the 70-tick watch, the 18-tick face jumpscare, whether the
     * look-triggered neck crack already played, the scared player, and where to return afterwards.
     */
    private int ambientStalkerCooldown;
    private int stalkerWatchTicks;
    private int faceJumpscareTicks;
    private boolean stalkerGazeCrackTriggered;
    private UUID scarePlayerId;
    @Nullable
    private Vec3 scareReturnPosition;
    /**
     * Gap of 18 ticks between close swings from the pursuit helpers and the close-range check in
     * m_8024_.
     */
    private int closeJerryAttackCooldown;
    /**
     * Anti-stuck meter from 0 to 40 fed by position probes every 4 ticks, and the cooldown between
     * block breaks.
     */
    private int obstacleStuckTicks;
    private int obstacleBreakCooldown;
    /**
     * 100-tick gap between corrupted pan smashes on a Spike.
     */
    private int corruptedSpikeSmashCooldown;
    /**
     * Countdown of the current transformation phase: 54, 200 or 80 ticks.
     */
    private int finalTransformationTicks;
    /**
     * Day crossing scare: a 52-tick run to dayCrossingDestination with a neck crack on the way.
     */
    private boolean dayCrossingScare;
    @Nullable
    private Vec3 dayCrossingDestination;
    @Nullable
    private Vec3 lastObstacleProbePosition;
    /**
     * Pursuit state owned by maintainStablePursuit and followRollingGroundWaypoint; it is reset
     * when the prey's UUID changes, so switching targets starts a clean chase.
     */
    private int pursuitStallTicks;
    private int pursuitRecoveryCooldown;
    private int pursuitPathRefreshTicks;
    /**
     * Count of rejected path searches, capped at 6, that lengthens the wait before the next
     * request.
     */
    private int failedPursuitPathAttempts;
    @Nullable
    private Vec3 lastPursuitProbePosition;
    @Nullable
    private UUID lastPursuitTargetId;
    @Nullable
    private Vec3 lastPursuitDestination;
    @Nullable
    private Vec3 pursuitDetourTarget;
    private int pursuitDetourTicks;
    /**
     * Hits on the current prey; from 3 on, the close approach inside 6 blocks slows from 0.80 to
     * 0.72.
     */
    private int pursuitHitsOnTarget;
    /**
     * Ticks in which m_8024_ holds still after a swing: 10 from m_7327_, 12 from
     * strikeGrayMouseForFinale.
     */
    private int attackAnimationLockTicks;
    /**
     * Cached mouse ids with the game time of the next allowed full entity scan, so scans run at
     * most once per 20 game ticks.
     */
    @Nullable
    private UUID cachedCampaignJerryId;
    @Nullable
    private UUID cachedGrayMouseId;
    private long nextPreyCacheRefreshGameTime;
    private long nextGrayMouseCacheRefreshGameTime;
    /**
     * Cached result of the direct-terrain probe, keyed by target UUID and refreshed every 10 game
     * ticks in hasCachedDirectTerrain.
     */
    @Nullable
    private UUID cachedDirectTerrainTargetId;
    private long nextDirectTerrainProbeGameTime;
    private boolean cachedDirectTerrainClear;
    /**
     * Authored event seven scare: phase 0 waits for a direct look, 1 pauses 60 ticks, 2 shows the
     * face for 22 ticks and then removes the cat.
     */
    private boolean authoredEventSevenScare;
    private int authoredEventSevenPhase;
    private int authoredEventSevenTicks;
    /**
     * 92-tick standing intro before the final preparation chase; the phase counts the three neck
     * cracks already played.
     */
    private int finalForgeIntroTicks;
    private int finalForgeIntroPhase;
    /**
     * Ticks of holding flat after beginSpikeFlee while the cat is in the squashed pose; only
     * counted down in the squashed branch of m_8024_.
     */
    private int spikeFlatHoldTicks;
    /**
     * Chunk holding this cat's force-load ticket, or Integer.MIN_VALUE for none;
     * releaseHuntChunkTicket tests only the X value.
     */
    private int forcedHuntChunkX = Integer.MIN_VALUE;
    private int forcedHuntChunkZ = Integer.MIN_VALUE;

    public TomMalditoEntity(final EntityType<? extends PathfinderMob> type, final Level level) {
        super(type, level);
        this.m_274367_(1.75F);
        this.m_21573_().m_26529_(1.0F);
        this.m_21441_(BlockPathTypes.WATER, 24.0F);
        this.m_21441_(BlockPathTypes.WATER_BORDER, 12.0F);
    }

    /**
     * Starting attributes. The 0.3808 and 10.8 values equal the stage-one values setNightHunter
     * writes to the same two attributes, so a stage-one VARIANT_TOM hunt keeps them unchanged.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, PRACTICALLY_IMMORTAL_HEALTH)
                .m_22268_(Attributes.f_22279_, 0.3808D)
                .m_22268_(Attributes.f_22277_, 96.0D)
                .m_22268_(Attributes.f_22281_, 10.8D)
                .m_22268_(Attributes.f_22278_, 0.65D)
                .m_22268_(ForgeMod.SWIM_SPEED.get(), 0.9594D);
    }

    @Override
    public void m_7334_(final Entity entity) {
        // Other Toms never push this one.
        if (entity instanceof TomMalditoEntity) {
            return;
        }
        super.m_7334_(entity);
    }

    /**
     * Gives each of the nine synced accessors its starting value: every flag false, the variant
     * VARIANT_TOM, and phase and progress 0.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(STALKING_INTRO, false);
        this.f_19804_.m_135372_(DEVOURING, false);
        this.f_19804_.m_135372_(PAN_VISIBLE, false);
        this.f_19804_.m_135372_(CARTOON_SQUASHED_POSE, false);
        this.f_19804_.m_135372_(CAT_VARIANT, VARIANT_TOM);
        this.f_19804_.m_135372_(CORRUPTED_FORM, false);
        this.f_19804_.m_135372_(FINAL_TRANSFORMATION_PHASE, 0);
        this.f_19804_.m_135372_(TRANSFORMATION_PROGRESS, 0);
        this.f_19804_.m_135372_(FINAL_CHEESE_VISIBLE, false);
    }

    @Override
    protected PathNavigation m_6037_(final Level level) {
        return new SmartAmphibiousNavigation(this, level, false);
    }

    /**
     * Only floating, strolling and looking goals are registered; chasing, attacking, trap
     * placement and every scripted scene are driven directly from m_8024_ rather than through
     * goals.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(6, new WaterAvoidingRandomStrollGoal(this, 0.75D));
        this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
    }

    /**
     * Melee entry, called by attemptStablePursuitAttack and the close-range check in m_8024_.
     * Scripted states refuse it before any animation. A non-final Jerry is handled by
     * receiveTomAttack and may be devoured; in the final duel a flat 2 damage lands only through a
     * clear ray; players take a share of their m_21233_ value.
     */
    @Override
    public boolean m_7327_(final Entity target) {
        // The duel exception: during the spike fury cinematic, a hit on a final-fighting Jerry is
        // allowed once the fury delay has run out; every other target stays blocked by the
        // cinematic check below.
        final boolean fusionDuelStrike = target instanceof JerryAmigoEntity duelJerry
                && duelJerry.isFinalFighting()
                && this.spikeFuryCinematic
                && this.spikeFuryDelayTicks <= 0;
        // Each of these states returns false before triggerAnim, so no swing animation plays and
        // no attack lock starts.
        if (this.dayTriadMinigame || this.harmlessDayScare || this.isStalkingIntro() || this.trapAmbush
                || this.isDevouring() || this.yarnFleeTicks > 0
                || (this.spikeFuryCinematic && !fusionDuelStrike) || this.spikeStunTicks > 0) {
            return false;
        }
        if (target instanceof JerryAmigoEntity trappedJerry && trappedJerry.isTrapped()) {
            // A trapped mouse is never attacked directly.
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            return false;
        }
        // The 10-tick lock makes m_8024_ stand still while the swipe plays.
        this.triggerAnim(CONTROLLER, "attack");
        this.attackAnimationLockTicks = 10;
        // Every swing at a mouse counts toward pursuitHitsOnTarget, even when the gray mouse check
        // right after returns false.
        if (target instanceof JerryAmigoEntity jerry) {
            this.pursuitHitsOnTarget++;
            if (jerry.isGrayMouse()) {
                // The gray mouse is only handled through the scripted finale.
                return false;
            }
            // Outside the duel, or when this Jerry is not final fighting, receiveTomAttack decides
            // the outcome; a true result starts the devour, and the swing reports success either
            // way.
            if (!(this.finalBattle || fusionDuelStrike) || !jerry.isFinalFighting()) {
                if (jerry.receiveTomAttack(this)) {
                    this.startDevour(jerry);
                }
                return true;
            }
            // In the duel the hit needs a block-free ray from inside this cat's box to Jerry's
            // centre.
            if (!this.hasUnobstructedAttackPath(jerry)) {
                return false;
            }
            // Flat 2 damage from a source built on this cat; when it lands, m_147240_ gets
            // strength 0.52 and the x and z offsets pointing from Jerry toward this cat.
            final boolean hurt = jerry.m_6469_(this.m_9236_().m_269111_().m_269333_(this), 2.0F);
            if (hurt) jerry.m_147240_(0.52D, this.m_20185_() - jerry.m_20185_(),
                    this.m_20189_() - jerry.m_20189_());
            return hurt;
        }
        if (target instanceof Player player) {
            // Slots are read from index 3 down to 0 and must hold the cheese helmet, chestplate,
            // leggings and boots in that order for the reduced damage.
            final boolean fullCheeseArmor = player.m_150109_().f_35975_.get(3).m_150930_(ModItems.CHEESE_HELMET.get())
                    && player.m_150109_().f_35975_.get(2).m_150930_(ModItems.CHEESE_CHESTPLATE.get())
                    && player.m_150109_().f_35975_.get(1).m_150930_(ModItems.CHEESE_LEGGINGS.get())
                    && player.m_150109_().f_35975_.get(0).m_150930_(ModItems.CHEESE_BOOTS.get());
            // Damage is a tenth of the player's m_21233_ value, or a twentieth in full cheese
            // armor, never below 0.1; at 20 that is 2.0, or 1.0 with the full set.
            final float playerDamage = Math.max(0.1F, player.m_21233_() / (fullCheeseArmor ? 20.0F : 10.0F));
            final boolean hurt = player.m_6469_(this.m_9236_().m_269111_().m_269333_(this), playerDamage);
            // Only a landed server-side hit counts toward pursuitHitsOnTarget and notifies a
            // carried non-gray Jerry through onCarrierHitByTom.
            if (hurt && !this.m_9236_().m_5776_()) {
                this.pursuitHitsOnTarget++;
                final JerryAmigoEntity carriedJerry = this.getCarriedJerry(player);
                if (carriedJerry != null) {
                    carriedJerry.onCarrierHitByTom(player, this);
                }
            }
            return hurt;
        }
        return super.m_7327_(target);
    }

    /**
     * Incoming damage. In the triad minigame a player's hit becomes a GameEvents.hitDayTriadCat
     * call and deals nothing. A player attacker on the server cancels stalking and the trap ambush
     * and starts 200 ticks of retaliation. Damage from anything but a final-fighting Jerry is
     * clamped so health stays at least 1.
     */
    @Override
    public boolean m_6469_(final DamageSource source, final float amount) {
        if (this.dayTriadMinigame && source.m_7639_() instanceof ServerPlayer player
                && this.m_9236_() instanceof ServerLevel serverLevel) {
            GameEvents.hitDayTriadCat(serverLevel, this, player);
            return false;
        }
        final boolean finalSwordDamage = source.m_7639_() instanceof JerryAmigoEntity jerry
                && jerry.isFinalFighting();
        // Stalking and the trap ambush are cancelled so the retaliation branch further down
        // m_8024_ is not shadowed by them on the next tick.
        if (source.m_7639_() instanceof Player attackingPlayer && !this.m_9236_().m_5776_()) {
            this.stalkingTicks = 0;
            this.f_19804_.m_135381_(STALKING_INTRO, false);
            this.trapAmbush = false;
            this.activeTrapId = null;
            this.angryPlayer = attackingPlayer.m_20148_();
            this.angryPlayerTicks = 200;
            this.m_6710_(attackingPlayer);
            GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_RETALIATION_GROWL.get(),
                    SoundSource.HOSTILE, 1.55F, 1.0F);
        }
        // Clamp example: at 5 health a 10-point hit is cut to 4, leaving 1; at exactly 1 health
        // the applied damage is 0 and the method returns false below. Final-fighting Jerry damage
        // passes unchanged.
        final float appliedDamage = finalSwordDamage ? amount
                : Math.min(amount, Math.max(0.0F, this.m_21223_() - 1.0F));
        if (appliedDamage <= 0.0F) return false;
        final boolean hurt = super.m_6469_(source, appliedDamage);
        if (hurt && !this.m_9236_().m_5776_())
            GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_HURT.get(),
                    SoundSource.HOSTILE, 1.45F, 0.82F);
        return hurt;
    }

    /**
     * Per-tick server logic. After the chunk ticket and freeze check, each mode block returns when
     * active, so the block order is a priority list: squash and recovery, scripted scares, attack
     * lock, transformation, devour, yarn, spike reactions, fury, corrupted smash, final intro,
     * preparation and battle, minigames, day ambush, mission outcome, trap escape, stalking intro,
     * trap placement, then retaliation and ordinary hunting. Reordering blocks changes which mode
     * wins when several fields are set at once.
     */
    @Override
    protected void m_8024_() {
        // The chunk ticket is updated before the freeze check so a frozen hunter still gains or
        // drops its forced chunk.
        if (this.m_9236_() instanceof ServerLevel serverLevel) this.updateHuntChunkTicket(serverLevel);
        // When GameEvents reports gameplay frozen, target, path and motion are cleared and nothing
        // else runs, including super.m_8024_.
        if (this.m_9236_() instanceof ServerLevel serverLevel
                && GameEvents.isGameplayFrozen(serverLevel)) {
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_20256_(Vec3.f_82478_);
            return;
        }
        super.m_8024_();
        if (!(this.m_9236_() instanceof ServerLevel level)) return;
        // The theme runs before the squash branch, so the purr can still play while the cat lies
        // flat.
        this.tickNearbyTheme(level);
        if (this.cartoonSquashImmunityTicks > 0) this.cartoonSquashImmunityTicks--;
        // Squashed: never targeting, the cat either holds flat while spikeFlatHoldTicks lasts,
        // runs from a pending spike flee, or stands still; cartoonSquashTicks keeps counting in
        // all three cases, apart from the tick on which a flat hold ends with a flee pending.
        if (this.f_19804_.m_135370_(CARTOON_SQUASHED_POSE)) {
            this.m_6710_(null);
            if (this.spikeFlatHoldTicks > 0) {
                this.spikeFlatHoldTicks--;
                this.m_21573_().m_26573_();
                this.m_6858_(false);
                this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
                // Returning here skips the squash countdown for this one tick; from the next tick
                // the else-if below runs tickSpikeFlee while the pose lasts.
                if (this.spikeFlatHoldTicks == 0 && this.spikeFleeTicks > 0) {
                    // The flat hold ended during a spike flee: grant squash immunity.
                    this.cartoonSquashImmunityTicks = Math.max(this.cartoonSquashImmunityTicks, 600);
                    GlobalSoundPlayback.broadcast(level, ModSounds.FUSION_FLAT_SCURRY.get(),
                            SoundSource.HOSTILE, 1.45F, 1.0F);
                    return;
                }
            } else if (this.spikeFleeTicks > 0) this.tickSpikeFlee(level);
            else {
                this.m_21573_().m_26573_();
                this.m_6858_(false);
                this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            }
            // When the countdown ends the pose drops, m_6210_ recomputes the size from m_6972_,
            // and 18 recovery ticks follow. Example: cartoonSquash(45) gives 45 flat ticks, then
            // 18 of recovery, with at least 600 immune ticks counted from the end of the squash.
            if (--this.cartoonSquashTicks <= 0) {
                this.cartoonSquashTicks = 0;
                this.f_19804_.m_135381_(CARTOON_SQUASHED_POSE, false);
                this.m_6210_();
                this.cartoonRecoverTicks = 18;
                // Long immunity window after recovering from the squash.
                this.cartoonSquashImmunityTicks = Math.max(this.cartoonSquashImmunityTicks, 600);
                this.triggerAnim(CONTROLLER, "cartoon_recover");
                GlobalSoundPlayback.broadcast(level, SoundEvents.f_12388_, SoundSource.HOSTILE, 1.4F, 0.72F);
            }
            return;
        }
        // Recovery keeps only the vertical part of the motion, so the cat still falls while it
        // cannot move sideways.
        if (this.cartoonRecoverTicks > 0) {
            this.cartoonRecoverTicks--;
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            return;
        }
        // Each scare tick returns true while it owns the tick; event seven is checked first, so a
        // running authored scare is not interrupted by the night eyes or stalker scares.
        if (this.tickAuthoredEventSevenScare(level)) return;
        if (this.tickNightEyesAmbush(level)) return;
        if (this.tickAmbientStalkerScare(level)) return;
        this.tickPursuitScream(level);
        if (this.closeJerryAttackCooldown > 0) this.closeJerryAttackCooldown--;
        // The attack lock sits after the scares but before the transformation and devour blocks,
        // so a swing holds the cat still; startDevour zeroes the lock so the devour is not delayed
        // by it.
        if (this.attackAnimationLockTicks > 0) {
            this.attackAnimationLockTicks--;
            this.m_21573_().m_26573_();
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            return;
        }
        // Once a smash timer runs out the pan hides only if no uses remain; with even one use left
        // it stays visible, which is how previewPanSmash keeps it shown.
        if (this.panSmashTicks > 0 && --this.panSmashTicks == 0 && this.panUsesRemaining <= 0)
            this.f_19804_.m_135381_(PAN_VISIBLE, false);

        // Transformation phases take over the whole tick.
        if (this.getFinalTransformationPhase() == 1 || this.getFinalTransformationPhase() == 2
                || this.getFinalTransformationPhase() == 4) {
            this.tickFinalTransformation(level); return;
        }

        // This jump check runs before the devour and placement branches return, which is why it
        // excludes them itself.
        if (this.m_20096_() && this.f_19862_ && !this.m_21573_().m_26571_() && !this.isDevouring()
                && this.placingTrapTicks <= 0) this.m_21569_().m_24901_();

        if (this.isDevouring()) { this.tickDevour(level); return; }
        if (this.yarnFleeTicks > 0) { this.tickYarnFlee(level); return; }
        if (this.spikeFleeTicks > 0) { this.tickSpikeFlee(level); return; }
        // Stun multiplies horizontal motion by 0.82 each tick, so a knockback keeps about 0.82^10
        // ≈ 14% of its speed after ten ticks.
        if (this.spikeStunTicks > 0) {
            this.spikeStunTicks--;
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_20256_(this.m_20184_().m_82542_(0.82D, 1.0D, 0.82D));
            return;
        }
        // During the fury cinematic the delay freezes the cat; afterwards it chases its owned
        // Jerry, and the block returns even with no Jerry, so no later mode runs while the
        // cinematic flag is set.
        if (this.spikeFuryCinematic) {
            if (this.spikeFuryDelayTicks > 0) {
                this.spikeFuryDelayTicks--;
                this.m_6710_(null);
                this.m_21573_().m_26573_();
                return;
            }
            final JerryAmigoEntity jerry = this.findOwnedJerry(level);
            if (jerry != null && jerry.m_6084_()) {
                this.maintainStablePursuit(jerry, 1.72D);
                this.tickAntiStuckObstacleBreaking(level);
            }
            return;
        }
        // Corrupted form: chase the nearest unflattened Spike beyond squared distance 7.3 (about
        // 2.7 blocks) and smash within it when the 100-tick cooldown is over; with no such Spike
        // the tick falls through to the later modes.
        if (this.isCorruptedForm()) {
            if (this.corruptedSpikeSmashCooldown > 0) this.corruptedSpikeSmashCooldown--;
            final SpikeGuardianEntity spike = this.findLivingSpike(level);
            if (spike != null && !spike.isFlattened()) {
                this.m_6710_(spike);
                if (this.m_20280_(spike) > 7.3D) this.m_21573_().m_5624_(spike, 1.72D);
                else if (this.corruptedSpikeSmashCooldown <= 0) this.smashSpike(spike);
                this.tickAntiStuckObstacleBreaking(level);
                return;
            }
        }

        // The forge intro comes before the preparation countdown, so preparation ticks are not
        // spent while the intro plays.
        if (this.finalForgeIntroTicks > 0 && !this.finalBattle) {
            this.tickFinalForgeIntro(level);
            return;
        }
        // Retaliation is counted down here as well because the ordinary retaliation branch further
        // down is never reached during preparation; findFinalPursuitTarget then prefers the angry
        // player.
        if (this.finalPreparationTicks > 0 && !this.finalBattle) {
            this.finalPreparationTicks--;
            if (this.angryPlayerTicks > 0) this.angryPlayerTicks--;
            else this.angryPlayer = null;
            final ServerPlayer player = this.findFinalPursuitTarget(level);
            if (player != null && player.m_6084_() && !player.m_7500_() && !player.m_5833_()) {
                this.maintainStablePursuit(player, 1.55D);
                this.tickAntiStuckObstacleBreaking(level);
            } else {
                this.m_6710_(null);
                this.m_21573_().m_26573_();
            }
            return;
        }

        // When the final Jerry is gone or dead the duel flag clears and the tick continues into
        // the ordinary modes below.
        if (this.finalBattle) {
            final Entity entity = this.finalJerryId == null ? null : level.m_8791_(this.finalJerryId);
            if (entity instanceof JerryAmigoEntity jerry && jerry.m_6084_()) {
                this.maintainStablePursuit(jerry, 1.68D);
                this.tickAntiStuckObstacleBreaking(level);
                return;
            }
            this.finalBattle = false;
        }

        // Triad minigame: charge at the owner once charging is enabled, otherwise stand and face
        // the owner. Both paths return, so nothing below runs for a triad cat.
        if (this.dayTriadMinigame) {
            final Entity owner = this.huntOwner == null ? null : level.m_46003_(this.huntOwner);
            if (this.dayTriadCharging && owner instanceof ServerPlayer player && player.m_6084_()) {
                // Fixed-speed charge instead of the generic pursuit helper.
                this.forceDayTriadChargeStep(player);
            }
            else {
                this.m_6710_(null);
                this.m_21573_().m_26573_();
                if (owner != null) this.m_21563_().m_24960_(owner, 35.0F, 45.0F);
                this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            }
            return;
        }
        if (this.dayYarnMinigame) {
            // The day yarn minigame is scripted; normal pursuit and trap logic is skipped.
            this.m_6710_(null);
            final Entity jerryEntity = this.dayYarnJerryId == null ? null
                    : level.m_8791_(this.dayYarnJerryId);
            if (jerryEntity instanceof JerryAmigoEntity jerry && jerry.m_6084_()) {
                this.m_21563_().m_24960_(jerry, 50.0F, 50.0F);
                // In phase 0, close in on Jerry until within 2.5 blocks.
                if (this.dayYarnPhase == 0 && this.m_20280_(jerry) > 2.5D * 2.5D) {
                    this.m_21573_().m_5624_(jerry, 1.25D);
                } else {
                    this.m_21573_().m_26573_();
                }
            }
            return;
        }
        // dayAmbushTicks is a lifetime; at 0 the cat removes itself. Crossing and harmless scares
        // return here, but plain ambushes and destruction raids fall through after the decrement
        // into the stalking intro and hunting code.
        if (this.dayAmbushTicks > 0) {
            this.dayAmbushTicks--;
            if (this.dayAmbushTicks <= 0) {
                this.m_146870_();
                return;
            }
            if (this.dayCrossingScare && this.dayCrossingDestination != null) {
                this.m_6710_(null);
                this.m_21573_().m_26519_(this.dayCrossingDestination.f_82479_,
                        this.dayCrossingDestination.f_82480_, this.dayCrossingDestination.f_82481_, 1.72D);
                if (this.f_19862_ && this.m_20096_()) this.m_21569_().m_24901_();
                // In a 52-tick crossing the neck crack fires once, 24 ticks in, when the counter
                // reads 28.
                if (this.dayAmbushTicks == 28) {
                    this.triggerAnim(CONTROLLER, "neck_crack");
                    this.playBoneCrackCue();
                }
                return;
            }
            if (this.harmlessDayScare) {
                this.m_6710_(null);
                this.m_21573_().m_26573_();
                this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
                final Player watcher = this.huntOwner == null ? null : level.m_46003_(this.huntOwner);
                if (watcher != null) this.m_21563_().m_24960_(watcher, 90.0F, 90.0F);
                return;
            }
        }
        // The cameo is a lifetime counted only after the outcome stare ends; at 0 the cat removes
        // itself, otherwise the tick continues into normal hunting.
        if (this.missionCameoTicks > 0 && this.missionOutcomeTicks <= 0) {
            this.missionCameoTicks--;
            if (this.missionCameoTicks <= 0) { this.m_146870_(); return; }
        }
        // 60-tick stare at the player, then a cameo chase of the owned Jerry started at 0.86, or
        // immediate removal when no living Jerry is found.
        if (this.missionOutcomeTicks > 0) {
            this.missionOutcomeTicks--;
            this.m_6710_(null); this.m_21573_().m_26573_();
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            final Player player = this.missionOutcomePlayer == null ? null : level.m_46003_(this.missionOutcomePlayer);
            if (player != null) this.m_21563_().m_24960_(player, 40.0F, 40.0F);
            if (this.missionOutcomeTicks <= 0) {
                this.f_19804_.m_135381_(STALKING_INTRO, false);
                final JerryAmigoEntity jerry = this.findOwnedJerry(level);
                if (jerry != null && jerry.m_6084_()) {
                    this.missionCameoTicks = this.missionOutcomeRescued ? 220 : 300;
                    this.m_6710_(jerry);
                    this.m_21573_().m_5624_(jerry, 0.86D);
                    GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_RETALIATION_GROWL.get(), SoundSource.HOSTILE, 1.35F, 0.82F);
                } else this.m_146870_();
            }
            return;
        }
        // After a trap release the cat waits facing Jerry and re-targets it only on the tick the
        // delay reaches 0, giving the mouse a 50-tick head start.
        if (this.trapEscapeDelayTicks > 0) {
            this.trapEscapeDelayTicks--;
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            final JerryAmigoEntity jerry = this.findOwnedJerry(level);
            if (jerry != null) this.m_21563_().m_24960_(jerry, 30.0F, 30.0F);
            if (this.trapEscapeDelayTicks == 0 && jerry != null && jerry.m_6084_()) this.m_6710_(jerry);
            return;
        }
        // Intro freeze: the cat watches its Jerry, or in a harmless day scare the watching owner,
        // where a direct look plays a neck crack and cuts the remaining wait to at most 44 ticks.
        // When the wait ends only non-harmless intros target the Jerry.
        if (this.isStalkingIntro()) {
            this.m_6710_(null);
            this.m_21573_().m_26573_();
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            LivingEntity watchedTarget = this.findOwnedJerry(level);
            if (this.harmlessDayScare && this.huntOwner != null) {
                final Player watcher = level.m_46003_(this.huntOwner);
                if (watcher != null) {
                    watchedTarget = watcher;
                    if (!this.stalkerGazeCrackTriggered && this.isPlayerLookingDirectly(watcher)) {
                        this.stalkerGazeCrackTriggered = true;
                        this.triggerAnim(CONTROLLER, "neck_crack");
                        this.playBoneCrackCue();
                        this.stalkingTicks = Math.min(this.stalkingTicks, 44);
                    }
                }
            }
            if (watchedTarget != null) this.m_21563_().m_24960_(watchedTarget, 30.0F, 30.0F);
            if (--this.stalkingTicks <= 0) {
                this.stalkingTicks = 0;
                this.f_19804_.m_135381_(STALKING_INTRO, false);
                if (!this.harmlessDayScare && watchedTarget instanceof JerryAmigoEntity jerry)
                    this.m_6710_(jerry);
            }
            return;
        }
        // Trap placement freezes the cat for its 25 ticks; obstacle breaking then uses whatever
        // target the previous tick left, before retaliation or prey selection changes it.
        if (this.placingTrapTicks > 0) { this.tickPlaceTrap(level); return; }
        this.tickAntiStuckObstacleBreaking(level);
        // Retaliation wins over all prey while it lasts; a player who can no longer be chased ends
        // it at once and the tick continues to prey selection.
        if (this.angryPlayerTicks > 0 && this.angryPlayer != null) {
            this.angryPlayerTicks--;
            final Player player = level.m_46003_(this.angryPlayer);
            if (player != null && player.m_6084_() && !player.m_5833_() && !player.m_7500_()) {
                this.maintainStablePursuit(player, 1.68D);
                return;
            }
            this.angryPlayerTicks = 0; this.angryPlayer = null;
        }
        // findPreferredMousePrey returns only non-gray mice, so gray mice are never chased from
        // here.
        final JerryAmigoEntity priorityJerry = this.findPreferredMousePrey(level);
        // While its trap exists the cat stands watching the caught entity, or the trap itself when
        // nothing is caught or the caught id does not resolve.
        if (this.trapAmbush) {
            final TrampaQuesoEntity trap = this.getActiveTrap(level);
            if (trap != null) {
                this.m_6710_(null);
                this.m_21573_().m_26573_();
                this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
                final Entity watched = trap.getTrappedEntityId() >= 0
                        ? level.m_6815_(trap.getTrappedEntityId()) : trap;
                this.m_21563_().m_24960_(watched == null ? trap : watched, 30.0F, 30.0F);
                return;
            }
            // A trap that no longer resolves ends the ambush and hunting resumes in this same
            // tick.
            this.trapAmbush = false; this.activeTrapId = null;
        }
        // A mouse whose m_20202_ is a Player redirects the chase to that player, provided the
        // player can be chased; getCarriedJerry is the matching lookup from the player's side.
        final JerryAmigoEntity carriedJerry = priorityJerry != null ? priorityJerry : this.findOwnedJerry(level);
        if (carriedJerry != null && carriedJerry.m_20202_() instanceof Player carrier
                && carrier.m_6084_() && !carrier.m_7500_() && !carrier.m_5833_()) {
            this.maintainStablePursuit(carrier, 1.68D);
            return;
        }
        // Chase the mouse directly when it is not trapped.
        if (carriedJerry != null && !carriedJerry.isTrapped()) {
            this.maintainStablePursuit(carriedJerry, 1.68D);
            final double preyDistance = this.m_20280_(carriedJerry);
            // Within 12 blocks a night-hunting VARIANT_TOM with an unarmored Jerry and trap budget
            // left may stop to place a trap: every tenth tick trapCooldown drops by 10, and once
            // it is at or below 0 a trap starts only when the prey is farther than 6 blocks.
            // Example: a cooldown of 1800 needs 180 checks, 1800 ticks spent in this range.
            if (preyDistance <= 12.0D * 12.0D) {
                if (this.nightHunter && this.getCatVariant() == VARIANT_TOM && !carriedJerry.isArmored()
                        && this.trapsPlacedThisNight < this.maxTrapsThisNight() && this.f_19797_ % 10 == 0) {
                    this.trapCooldown -= 10;
                    if (this.trapCooldown <= 0 && preyDistance > 6.0D * 6.0D) {
                        this.beginPlaceTrap(carriedJerry);
                        return;
                    }
                }
                // Inside 12 blocks the branch returns even without a swing, so the owner-based
                // fallback below only runs for a Jerry farther away, a trapped one, or none.
                if (preyDistance <= CLOSE_WALL_ATTACK_RANGE_SQR && this.closeJerryAttackCooldown <= 0
                        && this.hasUnobstructedAttackPath(carriedJerry)) {
                    this.m_7327_(carriedJerry);
                    this.closeJerryAttackCooldown = 18;
                }
                return;
            }
        }
        // The rest runs only for night hunters with an owner and only every tenth tick; other
        // ticks end here with no new orders.
        if (!this.nightHunter || this.huntOwner == null || this.f_19797_ % 10 != 0) return;
        final JerryAmigoEntity closestJerry = this.findOwnedJerry(level);
        // Unlike the in-range branch above, this trap check has no minimum distance, so a far
        // Jerry can still trigger placement.
        if (this.getCatVariant() == VARIANT_TOM && closestJerry != null && !closestJerry.isArmored()
                && this.trapsPlacedThisNight < this.maxTrapsThisNight()) {
            this.trapCooldown -= 10;
            if (this.trapCooldown <= 0) { this.beginPlaceTrap(closestJerry); return; }
        }
        if (closestJerry != null) this.maintainStablePursuit(closestJerry, 1.68D);
        else { this.m_6710_(null); this.m_21573_().m_26573_(); }
    }

    /**
     * Shared chase step for mice and players. It targets the prey, tries a close swing, then stops
     * in reach, steers straight when the cached terrain probe is clear, follows rolling waypoints
     * beyond 12 blocks, or issues a throttled path request. The speed argument only raises the cap
     * on the distance-based speed.
     */
    private void maintainStablePursuit(final LivingEntity prey, final double speed) {
        final double distance = this.m_20280_(prey);
        // Speed by squared distance: beyond 12 blocks 1.18, beyond 6 blocks 1.0, otherwise 0.80,
        // or 0.72 after three hits on this prey.
        final double navigationSpeed = distance > 12.0D * 12.0D ? 1.18D
                : distance > 6.0D * 6.0D ? 1.0D
                : this.pursuitHitsOnTarget >= 3 ? 0.72D : 0.80D;
        // The cap is speed times 1.18 but never under 0.72; the lowest caller speed in this class,
        // 1.55, gives 1.829, above every distance value, so the distance value is used as is.
        final double maximumTomSpeed = Math.max(0.72D, speed * 1.18D);
        final double stableSpeed = Math.min(navigationSpeed, maximumTomSpeed);

        final UUID preyId = prey.m_20148_();
        // A new prey UUID clears all per-chase state, including the hit count, so the slower close
        // approach never carries over between targets.
        if (!preyId.equals(this.lastPursuitTargetId)) {
            this.lastPursuitTargetId = preyId;
            this.pursuitStallTicks = 0;
            this.pursuitRecoveryCooldown = 0;
            this.lastPursuitProbePosition = this.m_20182_();
            this.lastPursuitDestination = null;
            this.pursuitDetourTarget = null;
            this.pursuitDetourTicks = 0;
            this.pursuitPathRefreshTicks = 0;
            this.failedPursuitPathAttempts = 0;
            this.pursuitHitsOnTarget = 0;
        }

        this.m_6710_(prey);
        this.m_6858_(true);
        this.m_21563_().m_24960_(prey, 18.0F, 28.0F);
        // The swing is tried before any stop or path call; attemptStablePursuitAttack has its own
        // range, ray and cooldown checks.
        this.attemptStablePursuitAttack(prey);

        if (this.pursuitRecoveryCooldown > 0) this.pursuitRecoveryCooldown--;
        if (this.pursuitPathRefreshTicks > 0) this.pursuitPathRefreshTicks--;
        if (this.pursuitDetourTicks > 0) this.pursuitDetourTicks--;

        // Inside 2.1 blocks the cat stops and zeroes sideways motion so it holds position for the
        // next swing instead of overrunning the prey.
        if (distance <= CLOSE_WALL_ATTACK_RANGE_SQR) {
            this.m_21573_().m_26573_();
            this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
            this.pursuitStallTicks = 0;
            return;
        }

        final double horizontalDistance = Math.sqrt(horizontalDistanceSqr(this.m_20182_(), prey.m_20182_()));
        // With a clear and supported straight line the path is dropped and the prey position goes
        // straight to m_21566_ at the distance speed, skipping path search entirely.
        if (this.hasCachedDirectTerrain(prey)) {
            this.m_21573_().m_26573_();
            this.pursuitDetourTarget = null;
            this.pursuitDetourTicks = 0;
            this.failedPursuitPathAttempts = 0;
            this.m_21566_().m_6849_(prey.m_20185_(), prey.m_20186_(), prey.m_20189_(), stableSpeed);
            this.stabilizePursuitYaw(prey);
            if (this.f_19862_ && this.m_20096_()) this.m_21569_().m_24901_();
            this.pursuitStallTicks = 0;
            return;
        }
        // Beyond 12 horizontal blocks the rolling waypoints take over; if that helper stores no
        // waypoint the normal path logic below runs.
        if (horizontalDistance > 12.0D && this.followRollingGroundWaypoint(prey, stableSpeed)) return;
        this.pursuitDetourTarget = null;
        this.pursuitDetourTicks = 0;
        // Every fifth tick the position is compared with the last probe: moving less than 0.08
        // blocks (0.0064 squared) while more than 2 blocks away, as distance is squared, adds 5
        // stall ticks up to 40; otherwise 10 are removed.
        if (this.f_19797_ % 5 == 0) {
            final Vec3 current = this.m_20182_();
            final double movedSqr = this.lastPursuitProbePosition == null ? Double.MAX_VALUE
                    : current.m_82557_(this.lastPursuitProbePosition);
            if (distance > 4.0D && movedSqr < 0.0064D) this.pursuitStallTicks = Math.min(40, this.pursuitStallTicks + 5);
            else this.pursuitStallTicks = Math.max(0, this.pursuitStallTicks - 10);
            this.lastPursuitProbePosition = current;
        }

        // Path requests are throttled: at the start of a chase, when the prey has moved
        // more than four blocks from the last destination, or after a stall.
        final boolean needsInitialPath = distance > 4.0D
                && this.m_21573_().m_26571_()
                && this.pursuitPathRefreshTicks <= 0;
        // The prey counts as having moved when it is more than 4 horizontal blocks (16 squared)
        // from the last path destination, or when no destination is stored.
        final boolean preyChangedRoute = this.lastPursuitDestination == null
                || horizontalDistanceSqr(prey.m_20182_(), this.lastPursuitDestination) > 16.0D;
        final boolean needsMovingTargetRefresh = distance > 4.0D && preyChangedRoute && this.pursuitPathRefreshTicks <= 0;
        // Recovery needs 30 stall ticks, six stalled probes or about 30 ticks standing still, and
        // is rate-limited by its own cooldown and the refresh timer.
        final boolean needsRecovery = distance > 4.0D && this.pursuitStallTicks >= 30
                && this.pursuitRecoveryCooldown <= 0 && this.pursuitPathRefreshTicks <= 0;
        if (!needsInitialPath && !needsMovingTargetRefresh && !needsRecovery) {
            this.stabilizePursuitYaw(prey);
            return;
        }
        // A recovery stops the current path before asking for a new one.
        if (needsRecovery) this.m_21573_().m_26573_();
        // Path speed is capped at 0.82, so the distance values 1.18 and 1.0 are cut down while
        // 0.80 and 0.72 pass unchanged.
        final boolean pathAccepted = this.m_21573_().m_5624_(prey, Math.min(0.82D, stableSpeed));
        if (pathAccepted) {
            this.failedPursuitPathAttempts = 0;
            this.lastPursuitDestination = prey.m_20182_();
            this.pursuitPathRefreshTicks = 20;
        } else if (this.hasCachedDirectTerrain(prey)) {
            this.failedPursuitPathAttempts = 0;
            this.m_21566_().m_6849_(prey.m_20185_(), prey.m_20186_(), prey.m_20189_(), stableSpeed);
            this.pursuitPathRefreshTicks = 10;
        } else {
            // The wait grows with failures: after three it is 20 + 3 × 15 = 65 ticks, and the
            // count stops at 6, so the longest wait is 110 ticks.
            this.failedPursuitPathAttempts = Math.min(6, this.failedPursuitPathAttempts + 1);
            this.lastPursuitDestination = prey.m_20182_();
            // Back off longer after each rejected path search.
            this.pursuitPathRefreshTicks = 20 + this.failedPursuitPathAttempts * 15;
        }
        if (this.f_19862_ && this.m_20096_()) this.m_21569_().m_24901_();
        if (needsRecovery) this.pursuitStallTicks = 0;
        // Every request, accepted or not, blocks the next recovery for 10 ticks, or 24 right after
        // a recovery.
        this.pursuitRecoveryCooldown = needsRecovery ? 24 : 10;
        this.stabilizePursuitYaw(prey);
    }

    /**
     * Long-range pursuit through surface waypoints placed a few blocks toward the prey.
     * Returns true while a waypoint is being followed.
     */
    private boolean followRollingGroundWaypoint(final LivingEntity prey, final double navigationSpeed) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return false;
        final Vec3 horizontal = prey.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        final double distance = horizontal.m_82553_();
        // At 12 horizontal blocks or less the helper declines, so the caller uses its normal path
        // logic.
        if (distance <= 12.0D || horizontal.m_82556_() < 1.0E-5D) return false;

        // Same stall probe as in maintainStablePursuit but with no distance condition and a cap of
        // 60.
        if (this.f_19797_ % 5 == 0) {
            final Vec3 current = this.m_20182_();
            final double movedSqr = this.lastPursuitProbePosition == null ? Double.MAX_VALUE
                    : current.m_82557_(this.lastPursuitProbePosition);
            this.pursuitStallTicks = movedSqr < 0.0064D ? Math.min(60, this.pursuitStallTicks + 5)
                    : Math.max(0, this.pursuitStallTicks - 10);
            this.lastPursuitProbePosition = current;
        }
        // A waypoint within 1.8 horizontal blocks (3.24 squared) counts as reached.
        final boolean waypointReached = this.pursuitDetourTarget != null
                && horizontalDistanceSqr(this.m_20182_(), this.pursuitDetourTarget) <= 3.24D;
        // The route ended early when the path is finished, the waypoint not reached, and at least
        // 24 of its 48 ticks have passed.
        final boolean routeEndedEarly = this.m_21573_().m_26571_()
                && this.pursuitDetourTarget != null && !waypointReached && this.pursuitDetourTicks <= 24;
        // A new waypoint is chosen when none exists, it was reached, its time ran out, the route
        // ended early, or 25 stall ticks built up.
        final boolean needsWaypoint = this.pursuitDetourTarget == null || waypointReached
                || this.pursuitDetourTicks <= 0 || routeEndedEarly || this.pursuitStallTicks >= 25;
        if (needsWaypoint) {
            final Vec3 direction = horizontal.m_82541_();
            // Stride is the distance minus 8, kept within 6 to 10: at 13 blocks it is 6, at 15 it
            // is 7, and at 30 it is 10, so the waypoint never passes the prey.
            final double stride = Math.min(10.0D, Math.max(6.0D, distance - 8.0D));
            final Vec3 desired = this.m_20182_().m_82549_(direction.m_82490_(stride));
            final BlockPos desiredBlock = BlockPos.m_274446_(desired);
            // The surface search runs only when m_46805_ accepts the desired block; otherwise no
            // surface point is used.
            final BlockPos safe = serverLevel.m_46805_(desiredBlock)
                    ? SafeSurfacePositioning.findSurface(serverLevel, this, desired.f_82479_,
                    desired.f_82481_, 0, 4, 10, false)
                    : null;
            // The surface point is centred on its block, pathed to at up to 0.86, and kept for 48
            // ticks.
            if (safe != null) {
                this.pursuitDetourTarget = new Vec3(safe.m_123341_() + 0.5D, safe.m_123342_(),
                        safe.m_123343_() + 0.5D);
                this.m_21573_().m_26573_();
                final boolean accepted = this.m_21573_().m_26519_(this.pursuitDetourTarget.f_82479_,
                        this.pursuitDetourTarget.f_82480_, this.pursuitDetourTarget.f_82481_,
                        Math.min(0.86D, navigationSpeed));
                // If that path is rejected but the direct line is clear, the cat steers at the
                // waypoint at up to 0.82 instead.
                if (!accepted && this.hasCachedDirectTerrain(prey)) {
                    this.m_21566_().m_6849_(this.pursuitDetourTarget.f_82479_,
                            this.pursuitDetourTarget.f_82480_, this.pursuitDetourTarget.f_82481_,
                            Math.min(0.82D, navigationSpeed));
                }
                this.pursuitDetourTicks = 48;
                this.pursuitStallTicks = 0;
            } else if (this.hasCachedDirectTerrain(prey)) {
                this.m_21573_().m_26573_();
                this.m_21566_().m_6849_(desired.f_82479_, this.m_20186_(), desired.f_82481_,
                        Math.min(0.78D, navigationSpeed));
                this.pursuitDetourTarget = desired;
                this.pursuitDetourTicks = 16;
            }
        }
        if (this.f_19862_ && this.m_20096_()) this.m_21569_().m_24901_();
        this.stabilizePursuitYaw(prey);
        // True while any waypoint is stored, which includes an older one left in place when a new
        // search found nothing.
        return this.pursuitDetourTarget != null;
    }

    private boolean isVisibleToAnyPlayer(final ServerLevel level) {
        for (final ServerPlayer player : level.m_6907_()) {
            if (player.m_6084_() && !player.m_5833_()
                    && this.m_20280_(player) <= 64.0D * 64.0D && player.m_142582_(this)) return true;
        }
        return false;
    }

    /**
     * Eases the yaw toward a heading: current horizontal motion when its squared speed is above
     * 0.0025 (0.05 per tick), otherwise the direction to the prey. The angle is blended with
     * factor 0.22 through Mth.m_14189_, so the turn spreads over several ticks; the angle formula
     * matches faceForCinematic.
     */
    private void stabilizePursuitYaw(final LivingEntity prey) {
        Vec3 motion = this.m_20184_().m_82542_(1.0D, 0.0D, 1.0D);
        final Vec3 heading = motion.m_82556_() > 0.0025D
                ? motion : prey.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        // With no motion and the prey on the same spot, the yaw is left alone.
        if (heading.m_82556_() < 1.0E-5D) return;
        final float wantedYaw = (float) (Mth.m_14136_(heading.f_82481_, heading.f_82479_)
                * 57.2957763671875D) - 90.0F;
        final float stableYaw = Mth.m_14189_(0.22F, this.m_146908_(), wantedYaw);
        this.m_146922_(stableYaw);
        this.f_20883_ = stableYaw;
        this.f_20884_ = stableYaw;
    }

    /**
     * Tests whether walking straight at the prey works: up to 4 blocks out, every 0.65 blocks,
     * each sample must pass the m_6425_ test at body height and find a block 0.1 or 1.1 below that
     * is sturdy on top. A prey with m_20072_ fails at once; when this cat lacks m_20096_ or has
     * m_20072_, the line passes unsampled.
     */
    private boolean hasSafeDirectTerrain(final LivingEntity prey) {
        if (prey.m_20072_()) return false;
        if (!this.m_20096_() || this.m_20072_()) return true;
        final Vec3 horizontal = prey.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        final double length = Math.min(4.0D, horizontal.m_82553_());
        if (length < 0.35D) return true;
        final Vec3 direction = horizontal.m_82541_();
        // Example: a 4-block line gives ceil(4 / 0.65) = 7 samples at 0.65, 1.3 … 3.9 and finally
        // 4.0, where the last step is clamped to the length.
        final int samples = Math.max(1, Mth.m_14165_(length / 0.65D));
        for (int sample = 1; sample <= samples; sample++) {
            final double step = Math.min(length, sample * 0.65D);
            final double x = this.m_20185_() + direction.f_82479_ * step;
            final double z = this.m_20189_() + direction.f_82481_ * step;
            if (!this.m_9236_().m_6425_(BlockPos.m_274561_(x, this.m_20186_(), z)).m_76178_()) return false;

            // A solid floor right below or one block lower counts as support.
            boolean supported = false;
            for (final double down : new double[]{0.10D, 1.10D}) {
                final BlockPos floor = BlockPos.m_274561_(x, this.m_20186_() - down, z);
                if (this.m_9236_().m_6425_(floor).m_76178_()
                        && this.m_9236_().m_8055_(floor).m_60783_(this.m_9236_(), floor, Direction.UP)) {
                    supported = true;
                    break;
                }
            }
            if (!supported) return false;
        }
        return true;
    }

    /**
     * Combined probe cached per target for 10 game ticks: within 32 horizontal blocks, a
     * block-free ray, and supported terrain. A different target UUID forces a new probe, so for a
     * steady chase the raycast and sampling run at most once per 10 ticks.
     */
    private boolean hasCachedDirectTerrain(final LivingEntity prey) {
        final long now = this.m_9236_().m_46467_();
        final UUID targetId = prey.m_20148_();
        if (!targetId.equals(this.cachedDirectTerrainTargetId) || now >= this.nextDirectTerrainProbeGameTime) {
            this.cachedDirectTerrainTargetId = targetId;
            this.cachedDirectTerrainClear = horizontalDistanceSqr(this.m_20182_(), prey.m_20182_()) <= 32.0D * 32.0D
                    && this.hasUnobstructedAttackPath(prey) && this.hasSafeDirectTerrain(prey);
            this.nextDirectTerrainProbeGameTime = now + 10L;
        }
        return this.cachedDirectTerrainClear;
    }

    /**
     * Chooses a side-step spot 2.25, 3.0 or 3.75 blocks to either side of the line to the prey,
     * preferring spots with a clear ray to the prey, then the one nearest it. The widening stops
     * once a clear-ray spot is found, and the cat steers there directly for 45 ticks.
     */
    private boolean beginPursuitDetour(final LivingEntity prey) {
        Vec3 forward = prey.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (forward.m_82556_() < 1.0E-5D) return false;
        forward = forward.m_82541_();
        // side is the forward vector turned a quarter turn in the horizontal plane.
        final Vec3 side = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        Vec3 best = null;
        boolean bestSeesPrey = false;
        double bestDistance = Double.MAX_VALUE;
        for (final double clearance : new double[]{2.25D, 3.0D, 3.75D}) {
            for (final double sign : new double[]{-1.0D, 1.0D}) {
                final Vec3 candidate = this.findSafeDetourPosition(
                        this.m_20182_().m_82549_(side.m_82490_(clearance * sign)));
                if (candidate == null) continue;
                final boolean seesPrey = this.hasUnobstructedPathFrom(candidate, prey);
                final double candidateDistance = candidate.m_82557_(prey.m_20182_());
                // The first found spot is taken, a clear-ray spot replaces a blocked one, and
                // among equals the nearer one wins.
                if (best == null || (seesPrey && !bestSeesPrey)
                        || (seesPrey == bestSeesPrey && candidateDistance < bestDistance)) {
                    best = candidate; bestSeesPrey = seesPrey; bestDistance = candidateDistance;
                }
            }
            if (bestSeesPrey) break;
        }
        if (best == null) return false;
        this.pursuitDetourTarget = best;
        this.pursuitDetourTicks = 45;
        this.lastPursuitDestination = null;
        this.m_21573_().m_26573_();
        this.m_21566_().m_6849_(best.f_82479_, best.f_82480_, best.f_82481_, 0.82D);
        return true;
    }

    /**
     * Tries the candidate at the same height, one block up, then one down, and returns the first
     * where the moved bounding box passes m_45756_ and the block 0.1 below is sturdy on its top
     * face.
     */
    @Nullable
    private Vec3 findSafeDetourPosition(final Vec3 horizontalCandidate) {
        for (final double verticalOffset : new double[]{0.0D, 1.0D, -1.0D}) {
            final Vec3 candidate = horizontalCandidate.m_82520_(0.0D, verticalOffset, 0.0D);
            final Vec3 shift = candidate.m_82546_(this.m_20182_());
            if (!this.m_9236_().m_45756_(this, this.m_20191_().m_82383_(shift))) continue;
            final BlockPos support = BlockPos.m_274561_(candidate.f_82479_, candidate.f_82480_ - 0.1D,
                    candidate.f_82481_);
            if (this.m_9236_().m_8055_(support).m_60783_(this.m_9236_(), support, Direction.UP)) return candidate;
        }
        return null;
    }

    /**
     * Same ray test as hasUnobstructedAttackPath but from a hypothetical standing point: the ray's
     * start height is the target centre's height clamped into an m_20206_-tall column, 0.15 inside
     * its ends.
     */
    private boolean hasUnobstructedPathFrom(final Vec3 origin, final Entity target) {
        final Vec3 targetCenter = target.m_20191_().m_82399_();
        final Vec3 rayOrigin = new Vec3(origin.f_82479_,
                Mth.m_14008_(targetCenter.f_82480_, origin.f_82480_ + 0.15D,
                        origin.f_82480_ + this.m_20206_() - 0.15D),
                origin.f_82481_);
        return this.m_9236_().m_45547_(new ClipContext(rayOrigin, targetCenter,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Ignores height so climbing or falling prey does not inflate distances; kept squared to avoid
     * a square root.
     */
    private static double horizontalDistanceSqr(final Vec3 first, final Vec3 second) {
        final double dx = first.f_82479_ - second.f_82479_;
        final double dz = first.f_82481_ - second.f_82481_;
        return dx * dx + dz * dz;
    }

    /**
     * Swings only at a living, not removed prey within 2.1 blocks along a clear ray, skipping
     * players for whom m_7500_ or m_5833_ holds; the 18-tick cooldown is set only when m_7327_
     * reports success.
     */
    private void attemptStablePursuitAttack(final LivingEntity prey) {
        if (this.closeJerryAttackCooldown > 0 || !prey.m_6084_() || prey.m_213877_()
                || prey instanceof Player player && (player.m_7500_() || player.m_5833_())) return;
        if (this.m_20280_(prey) <= CLOSE_WALL_ATTACK_RANGE_SQR
                && this.hasUnobstructedAttackPath(prey) && this.m_7327_(prey))
            this.closeJerryAttackCooldown = 18;
    }

    /**
     * Periodic purr every 720 ticks while Tom is actively hunting, plus the cursed theme
     * every 2600 ticks during night hunts.
     */
    private void tickNearbyTheme(final ServerLevel level) {
        if (this.nearbyThemeCooldown > 0) this.nearbyThemeCooldown--;
        if (this.nightThemeCooldown > 0) this.nightThemeCooldown--;
        // With no players in the level nothing plays, though the cooldowns above still count down.
        if (level.m_6907_().isEmpty()) return;

        // Only an actively hunting VARIANT_TOM plays the purr; the night theme below additionally
        // needs a night hunt.
        final boolean activeTom = this.getCatVariant() == VARIANT_TOM && !this.harmlessDayScare
                && (this.nightHunter || this.finalPreparationTicks > 0 || this.finalBattle
                || this.spikeFuryCinematic || this.isCorruptedForm() || this.dayDestructionRaid);
        if (!activeTom) return;

        if (this.nearbyThemeCooldown <= 0) {
            GlobalSoundPlayback.broadcast(level, ModSounds.TOM_CREEPY_PURR.get(),
                    SoundSource.HOSTILE, 1.5F, 1.0F);
            this.nearbyThemeCooldown = 720;
        }
        if (this.nightHunter && this.nightThemeCooldown <= 0) {
            GlobalSoundPlayback.broadcast(level, ModSounds.FUSION_CURSED_THEME.get(), SoundSource.HOSTILE, 0.46F, 0.96F);
            this.nightThemeCooldown = 2_600;
        }
    }

    /**
     * Night eyes ambush. While running, each cat stares at its player for the first 600 of its 720
     * ticks and charges during the last 120. The trigger lines every eligible night-hunting cat
     * within 384 blocks along each axis in a row 24 blocks ahead of the player, 4.5 blocks apart,
     * and starts each one's ambush.
     */
    private boolean tickNightEyesAmbush(final ServerLevel level) {
        if (this.nightEyesAmbushTicks > 0) {
            final Player player = this.nightEyesAmbushTargetId == null ? null : level.m_46003_(this.nightEyesAmbushTargetId);
            // A missing or dead player ends the ambush, and this tick is still consumed.
            if (player == null || !player.m_6084_()) {
                this.nightEyesAmbushTicks = 0;
                this.nightEyesAmbushTargetId = null;
                this.nightEyesCharging = false;
                this.m_6710_(null);
                this.m_21573_().m_26573_();
                return true;
            }
            this.nightEyesAmbushTicks--;
            this.m_21563_().m_24960_(player, 90.0F, 90.0F);
            if (this.nightEyesAmbushTicks > 120) {
                this.m_6710_(null);
                this.m_21573_().m_26573_();
                this.m_6858_(false);
                this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
                this.faceForCinematic(player);
                return true;
            }
            // The first charging tick enables sprint, plays the sprint clip and sends one camera
            // shake to the level.
            if (!this.nightEyesCharging) {
                this.nightEyesCharging = true;
                this.m_6858_(true);
                this.triggerAnim(CONTROLLER, "sprinting");
                ModNetwork.sendToLevel(level, new CameraShakePacket(10, 1.15F));
            }
            this.m_6710_(player);
            this.maintainStablePursuit(player, 2.04D);
            this.tickAntiStuckObstacleBreaking(level);
            // The charge ends within 2.5 blocks or when time runs out; the method returns true
            // either way for this tick.
            if (this.m_20280_(player) <= 2.5D * 2.5D || this.nightEyesAmbushTicks <= 0) {
                this.nightEyesAmbushTicks = 0;
                this.nightEyesAmbushTargetId = null;
                this.nightEyesCharging = false;
                this.m_6710_(null);
                this.m_21573_().m_26573_();
            }
            return true;
        }

        // Only a stage-two-or-later VARIANT_TOM night hunter outside any scene or scripted event
        // can trigger; other variants still join as lined-up cats.
        if (this.getCatVariant() != VARIANT_TOM || !this.nightHunter || this.huntStage < 2
                || this.isStalkingIntro() || this.isDevouring() || this.trapAmbush
                || this.placingTrapTicks > 0 || this.yarnFleeTicks > 0 || this.spikeFuryCinematic
                || GameEvents.isScriptedEventRunning(level)) return false;
        // The cooldown counts down only while the trigger is allowed, so it pauses during scenes.
        if (this.nightEyesAmbushCooldown > 0) {
            this.nightEyesAmbushCooldown--;
            return false;
        }
        // With no target player the trigger retries after 400 ticks.
        final ServerPlayer player = this.findFinalPursuitTarget(level);
        if (player == null) {
            this.nightEyesAmbushCooldown = 400;
            return false;
        }
        // The search normally includes this cat and takes cats of any variant, skipping devouring
        // or squashed ones.
        final List<TomMalditoEntity> cats = level.m_6443_(TomMalditoEntity.class,
                this.m_20191_().m_82400_(384.0D), candidate -> candidate.m_6084_() && candidate.nightHunter
                        && !candidate.isDevouring() && !candidate.isCartoonSquashed());
        // Sorting by variant fixes the order along the row, VARIANT_TOM first.
        cats.sort(Comparator.comparingInt(TomMalditoEntity::getCatVariant));
        if (cats.isEmpty()) {
            this.nightEyesAmbushCooldown = 600;
            return false;
        }

        // A view with no horizontal part falls back to a fixed +z direction.
        Vec3 forward = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (forward.m_82556_() < 0.001D) forward = new Vec3(0.0D, 0.0D, 1.0D);
        forward = forward.m_82541_();
        final Vec3 lateral = new Vec3(-forward.f_82481_, 0.0D, forward.f_82479_);
        int placed = 0;
        for (int index = 0; index < cats.size(); index++) {
            final TomMalditoEntity cat = cats.get(index);
            // Offsets are centred on the player's line: with three cats they are −4.5, 0 and 4.5
            // blocks; with two, −2.25 and 2.25.
            final double side = (index - (cats.size() - 1) * 0.5D) * 4.5D;
            final Vec3 point = player.m_20182_().m_82549_(forward.m_82490_(24.0D)).m_82549_(lateral.m_82490_(side));
            // A cat with no surface point is skipped and keeps its current state.
            final BlockPos safe = SafeSurfacePositioning.findSurface(level, cat, point.f_82479_, point.f_82481_,
                    0, 10, 48, false);
            if (safe == null) continue;
            cat.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(), safe.m_123343_() + 0.5D,
                    player.m_146908_() + 180.0F, 0.0F);
            cat.nightEyesAmbushTargetId = player.m_20148_();
            cat.nightEyesAmbushTicks = 720;
            cat.nightEyesCharging = false;
            cat.m_6710_(null);
            cat.m_21573_().m_26573_();
            cat.triggerAnim(CONTROLLER, "stalking");
            cat.faceForCinematic(player);
            placed++;
        }
        // Only the triggering cat's cooldown is reset; the others are held by their own running
        // ambush ticks, which skip their trigger.
        this.nightEyesAmbushCooldown = 2_400 + ModRandom.nextInt(1_201);
        // If no cat could be placed nothing visible happens and the method reports false.
        if (placed <= 0) return false;
        ModNetwork.sendToLevel(level, new HorrorAtmospherePacket(760, 0.88F));
        GlobalSoundPlayback.broadcast(level, ModSounds.FUSION_CURSED_THEME.get(),
                SoundSource.HOSTILE, 0.82F, 0.91F);
        return true;
    }

    private void tickPursuitScream(final ServerLevel level) {
        if (this.pursuitScreamCooldown > 0) this.pursuitScreamCooldown--;
    }

    /**
     * Harmless stalker scare: Tom appears ahead of the player, watches, then briefly shows
     * up right in front of them before returning to where he stood.
     */
    private boolean tickAmbientStalkerScare(final ServerLevel level) {
        // Face stage: frozen until the countdown ends, then moved back to scareReturnPosition when
        // one was stored, and given a fresh cooldown. setDayFaceScare starts here with no return
        // position, so that cat stays where it appeared.
        if (this.faceJumpscareTicks > 0) {
            final Player player = this.scarePlayerId == null ? null : level.m_46003_(this.scarePlayerId);
            this.m_6710_(null); this.m_21573_().m_26573_(); this.m_20256_(Vec3.f_82478_);
            if (player != null) this.m_21563_().m_24960_(player, 90.0F, 90.0F);
            if (--this.faceJumpscareTicks <= 0) {
                if (this.scareReturnPosition != null) this.m_7678_(this.scareReturnPosition.f_82479_,
                        this.scareReturnPosition.f_82480_, this.scareReturnPosition.f_82481_, this.m_146908_(), 0.0F);
                this.scareReturnPosition = null;
                this.scarePlayerId = null;
                this.ambientStalkerCooldown = 1_200 + ModRandom.nextInt(1_001);
            }
            return true;
        }

        // Watch stage of up to 70 ticks; a direct look plays a neck crack once and cuts the wait
        // to at most 34 ticks.
        if (this.stalkerWatchTicks > 0) {
            final Player player = this.scarePlayerId == null ? null : level.m_46003_(this.scarePlayerId);
            this.m_6710_(null); this.m_21573_().m_26573_(); this.m_20256_(Vec3.f_82478_);
            // If the player is gone the scare aborts with a 900-tick cooldown and returns false,
            // so the rest of m_8024_ runs this tick.
            if (player == null || !player.m_6084_()) {
                this.stalkerWatchTicks = 0; this.scarePlayerId = null;
                this.ambientStalkerCooldown = 900;
                return false;
            }
            this.m_21563_().m_24960_(player, 90.0F, 90.0F);
            if (!this.stalkerGazeCrackTriggered && this.isPlayerLookingDirectly(player)) {
                this.stalkerGazeCrackTriggered = true;
                this.triggerAnim(CONTROLLER, "neck_crack");
                this.playBoneCrackCue();
                this.stalkerWatchTicks = Math.min(this.stalkerWatchTicks, 34);
            }
            // At the end the cat jumps 2.15 blocks in front of the player at the player's height,
            // facing back, for 18 ticks.
            if (--this.stalkerWatchTicks <= 0) {
                Vec3 look = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
                if (look.m_82556_() < 0.001D) look = new Vec3(0.0D, 0.0D, 1.0D);
                look = look.m_82541_();
                final Vec3 destination = player.m_20182_().m_82549_(look.m_82490_(2.15D));
                // Only appear in front of the player if Tom's box fits there.
                final Vec3 movement = destination.m_82546_(this.m_20182_());
                // A blocked destination cancels the face stage and waits 800 ticks before the next
                // attempt.
                if (!level.m_45756_(this, this.m_20191_().m_82383_(movement))) {
                    this.ambientStalkerCooldown = 800; this.scarePlayerId = null; return true;
                }
                this.scareReturnPosition = this.m_20182_();
                this.m_7678_(destination.f_82479_, player.m_20186_(), destination.f_82481_,
                        player.m_146908_() + 180.0F, 0.0F);
                this.triggerAnim(CONTROLLER, "face_jumpscare"); this.faceJumpscareTicks = 18;
                this.stalkerGazeCrackTriggered = false;
                GlobalSoundPlayback.broadcast(level, ModSounds.TOM_BONE_CRACK.get(), SoundSource.HOSTILE, 1.35F, 0.78F);
            }
            return true;
        }

        // Trigger: needs a stage-two-or-later night hunt outside every scene or scripted event;
        // the cooldown only counts down while allowed.
        if (!this.nightHunter || this.huntStage < 2 || this.isStalkingIntro() || this.isDevouring()
                || this.trapAmbush || this.placingTrapTicks > 0 || this.yarnFleeTicks > 0
                || this.spikeFuryCinematic || GameEvents.isScriptedEventRunning(level)) return false;
        if (this.ambientStalkerCooldown > 0) { this.ambientStalkerCooldown--; return false; }
        final ServerPlayer player = this.findFinalPursuitTarget(level);
        if (player == null) { this.ambientStalkerCooldown = 400; return false; }
        Vec3 look = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (look.m_82556_() < 0.001D) look = new Vec3(0.0D, 0.0D, 1.0D);
        look = look.m_82541_();
        // The cat appears on the surface about 20 blocks along the player's view; no surface point
        // means a 500-tick retry.
        final BlockPos distant = SafeSurfacePositioning.findSurface(level, this, player.m_20185_() + look.f_82479_ * 20.0D,
                player.m_20189_() + look.f_82481_ * 20.0D, 0, 8, 40, false);
        if (distant == null) { this.ambientStalkerCooldown = 500; return false; }
        this.m_7678_(distant.m_123341_() + 0.5D, distant.m_123342_(), distant.m_123343_() + 0.5D,
                player.m_146908_() + 180.0F, 0.0F);
        this.scarePlayerId = player.m_20148_();
        this.stalkerWatchTicks = 70;
        this.stalkerGazeCrackTriggered = false;
        this.triggerAnim(CONTROLLER, "stalking"); this.playStalkerAppearanceCue();
        return true;
    }

    /**
     * Scripted scare: Tom waits until the hunt owner looks straight at him, pauses, then
     * appears right in front of the player, snaps his jaw and is removed.
     */
    private boolean tickAuthoredEventSevenScare(final ServerLevel level) {
        if (!this.authoredEventSevenScare) return false;
        final Player player = this.huntOwner == null ? null : level.m_46003_(this.huntOwner);
        this.m_6710_(null); this.m_21573_().m_26573_(); this.m_20256_(Vec3.f_82478_);
        // A missing or dead owner removes the cat at once.
        if (player == null || !player.m_6084_()) { this.m_146870_(); return true; }

        this.m_21563_().m_24960_(player, 90.0F, 90.0F);
        this.faceForCinematic(player);
        // Phase 0 has no timeout: the cat waits, facing the owner, until isPlayerLookingDirectly
        // passes.
        if (this.authoredEventSevenPhase == 0) {
            if (this.isPlayerLookingDirectly(player)) {
                this.authoredEventSevenPhase = 1;
                this.authoredEventSevenTicks = 60;
                GlobalSoundPlayback.broadcast(level, ModSounds.TOM_PREDATOR_SCREECH.get(),
                        SoundSource.HOSTILE, 1.05F, 0.84F);
            }
            return true;
        }
        // Phase 1 waits 60 ticks after the look, then moves the cat 1.55 blocks in front of the
        // player along the player's view.
        if (this.authoredEventSevenPhase == 1) {
            if (--this.authoredEventSevenTicks > 0) return true;
            Vec3 look = player.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
            if (look.m_82556_() < 0.001D) look = new Vec3(0.0D, 0.0D, 1.0D);
            look = look.m_82541_();
            final Vec3 facePoint = player.m_20182_().m_82549_(look.m_82490_(1.55D));
            this.m_7678_(facePoint.f_82479_, player.m_20186_(), facePoint.f_82481_,
                    player.m_146908_() + 180.0F, 0.0F);
            // These two settings, the same pair passThroughDayTriadTarget sets, stay in place
            // until the removal 22 ticks later.
            this.m_20242_(true);
            this.f_19794_ = true;
            this.faceForCinematic(player);
            this.triggerAnim(CONTROLLER, "face_jumpscare");
            GlobalSoundPlayback.broadcast(level, ModSounds.TOM_PREDATOR_SCREECH.get(),
                    SoundSource.HOSTILE, 1.28F, 0.92F);
            this.playBoneCrackCue();
            ModNetwork.sendToLevel(level, new CameraShakePacket(14, 1.75F));
            this.authoredEventSevenPhase = 2;
            this.authoredEventSevenTicks = 22;
            return true;
        }
        // The jaw snap plays when the counter reads 12, the eleventh tick of phase 2, and the cat
        // is removed when the counter reaches 0 after 22 ticks.
        if (this.authoredEventSevenPhase == 2) {
            if (this.authoredEventSevenTicks == 12) {
                GlobalSoundPlayback.broadcast(level, ModSounds.TOM_JAW_SNAP.get(),
                        SoundSource.HOSTILE, 1.45F, 0.92F);
            }
            if (--this.authoredEventSevenTicks <= 0) this.m_146870_();
            return true;
        }
        return true;
    }

    /**
     * The focus point is 72% up the cat's m_20206_ height; the player's m_20252_ direction must be
     * within about 13.6 degrees of it (dot product 0.972) and m_142582_ must pass.
     */
    private boolean isPlayerLookingDirectly(final Player player) {
        final Vec3 eye = player.m_146892_();
        final Vec3 focus = this.m_20182_().m_82520_(0.0D, this.m_20206_() * 0.72D, 0.0D);
        final Vec3 towardTom = focus.m_82546_(eye);
        // An eye at the focus point counts as looking, which also avoids normalising a zero
        // vector.
        if (towardTom.m_82556_() < 0.001D) return true;
        final double alignment = player.m_20252_(1.0F).m_82541_().m_82526_(towardTom.m_82541_());
        // Narrow view cone plus line of sight.
        return alignment >= 0.972D && player.m_142582_(this);
    }

    private void playBoneCrackCue() {
        if (this.m_9236_() instanceof ServerLevel level)
            GlobalSoundPlayback.broadcast(level, ModSounds.TOM_BONE_CRACK.get(), SoundSource.HOSTILE, 1.45F, 1.0F);
    }

    public void playStalkerAppearanceCue() {
        if (this.m_9236_() instanceof ServerLevel level)
            GlobalSoundPlayback.broadcast(level, ModSounds.TOM_RETALIATION_GROWL.get(),
                    SoundSource.HOSTILE, 1.16F, 0.70F);
    }

    /**
     * All three sound hooks return null, so the cat's sounds come only from the explicit
     * GlobalSoundPlayback broadcasts.
     */
    @Nullable
    @Override protected SoundEvent m_7515_() { return null; }
    @Nullable
    @Override protected SoundEvent m_7975_(final DamageSource damageSource) { return null; }
    @Nullable
    @Override protected SoundEvent m_5592_() { return null; }
    @Override public int m_8100_() { return 85; }
    @Override public float m_6100_() { return 0.42F + ModRandom.nextFloat() * 0.1F; }
    @Override protected float m_6121_() { return 1.35F; }
    @Override public boolean m_6785_(final double distanceToClosestPlayer) { return false; }

    /**
     * One controller with a 3-tick transition: movementAnimation supplies the loop each frame, and
     * triggerAnim can start any named clip on it.
     */
    @Override
    public void registerControllers(final AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, CONTROLLER, 3, this::movementAnimation)
                .triggerableAnim("idle", IDLE)
                .triggerableAnim("stalking", STALKING)
                .triggerableAnim("running", RUNNING)
                .triggerableAnim("sprinting", SPRINTING)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("place_trap", PLACE_TRAP)
                .triggerableAnim("devour", DEVOUR)
                .triggerableAnim("ground_devour", GROUND_DEVOUR)
                .triggerableAnim("neck_crack", NECK_CRACK)
                .triggerableAnim("pan_smash", PAN_SMASH)
                .triggerableAnim("cartoon_squashed", CARTOON_SQUASHED)
                .triggerableAnim("cartoon_recover", CARTOON_RECOVER)
                .triggerableAnim("face_jumpscare", FACE_JUMPSCARE));
    }

    /**
     * Priority: squashed pose, then stalking intro, then moving, then idle. Moving uses RUNNING
     * only when the cat has no target and no final, fury or corrupted mode is active; otherwise
     * SPRINTING.
     */
    private PlayState movementAnimation(final AnimationState<TomMalditoEntity> state) {
        if (this.f_19804_.m_135370_(CARTOON_SQUASHED_POSE))
            return state.setAndContinue(CARTOON_SQUASHED);
        if (this.isStalkingIntro()) return state.setAndContinue(STALKING);
        if (state.isMoving()) {
            return state.setAndContinue(this.m_5448_() == null && !this.isCorruptedForm()
                    && !this.finalBattle && this.finalPreparationTicks <= 0
                    && !this.spikeFuryCinematic ? RUNNING : SPRINTING);
        }
        return state.setAndContinue(IDLE);
    }

    /**
     * Stage 1 by default.
     */
    public void setNightHunter(final UUID owner) {
        this.setNightHunter(owner, 1);
    }

    /**
     * Puts the cat into a night hunt of stage 1 to 3 (clamped): clears corrupted form and day
     * flags, starts a 100-tick stalking intro, resets trap, scare and theme timers, and rewrites
     * speed and damage as stage value times variant factor. Example: stage 3 SOMBRA gets speed
     * 0.5152 × 1.08 ≈ 0.5564 and damage 14.8 × 0.95 = 14.06.
     */
    public void setNightHunter(final UUID owner, final int stage) {
        this.f_19804_.m_135381_(CORRUPTED_FORM, false);
        this.nightHunter = true;
        this.harmlessDayScare = false;
        this.dayDestructionRaid = false;
        this.huntOwner = owner;
        this.angryPlayer = null;
        this.angryPlayerTicks = 0;
        this.huntStage = Mth.m_14045_(stage, 1, 3);
        this.stalkingTicks = 100;
        this.trapCooldown = this.huntStage == 1 ? 1800 : this.huntStage == 2 ? 2_200 : 1_800; this.firstTrapPlaced = false; this.trapsPlacedThisNight = 0;
        // Only a stage-two VARIANT_TOM carries the pan, with three uses spent by obstacle breaks;
        // the pan shows from the start when it has uses.
        this.panUsesRemaining = this.huntStage == 2 && this.getCatVariant() == VARIANT_TOM ? 3 : 0;
        this.panSmashTicks = 0; this.f_19804_.m_135381_(PAN_VISIBLE, this.panUsesRemaining > 0);
        // Stage 1 gets Integer.MAX_VALUE cooldowns, but the scare methods reject stage 1 before
        // touching them, so they never count down.
        this.ambientStalkerCooldown = this.huntStage >= 2 ? 700 + ModRandom.nextInt(501) : Integer.MAX_VALUE;
        // Zero theme cooldowns make the purr and the night theme play on the first active tick.
        this.nearbyThemeCooldown = 0;
        this.nightThemeCooldown = 0;
        this.nightEyesAmbushCooldown = this.huntStage >= 2 ? 1_200 + ModRandom.nextInt(801) : Integer.MAX_VALUE;
        this.nightEyesAmbushTicks = 0;
        this.nightEyesAmbushTargetId = null;
        this.nightEyesCharging = false;
        this.f_19804_.m_135381_(STALKING_INTRO, true);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        if (this.m_21051_(Attributes.f_22279_) != null) {
            final double stageSpeed = this.huntStage == 1 ? 0.3808D : this.huntStage == 2 ? 0.4368D : 0.5152D;
            final double variantSpeed = this.getCatVariant() == VARIANT_SOMBRA ? 1.08D : this.getCatVariant() == VARIANT_OXIDO ? 1.03D : 1.0D;
            this.m_21051_(Attributes.f_22279_).m_22100_(stageSpeed * variantSpeed);
        }
        if (this.m_21051_(Attributes.f_22281_) != null) {
            final double stageDamage = this.huntStage == 1 ? 10.8D : this.huntStage == 2 ? 12.8D : 14.8D;
            final double variantDamage = this.getCatVariant() == VARIANT_SOMBRA ? 0.95D : this.getCatVariant() == VARIANT_OXIDO ? 1.15D : 1.0D;
            this.m_21051_(Attributes.f_22281_).m_22100_(stageDamage * variantDamage);
        }
        this.m_21530_();
    }

    /**
     * A 500-tick daytime ambush with a 60-tick intro, after which the cat chases its Jerry through
     * the ordinary prey code until the lifetime removes it. The stage is clamped to 2..3, but the
     * speed uses the raw argument: 3 or more gives 0.5376, lower values 0.4592.
     */
    public void setDayAmbush(final UUID owner, final JerryAmigoEntity jerry, final int stage) {
        this.nightHunter = false;
        this.huntOwner = owner;
        this.huntStage = Mth.m_14045_(stage, 2, 3);
        this.dayAmbushTicks = 500;
        this.harmlessDayScare = false;
        this.dayDestructionRaid = false;
        this.stalkingTicks = 60;
        this.f_19804_.m_135381_(STALKING_INTRO, true);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        if (this.m_21051_(Attributes.f_22279_) != null)
            this.m_21051_(Attributes.f_22279_).m_22100_(stage >= 3 ? 0.5376D : 0.4592D);
        this.m_21530_();
    }

    /**
     * Harmless sighting: a 300-tick watch-only appearance; the harmless day branch of m_8024_
     * holds it still facing the owner until the lifetime removes it.
     */
    public void setDaySighting(final UUID owner) {
        this.nightHunter = false;
        this.huntOwner = owner;
        this.dayAmbushTicks = 300;
        this.harmlessDayScare = true;
        this.dayDestructionRaid = false;
        this.stalkingTicks = 300;
        this.f_19804_.m_135381_(STALKING_INTRO, true);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_21530_(); this.stalkerGazeCrackTriggered = false;
        this.triggerAnim(CONTROLLER, "stalking"); this.playStalkerAppearanceCue();
    }

    /**
     * Starts the authored event seven scare; harmlessDayScare refuses attacks, and a
     * dayAmbushTicks of 0 keeps the day-ambush code inactive.
     */
    public void setAuthoredEventSevenScare(final UUID owner) {
        this.nightHunter = false; this.huntOwner = owner; this.harmlessDayScare = true;
        this.dayDestructionRaid = false; this.dayAmbushTicks = 0; this.stalkingTicks = 0;
        this.f_19804_.m_135381_(STALKING_INTRO, false);
        this.authoredEventSevenScare = true; this.authoredEventSevenPhase = 0;
        this.authoredEventSevenTicks = 0;
        this.m_6710_(null); this.m_21573_().m_26573_(); this.m_21530_();
        this.triggerAnim(CONTROLLER, "stalking"); this.playStalkerAppearanceCue();
    }

    /**
     * Face scare: the 12 face ticks run first in the stalker-scare stage, and the 18-tick day
     * lifetime only counts down after them because that branch comes later in m_8024_, so the cat
     * stays about 30 ticks and never moves back since no return position is stored.
     */
    public void setDayFaceScare(final UUID owner) {
        this.nightHunter = false; this.huntOwner = owner; this.dayAmbushTicks = 18;
        this.harmlessDayScare = true; this.dayDestructionRaid = false; this.stalkingTicks = 0;
        this.f_19804_.m_135381_(STALKING_INTRO, false); this.scarePlayerId = owner;
        this.scareReturnPosition = null; this.faceJumpscareTicks = 12;
        this.m_6710_(null); this.m_21573_().m_26573_(); this.m_21530_();
        this.triggerAnim(CONTROLLER, "face_jumpscare"); this.playStalkerAppearanceCue();
    }

    /**
     * Crossing scare: the cat sprints to the destination and is removed after 52 ticks.
     */
    public void setDayCrossingScare(final UUID owner, final Vec3 destination) {
        this.nightHunter = false; this.huntOwner = owner; this.dayAmbushTicks = 52;
        this.harmlessDayScare = false; this.dayDestructionRaid = false;
        this.dayCrossingScare = true; this.dayCrossingDestination = destination;
        this.stalkingTicks = 0; this.f_19804_.m_135381_(STALKING_INTRO, false);
        this.m_6710_(null); this.m_21573_().m_26573_(); this.m_21530_();
        this.triggerAnim(CONTROLLER, "sprinting"); this.playStalkerAppearanceCue();
    }

    /**
     * Short daytime raid during which Tom may break any breakable obstacle in his way.
     */
    public void setDayDestructionRaid(final UUID owner, @Nullable final JerryAmigoEntity jerry, final int ticks) {
        this.nightHunter = false; this.huntOwner = owner; this.huntStage = 3;
        // Raid lifetime is clamped to 200..320 ticks: 150 becomes 200 and 500 becomes 320.
        // dayDestructionRaid lets canBreakFragileObstacle accept any block it does not refuse
        // outright.
        this.dayAmbushTicks = Mth.m_14045_(ticks, 200, 320);
        this.harmlessDayScare = false; this.dayDestructionRaid = true;
        this.stalkingTicks = 24; this.f_19804_.m_135381_(STALKING_INTRO, true);
        this.m_6710_(null); this.m_21573_().m_26573_();
        if (this.m_21051_(Attributes.f_22279_) != null)
            this.m_21051_(Attributes.f_22279_).m_22100_(0.5376D);
        this.m_21530_(); this.playStalkerAppearanceCue();
    }

    /**
     * Mission outcome after a trap, ignored on the client or without a player. A rescued mouse
     * gives a 0.4816 chase speed, otherwise 0.5376.
     */
    public void beginMissionTrapOutcome(@Nullable final ServerPlayer player, final boolean rescued) {
        if (this.m_9236_().m_5776_() || player == null) return;
        this.nightHunter = false;
        this.huntOwner = player.m_20148_();
        this.missionOutcomePlayer = player.m_20148_();
        this.missionOutcomeRescued = rescued;
        this.missionOutcomeTicks = 60;
        this.missionCameoTicks = 0;
        this.trapAmbush = false;
        this.activeTrapId = null;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.f_19804_.m_135381_(STALKING_INTRO, true);
        this.triggerAnim(CONTROLLER, "stalking");
        if (this.m_21051_(Attributes.f_22279_) != null) {
            this.m_21051_(Attributes.f_22279_).m_22100_(rescued ? 0.4816D : 0.5376D);
        }
        this.playAppearanceScream();
    }

    public void playAppearanceScream() {}

    public void repelWithYarn(final Player player) {
        if (this.m_9236_().m_5776_() || player == null || this.isDevouring()) return;
        this.yarnUser = player.m_20148_();
        this.yarnFleeTicks = 1_200;
        this.angryPlayer = null;
        this.angryPlayerTicks = 0;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
    }

    /**
     * Starts a 1200-tick distraction by the given ball, dropping retaliation and any trap ambush;
     * ignored on the client, while devouring, or with a null argument.
     */
    public void distractWithYarn(final YarnBallProjectile ball, final Player player) {
        if (this.m_9236_().m_5776_() || ball == null || player == null || this.isDevouring()) return;
        this.yarnBallId = ball.m_20148_();
        this.yarnUser = player.m_20148_();
        this.yarnFleeTicks = 1_200;
        this.angryPlayer = null;
        this.angryPlayerTicks = 0;
        this.trapAmbush = false;
        this.activeTrapId = null;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
    }

    /**
     * Follows the ball at 1.45, asking for a new path every 8 ticks or when the path is done, and
     * swats it every 24 ticks once within 1.5 blocks. A ball that is gone ends the flee at once.
     */
    private void tickYarnFlee(final ServerLevel level) {
        this.yarnFleeTicks--;
        this.m_6710_(null);
        final Entity ballEntity = this.yarnBallId == null ? null : level.m_8791_(this.yarnBallId);
        if (ballEntity instanceof YarnBallProjectile ball && ball.m_6084_()) {
            this.m_21563_().m_24960_(ball, 50.0F, 50.0F);
            if (this.m_20280_(ball) > 1.5D * 1.5D) {
                if (this.f_19797_ % 8 == 0 || this.m_21573_().m_26571_()) {
                    this.m_21573_().m_5624_(ball, 1.45D);
                }
            } else {
                this.m_21573_().m_26573_();
                if (this.f_19797_ % 24 == 0) {
                    this.triggerAnim(CONTROLLER, "attack");
                    GlobalSoundPlayback.broadcast(level, SoundEvents.f_12641_,
                            SoundSource.HOSTILE, 0.8F, 1.1F);
                }
            }
        } else {
            this.yarnFleeTicks = 0;
        }
        // At the end the ball is consumed if it still exists, trapCooldown is raised to at least
        // 300, and a finished day yarn minigame removes the cat.
        if (this.yarnFleeTicks <= 0) {
            if (ballEntity instanceof YarnBallProjectile consumedBall) consumedBall.consumeByTom();
            this.yarnBallId = null;
            this.yarnUser = null;
            this.trapCooldown = Math.max(this.trapCooldown, 300);
            if (this.discardWhenYarnEnds) this.m_146870_();
        }
    }

    public boolean isYarnDistracted() { return this.yarnFleeTicks > 0 && this.yarnBallId != null; }

    /**
     * Day yarn setup; the cat stays in the scripted branch of m_8024_ until finishDayYarnMinigame.
     */
    public void setDayYarnMinigame(final UUID ownerId, final UUID jerryId) {
        this.nightHunter = false;
        this.huntOwner = ownerId;
        this.dayYarnJerryId = jerryId;
        this.dayYarnPhase = 0;
        this.dayYarnMinigame = true;
        this.m_6710_(null);
        this.f_19804_.m_135381_(STALKING_INTRO, false);
        this.m_21530_();
    }

    public void setDayYarnPhase(final int phase) { this.dayYarnPhase = phase; }

    /**
     * The cat is not removed here; it goes once its yarn flee ends, through discardWhenYarnEnds.
     */
    public void finishDayYarnMinigame() {
        this.dayYarnMinigame = false;
        this.dayYarnJerryId = null;
        this.discardWhenYarnEnds = true;
    }

    public void setDayTriadMinigame(final UUID ownerId, final UUID jerryId) {
        this.nightHunter = false;
        this.harmlessDayScare = false;
        this.dayDestructionRaid = false;
        this.huntOwner = ownerId;
        this.dayTriadJerryId = jerryId;
        this.dayTriadMinigame = true;
        this.dayTriadDefeated = false;
        this.dayTriadCharging = false;
        this.stalkingTicks = 0;
        this.f_19804_.m_135381_(STALKING_INTRO, false);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_21530_(); this.triggerAnim(CONTROLLER, "stalking"); this.playStalkerAppearanceCue();
    }
    /**
     * Starts the charge at the given player with speed 0.92 and a launch of 1.2 horizontally and
     * 0.24 upward toward them; later ticks steer through forceDayTriadChargeStep.
     */
    public void beginDayTriadCharge(final UUID playerId) {
        if (!this.dayTriadMinigame || this.m_9236_().m_5776_()) return;
        this.huntOwner = playerId;
        this.dayTriadCharging = true;
        if (this.m_21051_(Attributes.f_22279_) != null)
            this.m_21051_(Attributes.f_22279_).m_22100_(0.92D);
        this.m_6858_(true);
        this.triggerAnim(CONTROLLER, "sprinting");
        final Entity target = this.m_9236_() instanceof ServerLevel serverLevel
                ? serverLevel.m_46003_(playerId) : null;
        if (target != null) {
            final Vec3 lunge = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
            if (lunge.m_82556_() > 0.001D) {
                final Vec3 direction = lunge.m_82541_();
                this.m_20334_(direction.f_82479_ * 1.2D, 0.24D, direction.f_82481_ * 1.2D);
            }
        }
    }

    private void forceDayTriadChargeStep(final ServerPlayer player) {
        // Steer straight at the player through the move control at a fixed speed.
        this.m_6710_(player);
        this.m_6858_(true);
        this.m_21573_().m_26573_();
        this.m_21566_().m_6849_(player.m_20185_(), player.m_20186_(), player.m_20189_(), 1.42D);
        this.stabilizePursuitYaw(player);
        if (this.f_19862_ && this.m_20096_()) this.m_21569_().m_24901_();
    }

    /**
     * Moves Tom through and just past the player with collisions and gravity off,
     * keeping his charge velocity.
     */
    public void passThroughDayTriadTarget(final ServerPlayer player) {
        Vec3 direction = player.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (direction.m_82556_() < 0.001D) direction = player.m_20154_();
        direction = direction.m_82542_(1.0D, 0.0D, 1.0D).m_82541_();
        // The cat ends 1.65 blocks beyond the player along the approach line, with a horizontal
        // motion of 0.85 in the same direction.
        final Vec3 beyond = player.m_20182_().m_82549_(direction.m_82490_(1.65D));
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_7678_(beyond.f_82479_, player.m_20186_(), beyond.f_82481_, this.m_146908_(), 0.0F);
        this.m_20256_(direction.m_82490_(0.85D));
    }

    /**
     * Snaps every yaw field at once, unlike the gradual stabilizePursuitYaw, so scripted poses
     * face the target on the same tick.
     */
    public void faceForCinematic(@Nullable final Entity target) {
        if (target == null) return;
        final double dx = target.m_20185_() - this.m_20185_();
        final double dz = target.m_20189_() - this.m_20189_();
        if (dx * dx + dz * dz < 1.0E-5D) return;
        final float yaw = (float) (Mth.m_14136_(dz, dx) * 57.2957763671875D) - 90.0F;
        this.m_146922_(yaw);
        this.m_5616_(yaw);
        this.f_20883_ = yaw;
        this.f_20884_ = yaw;
    }

    /**
     * Finale strike on the gray mouse: a 12-tick attack lock and prepareForGroundDevour, with no
     * damage dealt here.
     */
    public void strikeGrayMouseForFinale(final JerryAmigoEntity gray) {
        if (gray == null || !gray.m_6084_() || this.m_9236_().m_5776_()) return;
        this.faceForCinematic(gray);
        this.triggerAnim(CONTROLLER, "attack");
        this.attackAnimationLockTicks = 12;
        GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_ORIGINAL_IMPACT.get(),
                SoundSource.HOSTILE, 1.65F, 0.72F);
        gray.prepareForGroundDevour();
    }

    public boolean isSpikeFlatHoldActive() {
        return this.spikeFlatHoldTicks > 0 && this.f_19804_.m_135370_(CARTOON_SQUASHED_POSE);
    }

    /**
     * Defeat squash of 45 ticks that ignores immunity; dayTriadDefeated makes repeated calls do
     * nothing.
     */
    public void markDayTriadDefeated() {
        if (!this.dayTriadMinigame || this.dayTriadDefeated) return;
        this.dayTriadDefeated = true;
        this.cartoonSquash(45, true);
    }

    public void finishDayTriadMinigame() {
        this.dayTriadMinigame = false;
        this.dayTriadCharging = false;
        this.dayTriadJerryId = null;
        this.m_146870_();
    }

    /**
     * Clears trap, day, mission and yarn state and refills health; the preparation lasts at least
     * 1 tick even for 0 or negative input and starts with the 92-tick forge intro.
     */
    public void setFinalPreparation(final UUID playerId, final UUID jerryId, final int ticks) {
        this.nightHunter = false;
        this.harmlessDayScare = false; this.dayDestructionRaid = false;
        this.huntOwner = playerId;
        this.finalJerryId = jerryId;
        this.finalPreparationTicks = Math.max(1, ticks);
        this.finalForgeIntroTicks = 92; this.finalForgeIntroPhase = 0;
        this.finalBattle = false;
        this.huntStage = 3;
        this.stalkingTicks = 0;
        this.trapAmbush = false;
        this.activeTrapId = null; this.pendingTrapJerryId = null; this.placingTrapTicks = 0; this.dayAmbushTicks = 0;
        this.missionOutcomeTicks = 0; this.missionCameoTicks = 0;
        this.dayYarnMinigame = false;
        this.dayYarnJerryId = null;
        this.yarnFleeTicks = 0;
        this.yarnBallId = null;
        this.discardWhenYarnEnds = false;
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(PRACTICALLY_IMMORTAL_HEALTH);
            this.m_21153_(this.m_21233_());
        }
        this.f_19804_.m_135381_(STALKING_INTRO, false);
        this.m_21530_();
    }

    /** Standing intro before the final preparation chase, with three neck cracks. */
    private void tickFinalForgeIntro(final ServerLevel level) {
        this.m_6710_(null); this.m_21573_().m_26573_(); this.m_6858_(false);
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        final ServerPlayer player = this.findFinalPursuitTarget(level);
        if (player != null) this.m_21563_().m_24960_(player, 12.0F, 20.0F);
        // The decrement sits in the first test so it runs every tick; cracks fire at 52, 31 and 12
        // remaining, that is 40, 61 and 80 ticks in, and the else-if chain plays at most one per
        // tick.
        if (--this.finalForgeIntroTicks <= 52 && this.finalForgeIntroPhase == 0) {
            this.finalForgeIntroPhase = 1;
            this.triggerAnim(CONTROLLER, "neck_crack"); this.playBoneCrackCue();
        } else if (this.finalForgeIntroTicks <= 31 && this.finalForgeIntroPhase == 1) {
            this.finalForgeIntroPhase = 2;
            this.triggerAnim(CONTROLLER, "neck_crack"); this.playBoneCrackCue();
        } else if (this.finalForgeIntroTicks <= 12 && this.finalForgeIntroPhase == 2) {
            this.finalForgeIntroPhase = 3;
            this.triggerAnim(CONTROLLER, "neck_crack"); this.playBoneCrackCue();
        }
        // Once the intro ends, the preparation chase in m_8024_ takes over on the next tick.
        if (this.finalForgeIntroTicks <= 0) {
            this.finalForgeIntroTicks = 0;
            this.nearbyThemeCooldown = 0; // Play the nearby theme right away.
        }
    }

    /**
     * Duel start: resets transformation and corrupted state, refills health, and sets speed
     * 0.5152, the stage-three VARIANT_TOM speed.
     */
    public void beginFinalBattle(final UUID playerId, final UUID jerryId) {
        this.nightHunter = false;
        this.harmlessDayScare = false; this.dayDestructionRaid = false;
        this.huntOwner = playerId;
        this.finalJerryId = jerryId;
        this.finalPreparationTicks = 0;
        this.finalBattle = true;
        this.f_19804_.m_135381_(FINAL_TRANSFORMATION_PHASE, 0); this.f_19804_.m_135381_(TRANSFORMATION_PROGRESS, 0);
        this.f_19804_.m_135381_(CORRUPTED_FORM, false);
        this.trapAmbush = false; this.activeTrapId = null; this.dayAmbushTicks = 0;
        this.missionOutcomeTicks = 0; this.missionCameoTicks = 0;
        this.discardWhenYarnEnds = false;
        this.m_6710_(null);
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(PRACTICALLY_IMMORTAL_HEALTH);
            this.m_21153_(this.m_21233_());
        }
        if (this.m_21051_(Attributes.f_22279_) != null)
            this.m_21051_(Attributes.f_22279_).m_22100_(0.5152D);
    }

    /**
     * Reaction to a duel hit: animation, a small knockback away from Jerry and a growl.
     * No damage is applied here.
     */
    public void receiveFinalDuelHit(final JerryAmigoEntity jerry) {
        if (this.m_9236_().m_5776_() || (!this.finalBattle && !this.spikeFuryCinematic) || jerry == null) return;
        this.triggerAnim(CONTROLLER, "neck_crack");
        Vec3 away = this.m_20182_().m_82546_(jerry.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (away.m_82556_() < 1.0E-3D) away = this.m_20154_().m_82490_(-1.0D);
        away = away.m_82541_().m_82490_(0.42D);
        // Knockback of 0.42 horizontally and 0.16 upward away from Jerry; when both stand on the
        // same spot the cat is pushed backward along its own view.
        this.m_20334_(away.f_82479_, 0.16D, away.f_82481_);
        this.f_19864_ = true;
        GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_RETALIATION_GROWL.get(),
                SoundSource.HOSTILE, 1.38F, 0.78F + ModRandom.nextFloat() * 0.12F);
    }

    public void beginFinalDefeatCinematic(@Nullable final JerryAmigoEntity jerry) {
        // Only starts from phase 0, so repeated calls during the sequence do nothing.
        if (this.m_9236_().m_5776_() || this.getFinalTransformationPhase() != 0) return;
        this.finalBattle = false; this.finalJerryId = jerry == null ? this.finalJerryId : jerry.m_20148_();
        this.m_6710_(null); this.m_21573_().m_26573_(); this.m_6858_(false);
        this.f_19804_.m_135381_(FINAL_TRANSFORMATION_PHASE, 1);
        this.f_19804_.m_135381_(TRANSFORMATION_PROGRESS, 0);
        // 54 ticks of fall, matching the 54 divisor in getDefeatFallProgress.
        this.finalTransformationTicks = 54;
        // Small backward tumble.
        final Vec3 backwards = this.m_20154_().m_82542_(-0.18D, 0.0D, -0.18D);
        this.m_20242_(false); this.m_6842_(false);
        this.m_20334_(backwards.f_82479_, 0.12D, backwards.f_82481_);
        this.f_19864_ = true;
        GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_DEATH.get(),
                SoundSource.HOSTILE, 1.65F, 0.66F);
    }

    /**
     * Runs each tick while the phase is 1, 2 or 4; target and path are cleared every tick.
     */
    private void tickFinalTransformation(final ServerLevel level) {
        this.m_6710_(null); this.m_21573_().m_26573_(); this.m_6858_(false);
        final int phase = this.getFinalTransformationPhase();
        if (phase == 2) {
            final ServerPlayer viewer = this.findFinalPursuitTarget(level);
            if (viewer != null) this.faceForCinematic(viewer);
        }
        // Phase 1 raises the progress once per tick, reaching 54 at its end, so
        // getDefeatFallProgress climbs from 0 to 1.
        if (phase == 1) {
            this.f_19804_.m_135381_(TRANSFORMATION_PROGRESS,
                    Math.min(60, this.f_19804_.m_135370_(TRANSFORMATION_PROGRESS) + 1));
            // The end of the fall switches to phase 4 with a 200-tick timer, zero motion and
            // m_20242_ and m_6842_ set.
            if (--this.finalTransformationTicks <= 0) {
                ModNetwork.sendToLevel(level, new CameraShakePacket(24, 3.8F));
                GlobalSoundPlayback.broadcast(level, ModSounds.CARTOON_BODY_IMPACT.get(),
                        SoundSource.HOSTILE, 1.9F, 0.58F);
                this.f_19804_.m_135381_(FINAL_TRANSFORMATION_PHASE, 4); // Hidden pause
                this.f_19804_.m_135381_(TRANSFORMATION_PROGRESS, 0);
                this.finalTransformationTicks = 200;
                this.m_20256_(Vec3.f_82478_);
                this.m_20242_(true); this.m_6842_(true);
            }
            return;
        }
        if (phase == 4) {
            // Stay hidden for the pause, then set the time to morning and reappear
            // about 20 blocks ahead of the owner in the corrupted form.
            this.m_20256_(Vec3.f_82478_);
            if (--this.finalTransformationTicks > 0) return;
            // Moves the clock to 1000 ticks into the current 24000-tick day: a day time of 37500
            // becomes 37500 − 13500 + 1000 = 25000.
            final long dayTime = level.m_46468_(); level.m_8615_(dayTime - Math.floorMod(dayTime, 24_000L) + 1_000L);
            final Player ownerPlayer = this.huntOwner == null ? null : level.m_46003_(this.huntOwner);
            final ServerPlayer owner = ownerPlayer instanceof ServerPlayer serverPlayer ? serverPlayer : null;
            // Without the owner online the first living player is used; with nobody alive the cat
            // reappears where it was hidden.
            final ServerPlayer fallback = owner != null ? owner : level.m_6907_().stream()
                    .filter(LivingEntity::m_6084_).findFirst().orElse(null);
            if (fallback != null) {
                Vec3 away = fallback.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
                if (away.m_82556_() < 0.001D) away = new Vec3(0.0D, 0.0D, 1.0D);
                away = away.m_82541_();
                final BlockPos safe = SafeSurfacePositioning.findSurface(level, this,
                        fallback.m_20185_() + away.f_82479_ * 20.0D,
                        fallback.m_20189_() + away.f_82481_ * 20.0D, 0, 12, 48, false);
                // With no surface point the cat also stays at its hidden position.
                if (safe != null) this.m_7678_(safe.m_123341_() + 0.5D, safe.m_123342_(),
                        safe.m_123343_() + 0.5D, fallback.m_146908_() + 180.0F, 0.0F);
                this.faceForCinematic(fallback);
            }
            this.f_19804_.m_135381_(FINAL_TRANSFORMATION_PHASE, 2);
            this.f_19804_.m_135381_(CORRUPTED_FORM, true);
            this.f_19804_.m_135381_(TRANSFORMATION_PROGRESS, 0);
            this.finalTransformationTicks = 80;
            this.m_20242_(false); this.m_6842_(false); this.m_6210_();
            GlobalSoundPlayback.broadcast(level, ModSounds.FUSION_CURSED_THEME.get(),
                    SoundSource.HOSTILE, 1.18F, 1.0F);
            ModNetwork.sendToLevel(level, new HorrorAtmospherePacket(300, 0.78F));
            return;
        }
        // Phase 2 lasts 80 ticks; progress climbs by one per tick but stops at 60, and neck cracks
        // with camera shakes mark progress 1, 21 and 41.
        final int progress = Math.min(60, this.f_19804_.m_135370_(TRANSFORMATION_PROGRESS) + 1);
        this.f_19804_.m_135381_(TRANSFORMATION_PROGRESS, progress);
        if (progress == 1 || progress == 21 || progress == 41) {
            this.triggerAnim(CONTROLLER, "neck_crack");
            this.playBoneCrackCue();
            ModNetwork.sendToLevel(level, new CameraShakePacket(12, 1.8F));
        }
        // Phase 3 ends the takeover, and GameEvents.markTomTransformed is told.
        if (--this.finalTransformationTicks <= 0) {
            this.f_19804_.m_135381_(FINAL_TRANSFORMATION_PHASE, 3);
            this.m_6210_();
            GameEvents.markTomTransformed(level, this);
        }
    }

    public boolean isFinalTransformationActive() {
        final int phase = this.getFinalTransformationPhase();
        return phase == 1 || phase == 2 || phase == 4;
    }

    public int getFinalTransformationPhase() {
        return this.f_19804_.m_135370_(FINAL_TRANSFORMATION_PHASE).intValue();
    }

    /** Transformation progress as a fraction of 60 ticks, capped at 1.4. */
    public float getTransformationProgress(final float partialTick) {
        return Mth.m_14036_((this.f_19804_.m_135370_(TRANSFORMATION_PROGRESS) + partialTick) / 60.0F, 0.0F, 1.4F);
    }

    /**
     * Only phase 1 reports a fall; progress runs over the 54 ticks of that phase, clamped to 1.
     */
    public float getDefeatFallProgress(final float partialTick) {
        return this.getFinalTransformationPhase() == 1
                ? Mth.m_14036_((this.f_19804_.m_135370_(TRANSFORMATION_PROGRESS) + partialTick) / 54.0F, 0.0F, 1.0F)
                : 0.0F;
    }

    /**
     * Starts the spike fury sequence: after a short delay Tom chases Jerry at high speed
     * with practically immortal health.
     */
    public void setSpikeFuryCinematic(@Nullable final UUID targetPlayerId, @Nullable final UUID jerryId) {
        this.nightHunter = false;
        this.huntOwner = targetPlayerId;
        this.finalJerryId = jerryId;
        this.finalPreparationTicks = 0; this.finalBattle = false;
        // 34-tick delay before the chase; also clears any flee, stun, pan and trap state.
        this.spikeFuryCinematic = true; this.spikeFuryDelayTicks = 34; this.spikeStunTicks = 0;
        this.spikeFleeFromId = null; this.spikeFleeTicks = 0;
        this.panUsesRemaining = 0; this.panSmashTicks = 0; this.f_19804_.m_135381_(PAN_VISIBLE, false);
        this.huntStage = 3; this.trapAmbush = false; this.activeTrapId = null;
        this.pendingTrapJerryId = null; this.placingTrapTicks = 0;
        this.stalkingTicks = 0;
        this.f_19804_.m_135381_(STALKING_INTRO, false);
        if (this.m_21051_(Attributes.f_22276_) != null) {
            this.m_21051_(Attributes.f_22276_).m_22100_(PRACTICALLY_IMMORTAL_HEALTH);
            this.m_21153_(this.m_21233_());
        }
        // Speed 0.576, above every setNightHunter speed for VARIANT_TOM.
        if (this.m_21051_(Attributes.f_22279_) != null)
            this.m_21051_(Attributes.f_22279_).m_22100_(0.576D);
        this.m_21530_();
        this.triggerAnim(CONTROLLER, "neck_crack");
    }

    /** Holds Tom still while the final cheese bait is set up. */
    public void holdForFinalCheeseBait() {
        // Reuses the fury delay as a 2400-tick freeze; isHoldingFinalCheeseBait is only true for
        // the first 1200 ticks, though the freeze lasts the full delay.
        this.spikeFuryCinematic = true;
        this.spikeFuryDelayTicks = 2_400;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
    }

    public boolean isHoldingFinalCheeseBait() {
        return this.spikeFuryCinematic && this.spikeFuryDelayTicks > 1_200;
    }

    public void setFinalCheeseVisible(final boolean visible) {
        this.f_19804_.m_135381_(FINAL_CHEESE_VISIBLE, visible);
    }

    public boolean isFinalCheeseVisible() { return this.f_19804_.m_135370_(FINAL_CHEESE_VISIBLE); }

    /** Cosmetic lightning strike and power-up after the gray mouse. */
    public void powerUpAfterGrayMouse() {
        if (this.m_9236_().m_5776_()) return;
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            final LightningBolt lightning = EntityType.f_20465_.m_20615_(serverLevel);
            if (lightning != null) {
                lightning.m_20219_(this.m_20182_());
                lightning.m_20874_(true);
                serverLevel.m_7967_(lightning);
            }
        }
        // Progress 84 maps to the 1.4 cap in getTransformationProgress.
        this.f_19804_.m_135381_(TRANSFORMATION_PROGRESS, 84);
        this.m_6210_();
        this.triggerAnim(CONTROLLER, "neck_crack");
        GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_RETALIATION_GROWL.get(),
                SoundSource.HOSTILE, 1.75F, 0.58F);
        if (this.m_9236_() instanceof ServerLevel serverLevel)
            ModNetwork.sendToLevel(serverLevel, new CameraShakePacket(20, 2.8F));
    }

    /**
     * Spike flee: cancels a devour first, then runs at least 40 ticks away from the Spike. The
     * 60-tick flat hold only applies while the cat is in the squashed pose. Because
     * spikeFuryCinematic is set with no delay, the fury chase takes over once the flee ends.
     */
    public void beginSpikeFlee(final SpikeGuardianEntity spike, final int ticks) {
        if (this.m_9236_().m_5776_() || spike == null) return;
        if (this.isDevouring()) this.interruptDevourBySpike(spike);
        this.spikeFuryCinematic = true; this.spikeFuryDelayTicks = 0; this.spikeStunTicks = 0;
        this.spikeFleeFromId = spike.m_20148_(); this.spikeFleeTicks = Math.max(40, ticks);
        this.spikeFlatHoldTicks = 60;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_6858_(true); // Sprint while fleeing.
        this.triggerAnim(CONTROLLER, "sprinting");
    }

    /**
     * Each tick the cat aims 18 blocks directly away from the Spike at 2.05, recomputing the point
     * as both move; a missing Spike uses the cat's own view direction.
     */
    private void tickSpikeFlee(final ServerLevel level) {
        this.spikeFleeTicks--;
        final Entity threat = this.spikeFleeFromId == null ? null : level.m_8791_(this.spikeFleeFromId);
        Vec3 away = threat == null ? this.m_20154_().m_82542_(1.0D, 0.0D, 1.0D)
                : this.m_20182_().m_82546_(threat.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        // A Spike at the same spot falls back to a direction built from the cat's own m_146908_
        // angle.
        if (away.m_82556_() < 0.001D) {
            away = new Vec3(-Math.sin(this.m_146908_() * 0.017453292F), 0.0D,
                    Math.cos(this.m_146908_() * 0.017453292F));
        }
        away = away.m_82541_();
        final Vec3 destination = this.m_20182_().m_82549_(away.m_82490_(18.0D));
        this.m_6710_(null);
        this.m_6858_(true);
        this.m_21573_().m_26519_(destination.f_82479_, destination.f_82480_, destination.f_82481_, 2.05D);
        if (this.f_19862_ && this.m_20096_()) this.m_21569_().m_24901_();
        if (this.spikeFleeTicks <= 0) {
            this.m_6858_(false);
            this.spikeFleeFromId = null;
        }
    }

    /**
     * Knockback away from the Spike: 1.15 horizontal and 0.28 up during the fury cinematic, 0.58
     * and 0.12 otherwise; the stun keeps the longer of the old and new durations.
     */
    public void repelBySpike(final SpikeGuardianEntity spike, final int ticks) {
        if (this.m_9236_().m_5776_() || spike == null) return;
        if (this.isDevouring()) this.interruptDevourBySpike(spike);
        this.spikeStunTicks = Math.max(this.spikeStunTicks, ticks);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        Vec3 away = this.m_20182_().m_82546_(spike.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (away.m_82556_() < 0.001D) away = new Vec3(0.0D, 0.0D, 1.0D);
        away = away.m_82541_().m_82490_(this.spikeFuryCinematic ? 1.15D : 0.58D);
        this.m_20334_(away.f_82479_, this.spikeFuryCinematic ? 0.28D : 0.12D, away.f_82481_);
        this.f_19864_ = true;
        this.triggerAnim(CONTROLLER, "neck_crack");
    }

    public boolean isCartoonSquashed() { return this.f_19804_.m_135370_(CARTOON_SQUASHED_POSE); }

    public boolean canBeCartoonSquashed() {
        return !this.isCartoonSquashed() && this.cartoonRecoverTicks <= 0
                && this.cartoonSquashImmunityTicks <= 0;
    }

    /**
     * Squash for at least 40 ticks; returns false on the client, or when immune unless
     * bypassImmunity is set. An ongoing devour is cancelled with its Jerry rescued, and any flee
     * or stun is cleared.
     */
    public boolean cartoonSquash(final int ticks, final boolean bypassImmunity) {
        if (this.m_9236_().m_5776_() || (!bypassImmunity && !this.canBeCartoonSquashed())) return false;
        if (this.isDevouring() && this.m_9236_() instanceof ServerLevel serverLevel) {
            final JerryAmigoEntity jerry = this.getDevourJerry(serverLevel);
            if (jerry != null) jerry.rescueFromGroundDevour();
            this.finishDevourState();
        }
        this.cartoonSquashTicks = Math.max(40, ticks);
        this.cartoonRecoverTicks = 0; this.spikeFleeTicks = 0; this.spikeStunTicks = 0;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20256_(Vec3.f_82478_);
        this.f_19804_.m_135381_(CARTOON_SQUASHED_POSE, true);
        this.m_6210_();
        this.triggerAnim(CONTROLLER, "cartoon_squashed");
        GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_ORIGINAL_IMPACT.get(),
                SoundSource.HOSTILE, 1.8F, 1.0F);
        return true;
    }

    /**
     * Keeps Tom's chunk force-loaded during an active pursuit while no non-spectator player
     * is within 128 blocks; the ticket is released otherwise.
     */
    private void updateHuntChunkTicket(final ServerLevel level) {
        // Modes that count as a pursuit needing the chunk ticket; harmless day scares never take
        // one.
        final boolean activePursuit = this.m_6084_() && !this.harmlessDayScare
                && (this.nightHunter || this.finalPreparationTicks > 0 || this.finalBattle
                || this.spikeFuryCinematic || this.isCorruptedForm() || this.missionOutcomeTicks > 0
                || this.dayDestructionRaid);
        if (!activePursuit) { this.releaseHuntChunkTicket(level); return; }
        // Any non-spectator player within 128 blocks makes the ticket unnecessary, so it is
        // released.
        final boolean naturallyTicking = level.m_6907_().stream().anyMatch(player ->
                !player.m_5833_() && player.m_20280_(this) <= 128.0D * 128.0D);
        if (naturallyTicking) { this.releaseHuntChunkTicket(level); return; }
        // Block coordinates shifted right by 4 give chunk coordinates: x 31 is chunk 1 and x −1 is
        // chunk −1.
        final int chunkX = this.m_20183_().m_123341_() >> 4;
        final int chunkZ = this.m_20183_().m_123343_() >> 4;
        // In the same chunk as the held ticket nothing changes; otherwise the old ticket is
        // released before the new chunk is forced.
        if (chunkX == this.forcedHuntChunkX && chunkZ == this.forcedHuntChunkZ) return;
        this.releaseHuntChunkTicket(level);
        ForgeChunkManager.forceChunk(level, "tomjerrycursed", this, chunkX, chunkZ, true, true);
        this.forcedHuntChunkX = chunkX;
        this.forcedHuntChunkZ = chunkZ;
    }

    private void releaseHuntChunkTicket(final ServerLevel level) {
        if (this.forcedHuntChunkX == Integer.MIN_VALUE) return;
        ForgeChunkManager.forceChunk(level, "tomjerrycursed", this, this.forcedHuntChunkX,
                this.forcedHuntChunkZ, false, true);
        this.forcedHuntChunkX = Integer.MIN_VALUE;
        this.forcedHuntChunkZ = Integer.MIN_VALUE;
    }

    @Override
    public void m_142687_(final Entity.RemovalReason reason) {
        // The ticket is released for every removal reason except the two unload reasons.
        final boolean savingUnload = reason == Entity.RemovalReason.UNLOADED_TO_CHUNK
                || reason == Entity.RemovalReason.UNLOADED_WITH_PLAYER;
        if (!savingUnload && this.m_9236_() instanceof ServerLevel level) this.releaseHuntChunkTicket(level);
        super.m_142687_(reason);
    }

    /**
     * Rescues the devoured Jerry, then applies a 70-tick spike repel.
     */
    public void interruptDevourBySpike(final SpikeGuardianEntity spike) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || !this.isDevouring()) return;
        final JerryAmigoEntity jerry = this.getDevourJerry(serverLevel);
        if (jerry != null) jerry.rescueFromGroundDevour();
        this.finishDevourState();
        this.repelBySpike(spike, 70);
    }

    public boolean isSpikeFuryCinematic() { return this.spikeFuryCinematic; }

    @Override
    public void m_6667_(final DamageSource source) {
        // Final defeat counts only during the duel and when the killing source is a Jerry; it is
        // computed before the superclass death handling runs.
        final boolean finalDefeat = this.finalBattle && source.m_7639_() instanceof JerryAmigoEntity;
        if (!this.m_9236_().m_5776_())
            GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_DEATH.get(), SoundSource.HOSTILE, 1.8F, 0.72F);
        super.m_6667_(source);
        if (finalDefeat && this.m_9236_() instanceof ServerLevel serverLevel) GameEvents.markTomDefeated(serverLevel);
    }

    public boolean isNightHunter() { return this.nightHunter; }
    /**
     * Clamping on read keeps any raw synced value inside 0..2.
     */
    public int getCatVariant() {
        return Mth.m_14045_(this.f_19804_.m_135370_(CAT_VARIANT), VARIANT_TOM, VARIANT_OXIDO);
    }

    public void setCatVariant(final int variant) {
        this.f_19804_.m_135381_(CAT_VARIANT, Mth.m_14045_(variant, VARIANT_TOM, VARIANT_OXIDO));
    }
    public boolean isPanVisible() { return this.f_19804_.m_135370_(PAN_VISIBLE); }
    public boolean isCorruptedForm() { return this.f_19804_.m_135370_(CORRUPTED_FORM); }

    /**
     * setNightHunter clears CORRUPTED_FORM, so the corrupted flags must be written after it; the
     * 70-tick intro overrides its 100, and corrupted form makes maxTrapsThisNight return 0.
     */
    public void setCorruptedGuardianHunter(final UUID owner) {
        this.setCatVariant(VARIANT_TOM);
        this.setNightHunter(owner, 3);
        this.f_19804_.m_135381_(CORRUPTED_FORM, true);
        this.f_19804_.m_135381_(FINAL_TRANSFORMATION_PHASE, 3);
        this.f_19804_.m_135381_(TRANSFORMATION_PROGRESS, 60);
        // 999 uses keep the pan visible after each smash timer runs out.
        this.panUsesRemaining = 999; this.f_19804_.m_135381_(PAN_VISIBLE, true);
        this.stalkingTicks = 70; this.f_19804_.m_135381_(STALKING_INTRO, true);
        if (this.m_21051_(Attributes.f_22279_) != null)
            this.m_21051_(Attributes.f_22279_).m_22100_(0.56D);
        if (this.m_21051_(Attributes.f_22281_) != null)
            this.m_21051_(Attributes.f_22281_).m_22100_(16.0D);
        this.m_21530_();
    }

    /**
     * At most one smash per 100 ticks: pan visible for a 28-tick smash and the Spike flattened for
     * 240.
     */
    public void smashSpike(final SpikeGuardianEntity spike) {
        if (this.m_9236_().m_5776_() || spike == null || spike.isFlattened()
                || this.corruptedSpikeSmashCooldown > 0) return;
        this.corruptedSpikeSmashCooldown = 100;
        this.panSmashTicks = 28; this.f_19804_.m_135381_(PAN_VISIBLE, true);
        this.triggerAnim(CONTROLLER, "pan_smash");
        this.m_21563_().m_24960_(spike, 60.0F, 60.0F);
        spike.flattenByTom(240);
    }

    /**
     * Ensures at least one use so the pan stays visible after the 40-tick preview ends.
     */
    public void previewPanSmash() {
        this.panUsesRemaining = Math.max(1, this.panUsesRemaining);
        this.panSmashTicks = 40;
        this.f_19804_.m_135381_(PAN_VISIBLE, true);
        this.triggerAnim(CONTROLLER, "pan_smash");
    }
    public boolean isFinalPreparationActive() { return this.finalPreparationTicks > 0 && !this.finalBattle; }
    public boolean isFinalBattleActive() { return this.finalBattle; }
    public UUID getHuntOwner() { return this.huntOwner; }

    public void focusCarrier(final Player player) { }

    public boolean isStalkingIntro() { return this.f_19804_.m_135370_(STALKING_INTRO); }
    public boolean isDevouring() { return this.f_19804_.m_135370_(DEVOURING); }

    /**
     * Refuses every target during harmless scares, stalking, trap ambush or yarn flee before
     * deferring to the superclass.
     */
    @Override
    public boolean m_6779_(final LivingEntity target) {
        return !this.harmlessDayScare && !this.isStalkingIntro() && !this.trapAmbush
                && this.yarnFleeTicks <= 0 && super.m_6779_(target);
    }

    public void setTrapAmbush(@Nullable final UUID owner, final UUID trapId, final JerryAmigoEntity jerry) {
        // The owner is optional; with one, the cat also becomes a night hunter for that owner.
        if (owner != null) { this.nightHunter = true; this.huntOwner = owner; }
        this.activeTrapId = trapId;
        this.trapAmbush = true;
        this.stalkingTicks = 0;
        this.f_19804_.m_135381_(STALKING_INTRO, false);
        this.m_6710_(null); // Watch the trap instead of targeting.
        this.m_21573_().m_26573_();
        this.m_21563_().m_24960_(jerry, 30.0F, 30.0F);
        this.m_21530_();
    }

    public void releaseTrapAmbush(@Nullable final JerryAmigoEntity jerry) {
        this.trapAmbush = false;
        this.activeTrapId = null;
        // Next trap after 1800 ticks plus a random ModRandom part; the 50-tick escape delay keeps
        // the cat facing Jerry before re-targeting it.
        this.trapCooldown = 1_800 + ModRandom.nextInt(1_201);
        this.trapEscapeDelayTicks = 50;
        this.m_6710_(null); // The escape delay above prevents an instant chase.
    }

    /**
     * Ends the trap ambush and beats the trapped Jerry, then leaves it targeted.
     */
    public void punishTrappedJerry(@Nullable final JerryAmigoEntity jerry) {
        this.trapAmbush = false;
        this.activeTrapId = null;
        if (jerry == null || !jerry.m_6084_()) return;
        // Up to four hits that never take Jerry below 1 health.
        for (int hit = 0; hit < 4 && jerry.m_6084_() && !(jerry.m_21223_() <= 1.0F); hit++) {
            this.triggerAnim(CONTROLLER, "attack");
            if (!this.hasUnobstructedAttackPath(jerry)) break;
            // Example, if each hit lands in full: a Jerry at 40 health takes 15, 15 and 9, ending
            // at 1. A blocked ray stops the loop after the swing animation.
            final float damage = Math.min(15.0F, jerry.m_21223_() - 1.0F);
            jerry.m_6469_(this.m_9236_().m_269111_().m_269333_(this), damage);
        }
        // A surviving Jerry ends at no more than a quarter of its m_21233_ value and never below
        // 1; one still at 40 of 40 after blocked hits drops to 10.
        if (jerry.m_6084_())
            jerry.m_21153_(Math.max(1.0F, Math.min(jerry.m_21223_(), jerry.m_21233_() * 0.25F)));
        this.m_6710_(jerry);
    }

    /**
     * Moves the cat 1.2 blocks off Jerry on both x and z, then devours it.
     */
    public void finishTrapAmbush(final JerryAmigoEntity jerry) {
        this.trapAmbush = false;
        this.activeTrapId = null;
        this.m_7678_(jerry.m_20185_() + 1.2D, jerry.m_20186_(), jerry.m_20189_() + 1.2D,
                this.m_146908_(), 0.0F);
        this.m_21563_().m_24960_(jerry, 60.0F, 60.0F);
        this.startDevour(jerry);
    }

    /**
     * Begins the 80-tick devour on the server; ignored while already devouring or if Jerry is
     * dead. Zeroing the attack lock lets tickDevour run from the next tick, since the lock block
     * comes first in m_8024_.
     */
    public void startDevour(final JerryAmigoEntity jerry) {
        if (this.m_9236_().m_5776_() || this.isDevouring() || !jerry.m_6084_()) return;
        if (jerry.m_20159_()) jerry.m_8127_();
        jerry.prepareForGroundDevour();
        this.faceFallenJerry(jerry);
        this.devourJerryId = jerry.m_20148_();
        this.devourTicks = 80; this.attackAnimationLockTicks = 0;
        this.f_19804_.m_135381_(DEVOURING, true);
        this.trapAmbush = false;
        this.activeTrapId = null;
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        this.triggerAnim(CONTROLLER, "ground_devour");
        GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.JERRY_HURT.get(), SoundSource.HOSTILE, 1.8F, 0.82F);
    }

    /**
     * Same snap turn as faceForCinematic, used while devouring.
     */
    private void faceFallenJerry(final JerryAmigoEntity jerry) {
        final double dx = jerry.m_20185_() - this.m_20185_();
        final double dz = jerry.m_20189_() - this.m_20189_();
        if (dx * dx + dz * dz < 1.0E-5D) return;
        final float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0D / Math.PI)) - 90.0F;
        this.m_146922_(yaw); this.m_5616_(yaw); this.f_20883_ = yaw; this.f_20884_ = yaw;
    }

    /** True when no block lies between Tom and the target's center. */
    private boolean hasUnobstructedAttackPath(final Entity target) {
        // Targets in another level count as blocked.
        if (target == null || target.m_9236_() != this.m_9236_()) return false;
        final Vec3 targetCenter = target.m_20191_().m_82399_();
        // The ray starts at the cat's x and z with the target centre's height clamped 0.15 inside
        // the cat's box, so a taller or shorter target is aimed at level where possible.
        final double originY = Mth.m_14008_(targetCenter.f_82480_,
                this.m_20191_().f_82289_ + 0.15D, this.m_20191_().f_82292_ - 0.15D);
        final Vec3 attackOrigin = new Vec3(this.m_20185_(), originY, this.m_20189_());
        final HitResult obstruction = this.m_9236_().m_45547_(new ClipContext(attackOrigin,
                targetCenter, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        return obstruction.m_6662_() == HitResult.Type.MISS;
    }

    /**
     * Devour timeline from 80: grab at 64, bites at 52, 36 and 20, swallow at 8. A gray mouse is
     * held 1.65 blocks in front and cries every 12 ticks above 8 (72, 60, … 12). At 0 Jerry is
     * finished with 1000 damage and removed if still present.
     */
    private void tickDevour(final ServerLevel level) {
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        final JerryAmigoEntity jerry = this.getDevourJerry(level);
        // A lost or dead Jerry ends the devour state with no further effects.
        if (jerry == null || !jerry.m_6084_()) { this.finishDevourState(); return; }
        if (jerry.isGrayMouse()) {
            // Hold the gray mouse in front of Tom while feeding.
            final float yaw = this.m_146908_() * 0.017453292F;
            final Vec3 forward = new Vec3(-Math.sin(yaw), 0.0D, Math.cos(yaw));
            final Vec3 feedingPoint = this.m_20182_().m_82549_(forward.m_82490_(1.65D));
            jerry.m_7678_(feedingPoint.f_82479_, this.m_20186_() + 0.04D, feedingPoint.f_82481_,
                    this.m_146908_() + 180.0F, 0.0F);
            jerry.m_20256_(Vec3.f_82478_);
        }
        this.faceFallenJerry(jerry);
        this.m_21563_().m_24960_(jerry, 60.0F, 60.0F);
        this.devourTicks--;
        if (this.devourTicks == 64) {
            GlobalSoundPlayback.broadcast(level, ModSounds.TOM_GRAB.get(), SoundSource.HOSTILE, 1.2F, 0.72F);
        } else if (this.devourTicks == 52 || this.devourTicks == 36 || this.devourTicks == 20) {
            GlobalSoundPlayback.broadcast(level, ModSounds.TOM_BITE.get(), SoundSource.HOSTILE, 1.6F, 0.76F);
        } else if (this.devourTicks == 8) {
            GlobalSoundPlayback.broadcast(level, ModSounds.TOM_SWALLOW.get(), SoundSource.HOSTILE, 1.4F, 0.76F);
        }
        if (jerry.isGrayMouse() && this.devourTicks > 8 && this.devourTicks % 12 == 0) {
            GlobalSoundPlayback.broadcast(level, ModSounds.JERRY_HURT.get(), SoundSource.HOSTILE, 1.85F, 1.14F);
        }
        if (this.devourTicks <= 0) {
            jerry.finishGroundDevour();
            jerry.m_6469_(level.m_269111_().m_269333_(this), 1_000.0F);
            if (!jerry.m_213877_()) jerry.m_146870_();
            this.finishDevourState();
        }
    }

    private void finishDevourState() {
        this.devourTicks = 0;
        this.devourJerryId = null;
        this.f_19804_.m_135381_(DEVOURING, false);
    }

    @Nullable
    private JerryAmigoEntity getDevourJerry(final ServerLevel level) {
        if (this.devourJerryId == null) return null;
        final Entity entity = level.m_8791_(this.devourJerryId);
        return entity instanceof JerryAmigoEntity jerry ? jerry : null;
    }

    /**
     * Returns the first non-gray Jerry among the player's m_20197_ entries, or null.
     */
    @Nullable
    private JerryAmigoEntity getCarriedJerry(final Player player) {
        for (final Entity passenger : player.m_20197_()) {
            if (passenger instanceof JerryAmigoEntity jerry && !jerry.isGrayMouse()) return jerry;
        }
        return null;
    }

    @Override
    public void m_7380_(final CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("NightHunter", this.nightHunter);
        tag.m_128405_("CatVariant", this.getCatVariant());
        tag.m_128379_("CorruptedForm", this.isCorruptedForm());
        tag.m_128405_("FinalTransformationPhase", this.getFinalTransformationPhase());
        tag.m_128405_("TransformationProgress", this.f_19804_.m_135370_(TRANSFORMATION_PROGRESS));
        tag.m_128405_("FinalTransformationTicks", this.finalTransformationTicks);
        if (this.huntOwner != null) tag.m_128362_("HuntOwner", this.huntOwner);
        if (this.angryPlayer != null) tag.m_128362_("AngryPlayer", this.angryPlayer);
        tag.m_128405_("AngryPlayerTicks", this.angryPlayerTicks);
        tag.m_128405_("StalkingTicks", this.stalkingTicks);
        tag.m_128405_("TrapCooldown", this.trapCooldown);
        tag.m_128379_("TrapAmbush", this.trapAmbush);
        tag.m_128405_("NightThemeCooldown", this.nightThemeCooldown);
        tag.m_128405_("NightEyesAmbushCooldown", this.nightEyesAmbushCooldown);
        tag.m_128405_("NightEyesAmbushTicks", this.nightEyesAmbushTicks);
        if (this.nightEyesAmbushTargetId != null)
            tag.m_128362_("NightEyesAmbushTarget", this.nightEyesAmbushTargetId);
        tag.m_128379_("NightEyesCharging", this.nightEyesCharging);
        tag.m_128405_("HuntStage", this.huntStage);
        tag.m_128379_("FirstTrapPlaced", this.firstTrapPlaced);
        tag.m_128405_("TrapsPlacedThisNight", this.trapsPlacedThisNight);
        tag.m_128405_("FinalPreparationTicks", this.finalPreparationTicks);
        tag.m_128405_("FinalForgeIntroTicks", this.finalForgeIntroTicks);
        tag.m_128405_("FinalForgeIntroPhase", this.finalForgeIntroPhase);
        tag.m_128379_("FinalBattle", this.finalBattle);
        if (this.finalJerryId != null) tag.m_128362_("FinalJerry", this.finalJerryId);
        if (this.yarnBallId != null) tag.m_128362_("YarnBall", this.yarnBallId);
        tag.m_128405_("YarnFleeTicks", this.yarnFleeTicks);
        tag.m_128379_("DayYarnMinigame", this.dayYarnMinigame);
        if (this.dayYarnJerryId != null)
            tag.m_128362_("DayYarnJerry", this.dayYarnJerryId);
        tag.m_128405_("DayYarnPhase", this.dayYarnPhase);
        tag.m_128379_("DiscardWhenYarnEnds", this.discardWhenYarnEnds);
        tag.m_128379_("SpikeFuryCinematic", this.spikeFuryCinematic);
        tag.m_128405_("SpikeFuryDelayTicks", this.spikeFuryDelayTicks);
        tag.m_128405_("SpikeStunTicks", this.spikeStunTicks);
        if (this.spikeFleeFromId != null) tag.m_128362_("SpikeFleeFrom", this.spikeFleeFromId);
        tag.m_128405_("SpikeFleeTicks", this.spikeFleeTicks);
        tag.m_128405_("PanUsesRemaining", this.panUsesRemaining);
        tag.m_128405_("PanSmashTicks", this.panSmashTicks);
        tag.m_128405_("CorruptedSpikeSmashCooldown", this.corruptedSpikeSmashCooldown);
        tag.m_128379_("PanVisible", this.f_19804_.m_135370_(PAN_VISIBLE));
        tag.m_128405_("CartoonSquashTicks", this.cartoonSquashTicks);
        tag.m_128405_("CartoonRecoverTicks", this.cartoonRecoverTicks);
        tag.m_128405_("CartoonSquashImmunityTicks", this.cartoonSquashImmunityTicks);
        tag.m_128405_("SpikeFlatHoldTicks", this.spikeFlatHoldTicks);
        tag.m_128405_("AmbientStalkerCooldown", this.ambientStalkerCooldown);
        tag.m_128405_("StalkerWatchTicks", this.stalkerWatchTicks);
        tag.m_128405_("FaceJumpscareTicks", this.faceJumpscareTicks);
        tag.m_128379_("StalkerGazeCrackTriggered", this.stalkerGazeCrackTriggered);
        if (this.scarePlayerId != null) tag.m_128362_("ScarePlayer", this.scarePlayerId);
        tag.m_128405_("PlacingTrapTicks", this.placingTrapTicks);
        tag.m_128405_("DayAmbushTicks", this.dayAmbushTicks);
        tag.m_128379_("HarmlessDayScare", this.harmlessDayScare);
        tag.m_128379_("DayDestructionRaid", this.dayDestructionRaid);
        tag.m_128379_("AuthoredEventSevenScare", this.authoredEventSevenScare);
        tag.m_128405_("AuthoredEventSevenPhase", this.authoredEventSevenPhase);
        tag.m_128405_("AuthoredEventSevenTicks", this.authoredEventSevenTicks);
        if (this.pendingTrapJerryId != null) tag.m_128362_("PendingTrapJerry", this.pendingTrapJerryId);
        tag.m_128405_("DevourTicks", this.devourTicks);
        if (this.devourJerryId != null) tag.m_128362_("DevourJerry", this.devourJerryId);
        if (this.activeTrapId != null) tag.m_128362_("ActiveTrap", this.activeTrapId);
        tag.m_128405_("TrapEscapeDelayTicks", this.trapEscapeDelayTicks);
        tag.m_128405_("MissionOutcomeTicks", this.missionOutcomeTicks);
        tag.m_128379_("MissionOutcomeRescued", this.missionOutcomeRescued);
        if (this.missionOutcomePlayer != null) tag.m_128362_("MissionOutcomePlayer", this.missionOutcomePlayer);
        tag.m_128405_("MissionCameoTicks", this.missionCameoTicks);
        tag.m_128379_("DayTriadMinigame", this.dayTriadMinigame);
        if (this.dayTriadJerryId != null) tag.m_128362_("DayTriadJerry", this.dayTriadJerryId);
        tag.m_128379_("DayTriadDefeated", this.dayTriadDefeated);
        tag.m_128379_("DayTriadCharging", this.dayTriadCharging);
    }

    /**
     * Loads the mode state. Absent UUID keys give null, HuntStage defaults to 1 and is clamped,
     * CatVariant defaults to VARIANT_TOM; other missing ints and booleans read as 0 and false.
     */
    @Override
    public void m_7378_(final CompoundTag tag) {
        super.m_7378_(tag);
        this.nightHunter = tag.m_128471_("NightHunter");
        this.setCatVariant(tag.m_128441_("CatVariant") ? tag.m_128451_("CatVariant") : VARIANT_TOM);
        this.f_19804_.m_135381_(CORRUPTED_FORM, tag.m_128471_("CorruptedForm"));
        this.f_19804_.m_135381_(FINAL_TRANSFORMATION_PHASE, tag.m_128451_("FinalTransformationPhase"));
        this.f_19804_.m_135381_(TRANSFORMATION_PROGRESS, tag.m_128451_("TransformationProgress"));
        this.finalTransformationTicks = tag.m_128451_("FinalTransformationTicks");
        this.huntOwner = tag.m_128403_("HuntOwner") ? tag.m_128342_("HuntOwner") : null;
        this.angryPlayer = tag.m_128403_("AngryPlayer") ? tag.m_128342_("AngryPlayer") : null;
        this.angryPlayerTicks = tag.m_128451_("AngryPlayerTicks");
        this.stalkingTicks = tag.m_128451_("StalkingTicks");
        this.trapCooldown = tag.m_128451_("TrapCooldown");
        this.trapAmbush = tag.m_128471_("TrapAmbush");
        this.nightThemeCooldown = tag.m_128451_("NightThemeCooldown");
        this.nightEyesAmbushCooldown = tag.m_128451_("NightEyesAmbushCooldown");
        this.nightEyesAmbushTicks = tag.m_128451_("NightEyesAmbushTicks");
        this.nightEyesAmbushTargetId = tag.m_128403_("NightEyesAmbushTarget")
                ? tag.m_128342_("NightEyesAmbushTarget") : null;
        this.nightEyesCharging = tag.m_128471_("NightEyesCharging");
        this.huntStage = tag.m_128441_("HuntStage") ? Mth.m_14045_(tag.m_128451_("HuntStage"), 1, 3) : 1;
        this.firstTrapPlaced = tag.m_128471_("FirstTrapPlaced");
        this.trapsPlacedThisNight = tag.m_128451_("TrapsPlacedThisNight");
        this.finalPreparationTicks = tag.m_128451_("FinalPreparationTicks");
        this.finalForgeIntroTicks = tag.m_128451_("FinalForgeIntroTicks");
        this.finalForgeIntroPhase = tag.m_128451_("FinalForgeIntroPhase");
        this.finalBattle = tag.m_128471_("FinalBattle");
        this.finalJerryId = tag.m_128403_("FinalJerry") ? tag.m_128342_("FinalJerry") : null;
        this.yarnBallId = tag.m_128403_("YarnBall") ? tag.m_128342_("YarnBall") : null;
        this.yarnFleeTicks = tag.m_128451_("YarnFleeTicks");
        this.dayYarnMinigame = tag.m_128471_("DayYarnMinigame");
        this.dayYarnJerryId = tag.m_128403_("DayYarnJerry")
                ? tag.m_128342_("DayYarnJerry") : null;
        this.dayYarnPhase = tag.m_128451_("DayYarnPhase");
        this.discardWhenYarnEnds = tag.m_128471_("DiscardWhenYarnEnds");
        this.spikeFuryCinematic = tag.m_128471_("SpikeFuryCinematic");
        this.spikeFuryDelayTicks = tag.m_128451_("SpikeFuryDelayTicks");
        this.spikeStunTicks = tag.m_128451_("SpikeStunTicks");
        this.spikeFleeFromId = tag.m_128403_("SpikeFleeFrom") ? tag.m_128342_("SpikeFleeFrom") : null;
        this.spikeFleeTicks = tag.m_128451_("SpikeFleeTicks");
        this.panUsesRemaining = tag.m_128451_("PanUsesRemaining");
        this.panSmashTicks = tag.m_128451_("PanSmashTicks");
        this.corruptedSpikeSmashCooldown = tag.m_128451_("CorruptedSpikeSmashCooldown");
        // PanVisible is only honoured when uses remain: a saved true with 0 uses loads hidden.
        this.f_19804_.m_135381_(PAN_VISIBLE,
                tag.m_128471_("PanVisible") && this.panUsesRemaining > 0);
        this.cartoonSquashTicks = tag.m_128451_("CartoonSquashTicks");
        this.cartoonRecoverTicks = tag.m_128451_("CartoonRecoverTicks");
        this.cartoonSquashImmunityTicks = tag.m_128451_("CartoonSquashImmunityTicks");
        this.spikeFlatHoldTicks = tag.m_128451_("SpikeFlatHoldTicks");
        this.f_19804_.m_135381_(CARTOON_SQUASHED_POSE, this.cartoonSquashTicks > 0);
        this.ambientStalkerCooldown = tag.m_128451_("AmbientStalkerCooldown");
        this.stalkerWatchTicks = tag.m_128451_("StalkerWatchTicks");
        this.faceJumpscareTicks = tag.m_128451_("FaceJumpscareTicks");
        this.stalkerGazeCrackTriggered = tag.m_128471_("StalkerGazeCrackTriggered");
        this.scarePlayerId = tag.m_128403_("ScarePlayer")
                ? tag.m_128342_("ScarePlayer") : null;
        this.placingTrapTicks = tag.m_128451_("PlacingTrapTicks");
        this.dayAmbushTicks = tag.m_128451_("DayAmbushTicks");
        this.harmlessDayScare = tag.m_128471_("HarmlessDayScare");
        this.dayDestructionRaid = tag.m_128471_("DayDestructionRaid");
        this.authoredEventSevenScare = tag.m_128471_("AuthoredEventSevenScare");
        this.authoredEventSevenPhase = tag.m_128451_("AuthoredEventSevenPhase");
        this.authoredEventSevenTicks = tag.m_128451_("AuthoredEventSevenTicks");
        this.pendingTrapJerryId = tag.m_128403_("PendingTrapJerry")
                ? tag.m_128342_("PendingTrapJerry") : null;
        this.devourTicks = tag.m_128451_("DevourTicks");
        this.devourJerryId = tag.m_128403_("DevourJerry") ? tag.m_128342_("DevourJerry") : null;
        this.activeTrapId = tag.m_128403_("ActiveTrap") ? tag.m_128342_("ActiveTrap") : null;
        this.trapEscapeDelayTicks = tag.m_128451_("TrapEscapeDelayTicks");
        this.missionOutcomeTicks = tag.m_128451_("MissionOutcomeTicks");
        this.missionOutcomeRescued = tag.m_128471_("MissionOutcomeRescued");
        this.missionOutcomePlayer = tag.m_128403_("MissionOutcomePlayer") ? tag.m_128342_("MissionOutcomePlayer") : null;
        this.missionCameoTicks = tag.m_128451_("MissionCameoTicks");
        this.dayTriadMinigame = tag.m_128471_("DayTriadMinigame");
        this.dayTriadJerryId = tag.m_128403_("DayTriadJerry") ? tag.m_128342_("DayTriadJerry") : null;
        this.dayTriadDefeated = tag.m_128471_("DayTriadDefeated");
        this.dayTriadCharging = tag.m_128471_("DayTriadCharging");
        // The three counter-backed flags are set last, after their counters are read, so each
        // agrees with its counter.
        this.f_19804_.m_135381_(STALKING_INTRO, this.stalkingTicks > 0);
        this.f_19804_.m_135381_(DEVOURING, this.devourTicks > 0 && this.devourJerryId != null);
    }

    public void playTestAnimation(final String name) { this.triggerAnim(CONTROLLER, name); }
    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return this.cache; }

    /**
     * Returns the cached Jerry while it is alive and not gray; otherwise rescans every entity for
     * the nearest living non-gray Jerry, at most once per 20 game ticks. Between rescans it
     * returns null, so callers may see no Jerry for up to 20 ticks after losing the cached one.
     */
    @Nullable
    private JerryAmigoEntity findOwnedJerry(final ServerLevel level) {
        if (this.cachedCampaignJerryId != null) {
            final Entity cached = level.m_8791_(this.cachedCampaignJerryId);
            if (cached instanceof JerryAmigoEntity jerry && jerry.m_6084_() && !jerry.isGrayMouse()) {
                return jerry;
            }
            this.cachedCampaignJerryId = null;
        }
        final long now = level.m_46467_();
        if (now < this.nextPreyCacheRefreshGameTime) return null;
        this.nextPreyCacheRefreshGameTime = now + 20L;

        JerryAmigoEntity closestJerry = null;
        double closestDistance = Double.MAX_VALUE;
        for (final Entity entity : level.m_8583_()) {
            if (!(entity instanceof JerryAmigoEntity jerry) || !jerry.m_6084_() || jerry.isGrayMouse()) continue;
            final double distance = this.m_20280_(jerry);
            if (distance < closestDistance) {
                closestDistance = distance;
                closestJerry = jerry;
            }
        }
        this.cachedCampaignJerryId = closestJerry == null ? null : closestJerry.m_20148_();
        return closestJerry;
    }

    /**
     * Same caching scheme as findOwnedJerry, but for the nearest living gray mouse.
     */
    @Nullable
    private JerryAmigoEntity findCachedGrayMouse(final ServerLevel level) {
        if (this.cachedGrayMouseId != null) {
            final Entity cached = level.m_8791_(this.cachedGrayMouseId);
            if (cached instanceof JerryAmigoEntity mouse && mouse.m_6084_() && mouse.isGrayMouse()) {
                return mouse;
            }
            this.cachedGrayMouseId = null;
        }
        final long now = level.m_46467_();
        if (now < this.nextGrayMouseCacheRefreshGameTime) return null;
        this.nextGrayMouseCacheRefreshGameTime = now + 20L;
        JerryAmigoEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (final Entity entity : level.m_8583_()) {
            if (!(entity instanceof JerryAmigoEntity mouse) || !mouse.m_6084_() || !mouse.isGrayMouse()) continue;
            final double distance = this.m_20280_(mouse);
            if (distance < closestDistance) { closestDistance = distance; closest = mouse; }
        }
        this.cachedGrayMouseId = closest == null ? null : closest.m_20148_();
        return closest;
    }

    @Nullable
    private JerryAmigoEntity findPreferredMousePrey(final ServerLevel level) {
        // Gray mice are never chosen as prey.
        return this.findOwnedJerry(level);
    }

    @Nullable
    private TrampaQuesoEntity getActiveTrap(final ServerLevel level) {
        if (this.activeTrapId == null) return null;
        final Entity entity = level.m_8791_(this.activeTrapId);
        return entity instanceof TrampaQuesoEntity trap && trap.m_6084_() ? trap : null;
    }

    /**
     * Places a trap 10 blocks from the cat toward Jerry on the surface. It refuses an armored
     * Jerry, a spent trap budget, no surface, or another live trap nearby. On success it starts
     * the trap ambush, counts the trap, informs GameEvents and lures Jerry for 600 ticks in stage
     * 1 or 400 otherwise.
     */
    private boolean tryPlaceCheeseTrap(final ServerLevel level, final JerryAmigoEntity jerry) {
        if (jerry.isArmored() || this.trapsPlacedThisNight >= this.maxTrapsThisNight()) return false;
        final Player owner = this.huntOwner == null ? null : level.m_46003_(this.huntOwner);
        Vec3 direction = jerry.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (direction.m_82556_() < 0.001D) direction = new Vec3(1.0D, 0.0D, 0.0D);
        direction = direction.m_82541_();
        // The point is floored to a block and re-centred with +0.5 for the surface search.
        final int x = Mth.m_14107_(this.m_20185_() + direction.f_82479_ * 10.0D);
        final int z = Mth.m_14107_(this.m_20189_() + direction.f_82481_ * 10.0D);

        final TrampaQuesoEntity trap = ModEntities.TRAMPA_QUESO.get().m_20615_(level);
        if (trap == null) return false;
        final BlockPos position = SafeSurfacePositioning.findSurface(level, trap,
                x + 0.5D, z + 0.5D, 0, 10, 48, true);
        if (position == null) return false;
        // new AABB(position) is the single block, grown by 6 on each side into a 13-block-wide
        // box; any live trap in it blocks placement.
        final boolean overlaps = !level.m_6443_(TrampaQuesoEntity.class,
                new AABB(position).m_82400_(6.0D), existing -> existing.m_6084_()).isEmpty();
        if (overlaps) return false;
        trap.m_7678_(position.m_123341_() + 0.5D, position.m_123342_(),
                position.m_123343_() + 0.5D, this.m_146908_(), 0.0F);
        trap.setOwnerId(this.huntOwner);
        trap.m_21530_();
        // State changes only after the trap spawns, so a failed spawn leaves the cat hunting.
        if (!level.m_7967_(trap)) return false;

        this.activeTrapId = trap.m_20148_();
        this.trapAmbush = true;
        this.firstTrapPlaced = true;
        this.trapsPlacedThisNight++;
        GameEvents.markNightTrapEvent(level, this.huntStage, this.trapsPlacedThisNight);
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        jerry.beginForcedCheeseLure(this.huntStage == 1 ? 600 : 400);
        return true;
    }

    /**
     * One trap per night in stage 1, two in later stages, none in corrupted form.
     */
    private int maxTrapsThisNight() {
        if (this.isCorruptedForm()) return 0;
        return this.huntStage == 1 ? 1 : 2;
    }

    /**
     * Full scan for the nearest living Spike, flattened or not; the caller filters flattened ones.
     */
    @Nullable
    private SpikeGuardianEntity findLivingSpike(final ServerLevel level) {
        SpikeGuardianEntity closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (final Entity entity : level.m_8583_()) {
            if (!(entity instanceof SpikeGuardianEntity spike) || !spike.m_6084_()) continue;
            final double distance = this.m_20280_(spike);
            if (distance < closestDistance) { closestDistance = distance; closest = spike; }
        }
        return closest;
    }

    /**
     * The squashed pose uses a fixed flat 1.45 by 0.34 box; every other pose uses the superclass
     * size.
     */
    @Override
    public EntityDimensions m_6972_(final Pose pose) {
        if (this.f_19804_.m_135370_(CARTOON_SQUASHED_POSE))
            return EntityDimensions.m_20395_(1.45F, 0.34F);
        return super.m_6972_(pose);
    }

    @Override
    public void m_7350_(final EntityDataAccessor<?> accessor) {
        super.m_7350_(accessor);
        if (CARTOON_SQUASHED_POSE.equals(accessor)) {
            // Refresh the hitbox when the squashed pose changes.
            this.m_6210_();
        }
    }

    /**
     * Chase target priority: the retaliation player while its timer runs, then the hunt owner,
     * then the nearest eligible player; each must pass the m_6084_, m_7500_ and m_5833_ checks.
     */
    @Nullable
    private ServerPlayer findFinalPursuitTarget(final ServerLevel level) {
        if (this.angryPlayerTicks > 0 && this.angryPlayer != null) {
            final Player angry = level.m_46003_(this.angryPlayer);
            if (angry instanceof ServerPlayer player && player.m_6084_() && !player.m_7500_()
                    && !player.m_5833_()) return player;
        }
        if (this.huntOwner != null) {
            final Player owner = level.m_46003_(this.huntOwner);
            if (owner instanceof ServerPlayer player && player.m_6084_() && !player.m_7500_()
                    && !player.m_5833_()) return player;
        }
        ServerPlayer closest = null;
        double closestDistance = Double.MAX_VALUE;
        for (final ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_7500_() || player.m_5833_()) continue;
            final double distance = this.m_20280_(player);
            if (distance < closestDistance) { closestDistance = distance; closest = player; }
        }
        return closest;
    }

    /**
     * Starts the 25-tick placement pose; the Jerry is stored by id and looked up again in
     * tickPlaceTrap.
     */
    private void beginPlaceTrap(final JerryAmigoEntity jerry) {
        this.placingTrapTicks = 25;
        this.pendingTrapJerryId = jerry.m_20148_();
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.triggerAnim(CONTROLLER, "place_trap");
        GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_PLACE_TRAP.get(),
                SoundSource.HOSTILE, 1.25F, 0.9F);
    }

    private void tickPlaceTrap(final ServerLevel level) {
        this.m_6710_(null);
        this.m_21573_().m_26573_();
        this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
        // The trap is attempted on the last placing tick.
        if (--this.placingTrapTicks > 0) return;

        JerryAmigoEntity jerry = null;
        if (this.pendingTrapJerryId != null) {
            final Entity entity = level.m_8791_(this.pendingTrapJerryId);
            if (entity instanceof JerryAmigoEntity candidate && candidate.m_6084_()) jerry = candidate;
        }
        this.pendingTrapJerryId = null;
        if (jerry != null && this.tryPlaceCheeseTrap(level, jerry)) {
            // After a trap the cooldown depends on stage, 900, 600 or 360 ticks plus a random
            // part; any failure retries after 20 ticks.
            this.trapCooldown = this.huntStage == 1 ? 900 + ModRandom.nextInt(300)
                    : this.huntStage == 2 ? 600 + ModRandom.nextInt(260) : 360 + ModRandom.nextInt(200);
        } else this.trapCooldown = 20;
    }

    /**
     * Breaks an obstacle in front of Tom when his pursuit of the current target stalls.
     * During final preparation he tunnels as soon as he is blocked.
     */
    private void tickAntiStuckObstacleBreaking(final ServerLevel level) {
        final LivingEntity target = this.m_5448_();
        // With no live target, or in a scene where the cat holds still, the stuck meter resets and
        // the probe position is refreshed so earlier movement does not count later.
        if (target == null || !target.m_6084_() || this.isStalkingIntro() || this.isDevouring()
                || this.trapAmbush || this.placingTrapTicks > 0 || this.yarnFleeTicks > 0) {
            this.obstacleStuckTicks = 0;
            this.lastObstacleProbePosition = this.m_20182_();
            return;
        }
        if (this.obstacleBreakCooldown > 0) this.obstacleBreakCooldown--;

        // Stage-one hunts, and stage-two VARIANT_TOM hunts once the pan is spent, may only break
        // blocks carrying one of the two BlockTags tested in tryBreakObstacle.
        final boolean branchEscapeOnly = this.nightHunter && (this.huntStage == 1
                || this.huntStage == 2 && this.getCatVariant() == VARIANT_TOM && this.panUsesRemaining <= 0);
        // A target within 1.2 blocks (1.44 squared) needs no approach, so nothing counts as stuck.
        final boolean targetNeedsApproach = this.m_20280_(target) > 1.44D;
        // Every 4 ticks, moving under 0.15 blocks (0.0225 squared) while approach is needed and
        // either f_19862_ holds or the path is done adds 4 to the meter up to 40; otherwise 4 are
        // removed.
        if (this.f_19797_ % 4 == 0) {
            final Vec3 currentPosition = this.m_20182_();
            final double movedSqr = this.lastObstacleProbePosition == null ? Double.MAX_VALUE
                    : currentPosition.m_82557_(this.lastObstacleProbePosition);
            final boolean pathHasStalled = targetNeedsApproach && movedSqr < 0.0225D
                    && (this.f_19862_ || this.m_21573_().m_26571_());
            this.obstacleStuckTicks = pathHasStalled ? Math.min(40, this.obstacleStuckTicks + 4)
                    : Math.max(0, this.obstacleStuckTicks - 4);
            this.lastObstacleProbePosition = currentPosition;
        }
        // Each tick f_19862_ holds while approach is needed adds 2 more, so a blocked cat reaches
        // the threshold of 6 within three ticks.
        if (targetNeedsApproach && this.f_19862_) this.obstacleStuckTicks = Math.min(40, this.obstacleStuckTicks + 2);

        // During final preparation, break through as soon as the way is blocked.
        final boolean finalRampage = this.finalPreparationTicks > 0 && !this.finalBattle;
        final boolean rampageNeedsTunnel = finalRampage && targetNeedsApproach && (this.f_19862_ || this.m_21573_().m_26571_());
        // No break unless the rampage needs one or the meter reached 6; the cooldown blocks breaks
        // either way.
        if (!rampageNeedsTunnel && this.obstacleStuckTicks < 6 || this.obstacleBreakCooldown > 0) return;
        final boolean brokeObstacle = this.tryBreakObstacle(level, target, branchEscapeOnly);
        // A stage-two VARIANT_TOM night hunt spends one pan use per broken block and plays the pan
        // smash.
        if (brokeObstacle && this.nightHunter && this.huntStage == 2
                && this.getCatVariant() == VARIANT_TOM) {
            this.panUsesRemaining = Math.max(0, this.panUsesRemaining - 1);
            this.panSmashTicks = 22;
            this.f_19804_.m_135381_(PAN_VISIBLE, true);
            this.triggerAnim(CONTROLLER, "pan_smash");
            GlobalSoundPlayback.broadcast(level, SoundEvents.f_11668_, SoundSource.HOSTILE, 1.7F, 1.42F);
        }
        // Cooldown: after a break 34 ticks for a stage-two night hunt, 3 in the rampage, else 4;
        // after a failed attempt 3 in the rampage, else 10.
        this.obstacleBreakCooldown = brokeObstacle
                ? this.nightHunter && this.huntStage == 2 ? 34
                : finalRampage ? 3 : 4 : finalRampage ? 3 : 10;
        // A break clears the meter and asks for a fresh path at 1.55; failing that, a meter of 18
        // or more on ground makes the cat jump with an extra 0.24 upward.
        if (brokeObstacle) {
            this.obstacleStuckTicks = 0;
            this.m_21573_().m_5624_(target, 1.55D);
        } else if (this.obstacleStuckTicks >= 18 && this.m_20096_()) {
            this.m_21569_().m_24901_();
            this.m_20256_(this.m_20184_().m_82520_(0.0D, 0.24D, 0.0D));
        }
    }

    /**
     * Probes 3 forward distances × 3 side offsets × 4 heights, 36 blocks, nearest first and centre
     * before sides, and breaks only the first acceptable block.
     */
    private boolean tryBreakObstacle(final ServerLevel level, final LivingEntity target,
                                     final boolean branchEscapeOnly) {
        Vec3 direction = target.m_20182_().m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (direction.m_82556_() < 0.001D) direction = this.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        if (direction.m_82556_() < 0.001D) return false;
        direction = direction.m_82541_();
        final Vec3 sideways = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        final double[] forwardSteps = {0.55D, 1.05D, 1.55D};
        final double[] sideSteps = {0.0D, -0.55D, 0.55D};
        for (final double forward : forwardSteps) {
            for (final double side : sideSteps) {
                final double x = this.m_20185_() + direction.f_82479_ * forward + sideways.f_82479_ * side;
                final double z = this.m_20189_() + direction.f_82481_ * forward + sideways.f_82481_ * side;
                for (int y = 0; y <= 3; y++) {
                    final BlockPos pos = BlockPos.m_274561_(x, this.m_20186_() + y, z);
                    final BlockState state = level.m_8055_(pos);
                    // In escape-only mode the block must also carry one of the two tags before the
                    // general rules are asked.
                    if ((!branchEscapeOnly || state.m_204336_(BlockTags.f_13035_) || state.m_204336_(BlockTags.f_13106_))
                            && this.canBreakFragileObstacle(level, pos, state)) {
                        // The block is destroyed through m_46953_ with this cat passed as the
                        // breaker.
                        level.m_46953_(pos, true, this);
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Refuses blocks for which m_60795_ holds, TOM_PROOF_CHEESE blocks, negative m_60800_ values
     * and empty m_60812_ shapes. Tunnelling modes accept everything else, stage-two night hunts
     * accept only glass, doors and trapdoors, and other modes a fixed list: glass, iron-bars
     * blocks except one specific block, several tags and one block.
     */
    private boolean canBreakFragileObstacle(final ServerLevel level, final BlockPos pos,
                                            final BlockState state) {
        if (state.m_60795_() || state.m_204336_(ModBlockTags.TOM_PROOF_CHEESE)
                || state.m_60800_(level, pos) < 0.0F
                || state.m_60812_(level, pos).m_83281_()) return false;
        // Tunnelling covers raids, stage-three night hunts, final preparation and the duel.
        final boolean infectionTunneling = this.dayDestructionRaid || this.nightHunter && this.huntStage >= 3
                || this.finalPreparationTicks > 0 || this.finalBattle;
        if (infectionTunneling) return true;
        if (this.nightHunter && this.huntStage == 2) {
            // Stage-two night hunts only break glass, doors and trapdoors.
            return state.m_60734_() instanceof AbstractGlassBlock
                    || state.m_60734_() instanceof DoorBlock
                    || state.m_60734_() instanceof TrapDoorBlock;
        }
        return state.m_60734_() instanceof AbstractGlassBlock
                || state.m_60734_() instanceof IronBarsBlock && !state.m_60713_(Blocks.f_50183_)
                || state.m_204336_(BlockTags.f_13049_) || state.m_204336_(BlockTags.f_144280_)
                || state.m_204336_(BlockTags.f_144283_) || state.m_204336_(BlockTags.f_13035_)
                || state.m_204336_(BlockTags.f_13089_) || state.m_60713_(Blocks.f_50033_);
    }
}
