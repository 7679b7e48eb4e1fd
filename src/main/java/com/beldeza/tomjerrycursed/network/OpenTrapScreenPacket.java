package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client packet. Opens the rescue screen for the given trap; the handler runs on the
 * main thread, and only on the client dist.
 */
public record OpenTrapScreenPacket(int trapEntityId) { public static void encode(OpenTrapScreenPacket p, FriendlyByteBuf b) { b.m_130130_(p.trapEntityId); } public static OpenTrapScreenPacket decode(FriendlyByteBuf b) { return new OpenTrapScreenPacket(b.m_130242_()); } public static void handle(OpenTrapScreenPacket p, Supplier<NetworkEvent.Context> ctx) { NetworkEvent.Context c = ctx.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.openTrapRescueScreen(p.trapEntityId()))); c.setPacketHandled(true); } }
