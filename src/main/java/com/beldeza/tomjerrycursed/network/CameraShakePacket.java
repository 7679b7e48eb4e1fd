package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client packet. The handler runs on the main thread, and only on the client dist.
 * Field write and read order must match.
 */
public record CameraShakePacket(int ticks, float strength) { public static void encode(CameraShakePacket p, FriendlyByteBuf b) { b.m_130130_(p.ticks); b.writeFloat(p.strength); } public static CameraShakePacket decode(FriendlyByteBuf b) { return new CameraShakePacket(b.m_130242_(), b.readFloat()); } public static void handle(CameraShakePacket p, Supplier<NetworkEvent.Context> ctx) { NetworkEvent.Context c = ctx.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.startCameraShake(p.ticks(), p.strength()))); c.setPacketHandled(true); } }
