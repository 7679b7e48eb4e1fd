/*
 * Companion mouse entity that a player tames, feeds, carries on the shoulder, sends on timed
 * errands and finally sends into a scripted duel with TomMalditoEntity, animated through GeckoLib.
 * Server logic centres on m_8119_. Each tick it maintains a forced chunk ticket, counts down lock,
 * lure, danger and flee timers, advances the task state machine in tickActiveTask, drains hunger
 * and fatigue every 20 ticks and broadcasts JerryStatsPacket. Player input arrives through m_6071_
 * and selectTask, while other classes call public hooks such as receiveTomAttack, the
 * ground-devour methods, the cheese-lure methods and setTrappedByCheeseTrap. Flags the client
 * needs live in synced data accessors, while task, timer and counter fields are plain fields
 * written to and read back from the save tag, and the four inner goal classes read those private
 * fields directly to decide when they move Jerry.
 */
package com.beldeza.tomjerrycursed.entity;

import com.beldeza.tomjerrycursed.GameEvents;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.JerryStatsPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.network.OpenJerryTaskScreenPacket;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;
import com.beldeza.tomjerrycursed.util.ModRandom;
import com.beldeza.tomjerrycursed.util.SafeSurfacePositioning;
import com.beldeza.tomjerrycursed.util.SmartAmphibiousNavigation;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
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

public final class JerryAmigoEntity extends TamableAnimal implements GeoEntity {
    /**
     * Task ids as received by selectTask, which rejects anything outside
     * TASK_CHOP_WOOD..TASK_DEFEAT_TOM. TASK_DEFEAT_TOM takes the final-expedition route instead of
     * the tool handover, and TASK_NONE is what clearTask writes back. These values are saved raw
     * under SelectedTask.
     */
    public static final int TASK_NONE = 0;
    public static final int TASK_CHOP_WOOD = 1;
    public static final int TASK_MINE_STONE = 2;
    public static final int TASK_FIND_OBJECTS = 3;
    public static final int TASK_FIND_FOOD = 4;
    public static final int TASK_ILLUMINATE = 5;
    public static final int TASK_DEFEAT_TOM = 6;

    /**
     * Phases of taskState. An errand runs WAITING_TOOL (selectTask), then ILLUMINATING or
     * DEPARTING (acceptTaskTool), then WORKING or TRAPPED (arriveAtTaskTarget), then NONE
     * (clearTask). The final mission runs DEPARTING, FINAL_EXPEDITION, FINAL_FIGHT. The numbers
     * are saved raw under TaskState, so renumbering changes the meaning of saved entities.
     */
    private static final int TASK_STATE_NONE = 0;
    private static final int TASK_STATE_WAITING_TOOL = 1;
    private static final int TASK_STATE_DEPARTING = 2;
    private static final int TASK_STATE_WORKING = 3;
    private static final int TASK_STATE_TRAPPED = 4;
    private static final int TASK_STATE_ILLUMINATING = 5;
    private static final int TASK_STATE_FINAL_EXPEDITION = 6;
    private static final int TASK_STATE_FINAL_FIGHT = 7;
    /**
     * Length of the final expedition countdown in tickActiveTask, also handed to
     * GameEvents.beginFinalPreparation and used as the origin of the 160-tick forge sound cadence.
     */
    private static final int FINAL_PREPARATION_TOTAL_TICKS = 2400;

    private static final int FINAL_FORGING_TICKS = 2400;
    /**
     * m_8119_ rewrites the Attributes.f_22279_ value to one of these every 20 ticks: EXHAUSTED
     * once fatigue reaches 85, then scaled by 1.35 with a live Tom within 7 blocks (49 squared) or
     * by 1.2 within 16 blocks, e.g. 0.3876 × 1.35 ≈ 0.523.
     */
    private static final double BASE_MOVEMENT_SPEED = 0.3876D;
    private static final double EXHAUSTED_MOVEMENT_SPEED = 0.216D;

    /**
     * Controller name shared by registerControllers and every triggerAnim call; the triggerable
     * names registered there are the strings that playTestAnimation and the other triggerAnim
     * calls must use.
     */
    private static final String CONTROLLER = "movement_controller";
    private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation WALKING = RawAnimation.begin().thenLoop("walking");
    private static final RawAnimation RUNNING = RawAnimation.begin().thenLoop("running");
    private static final RawAnimation SPRINTING = RawAnimation.begin().thenLoop("sprinting");
    private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");
    private static final RawAnimation SITTING = RawAnimation.begin().thenLoop("sitting");
    private static final RawAnimation TRAPPED_ANIMATION = RawAnimation.begin().thenLoop("trapped");
    private static final RawAnimation EATING = RawAnimation.begin().thenPlay("eating");
    private static final RawAnimation FALLEN_BODY = RawAnimation.begin().thenLoop("fallen_body");

