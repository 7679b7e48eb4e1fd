// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Records each call as a Drawn entry and renders nothing, unlike the game's GuiGraphics, which
 * draws to the screen.
 */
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
        add(shadow ? "text+shadow" : "text", x, y, end, y + font.lineHeight, color, s + styleOf(text));
        return end;
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = text.getString();
        int x = centerX - font.width(s) / 2;
        add("text+shadow", x, y, x + font.width(s), y + font.lineHeight, color, s + styleOf(text));
    }

    // The text's own style (its siblings take it on), e.g. " {RED}"; nothing when unstyled.
    private static String styleOf(Component text) {
        return text instanceof MutableComponent styled && !styled.getFormats().isEmpty() ? " " + styled.getFormats() : "";
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        add("fill", x1, y1, x2, y2, color, "");
    }

    /**
     * u, v and the texture size are ignored in this stub; the game uses them to pick the part of
     * the texture it draws.
     */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height);
    }

    public void m_280411_(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int textureWidth, int textureHeight) {
        blit(texture, x, y, width, height);
    }

    private void blit(ResourceLocation texture, int x, int y, int width, int height) {
        add("blit", x, y, x + width, y + height, 0xFFFFFFFF, String.valueOf(texture));
    }

    public void m_280480_(ItemStack stack, int x, int y) {
        add("item", x, y, x + 16, y + 16, 0xFFFFFFFF, String.valueOf(stack));
    }

    // Records the rectangle where it lands on screen: its corners through the current pose.
    private void add(String kind, int x1, int y1, int x2, int y2, int color, String what) {
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int corner = 0; corner < 4; corner++) {
            Vector3f p = pose.pose().transformPosition(new Vector3f(corner % 2 == 0 ? x1 : x2, corner < 2 ? y1 : y2, 0.0F));
            minX = Math.min(minX, p.x); minY = Math.min(minY, p.y); maxX = Math.max(maxX, p.x); maxY = Math.max(maxY, p.y);
        }
        // A turned pose (about the screen's z axis) is noted with its angle, clockwise on screen.
        double turn = Math.toDegrees(Math.atan2(pose.pose().m01(), pose.pose().m00()));
        if (Math.abs(turn) > 0.05D) what = what + String.format(" (turned %.1f deg)", turn);
        drawn.add(new Drawn(kind, Math.round(minX), Math.round(minY), Math.round(maxX), Math.round(maxY), color, what));
    }
}
