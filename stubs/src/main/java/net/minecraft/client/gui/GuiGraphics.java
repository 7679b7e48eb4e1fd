// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    public record Drawn(String kind, int x1, int y1, int x2, int y2, int color, String what) {
        @Override public String toString() {
            return String.format("%s [%d,%d..%d,%d] #%08X %s", kind, x1, y1, x2, y2, color, what);
        }
    }

    private final PoseStack pose = new PoseStack();
    private final List<Drawn> drawn = new ArrayList<>();

    public PoseStack m_280168_() { return pose; }

    public List<Drawn> drawn() { return drawn; }

    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        String s = text.getString();
        int end = x + font.width(s);
        drawn.add(new Drawn(shadow ? "text+shadow" : "text", x, y, end, y + font.lineHeight, color, s));
        return end;
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        int x = centerX - font.width(s) / 2;
        drawn.add(new Drawn("text+shadow", x, y, x + font.width(s), y + font.lineHeight, color, s));
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        drawn.add(new Drawn("fill", Math.min(x1, x2), Math.min(y1, y2), Math.max(x1, x2), Math.max(y1, y2), color, ""));
    }

    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height);
    }

    private void blit(ResourceLocation texture, int x, int y, int width, int height) {
        Minecraft.m_91087_().m_91097_().bind(texture);
        drawn.add(new Drawn("blit", x, y, x + width, y + height, 0xFFFFFFFF, String.valueOf(texture)));
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        drawn.add(new Drawn("item", x, y, x + 16, y + 16, 0xFFFFFFFF, String.valueOf(stack)));
    }
}
