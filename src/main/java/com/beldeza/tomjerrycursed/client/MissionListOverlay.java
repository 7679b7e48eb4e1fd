/*
 * A client-side HUD panel, drawn after each GUI render, that lists Jerry's unfinished missions. It
 * can also show rows for a just-finished mission, a forging countdown and the hidden-order hint.
 * All state lives in static fields: update copies the latest MissionProgressPacket, and
 * completeMission starts a 2.2-second toast and plays a sound. onRenderGui works out which rows to
 * show, sizes the panel from the row count, and draws inside a scaled pose so the layout is
 * written in unscaled units. Nothing is drawn while active is false, f_91074_ is null or
 * f_91066_.f_92062_ is set.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.localization.LocalizedRendering;
import com.beldeza.tomjerrycursed.network.MissionProgressPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.sounds.SoundEvents;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Lista persistente de misiones de Jerry. */
@Mod.EventBusSubscriber(modid = "tomjerrycursed", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class MissionListOverlay {
    // Se dibuja en la esquina superior derecha a escala reducida.
    private static final float SCALE = 0.60F;
    private static final int PANEL_WIDTH = 250;
    private static final String[] MISSION_NAMES = {
            "Sobrevive la primera noche",
            "Dale queso a Jerry",
            "Crea su armadura de queso",
            "Construye un refugio de queso blindado",
            "Derrota a Tom"
    };

    private static boolean active;
    private static int nights;
    private static boolean fed;
    private static boolean armor;
    private static int fort;
    private static boolean tomDefeated;
    private static boolean forgingSword;
    private static int forgingSeconds;
    /**
     * -1 means no toast; otherwise it is an index into MISSION_NAMES, shown until the wall-clock
     * time in completedToastUntil.
     */
    private static int completedToast = -1;
    private static long completedToastUntil;

    private MissionListOverlay() {}

    /**
     * Overwrites every progress field from the packet and leaves the toast untouched, so the last
     * received values stay on screen until the next packet.
     */
    public static void update(MissionProgressPacket packet) {
        active = packet.active();
        nights = packet.nightsSurvived();
        fed = packet.fedJerry();
        armor = packet.armoredJerry();
        fort = packet.fortBlocks();
        tomDefeated = packet.tomDefeated();
        forgingSword = packet.forgingSword();
        forgingSeconds = packet.forgingSeconds();
    }

    public static void completeMission(int missionId) {
        // Ids outside MISSION_NAMES are ignored, which keeps the later
        // MISSION_NAMES[completedToast] lookup in range. A second call replaces the current toast
        // and restarts its 2200 ms.
        if (missionId < 0 || missionId >= MISSION_NAMES.length) return;
        completedToast = missionId;
        completedToastUntil = System.currentTimeMillis() + 2200L;

        // Sonido de logro al completar una misión.
        Minecraft minecraft = Minecraft.m_91087_();
        // The sound plays only when f_91074_ is set, but the toast is recorded either way.
        if (minecraft.f_91074_ != null) {
            minecraft.f_91074_.m_5496_(SoundEvents.f_12496_, 1.0F, 1.08F);
        }
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!active || minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) return;
        // The toast expires lazily here, on the first draw after its deadline, not by a timer.
        if (completedToast >= 0 && System.currentTimeMillis() >= completedToastUntil) completedToast = -1;

        // coreComplete needs all of the first four missions; until then mission 4 is neither
        // counted nor listed.
        boolean coreComplete = nights >= 1 && fed && armor && fort >= 1;
        // La misión oculta se menciona solo cuando el resto del progreso ya está completo.
        boolean showHiddenOrderHint = coreComplete && !tomDefeated;
        boolean[] completed = {nights >= 1, fed, armor, fort >= 1, tomDefeated};
        // The pending count applies the same skip rule as the drawing loop below, so the panel
        // height matches the rows actually drawn.
        int pending = 0;
        for (int mission = 0; mission < completed.length; mission++) {
            if (!(mission == 4 && !coreComplete) && !completed[mission]) pending++;
        }
        int visibleRows = pending + (completedToast >= 0 ? 1 : 0) + (forgingSword ? 1 : 0)
                + (showHiddenOrderHint ? 1 : 0);
        if (visibleRows == 0) return;

        // Example: two pending missions plus the forging row give 3 rows and a height of 30 + 39 =
        // 69 units before SCALE.
        int height = 30 + visibleRows * 13;
        GuiGraphics graphics = event.getGuiGraphics();
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(SCALE, SCALE, 1.0F);

        // Dividing by SCALE gives screenWidth in the pose's unscaled units, so x keeps the panel
        // 20 units from the right edge. Example: 427 becomes 711, which puts x at 441.
        int screenWidth = (int) (minecraft.m_91268_().m_85445_() / SCALE);
        int x = screenWidth - PANEL_WIDTH - 20;
        int y = 20;

        rounded(graphics, x + 2, y + 3, PANEL_WIDTH, height, 0x55000000);
        rounded(graphics, x, y, PANEL_WIDTH, height, 0xFFE5AB4E);
        rounded(graphics, x + 2, y + 2, PANEL_WIDTH - 4, height - 4, 0xE8211714);
        LocalizedRendering.drawString(graphics, minecraft.f_91062_, "MISIONES DE JERRY", x + 10, y + 7, 0xFFFFD46A, true);
        graphics.m_280509_(x + 9, y + 20, x + PANEL_WIDTH - 9, y + 21, 0x665B4233);

        // Rows stack 13 units apart in this order: toast, forging countdown, pending missions,
        // then the hint.
        int rowY = y + 26;
        if (completedToast >= 0) {
            row(graphics, minecraft, x + 10, rowY, true, MISSION_NAMES[completedToast]);
            rowY += 13;
        }
        if (forgingSword) {
            forgingRow(graphics, minecraft, x + 10, rowY, forgingSeconds);
            rowY += 13;
        }

        for (int mission = 0; mission < completed.length; mission++) {
            if (mission == 4 && !coreComplete) continue;
            if (!completed[mission]) {
                row(graphics, minecraft, x + 10, rowY, false, MISSION_NAMES[mission]);
                rowY += 13;
            }
        }

        if (showHiddenOrderHint) hiddenOrderHint(graphics, minecraft, x + 10, rowY);

        // Pops the pose pushed above so SCALE does not carry into later HUD drawing; every path
        // after the push reaches this line.
        graphics.m_280168_().m_85849_();
    }

    private static void row(GuiGraphics graphics, Minecraft minecraft, int x, int y,
                            boolean completed, String text) {
        rounded(graphics, x, y, 9, 9, completed ? 0xFF80D47B : 0xFFD0A14A);
        graphics.m_280509_(x + 2, y + 2, x + 7, y + 7, completed ? 0xFF315C35 : 0xFF3D2B22);
        if (completed) {
            LocalizedRendering.drawString(graphics, minecraft.f_91062_, "✓", x + 1, y - 1, 0xFFFFFFFF, false);
        }
        LocalizedRendering.drawString(graphics, minecraft.f_91062_, text, x + 14, y + 1,
                completed ? 0xFFA9DFA5 : 0xFFF0DDC0, false);
    }

    /** Pista para la orden oculta de Jerry. */
    private static void hiddenOrderHint(GuiGraphics graphics, Minecraft minecraft, int x, int y) {
        rounded(graphics, x, y, 230, 10, 0xFF6C3E72);
        LocalizedRendering.drawString(graphics, minecraft.f_91062_, "✦ Agáchate + clic derecho en Jerry", x + 5, y + 1, 0xFFFFE07A, true);
    }

    /** Muestra los segundos restantes de la forja sin reemplazar las misiones existentes. */
    private static void forgingRow(GuiGraphics graphics, Minecraft minecraft, int x, int y, int seconds) {
        rounded(graphics, x, y, 230, 10, 0xFF6C3E72);
        // Negative seconds are shown as 0.
        LocalizedRendering.drawString(graphics, minecraft.f_91062_, "⚒ Sobrevive mientras Jerry forja • " + Math.max(0, seconds) + " s", x + 5, y + 1, 0xFFFFE07A, true);
    }

    /**
     * Unlike drawRoundedRect in JerryTaskScreen, this has no small-size branch; every caller here
     * passes at least 9 by 9.
     */
    private static void rounded(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        graphics.m_280509_(x + 2, y, x + width - 2, y + height, color);
        graphics.m_280509_(x, y + 2, x + width, y + height - 2, color);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }
}
