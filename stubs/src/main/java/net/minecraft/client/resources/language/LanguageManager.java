// Stand-in for Minecraft's LanguageManager: the selected language (en_us).
package net.minecraft.client.resources.language;

public class LanguageManager {
    public String getSelected() {
        return "en_us";
    }
}
