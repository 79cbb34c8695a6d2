// Stand-in for Minecraft's Language: translation lookup. The server's instance holds the en_us
// files of the vanilla stand-in and of every loaded mod; the client injects its ClientLanguage.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public abstract class Language {
    private static volatile Language instance;

    public static Language getInstance() {
        if (instance == null) {
            instance = new Default(loadEnUs(List.of("minecraft")));
        }
        return instance;
    }

    public static void inject(Language language) {
        instance = language;
    }

    /** Reads assets/<namespace>/lang/en_us.json of each namespace from the classpath. */
    public static Map<String, String> loadEnUs(List<String> namespaces) {
        Map<String, String> map = new HashMap<>();
        for (String ns : namespaces) {
            try (InputStream in = Language.class.getResourceAsStream("/assets/" + ns + "/lang/en_us.json")) {
                if (in == null) {
                    continue;
                }
                for (Entry<String, JsonElement> e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()) {
                    // Values are kept as written; Minecraft's loader rewrites %d and %f style
                    // placeholders to %s.
                    map.put(e.getKey(), e.getValue().getAsString());
                }
            } catch (Exception e) {
                // A bad file throws here; Minecraft logs the error and goes on.
                throw new IllegalStateException("Cannot read the " + ns + " language file", e);
            }
        }
        return map;
    }

    public String getOrDefault(String key) {
        return getOrDefault(key, key);
    }

    public abstract String getOrDefault(String key, String fallback);

    public abstract boolean has(String key);

    /** A language over a fixed map of translations. */
    public static class Default extends Language {
        private final Map<String, String> storage;

        public Default(Map<String, String> storage) {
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
    }
}
