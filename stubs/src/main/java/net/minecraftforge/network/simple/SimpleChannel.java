// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

// Every message goes through its encoder into bytes and back through its decoder before handling.
public class SimpleChannel {
    // Set by the host: the local player, the only one with a client attached.
    public static Supplier<ServerPlayer> localPlayer = () -> null;
    // Set by the host to see each packet delivered: (toClient, decoded message).
    public static BiConsumer<Boolean, Object> packetListener = (toClient, msg) -> { };

    private record Message<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler) { }

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byId = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        if (byId.containsKey(id) || byType.containsKey(type))
            throw new IllegalArgumentException("Channel " + name + ": message id " + id + " or type " + type.getName() + " registered twice");
        Message<M> m = new Message<>(id, encoder, decoder, handler);
        byId.put(id, m);
        byType.put(type, m);
    }

    // The message classes registered so far, for the host's inspection.
    public java.util.Set<Class<?>> messageTypes() { return java.util.Collections.unmodifiableSet(byType.keySet()); }

    // Server to client: only a packet for the local player reaches a client; others are dropped.
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.distributor == PacketDistributor.PLAYER && target.target != null && target.target == localPlayer.get())
            deliver(message, true, null);
    }

    public <M> void sendToServer(M message) {
        deliver(message, false, localPlayer.get());
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, boolean toClient, ServerPlayer sender) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Channel " + name + ": unregistered message " + message.getClass().getName());
        ByteBuf bytes = Unpooled.buffer();
        FriendlyByteBuf out = new FriendlyByteBuf(bytes);
        out.m_130130_(m.id());
        m.encoder().accept(message, out);
        FriendlyByteBuf in = new FriendlyByteBuf(Unpooled.copiedBuffer(bytes));
        Message<M> received = (Message<M>) byId.get(in.m_130242_());
        M decoded = received.decoder().apply(in);
        if (packetListener != null) packetListener.accept(toClient, decoded);
        NetworkEvent.Context context = new NetworkEvent.Context(toClient, sender);
        received.handler().accept(decoded, () -> context);
    }
}
