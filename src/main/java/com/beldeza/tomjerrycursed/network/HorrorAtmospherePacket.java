/*
 * Carries a tick count and a darkness float to the client, which starts its horror atmosphere with
 * them. encode and decode use one field order, and handle runs the call on the main thread, on the
 * client side only.
 */
package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * decode reads ticks and then darkness, the order encode writes them. Swapping either pair would
 * mix the int and float bytes. The nested lambda lets a dedicated server handle this record
 * without loading ClientPacketHandler.
 */
public record HorrorAtmospherePacket(int ticks, float darkness) { public static void encode(HorrorAtmospherePacket p, FriendlyByteBuf b) { b.m_130130_(p.ticks); b.writeFloat(p.darkness); } public static HorrorAtmospherePacket decode(FriendlyByteBuf b) { return new HorrorAtmospherePacket(b.m_130242_(), b.readFloat()); } public static void handle(HorrorAtmospherePacket p, Supplier<NetworkEvent.Context> ctx) { NetworkEvent.Context c = ctx.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.startHorrorAtmosphere(p.ticks(), p.darkness()))); c.setPacketHandled(true); } }
