// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.pathfinder;

public enum BlockPathTypes {
    BLOCKED, OPEN, WALKABLE, WATER, WATER_BORDER, LAVA, DANGER_FIRE, DAMAGE_FIRE, DOOR_WOOD_CLOSED, DOOR_IRON_CLOSED, DOOR_OPEN, LEAVES, FENCE, TRAPDOOR; }
