package com.beldeza.tomjerrycursed;

import net.minecraft.world.entity.Entity;
import standin.Console;
import standin.Game;

// The tests' shortcuts into the stand-in game: the first entity of a type, console lines in order.
public final class TestGame {
    private TestGame() {
    }

    public static <T extends Entity> T first(Class<T> type) {
        // Throws when no such entity exists, unlike the test helpers that return null.
        return Game.entities().stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    public static void run(String... lines) {
        // Runs the lines one at a time, in the order given.
        for (String line : lines) Console.run(line);
    }
}
