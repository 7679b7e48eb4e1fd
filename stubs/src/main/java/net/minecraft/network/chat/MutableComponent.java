// Stand-in written for running this mod here; not the real game code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

// Literal text or a translation key with arguments, a style and appended siblings.
public class MutableComponent implements Component {
    private final String text, key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> style = EnumSet.noneOf(ChatFormatting.class);

    MutableComponent(String text, String key, Object[] args) { this.text = text; this.key = key; this.args = args; }

    public MutableComponent m_130940_(ChatFormatting format) {
        if (format == ChatFormatting.RESET) style.clear();
        else {
            if (format.ordinal() < ChatFormatting.OBFUSCATED.ordinal()) style.removeIf(f -> f.ordinal() < ChatFormatting.OBFUSCATED.ordinal());
            style.add(format);
        }
        return this;
    }

    public MutableComponent m_7220_(Component sibling) { siblings.add(sibling); return this; }

    public Set<ChatFormatting> getFormats() { return style; }

    @Override public String getString() {
        StringBuilder sb = new StringBuilder(key == null ? text : format(Language.getOrDefault(key)));
        for (Component sibling : siblings) sb.append(sibling.getString());
        return sb.toString();
    }

    // Fills %s (in order), %N$s (by position) and %% in a translation.
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) { out.append(c); continue; }
            char d = pattern.charAt(i + 1);
            if (d == '%') { out.append('%'); i++; continue; }
            if (d == 's') { out.append(arg(next++)); i++; continue; }
            // A % not followed by s, %% or N$s stays literal here; the game would instead show the
            // whole translation unformatted.
            int j = i + 1;
            while (j < pattern.length() && Character.isDigit(pattern.charAt(j))) j++;
            if (j > i + 1 && j + 1 < pattern.length() && pattern.charAt(j) == '$' && pattern.charAt(j + 1) == 's') {
                out.append(arg(Integer.parseInt(pattern.substring(i + 1, j)) - 1));
                i = j + 1;
            } else out.append(c);
        }
        return out.toString();
    }

    private String arg(int index) {
        // An index with no argument gives an empty string here; the game instead shows the whole
        // translation unformatted.
        if (index < 0 || index >= args.length) return "";
        Object a = args[index];
        return a instanceof Component c ? c.getString() : String.valueOf(a);
    }
}
