package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server-to-client packet. The handler runs on the main thread, and only on the client dist.
 */
public record MissionCompletedPacket(int missionId) { public static void encode(MissionCompletedPacket p, FriendlyByteBuf b) { b.m_130130_(p.missionId); } public static MissionCompletedPacket decode(FriendlyByteBuf b) { return new MissionCompletedPacket(b.m_130242_()); } public static void handle(MissionCompletedPacket p, Supplier<NetworkEvent.Context> ctx) { NetworkEvent.Context c = ctx.get(); c.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientPacketHandler.completeMission(p.missionId()))); c.setPacketHandled(true); } }
