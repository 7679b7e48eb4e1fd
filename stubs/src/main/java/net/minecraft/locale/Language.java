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

    public static String getOrDefault(String key) { return TABLE.getOrDefault(key, key); }
}
