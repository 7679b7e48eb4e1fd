// Stand-in written for running this mod here; not the real game code.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    // Reads one space-free token.
    T parse(String token) throws CommandSyntaxException;
}
