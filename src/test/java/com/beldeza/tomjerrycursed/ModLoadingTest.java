/*
 * Loads the mod and counts the registry entries in its namespace, the packet types on its channel
 * and the tomjerry command. After joining, it checks that each mod entity type has a renderer and
 * that, when the type creates a living entity, default attributes exist.
 */
package com.beldeza.tomjerrycursed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldeza.tomjerrycursed.network.ModNetwork;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import org.junit.jupiter.api.Test;
import standin.Game;
import standin.ModLoader;

class ModLoadingTest {
    @Test
    void loadingRegistersEverythingTheModDeclares() {
        ModLoader.load();
        // The counts are exact, so adding or removing a registration must be matched here.
        assertEquals(6, modEntries(ForgeRegistries.ENTITY_TYPES));
        assertEquals(6, modEntries(ForgeRegistries.BLOCKS));
        assertEquals(18, modEntries(ForgeRegistries.ITEMS));
        assertEquals(27, modEntries(ForgeRegistries.SOUND_EVENTS));
        assertTrue(ForgeRegistries.FEATURES.containsKey(new ResourceLocation(TomJerryCursed.MOD_ID, "mouse_hideout")));
        assertEquals(16, ModNetwork.CHANNEL.messageTypes().size());
        assertNotNull(ModLoader.COMMANDS.getRoot().getChild("tomjerry"));
        Game.join();
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) {
            if (!id.m_135827_().equals(TomJerryCursed.MOD_ID)) continue;
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(id);
            assertNotNull(Game.renderer(type), "renderer for " + id);
            // An instance is created from the type only to test whether it is a LivingEntity,
            // since only those need attributes.
            if (type.m_20615_(Game.level) instanceof LivingEntity) assertNotNull(DefaultAttributes.getSupplier(type), "attributes for " + id);
        }
    }

    private static long modEntries(IForgeRegistry<?> registry) {
        // Counts the keys whose namespace equals the mod id.
        return registry.getKeys().stream().filter(id -> id.m_135827_().equals(TomJerryCursed.MOD_ID)).count();
    }
}
