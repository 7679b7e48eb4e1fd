package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.GameEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server packet. Nothing happens when there is no sender. The choice is applied on the
 * main thread.
 */
public record JerryDefeatActionPacket(boolean revive) { public static void encode(JerryDefeatActionPacket p, FriendlyByteBuf b) { b.writeBoolean(p.revive); } public static JerryDefeatActionPacket decode(FriendlyByteBuf b) { return new JerryDefeatActionPacket(b.readBoolean()); } public static void handle(JerryDefeatActionPacket p, Supplier<NetworkEvent.Context> c) { NetworkEvent.Context ctx = c.get(); ServerPlayer sender = ctx.getSender(); ctx.enqueueWork(() -> { if (sender == null) return; GameEvents.handleJerryDefeatChoice(sender, p.revive()); }); ctx.setPacketHandled(true); } }
