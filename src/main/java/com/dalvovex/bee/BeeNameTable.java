/*
 * Maps productivebees entity translation keys to display names and records which keys override
 * official translations. update rebuilds both tables from scratch: override blueprints are
 * registered under their target, then new-bee blueprints under their id. Readers call resolve, or
 * lookup, isForced and prettify, and pass a predicate that reports whether an official translation
 * exists. Both tables are built in local collections and published as immutable copies in volatile
 * fields.
 */
package com.dalvovex.bee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * 「bee_type id / 翻译键 → 显示名称」表，由自建蜂与覆写蜂蓝图的名称生成。
 */
public final class BeeNameTable {
    private BeeNameTable() {}

    /**
     * Both fields start empty, so lookup returns null and isForced returns false before the first
     * update.
     */
    private static volatile Map<String, String> names = Map.of();
    private static volatile Set<String> forced = Set.of();

    /**
     * 用「创建新蜂」(defs) 与「覆写蜜蜂」(overrides) 两组蓝图重建该表。
     * <p>覆写项的名称注册到其目标 bee_type 的各翻译键下；有名称的覆写目标同时记入
     * {@link #forced}，使其名称即便存在官方翻译也生效。
     * <p>defs 在覆写之后登记，键相同时 defs 的名称会覆盖覆写项的名称。
     */
    public static void update(Collection<BeeDefinition> defs, Collection<BeeDefinition> overrides) {
        // Built locally and assigned only at the end, so readers keep the previous table until the
        // new one is complete.
        Map<String, String> map = new HashMap<>();
        Set<String> forcedKeys = new HashSet<>();
        for (BeeDefinition def : overrides) {
            // register skips a blank name, and the check below skips its forced keys, so a blank
            // override adds neither.
            register(map, def.target(), def.displayName());
            // 仅「确有名称」的覆写才强制：名称留空视为不改名。
            if (def.displayName() != null && !def.displayName().isBlank()) {
                // Uses the same keysOf variants that register wrote, so every key holding the
                // override's name is also forced.
                forcedKeys.addAll(keysOf(def.target()));
            }
        }
        for (BeeDefinition def : defs) {
            // def.id() is the unqualified id, so id "ruby" fills entity.productivebees.ruby,
            // ruby_bee and ruby_bee_bee.
            register(map, def.id(), def.displayName());
        }
        names = Map.copyOf(map);
        forced = Set.copyOf(forcedKeys);
    }

    /** 只有创建新蜂的蓝图（无覆写）。 */
    public static void update(Collection<BeeDefinition> defs) {
        update(defs, List.of());
    }

    /**
     * 把一个 bee_type id 解析成其全部翻译键变体（覆盖「有无 _bee 后缀」两种写法）：
     * 去掉命名空间、路径前缀与 .json 后缀后，登记去掉 _bee 的形态与原形态，各自再加一份 +_bee。
     */
    private static List<String> keysOf(String id) {
        // A null id yields no keys, which makes register add nothing for it.
        if (id == null) return List.of();
        String path = id;
        int colon = path.indexOf(':');
        if (colon >= 0) path = path.substring(colon + 1);
        int slash = path.lastIndexOf('/');
        if (slash >= 0) path = path.substring(slash + 1);
        if (path.endsWith(".json")) path = path.substring(0, path.length() - 5);
        // For "productivebees:iron_bee", path is "iron_bee" and base is "iron", giving the keys
        // iron, iron_bee, iron_bee and iron_bee_bee. Duplicate keys are harmless for both the map
        // and the set.
        String base = path.replace("_bee", "");
        List<String> keys = new ArrayList<>();
        keys.add("entity.productivebees." + base);
        keys.add("entity.productivebees." + base + "_bee");
        keys.add("entity.productivebees." + path);
        keys.add("entity.productivebees." + path + "_bee");
        return keys;
    }

    private static void register(Map<String, String> map, String id, String displayName) {
        // A null or blank name adds no entry, so the official translation or the prettified key is
        // used instead.
        if (id == null || displayName == null || displayName.isBlank()) return;
        for (String key : keysOf(id)) map.put(key, displayName);
    }

    /** 按翻译键查名称；没有则返回 null。 */
    public static String lookup(String key) {
        return key == null ? null : names.get(key);
    }

    /**
     * 该翻译键是否属于「覆写了名称」的蜜蜂——即便存在官方翻译，也用名称表里的名称。
     */
    public static boolean isForced(String key) {
        return key != null && forced.contains(key);
    }

    /**
     * 当某蜂的 {@code entity.productivebees.<名>} 键没有官方翻译时，把它
     * 美化成可读英文名（按 _ . - / 分词、每词首字母大写，去掉尾随 _bee）。
     * <b>仅在该键没有官方翻译时才生成</b>，保证绝不盖过真名。
     *
     * @param key   待解析的翻译键
     * @param hasOfficialTranslation 判断该键是否已有官方翻译
     * @return 美化后的名字；非蜂键 或 已有官方翻译 时返回 null
     */
    public static String prettify(String key, Predicate<String> hasOfficialTranslation) {
        // Keys outside entity.productivebees. return null, so callers fall back to normal
        // translation.
        if (key == null || !key.startsWith("entity.productivebees.")) return null;
        if (hasOfficialTranslation.test(key)) return null; // 有官方翻译就不碰
        String path = key.substring("entity.productivebees.".length());
        if (path.endsWith("_bee")) path = path.substring(0, path.length() - 4);
        StringBuilder out = new StringBuilder();
        // Splitting on underscore, dot, hyphen and slash, "entity.productivebees.lapis_lazuli_bee"
        // becomes "Lapis Lazuli". Empty pieces from consecutive separators are skipped.
        for (String part : path.split("[_.\\-/]")) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            // Only the first character of each word is upper-cased; the rest keep their original
            // case.
            out.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        return out.length() == 0 ? null : out.toString();
    }

    /**
     * 解析一个蜜蜂翻译键的最终显示名，按优先级：
     * <ol>
     *   <li>名称表里有名称，且该键被覆写强制或没有官方翻译——用该名称。</li>
     *   <li>否则交给 {@link #prettify}：有官方翻译时返回 null，留给官方翻译渲染；
     *       没有时返回美化后的键。</li>
     * </ol>
     */
    public static String resolve(String key, Predicate<String> hasOfficialTranslation) {
        String custom = lookup(key);
        // A forced key uses the custom name even when an official translation exists. An unforced
        // key uses it only when there is none.
        if (custom != null && (isForced(key) || !hasOfficialTranslation.test(key))) return custom;
        return prettify(key, hasOfficialTranslation);
    }
}
