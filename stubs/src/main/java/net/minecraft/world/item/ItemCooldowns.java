// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void m_41524_(Item item, int ticks) { endTicks.put(item, tickCount + ticks); }

    public boolean isOnCooldown(Item item) { return remaining(item) > 0; }
    public int remaining(Item item) { Integer end = endTicks.get(item); return end == null ? 0 : Math.max(0, end - tickCount); }

    public void tick() { tickCount++; endTicks.values().removeIf(end -> end <= tickCount); }
}
