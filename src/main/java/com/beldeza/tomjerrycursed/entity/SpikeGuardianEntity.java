/*
 * Drives the Spike guardian mob: each server tick it picks one behaviour by priority, so frozen
 * gameplay beats being flattened, which beats the cinematic entrance, then the bone rescue, then
 * rest or sitting, then chasing a nearby Tom, and finally the behaviour of the current mode.
 * Outside callers start the entrance, the bone rescue, a recall or a mode change, and these set
 * the fields that the tick reads. Four synced values (mode, entrance, action pose, flattened) let
 * the client-side animation controller pick loops. Timers, ids and the guard anchor are saved to
 * and read back from NBT.
 */
package com.beldeza.tomjerrycursed.entity;

import com.beldeza.tomjerrycursed.GameEvents;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.CameraShakePacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;
import com.beldeza.tomjerrycursed.util.SmartAmphibiousNavigation;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.SitWhenOrderedToGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.BlockPathTypes;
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

public final class SpikeGuardianEntity extends TamableAnimal implements GeoEntity {
	/**
	 * The values of the synced GUARDIAN_MODE; setGuardianMode and selectMode clamp into 0..4,
	 * which is why cycleMode can wrap 4 back to 0.
	 */
	public static final int MODE_PROTECT_JERRY = 0;
	public static final int MODE_FOLLOW_PLAYER = 1;
	public static final int MODE_GUARD_POSITION = 2;
	public static final int MODE_FIND_JERRY = 3;
	public static final int MODE_REST = 4;

	/**
	 * One controller name shared by registerControllers and every triggerAnim call; the names
	 * passed to triggerAnim must match the triggerableAnim keys registered there.
	 */
	private static final String CONTROLLER = "movement_controller";
	/**
	 * Looping clips are chosen each frame by movementAnimation; the thenPlay clips further down
	 * are one-shots fired only through triggerAnim.
	 */
	private static final RawAnimation IDLE = RawAnimation.begin().thenLoop("idle");
	private static final RawAnimation WALKING = RawAnimation.begin().thenLoop("walking");
	private static final RawAnimation RUNNING = RawAnimation.begin().thenLoop("running");
	private static final RawAnimation SITTING = RawAnimation.begin().thenLoop("sitting");
	private static final RawAnimation RESTING = RawAnimation.begin().thenLoop("resting");
	private static final RawAnimation ATTACK = RawAnimation.begin().thenPlay("attack");
	private static final RawAnimation BARK = RawAnimation.begin().thenPlay("bark");
	private static final RawAnimation PIN = RawAnimation.begin().thenPlay("pin");
	private static final RawAnimation ENTRANCE = RawAnimation.begin().thenPlay("entrance");

	/**
	 * Synced so the client can choose animations; m_8097_ registers their defaults of
	 * PROTECT_JERRY and false.
	 */
	private static final EntityDataAccessor<Integer> GUARDIAN_MODE =
		SynchedEntityData.m_135353_(SpikeGuardianEntity.class, EntityDataSerializers.f_135028_);
	private static final EntityDataAccessor<Boolean> CINEMATIC_ENTRANCE =
		SynchedEntityData.m_135353_(SpikeGuardianEntity.class, EntityDataSerializers.f_135035_);
	/**
	 * Raised together with a positive actionTicks countdown and cleared by the tick once that
	 * countdown reaches zero.
	 */
	private static final EntityDataAccessor<Boolean> ACTION_POSE =
		SynchedEntityData.m_135353_(SpikeGuardianEntity.class, EntityDataSerializers.f_135035_);
	private static final EntityDataAccessor<Boolean> FLATTENED =
		SynchedEntityData.m_135353_(SpikeGuardianEntity.class, EntityDataSerializers.f_135035_);

