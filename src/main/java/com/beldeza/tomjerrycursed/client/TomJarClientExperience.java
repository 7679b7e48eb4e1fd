/*
 * Client-only Forge event hooks for the title screen. onScreenOpening catches the first
 * TitleScreen about to open and shows TomJarIntroScreen in its place, handing it that title screen
 * so the intro can return to it. onScreenInit adds a button to every TitleScreen as it is
 * initialised. The button opens a link confirmation through openChannel, which returns to that
 * same title screen whether or not the link was accepted.
 */
package com.beldeza.tomjerrycursed.client;

import java.net.URI;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Muestra la intro la primera vez que se abre el menu principal y agrega el boton del canal.
 */
@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TomJarClientExperience {
    public static final String MOD_ID = "tomjerrycursed";

    public static final String CHANNEL_URL = "https://www.youtube.com/@ExampleChannel/";

    /**
     * Never reset, so the intro replaces the title screen at most once while the client runs;
     * later openings go straight through.
     */
    private static boolean introStarted;

    private TomJarClientExperience() {
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        Screen next = event.getNewScreen();
        if (!introStarted && next instanceof TitleScreen) {
            introStarted = true;
            event.setNewScreen(new TomJarIntroScreen(next));
        }
    }

    @SubscribeEvent
    public static void onScreenInit(ScreenEvent.Init.Post event) {
        if (!(event.getScreen() instanceof TitleScreen titleScreen)) {
            return;
        }

        int width = 146;
        // Right-aligned with an 8-pixel margin from f_96543_ but never left of x=4; with f_96543_
        // at 427 the button starts at 427 - 146 - 8 = 273.
        int x = Math.max(4, titleScreen.f_96543_ - width - 8);
        int y = 8;
        Component label = Component.m_237113_("▶ ").m_130940_(ChatFormatting.RED)
            .m_7220_(Component.m_237115_("menu.tomjerrycursed.youtube"));

        event.addListener(Button.m_253074_(label, button -> openChannel(titleScreen))
            .m_252987_(x, y, width, 20)
            .m_253136_());
    }

    private static void openChannel(Screen returnScreen) {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(new ConfirmLinkScreen(confirmed -> {
            if (confirmed) {
                Util.m_137581_().m_137648_(URI.create(CHANNEL_URL));
            }
            minecraft.m_91152_(returnScreen);
        }, CHANNEL_URL, true));
    }
}
