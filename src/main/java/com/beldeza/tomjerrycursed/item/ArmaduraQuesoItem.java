/*
 * Lets a player use the item on a JerryAmigoEntity that passes m_21830_ for them. A Jerry already
 * of type JERRY_ARMADURA consumes the click without effect. Otherwise the server tries
 * equipCheeseArmor. On success, one item is removed unless the m_150110_().f_35937_ flag is set,
 * and GameEvents records the armoring for a ServerPlayer.
 */
package com.beldeza.tomjerrycursed.item;

import com.beldeza.tomjerrycursed.GameEvents;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.jetbrains.annotations.NotNull;

public final class ArmaduraQuesoItem extends Item {
    public ArmaduraQuesoItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6880_(@NotNull ItemStack stack, Player player, @NotNull LivingEntity target, @NotNull InteractionHand hand) {
        if (!(target instanceof JerryAmigoEntity jerry) || !jerry.m_21830_(player)) {
            return InteractionResult.PASS;
        }
        if (jerry.m_6095_() == ModEntities.JERRY_ARMADURA.get()) {
            return InteractionResult.CONSUME;
        }
        if (!player.m_9236_().m_5776_() && jerry.equipCheeseArmor()) {
            if (!player.m_150110_().f_35937_) {
                stack.m_41774_(1);
            }
            if (player instanceof ServerPlayer serverPlayer) {
                GameEvents.markJerryArmored(serverPlayer);
            }
        }
        // The result depends only on the side, not on whether equipCheeseArmor succeeded.
        return InteractionResult.m_19078_(player.m_9236_().m_5776_());
    }
}
