/*
 * Looks up the mod's own English texts from en_us.json on the classpath, reading the file once on
 * the first lookup into a map from key to string, without going through the game's language
 * system. s fills in format arguments and falls back to the key itself when the key is absent, and
 * c wraps the same string in a literal chat Component. Loading never throws, so a missing or
 * unparseable file leaves an empty map and each lookup returns its key.
 */
package com.dalvovex.i18n;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

import net.minecraft.network.chat.Component;

/**
 * 模组自带文案：只读 classpath 上的 en_us.json，不依赖游戏语言系统。
 * DalvoVexConfig 在类初始化时就会调用，所以这里只碰资源文件。
 */
public final class Tr {
    /**
     * The leading slash makes getResourceAsStream resolve the path from the classpath root rather
     * than from this class's package.
     */
    private static final String PATH = "/assets/dalvovex/lang/en_us.json";

    /** 首次使用时读入，之后不再读。 */
    private static Map<String, String> texts;

    private Tr() {
    }

    /** key 对应的文本；有参数时按 String.format 填入。缺 key 返回 key 本身。 */
    public static String s(String key, Object... args) {
        // Every lookup goes through texts(), so the first call of s or c triggers the one-time
        // load.
        String text = texts().get(key);
        if (text == null) {
            return key;
        }
        // Without arguments the text is returned untouched, so a literal percent sign is not read
        // as a format directive: a text of "100%" stays "100%".
        if (args == null || args.length == 0) {
            return text;
        }
        try {
            // With a text such as Saved "%s" and the argument Sun Bee, this gives Saved "Sun Bee".
            return String.format(text, args);
        } catch (IllegalFormatException e) {
            return text; // 格式串写坏时原样返回，不让界面崩
        }
    }

    public static Component c(String key, Object... args) {
        // The component is literal, not translatable, so the client shows this English string as
        // it is.
        return Component.literal(s(key, args));
    }

    /**
     * Synchronized so that two first callers cannot both run load and assign the map.
     */
    private static synchronized Map<String, String> texts() {
        if (texts == null) {
            texts = load();
        }
        return texts;
    }

    private static Map<String, String> load() {
        Map<String, String> map = new HashMap<>();
        // The inner reader and this stream are both closed by their try blocks, whether parsing
        // succeeds or throws.
        try (InputStream in = Tr.class.getResourceAsStream(PATH)) {
            if (in == null) {
                return map; // 找不到文件：全部回退成 key
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                JsonElement root = JsonParser.parseReader(reader);
                // Only a top-level object is read; nested objects, arrays and JSON nulls are
                // skipped, and numbers or booleans are kept in their string form.
                if (root.isJsonObject()) {
                    for (Map.Entry<String, JsonElement> e : root.getAsJsonObject().entrySet()) {
                        if (e.getValue().isJsonPrimitive()) {
                            map.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // 读坏了也不抛：调用方可能正在类初始化
        }
        return map;
    }
}
