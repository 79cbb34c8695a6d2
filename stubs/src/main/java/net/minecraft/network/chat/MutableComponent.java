// Stand-in for Minecraft's MutableComponent: a component that siblings can be appended to.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.locale.Language;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    @Override
    public String getString() {
        StringBuilder sb = new StringBuilder(text != null ? text : format(Language.getInstance().getOrDefault(key, key)));
        for (Component c : siblings) {
            sb.append(c.getString());
        }
        return sb.toString();
    }

    /** Fills %s, %n$s and %% the way the game's translations do. */
    private String format(String pattern) {
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= pattern.length()) {
                out.append(c);
                continue;
            }
            char d = pattern.charAt(i + 1);
            int end = i + 1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) {
                end++;
            }
            if (d == '%') {
                out.append('%');
                i++;
            } else if (d == 's') {
                out.append(arg(next++));
                i++;
            } else if (end > i + 1 && end + 1 < pattern.length() && pattern.charAt(end) == '$' && pattern.charAt(end + 1) == 's') {
                out.append(arg(Integer.parseInt(pattern.substring(i + 1, end)) - 1));
                i = end + 1;
            } else {
                // An unsupported specifier such as %d is copied as text; Minecraft instead shows
                // the whole translation unformatted.
                out.append(c);
            }
        }
        return out.toString();
    }

    private String arg(int index) {
        // An index past the arguments gives empty text here; in Minecraft it fails the format and
        // the translation is shown unfilled.
        if (index < 0 || index >= args.length) {
            return "";
        }
        return args[index] instanceof Component c ? c.getString() : String.valueOf(args[index]);
    }

    @Override
    public String toString() {
        return getString();
    }
}
