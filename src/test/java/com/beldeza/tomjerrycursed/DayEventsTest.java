/*
 * Tests daytime campaign events driven by commands, ticks and scripted input. Tuffy, the gray
 * mouse, appears only after the first night, trapped with a rescue trap and an action-bar hint.
 * Freeing him through the trap screen gives him to the player and leaves the trap with m_6084_
 * false. Three Toms wait until the player looks at one, and only then the horror and camera-shake
 * packets follow.
 */
package com.beldeza.tomjerrycursed;

import static com.beldeza.tomjerrycursed.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;
import com.beldeza.tomjerrycursed.network.CameraShakePacket;
import com.beldeza.tomjerrycursed.network.HorrorAtmospherePacket;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Console;
import standin.Game;

class DayEventsTest {
    /**
     * Resets the shared packet listener so a capturing one does not leak into later tests.
     */
    @AfterEach
    void resetListener() {
        SimpleChannel.packetListener = (toClient, message) -> { };
    }

    private static <T extends Entity> Optional<T> find(Class<T> type) {
        return Game.entities().stream().filter(type::isInstance).map(type::cast).findFirst();
    }

    /**
     * Tuffy is a JerryAmigoEntity for which isGrayMouse holds.
     */
    private static Optional<JerryAmigoEntity> tuffy() {
        return Game.entities().stream().filter(e -> e instanceof JerryAmigoEntity mouse && mouse.isGrayMouse())
                .map(JerryAmigoEntity.class::cast).findFirst();
    }

    @Test
    void tuffysEntranceStartsAfterTheFirstNightAndNotBefore() {
        Console.lang("es_es");
        // At time 1000, 60 ticks in, no gray mouse may exist yet.
        run("join", "/time set 1000", "tick 60");
        assertTrue(tuffy().isEmpty());

        // The campaign is put on night 1 and time moved to 24890. Clearing delivered lines means
        // only lines from the next 20 ticks are checked.
        run("/tomjerry campana 1 noche", "tick 20", "/time set 24890");
        Game.player.delivered.clear();
        for (int tick = 0; tick < 20; tick++) Game.tick();
        assertTrue(tuffy().orElseThrow().isTrapped());
        assertTrue(find(TrampaQuesoEntity.class).orElseThrow().isGrayFriendRescue());
        assertTrue(Game.player.delivered.stream().anyMatch(line -> line instanceof Player.ChatLine chat && chat.actionBar()
                && chat.text().getString().equals("Escuchas a Tuffy pidiendo ayuda. Sigue la flecha.")));
    }

    @Test
    void aFreedTuffyBelongsToThePlayer() {
        run("join", "/tomjerry evento tuffy");
        TrampaQuesoEntity trap = find(TrampaQuesoEntity.class).orElseThrow();
        // Teleports beside the trap, uses it to open the rescue screen, and clicks at (200, 120) a
        // hundred times.
        run("/tp 0.5 64 20.5", "useon " + trap.m_19879_(), "tick 2");
        for (int click = 0; click < 100; click++) run("click 200 120");
        run("tick 5");
        JerryAmigoEntity mouse = tuffy().orElseThrow();
        assertFalse(mouse.isTrapped());
        assertTrue(mouse.m_21830_(Game.player));
        assertFalse(trap.m_6084_());
    }

    @Test
    void theTriadWaitsUntilThePlayerLooksAtACat() {
        List<Object> packets = new ArrayList<>();
        // Starts the trio while looking at a fixed point. The listener goes in afterwards, so only
        // packets from later ticks count.
        run("join", "/tomjerry evento trio", "look 0.5 65 -30");
        SimpleChannel.packetListener = (toClient, message) -> packets.add(message);
        run("tick 100");
        // After 100 ticks all three Toms exist, but no horror packet has been sent.
        assertEquals(3, Game.entities().stream().filter(e -> e instanceof TomMalditoEntity).count());
        assertFalse(packets.stream().anyMatch(p -> p instanceof HorrorAtmospherePacket));

        // Looking at one Tom's entity id for a single tick is enough for the horror packet.
        run("look " + find(TomMalditoEntity.class).orElseThrow().m_19879_(), "tick 1");
        assertTrue(packets.stream().anyMatch(p -> p instanceof HorrorAtmospherePacket));
        run("tick 250");
        assertTrue(packets.stream().anyMatch(p -> p instanceof CameraShakePacket));
        // 250 ticks later a camera shake has been sent and every Tom is gone.
        assertTrue(find(TomMalditoEntity.class).isEmpty());
    }
}
