/*
 * Plays out Jerry's defeat by the first night's Tom and checks the screen that follows: its
 * Spanish text, the stilled level while it is open, and the revive and reset paths, which are
 * clicked at fixed screen coordinates. loseJerry is the shared path: it sets the level clock, sits
 * Jerry, ticks until the open screen changes and returns it as a JerryDefeatScreen. Remaining
 * revives are read both from the drawn text and from the player's persisted campaign tag. Each
 * test logs out afterwards so the pending choice does not reach the next one.
 */
package com.beldeza.tomjerrycursed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldeza.tomjerrycursed.client.JerryDefeatScreen;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Console;
import standin.Game;

class JerryDefeatTest {
    // Leaving the world drops the choice still pending in GameEvents, as quitting to the title does.
    @AfterEach
    void leaveTheWorld() {
        // Logs out only when a player exists.
        if (Game.player != null) Game.logout();
    }

    private static <T extends Entity> T find(Class<T> type) {
        // Returns null instead of throwing, unlike TestGame.first, so the reset test can assert
        // that Tom is gone.
        return Game.entities().stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
    }

    // The night-1 Tom hunts the sitting Jerry until the defeat screen opens.
    private static JerryDefeatScreen loseJerry() {
        // m_8615_ is given 13000 so that the night-1 Tom comes after Jerry.
        Game.level.m_8615_(13000L);
        find(JerryAmigoEntity.class).m_6071_(Game.player, InteractionHand.MAIN_HAND);
        // The screen open beforehand is remembered, so the loop waits for any change, not a
        // particular screen, for at most 4000 ticks. If the cap runs out, assertInstanceOf fails
        // the test.
        Object before = Minecraft.m_91087_().f_91080_;
        for (int tick = 0; tick < 4000 && Minecraft.m_91087_().f_91080_ == before; tick++) Game.tick();
        Game.tick();
        return assertInstanceOf(JerryDefeatScreen.class, Minecraft.m_91087_().f_91080_);
    }

    private static String chat() {
        // Keeps only chat lines and reduces to the last one, or to an empty string when there is
        // none.
        return Game.player.delivered.stream().filter(Player.ChatLine.class::isInstance).map(line -> ((Player.ChatLine) line).text().getString()).reduce("", (a, b) -> b);
    }

    private static void click(double x, double y) {
        Minecraft.m_91087_().f_91080_.m_6375_(x, y, 0);
    }

    private static String drawn() {
        // Joins every drawn element's text with newlines, so a test can search the whole screen
        // and print it on failure.
        return Game.screen.drawn().stream().map(GuiGraphics.Drawn::toString).reduce("", (a, b) -> a + "\n" + b);
    }

    private static CompoundTag campaign() {
        // The campaign counters are read from the PlayerPersisted compound of the player's
        // persistent data.
        return Game.player.getPersistentData().m_128469_("PlayerPersisted");
    }

    @Test
    void jerryKilledByTomLeavesAPendingChoiceThatFreezesTheLevel() {
        Console.lang("es_es");
        Game.join();
        JerryDefeatScreen screen = loseJerry();
        // 2 / 3 is the revive count shown on the first defeat.
        assertTrue(drawn().contains("JERRY NO RESPONDE") && drawn().contains("2 / 3") && drawn().contains("REVIVIR A JERRY") && drawn().contains("CERRAR EL MUNDO"), drawn());
        TomMalditoEntity tom = find(TomMalditoEntity.class);
        long clock = Game.level.m_46468_();
        double x = tom.m_20185_(), z = tom.m_20189_();
        for (int tick = 0; tick < 100; tick++) Game.tick();
        // Over 100 ticks the level clock must not move.
        assertEquals(clock, Game.level.m_46468_());
        // The level is stilled at the end of each tick, so a step Tom starts within one tick may remain; he does not chase.
        assertTrue(Math.abs(tom.m_20185_() - x) + Math.abs(tom.m_20189_() - z) < 1.0);
        // Damage from Tom is refused and health stays at 20 while the choice is pending.
        assertFalse(Game.player.m_6469_(Game.level.m_269111_().m_269333_(tom), 6.0F));
        assertEquals(20.0F, Game.player.m_21223_());
        // Escape must leave the same screen open, so the choice cannot be dismissed.
        screen.m_7933_(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        assertTrue(Minecraft.m_91087_().f_91080_ == screen);
    }

    @Test
    void reviveCostsThreeHeartsAndALife() {
        Console.lang("es_es");
        Game.join();
        loseJerry();
        // (213, 160) is where the revive button is clicked.
        click(213, 160);
        assertNull(Minecraft.m_91087_().f_91080_);
        assertEquals("Jerry revivió. Entregaste tres corazones y la historia volvió al día 1.", chat());
        assertTrue(find(JerryAmigoEntity.class).m_20280_(Game.player) < 9.0D);
        // A revive sets the clock and nights survived back to 0 and lowers maximum health from 20
        // to 14, which is three hearts.
        assertEquals(0L, Game.level.m_46468_());
        assertEquals(0, campaign().m_128451_("tomjerrycursed:nights_survived"));
        assertEquals(14.0F, Game.player.m_21233_());
        assertEquals(14.0F, Game.player.m_21223_());
        // Losing again shows 1 / 3, one revive fewer.
        loseJerry();
        assertTrue(drawn().contains("1 / 3"), drawn());
    }

    @Test
    void resetClearsTheCampaignAndClosesTheScreen() {
        Console.lang("es_es");
        Game.join();
        loseJerry();
        click(213, 160);
        loseJerry();
        // The click at (359, 42) and then the one at (213, 173) still leave the revive button
        // drawn. A second click at (359, 42) brings up the reset button, which the click at (213,
        // 142) presses.
        click(359, 42);
        click(213, 173);
        Game.tick();
        assertTrue(drawn().contains("REVIVIR A JERRY"), drawn());
        click(359, 42);
        Game.tick();
        assertTrue(drawn().contains("REINICIAR CAMPAÑA"), drawn());
        click(213, 142);
        Game.tick();
        assertNull(Minecraft.m_91087_().f_91080_);
        assertEquals("La campaña de Tom y Jerry se reinició. Tus construcciones y objetos se conservaron.", chat());
        // After the reset the clock reads 1001, three revives are back, the defeat flag is off,
        // maximum health is 20 again, no Tom remains and m_6084_ holds for Jerry.
        assertEquals(1001L, Game.level.m_46468_());
        assertEquals(3, campaign().m_128451_("tomjerrycursed:revives_left"));
        assertFalse(campaign().m_128471_("tomjerrycursed:jerry_defeated"));
        assertEquals(20.0F, Game.player.m_21233_());
        assertNull(find(TomMalditoEntity.class));
        assertTrue(find(JerryAmigoEntity.class).m_6084_());
    }
}
