// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        public Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() { return new Button(x, y, width, height, message, onPress); }
    }

    protected final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) { return new Builder(message, onPress); }

    @Override protected void onClick(double mouseX, double mouseY) { onPress.onPress(this); }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_ || getAlpha() <= 0.0F) return;
        // A flat fill takes the place of the game's textured button background.
        graphics.m_280509_(getX(), getY(), getX() + getWidth(), getY() + getHeight(), f_93623_ ? 0xFF6F6F6F : 0xFF3F3F3F);
        graphics.m_280653_(Minecraft.m_91087_().f_91062_, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2,
            f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
