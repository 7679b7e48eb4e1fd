// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Set<ResourceLocation> loaded = new LinkedHashSet<>();

    public void bind(ResourceLocation texture) { loaded.add(texture); }

    public void m_118513_(ResourceLocation texture) { loaded.remove(texture); }

    public Set<ResourceLocation> getLoaded() { return loaded; }
}
