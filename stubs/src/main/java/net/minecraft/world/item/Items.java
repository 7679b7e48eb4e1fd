// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.food.FoodProperties;
import net.minecraftforge.registries.ForgeRegistries;

// The vanilla items the mod names, registered under their vanilla ids.
public final class Items {
    public static final Item f_41852_ = register("air", new Item(new Item.Properties()));
    public static final Item f_41837_ = register("oak_log", new Item(new Item.Properties()));
    public static final Item f_42594_ = register("cobblestone", new Item(new Item.Properties()));
    public static final Item f_42413_ = register("coal", new Item(new Item.Properties()));
    public static final Item f_42451_ = register("redstone", new Item(new Item.Properties()));
    public static final Item f_42401_ = register("string", new Item(new Item.Properties()));
    public static final Item f_42500_ = register("bone", new Item(new Item.Properties()));
    /**
     * No food here gets the game's effects, such as raw chicken's chance of hunger.
     */
    public static final Item f_42579_ = register("beef", food(3, 0.3F));
    public static final Item f_42485_ = register("porkchop", food(3, 0.3F));
    public static final Item f_42581_ = register("chicken", food(2, 0.3F));
    /**
     * Only durability is set; the game's tools also get damage and speed from their tier.
     */
    public static final Item f_42386_ = register("iron_axe", new AxeItem(new Item.Properties().m_41503_(250)));
    public static final Item f_42385_ = register("iron_pickaxe", new PickaxeItem(new Item.Properties().m_41503_(250)));
    public static final Item f_42384_ = register("iron_shovel", new ShovelItem(new Item.Properties().m_41503_(250)));
    public static final Item f_42383_ = register("iron_sword", new SwordItem(new Item.Properties().m_41503_(250)));
    /**
     * In the game the torches, iron door and bed place blocks; here they are plain items.
     */
    public static final Item f_42000_ = register("torch", new Item(new Item.Properties()));
    public static final Item f_42053_ = register("soul_torch", new Item(new Item.Properties()));
    public static final Item f_42415_ = register("diamond", new Item(new Item.Properties()));
    public static final Item f_42740_ = register("shield", new Item(new Item.Properties().m_41503_(336)));
    public static final Item f_42655_ = register("lead", new Item(new Item.Properties()));
    public static final Item f_42341_ = register("iron_door", new Item(new Item.Properties()));
    public static final Item f_42522_ = register("compass", new Item(new Item.Properties()));
    public static final Item f_42570_ = register("red_bed", new Item(new Item.Properties().m_41487_(1)));

    private Items() {
    }

    static void bootstrap() {
    }

    private static Item food(int nutrition, float saturation) {
        return new Item(new Item.Properties().m_41489_(new FoodProperties.Builder().m_38760_(nutrition).m_38758_(saturation).m_38767_()));
    }

    private static Item register(String name, Item item) {
        ForgeRegistries.ITEMS.register(new ResourceLocation("minecraft", name), item);
        return item;
    }
}
