// Stand-in written for running this mod here; not the real game code.
package net.minecraftforge.registries;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.levelgen.feature.Feature;

public final class ForgeRegistries {
    private static final Map<ResourceLocation, IForgeRegistry<?>> BY_NAME = new HashMap<>();
    public static final IForgeRegistry<Block> BLOCKS = make("block");
    public static final IForgeRegistry<Item> ITEMS = make("item");
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = make("entity_type");
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = make("sound_event");
    public static final IForgeRegistry<Feature<?>> FEATURES = make("worldgen/feature");
    /**
     * Only these six registries exist here, so creating a DeferredRegister by key throws for any
     * other, unlike Forge, which provides many more.
     */
    public static final IForgeRegistry<Attribute> ATTRIBUTES = make("attribute");

    private ForgeRegistries() {
    }

    private static <V> IForgeRegistry<V> make(String path) {
        IForgeRegistry<V> registry = new ForgeRegistry<>(new ResourceLocation("minecraft", path));
        BY_NAME.put(registry.getRegistryName(), registry);
        return registry;
    }

    static IForgeRegistry<?> byName(ResourceLocation name) {
        IForgeRegistry<?> registry = BY_NAME.get(name);
        if (registry == null) throw new IllegalArgumentException("No registry named " + name);
        return registry;
    }
}
