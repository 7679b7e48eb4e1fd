/*
 * Mod entry point. On construction it initialises GeckoLib and sets up networking. It then
 * attaches the deferred registers for entities, blocks, items, sounds and world features to the
 * mod event bus, and hooks command registration onto the game-wide Forge bus.
 */
package com.beldeza.tomjerrycursed;

import com.beldeza.tomjerrycursed.block.ModBlocks;
import com.beldeza.tomjerrycursed.entity.ModEntities;
import com.beldeza.tomjerrycursed.item.ModItems;
import com.beldeza.tomjerrycursed.network.ModNetwork;
import com.beldeza.tomjerrycursed.sound.ModSounds;
import com.beldeza.tomjerrycursed.worldgen.ModFeatures;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import software.bernie.geckolib.GeckoLib;

@Mod(TomJerryCursed.MOD_ID)
public final class TomJerryCursed {
    public static final String MOD_ID = "tomjerrycursed";

    public TomJerryCursed(FMLJavaModLoadingContext context) {
        GeckoLib.initialize();
        ModNetwork.register();

        IEventBus modBus = context.getModEventBus();
        ModEntities.ENTITY_TYPES.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModFeatures.FEATURES.register(modBus);

        // Command registration listens on the global MinecraftForge.EVENT_BUS rather than on
        // modBus, because RegisterCommandsEvent is posted on that bus.
        MinecraftForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        TestSpawnCommand.register(event.getDispatcher());
    }
}
