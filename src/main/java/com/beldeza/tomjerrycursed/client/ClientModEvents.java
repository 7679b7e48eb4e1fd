/*
 * Client-side listener on the mod event bus that binds six mod entity types to their renderers
 * when renderers are registered. Each type gets its own renderer class, including separate ones
 * for the two Jerry variants. Every entry resolves its RegistryObject with get(), so these entity
 * types must already be registered by the time this event fires.
 */
package com.beldeza.tomjerrycursed.client;

import com.beldeza.tomjerrycursed.TomJerryCursed;
import com.beldeza.tomjerrycursed.entity.ModEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = TomJerryCursed.MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
    private ClientModEvents() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ModEntities.TOM_MALDITO.get(), TomRenderer::new);
        event.registerEntityRenderer(ModEntities.JERRY_AMIGO.get(), JerryRenderer::new);
        event.registerEntityRenderer(ModEntities.JERRY_ARMADURA.get(), JerryArmaduraRenderer::new);
        event.registerEntityRenderer(ModEntities.SPIKE_GUARDIAN.get(), SpikeRenderer::new);
        event.registerEntityRenderer(ModEntities.TRAMPA_QUESO.get(), TrampaQuesoRenderer::new);
        event.registerEntityRenderer(ModEntities.YARN_BALL.get(), YarnBallRenderer::new);
    }
}
