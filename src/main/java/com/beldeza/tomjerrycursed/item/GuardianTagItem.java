package com.beldeza.tomjerrycursed.item;

import net.minecraft.world.item.Item;

/**
 * Keepsake given once when Spike is unlocked as Jerry's new guardian.
 */
public final class GuardianTagItem extends Item {
    /**
     * Nothing is overridden, so the item behaves as the given properties define.
     */
    public GuardianTagItem(Properties properties) {
        super(properties);
    }
}
