// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.network;

import java.util.ArrayDeque;
import java.util.Queue;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    private static final Queue<Runnable> CLIENT_WORK = new ArrayDeque<>();

    // The host calls this at the start of each client frame: work queued by client-bound packets runs then.
    public static void runClientWork() {
        for (int n = CLIENT_WORK.size(); n > 0; n--) CLIENT_WORK.poll().run();
    }

    public static class Context {
        private final boolean toClient;
        private final ServerPlayer sender;

        public Context(boolean toClient, ServerPlayer sender) {
            this.toClient = toClient;
            this.sender = sender;
        }

        // Client side: queued for the next frame. Server side: the host has a single main thread,
        // which is the one handling the packet, so the work runs now.
        public void enqueueWork(Runnable work) {
            if (toClient) CLIENT_WORK.add(work);
            else work.run();
        }

        // Every packet the host delivers counts as handled.
        public void setPacketHandled(boolean handled) { }


        // The player who sent a server-bound packet; null on the client.
        public ServerPlayer getSender() { return sender; }
    }
}
