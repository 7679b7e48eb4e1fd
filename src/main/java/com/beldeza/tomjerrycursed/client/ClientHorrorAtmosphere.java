/*
 * Client-only darkening effect. start sets a countdown and a target darkness, and the client tick
 * counts the countdown down. strength() turns the remaining time into a factor between 0 and
 * targetDarkness, with a fade-in and a fade-out. That factor tints the fog colour and, before the
 * HUD is drawn, paints a translucent black veil plus stacked edge bands over the screen.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.TomJerryCursed;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = TomJerryCursed.MOD_ID, value = Dist.CLIENT)
public final class ClientHorrorAtmosphere {
    private static int ticks;
    private static int totalTicks;
    private static float targetDarkness;

    private ClientHorrorAtmosphere() {
    }

    /**
     * A request at least as long as the time left restarts both the timer and the fade-in, while a
     * shorter request keeps the current timer. Darkness is capped at 1 and is never lowered while
     * the effect runs.
     */
    public static void start(int duration, float darkness) {
        int requested = Math.max(1, duration);
        if (requested >= ticks) {
            ticks = requested;
            totalTicks = requested;
        }
        targetDarkness = Math.max(targetDarkness, Math.min(1.0F, darkness));
    }

    /**
     * Fades in over the first 14 ticks and out over the last 20. For example, with totalTicks 100
     * and ticks 90, elapsed is 10, so the result is 10/14 of targetDarkness.
     */
    private static float strength(float partialTick) {
        if (ticks <= 0 || totalTicks <= 0) return 0.0F;
        float elapsed = totalTicks - ticks + partialTick;
        float remaining = ticks - partialTick;
        float fadeIn = Math.min(1.0F, elapsed / 14.0F);
        float fadeOut = Math.min(1.0F, remaining / 20.0F);
        return targetDarkness * Math.max(0.0F, Math.min(fadeIn, fadeOut));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ticks <= 0) return;
        Minecraft minecraft = Minecraft.m_91087_();
        // The countdown holds while m_91104_ returns true, so the effect does not expire during
        // that state.
        if (!minecraft.m_91104_()) ticks--;
        // Clamping and clearing every field here means the next start begins from a clean state
        // with no leftover darkness.
        if (ticks <= 0) {
            ticks = 0;
            totalTicks = 0;
            targetDarkness = 0.0F;
        }
    }

    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        float amount = strength((float) event.getPartialTick());
        if (amount <= 0.0F) return;
        // Red is scaled down less than green and blue, which leaves a reddish tint in the fog.
        event.setRed(event.getRed() * (1.0F - amount * 0.55F));
        event.setGreen(event.getGreen() * (1.0F - amount * 0.72F));
        event.setBlue(event.getBlue() * (1.0F - amount * 0.72F));
    }

    @SubscribeEvent
    public static void beforeHud(RenderGuiEvent.Pre event) {
        float amount = strength(event.getPartialTick());
        if (amount <= 0.0F) return;

        GuiGraphics graphics = event.getGuiGraphics();
        int width = event.getWindow().m_85445_();
        int height = event.getWindow().m_85446_();
        int veilAlpha = Math.round(30.0F * amount);
        graphics.m_280509_(0, 0, width, height, (veilAlpha << 24));

        // Dark bands stacked inward from each screen edge, fading toward the centre
        int bands = 7;
        int horizontal = Math.max(2, width / 34);
        int vertical = Math.max(2, height / 24);
        for (int index = 0; index < bands; index++) {
            float bandFade = 1.0F - (float) index / bands;
            int alpha = Math.round(22.0F * amount * bandFade);
            int color = (alpha << 24);
            int x = index * horizontal;
            int y = index * vertical;
            graphics.m_280509_(x, y, Math.min(width, x + horizontal), height - y, color);
            graphics.m_280509_(Math.max(0, width - x - horizontal), y, width - x, height - y, color);
            graphics.m_280509_(x, y, width - x, Math.min(height, y + vertical), color);
            graphics.m_280509_(x, Math.max(0, height - y - vertical), width - x, height - y, color);
        }
    }
}