	private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
	private UUID activePlayerId;
	private UUID entranceTomId;
	private boolean entranceStrikeDone;
	/**
	 * Counts down from 16, set by beginEntranceStrike; when it hits zero the strike lands through
	 * performEntranceStrike.
	 */
	private int entranceStrikeWindupTicks;
	private UUID entranceStrikeTargetId;
	/**
	 * Cooldowns in ticks: 38 between melee hits and 100 between attack barks, both set in
	 * protectFromTom.
	 */
	private int attackCooldown;
	private int actionTicks;
	private int barkCooldown;
	private int flattenedTicks;
	private UUID boneRescueTomId;
	private UUID boneRescuePlayerId;
	/**
	 * Anchor for MODE_GUARD_POSITION; it is null in other modes and set lazily to the current
	 * block if guard mode starts without one.
	 */
	private BlockPos guardPosition;

	public SpikeGuardianEntity(EntityType<? extends TamableAnimal> type, Level level) {
		super(type, level);
		// Gives water (24) and water border (12) path types their own weights, which pair with the
		// amphibious navigation built in m_6037_.
		this.m_21441_(BlockPathTypes.WATER, 24.0F);
		this.m_21441_(BlockPathTypes.WATER_BORDER, 12.0F);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return TamableAnimal.m_21552_()
			.m_22268_(Attributes.f_22276_, 100.0D)
			.m_22268_(Attributes.f_22279_, 0.36D)
			.m_22268_(Attributes.f_22281_, 10.0D)
			.m_22268_(Attributes.f_22282_, 2.2D)
			.m_22268_(Attributes.f_22278_, 0.72D)
			.m_22268_(Attributes.f_22277_, 48.0D);
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(GUARDIAN_MODE, MODE_PROTECT_JERRY);
		this.f_19804_.m_135372_(CINEMATIC_ENTRANCE, false);
		this.f_19804_.m_135372_(ACTION_POSE, false);
		this.f_19804_.m_135372_(FLATTENED, false);
	}

	@Override
	protected PathNavigation m_6037_(Level level) {
		return new SmartAmphibiousNavigation(this, level, false);
	}

	@Override
	protected void m_8099_() {
		// Only floating, sitting and looking are goals; all chasing, following and attacking is
		// steered by hand in m_8024_.
		this.f_21345_.m_25352_(0, new FloatGoal(this));
		this.f_21345_.m_25352_(1, new SitWhenOrderedToGoal(this));
		this.f_21345_.m_25352_(7, new LookAtPlayerGoal(this, Player.class, 14.0F));
		this.f_21345_.m_25352_(8, new RandomLookAroundGoal(this));
	}

