// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

// An id -> value map kept in registration order, with the reverse lookup.
public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final Map<ResourceLocation, V> values = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keys = new IdentityHashMap<>();

    public ForgeRegistry(ResourceLocation name) { this.name = name; }

    @Override
    public ResourceLocation getRegistryName() { return name; }

    @Override
    public void register(ResourceLocation key, V value) {
        // Only the key is checked here, unlike Forge's registry, which also refuses a value
        // registered twice and any registration once locked.
        if (values.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
        values.put(key, value);
        keys.put(value, key);
    }

    @Override
    public V getValue(ResourceLocation key) { return values.get(key); }

    @Override
    public ResourceLocation getKey(V value) { return keys.get(value); }

    @Override
    public boolean containsKey(ResourceLocation key) { return values.containsKey(key); }

    @Override
    public java.util.Set<ResourceLocation> getKeys() { return java.util.Collections.unmodifiableSet(values.keySet()); }

    @Override
    public String toString() { return "Registry[" + name + "]"; }
}
