/*
 * Client-only camera shake. start arms a countdown and a strength, and the client tick counts it
 * down. Each camera-angle event adds sine and cosine wobble to yaw, pitch and roll, scaled by the
 * share of the countdown that remains.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.TomJerryCursed;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = TomJerryCursed.MOD_ID, value = Dist.CLIENT)
public final class ClientCameraShake {
    private static int ticks;
    private static int totalTicks;
    private static float strength;

    private ClientCameraShake() {
    }

    /**
     * Overlapping calls never shorten or weaken a shake that is already running, because each
     * field keeps the larger of its old and new value. A duration below 1 is raised to 1.
     */
    public static void start(int duration, float amount) {
        ticks = Math.max(ticks, Math.max(1, duration));
        totalTicks = Math.max(totalTicks, ticks);
        strength = Math.max(strength, amount);
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || ticks <= 0) {
            return;
        }
        if (--ticks == 0) {
            totalTicks = 0;
            strength = 0.0F;
        }
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (ticks <= 0 || totalTicks <= 0) {
            return;
        }
        // fade falls linearly toward 0 as ticks run out. For example, 5 of 20 ticks left gives a
        // quarter of full strength, so the shake ends smoothly instead of stopping abruptly.
        float fade = (float) ticks / totalTicks;
        double time = ticks + event.getPartialTick();
        event.setYaw(event.getYaw() + (float) Math.sin(time * 2.35D) * strength * fade);
        event.setPitch(event.getPitch() + (float) Math.cos(time * 2.91D) * strength * 0.65F * fade);
        event.setRoll(event.getRoll() + (float) Math.sin(time * 1.73D) * strength * 0.45F * fade);
    }
}
