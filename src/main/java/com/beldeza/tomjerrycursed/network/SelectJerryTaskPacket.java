/*
 * A client-to-server request that a given Jerry entity run a chosen task for the sending player.
 * handle looks the entity up in the sender's level and calls selectTask only when the id resolves
 * to a JerryAmigoEntity.
 */
package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * The sender is read before enqueueWork. If it is null, the queued work returns at once. An id
 * that names another entity type, or no entity, falls through silently. taskId reaches selectTask
 * unchecked.
 */
public record SelectJerryTaskPacket(int jerryEntityId,int taskId){ public static void encode(SelectJerryTaskPacket p,FriendlyByteBuf b){b.m_130130_(p.jerryEntityId);b.m_130130_(p.taskId);} public static SelectJerryTaskPacket decode(FriendlyByteBuf b){return new SelectJerryTaskPacket(b.m_130242_(),b.m_130242_());} public static void handle(SelectJerryTaskPacket p,Supplier<NetworkEvent.Context> c){NetworkEvent.Context ctx=c.get();ServerPlayer player=ctx.getSender();ctx.enqueueWork(()->{if(player==null)return;Entity entity=player.m_9236_().m_6815_(p.jerryEntityId);if(entity instanceof JerryAmigoEntity jerry)jerry.selectTask(player,p.taskId);});ctx.setPacketHandled(true);} }
