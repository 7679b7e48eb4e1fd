// Stand-in written for running this mod here; not the real game code.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

// The current language's translations (key -> text); the host fills it from the lang files.
public final class Language {
    private static final Map<String, String> TABLE = new HashMap<>();

    private Language() { }

    public static void set(Map<String, String> translations) {
        TABLE.clear();
        TABLE.putAll(translations);
    }

    // The game's own item and block names are not shipped here: "item.minecraft.oak_log" reads "Oak Log".
    public static String getOrDefault(String key) {
        if (TABLE.containsKey(key) || !key.matches("(item|block)\\.minecraft\\.[a-z_]+")) return TABLE.getOrDefault(key, key);
        StringBuilder name = new StringBuilder();
        for (String word : key.substring(key.lastIndexOf('.') + 1).split("_")) name.append(name.length() > 0 ? " " : "").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        return name.toString();
    }
}
