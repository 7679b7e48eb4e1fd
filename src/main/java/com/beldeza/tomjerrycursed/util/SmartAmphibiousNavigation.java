/*
 * Ground navigation configured at construction: three node-evaluator flags, two fixed on and one
 * taken from canOpenDoors, plus one navigation flag set on.
 */
package com.beldeza.tomjerrycursed.util;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.level.Level;

public final class SmartAmphibiousNavigation extends GroundPathNavigation {

    public SmartAmphibiousNavigation(Mob mob, Level level, boolean canOpenDoors) {
        super(mob, level);
        this.f_26508_.m_77358_(true);
        this.f_26508_.m_77351_(true);
        this.f_26508_.m_77355_(canOpenDoors);
        this.m_7008_(true);
    }
}
