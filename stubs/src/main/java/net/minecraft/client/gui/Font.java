// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.gui;

public class Font {
    public final int lineHeight = 9;

    // Stand-in metric: every character advances 6 pixels.
    public int width(String text) { return text.codePointCount(0, text.length()) * 6; }
}
