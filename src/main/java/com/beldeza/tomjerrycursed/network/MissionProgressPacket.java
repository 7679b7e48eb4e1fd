/*
 * Mirrors eight mission-progress fields to the client: several flags, nights survived, fort block
 * count and forging seconds. encode and decode walk the fields in declaration order. handle hands
 * the decoded record to ClientPacketHandler.updateMissionProgress on the client main thread.
 */
package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The three ints sit at positions two, five and eight. decode reads booleans and ints at exactly
 * those slots, so reordering the record components means editing both methods together.
 */
public record MissionProgressPacket(boolean active,int nightsSurvived,boolean fedJerry,boolean armoredJerry,int fortBlocks,boolean tomDefeated,boolean forgingSword,int forgingSeconds){ public static void encode(MissionProgressPacket p,FriendlyByteBuf b){b.writeBoolean(p.active);b.m_130130_(p.nightsSurvived);b.writeBoolean(p.fedJerry);b.writeBoolean(p.armoredJerry);b.m_130130_(p.fortBlocks);b.writeBoolean(p.tomDefeated);b.writeBoolean(p.forgingSword);b.m_130130_(p.forgingSeconds);} public static MissionProgressPacket decode(FriendlyByteBuf b){return new MissionProgressPacket(b.readBoolean(),b.m_130242_(),b.readBoolean(),b.readBoolean(),b.m_130242_(),b.readBoolean(),b.readBoolean(),b.m_130242_());} public static void handle(MissionProgressPacket p,Supplier<NetworkEvent.Context> c){NetworkEvent.Context ctx=c.get();ctx.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->ClientPacketHandler.updateMissionProgress(p)));ctx.setPacketHandled(true);} }
