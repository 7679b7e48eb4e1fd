/*
 * Shows a defeat panel for Jerry that offers reviving him, closing the world, or a campaign reset
 * guarded by a confirmation step, and sends the chosen action to the server through
 * ModNetwork.CHANNEL. m_7856_ computes every panel and button rectangle into fields, and m_6375_,
 * m_88315_ and the two helper render methods reuse those fields for hit-testing and drawing, so
 * the layout numbers must stay in step across them. The resetConfirmation flag switches between
 * the main view and the confirmation view. choiceMade latches after the first action so no second
 * packet goes out. m_86600_ counts its own calls to play a three-step sound with falling pitch.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.localization.LocalizedComponents;
import com.beldeza.tomjerrycursed.localization.LocalizedRendering;
import com.beldeza.tomjerrycursed.network.JerryDefeatActionPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.network.ResetJerryCampaignPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;

public final class JerryDefeatScreen extends Screen {
    private static final ResourceLocation JERRY_FACE =
        new ResourceLocation("tomjerrycursed", "textures/gui/jerry_face.png");

    /**
     * Only drives what is drawn: life slot i is lit when i < livesRemaining, so a value above 3
     * lights all three slots while the text still shows the raw number, and zero or less lights
     * none.
     */
    private final int livesRemaining;
    /**
     * Picks the taller layout that has a revive button, and choose refuses a revive request when
     * it is false.
     */
    private final boolean canRevive;

    /**
     * Set by choose or confirmCampaignReset and never cleared on this instance, so every later
     * action method returns early.
     */
    private boolean choiceMade;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private int buttonX;
    private int buttonWidth;
    private int reviveY;
    private int closeY;
    private int closeHeight;
    private Button reviveButton;
    private Button closeButton;
    private Button settingsButton;
    private Button resetButton;
    private Button cancelResetButton;
    private boolean resetConfirmation;
    private int settingsX;
    private int settingsY;
    private int settingsSize;
    private int resetY;
    private int cancelResetY;
    /**
     * Counts m_86600_ calls and is never reset, so the sound sequence plays once for each screen
     * instance.
     */
    private int defeatSoundTick;

    public JerryDefeatScreen(int livesRemaining, boolean canRevive) {
        super(LocalizedComponents.text("Jerry no responde"));
        this.livesRemaining = livesRemaining;
        this.canRevive = canRevive;
    }

    @Override
    protected void m_7856_() {
        // Example with f_96543_ = 400: panelWidth = min(354, 376) = 354, panelX = 23, buttonX = 45
        // and buttonWidth = 310, so the buttons sit 22 px in from both panel edges and stay
        // centred.
        this.panelWidth = Math.min(354, this.f_96543_ - 24);
        this.panelHeight = this.canRevive ? 218 : 178;
        this.panelX = (this.f_96543_ - this.panelWidth) / 2;
        this.panelY = (this.f_96544_ - this.panelHeight) / 2;
        this.buttonX = this.panelX + 22;
        this.buttonWidth = this.panelWidth - 44;
        this.reviveY = this.panelY + 132;
        // With a revive button the close button moves below it (panelY + 174, 28 tall, ending at
        // +202 inside the 218 panel). Without one, it takes the revive slot at +132 and is 34
        // tall, ending at +166 inside the 178 panel.
        this.closeY = this.canRevive ? this.panelY + 174 : this.panelY + 132;
        this.closeHeight = this.canRevive ? 28 : 34;

        // Buttons are fully transparent; their visuals are drawn manually in render.
        if (this.canRevive) {
            this.reviveButton = Button.m_253074_(Component.m_237119_(), button -> choose(true))
                .m_252987_(this.buttonX, this.reviveY, this.buttonWidth, 34)
                .m_253136_();
            this.reviveButton.m_93650_(0.0f);
            m_142416_(this.reviveButton);
        } else {
            // Null marks the no-revive layout; showResetConfirmation and choose both check for it
            // before touching the button.
            this.reviveButton = null;
        }

        this.closeButton = Button.m_253074_(Component.m_237119_(), button -> choose(false))
            .m_252987_(this.buttonX, this.closeY, this.buttonWidth, this.closeHeight)
            .m_253136_();
        this.closeButton.m_93650_(0.0f);
        m_142416_(this.closeButton);

        this.settingsSize = 26;
        // Example: with panelX 23 and panelWidth 354 the 26 px square starts at x = 333 and ends
        // 18 px short of the right panel edge.
        this.settingsX = this.panelX + this.panelWidth - this.settingsSize - 18;
        this.settingsY = this.panelY + 18;
        this.resetY = this.panelY + 116;
        this.cancelResetY = this.panelY + 151;
        this.settingsButton = Button.m_253074_(Component.m_237119_(), button -> showResetConfirmation(true))
            .m_252987_(this.settingsX, this.settingsY, this.settingsSize, this.settingsSize)
            .m_253136_();
        this.settingsButton.m_93650_(0.0f);
        m_142416_(this.settingsButton);

        this.resetButton = Button.m_253074_(Component.m_237119_(), button -> confirmCampaignReset())
            .m_252987_(this.buttonX, this.resetY, this.buttonWidth, 30)
            .m_253136_();
        this.resetButton.m_93650_(0.0f);
        // Reset and cancel start with f_93624_ cleared, and only showResetConfirmation sets it
        // again, so they belong to the confirmation view alone.
        this.resetButton.f_93624_ = false;
        m_142416_(this.resetButton);

        this.cancelResetButton = Button.m_253074_(Component.m_237119_(), button -> showResetConfirmation(false))
            .m_252987_(this.buttonX, this.cancelResetY, this.buttonWidth, 22)
            .m_253136_();
        this.cancelResetButton.m_93650_(0.0f);
        this.cancelResetButton.f_93624_ = false;
        m_142416_(this.cancelResetButton);
    }

    private void showResetConfirmation(boolean show) {
        if (this.choiceMade) {
            return;
        }
        // Flips f_93624_ on the two button groups in opposite directions, so the main buttons and
        // the confirmation buttons never have it set at the same time.
        this.resetConfirmation = show;
        this.settingsButton.f_93624_ = !show;
        this.closeButton.f_93624_ = !show;
        if (this.reviveButton != null) {
            this.reviveButton.f_93624_ = !show;
        }
        this.resetButton.f_93624_ = show;
        this.cancelResetButton.f_93624_ = show;
    }

    private void confirmCampaignReset() {
        if (this.choiceMade) {
            return;
        }
        this.choiceMade = true;
        // Clears f_93623_ on both confirmation buttons before sending, together with choiceMade,
        // so a second press cannot send another reset packet.
        this.resetButton.f_93623_ = false;
        this.cancelResetButton.f_93623_ = false;
        ModNetwork.CHANNEL.sendToServer(new ResetJerryCampaignPacket());
        if (this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
        }
    }

    private void choose(boolean revive) {
        // Returns early both after any earlier choice and for a revive request in the no-revive
        // layout, where no revive button exists.
        if (this.choiceMade || (revive && !this.canRevive)) {
            return;
        }
        this.choiceMade = true;
        if (this.reviveButton != null) {
            this.reviveButton.f_93623_ = false;
        }
        this.closeButton.f_93623_ = false;
        ModNetwork.CHANNEL.sendToServer(new JerryDefeatActionPacket(revive));
        // Only the revive path calls m_91152_(null). After a close choice the screen stays up with
        // its buttons' f_93623_ cleared and choiceMade set, so further clicks do nothing.
        if (revive && this.f_96541_ != null) {
            this.f_96541_.m_91152_(null);
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // While confirming, every press returns true, even outside both buttons, so the main-view
        // buttons under the modal can never fire.
        if (this.resetConfirmation) {
            if (button == 0 && inside(mouseX, mouseY, this.buttonX, this.resetY, this.buttonWidth, 30)) {
                confirmCampaignReset();
                return true;
            }
            if (button == 0 && inside(mouseX, mouseY, this.buttonX, this.cancelResetY, this.buttonWidth, 22)) {
                showResetConfirmation(false);
                return true;
            }
            return true;
        }
        // These rectangles must match the ones given to the buttons in m_7856_ and drawn in
        // m_88315_. Otherwise a click and the highlighted area would disagree.
        if (button == 0 && inside(mouseX, mouseY, this.settingsX, this.settingsY, this.settingsSize, this.settingsSize)) {
            showResetConfirmation(true);
            return true;
        }
        if (this.canRevive && button == 0 && inside(mouseX, mouseY, this.buttonX, this.reviveY, this.buttonWidth, 34)) {
            choose(true);
            return true;
        }
        if (button == 0 && inside(mouseX, mouseY, this.buttonX, this.closeY, this.buttonWidth, this.closeHeight)) {
            choose(false);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        this.defeatSoundTick++;
        // Sounds fire on calls 1, 7 and 13, six calls apart, with pitch 0.82, 0.68 and then 0.54.
        if (this.f_96541_ != null && (this.defeatSoundTick == 1 || this.defeatSoundTick == 7 || this.defeatSoundTick == 13)) {
            float pitch = this.defeatSoundTick == 1 ? 0.82f : this.defeatSoundTick == 7 ? 0.68f : 0.54f;
            this.f_96541_.m_91106_().m_120367_(
                SimpleSoundInstance.m_119752_(SoundEvents.f_12209_.m_203334_(), pitch)
            );
        }
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Covers the whole f_96543_ by f_96544_ area with a translucent fill before the panel is
        // layered on top.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xD60A0808);
        // Layers the panel: a shadow offset by (3, 4), then a gold border, then fills inset by 3
        // and 8 px.
        drawRoundedRect(graphics, this.panelX + 3, this.panelY + 4, this.panelWidth, this.panelHeight, 0x66000000);
        drawRoundedRect(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, 0xFFE5AB4E);
        drawRoundedRect(graphics, this.panelX + 3, this.panelY + 3, this.panelWidth - 6, this.panelHeight - 6, 0xF21B1412);
        drawRoundedRect(graphics, this.panelX + 8, this.panelY + 8, this.panelWidth - 16, this.panelHeight - 16, 0xFF302019);

        drawRoundedRect(graphics, this.panelX + 18, this.panelY + 18, 46, 46, 0xFF72505E);
        drawRoundedRect(graphics, this.panelX + 21, this.panelY + 21, 40, 40, 0xFF211716);
        graphics.m_280163_(JERRY_FACE, this.panelX + 25, this.panelY + 25, 0.0f, 0.0f, 32, 32, 32, 32);

        LocalizedRendering.drawString(graphics, this.f_96547_, "JERRY NO RESPONDE", this.panelX + 77, this.panelY + 22, 0xFFFFC967, true);
        LocalizedRendering.drawString(
            graphics,
            this.f_96547_,
            this.canRevive ? "Todavia puedes traerlo de vuelta" : "Ya no quedan regresos",
            this.panelX + 77,
            this.panelY + 41,
            0xFFF0DDC0,
            false
        );
        // In confirmation mode the early return skips the settings button, lives and action
        // buttons, leaving only the header and the modal.
        if (this.resetConfirmation) {
            renderResetConfirmation(graphics, mouseX, mouseY);
            return;
        }
        renderSettingsButton(graphics, mouseX, mouseY);

        LocalizedRendering.drawString(graphics, this.f_96547_, "VIDAS", this.panelX + 22, this.panelY + 78, 0xFFBFA68A, false);
        // Three slots, 23 px apart at panelX + 72, + 95 and + 118, followed by the count text at +
        // 150.
        for (int i = 0; i < 3; i++) {
            int lifeX = this.panelX + 72 + i * 23;
            drawLife(graphics, lifeX, this.panelY + 74, i < this.livesRemaining);
        }
        LocalizedRendering.drawString(
            graphics,
            this.f_96547_,
            this.livesRemaining + " / 3",
            this.panelX + 150,
            this.panelY + 78,
            this.canRevive ? 0xFFFFD866 : 0xFFFF7777,
            true
        );

        LocalizedRendering.drawString(
            graphics,
            this.f_96547_,
            this.canRevive ? "Revivir cuesta 3 corazones" : "La ultima vida de Jerry se perdio",
            this.panelX + 22,
            this.panelY + 103,
            this.canRevive ? 0xFFD2B997 : 0xFFFF8A7A,
            false
        );

        if (this.canRevive) {
            boolean reviveHover = inside(mouseX, mouseY, this.buttonX, this.reviveY, this.buttonWidth, 34);
            drawRoundedRect(graphics, this.buttonX, this.reviveY, this.buttonWidth, 34, reviveHover ? 0xFFFFE08A : 0xFFE5AB4E);
            drawRoundedRect(graphics, this.buttonX + 2, this.reviveY + 2, this.buttonWidth - 4, 30, reviveHover ? 0xFF705080 : 0xFF563B62);
            // Text is centred on f_96543_ / 2, which matches the button centre only because the
            // panel and buttons are laid out symmetrically about the screen middle.
            LocalizedRendering.drawCenteredString(graphics, this.f_96547_, "REVIVIR A JERRY", this.f_96543_ / 2, this.reviveY + 8, 0xFFFFF0C8);
            LocalizedRendering.drawCenteredString(graphics, this.f_96547_, "-3 corazones", this.f_96543_ / 2, this.reviveY + 20, 0xFFD6B9E7);
        }

        boolean closeHover = inside(mouseX, mouseY, this.buttonX, this.closeY, this.buttonWidth, this.closeHeight);
        drawRoundedRect(graphics, this.buttonX, this.closeY, this.buttonWidth, this.closeHeight, closeHover ? 0xFFFF7777 : 0xFF7E514B);
        drawRoundedRect(graphics, this.buttonX + 2, this.closeY + 2, this.buttonWidth - 4, this.closeHeight - 4, closeHover ? 0xFF61302E : 0xFF432723);
        // Centres one 8 px text line vertically: 28 px gives an offset of 10 and 34 px gives 13.
        LocalizedRendering.drawCenteredString(graphics, this.f_96547_, "CERRAR EL MUNDO", this.f_96543_ / 2, this.closeY + ((this.closeHeight - 8) / 2), 0xFFF3D9CE);
    }

    private void renderSettingsButton(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean hover = inside(mouseX, mouseY, this.settingsX, this.settingsY, this.settingsSize, this.settingsSize);
        drawRoundedRect(graphics, this.settingsX, this.settingsY, this.settingsSize, this.settingsSize,
            hover ? 0xFFFFE08A : 0xFFE5AB4E);
        drawRoundedRect(graphics, this.settingsX + 2, this.settingsY + 2, this.settingsSize - 4, this.settingsSize - 4,
            hover ? 0xFF5D4350 : 0xFF352522);

        int icon = hover ? 0xFFFFF1C7 : 0xFFFFCC68;
        // Six fills inside the 26 px square, between offsets 5 and 21, make up the icon in a
        // single colour that brightens on hover.
        graphics.m_280509_(this.settingsX + 7, this.settingsY + 7, this.settingsX + 19, this.settingsY + 9, icon);
        graphics.m_280509_(this.settingsX + 7, this.settingsY + 7, this.settingsX + 9, this.settingsY + 17, icon);
        graphics.m_280509_(this.settingsX + 5, this.settingsY + 7, this.settingsX + 9, this.settingsY + 11, icon);
        graphics.m_280509_(this.settingsX + 8, this.settingsY + 17, this.settingsX + 19, this.settingsY + 19, icon);
        graphics.m_280509_(this.settingsX + 17, this.settingsY + 12, this.settingsX + 19, this.settingsY + 19, icon);
        graphics.m_280509_(this.settingsX + 17, this.settingsY + 16, this.settingsX + 21, this.settingsY + 20, icon);

        if (hover) {
            int tipWidth = 112;
            // The 112 px tip is right-aligned with the button (settingsX + 26 − 112), so it
            // extends leftwards into the panel rather than past its right edge.
            int tipX = this.settingsX + this.settingsSize - tipWidth;
            drawRoundedRect(graphics, tipX, this.settingsY + this.settingsSize + 4, tipWidth, 18, 0xEE1B1412);
            LocalizedRendering.drawCenteredString(graphics, this.f_96547_, "Reiniciar campaña", tipX + tipWidth / 2, this.settingsY + this.settingsSize + 9, 0xFFFFE0A0);
        }
    }

    private void renderResetConfirmation(GuiGraphics graphics, int mouseX, int mouseY) {
        int modalX = this.panelX + 14;
        int modalY = this.panelY + 68;
        int modalWidth = this.panelWidth - 28;
        // The modal spans from panelY + 68 down to 6 px above the panel bottom: 144 px tall in the
        // revive layout and 104 px otherwise.
        int modalHeight = this.panelHeight - 74;
        drawRoundedRect(graphics, modalX, modalY, modalWidth, modalHeight, 0xFFE5AB4E);
        drawRoundedRect(graphics, modalX + 2, modalY + 2, modalWidth - 4, modalHeight - 4, 0xFF211716);

        LocalizedRendering.drawCenteredString(graphics, this.f_96547_, "REINICIO DE CREADOR", this.f_96543_ / 2, this.panelY + 76, 0xFFFFC967);
        LocalizedRendering.drawCenteredString(graphics, this.f_96547_, "Reinicia a Tom, Jerry, vidas y misiones.", this.f_96543_ / 2, this.panelY + 91, 0xFFF0DDC0);
        LocalizedRendering.drawCenteredString(graphics, this.f_96547_, "Tus bloques, cofres y objetos se conservan.", this.f_96543_ / 2, this.panelY + 103, 0xFFBFA68A);

        boolean resetHover = inside(mouseX, mouseY, this.buttonX, this.resetY, this.buttonWidth, 30);
        drawRoundedRect(graphics, this.buttonX, this.resetY, this.buttonWidth, 30, resetHover ? 0xFFFF7777 : 0xFFE5AB4E);
        drawRoundedRect(graphics, this.buttonX + 2, this.resetY + 2, this.buttonWidth - 4, 26, resetHover ? 0xFF713330 : 0xFF563B62);
        LocalizedRendering.drawCenteredString(graphics, this.f_96547_, "REINICIAR CAMPAÑA", this.f_96543_ / 2, this.resetY + 11, 0xFFFFF0C8);

        boolean cancelHover = inside(mouseX, mouseY, this.buttonX, this.cancelResetY, this.buttonWidth, 22);
        drawRoundedRect(graphics, this.buttonX, this.cancelResetY, this.buttonWidth, 22, cancelHover ? 0xFFFFE08A : 0xFF7E514B);
        drawRoundedRect(graphics, this.buttonX + 2, this.cancelResetY + 2, this.buttonWidth - 4, 18, cancelHover ? 0xFF5D4350 : 0xFF432723);
        LocalizedRendering.drawCenteredString(graphics, this.f_96547_, "CANCELAR", this.f_96543_ / 2, this.cancelResetY + 7, 0xFFF3D9CE);
    }

    private static boolean inside(double mouseX, double mouseY, int x, int y, int width, int height) {
        // Bounds are half-open. With x = 45 and width 310, a mouse at 45 hits and one at 355
        // misses, so adjacent rectangles never both match the same point.
        return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
    }

    /**
     * A 15 by 13 px icon made of five overlapping fills, gold when active and dim brown otherwise.
     */
    private static void drawLife(GuiGraphics graphics, int x, int y, boolean active) {
        int light = active ? 0xFFFFD05A : 0xFF51433D;
        int dark = active ? 0xFFC7842E : 0xFF302824;
        graphics.m_280509_(x + 1, y + 1, x + 14, y + 12, light);
        graphics.m_280509_(x, y + 5, x + 15, y + 13, dark);
        graphics.m_280509_(x + 2, y + 2, x + 13, y + 10, light);
        graphics.m_280509_(x + 4, y + 4, x + 7, y + 7, dark);
        graphics.m_280509_(x + 10, y + 7, x + 12, y + 9, dark);
    }

    /**
     * Non-positive sizes draw nothing, which covers a panel whose width went negative on a very
     * narrow screen.
     */
    private static void drawRoundedRect(GuiGraphics graphics, int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) {
            return;
        }
        // Three overlapping fills trimmed by 2, 2 and 1 px cut the corners off, so the result
        // looks rounded without any curves.
        graphics.m_280509_(x + 2, y, x + width - 2, y + height, color);
        graphics.m_280509_(x, y + 2, x + width, y + height - 2, color);
        graphics.m_280509_(x + 1, y + 1, x + width - 1, y + height - 1, color);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public void m_7379_() {
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
