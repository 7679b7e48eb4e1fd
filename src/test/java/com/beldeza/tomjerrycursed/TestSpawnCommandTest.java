/*
 * Runs the tomjerry command through the mod's dispatcher from a source at permission level 4 and
 * checks the reply language and that only a player may run it.
 */
package com.beldeza.tomjerrycursed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import org.junit.jupiter.api.Test;
import standin.Console;
import standin.Game;
import standin.ModLoader;

class TestSpawnCommandTest {
    @Test
    void summonAddsTomAndAnswersInTheLanguage() throws Exception {
        Game.join();
        Console.lang("es_es");
        // Chat from joining is cleared, so the line polled next is the command's reply.
        Game.player.delivered.clear();
        ModLoader.COMMANDS.execute("tomjerry invocar tom", new CommandSourceStack(Game.player, Game.level, Game.server, 4));
        assertEquals(1, Game.entities().stream().filter(entity -> entity instanceof TomMalditoEntity).count());
        assertEquals("Tom Maldito invocado.", ((Player.ChatLine) Game.player.delivered.poll()).text().getString());
    }

    @Test
    void aSourceThatIsNotAPlayerIsRefused() throws Exception {
        Game.join();
        Console.lang("es_es");
        List<String> output = new ArrayList<>();
        // A source with no player gets its output through the given callback, collected here as
        // plain strings.
        ModLoader.COMMANDS.execute("tomjerry queso", new CommandSourceStack(null, Game.level, Game.server, 4, message -> output.add(message.getString())));
        assertEquals(List.of("Este comando debe ejecutarlo un jugador."), output);
    }
}