    /**
     * Synced values, each given its start value in m_8097_. HUNGER and FATIGUE stay within 0..100
     * through their setters, MOVEMENT_MODE holds 0 to 3 from updateMovementMode, and
     * movementAnimation reads these flags to pick a loop.
     */
    private static final EntityDataAccessor<Boolean> EATING_CHEESE =
            SynchedEntityData.m_135353_(JerryAmigoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> SITTING_POSE =
            SynchedEntityData.m_135353_(JerryAmigoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> HUNGER =
            SynchedEntityData.m_135353_(JerryAmigoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Integer> FATIGUE =
            SynchedEntityData.m_135353_(JerryAmigoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> DANGER =
            SynchedEntityData.m_135353_(JerryAmigoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Integer> MOVEMENT_MODE =
            SynchedEntityData.m_135353_(JerryAmigoEntity.class, EntityDataSerializers.f_135028_);
    private static final EntityDataAccessor<Boolean> TRAPPED =
            SynchedEntityData.m_135353_(JerryAmigoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> FALLEN_FOR_TOM =
            SynchedEntityData.m_135353_(JerryAmigoEntity.class, EntityDataSerializers.f_135035_);
    private static final EntityDataAccessor<Boolean> GRAY_MOUSE =
            SynchedEntityData.m_135353_(JerryAmigoEntity.class, EntityDataSerializers.f_135035_);

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    /**
     * Countdown from 40 set by beginEatingCheese; m_8119_ plays chews at 26 and 12, clears
     * EATING_CHEESE at 0, and holds Jerry still meanwhile unless a task controls movement.
     */
    private int eatingTicks;
    /**
     * Ticks left of a danger warning; beginDangerWarning only raises it, and m_8119_ recomputes
     * the DANGER flag from it every 10 ticks.
     */
    private int dangerWarningTicks;
    /**
     * Fractional accumulators for updateNeeds, so rates below one point per update still add up to
     * whole hunger or fatigue points over several updates; both are saved.
     */
    private double hungerDrainProgress;
    private double fatigueChangeProgress;
    /**
     * Set when fatigue hits 100 and cleared at 65 or below, keeping Jerry seated across that whole
     * band instead of flickering at the limit.
     */
    private boolean forcedResting;
    private int selectedTask;
    private int taskState;
    private int taskTicks;
    /**
     * Block Jerry heads for while DEPARTING; tickActiveTask picks one lazily if it is still null,
     * and arriveAtTaskTarget may replace it with nearby safe ground.
     */
    private BlockPos taskTarget;
    /**
     * Rolled as a 1-in-5 chance in acceptTaskTool; chooseTaskTarget and arriveAtTaskTarget turn it
     * off when GameEvents disallows traps or no trap-suitable ground is found.
     */
    private boolean taskWillTrap;
    /**
     * Single copy of the handed-over tool (count forced to 1), given back by finishTask or
     * completeMissionTrapRescue; empty when no tool is held.
     */
    private ItemStack taskTool = ItemStack.f_41583_;
    /**
     * Player who set the task; getTaskPlayer falls back to the owner when this is null or that
     * player is not in the level.
     */
    private UUID taskPlayerId;
    /**
     * Carry lockout set to 600 after the fifth Tom hit on a carrying player; climbOntoShoulder
     * refuses while it is positive.
     */
    private int carryLockTicks;
    /**
     * Tom hits counted on the player carrying Jerry, reset to 0 on the fifth.
     */
    private int carrierTomHits;
    /**
     * Set only around the nested damage call in receiveTomAttack, so that call skips the branch of
     * m_6469_ that would route back into receiveTomAttack.
     */
    private boolean applyingAuthoredTomHit;
    /**
     * Tom hits taken, from 0 up to getTomHitsBeforeDevour (10, or 18 armored); the displayed
     * health is the remaining fraction of that count.
     */
    private int tomAttackHits;
    /**
     * Flee timer and the Tom it flees from; DangerEscapeGoal runs while the timer is positive, and
     * the id is cleared when it runs out.
     */
    private int attackEscapeTicks;
    @Nullable
    private UUID attackEscapeThreatId;
    /**
     * Chunk holding a forced ticket, or Integer.MIN_VALUE in both when none is held; saved so a
     * reloaded entity can release the same chunk.
     */
    private int forcedCompanionChunkX = Integer.MIN_VALUE;
    private int forcedCompanionChunkZ = Integer.MIN_VALUE;
    /**
     * While positive, following, carrying and the sit toggle on click are suppressed; m_8119_
     * counts it down and drops the forced-lure state when it reaches 0.
     */
    private int cheeseLureTicks;
    /**
     * Set by beginForcedCheeseLure; it switches moveToForcedCheese from path navigation to direct
     * move control and enables obstacle breaking.
     */
    private boolean forcedCheeseLureActive;
    @Nullable
    private Vec3 forcedCheeseTarget;
    /**
     * Speed reused when obstacle breaking re-aims the move control; overwritten by each
     * moveToForcedCheese call during a forced lure.
     */
    private double forcedCheeseSpeed = 1.18D;
    /**
     * Stall score 0..40 and retry cooldown for obstacle breaking, with the position below sampled
     * every 4 ticks to measure progress.
     */
    private int forcedLureStuckTicks;
    private int forcedLureBreakCooldown;
    @Nullable
    private Vec3 lastForcedLureProbePosition;

    public JerryAmigoEntity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
        m_274367_(1.25F);
        m_21441_(BlockPathTypes.WATER, 24.0F);
        m_21441_(BlockPathTypes.WATER_BORDER, 12.0F);
    }

    /**
     * The Attributes.f_22279_ entry starts at BASE_MOVEMENT_SPEED, but m_8119_ overwrites that
     * attribute every 20 ticks, so changing it here affects only the first moments.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return TamableAnimal.m_21552_()
                .m_22268_(Attributes.f_22276_, 80.0D)
                .m_22268_(Attributes.f_22279_, BASE_MOVEMENT_SPEED)
                .m_22268_(Attributes.f_22277_, 32.0D)
                .m_22268_(Attributes.f_22284_, 6.0D)
                .m_22268_(Attributes.f_22278_, 0.25D)
                .m_22268_(ForgeMod.SWIM_SPEED.get(), 1.0086D);
    }

    /**
     * Defaults for a fresh entity: full hunger (100), no fatigue, not sitting, eating, trapped,
     * fallen or gray, movement mode 0; m_7378_ overrides these from saved data.
     */
    @Override
    protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(EATING_CHEESE, false);
        f_19804_.m_135372_(SITTING_POSE, false);
        f_19804_.m_135372_(HUNGER, 100);
        f_19804_.m_135372_(FATIGUE, 0);
        f_19804_.m_135372_(DANGER, false);
        f_19804_.m_135372_(MOVEMENT_MODE, 0);
        f_19804_.m_135372_(TRAPPED, false);
        f_19804_.m_135372_(FALLEN_FOR_TOM, false);
        f_19804_.m_135372_(GRAY_MOUSE, false);
    }

    /**
     * Goals with lower numbers take precedence, so walking to a task target outranks walking to a
     * cheese trap, which outranks fleeing, sitting and following the owner; wandering and looking
     * come last.
     */
    @Override
    protected void m_8099_() {
        f_21345_.m_25352_(0, new FloatGoal(this));
        f_21345_.m_25352_(1, new MissionTravelGoal(this));
        f_21345_.m_25352_(2, new CheeseTrapGoal(this));
        f_21345_.m_25352_(3, new DangerEscapeGoal(this));
        f_21345_.m_25352_(4, new SitWhenOrderedToGoal(this));
        f_21345_.m_25352_(5, new ControlledFollowOwnerGoal(this));
        f_21345_.m_25352_(7, new RandomStrollGoal(this, 0.8D));
        f_21345_.m_25352_(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        f_21345_.m_25352_(9, new RandomLookAroundGoal(this));
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new SmartAmphibiousNavigation(this, level, true);
    }

    /**
     * Click handling, checked in order. A fallen Jerry refuses, and a trapped one opens its trap's
     * rescue screen. For a tamed Jerry (m_21824_): cheese feeds, a gray mouse toggles sitting, a
     * click with m_6144_ true opens the task screen, a waiting task takes the held item as its
     * tool, an active lure swallows the click, and anything else toggles sitting. Untamed clicks
     * go to the superclass.
     */
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (isFallenForTom()) return InteractionResult.FAIL;
        if (isTrapped()) {
            if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
                TrampaQuesoEntity trap = findHoldingTrap();
                if (trap != null) trap.openRescueScreen(serverPlayer);
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }

        ItemStack stack = player.m_21120_(hand);
        if (m_21824_()) {
            if (stack.m_150930_(ModItems.QUESO.get())) {
                if (!this.m_9236_().m_5776_()) {
                    // Cheese offered during the 40-tick eating window is refused with CONSUME
                    // before any stat change or stack shrink, so it is not used up.
                    if (isEatingCheese()) return InteractionResult.CONSUME;
                    // Gray mice heal a flat 12 through m_5634_; a normal Jerry instead undoes one
                    // Tom hit in restoreOneTomHitWithCheese.
                    if (isGrayMouse()) this.m_5634_(12.0F);
                    else this.restoreOneTomHitWithCheese();
                    // Hunger +30 and fatigue −10 are bounded to 0..100 by the setters, e.g. hunger
                    // 85 becomes 100 and fatigue 4 becomes 0.
                    setHungerValue(getHungerValue() + 30);
                    setFatigueValue(getFatigueValue() - 10);
                    if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                    beginEatingCheese();
                    // Sent at once rather than waiting for the 20-tick broadcast, so the displayed
                    // stats change as soon as the cheese is given.
                    syncStatsNow();
                    if (!isGrayMouse() && player instanceof ServerPlayer serverPlayer) {
                        GameEvents.markJerryFed(serverPlayer);
                    }
                }
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            }
            if (isGrayMouse()) {
                if (!this.m_9236_().m_5776_()) {
                    // Gray mice skip the task and tool branches. Standing up (sitting now false)
                    // also reports the clicking player to GameEvents.claimGrayMouseCompanion.
                    boolean sitting = !m_21827_();
                    m_21839_(sitting);
                    f_19804_.m_135381_(SITTING_POSE, sitting);
                    m_21573_().m_26573_();
                    if (!sitting && player instanceof ServerPlayer serverPlayer) {
                        GameEvents.claimGrayMouseCompanion(serverPlayer, this);
                    }
                }
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            }
            if (player.m_6144_()) {
                if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
                    // While a gathering task runs, the screen is refused with a chat line;
                    // otherwise the packet carries this entity's id and whether the final mission
                    // is unlocked in that player's level.
                    if (isGatheringTask()) serverPlayer.m_5661_(LocalizedComponents.text(
                            "Jerry ya está realizando una misión."), false);
                    else ModNetwork.sendToPlayer(serverPlayer, new OpenJerryTaskScreenPacket(
                            m_19879_(),
                            GameEvents.isFinalMissionUnlocked(serverPlayer.m_284548_())));
                }
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            }
            // During WAITING_TOOL any other click hands over the held stack; acceptTaskTool
            // rejects a wrong tool with a message and leaves the stack untouched.
            if (this.taskState == TASK_STATE_WAITING_TOOL) {
                if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer serverPlayer) {
                    acceptTaskTool(serverPlayer, stack);
                }
                return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            }
            // During a cheese lure, clicks succeed but change nothing, so the lure cannot be
            // cancelled by making Jerry sit.
            if (this.cheeseLureTicks > 0) return InteractionResult.m_19078_(this.m_9236_().m_5776_());
            if (!this.m_9236_().m_5776_()) {
                boolean sitting = !m_21827_();
                m_21839_(sitting);
                f_19804_.m_135381_(SITTING_POSE, sitting);
                m_21573_().m_26573_();
                // Horizontal velocity is zeroed but the vertical part kept, so Jerry stops in
                // place yet still falls.
                m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        return super.m_6071_(player, hand);
    }

    /**
     * The armored variant is a different entity type sharing this class. equipCheeseArmor replaces
     * Jerry with one; armored Jerry ignores forced cheese lures and CheeseTrapGoal and takes 0.45×
     * Tom damage.
     */
    public boolean isArmored() {
        return this.m_6095_() == ModEntities.JERRY_ARMADURA.get();
    }

    public boolean isGrayMouse() {
        return f_19804_.m_135370_(GRAY_MOUSE);
    }

    /**
     * m_6210_ follows the flag change because m_6972_ returns a different size for gray mice;
     * m_7378_ also goes through here when loading.
     */
    public void setGrayMouse(boolean grayMouse) {
        f_19804_.m_135381_(GRAY_MOUSE, grayMouse);
        this.m_6210_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        // Gray mice use one fixed 0.4316 × 1.1974 box for every pose; everyone else keeps the
        // superclass size.
        return isGrayMouse() ? EntityDimensions.m_20395_(0.4316F, 1.1974F) : super.m_6972_(pose);
    }

    /**
     * Returns silently unless Jerry is tamed, is within squared distance 100 (10 blocks; m_20280_
     * is compared with radius squared in nearestActiveCat), is not trapped or already gathering,
     * and taskId is 1..6. A normal task clears any earlier one, records the player, sits Jerry
     * down and waits for the tool named in the chat line.
     */
    public void selectTask(ServerPlayer player, int taskId) {
        if (!m_21824_() || player.m_20280_(this) > 100.0D || isTrapped() || isGatheringTask()
                || taskId < TASK_CHOP_WOOD || taskId > TASK_DEFEAT_TOM) return;
        if (taskId == TASK_DEFEAT_TOM) {
            selectFinalExpedition(player);
            return;
        }
        clearTask(false, null);
        selectedTask = taskId;
        taskPlayerId = player.m_20148_();
        taskState = TASK_STATE_WAITING_TOOL;
        m_21839_(true);
        f_19804_.m_135381_(SITTING_POSE, true);
        m_21573_().m_26573_();
        player.m_5661_(LocalizedComponents.text(
                "Jerry: Buena idea. Ahora dame " + requiredToolName(taskId) + " con clic derecho."), false);
    }

    /**
     * On the right tool, a single copy is kept and one item is taken from the player unless
     * f_35937_ is set. The torch task then lights for 3600 ticks, while other tasks roll the trap,
     * pick a target and depart with a 240-tick travel limit.
     */
    private void acceptTaskTool(ServerPlayer player, ItemStack stack) {
        if (!isRequiredTool(stack, selectedTask)) {
            player.m_5661_(LocalizedComponents.text(
                    "Jerry necesita " + requiredToolName(selectedTask) + " para esa tarea."), false);
            return;
        }
        taskTool = stack.m_41777_();
        taskTool.m_41764_(1);
        taskPlayerId = player.m_20148_();
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        if (selectedTask == TASK_ILLUMINATE) {
            taskState = TASK_STATE_ILLUMINATING;
            taskTicks = 20 * 60 * 3;
            player.m_5661_(LocalizedComponents.text(
                    "Jerry encendió la antorcha. Te iluminará durante 3 minutos mientras permanezca cerca."), false);
            return;
        }
        // The trap chance is decided before choosing the target because chooseTaskTarget looks for
        // trap-suitable ground when it is set, and clears it if none is found.
        taskWillTrap = ModRandom.nextInt(5) == 0;
        taskTarget = chooseTaskTarget(player);
        taskState = TASK_STATE_DEPARTING;
        // When these 240 ticks run out, tickActiveTask places Jerry on the target through
        // arriveAtTaskTarget, whether or not the walk got there.
        taskTicks = 240;
        player.m_5661_(LocalizedComponents.text(
                "Jerry salió a " + taskActionName(selectedTask) + ". Regresará cuando termine."), false);
    }

    /**
     * Damage filter, in this order. A fallen Jerry with m_20147_ true ignores everything. Damage
     * type f_268612_ never hurts but pulls an untrapped Jerry to its owner. Gray mice ignore Tom
     * and are capped to keep 1 health. A Tom hit on a normal Jerry goes to receiveTomAttack, and
     * riding Tom blocks damage. Tom cannot kill before the hit threshold, and armor scales Tom
     * damage by 0.45. Players striking a trapped or tamed Jerry cause no damage.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isFallenForTom() && m_20147_()) return false;
        if (source.m_276093_(DamageTypes.f_268612_)) {
            if (!this.m_9236_().m_5776_() && !isTrapped() && this.m_269323_() instanceof Player owner) {
                teleportSafelyNear(owner);
            }
            return false;
        }
        Entity attacker = source.m_7639_();
        if (isGrayMouse() && !isFallenForTom()) {
            if (attacker instanceof TomMalditoEntity) return false;
            // Example: health 5 and amount 10 gives 4. At health 1 the cap is 0 and the hit is
            // ignored, so this path cannot kill a gray mouse.
            amount = Math.min(amount, Math.max(0.0F, this.m_21223_() - 1.0F));
            if (amount <= 0.0F) return false;
        }
        if (!this.m_9236_().m_5776_() && attacker instanceof TomMalditoEntity tom) {
            if (!applyingAuthoredTomHit && !isGrayMouse() && !isTrapped() && !isFallenForTom() && !isFinalFighting()) {
                return receiveTomAttack(tom);
            }
        }
        if (this.m_20159_() && this.m_20202_() instanceof TomMalditoEntity) return false;
        // Lethal Tom damage before the threshold leaves 1 health, e.g. health 3 and amount 5
        // becomes 2; at 1 health or less it becomes 0.01.
        if (!isGrayMouse() && attacker instanceof TomMalditoEntity
                && tomAttackHits < getTomHitsBeforeDevour() && amount >= this.m_21223_()) {
            amount = Math.max(0.01F, this.m_21223_() - 1.0F);
        }
        if (this.m_6095_() == ModEntities.JERRY_ARMADURA.get()
                && attacker instanceof TomMalditoEntity) amount *= 0.45F;
        // A player striking a trapped Jerry opens the rescue screen of the trap holding it instead
        // of hurting it.
        if (isTrapped() && attacker instanceof ServerPlayer player) {
            if (!this.m_9236_().m_5776_()) {
                TrampaQuesoEntity trap = findHoldingTrap();
                if (trap != null) trap.openRescueScreen(player);
            }
            return false;
        }
        // Hitting a tamed Jerry is the carry gesture: Jerry climbs onto the attacker's shoulder.
        if (attacker instanceof Player attackingPlayer && this.m_21824_()) {
            if (!this.m_9236_().m_5776_()) climbOntoShoulder(attackingPlayer);
            return false;
        }
        // The hurt sound is broadcast here through GlobalSoundPlayback, with the vanilla hurt and
        // death sounds silenced below.
        boolean hurt = super.m_6469_(source, amount);
        if (hurt && !this.m_9236_().m_5776_()) {
            GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.JERRY_HURT.get(), SoundSource.NEUTRAL, 1.15F, 1.0F);
        }
        return hurt;
    }

    /**
     * Returning null silences the vanilla sounds; m_6469_ and m_6667_ broadcast the mod's own
     * sounds instead.
     */
    @Nullable @Override protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Nullable @Override protected SoundEvent m_5592_() { return null; }

    @Override
    public void m_6667_(DamageSource source) {
        if (!this.m_9236_().m_5776_()) {
            GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.JERRY_DEATH.get(), SoundSource.NEUTRAL, 1.45F, 1.0F);
        }
        super.m_6667_(source);
    }

    /**
     * Refused when trapped, already on this player, during a cheese lure, or under carryLockTicks.
     * Otherwise Jerry stands up, stops pathing, gets f_19794_ set and mounts the player with
     * m_7998_, after which m_6083_ positions it on the shoulder each tick.
     */
    private void climbOntoShoulder(Player player) {
        if (isTrapped() || (this.m_20159_() && this.m_20202_() == player)) return;
        if (cheeseLureTicks > 0) {
            if (!this.m_9236_().m_5776_()) player.m_5661_(LocalizedComponents.text(
                    "Jerry está siguiendo el olor del queso y no permite que lo cargues."), true);
            return;
        }
        if (carryLockTicks > 0) {
            if (!this.m_9236_().m_5776_()) {
                // Remaining lock shown in seconds, e.g. 300 ticks reads as 15.
                int seconds = Mth.m_14167_(carryLockTicks / 20.0F);
                player.m_5661_(LocalizedComponents.text(
                        "No puedes cargar a Jerry, estás herido. Espera " + seconds + " segundos."), false);
            }
            return;
        }
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        m_21573_().m_26573_();
        f_19794_ = true;
        m_7998_(player, true);
    }

    /**
     * Counts Tom hits on the player carrying Jerry, and does nothing unless Jerry rides that
     * player. The fifth hit knocks Jerry off, resets the count and locks carrying for 600 ticks.
     * Jerry then lands up to 0.8 blocks behind the player, along the flattened look direction.
     */
    public void onCarrierHitByTom(Player player, TomMalditoEntity tom) {
        if (this.m_9236_().m_5776_() || this.m_20202_() != player) return;
        carrierTomHits++;
        if (carrierTomHits < 5) {
            player.m_5661_(LocalizedComponents.text(
                    "Tom golpeó tu brazo (" + carrierTomHits + "/5)."), true);
            return;
        }
        carrierTomHits = 0;
        carryLockTicks = 600;
        this.m_8127_();
        f_19794_ = false;
        Vec3 behind = player.m_20182_().m_82546_(player.m_20154_().m_82542_(0.8D, 0.0D, 0.8D));
        m_7678_(behind.f_82479_, player.m_20186_(), behind.f_82481_, player.m_146908_(), 0.0F);
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        player.m_5661_(LocalizedComponents.text(
                "Tom te hirió y derribó a Jerry. No puedes volver a cargarlo durante 30 segundos."), false);
    }

    public int getTomAttackHits() { return tomAttackHits; }

    /**
     * Cheese undoes one Tom hit and resets health to the remaining share, e.g. with threshold 10
     * and 4 hits the count drops to 3 and health becomes 0.7 of max. With no hits it heals one
     * threshold share instead, max/10 for a normal Jerry.
     */
    private void restoreOneTomHitWithCheese() {
        int threshold = getTomHitsBeforeDevour();
        if (tomAttackHits > 0) {
            tomAttackHits--;
            float ratio = (float) (threshold - tomAttackHits) / (float) threshold;
            m_21153_(m_21233_() * Mth.m_14036_(ratio, 0.0F, 1.0F));
        } else {
            m_5634_(m_21233_() / (float) threshold);
        }
        syncStatsNow();
    }

    /**
     * Turns one Tom attack into a counted hit. A 1-point damage call with a source built from tom
     * runs through m_6469_ with applyingAuthoredTomHit set, so that call does not re-enter here.
     * Only if it lands is the hit counted, health overwritten to the remaining share and hunger
     * cut by 2. Returns true only on the hit that reaches the threshold.
     */
    public boolean receiveTomAttack(TomMalditoEntity tom) {
        if (this.m_9236_().m_5776_() || tom == null || !m_6084_() || isTrapped() || isGrayMouse()
                || isFallenForTom()) {
            return false;
        }
        int threshold = getTomHitsBeforeDevour();
        int nextHit = Math.min(threshold, tomAttackHits + 1);
        applyingAuthoredTomHit = true;
        final boolean hurt;
        // The finally block clears the flag even if damage handling throws; a flag left set would
        // make later Tom hits bypass this method.
        try {
            hurt = this.m_6469_(this.m_9236_().m_269111_().m_269333_(tom), 1.0F);
        } finally {
            applyingAuthoredTomHit = false;
        }
        if (!hurt) return false;

        tomAttackHits = nextHit;
        float remainingRatio = (float) (threshold - nextHit) / (float) threshold;
        // Example with threshold 10: hit 6 leaves ratio 0.4, so a 72% roll gives a 120-tick
        // desperate flee, otherwise 38 ticks. Hit 10 sets no flee, health 0.1, and returns true.
        boolean desperateEscape = remainingRatio <= 0.5F && nextHit < threshold
                && ModRandom.nextFloat() < 0.72F;
        attackEscapeThreatId = tom.m_20148_();
        attackEscapeTicks = nextHit >= threshold ? 0 : desperateEscape ? 120 : 38;
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        m_21573_().m_26573_();
        // The displayed value is the share of hits left and is sent in the packet. On the last
        // hit, real health is set to 0.1 instead of that share of 0.
        float displayedHealth = this.m_21233_() * Math.max(0.0F, remainingRatio);
        m_21153_(nextHit >= threshold ? 0.1F : displayedHealth);
        setHungerValue(getHungerValue() - 2);
        syncStatsNow(displayedHealth);
        return nextHit >= threshold;
    }

    /**
     * Counts a Tom hit without damage, health change, flee or sync; capped at the threshold.
     */
    public void registerTomAttackHit() {
        tomAttackHits = Math.min(getTomHitsBeforeDevour(), tomAttackHits + 1);
    }

    private void syncStatsNow() { syncStatsNow(m_21223_()); }
    /**
     * Broadcasts hunger, fatigue and a displayed health to the whole level, skipped for gray mice.
     * The parameter lets receiveTomAttack and the hit display send a ratio-based value instead of
     * real health.
     */
    private void syncStatsNow(float displayedHealth) {
        if (this.m_9236_() instanceof ServerLevel serverLevel && !isGrayMouse()) {
            ModNetwork.sendToLevel(serverLevel, JerryStatsPacket.fromLevel(
                    serverLevel, true, displayedHealth, m_21233_(),
                    getHungerValue(), getFatigueValue()));
        }
    }

    public void syncStatsToPlayers() { syncStatsNow(); }

    /**
     * Nearest living Tom that is not in its stalking intro; distances are squared, and starting
     * from radius² keeps the box's corners beyond radius out of the result.
     */
    @Nullable
    private TomMalditoEntity nearestActiveCat(double radius) {
        TomMalditoEntity closest = null;
        double closestDistance = radius * radius;
        for (TomMalditoEntity cat : this.m_9236_().m_6443_(
                TomMalditoEntity.class,
                this.m_20191_().m_82400_(radius),
                candidate -> candidate.m_6084_() && !candidate.isStalkingIntro())) {
            double distance = this.m_20280_(cat);
            if (distance < closestDistance) {
                closestDistance = distance;
                closest = cat;
            }
        }
        return closest;
    }

    /**
     * Puts Jerry into the fallen state: dismounted, untrapped, standing, motionless, at most 0.1
     * health, with m_21557_, m_20242_, m_20331_ and f_19794_ switched on. finishGroundDevour and
     * rescueFromGroundDevour each switch those off again, and m_7378_ switches them back on when a
     * saved FALLEN_FOR_TOM loads.
     */
    public void prepareForGroundDevour() {
        if (this.m_9236_().m_5776_()) return;
        if (this.m_20159_()) this.m_8127_();
        setTrappedByCheeseTrap(false);
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        f_19804_.m_135381_(FALLEN_FOR_TOM, true);
        f_19804_.m_135381_(MOVEMENT_MODE, 0);
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_21153_(Math.min(this.m_21223_(), 0.1F));
        m_21557_(true);
        m_20242_(true);
        m_20331_(true);
        this.f_19794_ = true;
    }

    /**
     * Leaves FALLEN_FOR_TOM set, so clicks still fail and m_8119_ keeps freezing Jerry, while
     * marking every hit as used.
     */
    public void finishGroundDevour() {
        if (this.m_9236_().m_5776_()) return;
        tomAttackHits = getTomHitsBeforeDevour();
        m_20331_(false);
        m_21557_(false);
        m_20242_(false);
        this.f_19794_ = false;
    }

    /**
     * Full reversal: fallen flag and hit count cleared, health raised to at least a quarter of max
     * (minimum 1), and f_19789_ zeroed as after each teleport here.
     */
    public void rescueFromGroundDevour() {
        if (this.m_9236_().m_5776_()) return;
        m_20331_(false);
        m_21557_(false);
        m_20242_(false);
        this.f_19794_ = false;
        f_19804_.m_135381_(FALLEN_FOR_TOM, false);
        f_19804_.m_135381_(MOVEMENT_MODE, 0);
        tomAttackHits = 0;
        m_21153_(Math.max(1.0F, this.m_21233_() * 0.25F));
        this.f_19789_ = 0.0F;
    }

    public boolean isFallenForTom() {
        return f_19804_.m_135370_(FALLEN_FOR_TOM);
    }

    /**
     * Armored Jerry ignores the lure. beginScriptedEvent clears forcedCheeseLureActive, so the
     * flag must be set after that call; the sniff pitch varies within 0.98..1.06.
     */
    public void beginForcedCheeseLure(int ticks) {
        if (this.m_9236_().m_5776_() || isArmored()) return;
        beginScriptedEvent(ticks);
        forcedCheeseLureActive = true;
        GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.JERRY_SNIFF.get(), SoundSource.NEUTRAL,
                1.0F, 0.98F + ModRandom.nextFloat() * 0.08F);
    }

    /**
     * Extends the lure window to at least ticks, so a shorter call never shortens it. It also
     * dismounts and stands Jerry up, leaving it in plain navigation mode.
     */
    public void beginScriptedEvent(int ticks) {
        if (this.m_9236_().m_5776_()) return;
        forcedCheeseLureActive = false;
        forcedCheeseTarget = null;
        cheeseLureTicks = Math.max(cheeseLureTicks, ticks);
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        if (this.m_20159_()) this.m_8127_();
        f_19794_ = false;
    }

    /**
     * Story feeding: +5 hunger and the eating pause, with no fatigue, health or hit change and no
     * stats sync.
     */
    public void consumeStoryCheese() {
        if (this.m_9236_().m_5776_()) return;
        setHungerValue(getHungerValue() + 5);
        beginEatingCheese();
    }

    /**
     * Ends any lure at once, including one started by beginScriptedEvent, and drops the current
     * path.
     */
    public void endForcedCheeseLure() {
        if (this.m_9236_().m_5776_()) return;
        cheeseLureTicks = 0;
        forcedCheeseLureActive = false;
        forcedCheeseTarget = null;
        forcedLureStuckTicks = 0;
        m_21573_().m_26573_();
    }

    public void moveToForcedCheese(Entity target, double speed) {
        moveToForcedCheese(target.m_20185_(), target.m_20186_(), target.m_20189_(), speed);
    }

    /**
     * With a forced lure active, each call stores the target for obstacle breaking, drops the path
     * and steers the move control straight at the point, jumping when blocked on the ground.
     * Callers must repeat it each tick, since no path remains to follow.
     */
    public void moveToForcedCheese(double x, double y, double z, double speed) {
        if (forcedCheeseLureActive) {
            forcedCheeseTarget = new Vec3(x, y, z);
            forcedCheeseSpeed = speed;
            m_21573_().m_26573_();
            m_21566_().m_6849_(x, y, z, speed);
            if (f_19862_ && m_20096_()) m_21569_().m_24901_();
            return;
        }

        // Without an active forced lure, regular path navigation is used.
        m_21573_().m_26519_(x, y, z, speed);
    }

    /**
     * Starts the 40-tick eating pause counted down in m_8119_, triggers the eating animation and
     * plays the first chew; m_6071_ refuses more cheese until EATING_CHEESE clears.
     */
    private void beginEatingCheese() {
        eatingTicks = 40;
        f_19804_.m_135381_(EATING_CHEESE, true);
        m_21573_().m_26573_();
        this.triggerAnim(CONTROLLER, "eating");
        GlobalSoundPlayback.broadcast(this.m_9236_(), SoundEvents.f_11912_, SoundSource.NEUTRAL,
                0.9F, 1.15F);
    }

    public boolean isEatingCheese() { return f_19804_.m_135370_(EATING_CHEESE); }
    public boolean isSittingPose() { return f_19804_.m_135370_(SITTING_POSE); }
    public int getHungerValue() { return f_19804_.m_135370_(HUNGER); }
    public int getFatigueValue() { return f_19804_.m_135370_(FATIGUE); }
    /**
     * Hits Tom must land before receiveTomAttack reports a devour: 18 for the armored type, 10
     * otherwise.
     */
    public int getTomHitsBeforeDevour() { return this.m_6095_() == ModEntities.JERRY_ARMADURA.get() ? 18 : 10; }

    /**
     * Swaps this entity for a new armored one under the same UUID, copying its saved state (task,
     * carried tool, held sword, trapped flag), tame state, owner, position, health of at least 1,
     * needs and sit state. The old entity is discarded before the new one is added; if adding
     * fails, returns false with the old one already gone.
     */
    public boolean equipCheeseArmor() {
        if (this.m_9236_().m_5776_() || !(this.m_9236_() instanceof ServerLevel serverLevel)
                || this.m_6095_() == ModEntities.JERRY_ARMADURA.get() || isGrayMouse()) return false;
        JerryAmigoEntity armored = ModEntities.JERRY_ARMADURA.get().m_20615_(serverLevel);
        if (armored == null) return false;
        CompoundTag state = new CompoundTag();
        // The save tag also carries hit counts, cheese-lure and carry-lock timers and the
        // chunk-ticket coordinates into the new entity.
        this.m_7380_(state);
        armored.m_7378_(state);
        armored.m_20084_(m_20148_());
        armored.m_7105_(m_21824_());
        armored.m_21816_(m_21805_());
        armored.m_21530_();
        armored.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        armored.m_21153_(Math.max(1.0F, m_21223_()));
        armored.setHungerValue(getHungerValue());
        armored.setFatigueValue(getFatigueValue());
        armored.m_21839_(m_21827_());
        armored.f_19804_.m_135381_(SITTING_POSE, isSittingPose());
        // Discarding first frees the shared UUID, since a level does not accept a second entity
        // with a UUID already present.
        this.m_146870_();
        return serverLevel.m_7967_(armored);
    }

    public boolean isInDanger() { return f_19804_.m_135370_(DANGER); }
    public boolean isTrapped() { return f_19804_.m_135370_(TRAPPED); }

    /**
     * Trapping cancels any lure, stands Jerry up and freezes it; releasing only clears the flag
     * and leaves position and task as they are.
     */
    public void setTrappedByCheeseTrap(boolean trapped) {
        if (this.m_9236_().m_5776_()) return;
        f_19804_.m_135381_(TRAPPED, trapped);
        if (trapped) {
            cheeseLureTicks = 0;
            forcedCheeseLureActive = false;
            forcedCheeseTarget = null;
            forcedLureStuckTicks = 0;
            m_21839_(false);
            f_19804_.m_135381_(SITTING_POSE, false);
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
        }
    }

    /**
     * Raises the warning window without ever shortening it, sets DANGER at once and stands Jerry
     * up so DangerEscapeGoal can move it.
     */
    public void beginDangerWarning(int ticks) {
        if (this.m_9236_().m_5776_()) return;
        dangerWarningTicks = Math.max(dangerWarningTicks, ticks);
        f_19804_.m_135381_(DANGER, true);
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        m_21573_().m_26573_();
    }

    /**
     * DANGER is cleared directly because the 10-tick refresh in m_8119_ would otherwise keep it up
     * until the next refresh.
     */
    public void clearDangerWarning() {
        if (this.m_9236_().m_5776_()) return;
        dangerWarningTicks = 0;
        f_19804_.m_135381_(DANGER, false);
    }

    /**
     * Both setters bound the value to 0..100, so callers may add or subtract freely.
     */
    private void setHungerValue(int value) { f_19804_.m_135381_(HUNGER, Mth.m_14045_(value, 0, 100)); }
    private void setFatigueValue(int value) { f_19804_.m_135381_(FATIGUE, Mth.m_14045_(value, 0, 100)); }

    /**
     * Per-tick driver, with logic on the server only. The chunk ticket is updated before any early
     * return. Fallen and trapped states return before needs and tasks run. tickActiveTask runs
     * before the leash, needs and eating code, so its result can skip the sitting and eating
     * handling at the end.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        if (this.m_9236_() instanceof ServerLevel serverLevel) updateCompanionChunkTicket(serverLevel);
        // A fallen Jerry is frozen each tick, and no timer, need or task advances.
        if (isFallenForTom()) {
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            f_19804_.m_135381_(MOVEMENT_MODE, 0);
            return;
        }
        if (carryLockTicks > 0) carryLockTicks--;
        if (cheeseLureTicks > 0) {
            cheeseLureTicks--;
            // When the lure window runs out, the forced-lure state resets here, so
            // moveToForcedCheese goes back to path navigation.
            if (cheeseLureTicks == 0) {
                forcedCheeseLureActive = false;
                forcedCheeseTarget = null;
                forcedLureStuckTicks = 0;
            }
        }

        // Every 5 ticks: pick up dropped cheese armor, which may replace this entity, and open
        // doors unless trapped or riding.
        if (this.f_19797_ % 5 == 0) {
            tryEquipDroppedCheeseArmor();
            if (!isTrapped() && !this.m_20159_()) openNearbyDoors();
        }
        updateMovementMode();

        // Keeps the synced SITTING_POSE equal to m_21827_ when something else changes the latter.
        if (isSittingPose() != m_21827_()) f_19804_.m_135381_(SITTING_POSE, m_21827_());

        // While trapped, flee state is cleared and Jerry held still; tasks and needs pause.
        if (isTrapped()) {
            attackEscapeTicks = 0;
            attackEscapeThreatId = null;
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            f_19804_.m_135381_(MOVEMENT_MODE, 0);
            return;
        }

        if (dangerWarningTicks > 0) dangerWarningTicks--;
        if (attackEscapeTicks > 0) {
            attackEscapeTicks--;
            if (attackEscapeTicks == 0) attackEscapeThreatId = null;
        }
        // Low-health panic: at half health or less with no flee running, every 40 ticks a 45% roll
        // starts a 70-tick flee from the nearest Tom within 24 blocks.
        if (!isGrayMouse() && this.m_21223_() <= this.m_21233_() * 0.5F
                && attackEscapeTicks <= 0 && this.f_19797_ % 40 == 0
                && ModRandom.nextFloat() < 0.45F) {
            TomMalditoEntity nearbyTom = nearestActiveCat(24.0D);
            if (nearbyTom != null) {
                attackEscapeThreatId = nearbyTom.m_20148_();
                attackEscapeTicks = 70;
            }
        }
        if (this.f_19797_ % 10 == 0) {
            f_19804_.m_135381_(DANGER, dangerWarningTicks > 0);
        }

        // True while a task owns movement; used only at the end. The trapped check after it
        // catches a trap sprung during the task tick.
        boolean taskControlsMovement = tickActiveTask();
        if (isTrapped()) return;
        // Blocked while on the ground with an unfinished path: jump.
        if (!this.m_20159_() && !m_21827_() && this.m_20096_() && this.f_19862_
                && !this.m_21573_().m_26571_()) {
            this.m_21569_().m_24901_();
        }
        // Leash every 10 ticks for a free Jerry with no gathering task or lure. More than 15
        // blocks horizontally (225 squared) or more than 5 vertically teleports it beside the
        // owner, e.g. offsets 12 and 10 give 244.
        if (this.f_19797_ % 10 == 0 && !this.m_20159_() && !m_21827_()
                && !isGatheringTask() && cheeseLureTicks <= 0 && this.m_269323_() instanceof Player owner) {
            double dx = m_20185_() - owner.m_20185_();
            double dz = m_20189_() - owner.m_20189_();
            double horizontal = dx * dx + dz * dz;
            if (horizontal > 225.0D || Math.abs(m_20186_() - owner.m_20186_()) > 5.0D) {
                teleportSafelyNear(owner);
            }
        }
        // Needs update and stats broadcast every 20 ticks; gray mice have neither.
        if (this.f_19797_ % 20 == 0 && !isGrayMouse()) {
            updateNeeds();
            if (this.m_9236_() instanceof ServerLevel serverLevel) {
                ModNetwork.sendToLevel(serverLevel, JerryStatsPacket.fromLevel(
                        serverLevel, true, m_21223_(), m_21233_(),
                        getHungerValue(), getFatigueValue()));
            }
        }
        // While hits are counted, every 5 ticks the display is sent the remaining hit share
        // instead of real health, e.g. 3 of 10 hits shows 0.7 of max.
        if (!isGrayMouse() && tomAttackHits > 0 && this.f_19797_ % 5 == 0) {
            syncStatsNow(this.m_21233_() * Math.max(0.0F,
                    (float) (getTomHitsBeforeDevour() - tomAttackHits)
                            / (float) getTomHitsBeforeDevour()));
        }
        // Obstacle breaking runs only during an active forced lure, with Jerry free and not
        // eating.
        if (forcedCheeseLureActive && cheeseLureTicks > 0
                && !this.m_20159_() && !isTrapped() && !isEatingCheese()) {
            tickForcedCheeseLureObstacleBreaking();
        }

        // At zero hunger Jerry takes 1 damage every 200 ticks from the m_269064_ damage source.
        if (getHungerValue() == 0 && this.f_19797_ % 200 == 0) {
            this.m_6469_(this.m_9236_().m_269111_().m_269064_(), 1.0F);
        }
        // Speed is recomputed each time from fatigue and the nearest Tom, so no multiplier
        // accumulates.
        if (this.f_19797_ % 20 == 0 && this.m_21051_(Attributes.f_22279_) != null) {
            double desiredSpeed = getFatigueValue() >= 85 ? EXHAUSTED_MOVEMENT_SPEED : BASE_MOVEMENT_SPEED;
            TomMalditoEntity closeCat = nearestActiveCat(16.0D);
            if (closeCat != null) desiredSpeed *= this.m_20280_(closeCat) <= 49.0D ? 1.35D : 1.2D;
            this.m_21051_(Attributes.f_22279_).m_22100_(desiredSpeed);
        }
        // A task that owns movement skips the sitting brake and the eating countdown; an eating
        // pause begun then continues once the task no longer owns movement.
        if (taskControlsMovement) return;

        // Sitting: path dropped and horizontal motion zeroed each tick.
        if (m_21827_()) {
            m_21573_().m_26573_();
            m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
        }
        // Eating: held still for the countdown, with chews at 26 and 12 ticks left and
        // EATING_CHEESE cleared at 0.
        if (eatingTicks <= 0) return;
        m_21573_().m_26573_();
        m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
        eatingTicks--;
        if (eatingTicks == 26 || eatingTicks == 12) {
            GlobalSoundPlayback.broadcast(this.m_9236_(), SoundEvents.f_11912_, SoundSource.NEUTRAL,
                    0.9F, 0.98F + ModRandom.nextFloat() * 0.22F);
        }
        if (eatingTicks == 0) f_19804_.m_135381_(EATING_CHEESE, false);
    }

    /**
     * Keeps Jerry's chunk loaded when no player is near. If any player with m_5833_ false is
     * within squared distance 16384 (128 blocks), the ticket is released. Otherwise the chunk at
     * block coordinates >> 4 is forced, moving the ticket when Jerry changes chunk; e.g. x = 37
     * gives chunk 2 and x = −1 gives chunk −1.
     */
    private void updateCompanionChunkTicket(ServerLevel level) {
        boolean naturallyTicking = level.m_6907_().stream().anyMatch(
                player -> !player.m_5833_()
                        && player.m_20280_(this) <= 16_384.0D);
        if (naturallyTicking) {
            releaseCompanionChunkTicket(level);
            return;
        }

        int chunkX = this.m_20183_().m_123341_() >> 4;
        int chunkZ = this.m_20183_().m_123343_() >> 4;
        // Same chunk as the held ticket: nothing to do, which avoids a release and force pair
        // every tick.
        if (chunkX == forcedCompanionChunkX && chunkZ == forcedCompanionChunkZ) return;
        releaseCompanionChunkTicket(level);
        ForgeChunkManager.forceChunk(level, "tomjerrycursed", this, chunkX, chunkZ, true, true);
        forcedCompanionChunkX = chunkX;
        forcedCompanionChunkZ = chunkZ;
    }

    /**
     * Releases the recorded ticket, if any, and marks that none is held.
     */
    private void releaseCompanionChunkTicket(ServerLevel level) {
        if (forcedCompanionChunkX == Integer.MIN_VALUE) return;
        ForgeChunkManager.forceChunk(level, "tomjerrycursed", this,
                forcedCompanionChunkX, forcedCompanionChunkZ, false, true);
        forcedCompanionChunkX = Integer.MIN_VALUE;
        forcedCompanionChunkZ = Integer.MIN_VALUE;
    }

    /**
     * Unloads that save the entity keep the ticket, because the saved coordinates let the reloaded
     * entity release it later; any other removal releases it now.
     */
    @Override
    public void m_142687_(RemovalReason removalReason) {
        boolean savingUnload =
                removalReason == RemovalReason.UNLOADED_TO_CHUNK
                        || removalReason == RemovalReason.UNLOADED_WITH_PLAYER;
        if (!savingUnload && this.m_9236_() instanceof ServerLevel serverLevel) {
            releaseCompanionChunkTicket(serverLevel);
        }
        super.m_142687_(removalReason);
    }

    /**
     * Advances the current task phase by one tick. Returns true while the phase owns Jerry's
     * movement (expedition, fight, departing, working, trapped) and false for no task,
     * illumination, or a phase that has just ended.
     */
    private boolean tickActiveTask() {
        // Expedition: frozen, with m_6842_(true) reapplied each tick. A forge sound plays every
        // 160 ticks from the start (taskTicks 2400, 2240, …). Every 20 ticks, Jerry is pulled to
        // the task player if beyond squared distance 900 (30 blocks).
        if (taskState == TASK_STATE_FINAL_EXPEDITION) {
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            m_6842_(true);

            if ((FINAL_PREPARATION_TOTAL_TICKS - taskTicks) % 160 == 0) {
                GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.LEGENDARY_FORGE.get(),
                        SoundSource.PLAYERS, 1.2F, 1.0F);
            }

            ServerPlayer expeditionPlayer = getTaskPlayer();
            if (expeditionPlayer != null && this.f_19797_ % 20 == 0
                    && this.m_20280_(expeditionPlayer) > 900.0D) {
                teleportSafelyNear(expeditionPlayer);
                m_6842_(true);
            }

            // At zero the forge completes for the task player; with nobody available it retries
            // every 20 ticks.
            if (--taskTicks <= 0) {
                ServerPlayer player = getTaskPlayer();
                if (player != null) {
                    completeFinalForgeNow(player);
                } else {
                    taskTicks = 20;
                }
            }
            return true;
        }

        // Final fight: it ends and clears the sword once no living Tom is found, and waits while
        // Tom transforms or holds the bait. Jerry chases Tom at 1.55 beyond squared distance 4 and
        // counts down from 460 only within it.
        if (taskState == TASK_STATE_FINAL_FIGHT) {
            m_6842_(false);
            if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return true;
            TomMalditoEntity tom = GameEvents.findAnyLivingTom(serverLevel);
            if (tom == null || !tom.m_6084_()) {
                this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
                clearTask(false, null);
                return false;
            }

            this.m_21563_().m_24960_(tom, 60.0F, 60.0F);
            if (tom.isFinalTransformationActive() || tom.isHoldingFinalCheeseBait()) {
                m_21573_().m_26573_();
                return true;
            }
            if (this.m_20280_(tom) > 4.0D) {
                m_21573_().m_5624_(tom, 1.55D);
            } else {
                m_21573_().m_26573_();
                taskTicks--;
                // Within reach, a 2-point hit and receiveFinalDuelHit land whenever the countdown
                // is a positive multiple of 16. If Jerry stays in reach, the 460 ticks give 28
                // hits (448, 432, …, 16) before the defeat cinematic.
                if (taskTicks > 0 && taskTicks % 16 == 0) {
                    this.triggerAnim(CONTROLLER, "attack");
                    tom.m_6469_(serverLevel.m_269111_().m_269333_(this), 2.0F);
                    tom.receiveFinalDuelHit(this);
                }
                if (taskTicks <= 0) {
                    this.triggerAnim(CONTROLLER, "attack");
                    tom.beginFinalDefeatCinematic(this);
                    // Pushed to Integer.MAX_VALUE so the cinematic is not started again on later
                    // ticks.
                    taskTicks = Integer.MAX_VALUE;
                }
            }
            return true;
        }
        // Illumination: the task player within 16 blocks (256 squared) gets a 220-tick effect
        // renewed every tick, so it lasts while they stay near; returning false lets Jerry move
        // and follow normally.
        if (taskState == TASK_STATE_ILLUMINATING) {
            taskTicks--;
            ServerPlayer taskPlayer = getTaskPlayer();
            if (taskPlayer != null && this.m_20280_(taskPlayer) <= 256.0D) {
                taskPlayer.m_7292_(new MobEffectInstance(MobEffects.f_19611_, 220, 0,
                        true, false, false));
            }
            if (taskTicks <= 0) {
                if (taskPlayer != null) taskPlayer.m_5661_(LocalizedComponents.text(
                        "La antorcha de Jerry se apagó."), false);
                clearTask(false, null);
            }
            return false;
        }
        // Departing: Jerry arrives when travel time runs out or it is within squared distance 9 of
        // the target; MissionTravelGoal does the walking.
        if (taskState == TASK_STATE_DEPARTING) {
            taskTicks--;
            ServerPlayer taskPlayer = getTaskPlayer();
            if (taskTarget == null && taskPlayer != null) {
                taskTarget = chooseTaskTarget(taskPlayer);
            }
            if (taskTarget != null && (taskTicks <= 0
                    || taskTarget.m_203198_(m_20185_(), m_20186_(), m_20189_()) <= 9.0D)) {
                arriveAtTaskTarget();
            }
            return true;
        }
        // Working: held still until the countdown ends, then rewards the task player, retrying
        // every 20 ticks if none is available.
        if (taskState == TASK_STATE_WORKING) {
            m_21573_().m_26573_();
            m_20256_(Vec3.f_82478_);
            taskTicks--;
            if (taskTicks <= 0) {
                ServerPlayer taskPlayer = getTaskPlayer();
                if (taskPlayer != null) {
                    finishTask(taskPlayer);
                    return false;
                }
                taskTicks = 20;
            }
            return true;
        }
        return taskState == TASK_STATE_TRAPPED;
    }

    /**
     * Ends the expedition for player: m_6842_(false), Jerry appears beside them at full health
     * with LEGENDARY_CHEESE_SWORD in the main hand, and the 460-tick fight begins. Refused for
     * gray mice, other tasks or a fight already running.
     */
    public boolean completeFinalForgeNow(ServerPlayer player) {
        if (player == null || isGrayMouse() || selectedTask != TASK_DEFEAT_TOM
                || taskState == TASK_STATE_FINAL_FIGHT) return false;
        m_6842_(false);
        teleportSafelyNear(player);
        m_21153_(this.m_21233_());
        this.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.LEGENDARY_CHEESE_SWORD.get()));
        taskState = TASK_STATE_FINAL_FIGHT;
        taskTicks = 460;
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        GameEvents.beginFinalBattle(player, this);
        return true;
    }


    /**
     * Settles Jerry at its errand target. Trap plans are dropped if GameEvents disallows them or
     * no trap-suitable ground lies near the target. With no usable ground at all, Jerry works
     * beside the task player instead. Otherwise it moves to the block centre and enters the
     * expedition, a trap, or 1200 to 1300 ticks of work.
     */
    private void arriveAtTaskTarget() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel) || taskTarget == null) return;
        if (taskWillTrap && !GameEvents.canStartMissionTrap(serverLevel)) taskWillTrap = false;
        BlockPos safeTarget = taskTarget;
        if (!SafeSurfacePositioning.isSafeGround(serverLevel, this, safeTarget, taskWillTrap)) {
            safeTarget = SafeSurfacePositioning.findSurface(serverLevel, this,
                    taskTarget.m_123341_() + 0.5D, taskTarget.m_123343_() + 0.5D, 0, 12, 40, taskWillTrap);
        }
        if (safeTarget == null && taskWillTrap) {
            taskWillTrap = false;
            safeTarget = SafeSurfacePositioning.findSurface(serverLevel, this,
                    taskTarget.m_123341_() + 0.5D, taskTarget.m_123343_() + 0.5D, 0, 12, 40, false);
        }
        // No usable ground: WORKING still starts, seated beside the task player, so the errand
        // completes normally.
        if (safeTarget == null) {
            ServerPlayer taskPlayer = getTaskPlayer();
            if (taskPlayer != null) teleportSafelyNear(taskPlayer);
            taskState = TASK_STATE_WORKING;
            taskTicks = 20 * 60 + ModRandom.nextInt(101);
            m_6842_(true);
            m_21839_(true);
            f_19804_.m_135381_(SITTING_POSE, true);
            return;
        }
        taskTarget = safeTarget;
        m_7678_(taskTarget.m_123341_() + 0.5D, taskTarget.m_123342_(), taskTarget.m_123343_() + 0.5D,
                this.m_146908_(), 0.0F);
        f_19789_ = 0.0F;
        m_21573_().m_26573_();
        // The final mission sets Jerry on the target and then straight beside the participant, so
        // the expedition runs next to them.
        if (selectedTask == TASK_DEFEAT_TOM) {
            taskState = TASK_STATE_FINAL_EXPEDITION;
            taskTicks = FINAL_PREPARATION_TOTAL_TICKS;
            m_6842_(true);
            ServerPlayer participant = getTaskPlayer();
            if (participant != null) {
                teleportSafelyNear(participant);
                m_6842_(true);
            }
            return;
        }
        // The trap is owned by the task player, or Jerry's owner if none is recorded, and is
        // marked as a mission trap. It counts only once the level accepts it; otherwise ordinary
        // work follows.
        if (taskWillTrap) {
            TrampaQuesoEntity trap = ModEntities.TRAMPA_QUESO.get().m_20615_(serverLevel);
            if (trap != null) {
                trap.m_7678_(taskTarget.m_123341_() + 0.5D, taskTarget.m_123342_(), taskTarget.m_123343_() + 0.5D,
                        this.m_146908_(), 0.0F);
                trap.setOwnerId(taskPlayerId != null ? taskPlayerId : this.m_21805_());
                trap.setMissionTrap(true);
                trap.m_21530_();
                if (serverLevel.m_7967_(trap)) {
                    taskState = TASK_STATE_TRAPPED;
                    trap.captureJerry(this);
                    return;
                }
            }
        }
        // 20*60 + nextInt(101) gives 1200 to 1300 ticks.
        taskState = TASK_STATE_WORKING;
        taskTicks = 20 * 60 + ModRandom.nextInt(101);
        m_6842_(true);
        m_21839_(true);
        f_19804_.m_135381_(SITTING_POSE, true);
    }

    /**
     * The reward is built before clearTask resets selectedTask, which createTaskReward depends on.
     * Jerry then reappears beside the owner and hands back reward and tool.
     */
    private void finishTask(ServerPlayer owner) {
        ItemStack reward = createTaskReward();
        m_6842_(false);
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        teleportSafelyNear(owner);
        giveToPlayer(owner, reward);
        giveToPlayer(owner, taskTool);
        owner.m_5661_(LocalizedComponents.text(
                "Jerry regresó con " + reward.m_41613_() + " × " + reward.m_41786_().getString()
                        + " y te devolvió la herramienta."), false);
        clearTask(false, null);
    }

    /**
     * Rescue from a mission trap returns the tool but gives no reward; ignored outside TRAPPED.
     */
    public void completeMissionTrapRescue(ServerPlayer player) {
        if (taskState != TASK_STATE_TRAPPED) return;
        teleportSafelyNear(player);
        giveToPlayer(player, taskTool);
        clearTask(false, null);
        player.m_5661_(LocalizedComponents.text(
                "La expedición fue cancelada, pero Jerry recuperó y te devolvió la herramienta."), false);
    }

    /**
     * 32 of one item for wood or stone, 16 of one of four random items for objects, and 5 of one
     * of three random items for food. Any other task gets an empty stack, which giveToPlayer
     * skips.
     */
    private ItemStack createTaskReward() {
        return switch (selectedTask) {
            case TASK_CHOP_WOOD -> new ItemStack(Items.f_41837_, 32);
            case TASK_MINE_STONE -> new ItemStack(Items.f_42594_, 32);
            case TASK_FIND_OBJECTS -> switch (ModRandom.nextInt(4)) {
                case 0 -> new ItemStack(Items.f_42413_, 16);
                case 1 -> new ItemStack(Items.f_42451_, 16);
                case 2 -> new ItemStack(Items.f_42401_, 16);
                default -> new ItemStack(Items.f_42500_, 16);
            };
            case TASK_FIND_FOOD -> switch (ModRandom.nextInt(3)) {
                case 0 -> new ItemStack(Items.f_42579_, 5);
                case 1 -> new ItemStack(Items.f_42485_, 5);
                default -> new ItemStack(Items.f_42581_, 5);
            };
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * Consumes one cheese armor item dropped within 1.35 blocks of a normal Jerry whose owner is a
     * ServerPlayer. The item shrinks only after equipCheeseArmor succeeds; by then this entity has
     * been discarded, so the method returns at once.
     */
    private void tryEquipDroppedCheeseArmor() {
        if (isGrayMouse() || this.m_6095_() == ModEntities.JERRY_ARMADURA.get()) return;
        if (!(m_269323_() instanceof ServerPlayer owner)) return;
        List<ItemEntity> nearby = this.m_9236_().m_6443_(
                ItemEntity.class,
                this.m_20191_().m_82400_(1.35D),
                droppedItem -> droppedItem.m_6084_() && droppedItem.m_32055_().m_150930_(ModItems.ARMADURA_QUESO.get()));
        for (ItemEntity item : nearby) {
            ItemStack stack = item.m_32055_();
            if (!equipCheeseArmor()) return;
            stack.m_41774_(1);
            if (stack.m_41619_()) item.m_146870_();
            else item.m_32045_(stack);
            GameEvents.markJerryArmored(owner);
            return;
        }
    }

    /**
     * Searches ground around the player: first with 80 and 100 as findSurface's numeric bounds,
     * trap-suitable if taskWillTrap, then the same without the trap need, then with 2 and 10, and
     * finally the player's own block. Clearing taskWillTrap on the second try keeps the later trap
     * setup consistent with the ground found.
     */
    private BlockPos chooseTaskTarget(ServerPlayer player) {
        ServerLevel serverLevel = player.m_284548_();
        BlockPos target = SafeSurfacePositioning.findSurface(serverLevel, this,
                player.m_20185_(), player.m_20189_(), 80, 100, 40, taskWillTrap);
        if (target != null) return target;
        if (taskWillTrap) {
            taskWillTrap = false;
            target = SafeSurfacePositioning.findSurface(serverLevel, this,
                    player.m_20185_(), player.m_20189_(), 80, 100, 40, false);
            if (target != null) return target;
        }
        target = SafeSurfacePositioning.findSurface(serverLevel, this,
                player.m_20185_(), player.m_20189_(), 2, 10, 40, false);
        return target != null ? target : player.m_20183_();
    }

    /**
     * Tools match by item class, so any subclass of AxeItem, PickaxeItem, ShovelItem or SwordItem
     * qualifies; the torch task accepts two specific items.
     */
    private boolean isRequiredTool(ItemStack stack, int taskId) {
        return switch (taskId) {
            case TASK_CHOP_WOOD -> stack.m_41720_() instanceof AxeItem;
            case TASK_MINE_STONE -> stack.m_41720_() instanceof PickaxeItem;
            case TASK_FIND_OBJECTS -> stack.m_41720_() instanceof ShovelItem;
            case TASK_FIND_FOOD -> stack.m_41720_() instanceof SwordItem;
            case TASK_ILLUMINATE -> stack.m_150930_(Items.f_42000_) || stack.m_150930_(Items.f_42053_);
            default -> false;
        };
    }

    private String requiredToolName(int taskId) {
        return switch (taskId) {
            case TASK_CHOP_WOOD -> "un hacha";
            case TASK_MINE_STONE -> "un pico";
            case TASK_FIND_OBJECTS -> "una pala";
            case TASK_FIND_FOOD -> "una espada";
            case TASK_ILLUMINATE -> "una antorcha";
            default -> "la herramienta correcta";
        };
    }

    private String taskActionName(int taskId) {
        return switch (taskId) {
            case TASK_CHOP_WOOD -> "talar madera";
            case TASK_MINE_STONE -> "picar piedra";
            case TASK_FIND_OBJECTS -> "buscar objetos";
            case TASK_FIND_FOOD -> "buscar comida";
            default -> "trabajar";
        };
    }

    /**
     * Hands over a copy, so the source stack is left as it is; whatever the m_36054_ insert leaves
     * over is dropped with m_36176_.
     */
    private void giveToPlayer(ServerPlayer player, ItemStack stack) {
        if (stack.m_41619_()) return;
        ItemStack delivered = stack.m_41777_();
        if (!player.m_150109_().m_36054_(delivered) && !delivered.m_41619_()) {
            player.m_36176_(delivered, false);
        }
    }

    /**
     * Phases in which Jerry is away or busy; they block selectTask and the task screen and stop
     * the leash. WAITING_TOOL and ILLUMINATING are not included.
     */
    private boolean isGatheringTask() {
        return taskState == TASK_STATE_DEPARTING || taskState == TASK_STATE_WORKING
                || taskState == TASK_STATE_TRAPPED || taskState == TASK_STATE_FINAL_EXPEDITION
                || taskState == TASK_STATE_FINAL_FIGHT;
    }

    /**
     * Any phase at all, including tool wait and illumination; ControlledFollowOwnerGoal stops
     * following while this is true.
     */
    public boolean hasActiveTaskEvent() {
        return taskState != TASK_STATE_NONE;
    }

    public boolean isFinalFighting() {
        return taskState == TASK_STATE_FINAL_FIGHT;
    }

    /**
     * Starts the duel directly, skipping the expedition, but only if Jerry already holds
     * LEGENDARY_CHEESE_SWORD in m_21205_.
     */
    public boolean beginFinalFightForTest(ServerPlayer player) {
        if (player == null || !this.m_21205_().m_150930_(ModItems.LEGENDARY_CHEESE_SWORD.get())) return false;
        selectedTask = TASK_DEFEAT_TOM;
        taskPlayerId = player.m_20148_();
        taskState = TASK_STATE_FINAL_FIGHT;
        taskTicks = 460;
        taskTarget = null;
        taskWillTrap = false;
        taskTool = ItemStack.f_41583_;
        m_6842_(false);
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        GameEvents.beginFinalBattle(player, this);
        return true;
    }

    /**
     * Final mission setup: GameEvents must have unlocked it, and the player must have the four
     * item amounts listed in the chat line, which goes to each player in the level on a shortfall.
     * The items are removed unless f_35937_ is set. Jerry then departs with no trap chance, and
     * GameEvents starts the preparation phase.
     */
    private void selectFinalExpedition(ServerPlayer player) {
        if (!GameEvents.isFinalMissionUnlocked(player.m_284548_())) return;
        if (!hasItems(player, Items.f_42383_, 1) || !hasItems(player, Items.f_42385_, 1)
                || !hasItems(player, ModItems.QUESO.get(), 10) || !hasItems(player, Items.f_42415_, 1)) {
            for (ServerPlayer participant : player.m_284548_().m_6907_()) {
                participant.m_5661_(LocalizedComponents.text(
                        "Jerry necesita: espada de hierro, pico de hierro, 10 quesos y 1 diamante."), false);
            }
            return;
        }
        if (!player.m_150110_().f_35937_) {
            removeItems(player, Items.f_42383_, 1);
            removeItems(player, Items.f_42385_, 1);
            removeItems(player, ModItems.QUESO.get(), 10);
            removeItems(player, Items.f_42415_, 1);
        }
        clearTask(false, null);
        selectedTask = TASK_DEFEAT_TOM;
        taskPlayerId = player.m_20148_();
        taskWillTrap = false;
        taskTarget = chooseTaskTarget(player);
        taskState = TASK_STATE_DEPARTING;
        taskTicks = 240;
        m_21839_(false);
        f_19804_.m_135381_(SITTING_POSE, false);
        GameEvents.beginFinalPreparation(player, this, FINAL_PREPARATION_TOTAL_TICKS);
    }

    /**
     * Totals matching items over each slot of the player's container, so split stacks count
     * together.
     */
    private static boolean hasItems(Player player, Item item, int amount) {
        int found = 0;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(item)) found += stack.m_41613_();
        }
        return found >= amount;
    }

    /**
     * Takes from slots in order until enough is removed, e.g. 10 cheese from stacks of 4 and 8
     * takes 4, then 6. Callers check hasItems first.
     */
    private static void removeItems(Player player, Item item, int amount) {
        int remaining = amount;
        for (int slot = 0; slot < player.m_150109_().m_6643_() && remaining > 0; slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(item)) {
                int taken = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(taken);
                remaining -= taken;
            }
        }
    }

    /**
     * Resets each task field and empties the main hand, which also removes the duel sword; the
     * tool goes back only when returnTool is true and a player is given.
     */
    private void clearTask(boolean returnTool, @Nullable ServerPlayer player) {
        if (returnTool && player != null) giveToPlayer(player, taskTool);
        selectedTask = TASK_NONE;
        taskState = TASK_STATE_NONE;
        taskTicks = 0;
        taskTarget = null;
        taskWillTrap = false;
        taskTool = ItemStack.f_41583_;
        taskPlayerId = null;
        this.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        m_6842_(false);
    }

    /**
     * Who receives task results: the player stored in taskPlayerId if in this level, else the
     * owner if a ServerPlayer, else the first living player in the level; null off the server.
     */
    @Nullable
    private ServerPlayer getTaskPlayer() {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return null;
        if (taskPlayerId != null) {
            Player player = serverLevel.m_46003_(taskPlayerId);
            if (player instanceof ServerPlayer serverPlayer) return serverPlayer;
        }
        if (this.m_269323_() instanceof ServerPlayer owner) return owner;
        return serverLevel.m_6907_().stream()
                .filter(LivingEntity::m_6084_).findFirst().orElse(null);
    }

    /**
     * Called every 20 ticks. Hunger falls 1/30 of a point per call, faster at low health; e.g. at
     * 40% health, ×1.5 gives 0.05, one point every 20 calls. Fatigue rises during errands and
     * while active, and falls 0.6 per call when seated or riding. Reaching 100 forces a rest until
     * 65.
     */
    private void updateNeeds() {
        double healthRatio = this.m_21233_() <= 0.0F ? 0.0D
                : Mth.m_14008_(this.m_21223_() / this.m_21233_(), 0.0D, 1.0D);
        double healthHungerMultiplier = healthRatio >= 0.75D ? 1.0D
                : healthRatio >= 0.50D ? 1.2D
                : healthRatio >= 0.25D ? 1.5D : 2.0D;
        if (getHungerValue() > 0) {
            hungerDrainProgress += (1.0D / 30.0D) * healthHungerMultiplier;
            int hungerLoss = Mth.m_14107_(hungerDrainProgress);
            if (hungerLoss > 0) {
                setHungerValue(getHungerValue() - hungerLoss);
                hungerDrainProgress -= hungerLoss;
            }
        } else {
            hungerDrainProgress = 0.0D;
        }

        boolean taskExertion = taskState == TASK_STATE_DEPARTING
                || taskState == TASK_STATE_WORKING
                || taskState == TASK_STATE_FINAL_EXPEDITION;
        double fatigueRate;
        if (taskExertion) {
            int hunger = getHungerValue();
            double hungerFatigueMultiplier = hunger >= 75 ? 0.75D
                    : hunger >= 50 ? 1.0D
                    : hunger >= 25 ? 1.5D
                    : hunger > 0 ? 2.25D : 3.0D;
            double healthFatigueMultiplier = healthRatio >= 0.75D ? 1.0D
                    : healthRatio >= 0.50D ? 1.15D
                    : healthRatio >= 0.25D ? 1.4D : 1.75D;
            double taskRate = taskState == TASK_STATE_FINAL_EXPEDITION ? 0.14D : 0.11D;
            // Example for WORKING with hunger 80 and full health: 0.11 × 0.75 × 1.0 × 1.2 = 0.099
            // per call, about one point every 10 calls.
            fatigueRate = taskRate * hungerFatigueMultiplier * healthFatigueMultiplier * 1.2D;
        } else if (!m_21827_() && !this.m_20159_()) {
            boolean moving = m_20184_().m_165925_() > 0.0025D;
            int movementMode = f_19804_.m_135370_(MOVEMENT_MODE);
            // Movement mode 2 or 3 counts as running at 0.2, other movement 0.125, standing 0.04.
            double activityRate = movementMode >= 2 ? 0.2D : moving ? 0.125D : 0.04D;
            int hunger = getHungerValue();
            double hungerFatigueMultiplier = hunger >= 75 ? 0.75D
                    : hunger >= 50 ? 1.0D
                    : hunger >= 25 ? 1.5D
                    : hunger > 0 ? 2.25D : 3.0D;
            double healthFatigueMultiplier = healthRatio >= 0.75D ? 1.0D
                    : healthRatio >= 0.50D ? 1.15D
                    : healthRatio >= 0.25D ? 1.4D : 1.75D;
            fatigueRate = activityRate * hungerFatigueMultiplier * healthFatigueMultiplier * 1.2D;
        } else {
            fatigueRate = -0.6D;
        }
        fatigueChangeProgress += fatigueRate;

        // Whole points move from the accumulator into FATIGUE one at a time, stopping at the 0 and
        // 100 bounds.
        while (fatigueChangeProgress >= 1.0D && getFatigueValue() < 100) {
            setFatigueValue(getFatigueValue() + 1);
            fatigueChangeProgress -= 1.0D;
        }
        while (fatigueChangeProgress <= -1.0D && getFatigueValue() > 0) {
            setFatigueValue(getFatigueValue() - 1);
            fatigueChangeProgress += 1.0D;
        }
        // Leftover progress that pushes past a bound is dropped so it cannot bank up.
        if ((getFatigueValue() == 100 && fatigueChangeProgress > 0.0D)
                || (getFatigueValue() == 0 && fatigueChangeProgress < 0.0D)) {
            fatigueChangeProgress = 0.0D;
        }

        // Rest hysteresis: at −0.6 per call, falling from 100 to 65 takes 35 / 0.6 ≈ 59 calls.
        // While m_20159_ is true, the sit state is left alone.
        if (getFatigueValue() >= 100) forcedResting = true;
        if (forcedResting && getFatigueValue() <= 65) {
            forcedResting = false;
            if (!this.m_20159_()) {
                m_21839_(false);
                f_19804_.m_135381_(SITTING_POSE, false);
            }
        } else if (forcedResting && !this.m_20159_()) {
            m_21839_(true);
            f_19804_.m_135381_(SITTING_POSE, true);
            m_21573_().m_26573_();
        }
    }


    /**
     * Detects that a forced lure is stuck and breaks a block in the way. While more than squared
     * 0.81 from the target, the stuck score rises by 4 per 4-tick sample that shows almost no
     * movement (squared 0.010) while blocked or out of path, and by 2 each blocked tick. At 6 or
     * more with no cooldown a break is attempted, e.g. after three blocked ticks.
     */
    private void tickForcedCheeseLureObstacleBreaking() {
        if (forcedCheeseTarget == null) return;
        if (forcedLureBreakCooldown > 0) forcedLureBreakCooldown--;

        Vec3 currentPosition = this.m_20182_();
        boolean targetNeedsApproach =
                currentPosition.m_82557_(forcedCheeseTarget) > 0.81D;
        if (this.f_19797_ % 4 == 0) {
            double movedSqr = lastForcedLureProbePosition == null
                    ? Double.MAX_VALUE
                    : currentPosition.m_82557_(lastForcedLureProbePosition);
            boolean stalled = targetNeedsApproach && movedSqr < 0.010D
                    && (this.f_19862_ || m_21573_().m_26571_());
            forcedLureStuckTicks = stalled
                    ? Math.min(40, forcedLureStuckTicks + 4)
                    : Math.max(0, forcedLureStuckTicks - 4);
            lastForcedLureProbePosition = currentPosition;
        }

        if (targetNeedsApproach && this.f_19862_) {
            forcedLureStuckTicks = Math.min(40, forcedLureStuckTicks + 2);
        }

        if (forcedLureStuckTicks < 6 || forcedLureBreakCooldown > 0) return;

        boolean brokeBlock = breakForcedLureObstacle();
        // Cooldown of 3 ticks after a break and 8 after a failed search. After a break the move
        // control is re-aimed, since the path was dropped.
        forcedLureBreakCooldown = brokeBlock ? 3 : 8;
        if (brokeBlock) {
            forcedLureStuckTicks = 0;
            m_21573_().m_26573_();
            this.m_21566_().m_6849_(
                    forcedCheeseTarget.f_82479_,
                    forcedCheeseTarget.f_82480_,
                    forcedCheeseTarget.f_82481_,
                    forcedCheeseSpeed);
        }
    }

    /**
     * Probes up to 18 cells ahead, nearest first: three forward distances, three side offsets
     * along the perpendicular (−z, x), two heights. It skips the lure's own block and any cell
     * failing the listed checks, then destroys the first remaining one with m_46953_(pos, false,
     * this). It uses Jerry's facing when the target is almost straight above or below.
     */
    private boolean breakForcedLureObstacle() {
        Vec3 direction = forcedCheeseTarget.m_82546_(this.m_20182_()).m_82542_(1.0D, 0.0D, 1.0D);
        if (direction.m_82556_() < 0.001D) {
            direction = this.m_20154_().m_82542_(1.0D, 0.0D, 1.0D);
        }
        if (direction.m_82556_() < 0.001D) return false;

        direction = direction.m_82541_();
        Vec3 sideways = new Vec3(-direction.f_82481_, 0.0D, direction.f_82479_);
        BlockPos protectedTarget = BlockPos.m_274446_(forcedCheeseTarget);
        double[] forwardSteps = new double[] {0.35D, 0.75D, 1.15D};
        double[] sideSteps = new double[] {0.0D, -0.30D, 0.30D};

        for (double forward : forwardSteps) {
            for (double side : sideSteps) {
                double x = this.m_20185_()
                        + direction.f_82479_ * forward
                        + sideways.f_82479_ * side;
                double z = this.m_20189_()
                        + direction.f_82481_ * forward
                        + sideways.f_82481_ * side;

                for (int y = 0; y <= 1; y++) {
                    BlockPos pos = BlockPos.m_274561_(x, this.m_20186_() + y, z);
                    BlockState state = this.m_9236_().m_8055_(pos);
                    if (pos.equals(protectedTarget)
                            || state.m_60795_()
                            || state.m_60713_(Blocks.f_50752_)
                            || state.m_60800_(this.m_9236_(), pos) < 0.0F
                            || state.m_60812_(this.m_9236_(), pos).m_83281_()) {
                        continue;
                    }
                    this.m_9236_().m_46953_(pos, false, this);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Finds the first door block in the entity box grown by 0.72 horizontally and 0.20 vertically
     * and calls m_153165_ with true on it, but only when it has property f_52727_ and that
     * property is false.
     */
    private void openNearbyDoors() {
        BlockPos.m_121921_(this.m_20191_().m_82377_(0.72D, 0.20D, 0.72D))
                .map(BlockPos::m_7949_)
                .filter(pos -> this.m_9236_().m_8055_(pos).m_60734_() instanceof DoorBlock)
                .findFirst()
                .ifPresent(pos -> {
                    BlockState state = this.m_9236_().m_8055_(pos);
                    if (state.m_60734_() instanceof DoorBlock door
                            && state.m_61138_(DoorBlock.f_52727_)
                            && !state.m_61143_(DoorBlock.f_52727_)) {
                        door.m_153165_(this, this.m_9236_(), state, pos, true);
                    }
                });
    }

    /**
     * Riding tick. On Tom, Jerry keeps f_19794_ set. On a player, it copies the yaw and sits 0.34
     * to one side and 0.28 below eye height, e.g. at yaw 0 it lands at x + 0.34 (x − 0.34 for gray
     * mice). A carrier with m_6144_ true, or one no longer alive, drops Jerry server-side 0.9
     * behind.
     */
    @Override
    public void m_6083_() {
        super.m_6083_();
        if (this.m_20202_() instanceof TomMalditoEntity) {
            f_19794_ = true;
        } else if (this.m_20202_() instanceof Player player) {
            f_19794_ = true;
            this.m_146922_(player.m_146908_());
            this.m_5616_(player.m_6080_());
            double yaw = Math.toRadians(player.m_146908_());
            double side = isGrayMouse() ? -0.34D : 0.34D;
            double forward = isGrayMouse() ? 0.03D : -0.02D;
            double shoulderX = player.m_20185_() + Math.cos(yaw) * side - Math.sin(yaw) * forward;
            double shoulderZ = player.m_20189_() + Math.sin(yaw) * side + Math.cos(yaw) * forward;
            double shoulderY = player.m_20188_() - 0.28D;
            this.m_6034_(shoulderX, shoulderY, shoulderZ);
            if (!this.m_9236_().m_5776_() && (player.m_6144_() || !player.m_6084_())) {
                this.m_8127_();
                f_19794_ = false;
                Vec3 behind = player.m_20182_().m_82546_(
                        player.m_20154_().m_82542_(0.9D, 0.0D, 0.9D));
                this.m_7678_(behind.f_82479_, player.m_20186_(), behind.f_82481_, player.m_146908_(), 0.0F);
            }
        } else {
            f_19794_ = false;
        }
    }

    /**
     * Returns false while riding, otherwise the superclass value.
     */
    @Override public boolean m_6087_() { return !this.m_20159_() && super.m_6087_(); }
    /**
     * Only QUESO passes this item test.
     */
    @Override public boolean m_6898_(ItemStack stack) { return stack.m_150930_(ModItems.QUESO.get()); }
    /**
     * No offspring; m_142606_ delegates here.
     */
    @Nullable public JerryAmigoEntity getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }
    /**
     * One controller with a 4-tick transition; every loop and one-shot is also registered as
     * triggerable, so triggerAnim can force it by name.
     */
    @Override public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, CONTROLLER, 4, this::movementAnimation)
                .triggerableAnim("idle", IDLE)
                .triggerableAnim("walking", WALKING)
                .triggerableAnim("running", RUNNING)
                .triggerableAnim("sprinting", SPRINTING)
                .triggerableAnim("attack", ATTACK)
                .triggerableAnim("sitting", SITTING)
                .triggerableAnim("trapped", TRAPPED_ANIMATION)
                .triggerableAnim("eating", EATING)
                .triggerableAnim("fallen_body", FALLEN_BODY));
    }

    /**
     * Priority: fallen, trapped, seated, riding (idle), then synced mode 3, 2 or 1, then
     * GeckoLib's own movement test, else idle.
     */
    private PlayState movementAnimation(AnimationState<JerryAmigoEntity> state) {
        if (isFallenForTom()) return state.setAndContinue(FALLEN_BODY);
        if (isTrapped()) return state.setAndContinue(TRAPPED_ANIMATION);
        if (isSittingPose()) return state.setAndContinue(SITTING);
        if (this.m_20159_()) return state.setAndContinue(IDLE);
        int movementMode = f_19804_.m_135370_(MOVEMENT_MODE);
        if (movementMode == 3) return state.setAndContinue(SPRINTING);
        if (movementMode == 2) return state.setAndContinue(RUNNING);
        if (movementMode == 1 || state.isMoving()) return state.setAndContinue(WALKING);
        return state.setAndContinue(IDLE);
    }

    /**
     * Mode from the horizontal move since f_19854_/f_19856_, or from current velocity, with a
     * squared threshold of 0.000025. It is 3 in danger, 2 when more than 8 blocks (64 squared)
     * from the owner, 1 otherwise, and 0 when still, trapped, seated, riding or eating.
     */
    private void updateMovementMode() {
        int movementMode = 0;
        double movedX = this.m_20185_() - this.f_19854_;
        double movedZ = this.m_20189_() - this.f_19856_;
        boolean movingHorizontally = movedX * movedX + movedZ * movedZ > 0.000025D
                || m_20184_().m_165925_() > 0.000025D;
        if (!isTrapped() && !m_21827_() && !this.m_20159_()
                && !isEatingCheese() && movingHorizontally) {
            if (isInDanger()) {
                movementMode = 3;
            } else if (m_269323_() instanceof Player owner && this.m_20280_(owner) > 64.0D) {
                movementMode = 2;
            } else {
                movementMode = 1;
            }
        }
        if (f_19804_.m_135370_(MOVEMENT_MODE) != movementMode) {
            f_19804_.m_135381_(MOVEMENT_MODE, movementMode);
        }
    }

    /**
     * "eating" and "sitting" run the real state changes on the server; other names, and those two
     * on the client, only trigger the animation.
     */
    public void playTestAnimation(String animation) {
        if ("eating".equals(animation) && !this.m_9236_().m_5776_()) { beginEatingCheese(); return; }
        if ("sitting".equals(animation) && !this.m_9236_().m_5776_()) {
            m_21839_(true);
            f_19804_.m_135381_(SITTING_POSE, true);
            m_21573_().m_26573_();
            m_20334_(0.0D, m_20184_().f_82480_, 0.0D);
            return;
        }
        this.triggerAnim(CONTROLLER, animation);
    }

    /**
     * Persists synced flags, accumulators, task fields and timers; TaskTarget is stored as a
     * packed long, and CompanionChunkX/Z are written even when no ticket is held.
     */
    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("SittingPose", isSittingPose());
        tag.m_128405_("JerryHunger", getHungerValue());
        tag.m_128405_("JerryFatigue", getFatigueValue());
        tag.m_128379_("Trapped", isTrapped());
        tag.m_128379_("FallenForTom", isFallenForTom());
        tag.m_128379_("GrayMouse", isGrayMouse());
        tag.m_128347_("HungerDrainProgress", hungerDrainProgress);
        tag.m_128347_("FatigueChangeProgress", fatigueChangeProgress);
        tag.m_128379_("ForcedResting", forcedResting);
        tag.m_128405_("SelectedTask", selectedTask);
        tag.m_128405_("TaskState", taskState);
        tag.m_128405_("TaskTicks", taskTicks);
        tag.m_128379_("TaskWillTrap", taskWillTrap);
        tag.m_128405_("CarryLockTicks", carryLockTicks);
        tag.m_128405_("CarrierTomHits", carrierTomHits);
        tag.m_128405_("TomAttackHits", tomAttackHits);
        tag.m_128405_("CheeseLureTicks", cheeseLureTicks);
        tag.m_128379_("ForcedCheeseLureActive", forcedCheeseLureActive);
        if (taskTarget != null) tag.m_128356_("TaskTarget", taskTarget.m_121878_());
        if (!taskTool.m_41619_()) tag.m_128365_("TaskTool", taskTool.m_41739_(new CompoundTag()));
        if (taskPlayerId != null) tag.m_128362_("TaskPlayer", taskPlayerId);
        tag.m_128405_("CompanionChunkX", forcedCompanionChunkX);
        tag.m_128405_("CompanionChunkZ", forcedCompanionChunkZ);
    }

    /**
     * Missing keys fall back: sitting keeps what the superclass loaded, hunger and fatigue keep
     * their defaults, and missing chunk keys mean no ticket. A saved lure is active only with time
     * left, and m_6842_ is restored for WORKING and FINAL_EXPEDITION. Eating, danger and flee
     * timers are not saved.
     */
    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        boolean sitting = tag.m_128441_("SittingPose") ? tag.m_128471_("SittingPose") : m_21827_();
        m_21839_(sitting);
        f_19804_.m_135381_(SITTING_POSE, sitting);
        if (tag.m_128441_("JerryHunger")) setHungerValue(tag.m_128451_("JerryHunger"));
        if (tag.m_128441_("JerryFatigue")) setFatigueValue(tag.m_128451_("JerryFatigue"));
        f_19804_.m_135381_(TRAPPED, tag.m_128471_("Trapped"));
        setGrayMouse(tag.m_128471_("GrayMouse"));
        boolean fallenForTom = tag.m_128471_("FallenForTom");
        f_19804_.m_135381_(FALLEN_FOR_TOM, fallenForTom);
        if (fallenForTom) {
            m_21557_(true);
            m_20242_(true);
            m_20331_(true);
            f_19794_ = true;
        }
        hungerDrainProgress = tag.m_128459_("HungerDrainProgress");
        fatigueChangeProgress = tag.m_128459_("FatigueChangeProgress");
        forcedResting = tag.m_128471_("ForcedResting");
        selectedTask = tag.m_128451_("SelectedTask");
        taskState = tag.m_128451_("TaskState");
        taskTicks = tag.m_128451_("TaskTicks");
        taskWillTrap = tag.m_128471_("TaskWillTrap");
        carryLockTicks = tag.m_128451_("CarryLockTicks");
        carrierTomHits = tag.m_128451_("CarrierTomHits");
        tomAttackHits = tag.m_128451_("TomAttackHits");
        cheeseLureTicks = tag.m_128451_("CheeseLureTicks");
        forcedCheeseLureActive = tag.m_128471_("ForcedCheeseLureActive") && cheeseLureTicks > 0;
        taskTarget = tag.m_128441_("TaskTarget") ? BlockPos.m_122022_(tag.m_128454_("TaskTarget")) : null;
        taskTool = tag.m_128441_("TaskTool") ? ItemStack.m_41712_(tag.m_128469_("TaskTool")) : ItemStack.f_41583_;
        taskPlayerId = tag.m_128403_("TaskPlayer") ? tag.m_128342_("TaskPlayer") : null;
        forcedCompanionChunkX = tag.m_128441_("CompanionChunkX") ? tag.m_128451_("CompanionChunkX") : Integer.MIN_VALUE;
        forcedCompanionChunkZ = tag.m_128441_("CompanionChunkZ") ? tag.m_128451_("CompanionChunkZ") : Integer.MIN_VALUE;
        m_6842_(taskState == TASK_STATE_WORKING || taskState == TASK_STATE_FINAL_EXPEDITION);
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    /**
     * Looks for safe ground on square rings of radius 1 to 5 around the owner. Only each ring's
     * edge cells are checked, at heights −2..+2; ring r has 8r cells, so ring 1 checks 40
     * positions. Then it tries a surface search, and finally the owner's exact position. Returns
     * true whenever the level is a ServerLevel.
     */
    public boolean teleportSafelyNear(Player owner) {
        if (!(this.m_9236_() instanceof ServerLevel serverLevel)) return false;
        BlockPos base = owner.m_20183_();
        for (int radius = 1; radius <= 5; radius++) {
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    if (Math.abs(dx) != radius && Math.abs(dz) != radius) continue;
                    for (int dy = -2; dy <= 2; dy++) {
                        BlockPos target = base.m_7918_(dx, dy, dz);
                        if (SafeSurfacePositioning.isSafeGround(serverLevel, this, target, false)) {
                            moveToSafeTarget(target, owner);
                            return true;
                        }
                    }
                }
            }
        }
        BlockPos surface = SafeSurfacePositioning.findSurface(serverLevel, this,
                owner.m_20185_(), owner.m_20189_(), 0, 6, 40, false);
        if (surface != null) {
            moveToSafeTarget(surface, owner);
            return true;
        }
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_7678_(owner.m_20185_(), owner.m_20186_(), owner.m_20189_(), owner.m_146908_(), 0.0F);
        f_19789_ = 0.0F;
        return true;
    }

    /**
     * Centres Jerry on the block, turns it to the owner's yaw and clears motion and f_19789_, so
     * no momentum or fall carries over.
     */
    private void moveToSafeTarget(BlockPos target, Player owner) {
        m_21573_().m_26573_();
        m_20256_(Vec3.f_82478_);
        m_7678_(target.m_123341_() + 0.5D, target.m_123342_(), target.m_123343_() + 0.5D, owner.m_146908_(), 0.0F);
        f_19789_ = 0.0F;
    }

    /**
     * The live trap within 4 blocks whose isHolding reports Jerry, or null.
     */
    @Nullable
    private TrampaQuesoEntity findHoldingTrap() {
        return this.m_9236_().m_6443_(TrampaQuesoEntity.class,
                this.m_20191_().m_82400_(4.0D),
                trap -> trap.m_6084_() && trap.isHolding(this)).stream().findFirst().orElse(null);
    }

    @Nullable
    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob mob) {
        return getBreedOffspring(level, mob);
    }

    /**
     * Follows the owner when farther than 4 blocks (16 squared) and keeps going until within 1.5
     * (2.25); the gap prevents start-stop jitter. It yields to lures, any task phase, sitting and
     * riding. It repaths every 8 ticks or when the path ends, slower when m_20072_ is true, and
     * jumps when blocked.
     */
    private static final class ControlledFollowOwnerGoal extends Goal {
        private final JerryAmigoEntity jerry;
        private LivingEntity owner;
        private int repathTicks;
        private ControlledFollowOwnerGoal(JerryAmigoEntity jerry) {
            this.jerry = jerry;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }
        @Override public boolean m_8036_() {
            owner = jerry.m_269323_();
            return owner != null && owner.m_6084_() && jerry.cheeseLureTicks <= 0
                    && !jerry.hasActiveTaskEvent() && !jerry.m_21827_()
                    && !jerry.m_20159_() && jerry.m_20280_(owner) > 16.0D;
        }
        @Override public boolean m_8045_() {
            return owner != null && owner.m_6084_() && jerry.cheeseLureTicks <= 0
                    && !jerry.hasActiveTaskEvent() && !jerry.m_21827_()
                    && !jerry.m_20159_() && jerry.m_20280_(owner) > 2.25D;
        }
        @Override public void m_8056_() { repathTicks = 0; }
        @Override public void m_8041_() { owner = null; jerry.m_21573_().m_26573_(); }
        @Override public void m_8037_() {
            if (owner == null) return;
            jerry.m_21563_().m_24960_(owner, 35.0F, 35.0F);
            if (--repathTicks <= 0 || jerry.m_21573_().m_26571_()) {
                double speed = jerry.m_20072_() ? 1.12D : 1.35D;
                jerry.m_21573_().m_5624_(owner, speed);
                repathTicks = 8;
            }
            if (jerry.m_20096_() && jerry.f_19862_) {
                jerry.m_21569_().m_24901_();
            }
        }
    }

    /**
     * Walks to taskTarget while DEPARTING. A tick with under 0.05 blocks of movement (0.0025
     * squared) from the last anchor counts as stuck, and the anchor moves only when Jerry does.
     * Twelve stuck ticks or a blocked side trigger a jump and a faster repath.
     */
    private static final class MissionTravelGoal extends Goal {
        private final JerryAmigoEntity jerry;
        private double lastX;
        private double lastZ;
        private int stuckTicks;
        private int repathTicks;

        private MissionTravelGoal(JerryAmigoEntity jerry) {
            this.jerry = jerry;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }
        @Override public boolean m_8036_() {
            return jerry.taskState == TASK_STATE_DEPARTING
                    && jerry.taskTarget != null && !jerry.isTrapped() && !jerry.m_20159_();
        }
        @Override public boolean m_8045_() { return m_8036_(); }
        @Override public void m_8056_() {
            lastX = jerry.m_20185_();
            lastZ = jerry.m_20189_();
            stuckTicks = 0;
            repathTicks = 0;
        }
        @Override public void m_8037_() {
            BlockPos target = jerry.taskTarget;
            if (target == null) return;
            jerry.m_21563_().m_24950_(target.m_123341_() + 0.5D, target.m_123342_(),
                    target.m_123343_() + 0.5D, 35.0F, 35.0F);
            if (--repathTicks <= 0 || jerry.m_21573_().m_26571_()) {
                jerry.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(),
                        target.m_123343_() + 0.5D, 1.25D);
                repathTicks = 8;
            }
            double movedX = jerry.m_20185_() - lastX;
            double movedZ = jerry.m_20189_() - lastZ;
            if (movedX * movedX + movedZ * movedZ < 0.0025D) stuckTicks++;
            else {
                stuckTicks = 0;
                lastX = jerry.m_20185_();
                lastZ = jerry.m_20189_();
            }
            if (jerry.m_20096_() && (jerry.f_19862_ || stuckTicks >= 12)) {
                jerry.m_21569_().m_24901_();
                jerry.m_21573_().m_26519_(target.m_123341_() + 0.5D, target.m_123342_(),
                        target.m_123343_() + 0.5D, 1.35D);
                stuckTicks = 0;
                repathTicks = 4;
            }
        }
    }

    /**
     * Draws a free Jerry to the nearest armed trap within 32 blocks whose owner is unset or
     * matches Jerry's owner, and springs it within squared distance 2.4. Gray or armored Jerry, or
     * one riding, eating, seated or trapped, does not start it. It stops when the trap disarms or
     * is beyond 32 blocks (1024 squared).
     */
    private static final class CheeseTrapGoal extends Goal {
        private final JerryAmigoEntity jerry;
        private TrampaQuesoEntity trap;
        private CheeseTrapGoal(JerryAmigoEntity jerry) {
            this.jerry = jerry;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }
        @Override public boolean m_8036_() {
            if (jerry.isGrayMouse() || jerry.isArmored() || jerry.m_20159_() || jerry.isTrapped()
                    || jerry.isEatingCheese() || jerry.m_21827_()) return false;
            trap = nearestTrap();
            return trap != null;
        }
        @Override public boolean m_8045_() {
            return !jerry.isGrayMouse() && !jerry.isArmored() && trap != null
                    && trap.isOpenAndArmed() && !jerry.isTrapped()
                    && !jerry.m_20159_() && jerry.m_20280_(trap) <= 1_024.0D;
        }
        @Override public void m_8037_() {
            if (trap == null) return;
            jerry.m_21563_().m_24960_(trap, 35.0F, 35.0F);
            // moveToForcedCheese uses path navigation here unless a forced lure is also active.
            jerry.moveToForcedCheese(trap, 1.12D);
            if (jerry.m_20280_(trap) <= 2.4D) trap.captureJerry(jerry);
        }
        @Nullable
        private TrampaQuesoEntity nearestTrap() {
            List<TrampaQuesoEntity> traps = jerry.m_9236_().m_6443_(
                    TrampaQuesoEntity.class,
                    jerry.m_20191_().m_82400_(32.0D),
                    candidate -> candidate.isOpenAndArmed()
                            && (candidate.getOwnerId() == null
                                || candidate.getOwnerId().equals(jerry.m_21805_())));
            TrampaQuesoEntity closest = null;
            double closestDistance = Double.MAX_VALUE;
            for (TrampaQuesoEntity candidate : traps) {
                double distance = jerry.m_20280_(candidate);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = candidate;
                }
            }
            return closest;
        }
    }

    /**
     * Flees while a danger warning or flee timer runs, re-picking a destination when none is set,
     * the path ends, or every 24 ticks.
     */
    private static final class DangerEscapeGoal extends Goal {
        private final JerryAmigoEntity jerry;
        private Vec3 escapeTarget;
        private DangerEscapeGoal(JerryAmigoEntity jerry) {
            this.jerry = jerry;
            this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }
        @Override public boolean m_8036_() {
            return (jerry.dangerWarningTicks > 0 || jerry.attackEscapeTicks > 0)
                    && !jerry.m_20159_() && !jerry.isEatingCheese() && !jerry.isTrapped();
        }
        @Override public boolean m_8045_() { return m_8036_(); }
        @Override public void m_8056_() { chooseEscapeTarget(); }
        @Override public void m_8037_() {
            if (escapeTarget == null || jerry.m_21573_().m_26571_() || jerry.f_19797_ % 24 == 0) {
                chooseEscapeTarget();
            }
            if (escapeTarget != null) {
                jerry.m_21573_().m_26519_(escapeTarget.f_82479_, escapeTarget.f_82480_, escapeTarget.f_82481_, 1.18D);
                jerry.m_21563_().m_24950_(escapeTarget.f_82479_, escapeTarget.f_82480_,
                        escapeTarget.f_82481_, 45.0F, 45.0F);
                if (jerry.f_19862_ && jerry.m_20096_()) jerry.m_21569_().m_24901_();
            }
        }
        /**
         * Flees from the nearest Tom, or else from the owner; with neither it uses
         * DefaultRandomPos.m_148403_. Six candidates come from m_148407_ relative to the threat,
         * and only those for which m_7864_ yields a path are scored. The score is the squared
         * distance to the nearest of the threat and live Toms within 48, plus 0.12 × squared
         * distance from Jerry, e.g. 100 and 50 give 106. With none reachable the target stays null
         * and is re-picked next tick.
         */
        private void chooseEscapeTarget() {
            LivingEntity threat = nearestTom();
            if (threat == null) threat = jerry.m_269323_();
            if (threat == null) {
                escapeTarget = DefaultRandomPos.m_148403_(jerry, 12, 6);
                return;
            }
            Vec3 best = null;
            double bestSafety = -Double.MAX_VALUE;
            List<TomMalditoEntity> cats = jerry.m_9236_().m_6443_(
                    TomMalditoEntity.class,
                    jerry.m_20191_().m_82400_(48.0D),
                    cat -> cat.m_6084_() && !cat.isStalkingIntro());
            for (int attempt = 0; attempt < 6; attempt++) {
                Vec3 candidate = DefaultRandomPos.m_148407_(jerry, 18, 7, threat.m_20182_());
                if (candidate == null || jerry.m_21573_().m_7864_(BlockPos.m_274446_(candidate), 0) == null) {
                    continue;
                }
                double minimumCatDistance = candidate.m_82557_(threat.m_20182_());
                for (TomMalditoEntity cat : cats) {
                    minimumCatDistance = Math.min(minimumCatDistance, candidate.m_82557_(cat.m_20182_()));
                }
                double safety = minimumCatDistance + candidate.m_82557_(jerry.m_20182_()) * 0.12D;
                if (safety > bestSafety) {
                    bestSafety = safety;
                    best = candidate;
                }
            }
            escapeTarget = best;
        }
        /**
         * Prefers the recorded attacker, wherever it is in the level, if alive; otherwise the
         * nearest live Tom within 96 blocks that is not stalking.
         */
        private TomMalditoEntity nearestTom() {
            if (jerry.attackEscapeThreatId != null
                    && jerry.m_9236_() instanceof ServerLevel serverLevel) {
                Entity attacker = serverLevel.m_8791_(jerry.attackEscapeThreatId);
                if (attacker instanceof TomMalditoEntity tom && tom.m_6084_()) return tom;
            }

            List<TomMalditoEntity> toms = jerry.m_9236_().m_6443_(
                    TomMalditoEntity.class,
                    jerry.m_20191_().m_82400_(96.0D),
                    candidate -> candidate.m_6084_() && !candidate.isStalkingIntro());
            TomMalditoEntity closest = null;
            double closestDistance = Double.MAX_VALUE;
            for (TomMalditoEntity tom : toms) {
                double distance = jerry.m_20280_(tom);
                if (distance < closestDistance) {
                    closestDistance = distance;
                    closest = tom;
                }
            }
            return closest;
        }
    }
}
