// Stand-in for Minecraft's ClientLanguage: the client's Language, over the en_us files of the loaded mods.
package net.minecraft.client.resources.language;

import java.util.Map;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;

public class ClientLanguage extends Language {
    private final Map<String, String> storage;

    public ClientLanguage(Map<String, String> storage) {
        this.storage = storage;
    }

    @Override
    public String getOrDefault(String key, String fallback) {
        return storage.getOrDefault(key, fallback);
    }

    @Override
    public boolean has(String key) {
        return storage.containsKey(key);
    }

    public Component getComponent(String key) {
        return Component.literal(getOrDefault(key, key));
    }
}
