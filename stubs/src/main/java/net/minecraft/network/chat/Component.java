// Stand-in for Minecraft's chat Component: literal or translatable text with appended siblings.
package net.minecraft.network.chat;

public interface Component {
    /** The text as shown, translations resolved through the current Language. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