	@Override
	protected void m_8024_() {
		// The target is known only on the server; the synced aggressive flag tells clients that
		// Spike is chasing Tom.
		this.m_21561_(this.m_5448_() instanceof TomMalditoEntity);
		// Checked before the super call so that no AI runs while gameplay is frozen; target and
		// velocity are cleared so Spike does not resume a chase when the freeze ends.
		if (this.m_9236_() instanceof ServerLevel serverLevel && GameEvents.isGameplayFrozen(serverLevel)) {
			this.m_21573_().m_26573_();
			this.m_6710_(null);
			this.m_20256_(Vec3.f_82478_);
			return;
		}
		super.m_8024_();
		if (!(this.m_9236_() instanceof ServerLevel serverLevel)) {
			return;
		}
		// Being flattened overrides everything below. Horizontal motion is zeroed but vertical
		// motion is kept, so Spike can still fall. Example: flattenByTom(40) holds him for 40
		// ticks and the last one clears FLATTENED.
		if (this.flattenedTicks > 0) {
			this.flattenedTicks--;
			this.m_6710_(null);
			this.m_21573_().m_26573_();
			this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
			if (this.flattenedTicks == 0) {
				this.f_19804_.m_135381_(FLATTENED, false);
			}
			return;
		}
		// The countdowns run before the entrance, rescue and rest early returns, so they keep
		// expiring during those states, though not while flattened.
		if (this.attackCooldown > 0) {
			this.attackCooldown--;
		}
		if (this.barkCooldown > 0) {
			this.barkCooldown--;
		}
		// The pre-decrement runs only while actionTicks is positive, so the counter stops at 0;
		// the tick that moves it from 1 to 0 drops the pose.
		if (this.actionTicks > 0 && --this.actionTicks == 0) {
			this.f_19804_.m_135381_(ACTION_POSE, false);
		}

		if (this.f_19804_.m_135370_(CINEMATIC_ENTRANCE)) {
			tickCinematicEntrance(serverLevel);
			return;
		}

		if (this.boneRescueTomId != null) {
			tickBoneRescue(serverLevel);
			return;
		}

		int mode = this.getGuardianMode();
		// Rest mode or sitting stands still and heals 1 point on every 80th tick, up to max
		// health.
		if (mode == MODE_REST || this.m_21827_()) {
			this.m_6710_(null);
			this.m_21573_().m_26573_();
			if (this.f_19797_ % 80 == 0 && this.m_21223_() < this.m_21233_()) {
				this.m_5634_(1.0F);
			}
			return;
		}

		// A live, unsquashed Tom within 48 blocks (squared 2304) takes priority over every mode,
		// guard and follow included.
		TomMalditoEntity tom = GameEvents.findAnyLivingTom(serverLevel);
		if (tom != null && tom.m_6084_() && !tom.isCartoonSquashed() && this.m_20280_(tom) <= 48.0D * 48.0D) {
			protectFromTom(tom);
			return;
		}
		this.m_6710_(null);

		// Only the Jerry modes and follow mode have a moving destination; guard and rest resolve
		// to null.
		LivingEntity destination = switch (mode) {
			case MODE_PROTECT_JERRY, MODE_FIND_JERRY -> GameEvents.findAnyLivingJerryShared(serverLevel);
			case MODE_FOLLOW_PLAYER -> findActivePlayer(serverLevel);
			default -> null;
		};
		if (mode == MODE_GUARD_POSITION) {
			if (this.guardPosition == null) {
				this.guardPosition = this.m_20183_();
			}
			// Squared distance above 16 means more than 4 blocks from the anchor; Spike then walks
			// back to the block's centre, hence the +0.5 offsets.
			if (this.guardPosition.m_203198_(this.m_20185_(), this.m_20186_(), this.m_20189_()) > 16.0D) {
				this.m_21573_().m_26519_(guardPosition.m_123341_() + 0.5D, guardPosition.m_123342_(), guardPosition.m_123343_() + 0.5D, 1.0D);
			} else {
				this.m_21573_().m_26573_();
			}
			return;
		}
		if (destination == null) {
			return;
		}
		// Three squared-distance tiers: beyond 48 blocks he teleports 1.2 blocks off the target,
		// but only on every 20th tick; between 5.5 and 48 he paths there; closer than that he
		// stops. Example: at 20 blocks, 400 > 196, so the speed is 1.42 rather than 1.12.
		double distance = this.m_20280_(destination);
		if (distance > 48.0D * 48.0D && this.f_19797_ % 20 == 0) {
			this.m_7678_(destination.m_20185_() + 1.2D, destination.m_20186_(), destination.m_20189_() + 1.2D, destination.m_146908_(), 0.0F);
			this.m_21573_().m_26573_();
		} else if (distance > 5.5D * 5.5D) {
			this.m_21573_().m_5624_(destination, distance > 14.0D * 14.0D ? 1.42D : 1.12D);
		} else {
			this.m_21573_().m_26573_();
			// Once FIND_JERRY has reached Jerry, fall back to protecting him.
			if (mode == MODE_FIND_JERRY) {
				this.setGuardianMode(MODE_PROTECT_JERRY);
			}
		}
	}

