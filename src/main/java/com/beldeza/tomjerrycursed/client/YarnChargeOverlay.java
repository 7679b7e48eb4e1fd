/*
 * Draws a charge bar after the HUD has rendered, but only while f_91074_ exists and f_92062_ is
 * off. m_6117_ must also hold, with m_21211_ returning a BOLA_ESTAMBRE stack. The bar is 82 wide,
 * centred horizontally and placed 18 pixels below the vertical middle.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.item.BolaEstambreItem;
import com.beldeza.tomjerrycursed.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class YarnChargeOverlay {
    private YarnChargeOverlay() {
    }

    @SubscribeEvent
    public static void onRenderGui(RenderGuiEvent.Post event) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91066_.f_92062_ || !minecraft.f_91074_.m_6117_()
                || !minecraft.f_91074_.m_21211_().m_150930_(ModItems.BOLA_ESTAMBRE.get())) {
            return;
        }

        // The ratio of m_21252_ to BolaEstambreItem.FULL_CHARGE_TICKS is clamped to 0..1, so
        // counts past full charge keep the bar full.
        float charge = Mth.m_14036_(minecraft.f_91074_.m_21252_() / (float) BolaEstambreItem.FULL_CHARGE_TICKS, 0.0F, 1.0F);
        GuiGraphics graphics = event.getGuiGraphics();
        int width = 82;
        int x = (minecraft.m_91268_().m_85445_() - width) / 2;
        int y = minecraft.m_91268_().m_85446_() / 2 + 18;

        graphics.m_280509_(x - 2, y - 2, x + width + 2, y + 7, 0xCC211714);
        graphics.m_280509_(x, y, x + width, y + 5, 0xFF4B3428);
        // The inner fill spans up to width - 2 = 80 pixels, so a charge of 0.5 fills 40. The
        // colour changes only once charge reaches exactly 1.
        graphics.m_280509_(x + 1, y + 1, x + 1 + Math.round((width - 2) * charge), y + 4,
            charge >= 1.0F ? 0xFFFFD96A : 0xFFE7A94D);
    }
}
