// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

// A named block state property and the values it may take.
public class Property<T extends Comparable<T>> {
    /**
     * Compared by identity here; the game compares name and type.
     */
    private final String name;
    private final Class<T> type;
    private final List<T> values;

    protected Property(String name, Class<T> type, List<T> values) { this.name = name; this.type = type; this.values = List.copyOf(values); }

    public boolean allows(Object value) { return type.isInstance(value) && values.contains(value); }

    @Override public String toString() { return name; }
}