	private void tickCinematicEntrance(ServerLevel level) {
		// Without a living Tom under the stored id Spike just holds still, and the entrance flag
		// stays set until finishCinematicEntrance clears it.
		Entity rawTom = entranceTomId == null ? null : level.m_8791_(entranceTomId);
		if (!(rawTom instanceof TomMalditoEntity tom) || !tom.m_6084_()) {
			this.m_21573_().m_26573_();
			return;
		}
		this.m_21563_().m_24960_(tom, 60.0F, 60.0F);
		if (entranceStrikeWindupTicks > 0) {
			// Hold still while the strike winds up, then land it.
			this.m_21573_().m_26573_();
			this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
			entranceStrikeWindupTicks--;
			if (entranceStrikeWindupTicks <= 0) {
				performEntranceStrike(tom);
			}
			return;
		}
		// Spike sprints at 1.72 until within 3.5 blocks, then begins the windup; after the strike
		// he waits while Tom's flat hold lasts and chases at 1.92 once it ends.
		if (!entranceStrikeDone) {
			double distance = this.m_20280_(tom);
			if (distance > 3.5D * 3.5D) {
				this.m_21573_().m_5624_(tom, 1.72D);
			} else {
				beginEntranceStrike(tom);
			}
		} else if (tom.isSpikeFlatHoldActive()) {
			this.m_21573_().m_26573_();
			this.m_20334_(0.0D, this.m_20184_().f_82480_, 0.0D);
		} else {
			this.m_21573_().m_5624_(tom, 1.92D);
		}
	}

	/**
	 * Tom is interrupted mid-devour from as far as 14 blocks, before Spike even closes in. A melee
	 * hit needs 2.5 blocks and an expired cooldown, and it re-arms 38 ticks of cooldown and 18
	 * ticks of pose. The bark is broadcast to every listener at most once per 100 ticks.
	 */
	private void protectFromTom(TomMalditoEntity tom) {
		this.m_6710_(tom);
		this.m_21563_().m_24960_(tom, 60.0F, 60.0F);
		if (tom.isDevouring() && this.m_20280_(tom) <= 14.0D * 14.0D) {
			tom.interruptDevourBySpike(this);
		}
		double distance = this.m_20280_(tom);
		if (distance > 2.5D * 2.5D) {
			this.m_21573_().m_5624_(tom, 1.48D);
			return;
		}
		this.m_21573_().m_26573_();
		if (this.attackCooldown <= 0) {
			this.attackCooldown = 38;
			this.f_19804_.m_135381_(ACTION_POSE, true);
			this.actionTicks = 18;
			this.triggerAnim(CONTROLLER, "attack");
			this.m_7327_(tom);
			if (this.barkCooldown <= 0) {
				this.barkCooldown = 100;
				GlobalSoundPlayback.broadcast(this.m_9236_(), SoundEvents.f_12619_, SoundSource.NEUTRAL, 1.35F, 0.72F);
			}
		}
	}

	private void beginEntranceStrike(TomMalditoEntity tom) {
		// Ignores repeat calls while a windup is running or after the strike, so
		// forceEntranceStrike and the approach cannot stack windups.
		if (entranceStrikeDone || entranceStrikeWindupTicks > 0 || tom == null) {
			return;
		}
		this.entranceStrikeTargetId = tom.m_20148_();
		this.entranceStrikeWindupTicks = 16;
		this.f_19804_.m_135381_(ACTION_POSE, true);
		this.actionTicks = 50;
		this.m_21573_().m_26573_();
		this.triggerAnim(CONTROLLER, "pin");
		GlobalSoundPlayback.broadcast(this.m_9236_(), SoundEvents.f_12619_, SoundSource.NEUTRAL, 1.60F, 0.58F);
	}

