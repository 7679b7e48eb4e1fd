// Stand-in written for running this mod here; not the real game code.
package net.minecraft.world.level.block;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

public class Block extends BlockBehaviour implements ItemLike {
    // Block ids per tag: from data/<ns>/tags/blocks/<path>.json on the class path, plus members added in code.
    private static final Map<TagKey<Block>, Set<String>> TAGS = new HashMap<>();
    private static final Pattern TAG_ENTRY = Pattern.compile("\"(#?[a-z0-9_.-]+:[a-z0-9_./-]+)\"");
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();

    public Block(BlockBehaviour.Properties properties) { super(properties); }

    protected static BlockBehaviour.Properties partial(BlockBehaviour.Properties properties) {
        properties.fullCube = false;
        return properties;
    }

    protected <T extends Comparable<T>> void define(Property<T> property, T defaultValue) { defaults.put(property, defaultValue); }

    public final BlockState m_49966_() { return stateFor(defaults); }

    public BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        return states.computeIfAbsent(new LinkedHashMap<>(values), v -> new BlockState(this, v));
    }

    /**
     * A block with no BlockItem gives null here, where the game gives the air item.
     */
    @Override public Item m_5456_() { return Item.BY_BLOCK.get(this); }

    public String descriptionId() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
    }

    @Override public String toString() {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }

    public static boolean isInTag(Block block, TagKey<Block> tag) {
        Blocks.bootstrap();
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        return id != null && tagIds(tag).contains(id.toString());
    }

    static void addToTag(TagKey<Block> tag, String... ids) { tagIds(tag).addAll(Set.of(ids)); }

    private static Set<String> tagIds(TagKey<Block> tag) {
        Set<String> ids = TAGS.get(tag);
        if (ids != null) return ids;
        ids = new HashSet<>();
        TAGS.put(tag, ids);
        ResourceLocation loc = tag.location();
        String path = "data/" + loc.m_135827_() + "/tags/blocks/" + loc.m_135815_() + ".json";
        try (InputStream in = Block.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return ids;
            Matcher m = TAG_ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (m.find()) {
                String entry = m.group(1);
                if (entry.startsWith("#")) ids.addAll(tagIds(TagKey.m_203882_(tag.registry(), new ResourceLocation(entry.substring(1)))));
                else ids.add(entry);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return ids;
    }
}
