/*
 * Draws a status panel in the top-left corner on every post-GUI render event. The panel has a
 * portrait, health, hunger and rest bars, optional Tuffy and Spike rows with eight-cell health
 * bars, and a centred warning while the nearest matching JerryAmigoEntity is held by a trap. The
 * stats are never read from the entity. updateStats pushes them into static fields and rendering
 * only reads those fields, so the panel always shows the last values pushed. The panel appears
 * when a matching entity is found near the player or when active is set. Every rounded shape comes
 * from drawRoundedRect.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;
import com.beldeza.tomjerrycursed.localization.LocalizedRendering;

import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class JerryHudOverlay {
    private static final ResourceLocation JERRY_FACE = new ResourceLocation("tomjerrycursed", "textures/gui/jerry_face.png");
    private static final ResourceLocation TUFFY_FACE = new ResourceLocation("tomjerrycursed", "textures/gui/tuffy_face.png");
    private static final ResourceLocation SPIKE_FACE = new ResourceLocation("tomjerrycursed", "textures/gui/spike_face.png");
    /**
     * These layout constants add up to the panel height: 34 for the Jerry row plus 23 for each
     * companion row, so 80 when both companions are shown.
     */
    private static final int PANEL_WIDTH = 112;
    private static final int JERRY_ROW_HEIGHT = 34;
    private static final int COMPANION_ROW_HEIGHT = 23;
    private static final int BAR_WIDTH = 61;
    private static boolean active = false;
    /**
     * The defaults give full health (80/80), full hunger and zero fatigue, so the bars are full
     * before the first updateStats call.
     */
    private static float cachedHealth = 80.0F;
    private static float cachedMaxHealth = 80.0F;
    private static int cachedHunger = 100;
    private static int cachedFatigue = 0;
    private static boolean tuffyActive = false;
    private static float cachedTuffyHealth = 0.0F;
    /**
     * The max values default to 1 rather than 0, so the companion ratios are well defined before
     * the first update.
     */
    private static float cachedTuffyMaxHealth = 1.0F;
    private static boolean spikeActive = false;
    private static float cachedSpikeHealth = 0.0F;
    private static float cachedSpikeMaxHealth = 1.0F;

    private JerryHudOverlay() {
    }

    /**
     * Only toggles the visibility flag and leaves the cached stats as they were.
     */
    public static void setActive(boolean value) {
        active = value;
    }

    /**
     * Overwrites every cached value at once. The renderer reads hunger and fatigue as 0..100
     * percentages, and the bars clamp anything outside that range.
     */
    public static void updateStats(boolean isActive, float health, float maxHealth, int hunger, int fatigue, boolean hasTuffy, float tuffyHealth, float tuffyMaxHealth, boolean hasSpike, float spikeHealth, float spikeMaxHealth) {
        active = isActive;
        cachedHealth = health;
        cachedMaxHealth = maxHealth;
        cachedHunger = hunger;
        cachedFatigue = fatigue;
        tuffyActive = hasTuffy;
        cachedTuffyHealth = tuffyHealth;
        cachedTuffyMaxHealth = tuffyMaxHealth;
        spikeActive = hasSpike;
        cachedSpikeHealth = spikeHealth;
        cachedSpikeMaxHealth = spikeMaxHealth;
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Returns early when f_91074_ or f_91073_ is null, because both are dereferenced below. It
        // also returns when the f_92062_ option is set.
        if (minecraft.f_91074_ == null || minecraft.f_91073_ == null || minecraft.f_91066_.f_92062_) {
            return;
        }
        AABB searchArea = minecraft.f_91074_.m_20191_().m_82400_(512.0D);
        // Candidates are the JerryAmigoEntity instances inside a box grown by 512 around the
        // player's box that pass m_6084_ and are not gray mice.
        List<JerryAmigoEntity> candidates = minecraft.f_91073_.m_6443_(JerryAmigoEntity.class, searchArea, candidate -> candidate.m_6084_() && !candidate.isGrayMouse());
        // Picks the candidate with the smallest m_20280_ value from the player, or null when the
        // list is empty.
        JerryAmigoEntity jerry = candidates.stream()
                .min(Comparator.comparingDouble(minecraft.f_91074_::m_20280_))
                .orElse(null);
        // The panel needs either a found entity or the active flag. The entity found here is only
        // used for the trap warning.
        if (jerry == null && !active) {
            return;
        }
        GuiGraphics graphics = event.getGuiGraphics();
        int x = 12;
        int y = 12;
        // Both companions give 34 + 23 + 23 = 80 pixels, and neither gives 34.
        int panelHeight = JERRY_ROW_HEIGHT + (tuffyActive ? COMPANION_ROW_HEIGHT : 0) + (spikeActive ? COMPANION_ROW_HEIGHT : 0);
        // Later fills paint over earlier ones, so the order matters: a translucent shadow offset
        // by (1,2), then the gold border, then a dark body inset by one pixel.
        drawRoundedRect(graphics, x + 1, y + 2, PANEL_WIDTH, panelHeight, 0x65000000);
        drawRoundedRect(graphics, x, y, PANEL_WIDTH, panelHeight, 0xFFE5AB4E);
        drawRoundedRect(graphics, x + 1, y + 1, PANEL_WIDTH - 2, panelHeight - 2, 0xE51C1715);
        drawRoundedRect(graphics, x + 4, y + 4, 26, 26, 0xFFFFD987);
        drawRoundedRect(graphics, x + 5, y + 5, 24, 24, 0xFF2B1D16);
        // Scaling by 0.75 shrinks the 32-pixel texture to 24 pixels so it fills the inner frame.
        // The pop undoes the translate and scale for the draws that follow.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(x + 5, y + 5, 0.0F);
        graphics.m_280168_().m_85841_(0.75F, 0.75F, 1.0F);
        graphics.m_280163_(JERRY_FACE, 0, 0, 0.0F, 0.0F, 32, 32, 32, 32);
        graphics.m_280168_().m_85849_();
        // A max of zero or less gives an empty bar instead of a division by zero. For example,
        // 40/80 = 0.5, which drawBar turns into floor(0.5 * 59) = 29 filled pixels.
        float health = cachedMaxHealth <= 0.0F ? 0.0F : cachedHealth / cachedMaxHealth;
        float hunger = cachedHunger / 100.0F;
        // Rest is the inverse of fatigue, so a fatigue of 25 draws a bar three quarters full.
        float rest = 1.0F - (cachedFatigue / 100.0F);
        int statusX = x + 34;
        drawHeart(graphics, statusX, y + 3);
        drawBar(graphics, statusX + 11, y + 4, health, 0xFFFF6464, 0xFFB52E3D);
        drawCheese(graphics, statusX, y + 13);
        drawBar(graphics, statusX + 11, y + 14, hunger, 0xFFFFCC58, 0xFFC98728);
        LocalizedRendering.drawString(graphics, minecraft.f_91062_, "Z", statusX + 1, y + 22, 0xFFB9AEFF, true);
        drawBar(graphics, statusX + 11, y + 24, rest, 0xFF9A89F5, 0xFF5E50B5);
        // Companion rows stack below the Jerry row, so Spike takes the first slot at offset 34
        // when Tuffy is absent.
        int companionY = y + JERRY_ROW_HEIGHT;
        if (tuffyActive) {
            drawCompanionRow(graphics, TUFFY_FACE, x, companionY, cachedTuffyMaxHealth <= 0.0F ? 0.0F : cachedTuffyHealth / cachedTuffyMaxHealth, 0xFF60CD55, 0xFF2F8D37, 0xFFA9E9A2);
            companionY += COMPANION_ROW_HEIGHT;
        }
        if (spikeActive) {
            drawCompanionRow(graphics, SPIKE_FACE, x, companionY, cachedSpikeMaxHealth <= 0.0F ? 0.0F : cachedSpikeHealth / cachedSpikeMaxHealth, 0xFFE36E3F, 0xFFA43A2A, 0xFFFFB064);
        }
        if (jerry != null && jerry.isTrapped()) {
            // Looks within 8 units of the entity for a trap whose isHolding returns true for it,
            // and keeps only the first match.
            TrampaQuesoEntity trap = minecraft.f_91073_.m_6443_(TrampaQuesoEntity.class, jerry.m_20191_().m_82400_(8.0D), candidate -> candidate.isHolding(jerry)).stream().findFirst().orElse(null);
            if (trap != null) {
                drawTrapWarning(graphics, minecraft, trap);
            }
        }
    }

    /**
     * Draws a one-pixel divider, a 20-pixel frame and the portrait, then the health bar to the
     * right. Scaling by 0.5625 makes 32 * 0.5625 = 18, which exactly fills the 18-pixel inner
     * frame.
     */
    private static void drawCompanionRow(GuiGraphics graphics, ResourceLocation portrait, int panelX, int rowY, float health, int color, int shade, int frame) {
        graphics.m_280509_(panelX + 3, rowY, panelX + PANEL_WIDTH - 3, rowY + 1, 0xFF4A3022);
        drawRoundedRect(graphics, panelX + 4, rowY + 2, 20, 20, frame);
        drawRoundedRect(graphics, panelX + 5, rowY + 3, 18, 18, 0xFF2B1D16);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(panelX + 5, rowY + 3, 0.0F);
        graphics.m_280168_().m_85841_(0.5625F, 0.5625F, 1.0F);
        graphics.m_280163_(portrait, 0, 0, 0.0F, 0.0F, 32, 32, 32, 32);
        graphics.m_280168_().m_85849_();
        drawSegmentedBar(graphics, panelX + 29, rowY + 8, health, color, shade);
    }

    /**
     * Eight 8-pixel cells with 1-pixel gaps, 71 pixels wide in all. Each cell takes its own share
     * of the progress. At 0.4, the clamped value times 8 is 3.2, so cells 0 to 2 are full, cell 3
     * gets floor(0.2 * 6) = 1 pixel, and the rest stay empty.
     */
    private static void drawSegmentedBar(GuiGraphics graphics, int x, int y, float progress, int color, int shade) {
        int segments = 8;
        int segmentWidth = 8;
        int gap = 1;
        float clamped = Mth.m_14036_(progress, 0.0F, 1.0F);
        for (int index = 0; index < segments; index++) {
            int cellX = x + index * (segmentWidth + gap);
            drawRoundedRect(graphics, cellX, y, segmentWidth, 7, 0xFF090A0A);
            float local = Mth.m_14036_((clamped * segments) - index, 0.0F, 1.0F);
            int fill = Mth.m_14143_(local * (segmentWidth - 2));
            if (fill > 0) {
                graphics.m_280509_(cellX + 1, y + 1, cellX + 1 + fill, y + 6, color);
                // The darker lower band is drawn only when the fill is wider than 2 pixels, so
                // that its start at cellX + 2 lies inside the fill.
                if (fill > 2) {
                    graphics.m_280509_(cellX + 2, y + 4, cellX + fill, y + 6, shade);
                }
            }
        }
    }

    private static void drawTrapWarning(GuiGraphics graphics, Minecraft minecraft, TrampaQuesoEntity trap) {
        // A mission trap shows no warning until its countdown is running. Other traps always show
        // it.
        if (trap.isMissionTrap() && !trap.isCountdownActive()) {
            return;
        }
        int width = 184;
        int height = 38;
        int x = (minecraft.m_91268_().m_85445_() - width) / 2;
        int y = 12;
        drawRoundedRect(graphics, x, y, width, height, 0xFFE3A93B);
        drawRoundedRect(graphics, x + 2, y + 2, width - 4, height - 4, 0xE82A1714);
        LocalizedRendering.drawCenteredString(graphics, minecraft.f_91062_, "¡JERRY ATRAPADO!", x + width / 2, y + 6, 0xFFFFD866);
        int clicks = trap.getRescueClicks();
        // Ticks become seconds at 20 per second and are rounded up, so 201 ticks shows 11s. The
        // text turns red at 10 seconds or less.
        int seconds = Mth.m_14167_(trap.getRemainingTicks() / 20.0F);
        LocalizedRendering.drawCenteredString(graphics, minecraft.f_91062_, clicks + "/100 clics  •  " + seconds + "s", x + width / 2, y + 18, seconds <= 10 ? 0xFFFF6666 : 0xFFFFFFFF);
        int barX = x + 12;
        int barY = y + 29;
        int barWidth = width - 24;
        graphics.m_280509_(barX, barY, barX + barWidth, barY + 5, 0xFF120D0B);
        // Fills the 158-pixel inner track in proportion to clicks over REQUIRED_CLICKS, clamped to
        // [0,1]. A value of zero leaves only the dark track.
        int fill = Mth.m_14143_(Mth.m_14036_(clicks / (float) TrampaQuesoEntity.REQUIRED_CLICKS, 0.0F, 1.0F) * (barWidth - 2));
        graphics.m_280509_(barX + 1, barY + 1, barX + 1 + fill, barY + 4, 0xFFFFC84A);
    }

    /**
     * A 61-by-6 track with a 59-by-4 inner groove. A fill of at least one pixel is widened to two
     * so that a tiny value still shows. The highlight line appears only when the fill is over 4
     * pixels.
     */
    private static void drawBar(GuiGraphics graphics, int x, int y, float progress, int color, int shade) {
        drawRoundedRect(graphics, x, y, BAR_WIDTH, 6, 0xFF463C38);
        drawRoundedRect(graphics, x + 1, y + 1, BAR_WIDTH - 2, 4, 0xFF181413);
        int fill = Mth.m_14143_(Mth.m_14036_(progress, 0.0F, 1.0F) * (BAR_WIDTH - 2));
        if (fill <= 0) {
            return;
        }
        drawRoundedRect(graphics, x + 1, y + 1, Math.max(2, fill), 4, color);
        if (fill > 4) {
            graphics.m_280509_(x + 3, y + 2, x + fill - 1, y + 3, shade);
        }
    }

    /**
     * Builds a 9-by-8 heart from stacked rows: two light lobes and body on top, narrowing darker
     * rows down to a one-pixel tip.
     */
    private static void drawHeart(GuiGraphics graphics, int x, int y) {
        int light = 0xFFFF6B74;
        int dark = 0xFFB72F42;
        graphics.m_280509_(x + 1, y, x + 4, y + 2, light);
        graphics.m_280509_(x + 5, y, x + 8, y + 2, light);
        graphics.m_280509_(x, y + 1, x + 9, y + 4, light);
        graphics.m_280509_(x + 1, y + 4, x + 8, y + 5, light);
        graphics.m_280509_(x + 2, y + 5, x + 7, y + 6, dark);
        graphics.m_280509_(x + 3, y + 6, x + 6, y + 7, dark);
        graphics.m_280509_(x + 4, y + 7, x + 5, y + 8, dark);
    }

    /**
     * Builds a small cheese wedge from a light body, a darker base and right edge, and two darker
     * holes.
     */
    private static void drawCheese(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x + 1, y + 1, x + 8, y + 7, 0xFFFFCF55);
        graphics.m_280509_(x, y + 5, x + 9, y + 8, 0xFFE19A2F);
        graphics.m_280509_(x + 7, y + 2, x + 9, y + 7, 0xFFE19A2F);
        graphics.m_280509_(x + 2, y + 2, x + 4, y + 4, 0xFFB97825);
        graphics.m_280509_(x + 5, y + 5, x + 6, y + 6, 0xFFB97825);
    }

    /**
     * A zero or negative size draws nothing, and a side under 4 gets a plain rectangle. Otherwise
     * three overlapping rectangles leave three pixels uncovered at each corner, which rounds it.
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
