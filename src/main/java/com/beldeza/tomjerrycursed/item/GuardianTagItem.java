package com.beldeza.tomjerrycursed.item;

import net.minecraft.world.item.Item;

/**
 * Keepsake given once when Spike is unlocked as Jerry's new guardian.
 */
public class GuardianTagItem extends Item {
    public GuardianTagItem(Item.Properties properties) {
        super(properties);
    }
}
