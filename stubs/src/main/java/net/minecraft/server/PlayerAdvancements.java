// Stand-in written for running this mod here; not the real game code.
package net.minecraft.server;

import java.util.*;
import net.minecraft.advancements.Advancement;

public class PlayerAdvancements {
    private final Map<Advancement, Set<String>> awarded = new LinkedHashMap<>();

    // Grants one criterion; true when it was not granted before.
    public boolean m_135988_(Advancement advancement, String criterion) {
        // Only records the criterion; the game also sends progress and grants rewards on
        // completion.
        return awarded.computeIfAbsent(advancement, a -> new LinkedHashSet<>()).add(criterion);
    }

    public Map<Advancement, Set<String>> awarded() { return awarded; }
}
