/*
 * Drives a scripted game through console lines to check the mod's items: a thrown yarn ball that
 * draws Tom off until it is used up, a resting ball picked back up, cheese armor dropped onto
 * Jerry, and what Tom may break around a sitting Jerry. Each test calls join, which also installs
 * a packet listener that records every MissionCompletedPacket into completed. The after-each hook
 * removes that listener. The jerry and ball helpers take the first matching entity, and count
 * tallies blocks in a 3×3 square.
 */
package com.beldeza.tomjerrycursed;

import static com.beldeza.tomjerrycursed.TestGame.first;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldeza.tomjerrycursed.block.ModBlocks;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.entity.TomMalditoEntity;
import com.beldeza.tomjerrycursed.entity.YarnBallProjectile;
import com.beldeza.tomjerrycursed.network.MissionCompletedPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.Console;
import standin.Game;

class ItemsTest {
    /**
     * JUnit creates a new instance for each test method, so each test starts with an empty record
     * of mission packets.
     */
    private final List<Object> completed = new ArrayList<>();

    @AfterEach
    void resetListener() {
        // The listener is a static field, so it is cleared after every test; otherwise it would
        // keep appending to a finished test's list.
        SimpleChannel.packetListener = null;
    }

    private void join() {
        Game.join();
        // Only MissionCompletedPacket messages are kept, and the toClient flag is ignored, so
        // completed lists mission packets in the order they were sent.
        SimpleChannel.packetListener = (toClient, message) -> { if (message instanceof MissionCompletedPacket) completed.add(message); };
    }

    private static JerryAmigoEntity jerry() {
        return first(JerryAmigoEntity.class);
    }

    private static YarnBallProjectile ball() {
        // Returns null instead of throwing when no ball exists, so tests can assert that the ball
        // has been used up or picked up.
        return (YarnBallProjectile) Game.entities().stream().filter(e -> e instanceof YarnBallProjectile).findFirst().orElse(null);
    }

    // Jerry sits where he is, and the ball goes east along a line clear of him.
    private static void throwEast(int ticks) {
        Console.run("useon " + jerry().m_19879_());
        Console.run("/tp 0.5 64 -5.5");
        Console.run("/give tomjerrycursed:bola_estambre 2");
        Console.run("look 40 65.6 -5.5");
        // The number after use is how many ticks the use is held before release. The 30-tick throw
        // lands past x = 15, while the 1-tick throw stays short.
        Console.run("use " + ticks);
        // Two balls were given and one thrown, so exactly 1 must remain in the selected stack.
        assertEquals(1, Game.player.m_150109_().getSelected().m_41613_());
        // 80 ticks let the ball land and come to rest before the caller looks at it.
        Console.run("tick 80");
        assertTrue(ball().isResting());
    }

    @Test
    void aThrownYarnBallDistractsTomUntilItIsUsedUp() {
        join();
        // Tom stands at x = 30, z = 8, off the throw line at z = -5.5 and near where a long throw
        // comes down.
        Console.run("/summon tomjerrycursed:tom_maldito 30 64 8");
        TomMalditoEntity tom = first(TomMalditoEntity.class);
        throwEast(30);
        assertTrue(ball().m_20185_() > 15.0D);
        assertTrue(tom.isYarnDistracted());
        // Both checks follow the same 1200 ticks, so the distraction must end together with the
        // ball.
        Console.run("tick 1200");
        assertEquals(null, ball());
        assertFalse(tom.isYarnDistracted());
    }

    @Test
    void aRestingBallNoTomTookGoesBackToThePlayerWhoTouchesIt() {
        join();
        throwEast(1);
        // Moving onto the resting ball's x and z and ticking once is the touch that returns it.
        // The held stack goes from 1 back to 2.
        Console.run("/tp " + ball().m_20185_() + " 64 " + ball().m_20189_());
        Console.run("tick 1");
        assertEquals(null, ball());
        assertEquals(2, Game.player.m_150109_().getSelected().m_41613_());
    }

    @Test
    void droppedArmorTurnsJerryIntoTheArmoredTypeAndCompletesMissionTwoOnce() {
        join();
        Console.run("/give tomjerrycursed:armadura_queso 2");
        // Each pass moves onto Jerry's current spot before dropping, because he may have moved.
        // The list below still holds one packet, so the second drop onto an already armored Jerry
        // does not complete mission 2 again.
        for (int drop = 0; drop < 2; drop++) {
            Console.run("/tp " + jerry().m_20185_() + " 64 " + jerry().m_20189_());
            Console.run("drop");
            Console.run("tick 10");
        }
        JerryAmigoEntity armored = jerry();
        assertEquals(ModEntities.JERRY_ARMADURA.get(), armored.m_6095_());
        assertTrue(armored.m_21830_(Game.player));
        assertEquals(18, armored.getTomHitsBeforeDevour());
        assertEquals(List.of(new MissionCompletedPacket(2)), completed);
    }

    @Test
    void tomBreaksOnlyWhatHisStageAllowsAndNeverTaggedCheese() {
        join();
        // Jerry is used on from slot 8, which keeps slot 0 free for the cheese blocks given next.
        Console.run("select 8");
        Console.run("useon " + jerry().m_19879_());
        Console.run("/give tomjerrycursed:cheese_block 8");
        Console.run("select 0");
        Console.run("place 1 64 1");
        Console.run("place 2 64 1");
        // Two placed cheese blocks send mission 3 exactly once. They are removed again so they do
        // not sit inside the box built next.
        assertEquals(List.of(new MissionCompletedPacket(3)), completed);
        Console.run("/fill 1 64 1 2 64 1 air");
        // Cheese at the feet, leaves above, glass on top, all around the sitting Jerry.
        Console.run("/fill -2 64 -2 0 64 0 tomjerrycursed:cheese_block");
        Console.run("/fill -2 65 -2 0 65 0 oak_leaves");
        Console.run("/fill -2 66 -2 0 66 0 glass");
        // Clears the centre column at x = -1, z = -1 from y 64 to 66 for Jerry, so each of the
        // three layers holds 8 blocks around him.
        Console.run("/fill -1 64 -1 -1 66 -1 air");
        Console.run("/tp 12 64 -1");
        Console.run("/tomjerry campana 1 noche");
        // Stops on the first broken leaf block or after 1500 ticks, whichever comes first.
        for (int tick = 0; tick < 1500 && count(65, Blocks.OAK_LEAVES) == 8; tick++) Game.tick();
        // 60 more ticks give Tom time to break further, so the counts below show the cheese layer
        // and the f_50058_ layer still whole while the leaves are not.
        Console.run("tick 60");
        assertTrue(count(65, Blocks.OAK_LEAVES) < 8);
        assertEquals(8, count(64, ModBlocks.CHEESE_BLOCK.get()));
        assertEquals(8, count(66, Blocks.f_50058_));
    }

    /**
     * Counts positions matching block in the square x -2..0, z -2..0 at height y. The most is 9,
     * and 8 once the centre is cleared.
     */
    private static int count(int y, Block block) {
        int found = 0;
        for (int x = -2; x <= 0; x++)
            for (int z = -2; z <= 0; z++)
                if (Game.level.m_8055_(new BlockPos(x, y, z)).m_60713_(block)) found++;
        return found;
    }
}
