/*
 * A modal menu that lets the player pick one task for a specific Jerry entity and sends that
 * choice to the server. Layout is computed in m_7856_ into the panel and button fields, which both
 * the drawing method m_88315_ and the click handler m_6375_ read, so hit areas line up with the
 * drawn rows. The three static arrays are indexed in parallel by task slot. Normal mode shows
 * slots 0 to 4, while finalOrderOnly shows only slot 5, the sword order. A left click on a row
 * sends a SelectJerryTaskPacket with that slot's id and then calls m_7379_.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.network.SelectJerryTaskPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/** Pantalla de selección de tareas de Jerry. */
public final class JerryTaskScreen extends Screen {
    private static final ResourceLocation JERRY_FACE =
            new ResourceLocation("tomjerrycursed", "textures/gui/jerry_face.png");
    /**
     * TASK_IDS, TASK_NAMES and TASK_ITEMS must keep the same length and order, because a single
     * taskIndex reads all three; slot 5 is reached only in finalOrderOnly mode.
     */
    private static final int[] TASK_IDS = {
            JerryAmigoEntity.TASK_CHOP_WOOD, JerryAmigoEntity.TASK_MINE_STONE, JerryAmigoEntity.TASK_FIND_OBJECTS,
            JerryAmigoEntity.TASK_FIND_FOOD, JerryAmigoEntity.TASK_ILLUMINATE, JerryAmigoEntity.TASK_DEFEAT_TOM
    };
    private static final String[] TASK_NAMES = {
            "Talar madera", "Picar piedra", "Buscar objetos", "Buscar comida", "Iluminarte",
            "Forjar la espada legendaria"
    };
    private static final Item[] TASK_ITEMS = {
            Items.f_42386_, Items.f_42385_, Items.f_42384_, Items.f_42383_,
            Items.f_42000_, ModItems.LEGENDARY_CHEESE_SWORD.get()
    };

    /**
     * Network id of the Jerry being addressed; it is passed unchanged into every
     * SelectJerryTaskPacket.
     */
    private final int jerryEntityId;
    /**
     * When true, the screen shows a single row for slot 5 instead of slots 0 to 4 and swaps the
     * header texts for the hidden-order wording.
     */
    private final boolean finalOrderOnly;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int buttonX;
    private int buttonWidth;
    private int buttonY;
    private int buttonHeight;
    private int buttonGap;

    public JerryTaskScreen(int jerryEntityId, boolean finalOrderOnly) {
        super(LocalizedComponents.text("Hablar con Jerry"));
        this.jerryEntityId = jerryEntityId;
        this.finalOrderOnly = finalOrderOnly;
    }

    @Override protected void m_7856_() {
        // Width leaves 12 pixels on each side up to a 390 cap; height is clamped between 230 and
        // 310, so on a short window the panel can be taller than f_96544_ - 20. Example: f_96543_
        // 427 and f_96544_ 240 give a 390 by 230 panel at x 18, y 5.
        panelWidth = Math.min(390, f_96543_ - 24);
        panelHeight = Math.min(310, Math.max(230, f_96544_ - 20));
        panelX = (f_96543_ - panelWidth) / 2;
        panelY = (f_96544_ - panelHeight) / 2;
        buttonX = panelX + 24;
        buttonWidth = panelWidth - 48;
        buttonHeight = 26;
        buttonGap = 3;
        // Rows sit 29 pixels apart (26 + 3), just below the portrait; five rows end 142 below
        // this, at panelY + 208, above the help line of even the shortest panel.
        buttonY = panelY + 66;
    }

