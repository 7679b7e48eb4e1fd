package com.beldeza.tomjerrycursed;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.Game;

// What the tests' player holds of an item, over every inventory slot.
final class PlayerItems {
    private PlayerItems() {
    }

    static int count(Item item) {
        int total = 0;
        // Sums every slot the inventory reports, so stacks split across slots add up.
        for (int slot = 0; slot < Game.player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = Game.player.m_150109_().m_8020_(slot);
            if (stack.m_150930_(item)) total += stack.m_41613_();
        }
        return total;
    }
}
