/*
 * Checks the mod's data beyond plain play: translation coverage, where the mouse hideout feature
 * can be placed, and Jerry's saved state across a reload. The translation test builds a sorted key
 * set from string literals in the source tree, item description ids and entity ids, then looks up
 * each key as a quoted JSON key in both language files. The hideout test calls the registered
 * feature directly and inspects the blocks it leaves. The reload test compares Jerry's pose,
 * owner, hunger and fatigue before and after.
 */
package com.beldeza.tomjerrycursed;

import static com.beldeza.tomjerrycursed.TestGame.first;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.beldeza.tomjerrycursed.block.ModBlocks;
import com.beldeza.tomjerrycursed.entity.JerryAmigoEntity;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;
import standin.Console;
import standin.Game;
import standin.ModLoader;

class ModDataTest {
    private static final String MOD = "tomjerrycursed";

    @Test
    void bothLanguageFilesHaveEveryKeyTheCodeProduces() throws IOException {
        ModLoader.load();
        TreeSet<String> keys = new TreeSet<>();
        String table = Files.readString(Path.of("src/main/java/com/beldeza/tomjerrycursed/localization/LocalizedComponents.java"));
        // Keys in LocalizedComponents are written without the mod prefix, so it is added on the
        // next line. A literal such as message.a becomes tomjerrycursed.message.a.
        Matcher tableKey = Pattern.compile("\"((?:message|screen|ui|argument)\\.[a-z0-9_.]+)\"").matcher(table);
        while (tableKey.find()) keys.add(MOD + "." + tableKey.group(1));
        try (Stream<Path> sources = Files.walk(Path.of("src/main/java"))) {
            for (Path source : sources.filter(path -> path.toString().endsWith(".java")).toList()) {
                // Other sources already carry the prefix inside the key, as in
                // menu.tomjerrycursed.…, so these matches are added as found.
                Matcher direct = Pattern.compile("\"((?:menu|screen|tooltip)\\." + MOD + "\\.[a-z0-9_.]+)\"").matcher(Files.readString(source));
                while (direct.find()) keys.add(direct.group(1));
            }
        }
        ForgeRegistries.ITEMS.getKeys().stream().filter(id -> id.m_135827_().equals(MOD))
                .forEach(id -> keys.add(ForgeRegistries.ITEMS.getValue(id).descriptionId()));
        // Entity keys are built as entity.tomjerrycursed. followed by the id's path.
        for (ResourceLocation id : ForgeRegistries.ENTITY_TYPES.getKeys()) if (id.m_135827_().equals(MOD)) keys.add("entity." + MOD + "." + id.m_135815_());
        // Fails unless the scan finds more than 150 keys, so a scan that matched nothing cannot
        // pass.
        assertTrue(keys.size() > 150);
        for (String code : List.of("es_es", "en_us")) {
            String file = Files.readString(Path.of("src/main/resources/assets/" + MOD + "/lang/" + code + ".json"));
            // This is a substring test for "key": against the raw JSON text; the file is not
            // parsed. The missing list keeps the TreeSet's sorted order and is shown on failure
            // along with the language code.
            List<String> missing = new ArrayList<>(keys.stream().filter(key -> !file.contains("\"" + key + "\":")).toList());
            assertEquals(List.of(), missing, code);
        }
    }

    @Test
    void theMouseHideoutIsBuiltAgainstAHillsideAndNotOnFlatGround() {
        Game.join();
        @SuppressWarnings("unchecked")
        Feature<NoneFeatureConfiguration> hideout = (Feature<NoneFeatureConfiguration>) ForgeRegistries.FEATURES.getValue(new ResourceLocation(MOD, "mouse_hideout"));
        // On the flat ground at the origin, all 50 attempts must fail.
        assertFalse(IntStream.range(0, 50).anyMatch(chunk -> place(hideout, new BlockPos(0, 64, 0))));
        // Builds a stone hill at x 10..20, y 64..72, z -5..5 beside the flat ground.
        for (int x = 10; x <= 20; x++)
            for (int y = 64; y <= 72; y++)
                for (int z = -5; z <= 5; z++) Game.level.m_7731_(new BlockPos(x, y, z), Blocks.STONE.m_49966_(), 3);
        // Each run tries 24 random spots around the origin, as world generation does per chunk.
        assertTrue(IntStream.range(0, 50).anyMatch(chunk -> place(hideout, new BlockPos(9, 72, 0))));
        // Cheese bricks must appear somewhere in the box x 0..40, y 50..80, z -20..20.
        assertTrue(BlockPos.m_121921_(new AABB(0, 50, -20, 40, 80, 20))
                .anyMatch(pos -> Game.level.m_8055_(pos).m_60713_(ModBlocks.CHEESE_BRICKS.get())));
        // The lantern hangs over the tunnel's opening into the room.
        BlockPos lantern = BlockPos.m_121921_(new AABB(0, 50, -20, 40, 80, 20))
                .filter(pos -> Game.level.m_8055_(pos).m_60713_(Blocks.f_50681_)).findFirst().orElseThrow();
        // m_60795_ must hold for the block just below the lantern.
        assertTrue(Game.level.m_8055_(lantern.m_7495_()).m_60795_());
    }

    private static boolean place(Feature<NoneFeatureConfiguration> feature, BlockPos origin) {
        // Returns whether the feature reports that it placed something at this origin.
        return feature.m_142674_(new FeaturePlaceContext<>(Game.level, RandomSource.m_216327_(), origin, NoneFeatureConfiguration.f_67816_));
    }

    @Test
    void jerrysSavedStateLoadsBack() {
        Game.join();
        // 1200 ticks let Jerry build up fatigue, which must be above zero before the reload.
        for (int tick = 0; tick < 1200; tick++) Game.tick();
        JerryAmigoEntity jerry = first(JerryAmigoEntity.class);
        jerry.m_6071_(Game.player, InteractionHand.MAIN_HAND);
        int hunger = jerry.getHungerValue(), fatigue = jerry.getFatigueValue();
        assertTrue(fatigue > 0);
        // reload replaces the entity, so loaded must be a different object that still sits,
        // satisfies m_21830_ for the player, and keeps the same hunger and fatigue.
        Console.run("reload");
        JerryAmigoEntity loaded = first(JerryAmigoEntity.class);
        assertTrue(loaded != jerry && loaded.isSittingPose() && loaded.m_21830_(Game.player));
        assertEquals(List.of(hunger, fatigue), List.of(loaded.getHungerValue(), loaded.getFatigueValue()));
    }
}
