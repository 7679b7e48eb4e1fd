/*
 * A modal menu of five orders for a Spike entity. A left click on a row sends a
 * SelectSpikeModePacket for that row and calls m_7379_. NAMES, DETAILS and ICONS are indexed in
 * parallel by the same mode number. currentMode, supplied when the screen is created, only decides
 * which row is drawn as active. Layout is computed in m_7856_ and read by both m_88315_ and
 * m_6375_.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.network.SelectSpikeModePacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Menú de órdenes para controlar a Spike. */
public final class SpikeCommandScreen extends Screen {
    private static final ResourceLocation SPIKE_FACE =
            new ResourceLocation("tomjerrycursed", "textures/gui/spike_face.png");
    /**
     * All three arrays need five entries in matching order, because both loops run modes 0 to 4
     * and index them directly.
     */
    private static final String[] NAMES = {
            "Proteger a Jerry", "Seguirme", "Guardar el refugio", "Encontrar a Jerry", "Descansar"
    };
    private static final String[] DETAILS = {
            "Intercepta a Tom", "Permanece a tu lado", "Defiende este punto", "Rastrea al ratoncito", "Recupera vida"
    };
    private static final Item[] ICONS = {
            Items.f_42740_, Items.f_42655_, Items.f_42341_, Items.f_42522_, Items.f_42570_
    };

    private final int spikeEntityId;
    /**
     * This value only changes the colours and adds the check mark; choosing the current mode again
     * still sends a packet.
     */
    private final int currentMode;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int buttonX;
    private int buttonY;
    private int buttonWidth;

    public SpikeCommandScreen(int spikeEntityId, int currentMode) {
        super(LocalizedComponents.text("Órdenes de Spike"));
        this.spikeEntityId = spikeEntityId;
        this.currentMode = currentMode;
    }

    @Override protected void m_7856_() {
        panelWidth = Math.min(360, f_96543_ - 24);
        // Unlike JerryTaskScreen, there is no minimum height here. Rows end at panelY + 212
        // (buttonY + 4 * 28 + 26), so on a shorter panel the last rows extend past it, and clicks
        // on them still select because rows are tested first.
        panelHeight = Math.min(292, f_96544_ - 18);
        panelX = (f_96543_ - panelWidth) / 2;
        panelY = (f_96544_ - panelHeight) / 2;
        buttonX = panelX + 22;
        buttonY = panelY + 74;
        buttonWidth = panelWidth - 44;
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The hit rows are 26 tall every 28, matching the render loop; the mode index itself is
        // sent to the server.
        if (button == 0) for (int mode = 0; mode < 5; mode++) {
            int y = buttonY + mode * 28;
            if (mouseX >= buttonX && mouseX < buttonX + buttonWidth && mouseY >= y && mouseY < y + 26) {
                ModNetwork.CHANNEL.sendToServer(new SelectSpikeModePacket(spikeEntityId, mode));
                m_7379_();
                return true;
            }
        }
        // Only a left click outside the panel that hit no row calls m_7379_; every click is
        // reported as handled regardless.
        if (button == 0 && (mouseX < panelX || mouseX >= panelX + panelWidth
                || mouseY < panelY || mouseY >= panelY + panelHeight)) m_7379_();
        return true;
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xA60A0909);
        // The drop shadow is offset 4 right and 5 down, then the gold border and two darker inset
        // layers are drawn over it in that order.
        rounded(graphics, panelX + 4, panelY + 5, panelWidth, panelHeight, 0x65000000);
        rounded(graphics, panelX, panelY, panelWidth, panelHeight, 0xFFD49A43);
        rounded(graphics, panelX + 3, panelY + 3, panelWidth - 6, panelHeight - 6, 0xFF251C19);
        rounded(graphics, panelX + 7, panelY + 7, panelWidth - 14, panelHeight - 14, 0xFF342824);

        rounded(graphics, panelX + 18, panelY + 16, 54, 54, 0xFFFFD477);
        rounded(graphics, panelX + 21, panelY + 19, 48, 48, 0xFF171313);
        // The 32 by 32 face sits 8 pixels inside the 48-pixel dark square, which centres it: 8 +
        // 32 + 8 = 48.
        graphics.m_280163_(SPIKE_FACE, panelX + 29, panelY + 27, 0, 0, 32, 32, 32, 32);
        graphics.m_280614_(f_96547_, LocalizedComponents.text("SPIKE"), panelX + 86, panelY + 23, 0xFFFFD866, true);
        graphics.m_280614_(f_96547_, LocalizedComponents.text("EL GUARDIÁN DE JERRY"), panelX + 86, panelY + 39, 0xFFF2E0C1, false);
        graphics.m_280614_(f_96547_, LocalizedComponents.text("Elige una orden"), panelX + 86, panelY + 55, 0xFFBFA78F, false);

        for (int mode = 0; mode < 5; mode++) {
            int y = buttonY + mode * 28;
            boolean hovered = mouseX >= buttonX && mouseX < buttonX + buttonWidth && mouseY >= y && mouseY < y + 26;
            boolean current = currentMode == mode;
            // The active mode takes priority over hover, so the current row stays green even under
            // the cursor.
            int outline = current ? 0xFF79C765 : hovered ? 0xFFFFD866 : 0xFF80614E;
            int fill = current ? 0xFF3E5637 : hovered ? 0xFF62463D : 0xFF47342E;
            rounded(graphics, buttonX, y, buttonWidth, 26, outline);
            rounded(graphics, buttonX + 2, y + 2, buttonWidth - 4, 22, fill);
            graphics.m_280480_(new ItemStack(ICONS[mode]), buttonX + 8, y + 6);
            graphics.m_280614_(f_96547_, LocalizedComponents.text(NAMES[mode]), buttonX + 31, y + 5, 0xFFFFE8B8, true);
            graphics.m_280614_(f_96547_, LocalizedComponents.text(DETAILS[mode]), buttonX + 31, y + 16, 0xFFC7AD95, false);
            if (current) {
                graphics.m_280614_(f_96547_, LocalizedComponents.text("✓"), buttonX + buttonWidth - 15, y + 10, 0xFF9BE47F, true);
            }
        }
    }

    /**
     * Uses the same three-fill corner rounding as the other screens; sizes under 4, including zero
     * or negative ones, go to the single plain fill instead.
     */
    private static void rounded(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        if (width < 4 || height < 4) { graphics.m_280509_(x, y, x + width, y + height, color); return; }
        graphics.m_280509_(x + 2, y, x + width - 2, y + height, color);
        graphics.m_280509_(x, y + 2, x + width, y + height - 2, color);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    @Override public boolean m_7043_() { return false; }
}
