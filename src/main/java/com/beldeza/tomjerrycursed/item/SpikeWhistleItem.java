/*
 * Defines the whistle item that calls or recalls the Spike guardian on the server through
 * GameEvents. Its hand handler first tries the finale call, then checks that Spike is unlocked,
 * recalls it, broadcasts the whistle sound, and either sends an OpenSpikeCommandScreenPacket or
 * shows a status message. The tooltip override adds two translated lines.
 */
package com.beldeza.tomjerrycursed.item;

import com.beldeza.tomjerrycursed.GameEvents;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.network.OpenSpikeCommandScreenPacket;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.util.GlobalSoundPlayback;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class SpikeWhistleItem extends Item {

    public SpikeWhistleItem(Properties properties) {
        super(properties);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // These are translation keys resolved when the tooltip is displayed. The call line is gold
        // and the commands line is gray.
        tooltip.add(Component.m_237115_("tooltip.tomjerrycursed.spike_whistle_call").m_130940_(ChatFormatting.GOLD));
        tooltip.add(Component.m_237115_("tooltip.tomjerrycursed.spike_whistle_commands").m_130940_(ChatFormatting.GRAY));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // When this level check is true, the stack is returned through m_19090_ with no further
        // work, so GameEvents is only reached past this branch.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }

        // The pattern binds serverPlayer, which every GameEvents and network call below needs. Any
        // other Player gets m_19098_.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.m_19098_(stack);
        }

        // This is tried before the unlock check, so a finale call can succeed even when
        // isSpikeUnlocked would fail. On success, the recall, sound and packet steps are skipped.
        if (GameEvents.tryCallSpikeForFinale(serverPlayer)) {
            player.m_36335_().m_41524_(this, 30);
            return InteractionResultHolder.m_19096_(stack);
        }

        if (!GameEvents.isSpikeUnlocked(serverPlayer.m_284548_())) {
            serverPlayer.m_5661_(LocalizedComponents.text("El silbato aún no reconoce a ningún guardián."), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Sneaking recalls Spike without teleporting and opens the command screen instead
        SpikeGuardianEntity spike = GameEvents.recallSpike(serverPlayer, !player.m_6144_());
        // A null result returns m_19100_ without playing the sound or making the m_41524_ call.
        if (spike == null) {
            return InteractionResultHolder.m_19100_(stack);
        }

        GlobalSoundPlayback.broadcast(serverPlayer.m_284548_(), ModSounds.SPIKE_WHISTLE.get(), SoundSource.PLAYERS, 1.8F, 1.0F);
        if (player.m_6144_()) {
            // The packet carries the recalled entity's m_19879_() value and its getGuardianMode()
            // result.
            ModNetwork.sendToPlayer(serverPlayer, new OpenSpikeCommandScreenPacket(spike.m_19879_(), spike.getGuardianMode()));
        } else {
            serverPlayer.m_5661_(LocalizedComponents.text("Spike respondió al silbato."), true);
        }

        // This is the same m_41524_(this, 30) call as on the finale path, so both successful
        // outcomes end with it and return m_19096_.
        player.m_36335_().m_41524_(this, 30);
        return InteractionResultHolder.m_19096_(stack);
    }
}