    /**
     * Sends the id to the server and then calls m_7379_; because the caller returns right after,
     * each click triggers at most one packet.
     */
    private void selectTask(int taskId) {
        ModNetwork.CHANNEL.sendToServer(new SelectJerryTaskPacket(jerryEntityId, taskId));
        m_7379_();
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0) {
            // This startIndex and taskCount pair must match the one in m_88315_, or a click would
            // select a different task than the row drawn under it.
            int startIndex = finalOrderOnly ? 5 : 0;
            int taskCount = finalOrderOnly ? 1 : 5;
            for (int row = 0; row < taskCount; row++) {
                int taskIndex = startIndex + row;
                // Rows use the same 29-pixel step as the drawing loop. The test is inclusive on
                // the top and left edges and exclusive on the bottom and right, so the 3-pixel gap
                // between rows selects nothing. Example: with buttonY 71, row 1 spans y 100 to
                // 125.
                int y = buttonY + row * (buttonHeight + buttonGap);
                if (mouseX >= buttonX && mouseX < buttonX + buttonWidth
                        && mouseY >= y && mouseY < y + buttonHeight) {
                    selectTask(TASK_IDS[taskIndex]);
                    return true;
                }
            }
            // Un clic fuera del panel cierra la pantalla.
            if (mouseX < panelX || mouseX >= panelX + panelWidth
                    || mouseY < panelY || mouseY >= panelY + panelHeight) {
                m_7379_();
                return true;
            }
        }
        // Every click is reported as handled, including non-left buttons and clicks inside the
        // panel that miss a row, and the superclass handler is never called.
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen behind the panel before the layered boxes are drawn on top of it.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xA30B0909);

        // Sombra y borde exterior de la caja principal.
        drawRoundedRect(graphics, panelX + 3, panelY + 4, panelWidth, panelHeight, 0x60000000);
        drawRoundedRect(graphics, panelX, panelY, panelWidth, panelHeight, 0xFFE5AB4E);
        // Each inset layer is drawn over the previous one, and this order leaves a 3-pixel gold
        // border around a further 4-pixel inner frame.
        drawRoundedRect(graphics, panelX + 3, panelY + 3, panelWidth - 6, panelHeight - 6, 0xE51C1512);
        drawRoundedRect(graphics, panelX + 7, panelY + 7, panelWidth - 14, panelHeight - 14, 0xFF302019);

        // Retrato enmarcado de Jerry.
        int portraitSize = 46;
        int portraitX = panelX + 18;
        int portraitY = panelY + 18;
        drawRoundedRect(graphics, portraitX, portraitY, portraitSize, portraitSize, 0xFFFFD987);
        drawRoundedRect(graphics, portraitX + 3, portraitY + 3, portraitSize - 6, portraitSize - 6, 0xFF2B1D16);
        // The 32 by 32 face texture is drawn whole, 7 pixels inside the 46-pixel frame, which
        // centres it: 7 + 32 + 7 = 46.
        graphics.m_280163_(JERRY_FACE, portraitX + 7, portraitY + 7, 0, 0, 32, 32, 32, 32);

        graphics.m_280614_(f_96547_, LocalizedComponents.text("JERRY"), panelX + 78, panelY + 22, 0xFFFFD866, true);
        graphics.m_280614_(f_96547_, LocalizedComponents.text(finalOrderOnly ? "ORDEN OCULTA" : "Elige una orden"), panelX + 78, panelY + 39, 0xFFF4E4C0, false);
        // The subtitle swaps between the requirements for the hidden order and the normal reward
        // hint, depending on the same flag that picks the rows.
        graphics.m_280614_(f_96547_, LocalizedComponents.text(finalOrderOnly ? "Espada+pico hierro · 10 quesos · 1 diamante" : "Se alejara y volvera con tu recompensa"), panelX + 78, panelY + 55, 0xFFBFA68A, false);

        int startIndex = finalOrderOnly ? 5 : 0;
        int taskCount = finalOrderOnly ? 1 : 5;
        for (int row = 0; row < taskCount; row++) {
            int taskIndex = startIndex + row;
            int y = buttonY + row * (buttonHeight + buttonGap);
            boolean hovered = mouseX >= buttonX && mouseX < buttonX + buttonWidth
                    && mouseY >= y && mouseY < y + buttonHeight;
            int outline = hovered ? 0xFFFFD866 : 0xFF8B6544;
            int fill = hovered ? 0xFF654238 : 0xFF463029;
            drawRoundedRect(graphics, buttonX, y, buttonWidth, buttonHeight, outline);
            drawRoundedRect(graphics, buttonX + 2, y + 2, buttonWidth - 4, buttonHeight - 4, fill);

            // Ranura del icono.
            drawRoundedRect(graphics, buttonX + 7, y + 6, 20, 17, hovered ? 0xFF9A6BBA : 0xFF5C3C65);
            // The icon comes from TASK_ITEMS at the same taskIndex as the name, which is why the
            // arrays must stay aligned.
            graphics.m_280480_(new ItemStack(TASK_ITEMS[taskIndex]), buttonX + 9, y + 6);
            graphics.m_280614_(f_96547_, LocalizedComponents.text(TASK_NAMES[taskIndex]), buttonX + 35, y + 7, hovered ? 0xFFFFF0C4 : 0xFFF3E2BE, true);
            graphics.m_280614_(f_96547_, LocalizedComponents.text("ORDEN"), buttonX + buttonWidth - 45, y + 9, 0xFFBFA68A, false);
        }

        Component help = LocalizedComponents.text("Haz clic para elegir");
        // The help text is centred on f_96543_ / 2, the same axis the panel is centred on, 18
        // pixels above the panel's bottom edge.
        graphics.m_280653_(f_96547_, help, f_96543_ / 2, panelY + panelHeight - 18, 0xFFC9A983);
    }

    /** Dibuja rectángulos con esquinas suavizadas usando rectángulos de Minecraft. */
    private static void drawRoundedRect(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        // Non-positive sizes draw nothing, and anything under 4 in either direction is filled as a
        // plain rectangle, because the 2-pixel corner insets would otherwise overlap.
        if (width <= 0 || height <= 0) return;
        if (width < 4 || height < 4) { graphics.m_280509_(x, y, x + width, y + height, color); return; }
        // Three overlapping fills are used: one inset 2 horizontally, one inset 2 vertically, and
        // one inset 1 on every side. Together they leave out three pixels at each corner, the
        // corner pixel and its two neighbours, which softens the outline.
        graphics.m_280509_(x + 2, y, x + width - 2, y + height, color);
        graphics.m_280509_(x, y + 2, x + width, y + height - 2, color);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    @Override public boolean m_7043_() { return false; }
}
