// Stand-in written for running this mod here; not the real game code.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;

    public Advancement(ResourceLocation id) { this.id = id; }

    @Override public String toString() { return id.toString(); }
}
