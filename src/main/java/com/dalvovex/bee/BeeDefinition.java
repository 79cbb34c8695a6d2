/*
 * Holds one bee blueprint, used both for a new dalvovex bee and, with override set, for changing
 * an existing productivebees bee. It serialises two ways. toStoreJson and fromStoreJson round-trip
 * every component for the mod's own storage, with string forms through Gson. The to*Json methods
 * build productivebees datapack JSON: the bee type, the advanced beehive produce recipe, the
 * centrifuge recipe, and conversion or breeding recipes. Every datapack object names the bee by
 * qualifiedId(). The produce, conversion and breeding recipes carry a bee_exists condition; the
 * bee type and centrifuge recipe do not.
 */
package com.dalvovex.bee;

import com.dalvovex.DalvoVex;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个自定义蜜蜂的完整定义。
 * 模组内部以此为单一数据源，
 * 并派生出写入 PB 数据包的 bee_types / 配方 JSON。
 */
public record BeeDefinition(
        String id,
        String displayName,
        String primaryColor,
        String secondaryColor,
        String tertiaryColor,
        String particleColor,
        double size,
        FlowerRef flower,
        List<ProductEntry> products,
        boolean createComb,
        boolean vanillaTexture,
        AcquireMode acquireMode,
        String acquireItem,     // CONVERSION：材料物品
        String acquireSource,   // CONVERSION：源蜂；BREEDING：parent1
        String acquireParent2,  // BREEDING：parent2（技术名）
        boolean override,       // 覆写 PB 已有蜂的属性
        String target,          // 被覆写蜂的技术名
        List<String> keepResults// 保留的原产物
) {
    /**
     * Returns the same value as the override() accessor.
     */
    public boolean isOverride() { return override; }
    /** 花的引用种类，直接对应 PB 的 Optional 字段。 */
    public enum FlowerKind {
        /**
         * pbField is the bee-type JSON key that toBeeTypeJson writes the flower id under, so each
         * blueprint sets exactly one of the three keys.
         */
        BLOCK("flowerBlock"), ITEM("flowerItem"), TAG("flowerTag");

        public final String pbField;

        FlowerKind(String pbField) {
            this.pbField = pbField;
        }
    }

    /** 获取方式：NONE=无配方；CONVERSION=材料转换(bee_conversion)；BREEDING=指定亲本繁殖(bee_breeding)。 */
    public enum AcquireMode { NONE, CONVERSION, BREEDING }

    /**
     * id is read according to kind: a block id, an item id or a tag id.
     */
    public record FlowerRef(FlowerKind kind, String id) {}

    /**
     * count becomes both min and max in recipes, so the yield is fixed. Count and chance are
     * clamped on output. For example, ("minecraft:iron_ingot", 0, 1.5f) is written as min 1, max
     * 1, chance 1.0.
     */
    public record ProductEntry(String item, int count, float chance) {}

    /**
     * GSON pretty-prints stored JSON and is exposed through gson(). COMPACT is only used for
     * parsing, where formatting has no effect.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Gson COMPACT = new Gson();

    /** 格式化输出的 Gson。 */
    public static Gson gson() {
        return GSON;
    }

    /** 新建一个默认模板（蒲公英、1 个蜜脾），仅指定 id 与显示名。 */
    public static BeeDefinition createDefault(String id, String displayName) {
        // products and keepResults are mutable ArrayLists rather than List.of, so a caller can
        // edit them on the new record.
        return new BeeDefinition(
                id,
                displayName,
                "#f7d24a", // 默认黄色主色
                "#8a5a1c", // 默认深棕次色
                "#f7d24a", // 第三色：默认与主色一致
                "#f7d24a", // 粒子颜色：默认与主色一致
                0.7, // 默认体型
                new FlowerRef(FlowerKind.BLOCK, "minecraft:dandelion"),
                new ArrayList<>(List.of(new ProductEntry("minecraft:honeycomb", 1, 1.0f))),
                true,
                false, // 默认不启用原版蜜蜂纹理
                AcquireMode.NONE,
                "",
                "productivebees:iron",     // 转换源默认为 PB 铁蜂
                "productivebees:iron",     // 繁殖亲本默认为 PB 铁蜂
                false,                     // 非覆写蓝图
                "",
                new ArrayList<>());
    }

    /**
     * 为 PB 已有的蜂创建一条【覆写】蓝图：id 与 target 均为目标蜂，
     * 产物为空，其余属性取默认值。
     */
    public static BeeDefinition createOverride(String target, String displayName) {
        // In an override, id equals target, products start empty, and createComb and override are
        // true.
        return new BeeDefinition(
                target,
                displayName,
                "#f7d24a",
                "#8a5a1c",
                "#f7d24a",
                "#f7d24a",
                0.7,
                new FlowerRef(FlowerKind.BLOCK, "minecraft:dandelion"),
                new ArrayList<>(),
                true,  // 默认生成蜂巢
                false,
                AcquireMode.NONE,
                "",
                "productivebees:iron",
                "productivebees:iron",
                true,
                target,
                new ArrayList<>());
    }

    /** 写入模组自己的存储的格式——名称等仅模组自用。 */
    // ---------- 存储序列化（模组内部存储 JSON，区别于下面写入数据包的 *Json） ----------

    public JsonObject toStoreJson() {
        // Every component is written, including acquire fields unused by the current mode, so
        // fromStoreJson can restore all of them. The enums are stored by name().
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("displayName", displayName);
        o.addProperty("primaryColor", primaryColor);
        o.addProperty("secondaryColor", secondaryColor);
        o.addProperty("tertiaryColor", tertiaryColor);
        o.addProperty("particleColor", particleColor);
        o.addProperty("size", size);
        JsonObject f = new JsonObject();
        f.addProperty("kind", flower.kind().name());
        f.addProperty("id", flower.id());
        o.add("flower", f);
        JsonArray productArray = new JsonArray();
        for (ProductEntry p : products) {
            JsonObject po = new JsonObject();
            po.addProperty("item", p.item());
            po.addProperty("count", p.count());
            po.addProperty("chance", p.chance());
            productArray.add(po);
        }
        o.add("products", productArray);
        o.addProperty("createComb", createComb);
        o.addProperty("vanillaTexture", vanillaTexture);
        o.addProperty("acquireMode", acquireMode.name());
        o.addProperty("acquireItem", acquireItem);
        o.addProperty("acquireSource", acquireSource);
        o.addProperty("acquireParent2", acquireParent2);
        o.addProperty("override", override);
        o.addProperty("target", target);
        JsonArray keep = new JsonArray();
        for (String raw : keepResults) {
            keep.add(raw);
        }
        o.add("keepResults", keep);
        return o;
    }

    /**
     * Only "id" is required; a missing id throws. Other missing keys take createDefault's values,
     * except products, which become an empty list rather than one honeycomb, and acquireSource
     * and acquireParent2, which become "" here rather than "productivebees:iron".
     */
    public static BeeDefinition fromStoreJson(JsonObject o) {
        // Each product needs an "item" key, and a missing one throws. count defaults to 1 and
        // chance defaults to 1.0.
        List<ProductEntry> products = new ArrayList<>();
        if (o.has("products")) {
            for (JsonElement e : o.getAsJsonArray("products")) {
                JsonObject p = e.getAsJsonObject();
                products.add(new ProductEntry(
                        p.get("item").getAsString(),
                        p.has("count") ? p.get("count").getAsInt() : 1,
                        p.has("chance") ? p.get("chance").getAsFloat() : 1f));
            }
        }
        FlowerRef flower = new FlowerRef(FlowerKind.BLOCK, "minecraft:dandelion");
        if (o.has("flower")) {
            JsonObject f = o.getAsJsonObject("flower");
            // kind must match an enum constant name exactly; an unknown kind throws
            // IllegalArgumentException here, unlike acquireMode. A missing flower object keeps the
            // dandelion block.
            flower = new FlowerRef(FlowerKind.valueOf(f.get("kind").getAsString()), f.get("id").getAsString());
        }
        AcquireMode mode = AcquireMode.NONE;
        if (o.has("acquireMode")) {
            // An unrecognised acquireMode string falls back to NONE without error.
            try { mode = AcquireMode.valueOf(o.get("acquireMode").getAsString()); } catch (IllegalArgumentException ignored) {}
        }
        // displayName falls back to the id. createComb is true unless stored as false,
        // vanillaTexture is false unless stored as true, and override is false unless stored as
        // true.
        return new BeeDefinition(
                o.get("id").getAsString(),
                o.has("displayName") ? o.get("displayName").getAsString() : o.get("id").getAsString(),
                str(o, "primaryColor", "#f7d24a"),
                str(o, "secondaryColor", "#8a5a1c"),
                // 缺省字段按默认值回退
                str(o, "tertiaryColor", "#f7d24a"),
                str(o, "particleColor", "#f7d24a"),
                o.has("size") ? o.get("size").getAsDouble() : 0.7,
                flower,
                products,
                !o.has("createComb") || o.get("createComb").getAsBoolean(),
                o.has("vanillaTexture") && o.get("vanillaTexture").getAsBoolean(),
                mode,
                str(o, "acquireItem", ""),
                str(o, "acquireSource", ""),
                str(o, "acquireParent2", ""),
                o.has("override") && o.get("override").getAsBoolean(),
                str(o, "target", ""),
                readKeepResults(o));
    }

    /**
     * A missing keepResults key gives an empty list.
     */
    private static List<String> readKeepResults(JsonObject o) {
        List<String> out = new ArrayList<>();
        if (o.has("keepResults")) {
            for (JsonElement e : o.getAsJsonArray("keepResults")) out.add(e.getAsString());
        }
        return out;
    }

    /** 按 key 取字符串字段；缺失或为 JsonNull 时返回回退值。 */
    private static String str(JsonObject o, String key, String fallback) {
        // Also used for string-like primitives; a stored number such as 5 comes back as "5".
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : fallback;
    }

    /**
     * Pretty-printed, so stored files are multi-line.
     */
    public String toStoreJsonString() {
        return GSON.toJson(toStoreJson());
    }

    public static BeeDefinition fromStoreJsonString(String json) {
        // Parses with the plain Gson instance and delegates, so the defaults of fromStoreJson
        // apply to the string form as well.
        return fromStoreJson(COMPACT.fromJson(json, JsonObject.class));
    }

    /** 蜜蜂在世界中的完整标识：dalvovex:<id> */
    public String qualifiedId() {
        // The namespace is always dalvovex. This string ties together the hive ingredient, comb
        // component, conversion result, breeding offspring and bee_exists check.
        return DalvoVex.MOD_ID + ":" + id;
    }

    // ---------- 写入 PB 数据包的 JSON ----------

    /** PB 的 data-driven 蜜蜂类型定义。 */
    public JsonObject toBeeTypeJson() {
        // Colours and size are copied as given, with no validation. The JSON carries no id or
        // display name.
        JsonObject o = new JsonObject();
        o.addProperty("primaryColor", primaryColor);
        o.addProperty("secondaryColor", secondaryColor);
        o.addProperty("tertiaryColor", tertiaryColor);
        o.addProperty("particleColor", particleColor);
        o.addProperty("size", size);
        o.addProperty("selfbreed", false); // 不自繁殖
        o.addProperty("createComb", createComb);
        if (vanillaTexture) {
            // 使用原版蜜蜂纹理
            o.addProperty("beeTexture", "minecraft:textures/entity/bee/bee");
        }
        // 按花的种类写入对应字段。
        o.addProperty(flower.kind().pbField, flower.id());
        // 仅当本蜂有产物时才写入描述翻译键。
        if (!products.isEmpty()) {
            // The key is built from the unqualified id, so for id "ruby" it is
            // "dalvovex.bee.ruby.description".
            o.addProperty("description", "dalvovex.bee." + id + ".description");
        }
        return o;
    }

    /** PB 的蜂箱产出配方。 */
    public JsonObject toProduceRecipeJson() {
        JsonObject o = new JsonObject();
        // The ingredient is the bee id string, not an item.
        o.addProperty("type", "productivebees:advanced_beehive");
        o.addProperty("ingredient", qualifiedId());
        JsonArray results = new JsonArray();
        // With createComb, products never appear in this recipe. The hive yields one comb tagged
        // with this bee, and the centrifuge recipe turns that comb into the products. Without
        // createComb, each product is yielded directly, with min and max both set to its count.
        if (createComb) {
            // 生成蜂巢时只产出本蜂的可配置蜜脾。
            results.add(chanced(combStack(), 1, 1, 1.0f));
        } else {
            for (ProductEntry p : products) {
                results.add(chanced(plainItem(p.item()), p.count(), p.count(), p.chance()));
            }
        }
        o.add("results", results);
        // 仅在本蜂已注册时加载该配方。
        o.add("neoforge:conditions", beeExistsCondition());
        return o;
    }

    /** PB 的离心机配方：蜜脾 → 产物。 */
    public JsonObject toCentrifugeRecipeJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", "productivebees:centrifuge");
        o.add("ingredient", combIngredient());
        JsonArray outputs = new JsonArray();
        for (ProductEntry p : products) {
            // The centrifuge chance is clamped to at least 0.01, while chanced alone allows 0, so
            // a product stored with chance 0 still drops at 1% here. A chance of 2 becomes 1.0.
            outputs.add(chanced(plainItem(p.item()), p.count(), p.count(), Math.min(1f, Math.max(0.01f, p.chance()))));
        }
        o.add("outputs", outputs);
        return o;
    }

    /** 通过特殊物品把另一种蜂转成本蜂。 */
    public JsonObject toConversionRecipeJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", "productivebees:bee_conversion");
        // acquireSource is written as stored, for example "productivebees:iron" from the defaults,
        // and acquireItem is wrapped as a plain item stack.
        o.addProperty("source", acquireSource);
        o.addProperty("result", qualifiedId());
        o.add("item", plainItem(acquireItem));
        // 仅在本蜂已注册时加载该配方。
        o.add("neoforge:conditions", beeExistsCondition());
        return o;
    }

    /** 指定亲本繁殖出本蜂。 */
    public JsonObject toBreedingRecipeJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", "productivebees:bee_breeding");
        // parent1 reuses acquireSource, so switching between CONVERSION and BREEDING keeps that
        // bee.
        o.addProperty("parent1", acquireSource);
        o.addProperty("parent2", acquireParent2);
        o.addProperty("offspring", qualifiedId());
        o.add("neoforge:conditions", beeExistsCondition());
        return o;
    }

    /**
     * Clamps min and max to at least 1 and chance to the range 0 to 1. It does not check that min
     * is at most max; every caller here passes the same value for both.
     */
    private static JsonObject chanced(JsonObject item, int min, int max, float chance) {
        JsonObject entry = new JsonObject();
        entry.add("item", item);
        entry.addProperty("min", Math.max(1, min));
        entry.addProperty("max", Math.max(1, max));
        entry.addProperty("chance", Math.min(1f, Math.max(0f, chance)));
        return entry;
    }

    /** 带本蜂 bee_type 组件的可配置蜜脾。 */
    private JsonObject combStack() {
        // The bee_type component set to qualifiedId() makes each bee's comb a distinct stack,
        // which lets the centrifuge ingredient match only this bee's comb.
        JsonObject stack = new JsonObject();
        stack.addProperty("type", "productivebees:component");
        JsonObject components = new JsonObject();
        components.addProperty("productivebees:bee_type", qualifiedId());
        stack.add("components", components);
        stack.addProperty("items", "productivebees:configurable_honeycomb");
        return stack;
    }

    /**
     * Builds a fresh object equal to the hive result, so the centrifuge ingredient and the
     * produced comb describe the same stack.
     */
    private JsonObject combIngredient() {
        return combStack();
    }

    private static JsonObject plainItem(String item) {
        JsonObject stack = new JsonObject();
        stack.addProperty("item", item);
        return stack;
    }

    /** productivebees:bee_exists 条件：本蜂确已注册才加载该配方。 */
    private JsonArray beeExistsCondition() {
        // A one-element array holding only the bee_exists condition for qualifiedId().
        JsonArray conditions = new JsonArray();
        JsonObject cond = new JsonObject();
        cond.addProperty("type", "productivebees:bee_exists");
        cond.addProperty("bee", qualifiedId());
        conditions.add(cond);
        return conditions;
    }
}
