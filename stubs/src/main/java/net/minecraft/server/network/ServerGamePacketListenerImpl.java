// Stand-in written for running this mod here; not the real game code.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    // The host logs the player out once it sees the reason set.
    public void m_9942_(Component reason) { if (disconnectReason == null) disconnectReason = reason; }

    public boolean isDisconnected() { return disconnectReason != null; }
    public Component disconnectReason() { return disconnectReason; }
}
