/*
 * A chargeable yarn ball item: use starts holding, and release throws a YarnBallProjectile whose
 * power grows with hold time up to FULL_CHARGE_TICKS. Only the server spawns the ball, plays a
 * pitch-shifted sound, applies an 8 tick cooldown and removes one item, unless the
 * m_150110_().f_35937_ flag is set.
 */
package com.beldeza.tomjerrycursed.item;

import com.beldeza.tomjerrycursed.entity.YarnBallProjectile;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import org.jetbrains.annotations.NotNull;

public final class BolaEstambreItem extends Item {
    public static final int FULL_CHARGE_TICKS = 25;

    public BolaEstambreItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public @NotNull InteractionResultHolder<ItemStack> m_7203_(@NotNull Level level, @NotNull Player player, @NotNull InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_5551_(@NotNull ItemStack stack, @NotNull Level level, @NotNull LivingEntity living, int timeLeft) {
        if (!(living instanceof Player player)) {
            return;
        }
        // Held ticks are m_8105_ (72000) minus timeLeft, with a floor of 1. Releasing at timeLeft
        // 71990 gives 10 ticks, progress 0.4 and power 0.33 + 0.6 = 0.93. Holding for 25 or more
        // ticks gives the cap of 1.83.
        int chargeTicks = Math.max(1, this.m_8105_(stack) - timeLeft);
        float progress = Mth.m_14036_((float) chargeTicks / FULL_CHARGE_TICKS, 0.0F, 1.0F);
        float power = 0.33F + 1.50F * progress;
        if (!level.m_5776_()) {
            YarnBallProjectile ball = new YarnBallProjectile(level, player);
            // The projectile carries stack.m_255036_(1), not the held stack itself.
            ball.m_37446_(stack.m_255036_(1));
            ball.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, power, 0.45F);
            level.m_7967_(ball);
            GlobalSoundPlayback.broadcast(level, SoundEvents.f_12473_, SoundSource.PLAYERS, 0.9F, 0.72F + progress * 0.22F);
            player.m_36335_().m_41524_(this, 8);
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
        }
    }

    @Override
    public int m_8105_(@NotNull ItemStack stack) {
        // The large duration keeps use from ending on its own before release, and chargeTicks is
        // measured against it.
        return 72000;
    }

    @Override
    public @NotNull UseAnim m_6164_(@NotNull ItemStack stack) {
        return UseAnim.BOW;
    }
}
