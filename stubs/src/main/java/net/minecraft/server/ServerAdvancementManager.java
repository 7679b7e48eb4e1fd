// Stand-in written for running this mod here; not the real game code.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;

// Advancements are the files data/<ns>/advancements/<path>.json on the class path.
public class ServerAdvancementManager {
    private final Map<ResourceLocation, Advancement> loaded = new HashMap<>();

    public Advancement m_136041_(ResourceLocation id) {
        // Looks on the class path, not in loaded data packs.
        return loaded.computeIfAbsent(id, key -> getClass().getClassLoader()
                .getResource("data/" + key.m_135827_() + "/advancements/" + key.m_135815_() + ".json") == null ? null : new Advancement(key));
    }
}
