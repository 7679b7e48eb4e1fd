/*
 * Checks the client side: the intro screen that replaces only the first title screen, the camera
 * shake sent by packet, the HUD mission list after Jerry is fed, and the renderers for Tom's
 * variant and a sitting Jerry. newSession writes static fields back to a new session's values,
 * because other tests in the same JVM may already have run the client. Results are read from what
 * Minecraft's screen, the HUD, the sound manager and the renderers recorded.
 */
package com.beldeza.tomjerrycursed.client;

import static com.beldeza.tomjerrycursed.TestGame.first;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.network.CameraShakePacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Console;
import standin.Game;
import standin.ModLoader;

class ClientSideTest {
    // The client's state of a new game session (other tests in this JVM may have run the client).
    private static void newSession(Class<?> type, String field, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Test
    void theIntroReplacesOnlyTheFirstTitleScreen() throws Exception {
        ModLoader.load();
        newSession(TomJarClientExperience.class, "introStarted", false);
        Minecraft minecraft = Minecraft.m_91087_();
        try {
            minecraft.m_91152_(new TitleScreen());
            assertInstanceOf(TomJarIntroScreen.class, minecraft.f_91080_);
            // A window resize runs init again; the intro's sound is not started a second time.
            int played = minecraft.m_91106_().getPlayed().size();
            minecraft.f_91080_.init(minecraft, 500, 300);
            assertEquals(played, minecraft.m_91106_().getPlayed().size());
            // Space leaves the intro for the title screen. A second title screen is then shown as
            // it is, since the intro has already run.
            minecraft.f_91080_.m_7933_(GLFW.GLFW_KEY_SPACE, 0, 0);
            assertInstanceOf(TitleScreen.class, minecraft.f_91080_);
            minecraft.m_91152_(new TitleScreen());
            assertInstanceOf(TitleScreen.class, minecraft.f_91080_);
        } finally {
            // The screen is cleared in finally, so even a failing test leaves no screen for the
            // next one.
            minecraft.f_91080_ = null;
        }
    }

    @Test
    void aCameraShakeOffsetsTheCameraAndEndsAfterItsTicks() throws Exception {
        Game.join();
        newSession(ClientCameraShake.class, "ticks", 0);
        Game.tick();
        float yaw = Game.player.m_146908_(), pitch = Game.player.m_146909_();
        // At rest the first two angles equal the player's yaw and pitch and the third is 0.
        assertEquals(List.of(yaw, pitch, 0.0F), List.of(Game.angles[0], Game.angles[1], Game.angles[2]));
        // The shake lasts 8 ticks at strength 3.0.
        ModNetwork.sendToPlayer(Game.player, new CameraShakePacket(8, 3.0F));
        Game.tick();
        assertNotEquals(yaw, Game.angles[0]);
        assertNotEquals(0.0F, Game.angles[2]);
        // After those 8 ticks, all three angles are back to their values at rest.
        for (int tick = 0; tick < 8; tick++) Game.tick();
        assertEquals(List.of(yaw, pitch, 0.0F), List.of(Game.angles[0], Game.angles[1], Game.angles[2]));
    }

    @Test
    void feedingJerryShowsTheToastAndDropsTheMissionFromThePendingList() {
        Console.lang("en_us");
        Game.join();
        JerryAmigoEntity jerry = first(JerryAmigoEntity.class);
        Game.player.m_150109_().setItem(0, new ItemStack(ModItems.QUESO.get()));
        jerry.m_6071_(Game.player, InteractionHand.MAIN_HAND);
        Game.tick();
        // Colors tell the entries apart: 0xFFA9DFA5 marks the fed mission's line, and 0xFFF0DDC0
        // marks the three lines still pending, in the order shown.
        List<GuiGraphics.Drawn> texts = Game.hud.drawn().stream().filter(d -> d.kind().startsWith("text")).toList();
        assertTrue(texts.stream().anyMatch(d -> d.what().equals("Give Jerry cheese") && d.color() == 0xFFA9DFA5));
        assertEquals(List.of("Survive the first night", "Make his cheese armor", "Build an armored cheese shelter"),
                texts.stream().filter(d -> d.color() == 0xFFF0DDC0).map(GuiGraphics.Drawn::what).toList());
    }

    @Test
    void theRenderersDrawTomsVariantAndPlayASittingJerrysLoop() {
        Game.join();
        // The sombra variant of Tom must be drawn with the sombra model and texture.
        Console.run("/tomjerry invocar sombra");
        JerryAmigoEntity jerry = first(JerryAmigoEntity.class);
        TomMalditoEntity tom = first(TomMalditoEntity.class);
        Console.run("useon " + jerry.m_19879_());
        Game.tick();
        List<EntityRenderer.Rendered> drawn = Game.renderer(tom.m_6095_()).getRendered();
        // Only the latest rendered entry is checked.
        assertTrue(drawn.get(drawn.size() - 1).what().startsWith("model tomjerrycursed:geo/sombra_maldito.geo.json, texture tomjerrycursed:textures/entity/sombra_maldito.png"));
        // After useon and one tick, movement_controller must be playing the sitting loop.
        assertEquals("sitting (loop)", String.valueOf(jerry.getAnimatableInstanceCache().getManager().getAnimationControllers().get("movement_controller").getCurrentAnimation()));
    }
}
