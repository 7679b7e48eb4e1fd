/*
 * Asks the client to open the Jerry defeat screen, passing how many lives remain and whether
 * revival is offered. handle runs the screen call on the client main thread.
 */
package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record OpenJerryDefeatScreenPacket(int livesRemaining, boolean canRevive) {
    /**
     * Lives are clamped at zero before writing, so a count of -1 arrives as 0 while canRevive is
     * sent unchanged.
     */
    public static void encode(OpenJerryDefeatScreenPacket p, FriendlyByteBuf b) { b.m_130130_(Math.max(0,p.livesRemaining)); b.writeBoolean(p.canRevive); }
    public static OpenJerryDefeatScreenPacket decode(FriendlyByteBuf b) { return new OpenJerryDefeatScreenPacket(b.m_130242_(), b.readBoolean()); }
    public static void handle(OpenJerryDefeatScreenPacket p, Supplier<NetworkEvent.Context> ctx) { NetworkEvent.Context c=ctx.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openJerryDefeatScreen(p.livesRemaining, p.canRevive))); c.setPacketHandled(true); }
}
