// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Event;

public abstract class BlockEvent extends Event {
    private final Level level;
    private final BlockState state;

    /**
     * pos is dropped here; Forge's BlockEvent keeps it and offers getPos.
     */
    protected BlockEvent(Level level, BlockPos pos, BlockState state) {
        this.level = level;
        this.state = state;
    }

    public Level getLevel() { return level; }


    public BlockState getState() { return state; }

    // Posted after an entity placed a block; cancelling it makes the host undo the placement.
    public static class EntityPlaceEvent extends BlockEvent {
        private final Entity entity;

        public EntityPlaceEvent(Level level, BlockPos pos, BlockState placed, Entity entity) {
            super(level, pos, placed);
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }

        public BlockState getPlacedBlock() { return getState(); }

        @Override
        public boolean isCancelable() { return true; }
    }
}
