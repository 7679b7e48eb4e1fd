/*
 * Round-trips every message type registered on the mod's channel and checks that each one arrives
 * equal to what was sent. It builds each message by reflection from its record components, taking
 * values from sample, and collects whatever the channel's packet listener receives. Server-bound
 * types are sent with sendToServer and all others go to Game.player. A field type with no branch
 * in sample makes the test throw.
 */
package com.beldeza.tomjerrycursed.network;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.RecordComponent;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import standin.Game;

class ModNetworkTest {
    private static final Set<Class<?>> TO_SERVER = Set.of(TrapRescueClickPacket.class, SelectJerryTaskPacket.class,
            JerryDefeatActionPacket.class, ResetJerryCampaignPacket.class, SelectSpikeModePacket.class);

    /**
     * Sends each registered message through the channel, which writes it to bytes and reads it back,
     * once for every field with that field set apart from the others, so a field written in one
     * order and read in another comes back different.
     */
    @Test
    void everyRegisteredMessageSurvivesEncodeAndDecode() throws Exception {
        Game.join();
        List<Object> received = new ArrayList<>();
        SimpleChannel.packetListener = (toClient, message) -> received.add(message);
        for (Class<?> type : ModNetwork.CHANNEL.messageTypes()) {
            RecordComponent[] components = type.getRecordComponents();
            // There is one pass more than there are fields; on the last pass, marked equals the
            // count, so no field is marked and every field holds its plain sample.
            for (int marked = 0; marked <= components.length; marked++) {
                Object[] values = new Object[components.length];
                Class<?>[] types = new Class<?>[components.length];
                for (int i = 0; i < components.length; i++) {
                    types[i] = components[i].getType();
                    values[i] = sample(types[i], i, i == marked);
                }
                Object sent = type.getDeclaredConstructor(types).newInstance(values);
                received.clear();
                if (TO_SERVER.contains(type)) ModNetwork.CHANNEL.sendToServer(sent);
                else ModNetwork.sendToPlayer(Game.player, sent);
                assertEquals(List.of(sent), received, type.getSimpleName());
            }
        }
    }

    private static Object sample(Class<?> type, int index, boolean marked) {
        if (type == boolean.class) return marked;
        // For index 2 an unmarked int is 3 + 2 * 7 = 17, so fields differ from each other and from
        // the marked value 1000.
        if (type == int.class) return marked ? 1000 : 3 + index * 7;
        if (type == float.class) return marked ? 99.5F : 0.25F + index;
        if (type == BlockPos.class) return marked ? new BlockPos(-5, 70, 12) : new BlockPos(index, 64 + index, -index);
        throw new IllegalArgumentException("no sample for " + type);
    }
}
