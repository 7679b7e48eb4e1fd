/*
 * Draws a centred tracker panel that points the player toward a mission target. update copies a
 * MissionTrackerPacket into static fields and stamps the arrival time. onRenderGui draws only
 * while active is set and the last packet is under 3.5 seconds old, and it clears active itself
 * once the packet goes stale, so the panel stays up only while updates keep coming. Each frame it
 * works out the horizontal distance and an arrow angle from the target, the player position and
 * yaw. trackerKind picks the portrait and title, and countdownActive makes the panel taller for a
 * timer.
 */
package com.beldeza.tomjerrycursed.client;

import com.mojang.math.Axis;
import com.beldeza.tomjerrycursed.localization.LocalizedRendering;
import com.beldeza.tomjerrycursed.network.MissionTrackerPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JerryMissionOverlay {
    private static final ResourceLocation JERRY_FACE = new ResourceLocation("tomjerrycursed", "textures/gui/jerry_face.png");
    private static final ResourceLocation TUFFY_FACE = new ResourceLocation("tomjerrycursed", "textures/gui/tuffy_face.png");
    private static boolean active = false;
    private static BlockPos target = BlockPos.f_121853_;
    private static boolean countdownActive = false;
    private static int remainingTicks = 0;
    // 0 tracks Jerry, 1 tracks Tuffy
    private static int trackerKind = MissionTrackerPacket.KIND_JERRY_RESCUE;
    /**
     * Wall-clock time of the last update, used for the 3.5-second staleness check.
     */
    private static long lastUpdateMillis = 0L;

    private JerryMissionOverlay() {
    }

    public static void update(MissionTrackerPacket packet) {
        active = packet.active();
        target = packet.target();
        countdownActive = packet.countdownActive();
        remainingTicks = packet.remainingTicks();
        trackerKind = packet.trackerKind();
        lastUpdateMillis = System.currentTimeMillis();
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (!active || minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        // Clearing active here makes later frames stop at the first check until a new packet
        // arrives.
        if (System.currentTimeMillis() - lastUpdateMillis > 3500L) {
            active = false;
            return;
        }
        // Aims at the block centre (+0.5) and ignores height, so the distance shown is horizontal
        // only.
        double dx = target.m_123341_() + 0.5D - minecraft.f_91074_.m_20185_();
        double dz = target.m_123343_() + 0.5D - minecraft.f_91074_.m_20189_();
        int distance = Mth.m_14165_(Math.sqrt((dx * dx) + (dz * dz)));
        // Angle of the target in degrees, then its difference from m_146908_ wrapped by m_14177_.
        // A target straight along +z (dx = 0) gives 0 degrees.
        float targetYaw = (float) Math.toDegrees(Math.atan2(-dx, dz));
        float relativeYaw = Mth.m_14177_(targetYaw - minecraft.f_91074_.m_146908_());
        GuiGraphics graphics = event.getGuiGraphics();
        int panelWidth = 206;
        // The panel grows from 34 to 48 pixels to fit the countdown line.
        int panelHeight = countdownActive ? 48 : 34;
        int x = (minecraft.m_91268_().m_85445_() - panelWidth) / 2;
        int y = 48;
        drawRoundedRect(graphics, x + 2, y + 3, panelWidth, panelHeight, 0x55000000);
        drawRoundedRect(graphics, x, y, panelWidth, panelHeight, 0xFFE5AB4E);
        drawRoundedRect(graphics, x + 2, y + 2, panelWidth - 4, panelHeight - 4, 0xE51C1512);
        drawRoundedRect(graphics, x + 6, y + 5, 24, 24, 0xFF2B1D16);
        ResourceLocation portrait = trackerKind == MissionTrackerPacket.KIND_GRAY_FRIEND ? TUFFY_FACE : JERRY_FACE;
        graphics.m_280163_(portrait, x + 7, y + 6, 0.0F, 0.0F, 22, 22, 32, 32);
        String title = trackerKind == MissionTrackerPacket.KIND_GRAY_FRIEND ? "TUFFY ATRAPADO" : "JERRY";
        LocalizedRendering.drawString(graphics, minecraft.f_91062_, title, x + 37, y + 7, 0xFFFFD866, true);
        LocalizedRendering.drawString(graphics, minecraft.f_91062_, distance + " m", x + 37, y + 19, 0xFFF4E4C0, false);
        if (countdownActive) {
            // Seconds are rounded up and shown as minutes and seconds. For example, 1250 ticks is
            // 62.5, which rounds to 63 and shows as "01:03". The timer turns red at 200 ticks or
            // fewer.
            int seconds = Mth.m_14167_(remainingTicks / 20.0F);
            String timer = String.format("%02d:%02d", seconds / 60, seconds % 60);
            LocalizedRendering.drawString(graphics, minecraft.f_91062_, "TOM SE ACERCA", x + 84, y + 8, 0xFFD9B7FF, true);
            LocalizedRendering.drawString(graphics, minecraft.f_91062_, timer, x + 143, y + 22, remainingTicks <= 200 ? 0xFFFF6565 : 0xFFFFFFFF, true);
        }
        // Moves the origin to the panel's right edge at mid-height and rotates by relativeYaw, so
        // the triangle turns around that point. The pop keeps the rotation from affecting later
        // GUI draws.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + panelWidth - 18.0F, y + panelHeight / 2.0F, 0.0F);
        graphics.m_280168_().m_252781_(Axis.f_252403_.m_252977_(relativeYaw));
        LocalizedRendering.drawCenteredString(graphics, minecraft.f_91062_, "▲", 0, -5, 0xFFFFC84A);
        graphics.m_280168_().m_85849_();
    }

    /**
     * Fills three overlapping rectangles to cut the corners. A side under 4 falls back to a plain
     * rectangle, and a zero or negative size draws nothing.
     */
    private static void drawRoundedRect(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (width < 4 || height < 4) {
            graphics.m_280509_(x, y, x + width, y + height, color);
            return;
        }
        graphics.m_280509_(x + 2, y, x + width - 2, y + height, color);
        graphics.m_280509_(x, y + 2, x + width, y + height - 2, color);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }
}
