/*
 * Using the bone sends Spike after a living Tom, once three server-side gates pass in order. Spike
 * must be unlocked for the player's level, a living Tom that is not squashed must exist, and
 * GameEvents.recallSpike must return a guardian. A failed gate returns m_19100_ without using the
 * item, with a localized message for the first two. On success, beginBoneRescue runs, one item is
 * removed unless the m_150110_().f_35937_ flag is set, and a 40 tick cooldown follows.
 */
package com.beldeza.tomjerrycursed.item;

import com.beldeza.tomjerrycursed.GameEvents;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class GuardianBoneItem extends Item {
    public GuardianBoneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client returns m_19090_ at once, so all checks and effects run on the server.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (!GameEvents.isSpikeUnlocked(serverPlayer.m_284548_())) {
            serverPlayer.m_5661_(LocalizedComponents.text("Spike todavía no te reconoce como parte de su manada."), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        TomMalditoEntity tom = GameEvents.findAnyLivingTom(serverPlayer.m_284548_());
        if (tom == null || !tom.m_6084_() || tom.isCartoonSquashed()) {
            serverPlayer.m_5661_(LocalizedComponents.text("No hay ningún gato activo al que Spike pueda interceptar."), true);
            return InteractionResultHolder.m_19100_(stack);
        }
        // A null guardian ends the use here with no message and no item used.
        SpikeGuardianEntity spike = GameEvents.recallSpike(serverPlayer, false);
        if (spike == null) {
            return InteractionResultHolder.m_19100_(stack);
        }
        spike.beginBoneRescue(serverPlayer, tom);
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        // The cooldown applies only after a successful rescue, so failed attempts can be retried
        // at once.
        player.m_36335_().m_41524_(this, 40);
        return InteractionResultHolder.m_19096_(stack);
    }
}
