// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    public BooleanProperty(String name) { super(name, Boolean.class, List.of(true, false)); }
}
