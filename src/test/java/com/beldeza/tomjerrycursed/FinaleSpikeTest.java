/*
 * Tests the final chapter and Spike through scripted steps from a day-3 setup where the core
 * missions are done. Jerry's hidden order lists its missing items, then consumes them all and
 * starts the forge with Tom's final preparation and a HUD countdown. Blowing the whistle during
 * event 11's countdown unlocks Spike, with flags, event counter, keepsake and an advancement.
 * Before unlocking, the whistle is refused; afterwards its sneaking use opens Spike's order
 * screen, where picking the rest row sets his mode.
 */
package com.beldeza.tomjerrycursed;

import static com.beldeza.tomjerrycursed.PlayerItems.count;
import static com.beldeza.tomjerrycursed.TestGame.first;
import static com.beldeza.tomjerrycursed.TestGame.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.item.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;
import standin.Console;
import standin.Game;

class FinaleSpikeTest {
    /**
     * Skips the gray mouse so only the player's Jerry is returned.
     */
    private static JerryAmigoEntity jerry() {
        return (JerryAmigoEntity) Game.entities().stream()
                .filter(e -> e instanceof JerryAmigoEntity jerry && !jerry.isGrayMouse()).findFirst().orElseThrow();
    }

    // Ticks until the player is told the given line (chat or action bar), at most the given ticks.
    private static boolean tickUntilTold(String text, int maxTicks) {
        // Each check comes before its tick, so a line sent during the last tick is missed; with
        // maxTicks 1 only lines already delivered count.
        for (int tick = 0; tick < maxTicks; tick++) {
            if (Game.player.delivered.stream().anyMatch(line -> line instanceof Player.ChatLine chat && chat.text().getString().equals(text))) return true;
            Game.tick();
        }
        return false;
    }

    private static int slotOf(Item item) {
        // Scans hotbar slots 0 to 8 only; an item elsewhere fails the test.
        for (int slot = 0; slot < 9; slot++) if (Game.player.m_150109_().m_8020_(slot).m_150930_(item)) return slot;
        throw new AssertionError("not in the hotbar: " + item);
    }

    // Day 3 (two nights survived), Jerry fed by hand, armored, and one cheese block placed.
    private static void completeTheCoreMissions() {
        Console.lang("es_es");
        // Eleven cheeses go into slot 0; using one on Jerry leaves the 10 the hidden order asks
        // for.
        run("join", "/tomjerry campana 3 dia", "/give tomjerrycursed:queso 11", "select 0");
        run("useon " + jerry().m_19879_());
        GameEvents.markJerryArmored(Game.player);
        run("/give tomjerrycursed:cheese_block", "select 1", "place 3 64 3", "select 5");
    }

    @Test
    void theHiddenOrderIsRefusedWithoutItsItemsAndStartsTheForgeWithThem() {
        completeTheCoreMissions();
        // Sneaking use on Jerry opens his menu, and the click at (200, 80) picks the hidden order.
        run("sneak on", "useon " + jerry().m_19879_(), "tick 1", "click 200 80");
        assertTrue(tickUntilTold("Jerry necesita: espada de hierro, pico de hierro, 10 quesos y 1 diamante.", 1));
        run("/give minecraft:iron_sword", "/give minecraft:iron_pickaxe", "/give minecraft:diamond",
                "useon " + jerry().m_19879_(), "tick 1", "click 200 80", "tick 1");
        // The sum is 0 only if the sword, pickaxe, all 10 cheeses and the diamond were taken.
        assertEquals(0, count(Items.f_42383_) + count(Items.f_42385_) + count(ModItems.QUESO.get()) + count(Items.f_42415_));
        assertTrue(Game.entities().stream().anyMatch(e -> e instanceof TomMalditoEntity tom && tom.isFinalPreparationActive()));
        run("tick 20");
        // After 20 ticks the HUD must show the forge countdown prefix.
        assertTrue(Game.hud.drawn().stream().anyMatch(d -> d.what().startsWith("⚒ Sobrevive mientras Jerry forja • ")));
    }

    @Test
    void blowingTheWhistleDuringTheCountdownUnlocksSpike() {
        completeTheCoreMissions();
        // Jerry is given the legendary sword before event 11 starts.
        jerry().m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ModItems.LEGENDARY_CHEESE_SWORD.get()));
        run("/tomjerry evento 11");
        // Waits up to 4000 ticks for the countdown line at 59 seconds, then hands over and blows
        // the whistle.
        assertTrue(tickUntilTold("Craftea y toca el silbato de Spike • 59 s", 4000));
        run("/tomjerry silbato");
        run("select " + slotOf(ModItems.SPIKE_WHISTLE.get()), "use");
        assertTrue(tickUntilTold("✦ Nuevo cuidador de Jerry", 600));
        assertTrue(Game.player.getPersistentData().m_128469_("PlayerPersisted").m_128471_("tomjerrycursed:spike_unlocked"));
        assertTrue(Game.player.getPersistentData().m_128469_("PlayerPersisted").m_128471_("tomjerrycursed:mission_tom_defeated"));
        // Unlocking Spike sets the chronological event counter to 19.
        assertEquals(19, Game.player.getPersistentData().m_128469_("PlayerPersisted").m_128451_("tomjerrycursed:chronological_event"));
        assertEquals(1, count(ModItems.GUARDIAN_TAG.get()));
        // Exactly one advancement is awarded, spike_new_guardian.
        assertEquals("[tomjerrycursed:spike_new_guardian]", Game.player.m_8960_().awarded().keySet().toString());
        assertTrue(Game.entities().stream().noneMatch(e -> e instanceof TomMalditoEntity));
    }

    @Test
    void aSelectedOrderSetsSpikesMode() {
        Console.lang("es_es");
        run("join", "/tomjerry silbato", "use");
        // Before Spike is unlocked, the whistle only answers with this line.
        assertTrue(tickUntilTold("El silbato aún no reconoce a ningún guardián.", 1));
        run("/tomjerry evento spike");
        assertTrue(tickUntilTold("✦ Nuevo cuidador de Jerry", 600));
        // Forty ticks after the unlock, a sneaking use of the whistle opens Spike's order screen.
        run("tick 40", "sneak on", "use", "tick 1");
        assertEquals("Órdenes de Spike", Minecraft.m_91087_().f_91080_.getTitle().getString());
        GuiGraphics.Drawn restRow = Game.screen.drawn().stream().filter(d -> d.what().equals("Descansar")).findFirst().orElseThrow();
        // The rest row must end above y 240; the click then lands on its top-left corner.
        assertTrue(restRow.y2() < 240);
        run("click " + restRow.x1() + " " + restRow.y1());
        SpikeGuardianEntity spike = first(SpikeGuardianEntity.class);
        assertEquals(SpikeGuardianEntity.MODE_REST, spike.getGuardianMode());
        assertTrue(tickUntilTold("Spike: descansar", 1));
    }
}