	/**
	 * Lands the pinning strike: Tom is squashed for 320 ticks (20 * 16) and made to flee for 220
	 * ticks, and a camera shake packet is sent to everyone in the level.
	 */
	private void performEntranceStrike(TomMalditoEntity tom) {
		this.entranceStrikeDone = true;
		this.entranceStrikeWindupTicks = 0;
		this.entranceStrikeTargetId = null;
		this.f_19804_.m_135381_(ACTION_POSE, true);
		this.actionTicks = 50;
		this.m_21573_().m_26573_();
		tom.cartoonSquash(20 * 16, true);
		tom.beginSpikeFlee(this, 220);
		if (this.m_9236_() instanceof ServerLevel serverLevel) {
			ModNetwork.sendToLevel(serverLevel, new CameraShakePacket(18, 3.0F));
		}
	}

	/** Starts the bone rescue: Spike appears behind the caller and hunts Tom down. */
	public void beginBoneRescue(ServerPlayer caller, TomMalditoEntity tom) {
		// Server-only; it records the caller as owner and active player and forces standing so the
		// rescue tick can move Spike.
		if (caller == null || tom == null || this.m_9236_().m_5776_()) return;
		this.boneRescuePlayerId = caller.m_20148_();
		this.boneRescueTomId = tom.m_20148_();
		this.activePlayerId = caller.m_20148_();
		this.m_7105_(true);
		this.m_21816_(caller.m_20148_());
		this.m_21839_(false);
		this.f_19804_.m_135381_(ACTION_POSE, true);
		this.actionTicks = 18;
		// Takes the caller's look vector, flips x and z and drops y, so Spike lands 1.8 blocks
		// behind them. Looking straight up or down leaves a near-zero vector, so +z is used
		// instead. Example: looking along +x puts Spike 1.8 blocks toward -x.
		Vec3 back = caller.m_20154_().m_82542_(-1.0D, 0.0D, -1.0D);
		if (back.m_82556_() < 0.001D) back = new Vec3(0.0D, 0.0D, 1.0D);
		back = back.m_82541_();
		this.m_7678_(caller.m_20185_() + back.f_82479_ * 1.8D, caller.m_20186_(), caller.m_20189_() + back.f_82481_ * 1.8D, caller.m_146908_(), 0.0F);
		this.triggerAnim(CONTROLLER, "bark");
		GlobalSoundPlayback.broadcast(this.m_9236_(), SoundEvents.f_12619_, SoundSource.NEUTRAL, 1.65F, 0.64F);
	}

	private void tickBoneRescue(ServerLevel level) {
		Entity rawTom = level.m_8791_(boneRescueTomId);
		// If Tom is gone the rescue is abandoned, and the mode falls back to protecting Jerry.
		if (!(rawTom instanceof TomMalditoEntity tom) || !tom.m_6084_()) {
			boneRescueTomId = null;
			boneRescuePlayerId = null;
			setGuardianMode(MODE_PROTECT_JERRY);
			return;
		}
		this.m_6710_(tom);
		this.m_21563_().m_24960_(tom, 60.0F, 60.0F);
		double distance = this.m_20280_(tom);
		if (distance > 2.5D * 2.5D) {
			// Beyond 64 blocks Spike teleports to the point 2 blocks back from Tom along Spike's
			// own facing, then keeps pathing at 1.82.
			if (distance > 64.0D * 64.0D) {
				// Too far to walk: jump next to Tom first.
				Vec3 behind = tom.m_20182_().m_82546_(this.m_20154_().m_82490_(2.0D));
				this.m_7678_(behind.f_82479_, tom.m_20186_(), behind.f_82481_, tom.m_146908_(), 0.0F);
			}
			this.m_21573_().m_5624_(tom, 1.82D);
			return;
		}
		this.m_21573_().m_26573_();
		// The rescue finishes with one hit inside 2.5 blocks, squashing Tom for 1200 ticks (24 *
		// 50) without checking attackCooldown, and then clears the rescue ids.
		this.triggerAnim(CONTROLLER, "attack");
		this.f_19804_.m_135381_(ACTION_POSE, true);
		this.actionTicks = 20;
		tom.cartoonSquash(24 * 50, true);
		boneRescueTomId = null;
		boneRescuePlayerId = null;
		this.m_6710_(null);
		setGuardianMode(MODE_PROTECT_JERRY);
	}

