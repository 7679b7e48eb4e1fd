/*
 * A thrown yarn ball that bounces off blocks and entities, counts its bounces and eventually
 * settles into a resting state where it stops moving. In flight, the tick records the last
 * position where the m_45756_ check on its box passes, and snaps back there with reflected
 * velocity when a move fails that check. Once resting, each server tick looks within a box grown
 * by 128.0 for the living TomMalditoEntity nearest by m_20280_. If the owner is a Player, the ball
 * is handed over once through distractWithYarn, and claimedByTom guards that single hand-off.
 * State persists under the Bounces, Resting, ClaimedByTom and SafeX/Y/Z keys.
 */
package com.beldeza.tomjerrycursed.entity;

import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;

import java.util.Comparator;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jetbrains.annotations.NotNull;

public final class YarnBallProjectile extends ThrowableItemProjectile {
    /**
     * Counts both entity and block bounces. A fifth bounce forces settling, or, off a face other
     * than UP, a reset to 4 with a downward push.
     */
    private int bounces;
    private boolean resting;
    private boolean claimedByTom;
    /**
     * Null until the first tick whose m_45756_ check passes. keepOutsideBlocks falls back to the
     * current position while it is null.
     */
    private Vec3 lastSafePosition;

    public YarnBallProjectile(EntityType<? extends YarnBallProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public YarnBallProjectile(Level level, LivingEntity thrower) {
        super(ModEntities.YARN_BALL.get(), thrower, level);
    }

    @Override
    protected @NotNull Item m_7881_() {
        return ModItems.BOLA_ESTAMBRE.get();
    }

    @Override
    protected float m_7139_() {
        return 0.03F;
    }

    @Override
    public void m_8119_() {
        // A resting ball zeroes its velocity every tick and returns before super.m_8119_, so the
        // parent's movement never runs again.
        if (resting) {
            m_20242_(true);
            m_20256_(Vec3.f_82478_);
            keepOutsideBlocks();
            if (!m_9236_().m_5776_() && !claimedByTom && m_9236_() instanceof ServerLevel serverLevel) {
                TomMalditoEntity tom = serverLevel.m_6443_(TomMalditoEntity.class,
                                m_20191_().m_82400_(128.0D),
                                LivingEntity::m_6084_)
                        .stream()
                        .min(Comparator.comparingDouble(this::m_20280_))
                        .orElse(null);
                // claimedByTom is set only when a Tom was found and the owner is a Player, so an
                // unclaimed ball repeats the search on every tick.
                if (tom != null && m_19749_() instanceof Player player) {
                    claimedByTom = true;
                    tom.distractWithYarn(this, player);
                }
            }
            return;
        }
        if (m_9236_().m_45756_(this, m_20191_())) {
            lastSafePosition = m_20182_();
        }
        super.m_8119_();
        // Example: velocity (1.0, -0.5, 0.2) after a failed move becomes (-0.42, 0.225, -0.084).
        // Horizontal parts reverse at 42 percent, and y becomes 35 percent of its magnitude plus
        // 0.05, so it is always upward.
        if (!m_9236_().m_45756_(this, m_20191_()) && lastSafePosition != null) {
            m_146884_(lastSafePosition);
            Vec3 v = m_20184_();
            m_20334_(-v.f_82479_ * 0.42D, Math.abs(v.f_82480_) * 0.35D + 0.05D, -v.f_82481_ * 0.42D);
            ++bounces;
        }
    }

    @Override
    protected void m_6532_(@NotNull HitResult result) {
        // Hits after settling are ignored, so a resting ball is neither bounced nor re-settled.
        if (resting) {
            return;
        }
        if (result instanceof EntityHitResult entityHit) {
            // Striking Tom directly on the server, with a Player owner, settles the ball and
            // starts the distraction at once.
            if (!m_9236_().m_5776_() && entityHit.m_82443_() instanceof TomMalditoEntity tom && m_19749_() instanceof Player player) {
                claimedByTom = true;
                settle(result.m_82450_(), Direction.UP);
                tom.distractWithYarn(this, player);
            }
            // Velocity is reversed at 38 percent and y is forced upward by adding 0.08, so (0.5,
            // -0.3, 0) becomes (-0.19, 0.194, 0).
            Vec3 v = m_20184_().m_82490_(-0.38D);
            m_20334_(v.f_82479_, Math.abs(v.f_82480_) + 0.08D, v.f_82481_);
            GlobalSoundPlayback.broadcast(m_9236_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 1.1F, 1.25F);
            ++bounces;
            // Settles after the fifth bounce, or once m_82556_ of the new velocity falls below
            // 0.012.
            if (bounces >= 5 || m_20184_().m_82556_() < 0.012D) {
                settle(result.m_82450_(), Direction.UP);
            }
            return;
        }
        if (result instanceof BlockHitResult blockHit) {
            bounceFromBlock(blockHit);
        }
    }

    /**
     * Damps all velocity components to 68 percent, then reverses only the component on the struck
     * face's axis at 46 percent. For example, a hit on a floor at (0.4, -0.6, 0) gives (0.272,
     * 0.276, 0). The ball is placed 0.075 from the hit point along dir.
     */
    private void bounceFromBlock(BlockHitResult hit) {
        Vec3 v = m_20184_();
        Direction dir = hit.m_82434_();
        double x = v.f_82479_ * 0.68D;
        double y = v.f_82480_ * 0.68D;
        double z = v.f_82481_ * 0.68D;
        if (dir.m_122434_() == Direction.Axis.X) {
            x = -v.f_82479_ * 0.46D;
        }
        if (dir.m_122434_() == Direction.Axis.Y) {
            y = -v.f_82480_ * 0.46D;
        }
        if (dir.m_122434_() == Direction.Axis.Z) {
            z = -v.f_82481_ * 0.46D;
        }
        Vec3 normal = Vec3.m_82528_(dir.m_122436_()).m_82490_(0.075D);
        m_146884_(hit.m_82450_().m_82549_(normal));
        m_20334_(x, y, z);
        ++bounces;
        // Pitch rises with v.m_82553_() up to a cap of 0.92 + 0.28 = 1.20, so a value of 2.0 gives
        // 0.92 + 0.16 = 1.08.
        GlobalSoundPlayback.broadcast(m_9236_(), SoundEvents.f_12641_, SoundSource.PLAYERS, 0.85F, 0.92F + Math.min(0.28F, (float) v.m_82553_() * 0.08F));
        if (bounces >= 5 || m_20184_().m_82556_() < 0.012D) {
            // Only a hit on an UP face settles the ball. Against other faces, bounces is pinned at
            // 4 and the ball is pushed down at -0.12, so the next block hit re-checks until it
            // lands on an UP face.
            if (dir == Direction.UP) {
                settle(hit.m_82450_(), dir);
            } else {
                bounces = 4;
                m_20334_(0.0D, -0.12D, 0.0D);
            }
        }
    }

    /**
     * Every caller passes Direction.UP, so the ball rests 0.38 above the contact point, with its
     * velocity frozen, before being nudged out of blocks.
     */
    private void settle(Vec3 location, Direction support) {
        resting = true;
        m_20242_(true);
        m_20256_(Vec3.f_82478_);
        m_146884_(location.m_82549_(Vec3.m_82528_(support.m_122436_()).m_82490_(0.38D)));
        m_146915_(true);
        keepOutsideBlocks();
    }

    /**
     * Tries up to 12 positions above base in 0.1 steps. The first that passes the m_45756_ check
     * becomes lastSafePosition. If none pass, the ball stays at base y + 1.2.
     */
    private void keepOutsideBlocks() {
        if (m_9236_().m_45756_(this, m_20191_())) {
            return;
        }
        Vec3 base = lastSafePosition != null ? lastSafePosition : m_20182_();
        for (int step = 1; step <= 12; ++step) {
            m_6034_(base.f_82479_, base.f_82480_ + step * 0.1D, base.f_82481_);
            if (m_9236_().m_45756_(this, m_20191_())) {
                lastSafePosition = m_20182_();
                return;
            }
        }
    }

    public boolean isResting() {
        return resting;
    }

    /**
     * Removes the ball with m_146870_ for the Tom that claimed it.
     */
    public void consumeByTom() {
        m_146870_();
    }

    @Override
    public void m_6123_(@NotNull Player player) {
        super.m_6123_(player);
        // Only an unclaimed resting ball is picked up, and only when the inventory accepts
        // m_7846_().m_255036_(1). Otherwise the entity stays.
        if (!m_9236_().m_5776_() && resting && !claimedByTom && player.m_150109_().m_36054_(m_7846_().m_255036_(1))) {
            m_146870_();
        }
    }

    @Override
    public void m_7380_(@NotNull CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("Bounces", bounces);
        tag.m_128379_("Resting", resting);
        tag.m_128379_("ClaimedByTom", claimedByTom);
        if (lastSafePosition != null) {
            tag.m_128347_("SafeX", lastSafePosition.f_82479_);
            tag.m_128347_("SafeY", lastSafePosition.f_82480_);
            tag.m_128347_("SafeZ", lastSafePosition.f_82481_);
        }
    }

    @Override
    public void m_7378_(@NotNull CompoundTag tag) {
        super.m_7378_(tag);
        bounces = tag.m_128451_("Bounces");
        resting = tag.m_128471_("Resting");
        claimedByTom = tag.m_128471_("ClaimedByTom");
        // The presence of SafeX is taken to mean all three keys exist. Without it,
        // lastSafePosition stays null.
        if (tag.m_128441_("SafeX")) {
            lastSafePosition = new Vec3(tag.m_128459_("SafeX"), tag.m_128459_("SafeY"), tag.m_128459_("SafeZ"));
        }
        // Reapplies m_20242_ from the loaded flag, matching what settle sets on a resting ball.
        m_20242_(resting);
    }
}
