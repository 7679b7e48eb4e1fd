// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> create(Context context);

    /**
     * Empty in this stub. The game's Context gives access to the renderer managers and models.
     */
    class Context {
    }
}