	@Override
	public boolean m_7327_(Entity target) {
		// Only Tom, and only on the server, can be hit. A corrupted Tom turns the blow back on
		// Spike; otherwise a successful 1200-tick squash replaces damage, and only when it fails
		// does Tom take 8 damage and get repelled for 42.
		if (!(target instanceof TomMalditoEntity tom) || this.m_9236_().m_5776_()) return false;
		if (tom.isCorruptedForm()) {
			tom.smashSpike(this);
			return true;
		}
		if (tom.cartoonSquash(20 * 60, false)) return true;
		boolean hurt = tom.m_6469_(this.m_9236_().m_269111_().m_269333_(this), 8.0F);
		tom.repelBySpike(this, 42);
		return hurt;
	}

	/**
	 * Resets entranceStrikeDone so one entity can replay the entrance, and holds the action pose
	 * for 34 ticks while the entrance clip plays.
	 */
	public void beginCinematicEntrance(UUID tomId) {
		this.entranceTomId = tomId;
		this.entranceStrikeDone = false;
		this.f_19804_.m_135381_(CINEMATIC_ENTRANCE, true);
		this.f_19804_.m_135381_(ACTION_POSE, true);
		this.actionTicks = 34;
		this.m_21839_(false);
		this.triggerAnim(CONTROLLER, "entrance");
		this.m_21530_();
	}

	public void forceEntranceStrike(TomMalditoEntity tom) {
		// Skips the approach phase: the 16-tick windup starts wherever Spike stands.
		if (entranceStrikeDone || tom == null) return;
		beginEntranceStrike(tom);
	}

	public boolean hasPerformedEntranceStrike() { return entranceStrikeDone; }

	public void flattenByTom(int ticks) {
		if (this.m_9236_().m_5776_()) return;
		// Math.max keeps the longer of the two timers. Example: with 100 ticks left,
		// flattenByTom(40) leaves 100.
		this.flattenedTicks = Math.max(this.flattenedTicks, ticks);
		this.f_19804_.m_135381_(FLATTENED, true);
		this.f_19804_.m_135381_(ACTION_POSE, false);
		this.m_21839_(false);
		this.m_6710_(null);
		this.m_21573_().m_26573_();
		this.m_20256_(Vec3.f_82478_);
		GlobalSoundPlayback.broadcast(this.m_9236_(), ModSounds.TOM_ORIGINAL_IMPACT.get(), SoundSource.HOSTILE, 2.0F, 0.92F);
	}

	public boolean isFlattened() { return f_19804_.m_135370_(FLATTENED); }

	/**
	 * Returns Spike from the entrance to normal play at full health in PROTECT_JERRY mode. A null
	 * owner skips the taming step and the walk toward the owner.
	 */
	public void finishCinematicEntrance(@Nullable ServerPlayer owner) {
		this.f_19804_.m_135381_(CINEMATIC_ENTRANCE, false);
		this.f_19804_.m_135381_(ACTION_POSE, false);
		this.entranceTomId = null;
		this.entranceStrikeDone = false;
		if (owner != null) {
			this.m_7105_(true);
			this.m_21816_(owner.m_20148_());
			this.activePlayerId = owner.m_20148_();
			this.m_21573_().m_5624_(owner, 1.48D);
		}
		this.setGuardianMode(MODE_PROTECT_JERRY);
		this.m_21153_(this.m_21233_());
		this.m_21530_();
	}

