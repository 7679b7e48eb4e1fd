/*
 * Tells the client to open the command screen for a Spike entity, sending its entity id and its
 * current mode. Both ints cross in the same order, and handle runs the screen call on the client
 * main thread.
 */
package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * currentMode is forwarded without a range check. Mode bounds are enforced only in the
 * server-bound SelectSpikeModePacket.
 */
public record OpenSpikeCommandScreenPacket(int spikeEntityId,int currentMode){ public static void encode(OpenSpikeCommandScreenPacket packet,FriendlyByteBuf buffer){buffer.m_130130_(packet.spikeEntityId);buffer.m_130130_(packet.currentMode);} public static OpenSpikeCommandScreenPacket decode(FriendlyByteBuf buffer){return new OpenSpikeCommandScreenPacket(buffer.m_130242_(),buffer.m_130242_());} public static void handle(OpenSpikeCommandScreenPacket packet,Supplier<NetworkEvent.Context> contextSupplier){NetworkEvent.Context context=contextSupplier.get();context.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->ClientPacketHandler.openSpikeCommandScreen(packet.spikeEntityId,packet.currentMode)));context.setPacketHandled(true);} }
