/*
 * A client-to-server click on a trap entity, which the server records as a rescue click by the
 * sender. handle resolves the id in the sender's level and calls registerRescueClick only on a
 * TrampaQuesoEntity.
 */
package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.entity.TrampaQuesoEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * With no sender the work returns at once. Ids of any other entity type are ignored.
 */
public record TrapRescueClickPacket(int trapEntityId){ public static void encode(TrapRescueClickPacket p,FriendlyByteBuf b){b.m_130130_(p.trapEntityId);} public static TrapRescueClickPacket decode(FriendlyByteBuf b){return new TrapRescueClickPacket(b.m_130242_());} public static void handle(TrapRescueClickPacket p,Supplier<NetworkEvent.Context> c){NetworkEvent.Context ctx=c.get(); ServerPlayer sender=ctx.getSender(); ctx.enqueueWork(()->{ if(sender==null)return; Entity e=sender.m_9236_().m_6815_(p.trapEntityId); if(e instanceof TrampaQuesoEntity trap)trap.registerRescueClick(sender);}); ctx.setPacketHandled(true);} }
