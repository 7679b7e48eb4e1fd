/*
 * Tests what joining the game sets up: the player gets a tamed Jerry they own and a Spanish
 * arrival line. Feeding Jerry cheese sends the first mission packet only once and stores its flag.
 * The level refuses a zombie and a second Jerry.
 */
package com.beldeza.tomjerrycursed;

import static com.beldeza.tomjerrycursed.TestGame.first;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.network.MissionCompletedPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import standin.Console;
import standin.Game;

class CampaignStartTest {
    private static JerryAmigoEntity jerry() {
        return first(JerryAmigoEntity.class);
    }

    @Test
    void loginGivesThePlayerATamedJerryAndTheArrivalMessage() {
        // The language is set before joining so the arrival line is compared in Spanish.
        Console.lang("es_es");
        Game.join();
        JerryAmigoEntity jerry = jerry();
        assertTrue(jerry.m_21824_());
        assertTrue(jerry.m_21830_(Game.player));
        assertEquals("Jerry llegó contigo. Clic derecho: sentar/levantar. Shift + clic derecho: hablar. Golpéalo: hombro. Agáchate: bajarlo.",
                ((Player.ChatLine) Game.player.delivered.poll()).text().getString());
    }

    @Test
    void feedingCompletesTheFirstMissionOnlyOnce() {
        Game.join();
        List<Object> completed = new ArrayList<>();
        // Only MissionCompletedPacket messages are collected, so other traffic does not affect the
        // assertion.
        SimpleChannel.packetListener = (toClient, message) -> { if (message instanceof MissionCompletedPacket) completed.add(message); };
        // Two feedings, each with a fresh cheese in slot 0 and 60 ticks afterwards; the second
        // must not send another packet.
        for (int feeding = 0; feeding < 2; feeding++) {
            Game.player.m_150109_().setItem(0, new ItemStack(ModItems.QUESO.get()));
            jerry().m_6071_(Game.player, InteractionHand.MAIN_HAND);
            for (int tick = 0; tick < 60; tick++) Game.tick();
        }
        assertEquals(List.of(new MissionCompletedPacket(1)), completed);
        // The flag is read from the "PlayerPersisted" compound in the player's persistent data.
        assertTrue(Game.player.getPersistentData().m_128469_("PlayerPersisted").m_128471_("tomjerrycursed:mission_fed_jerry"));
    }

    @Test
    void theWorldRefusesHostileMobsAndASecondJerry() {
        Game.join();
        assertFalse(Game.level.m_7967_(Zombie.TYPE.m_20615_(Game.level)));
        // The join already placed one Jerry, so a new one is refused and the count stays at 1.
        assertFalse(Game.level.m_7967_(ModEntities.JERRY_AMIGO.get().m_20615_(Game.level)));
        assertEquals(1, Game.entities().stream().filter(entity -> entity instanceof JerryAmigoEntity).count());
    }
}
