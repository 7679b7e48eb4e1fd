/*
 * Draws GUI text after passing each string through LocalizedComponents.text, so matched Spanish
 * strings render through their keys and all others render literally.
 */
package com.beldeza.tomjerrycursed.localization;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class LocalizedRendering {
  private LocalizedRendering() {
  }

  /**
   * Returns whatever GuiGraphics.m_280614_ returns.
   */
  public static int drawString(GuiGraphics graphics, Font font, String text, int x, int y, int color, boolean shadow) {
    return graphics.m_280614_(font, LocalizedComponents.text(text), x, y, color, shadow);
  }

  public static void drawCenteredString(GuiGraphics graphics, Font font, String text, int x, int y, int color) {
    graphics.m_280653_(font, LocalizedComponents.text(text), x, y, color);
  }
}
