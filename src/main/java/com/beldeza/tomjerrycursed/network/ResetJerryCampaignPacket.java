package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.GameEvents;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client-to-server packet with no fields. Nothing happens when there is no sender. The reset runs
 * on the main thread.
 */
public record ResetJerryCampaignPacket() { public static void encode(ResetJerryCampaignPacket p, FriendlyByteBuf b) { } public static ResetJerryCampaignPacket decode(FriendlyByteBuf b) { return new ResetJerryCampaignPacket(); } public static void handle(ResetJerryCampaignPacket p, Supplier<NetworkEvent.Context> c) { NetworkEvent.Context ctx = c.get(); ServerPlayer sender = ctx.getSender(); ctx.enqueueWork(() -> { if (sender == null) return; GameEvents.resetCampaignFromDefeat(sender); }); ctx.setPacketHandled(true); } }
