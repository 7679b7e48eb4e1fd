/*
 * Checks the night hunt: the warning and spawn of the first night's Tom, the trap rescue screen
 * and its click count, Tom's reach through a wall, a reload after a mission trap, and dawn ending
 * the night. Tests drive time by setting the level clock and calling Game.tick, read chat from the
 * lines delivered to the player, and record mission packets through the static packet listener.
 * The after-each hook clears that listener and logs out, so no state passes to the next test.
 */
package com.beldeza.tomjerrycursed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldeza.tomjerrycursed.client.TrapRescueScreen;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;
import com.beldeza.tomjerrycursed.network.MissionCompletedPacket;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.network.TrapRescueClickPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Console;
import standin.Game;

class NightHuntTest {
    @AfterEach
    void reset() {
        SimpleChannel.packetListener = null;
        if (Game.player != null) Game.logout();
    }

    private static <T extends Entity> List<T> all(Class<T> type) {
        return Game.entities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static void tick(int ticks) {
        for (int tick = 0; tick < ticks; tick++) Game.tick();
    }

    private static List<String> chat() {
        return Game.player.delivered.stream().filter(Player.ChatLine.class::isInstance).map(line -> ((Player.ChatLine) line).text().getString()).toList();
    }

    @Test
    void nightFallWarnsJerryThenSpawnsTheFirstNightsTomAwayFromThePlayer() {
        Game.join();
        Game.level.m_8615_(13000L);
        // 41 ticks after the clock is set Jerry is in danger but no Tom exists yet; 80 more ticks
        // bring exactly one.
        tick(41);
        assertTrue(all(JerryAmigoEntity.class).get(0).isInDanger());
        assertTrue(all(TomMalditoEntity.class).isEmpty());
        tick(80);
        List<TomMalditoEntity> toms = all(TomMalditoEntity.class);
        assertEquals(1, toms.size());
        TomMalditoEntity tom = toms.get(0);
        assertTrue(tom.isNightHunter() && tom.isStalkingIntro());
        double distance = Math.sqrt(tom.m_20280_(Game.player));
        // sqrt turns the squared distance into blocks, which must lie between 17 and 27.
        assertTrue(distance >= 17.0D && distance <= 27.0D, "distance " + distance);
    }

    @Test
    void onlyTheHundredthClickOfThePlayerWhoOpenedTheScreenFreesJerry() {
        Console.lang("es_es");
        Game.join();
        Console.run("/tomjerry evento 3");
        tick(20);
        TrampaQuesoEntity trap = all(TrampaQuesoEntity.class).get(0);
        JerryAmigoEntity jerry = all(JerryAmigoEntity.class).get(0);
        assertTrue(jerry.isTrapped());
        assertTrue(chat().contains("¡Jerry cayó en una ratonera!"));
        // A click before anyone opened the rescue screen claims nothing and counts nothing.
        ModNetwork.CHANNEL.sendToServer(new TrapRescueClickPacket(trap.m_19879_()));
        assertEquals(0, trap.getRescueClicks());
        trap.m_6071_(Game.player, InteractionHand.MAIN_HAND);
        // One tick runs before the open screen is checked.
        Game.tick();
        TrapRescueScreen screen = assertInstanceOf(TrapRescueScreen.class, Minecraft.m_91087_().f_91080_);
        // 99 clicks leave Jerry trapped. The 100th frees him, removes the trap and leaves Jerry
        // within 3 blocks of the player.
        for (int click = 0; click < 99; click++) screen.m_6375_(200, 150, 0);
        assertTrue(jerry.isTrapped());
        assertEquals(99, trap.getRescueClicks());
        screen.m_6375_(200, 150, 0);
        assertFalse(jerry.isTrapped());
        assertTrue(trap.m_213877_());
        assertTrue(chat().contains("¡Liberaste a Jerry! ¡Corran!"));
        assertTrue(jerry.m_20280_(Game.player) < 9.0D);
    }

    @Test
    void tomDoesNotStrikeAWalledInJerryThroughTheWall() {
        Game.join();
        JerryAmigoEntity jerry = all(JerryAmigoEntity.class).get(0);
        Console.run("useon " + jerry.m_19879_());
        Console.run("/tp 6 64 6");
        // Fills a 3×3×3 stone cube around the sitting Jerry, then clears a space two blocks high
        // at x = -1, z = -1 for him. Tom is summoned just outside the stone.
        Console.run("/fill -2 64 -2 0 66 0 minecraft:stone");
        Console.run("/fill -1 64 -1 -1 65 -1 air");
        Console.run("/summon tomjerrycursed:tom_maldito 1.4 64 -0.5");
        tick(60);
        // Over 60 ticks Tom lands no hit, and Jerry's health still equals m_21233_.
        assertEquals(0, jerry.getTomAttackHits());
        assertEquals(jerry.m_21233_(), jerry.m_21223_());
    }

    @Test
    void aReloadDuringAMissionTrapsOutcomeStillEndsWithTomGone() {
        Game.join();
        JerryAmigoEntity jerry = all(JerryAmigoEntity.class).get(0);
        Console.run("/summon tomjerrycursed:trampa_queso 3 64 3");
        TrampaQuesoEntity trap = all(TrampaQuesoEntity.class).get(0);
        // The trap is marked as a mission trap and given Jerry directly instead of through the
        // event.
        trap.setMissionTrap(true);
        trap.captureJerry(jerry);
        trap.m_6071_(Game.player, InteractionHand.MAIN_HAND);
        Game.tick();
        TrapRescueScreen screen = assertInstanceOf(TrapRescueScreen.class, Minecraft.m_91087_().f_91080_);
        for (int click = 0; click < 100; click++) screen.m_6375_(200, 150, 0);
        // Freeing Jerry from a mission trap brings exactly one Tom.
        assertEquals(1, all(TomMalditoEntity.class).size());
        tick(30);
        // Reloading 30 ticks later must not keep Tom: 400 ticks after it, none remains.
        Console.run("reload");
        tick(400);
        assertTrue(all(TomMalditoEntity.class).isEmpty());
    }

    @Test
    void dawnAfterTheHuntCountsTheNightAndClearsTheCats() {
        Console.lang("es_es");
        Game.join();
        List<Object> completed = new ArrayList<>();
        SimpleChannel.packetListener = (toClient, message) -> { if (message instanceof MissionCompletedPacket) completed.add(message); };
        Game.level.m_8615_(13000L);
        tick(100);
        assertEquals(1, all(TomMalditoEntity.class).size());
        // Setting the clock to 23000 after the hunt must, within 5 ticks, send the night 1
        // message, complete mission 0 once and remove Tom.
        Game.level.m_8615_(23000L);
        tick(5);
        assertTrue(chat().contains("Jerry sobrevivió la noche 1 de 3. Prepárate para el día siguiente."));
        assertEquals(List.of(new MissionCompletedPacket(0)), completed);
        assertTrue(all(TomMalditoEntity.class).isEmpty());
    }
}
