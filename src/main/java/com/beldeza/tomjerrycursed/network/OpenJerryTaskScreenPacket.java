/*
 * Tells the client to open the task screen for one Jerry entity, identified by its entity id and
 * optionally limited to the final order. The id and flag are written and read in the same order.
 * handle defers opening the screen to the client main thread.
 */
package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * The entity id is not checked here. Both fields pass straight to
 * ClientPacketHandler.openJerryTaskScreen.
 */
public record OpenJerryTaskScreenPacket(int jerryEntityId,boolean finalOrderOnly){ public static void encode(OpenJerryTaskScreenPacket p,FriendlyByteBuf b){b.m_130130_(p.jerryEntityId);b.writeBoolean(p.finalOrderOnly);} public static OpenJerryTaskScreenPacket decode(FriendlyByteBuf b){return new OpenJerryTaskScreenPacket(b.m_130242_(),b.readBoolean());} public static void handle(OpenJerryTaskScreenPacket p,Supplier<NetworkEvent.Context> c){NetworkEvent.Context ctx=c.get(); ctx.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->ClientPacketHandler.openJerryTaskScreen(p.jerryEntityId,p.finalOrderOnly))); ctx.setPacketHandled(true);} }
