/*
 * Sends the client a snapshot of Jerry-related stats: the caller's own values plus an active flag
 * and two floats for each of two companion entities. fromLevel builds the record on the server
 * from one ServerLevel. encode and decode move all eleven fields in one fixed order. handle passes
 * the whole record to ClientPacketHandler.updateJerryStats on the client main thread.
 */
package com.beldeza.tomjerrycursed.network;

import com.beldeza.tomjerrycursed.client.ClientPacketHandler;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;
import com.beldeza.tomjerrycursed.entity.SpikeGuardianEntity;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * fromLevel scans l.m_8583_(). It keeps the first JerryAmigoEntity that passes m_6084_ and
 * isGrayMouse, and the first SpikeGuardianEntity that passes m_6084_, and stops once both are set.
 * A missing entity yields active false with 0F over 1F, so a current-over-max ratio reads 0 rather
 * than NaN. Any new field must be written and read at the same position.
 */
public record JerryStatsPacket(boolean active,float health,float maxHealth,int hunger,int fatigue,boolean tuffyActive,float tuffyHealth,float tuffyMaxHealth,boolean spikeActive,float spikeHealth,float spikeMaxHealth){ public static JerryStatsPacket fromLevel(ServerLevel l,boolean active,float hp,float maxHp,int hunger,int fatigue){ JerryAmigoEntity t=null; SpikeGuardianEntity s=null; for(Entity e:l.m_8583_()){ if(t==null&&e instanceof JerryAmigoEntity m&&m.m_6084_()&&m.isGrayMouse())t=m; else if(s==null&&e instanceof SpikeGuardianEntity g&&g.m_6084_())s=g; if(t!=null&&s!=null)break;} return new JerryStatsPacket(active,hp,maxHp,hunger,fatigue,t!=null,t!=null?t.m_21223_():0F,t!=null?t.m_21233_():1F,s!=null,s!=null?s.m_21223_():0F,s!=null?s.m_21233_():1F);} public static void encode(JerryStatsPacket p,FriendlyByteBuf b){b.writeBoolean(p.active);b.writeFloat(p.health);b.writeFloat(p.maxHealth);b.m_130130_(p.hunger);b.m_130130_(p.fatigue);b.writeBoolean(p.tuffyActive);b.writeFloat(p.tuffyHealth);b.writeFloat(p.tuffyMaxHealth);b.writeBoolean(p.spikeActive);b.writeFloat(p.spikeHealth);b.writeFloat(p.spikeMaxHealth);} public static JerryStatsPacket decode(FriendlyByteBuf b){return new JerryStatsPacket(b.readBoolean(),b.readFloat(),b.readFloat(),b.m_130242_(),b.m_130242_(),b.readBoolean(),b.readFloat(),b.readFloat(),b.readBoolean(),b.readFloat(),b.readFloat());} public static void handle(JerryStatsPacket p,Supplier<NetworkEvent.Context> c){NetworkEvent.Context ctx=c.get();ctx.enqueueWork(()->DistExecutor.unsafeRunWhenOn(Dist.CLIENT,()->()->ClientPacketHandler.updateJerryStats(p)));ctx.setPacketHandled(true);} }
