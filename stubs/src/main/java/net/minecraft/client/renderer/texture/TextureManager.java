// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.ResourceLocation;

// The stand-in loads no textures, so there is nothing to release.
public class TextureManager {
    public void m_118513_(ResourceLocation texture) { }
}
