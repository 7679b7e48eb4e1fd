/*
 * Answers the mod-bus attribute creation event by pairing each living entity type from ModEntities
 * with the attribute builder its class supplies. YARN_BALL gets no entry here.
 */
package com.beldeza.tomjerrycursed.entity;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "tomjerrycursed", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class ModEntityAttributes {
    private ModEntityAttributes() {
    }

    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.TOM_MALDITO.get(), TomMalditoEntity.createAttributes().m_22265_());
        event.put(ModEntities.JERRY_AMIGO.get(), JerryAmigoEntity.createAttributes().m_22265_());
        // JERRY_ARMADURA needs its own entry even though it reuses
        // JerryAmigoEntity.createAttributes(), because the event is keyed by entity type, not by
        // class.
        event.put(ModEntities.JERRY_ARMADURA.get(), JerryAmigoEntity.createAttributes().m_22265_());
        event.put(ModEntities.SPIKE_GUARDIAN.get(), SpikeGuardianEntity.createAttributes().m_22265_());
        event.put(ModEntities.TRAMPA_QUESO.get(), TrampaQuesoEntity.createAttributes().m_22265_());
    }
}
