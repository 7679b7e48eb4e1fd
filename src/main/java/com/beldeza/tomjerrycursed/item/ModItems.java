/*
 * Declares every item of the tomjerrycursed namespace on one DeferredRegister, ITEMS, so each
 * field is a RegistryObject handle whose Item is built by a supplier when the registry is filled,
 * not when this class loads. Entries are plain Items, block items built through blockItem from the
 * matching ModBlocks handles, custom item classes such as SpikeWhistleItem, and four ArmorItems
 * sharing one material.
 */
package com.beldeza.tomjerrycursed.item;

import com.beldeza.tomjerrycursed.block.ModBlocks;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModItems {

    /**
     * Every register call below goes through this instance, so ITEMS itself has to be registered
     * with the mod event bus before any handle's get() can resolve.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "tomjerrycursed");

    /**
     * This is the only entry given FoodProperties, built from 4 and 0.35f. Its 64 passed to
     * m_41487_ is the largest value used here, against 16, 8 and 1 elsewhere.
     */
    public static final RegistryObject<Item> QUESO = ITEMS.register("queso", () ->
            new Item(new Item.Properties().m_41487_(64)
                    .m_41489_(new FoodProperties.Builder().m_38760_(4).m_38758_(0.35f).m_38767_()))
    );

    /**
     * Each block item reuses its block's registry name, so item and block ids stay paired. The
     * BlockItem itself is only constructed later, inside blockItem's supplier.
     */
    public static final RegistryObject<Item> CHEESE_BLOCK = blockItem("cheese_block", ModBlocks.CHEESE_BLOCK);
    public static final RegistryObject<Item> CHEESE_BRICKS = blockItem("cheese_bricks", ModBlocks.CHEESE_BRICKS);
    public static final RegistryObject<Item> AGED_CHEESE_BLOCK = blockItem("aged_cheese_block", ModBlocks.AGED_CHEESE_BLOCK);
    public static final RegistryObject<Item> GIANT_CHEESE = blockItem("giant_cheese", ModBlocks.GIANT_CHEESE);
    public static final RegistryObject<Item> CHEESE_GLASS = blockItem("cheese_glass", ModBlocks.CHEESE_GLASS);
    public static final RegistryObject<Item> CHEESE_DOOR = blockItem("cheese_door", ModBlocks.CHEESE_DOOR);

    public static final RegistryObject<Item> BOLA_ESTAMBRE = ITEMS.register("bola_estambre", () ->
            new BolaEstambreItem(new Item.Properties().m_41487_(16))
    );

    public static final RegistryObject<Item> ARMADURA_QUESO = ITEMS.register("armadura_queso", () ->
            new ArmaduraQuesoItem(new Item.Properties().m_41487_(1))
    );

    /**
     * The sword, tag, whistle and frying pan each chain m_41487_(1) and m_41486_(), while
     * ARMADURA_QUESO takes only the 1.
     */
    public static final RegistryObject<Item> LEGENDARY_CHEESE_SWORD = ITEMS.register("legendary_cheese_sword", () ->
            new Item(new Item.Properties().m_41487_(1).m_41486_())
    );

    public static final RegistryObject<Item> GUARDIAN_TAG = ITEMS.register("guardian_tag", () ->
            new GuardianTagItem(new Item.Properties().m_41487_(1).m_41486_())
    );

    public static final RegistryObject<Item> SPIKE_WHISTLE = ITEMS.register("spike_whistle", () ->
            new SpikeWhistleItem(new Item.Properties().m_41487_(1).m_41486_())
    );

    public static final RegistryObject<Item> GUARDIAN_BONE = ITEMS.register("guardian_bone", () ->
            new GuardianBoneItem(new Item.Properties().m_41487_(8))
    );

    /**
     * All four armor pieces share CheeseArmorMaterial.INSTANCE and differ only in ArmorItem.Type.
     * They use default Properties with no further calls.
     */
    public static final RegistryObject<Item> CHEESE_HELMET = ITEMS.register("cheese_helmet", () ->
            new ArmorItem(CheeseArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties())
    );

    public static final RegistryObject<Item> CHEESE_CHESTPLATE = ITEMS.register("cheese_chestplate", () ->
            new ArmorItem(CheeseArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Item.Properties())
    );

    public static final RegistryObject<Item> CHEESE_LEGGINGS = ITEMS.register("cheese_leggings", () ->
            new ArmorItem(CheeseArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS, new Item.Properties())
    );

    public static final RegistryObject<Item> CHEESE_BOOTS = ITEMS.register("cheese_boots", () ->
            new ArmorItem(CheeseArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties())
    );

    public static final RegistryObject<Item> TOM_FRYING_PAN = ITEMS.register("tom_frying_pan", () ->
            new Item(new Item.Properties().m_41487_(1).m_41486_())
    );

    /**
     * The private constructor keeps this class a holder for static registrations only.
     */
    private ModItems() {
    }

    /**
     * Takes the block's RegistryObject rather than a Block because the block may not exist yet
     * when these fields initialize. block.get() runs only inside the supplier, once the item
     * registry is being populated, which under Forge comes after block registration.
     */
    private static RegistryObject<Item> blockItem(String name, RegistryObject<? extends Block> block) {
        return ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
    }
}
