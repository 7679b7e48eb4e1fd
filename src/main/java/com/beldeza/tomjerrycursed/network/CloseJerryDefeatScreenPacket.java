package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client packet with no fields. The handler runs on the main thread, and only on the
 * client dist.
 */
public record CloseJerryDefeatScreenPacket() { public static void encode(CloseJerryDefeatScreenPacket p, FriendlyByteBuf b) { } public static CloseJerryDefeatScreenPacket decode(FriendlyByteBuf b) { return new CloseJerryDefeatScreenPacket(); } public static void handle(CloseJerryDefeatScreenPacket p, Supplier<NetworkEvent.Context> ctx) { NetworkEvent.Context c = ctx.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> ClientPacketHandler::closeJerryDefeatScreen)); c.setPacketHandled(true); } }
