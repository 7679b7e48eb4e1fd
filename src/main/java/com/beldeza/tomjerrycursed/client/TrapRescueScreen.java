/*
 * Click-to-free screen bound to one TrampaQuesoEntity by its entity id. Each tick it looks the
 * trap up again and closes once the trap is missing, open, not counting down or out of time. A
 * left or right click sends a TrapRescueClickPacket to the server and raises a local counter.
 * Render shows the larger of that counter and the trap's synced count, so the bar moves at once
 * instead of waiting for the server.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;
import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.network.TrapRescueClickPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public final class TrapRescueScreen extends Screen {
    private final int trapEntityId;
    /**
     * Local guess at the click count. It only ever goes up, and the server's count takes over
     * whenever it is higher.
     */
    private int optimisticClicks;

    public TrapRescueScreen(int trapEntityId) {
        super(LocalizedComponents.text("Desatar a Jerry"));
        this.trapEntityId = trapEntityId;
    }

    @Override
    public void m_86600_() {
        TrampaQuesoEntity trap = getTrap();
        // Se cierra en cuanto la trampa desaparece, se abre o se agota la cuenta atras.
        if (trap == null || !trap.isClosed() || !trap.isCountdownActive()
                || trap.getRemainingTicks() <= 0) {
            m_7379_();
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xB2C00908);

        TrampaQuesoEntity trap = getTrap();
        int serverClicks = trap == null ? 0 : trap.getRescueClicks();
        int clicks = Math.max(serverClicks, optimisticClicks);
        int ticks = trap == null ? 0 : trap.getRemainingTicks();
        // Ticks become seconds at 20 per second: 250 ticks show as 12.5, and the text turns red at
        // 10 seconds or less.
        float seconds = ticks / 20.0F;

        // The panel is 360 wide but narrows to keep 18 pixels on each side when f_96543_ is below
        // 396.
        int width = Math.min(360, this.f_96543_ - 36);
        int height = 176;
        int x = (this.f_96543_ - width) / 2;
        int y = (this.f_96544_ - height) / 2;

        graphics.m_280509_(x, y, x + width, y + height, 0xFFF2B84B);
        graphics.m_280509_(x + 4, y + 4, x + width - 4, y + height - 4, 0xFF211713);
        graphics.m_280509_(x + 9, y + 9, x + width - 9, y + height - 9, 0xFF34231B);

        boolean grayFriend = trap != null && trap.isGrayFriendRescue();
        graphics.m_280653_(f_96547_, LocalizedComponents.text(grayFriend ? "\u00a1TUFFY ATRAPADO!" : "\u00a1JERRY ATRAPADO!"),
            this.f_96543_ / 2, y + 20, 0xFFFFD86A);
        graphics.m_280653_(f_96547_, LocalizedComponents.text(grayFriend
                ? "Haz 100 clics para liberarlo"
                : "Haz 100 clics antes de que llegue Tom"),
            this.f_96543_ / 2, y + 43, 0xFFFFF0D0);
        graphics.m_280653_(f_96547_, LocalizedComponents.text(String.format("%.1f segundos", seconds)),
            this.f_96543_ / 2, y + 63, seconds <= 10.0F ? 0xFFFF5C5C : 0xFFFFFFFF);

        int barX = x + 28;
        int barY = y + 90;
        int barWidth = width - 56;
        graphics.m_280509_(barX, barY, barX + barWidth, barY + 16, 0xFF130F0D);
        // Fill is clicks over REQUIRED_CLICKS, clamped to 0..1, times the inner width barWidth -
        // 4. With width 360, barWidth is 304, so a ratio of 0.5 fills 150 pixels and extra clicks
        // keep the bar full.
        int fill = Mth.m_14143_(Mth.m_14036_(clicks / (float) TrampaQuesoEntity.REQUIRED_CLICKS, 0.0F, 1.0F) * (barWidth - 4));
        graphics.m_280509_(barX + 2, barY + 2, barX + 2 + fill, barY + 14, 0xFFFFC84A);
        graphics.m_280653_(f_96547_, LocalizedComponents.text(clicks + " / 100"), this.f_96543_ / 2, barY + 3, 0xFFFFFFFF);

        // Hover only changes the colour; the click handler does not test this rectangle, so a
        // click anywhere counts.
        boolean hover = mouseX >= x + 45 && mouseX <= x + width - 45 && mouseY >= y + 124 && mouseY <= y + 158;
        graphics.m_280509_(x + 45, y + 124, x + width - 45, y + 158, hover ? 0xFFE3A93B : 0xFFB47727);
        graphics.m_280653_(f_96547_, LocalizedComponents.text("CLIC PARA DESATAR"), this.f_96543_ / 2, y + 137, 0xFFFFFFFF);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 || button == 1) {
            TrampaQuesoEntity trap = getTrap();
            // Clicks on an open or missing trap fall through to the default handling and send
            // nothing.
            if (trap != null && trap.isClosed()) {
                // Starting from the synced count keeps the guess from falling behind: with server
                // 40 and local 35, one click sets 41.
                optimisticClicks = Math.max(optimisticClicks, trap.getRescueClicks()) + 1;
                ModNetwork.CHANNEL.sendToServer(new TrapRescueClickPacket(trapEntityId));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    private TrampaQuesoEntity getTrap() {
        Minecraft minecraft = Minecraft.m_91087_();
        // A null f_91073_, or an id that now names another kind of entity or nothing, gives null,
        // which the callers treat as the trap being gone.
        if (minecraft.f_91073_ == null) {
            return null;
        }
        Entity entity = minecraft.f_91073_.m_6815_(trapEntityId);
        return entity instanceof TrampaQuesoEntity trap ? trap : null;
    }
}
