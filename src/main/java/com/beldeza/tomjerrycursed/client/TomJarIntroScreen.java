/*
 * Full-screen intro that shows numbered PNG frames in step with a sound, then hands over to the
 * screen it was given. Init starts the clock and the sound once. Render works out the current
 * frame from elapsed wall time, swaps textures through switchFrame, and calls finishIntro after
 * the last frame. finishIntro is guarded, so the skip button, the skip keys and the end of
 * playback can all call it. Removed frees the last texture and stops the sound.
 */
package com.beldeza.tomjerrycursed.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

import org.lwjgl.glfw.GLFW;

/**
 * Reproduce frame por frame la animacion de intro (940×540, 210 frames a 20 FPS) junto con su sonido.
 */
public final class TomJarIntroScreen extends Screen {
    private static final int FPS = 20;
    private static final int FRAME_COUNT = 210;
    private static final int FRAME_WIDTH = 940;
    private static final int FRAME_HEIGHT = 540;
    /**
     * 50,000,000 ns per frame, so the 210 frames last 10.5 seconds.
     */
    private static final long FRAME_NANOS = 1_000_000_000L / FPS;

    private final Screen nextScreen;

    private TomJarIntroSound sound;
    private long startedAtNanos;
    /**
     * -1 means nothing has been loaded yet, so the first switchFrame call always builds a texture,
     * even for frame 0.
     */
    private int currentFrame = -1;
    private ResourceLocation currentTexture;
    private boolean finished;

    public TomJarIntroScreen(Screen nextScreen) {
        super(Component.m_237115_("screen.tomjerrycursed.intro"));
        this.nextScreen = nextScreen;
    }

    @Override
    protected void m_7856_() {
        // Timing runs off the wall clock, not ticks, so frames are skipped rather than slowed when
        // rendering lags. A resize runs init again; the intro already playing keeps its clock and
        // sound.
        if (sound == null) {
            startedAtNanos = System.nanoTime();

            sound = new TomJarIntroSound();
            this.f_96541_.m_91106_().m_120367_(sound);
        }

        int width = 92;
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.tomjerrycursed.skip"), button -> finishIntro())
            .m_252987_(this.f_96543_ - width - 10, this.f_96544_ - 30, width, 20)
            .m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF000000);

        long elapsed = Math.max(0L, System.nanoTime() - startedAtNanos);
        // Integer division floors: 120 ms elapsed gives 120,000,000 / 50,000,000 = frame 2.
        int frame = (int) (elapsed / FRAME_NANOS);
        if (frame >= FRAME_COUNT) {
            finishIntro();
            return;
        }

        switchFrame(frame);

        // Fit-inside scaling keeps the 940:540 shape. With f_96543_ 427 and f_96544_ 240 the
        // factors are 0.454 and 0.444, so 0.444 wins, drawing 418×240 at x=4, y=0.
        float scale = Math.min(this.f_96543_ / (float) FRAME_WIDTH, this.f_96544_ / (float) FRAME_HEIGHT);
        int drawWidth = Math.max(1, Math.round(FRAME_WIDTH * scale));
        int drawHeight = Math.max(1, Math.round(FRAME_HEIGHT * scale));
        int x = (this.f_96543_ - drawWidth) / 2;
        int y = (this.f_96544_ - drawHeight) / 2;

        graphics.m_280411_(currentTexture, x, y, drawWidth, drawHeight,
            0.0F, 0.0F, FRAME_WIDTH, FRAME_HEIGHT, FRAME_WIDTH, FRAME_HEIGHT);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void switchFrame(int frame) {
        if (frame == currentFrame) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        // The outgoing frame goes through the same m_118513_ call that removed uses, before
        // currentTexture is replaced.
        if (currentTexture != null) {
            minecraft.m_91097_().m_118513_(currentTexture);
        }

        currentFrame = frame;
        // File names are 1-based with three digits: frame 0 loads frame_001.png and frame 209
        // loads frame_210.png.
        currentTexture = new ResourceLocation(TomJarClientExperience.MOD_ID,
            String.format("textures/gui/intro/frame_%03d.png", frame + 1));
    }

    private void finishIntro() {
        // Stops a skip and the final frame from both switching to nextScreen.
        if (finished) {
            return;
        }
        finished = true;
        if (f_96541_ != null) {
            f_96541_.m_91152_(nextScreen);
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape, Space and both Enter keys skip the intro and are consumed here, so the base
        // handler never sees them.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE
            || keyCode == GLFW.GLFW_KEY_SPACE
            || keyCode == GLFW.GLFW_KEY_ENTER
            || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            finishIntro();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public void m_7861_() {
        if (f_96541_ != null) {
            // Libera la textura del frame actual y detiene el sonido.
            if (currentTexture != null) {
                f_96541_.m_91097_().m_118513_(currentTexture);
                currentTexture = null;
            }
            if (sound != null) {
                f_96541_.m_91106_().m_120399_(sound);
                sound = null;
            }
        }
        super.m_7861_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
