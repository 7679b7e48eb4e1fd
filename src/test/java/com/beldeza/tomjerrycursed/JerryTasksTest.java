/*
 * Checks Jerry's orders from the menu opened by sneaking and using him: an order backed by a tool
 * that sends him away and back with goods and the tool, an order kept through his change to the
 * armored type, and a fifth menu row clicked where it is drawn. Steps run as console lines through
 * TestGame.run, and items are totalled across every inventory slot by PlayerItems.count.
 */
package com.beldeza.tomjerrycursed;

import static com.beldeza.tomjerrycursed.PlayerItems.count;
import static com.beldeza.tomjerrycursed.TestGame.first;
import static com.beldeza.tomjerrycursed.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Console;
import standin.Game;

class JerryTasksTest {
    private static JerryAmigoEntity jerry() {
        return first(JerryAmigoEntity.class);
    }

    @Test
    void anOrderWithTheRightToolSendsJerryAwayAndBringsBackLogsAndTheAxe() {
        Console.lang("es_es");
        // One trip in five ends in a mission trap (the rescue's own path); a new world is rolled then.
        for (int attempt = 0; attempt < 20 && (attempt == 0 || jerry().isTrapped()); attempt++) {
            run("join");
            // The sneaking use opens the menu, the click at (100, 80) picks the order, and the
            // plain use hands over the held tool. The 300 ticks let him leave.
            run("/give minecraft:iron_axe", "sneak on", "useon " + jerry().m_19879_(), "tick 1",
                    "click 100 80", "sneak off", "useon " + jerry().m_19879_(), "tick 300");
        }
        // Distances here are squared, so this means more than 75 blocks away.
        assertTrue(jerry().m_20280_(Game.player) > 75.0 * 75.0);
        for (int tick = 0; tick < 1400; tick++) Game.tick();
        // After 1400 more ticks he must be within 4 blocks, which is 16 squared.
        assertTrue(jerry().m_20280_(Game.player) < 16.0);
        assertTrue(Game.player.delivered.stream().anyMatch(line -> line instanceof Player.ChatLine chat
                && chat.text().getString().equals("Jerry regresó con 32 × " + new ItemStack(Items.f_41837_).m_41786_().getString()
                + " y te devolvió la herramienta.")));
        // 32 of f_41837_ and exactly one f_42386_ must now be in the inventory.
        assertEquals(32, count(Items.f_41837_));
        assertEquals(1, count(Items.f_42386_));
    }

    @Test
    void armorFittedWhileJerryWaitsForTheToolKeepsHisOrder() {
        Console.lang("es_es");
        run("join");
        // The armor goes into slot 1 and is dropped onto Jerry between choosing the order and
        // handing over the tool.
        run("/give minecraft:iron_axe", "/give tomjerrycursed:armadura_queso", "sneak on", "useon " + jerry().m_19879_(),
                "tick 1", "click 100 80", "sneak off", "select 1");
        UUID id = jerry().m_20148_();
        run("/tp " + jerry().m_20185_() + " 64 " + jerry().m_20189_(), "drop", "tick 10");
        JerryAmigoEntity armored = jerry();
        assertEquals(ModEntities.JERRY_ARMADURA.get(), armored.m_6095_());
        // The armored Jerry keeps the same UUID, which is how the pending order survives the type
        // change.
        assertEquals(id, armored.m_20148_());
        run("select 0", "useon " + armored.m_19879_());
        assertTrue(Game.player.delivered.stream().anyMatch(line -> line instanceof Player.ChatLine chat
                && chat.text().getString().equals("Jerry salió a talar madera. Regresará cuando termine.")));
    }

    @Test
    void theFifthOrderIsDrawnInsideTheWindowAndAClickWhereItIsDrawnChoosesIt() {
        Console.lang("es_es");
        run("join", "/give minecraft:torch", "sneak on");
        run("useon " + jerry().m_19879_(), "tick 1");
        // The row is found by its drawn label, and its bottom edge must be above y = 240.
        GuiGraphics.Drawn torchRow = Game.screen.drawn().stream().filter(d -> d.what().equals("Iluminarte")).findFirst().orElseThrow();
        assertTrue(torchRow.y2() < 240);
        // A click at the row's own top-left corner must select the order.
        run("click " + torchRow.x1() + " " + torchRow.y1(), "sneak off", "useon " + jerry().m_19879_());
        assertTrue(Game.player.delivered.stream().anyMatch(line -> line instanceof Player.ChatLine chat
                && chat.text().getString().startsWith("Jerry encendió la antorcha.")));
    }
}
