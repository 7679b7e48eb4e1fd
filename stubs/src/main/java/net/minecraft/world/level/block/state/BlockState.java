// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

// One block with one value for each of its properties; the block keeps one instance per combination.
public class BlockState {
    private final Block block;
    private final Map<Property<?>, Comparable<?>> values;

    public BlockState(Block block, Map<Property<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public Block m_60734_() { return block; }
    public boolean m_60713_(Block other) { return block == other; }
    public boolean m_204336_(TagKey<Block> tag) { return Block.isInTag(block, tag); }
    public boolean m_60795_() { return block.properties.isAir; }
    public FluidState m_60819_() { return block.properties.fluid; }
    /**
     * Ignores level, pos and face; the game checks the named face of the block's actual shape.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return block.properties.fullCube && block.properties.hasCollision; }
    // An open door or trapdoor lets entities through.
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        // Every block here is a full cube or nothing, empty when open or without collision; in the
        // game each block supplies its own, often partial, shape.
        boolean open = values.entrySet().stream().anyMatch(e -> e.getKey().toString().equals("open") && Boolean.TRUE.equals(e.getValue()));
        return block.properties.hasCollision && !open ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }
    public float m_60800_(BlockGetter level, BlockPos pos) { return block.properties.destroyTime; }

    public boolean m_61138_(Property<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + block);
        return (T) values.get(property);
    }

    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        if (!property.allows(value)) throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + block);
        Map<Property<?>, Comparable<?>> changed = new LinkedHashMap<>(values);
        changed.put(property, value);
        return block.stateFor(changed);
    }

    @Override public String toString() {
        return values.isEmpty() ? block.toString() : block + values.entrySet().stream()
                .map(e -> e.getKey() + "=" + e.getValue().toString().toLowerCase()).collect(Collectors.joining(",", "[", "]"));
    }
}
