// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity> {
    public record Rendered(Entity entity, String what) {
        @Override public String toString() { return what; }
    }

    protected float f_114477_;
    private final List<Rendered> rendered = new ArrayList<>();

    protected EntityRenderer(EntityRendererProvider.Context context) {
    }

    /**
     * Unlike the game's renderer, which may draw a name tag, this only logs the call.
     */
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight) {
        record(entity, "rendered, shadow " + f_114477_);
    }

    protected void record(T entity, String what) { rendered.add(new Rendered(entity, what)); }

    public List<Rendered> getRendered() { return rendered; }
}
