/*
 * A client-to-server choice of mode for a SpikeGuardianEntity. handle rejects modes outside
 * MODE_PROTECT_JERRY through MODE_REST and resolves the entity in the sender's level. It then
 * passes the result of selectMode to the player through m_5661_.
 */
package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * The range check runs before the entity lookup, so an out-of-range mode never triggers a search.
 * Both bounds are inclusive: a mode equal to MODE_REST passes, and one above it returns. A null
 * player, or an id that is not a SpikeGuardianEntity, also ends silently.
 */
public record SelectSpikeModePacket(int spikeEntityId,int mode){ public static void encode(SelectSpikeModePacket packet,FriendlyByteBuf buffer){buffer.m_130130_(packet.spikeEntityId);buffer.m_130130_(packet.mode);} public static SelectSpikeModePacket decode(FriendlyByteBuf buffer){return new SelectSpikeModePacket(buffer.m_130242_(),buffer.m_130242_());} public static void handle(SelectSpikeModePacket packet,Supplier<NetworkEvent.Context> contextSupplier){NetworkEvent.Context context=contextSupplier.get();ServerPlayer player=context.getSender();context.enqueueWork(()->{if(player==null||packet.mode<SpikeGuardianEntity.MODE_PROTECT_JERRY||packet.mode>SpikeGuardianEntity.MODE_REST)return;Entity entity=player.m_9236_().m_6815_(packet.spikeEntityId);if(entity instanceof SpikeGuardianEntity spike)player.m_5661_(spike.selectMode(player,packet.mode),true);});context.setPacketHandled(true);} }
