// Stand-in for Minecraft's Font: the game's text metrics, 6 px a character.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public class Font {
    public int width(String text) {
        return text == null ? 0 : 6 * text.codePointCount(0, text.length());
    }

    public int width(Component text) {
        return width(text.getString());
    }
}
