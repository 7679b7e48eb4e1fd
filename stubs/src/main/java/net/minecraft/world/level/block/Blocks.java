// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockBehaviour.Properties;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraftforge.registries.ForgeRegistries;

// The vanilla blocks the mod names and the terrain is made of, registered under their vanilla ids.
public final class Blocks {
    public static final Block f_50016_ = register("air", new Block(air()));
    public static final Block STONE = register("stone", new Block(props(1.5F, 6.0F)));
    /**
     * The game's grass block, leaves and log carry snowy, leaf distance and persistence, and axis
     * states; here they are plain blocks with one default state.
     */
    public static final Block GRASS_BLOCK = register("grass_block", new Block(props(0.6F, 0.6F)));
    public static final Block DIRT = register("dirt", new Block(props(0.5F, 0.5F)));
    public static final Block f_50752_ = register("bedrock", new Block(props(-1.0F, 3600000.0F)));
    public static final Block f_50058_ = register("glass", new GlassBlock(props(0.3F, 0.3F).m_60918_(SoundType.f_56744_).m_60955_()));
    public static final Block f_50154_ = register("oak_door", new DoorBlock(props(3.0F, 3.0F).m_60955_(), BlockSetType.f_271198_));
    public static final Block f_50216_ = register("oak_trapdoor", new TrapDoorBlock(props(3.0F, 3.0F).m_60955_(), BlockSetType.f_271198_));
    public static final Block f_50494_ = register("yellow_concrete", new Block(props(1.8F, 1.8F)));
    public static final Block f_50681_ = register("lantern", new Block(partial(props(3.5F, 3.5F)).m_60955_()));
    public static final Block f_50450_ = register("magma_block", new Block(props(0.5F, 0.5F)));
    public static final Block f_50128_ = register("cactus", new Block(partial(props(0.4F, 0.4F))));
    public static final Block f_50683_ = register("campfire", new Block(partial(props(2.0F, 2.0F)).m_60955_()));
    public static final Block f_50684_ = register("soul_campfire", new Block(partial(props(2.0F, 2.0F)).m_60955_()));
    /**
     * Powder snow never collides here; the game gives it a collision shape for entities that can
     * walk on it, such as those in leather boots, and for fast falls.
     */
    public static final Block f_152499_ = register("powder_snow", new Block(passable(props(0.25F, 0.25F))));
    public static final Block f_50183_ = register("iron_bars", new IronBarsBlock(props(5.0F, 6.0F).m_60955_()));
    public static final Block f_50033_ = register("cobweb", new Block(passable(props(4.0F, 4.0F)).m_60955_()));
    public static final Block OAK_LEAVES = register("oak_leaves", new Block(props(0.2F, 0.2F).m_60955_()));
    public static final Block OAK_LOG = register("oak_log", new Block(props(2.0F, 2.0F)));

    static {
        Block.addToTag(BlockTags.f_13049_, "minecraft:glass");
        Block.addToTag(BlockTags.f_144280_, "minecraft:oak_door", "minecraft:oak_trapdoor", "minecraft:campfire", "minecraft:soul_campfire", "minecraft:oak_log");
        Block.addToTag(BlockTags.f_13035_, "minecraft:oak_leaves");
        Block.addToTag(BlockTags.f_13106_, "minecraft:oak_log");
        Block.addToTag(BlockTags.f_144283_, "minecraft:grass_block", "minecraft:dirt", "minecraft:powder_snow");
    }

    private Blocks() {
    }

    static void bootstrap() {
    }

    private static Block register(String name, Block block) {
        ForgeRegistries.BLOCKS.register(new ResourceLocation("minecraft", name), block);
        return block;
    }

    private static Properties props(float destroyTime, float explosionResistance) { return new Properties().m_60913_(destroyTime, explosionResistance); }

    private static Properties partial(Properties p) { p.fullCube = false; return p; }

    private static Properties passable(Properties p) { p.hasCollision = false; p.fullCube = false; return p; }

    private static Properties air() {
        Properties p = passable(props(0.0F, 0.0F));
        p.isAir = true;
        p.canOcclude = false;
        return p;
    }
}