	/**
	 * Tames if needed, switches to follow mode, drops the guard anchor and teleports 1.2 blocks
	 * off the player along both x and z.
	 */
	public void recallTo(ServerPlayer player) {
		this.activePlayerId = player.m_20148_();
		if (!this.m_21824_()) this.m_7105_(true);
		this.m_21816_(player.m_20148_());
		this.m_21839_(false);
		this.setGuardianMode(MODE_FOLLOW_PLAYER);
		this.guardPosition = null;
		this.m_7678_(player.m_20185_() + 1.2D, player.m_20186_(), player.m_20189_() + 1.2D, player.m_146908_(), 0.0F);
		this.m_21573_().m_26573_();
		this.f_19804_.m_135381_(ACTION_POSE, true);
		this.actionTicks = 18;
		this.triggerAnim(CONTROLLER, "bark");
		GlobalSoundPlayback.broadcast(this.m_9236_(), SoundEvents.f_12617_, SoundSource.NEUTRAL, 1.20F, 0.82F);
	}

	public Component cycleMode(ServerPlayer player) {
		// Steps through the five modes in order, wrapping from REST (4) to PROTECT_JERRY (0).
		int next = (this.getGuardianMode() + 1) % 5;
		return selectMode(player, next);
	}

	/**
	 * Applies an absolute guardian mode and returns its status message.
	 */
	public Component selectMode(ServerPlayer player, int requestedMode) {
		this.activePlayerId = player.m_20148_();
		// Out-of-range requests are clamped, not rejected: 7 becomes REST and -1 becomes
		// PROTECT_JERRY. Only REST makes Spike sit, guard mode anchors at his current block, and
		// every mode except REST barks.
		int mode = Mth.m_14045_(requestedMode, MODE_PROTECT_JERRY, MODE_REST);
		this.setGuardianMode(mode);
		this.m_21839_(mode == MODE_REST);
		this.guardPosition = mode == MODE_GUARD_POSITION ? this.m_20183_() : null;
		this.m_21573_().m_26573_();
		if (mode != MODE_REST) {
			this.f_19804_.m_135381_(ACTION_POSE, true);
			this.actionTicks = 12;
			this.triggerAnim(CONTROLLER, "bark");
		}
		// The message literal follows the clamped mode, and the default arm covers PROTECT_JERRY.
		String text = switch (mode) {
			case MODE_FOLLOW_PLAYER -> "Spike: seguirme";
			case MODE_GUARD_POSITION -> "Spike: proteger este lugar";
			case MODE_FIND_JERRY -> "Spike: encontrar a Jerry";
			case MODE_REST -> "Spike: descansar";
			default -> "Spike: proteger a Jerry";
		};
		return LocalizedComponents.text(text);
	}

	public int getGuardianMode() { return f_19804_.m_135370_(GUARDIAN_MODE); }
	public void setGuardianMode(int mode) { f_19804_.m_135381_(GUARDIAN_MODE, Mth.m_14045_(mode, MODE_PROTECT_JERRY, MODE_REST)); }

	@Nullable
	private ServerPlayer findActivePlayer(ServerLevel level) {
		if (activePlayerId != null && level.m_46003_(activePlayerId) instanceof ServerPlayer player && player.m_6084_() && !player.m_5833_()) return player;
		if (this.m_21805_() != null && level.m_46003_(this.m_21805_()) instanceof ServerPlayer owner && owner.m_6084_() && !owner.m_5833_()) return owner;
		return level.m_6907_().stream().filter(LivingEntity::m_6084_).findFirst().orElse(null);
	}

	@Override
	public boolean m_6469_(DamageSource source, float amount) {
		// One damage type is refused outright before normal damage handling.
		if (source.m_276093_(DamageTypes.f_268612_)) return false;
		return super.m_6469_(source, amount);
	}

	@Override protected SoundEvent m_7515_() { return SoundEvents.f_12622_; }
	@Override protected SoundEvent m_7975_(DamageSource source) { return SoundEvents.f_12621_; }
	@Override protected SoundEvent m_5592_() { return SoundEvents.f_12618_; }

