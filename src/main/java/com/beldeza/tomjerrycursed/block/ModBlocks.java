/*
 * Declares the mod's cheese-themed blocks in a deferred register that the mod constructor attaches
 * to the event bus, so each supplier runs only when the registry is filled. The four plain blocks
 * start from the shared cheeseProperties base and either override its two float values or add one
 * more call. The glass and door blocks instead copy the properties of other vanilla blocks.
 */
package com.beldeza.tomjerrycursed.block;

import com.beldeza.tomjerrycursed.TomJerryCursed;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.GlassBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModBlocks {
    public static final DeferredRegister<Block> BLOCKS =
        DeferredRegister.create(ForgeRegistries.BLOCKS, TomJerryCursed.MOD_ID);

    public static final RegistryObject<Block> CHEESE_BLOCK = BLOCKS.register(
        "cheese_block",
        () -> new Block(cheeseProperties())
    );

    public static final RegistryObject<Block> CHEESE_BRICKS = BLOCKS.register(
        "cheese_bricks",
        () -> new Block(cheeseProperties().m_60913_(3.5F, 12.0F))
    );

    public static final RegistryObject<Block> AGED_CHEESE_BLOCK = BLOCKS.register(
        "aged_cheese_block",
        () -> new Block(cheeseProperties().m_60913_(4.5F, 16.0F))
    );

    public static final RegistryObject<Block> GIANT_CHEESE = BLOCKS.register(
        "giant_cheese",
        () -> new Block(cheeseProperties().m_60955_())
    );

    public static final RegistryObject<Block> CHEESE_GLASS = BLOCKS.register(
        "cheese_glass",
        () -> new GlassBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50058_)
            .m_60913_(1.5F, 8.0F)
            .m_60918_(SoundType.f_56744_)
            .m_60955_())
    );

    public static final RegistryObject<Block> CHEESE_DOOR = BLOCKS.register(
        "cheese_door",
        () -> new DoorBlock(BlockBehaviour.Properties.m_60926_(Blocks.f_50154_)
            .m_60913_(3.5F, 12.0F)
            .m_60955_(), BlockSetType.f_271198_)
    );

    /**
     * Each call builds a new Properties object copied from a vanilla block, with the values 3.0F
     * and 10.0F and a sound type. Callers chain further calls onto their own copy, so bricks end
     * at 3.5F/12.0F and aged cheese at 4.5F/16.0F without changing the base used by other blocks.
     */
    private static BlockBehaviour.Properties cheeseProperties() {
        return BlockBehaviour.Properties.m_60926_(Blocks.f_50494_)
            .m_60913_(3.0F, 10.0F)
            .m_60918_(SoundType.f_56745_);
    }

    private ModBlocks() {
    }
}
