// Stand-in written for running this mod here; not the real game code.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmLinkScreen extends Screen {
    private final BooleanConsumer callback;
    private final String url;
    private final boolean trusted;

    public ConfirmLinkScreen(BooleanConsumer callback, String url, boolean trusted) {
        super(Component.m_237115_(trusted ? "chat.link.confirmTrusted" : "chat.link.confirm"));
        this.callback = callback;
        this.url = url;
        this.trusted = trusted;
    }


    /**
     * Only yes and no buttons are added here; the game's screen also has a button that copies the
     * link.
     */
    @Override protected void m_7856_() {
        int y = f_96544_ / 6 + 96;
        m_142416_(Button.m_253074_(Component.m_237115_("gui.yes"), button -> callback.accept(true)).m_252987_(f_96543_ / 2 - 105, y, 100, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.no"), button -> callback.accept(false)).m_252987_(f_96543_ / 2 + 5, y, 100, 20).m_253136_());
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280653_(f_96547_, title, f_96543_ / 2, 70, 0xFFFFFFFF);
        graphics.m_280653_(f_96547_, Component.m_237113_(url), f_96543_ / 2, 90, trusted ? 0xFFFFFFFF : 0xFFFF5555);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    // Escape answers "no", so the caller decides where to go back to.
    @Override public void m_7379_() { callback.accept(false); }
}