	/**
	 * Returns no offspring for any partner.
	 */
	@Nullable @Override public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) { return null; }

	@Override
	public void m_7380_(CompoundTag tag) {
		super.m_7380_(tag);
		tag.m_128405_("GuardianMode", this.getGuardianMode());
		if (activePlayerId != null) tag.m_128362_("ActivePlayer", activePlayerId);
		if (entranceTomId != null) tag.m_128362_("EntranceTom", entranceTomId);
		tag.m_128379_("CinematicEntrance", f_19804_.m_135370_(CINEMATIC_ENTRANCE));
		tag.m_128379_("EntranceStrikeDone", entranceStrikeDone);
		tag.m_128405_("ActionTicks", actionTicks);
		tag.m_128405_("FlattenedTicks", flattenedTicks);
		if (guardPosition != null) tag.m_128356_("GuardPosition", guardPosition.m_121878_());
		if (boneRescueTomId != null) tag.m_128362_("BoneRescueTom", boneRescueTomId);
		if (boneRescuePlayerId != null) tag.m_128362_("BoneRescuePlayer", boneRescuePlayerId);
	}

	@Override
	public void m_7378_(CompoundTag tag) {
		super.m_7378_(tag);
		// A missing key reads as 0 or false, so an old save loads into PROTECT_JERRY with no
		// entrance. The pose and flattened flags are rebuilt from their counters, while the
		// cooldowns and the strike windup are not stored and restart at 0.
		setGuardianMode(tag.m_128451_("GuardianMode"));
		activePlayerId = tag.m_128403_("ActivePlayer") ? tag.m_128342_("ActivePlayer") : null;
		entranceTomId = tag.m_128403_("EntranceTom") ? tag.m_128342_("EntranceTom") : null;
		f_19804_.m_135381_(CINEMATIC_ENTRANCE, tag.m_128471_("CinematicEntrance"));
		entranceStrikeDone = tag.m_128471_("EntranceStrikeDone");
		actionTicks = tag.m_128451_("ActionTicks");
		f_19804_.m_135381_(ACTION_POSE, actionTicks > 0);
		flattenedTicks = tag.m_128451_("FlattenedTicks");
		f_19804_.m_135381_(FLATTENED, flattenedTicks > 0);
		guardPosition = tag.m_128441_("GuardPosition") ? BlockPos.m_122022_(tag.m_128454_("GuardPosition")) : null;
		boneRescueTomId = tag.m_128403_("BoneRescueTom") ? tag.m_128342_("BoneRescueTom") : null;
		boneRescuePlayerId = tag.m_128403_("BoneRescuePlayer") ? tag.m_128342_("BoneRescuePlayer") : null;
	}

	@Override
	public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
		// A 4-tick transition blends between the looping clips; the four triggerable keys are the
		// only names the triggerAnim calls in this class use.
		controllers.add(new AnimationController<>(this, CONTROLLER, 4, this::movementAnimation)
			.triggerableAnim("attack", ATTACK).triggerableAnim("bark", BARK)
			.triggerableAnim("pin", PIN).triggerableAnim("entrance", ENTRANCE));
	}

	private PlayState movementAnimation(AnimationState<SpikeGuardianEntity> state) {
		// Flattened shows the resting loop, rest mode shows resting and sitting shows sitting.
		// While moving, aggression or the entrance picks running over walking; otherwise Spike
		// idles.
		if (isFlattened()) return state.setAndContinue(RESTING);
		if (this.getGuardianMode() == MODE_REST || this.m_21827_()) return state.setAndContinue(this.getGuardianMode() == MODE_REST ? RESTING : SITTING);
		if (state.isMoving()) return state.setAndContinue(this.m_21660_() || this.f_19804_.m_135370_(CINEMATIC_ENTRANCE) ? RUNNING : WALKING);
		return state.setAndContinue(IDLE);
	}

	/** Triggers the named animation on Spike's movement controller. */
	public void playTestAnimation(String animation) { triggerAnim(CONTROLLER, animation); }
	@Override public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }
}
