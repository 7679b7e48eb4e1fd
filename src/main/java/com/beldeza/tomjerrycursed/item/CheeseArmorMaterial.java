/*
 * Single-instance armor material for cheese armor. It gives per-slot values by ArmorItem.Type,
 * takes QUESO as its ingredient and uses "tomjerrycursed:cheese" as its name.
 */
package com.beldeza.tomjerrycursed.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import org.jetbrains.annotations.NotNull;

public enum CheeseArmorMaterial implements ArmorMaterial {
    INSTANCE;

    @Override public int m_266425_(ArmorItem.Type type) {
        // Helmet 242, chestplate 352, leggings 330, boots 286. The switch covers every type, so it
        // needs no default.
        return switch (type) { case HELMET -> 242; case CHESTPLATE -> 352; case LEGGINGS -> 330; case BOOTS -> 286; };
    }

    @Override public int m_7366_(ArmorItem.Type type) {
        // The chestplate's 8 and leggings' 6 are the largest values. Helmet and boots share 3.
        return switch (type) { case HELMET, BOOTS -> 3; case CHESTPLATE -> 8; case LEGGINGS -> 6; };
    }

    @Override public int m_6646_() { return 18; }
    @Override public @NotNull SoundEvent m_7344_() { return SoundEvents.f_11678_; }
    @Override public @NotNull Ingredient m_6230_() { return Ingredient.m_43929_(ModItems.QUESO.get()); }
    @Override public @NotNull String m_6082_() { return "tomjerrycursed:cheese"; }
    @Override public float m_6651_() { return 1.0F; }
    @Override public float m_6649_() { return 0.05F; }
}
