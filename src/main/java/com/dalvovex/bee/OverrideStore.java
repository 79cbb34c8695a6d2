/*
 * Lets the user override an existing PB bee type. It reads the bee JSON and related recipes the
 * server has loaded as a starting draft, writes a merged bee JSON and rewritten recipes into the
 * global data pack, and stores the edited definition as a source JSON in the overrides folder.
 * Recipes are found by scanning recipe/<kind> resources for the bee id anywhere in their JSON
 * tree, and centrifuge lookup also adds recipes whose ingredient names one of the bee's comb
 * items. Every bee JSON and recipe is checked with PB's own parser and codecs before it is
 * written. The write and delete helpers set the shared static flag lastSaveChanged, which save
 * resets and regenerateAll reads after each save; restore deletes the same set of paths that save
 * writes to.
 */
package com.dalvovex.bee;

import com.dalvovex.DalvoVex;
import com.dalvovex.i18n.Tr;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import cy.jdkdigital.productivebees.setup.BeeReloadListener;
import cy.jdkdigital.productivebees.util.BeeCreator;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.resources.RegistryOps;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.item.crafting.RecipeSerializer;

/**
 * 覆盖某只已有的 PB 蜜蜂。
 *
 * <p>把数据里原有的蜜蜂定义读出来作为底稿，改颜色 / 大小 / 花 / 产物 / 采集方式，
 * 再写进全局数据包里覆盖掉；恢复原版即删这些文件。
 */
public final class OverrideStore {

    /**
     * Namespace for PB serializer lookups, for the data/<ns> folder that bee types and newly
     * created recipes go into, and for the quarantine scan.
     */
    private static final String PB_NS = "productivebees";
    /**
     * Resource folder listed to find bee type JSONs; quarantine and file checks also treat it as
     * the first relative path segment that marks a pack file as a bee type rather than a recipe.
     */
    private static final String BEE_TYPE_DIR = "productivebees";
    /**
     * Subfolder under recipe/<kind> that holds recipes created from scratch, apart from overriding
     * files, which reuse the resource path of the recipe they replace.
     */
    private static final String OUR_RECIPE_DIR = "dalvovex";

    /** 采集配方的两类类型。 */
    private static final List<String> ACQUIRE_KINDS = List.of("bee_breeding", "bee_conversion");

    private OverrideStore() {}

    /**
     * Folder of editable source definitions, one file per target named by fileNameFor; list, save,
     * restore and quarantine all resolve source paths against it.
     */
    public static Path sourceDir() {
        return BeeStore.globalRoot().resolve("overrides");
    }

    /**
     * Both ':' and '/' become '_', so target productivebees:iron is stored as
     * productivebees_iron.json, the name quarantineBrokenOverrides rebuilds from a bee type file
     * name.
     */
    private static String fileNameFor(String target) {
        return target.replace(':', '_').replace('/', '_') + ".json";
    }

    /** 任意 data 下资源 id（productivebees:productivebees/foo.json）→ 我们数据包里的对应文件路径。 */
    private static Path packPathOf(ResourceLocation resourceId) {
        // The file keeps the resource's namespace and path, so it carries the same resource id as
        // the data it was read from. For example, productivebees:recipe/centrifuge/iron.json
        // becomes <pack>/data/productivebees/recipe/centrifuge/iron.json, with slashes turned into
        // the platform separator.
        return BeeStore.globalPackRoot().resolve("data")
                .resolve(resourceId.getNamespace())
                .resolve(resourceId.getPath().replace('/', File.separatorChar));
    }

    // source json → BeeDefinition（仅 override）----------------------------------------------

    public static List<BeeDefinition> list() {
        // Returns only definitions flagged as overrides. A missing folder gives an empty list, a
        // file that fails to read or parse is logged and skipped, and a failure listing the folder
        // is logged with whatever was gathered returned.
        List<BeeDefinition> out = new ArrayList<>();
        Path dir = sourceDir();
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path file : files.filter(p -> p.getFileName().toString().endsWith(".json")).toList()) {
                try {
                    BeeDefinition def = BeeDefinition.fromStoreJson(
                            JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject());
                    if (def.isOverride()) out.add(def);
                } catch (Exception e) {
                    DalvoVex.LOGGER.warn("[DalvoVex] 跳过损坏的覆盖定义 {}: {}", file, e.toString());
                }
            }
        } catch (IOException e) {
            DalvoVex.LOGGER.error("[DalvoVex] 读取覆盖定义失败", e);
        }
        return out;
    }

    /**
     * Re-reads the whole overrides folder on each call. A definition matches by target or by
     * internal id, the first match in listing order wins, and null means none matched.
     */
    public static BeeDefinition get(String target) {
        for (BeeDefinition def : list()) {
            // 按 target 或内部 id 匹配
            if (target.equals(def.target()) || target.equals(def.id())) return def;
        }
        return null;
    }

    /**
     * Costs a full folder read, like get, because it is built on get.
     */
    public static boolean isOverridden(String target) {
        return get(target) != null;
    }

    // ---- 改采集方式 ---------------------------------------------------------------

    /**
     * 在 recipe/&lt;kind&gt; 下找能得到该蜜蜂的采集配方。
     * 返回 资源 id → 原 json 对象 的映射（可能为空）。
     */
    private static Map<ResourceLocation, JsonObject> findAcquireRecipes(MinecraftServer server,
                                                                        String kind, String target) {
        // 配方里的蜜蜂引用字段：繁殖看 offspring，转化看 result
        String field = "bee_breeding".equals(kind) ? "offspring" : "result";
        // A LinkedHashMap keeps scan order; applyAcquire takes the first entry and writeAcquire
        // takes over the first entry, so that order decides which recipe is used.
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        // Scans recipe/<kind> in every namespace and gets one Resource per resource id; only file
        // paths ending in .json are kept.
        Map<ResourceLocation, Resource> found = server.getResourceManager()
                .listResources("recipe/" + kind, p -> p.getPath().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet()) {
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement parsed = JsonParser.parseReader(reader);
                if (!parsed.isJsonObject()) continue;
                JsonElement value = parsed.getAsJsonObject().get(field);
                // Only an exact string match on the one field counts. A bee given there as an
                // object or array, or named only elsewhere in the recipe, is not matched, unlike
                // findRecipes, which searches the whole tree.
                if (value != null && value.isJsonPrimitive() && target.equals(value.getAsString())) {
                    out.put(entry.getKey(), parsed.getAsJsonObject());
                }
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    /** 用户没改采集方式（方式为 NONE 且没填任何输入）。 */
    public static boolean acquireUntouched(BeeDefinition def) {
        // All conditions must hold: override flag set, mode NONE, and item, source and parent2
        // each null or whitespace. A NONE mode with leftover text in any field counts as touched,
        // so writeAcquire then disables every existing source recipe.
        return def.isOverride()
                && def.acquireMode() == BeeDefinition.AcquireMode.NONE
                && isBlank(def.acquireItem()) && isBlank(def.acquireSource())
                && isBlank(def.acquireParent2());
    }

    /** 当前选中方式对应的必填输入有没有全；全就返回 null，缺就返回缺什么的提示。 */
    public static String acquireInputProblem(BeeDefinition def) {
        // An untouched definition needs no inputs. Otherwise, for example, CONVERSION with an item
        // but a blank source gives the need_source text, and BREEDING reports parent1 (held in
        // acquireSource) before it looks at parent2.
        if (acquireUntouched(def)) return null;
        // The switch expression has no default, so each AcquireMode constant needs its own case.
        return switch (def.acquireMode()) {
            case NONE -> null;
            case CONVERSION -> isBlank(def.acquireItem()) ? Tr.s("dalvovex.err.err_acquire_need_item")
                    : isBlank(def.acquireSource()) ? Tr.s("dalvovex.err.err_acquire_need_source") : null;
            case BREEDING -> isBlank(def.acquireSource()) ? Tr.s("dalvovex.err.err_breeding_need_parent1")
                    : isBlank(def.acquireParent2()) ? Tr.s("dalvovex.err.err_breeding_need_parent2") : null;
        };
    }

    /**
     * Null and whitespace-only both count as blank, so an unset field and a cleared text box
     * behave the same.
     */
    private static boolean isBlank(String value) {
        return value == null || value.isBlank();
    }

    // ---- 只读查询 ----------------------------------------------------------------

    /** 原版 bee json 的资源 id。 */
    public static ResourceLocation typeResourceId(MinecraftServer server, String target) {
        // Null when the target does not parse or when no bee JSON in that namespace has that file
        // name.
        return beeTypeResource(server, target);
    }

    /** 引用该蜜蜂的某类配方的资源 id。 */
    public static Set<ResourceLocation> recipeIds(MinecraftServer server, String kind, String beeId) {
        // Copying into a LinkedHashSet keeps scan order and returns only ids, without the parsed
        // JSON.
        return new LinkedHashSet<>(findRecipes(server, kind, beeId).keySet());
    }

    /** 包含「蜜蜂直接离心」与「蜜脾间接离心」的全部配方。 */
    public static Set<ResourceLocation> centrifugeRecipeIds(MinecraftServer server, String beeId) {
        // Includes recipes found through the bee's comb items, so it can hold ids that never
        // mention the bee.
        return new LinkedHashSet<>(findCentrifugeRecipes(server, beeId).keySet());
    }

    /** 繁殖 / 转化采集配方的资源 id。 */
    public static Set<ResourceLocation> acquireRecipeIds(MinecraftServer server, String kind, String beeId) {
        return new LinkedHashSet<>(findAcquireRecipes(server, kind, beeId).keySet());
    }

    /** 配方/蜂种资源 id → 磁盘上我们数据包里的对应文件。 */
    public static Path filePathOf(ResourceLocation resourceId) {
        // The same mapping save and restore use, so callers can find the file that shadows or will
        // shadow a given resource.
        return packPathOf(resourceId);
    }

    /** 我们数据包里这只蜜蜂某类配方的 json 文件路径。 */
    public static Path createdRecipePath(String kind, String target) {
        // Path of a recipe created from scratch, under recipe/<kind>/dalvovex, not the path of an
        // overridden one.
        return ourRecipePath(kind, target);
    }

    /** 配方资源 id → 配方 id（去掉 recipe/ 前缀和 .json 后缀）。 */
    public static ResourceLocation recipeIdOf(ResourceLocation resourceId) {
        // Each strip applies only when the prefix or suffix is present. For example,
        // productivebees:recipe/centrifuge/iron.json becomes productivebees:centrifuge/iron.
        String path = resourceId.getPath();
        if (path.startsWith("recipe/")) path = path.substring("recipe/".length());
        if (path.endsWith(".json")) path = path.substring(0, path.length() - 5);
        return ResourceLocation.fromNamespaceAndPath(resourceId.getNamespace(), path);
    }

    /** 读任意 data 下资源 id 里的原版 json 对象。 */
    private static JsonObject readResource(MinecraftServer server, ResourceLocation id) {
        // A missing resource returns null without logging. Any other failure, including a root
        // that is not an object (getAsJsonObject throws), is logged as a warning and also yields
        // null.
        try {
            Optional<Resource> resource = server.getResourceManager().getResource(id);
            if (resource.isEmpty()) return null;
            try (Reader reader = resource.get().openAsReader()) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            }
        } catch (Exception e) {
            DalvoVex.LOGGER.warn("[DalvoVex] 读取原版数据 {} 失败: {}", id, e.toString());
            return null;
        }
    }

    // 通用 json 扫描工具（定位引用某蜜蜂的配方用，不假设配方结构）--------------------------------

    /** json 树的任意层级是否含等于 beeId 的字符串（含数组与 {item: id} 这种引用形式）。 */
    private static boolean mentionsBee(JsonElement element, String beeId) {
        // Depth-first over the whole tree. Only string primitives are compared, so numbers and
        // booleans never match, and object keys are not compared, only values;
        // {"ingredient":{"item":"x:bee"}} matches x:bee.
        if (element == null || element.isJsonNull()) return false;
        if (element.isJsonPrimitive()) {
            return element.getAsJsonPrimitive().isString() && beeId.equals(element.getAsString());
        }
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) if (mentionsBee(e, beeId)) return true;
            return false;
        }
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            if (mentionsBee(entry.getValue(), beeId)) return true;
        }
        return false;
    }

    /** json 树的任意层级是否含「集合中任一字符串值」（用于蜜脾→引用它的离心配方匹配）。 */
    private static boolean mentionsAny(JsonElement element, Set<String> values) {
        // Same walk as mentionsBee but against a set. An empty set returns false at once at every
        // level.
        if (element == null || element.isJsonNull() || values.isEmpty()) return false;
        if (element.isJsonPrimitive()) {
            return element.getAsJsonPrimitive().isString() && values.contains(element.getAsString());
        }
        if (element.isJsonArray()) {
            for (JsonElement e : element.getAsJsonArray()) if (mentionsAny(e, values)) return true;
            return false;
        }
        for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
            if (mentionsAny(entry.getValue(), values)) return true;
        }
        return false;
    }

    /** 这只蜜蜂的蜜脾 id（取自引用它的 bee_produce 配方的 results）。 */
    private static Set<String> combItemsOf(MinecraftServer server, String target) {
        // Keeps first-seen order and drops duplicates across all bee_produce recipes that mention
        // the bee.
        Set<String> out = new LinkedHashSet<>();
        // findRecipes matches a bee id anywhere in the tree, so each produce recipe that names
        // this bee in any field adds its results.
        for (JsonObject recipe : findRecipes(server, "bee_produce", target).values()) {
            JsonArray results = recipe.getAsJsonArray("results");
            // A recipe without a results field is skipped.
            if (results == null) continue;
            for (JsonElement e : results) {
                if (!e.isJsonObject()) continue;
                String id = rawItemId(e.getAsJsonObject());
                // 蜜脾 = id 含 honeycomb 的物品；但 PB 的 configurable_honeycomb 本身也含 "honeycomb"，得排除
                if (id != null && id.contains("honeycomb") && !id.contains("configurable_honeycomb")) {
                    out.add(id);
                }
            }
        }
        return out;
    }

    /**
     * 与该蜜蜂相关的离心配方：直接引用它的，加上 ingredient 引用它蜜脾的。
     */
    private static Map<ResourceLocation, JsonObject> findCentrifugeRecipes(MinecraftServer server, String target) {
        // Starts from the recipes that mention the bee directly and copies them into a mutable map
        // so comb matches can be added after them.
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>(findRecipes(server, "centrifuge", target));
        Set<String> combs = combItemsOf(server, target);
        // With no comb items there is nothing to match indirectly, so the second scan is skipped.
        if (combs.isEmpty()) return out;
        Map<ResourceLocation, Resource> found = server.getResourceManager()
                .listResources("recipe/centrifuge", p -> p.getPath().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet()) {
            // Recipes already found directly are skipped, which avoids parsing them again and
            // keeps them ahead in order.
            if (out.containsKey(entry.getKey())) continue;
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement parsed = JsonParser.parseReader(reader);
                // Only the ingredient subtree is searched, so a recipe that merely outputs one of
                // the combs is not added.
                if (parsed.isJsonObject() && mentionsAny(parsed.getAsJsonObject().get("ingredient"), combs)) {
                    out.put(entry.getKey(), parsed.getAsJsonObject());
                }
            } catch (Exception e) {
                // 读不了的配方跳过
            }
        }
        return out;
    }

    /** 在 recipe/&lt;kind&gt; 下找引用该蜜蜂的配方（资源 id → json）。 */
    private static Map<ResourceLocation, JsonObject> findRecipes(MinecraftServer server, String kind, String beeId) {
        // Keeps every recipe under recipe/<kind> in any namespace whose JSON names beeId anywhere.
        // Unreadable or non-JSON files are dropped silently.
        Map<ResourceLocation, JsonObject> out = new LinkedHashMap<>();
        Map<ResourceLocation, Resource> found = server.getResourceManager()
                .listResources("recipe/" + kind, p -> p.getPath().endsWith(".json"));
        for (Map.Entry<ResourceLocation, Resource> entry : found.entrySet()) {
            try (Reader reader = entry.getValue().openAsReader()) {
                JsonElement parsed = JsonParser.parseReader(reader);
                // A root that mentions the bee but is not an object throws in getAsJsonObject and
                // is dropped by the catch.
                if (mentionsBee(parsed, beeId)) out.put(entry.getKey(), parsed.getAsJsonObject());
            } catch (Exception ignored) {
            }
        }
        return out;
    }

    /** 蜜蜂 id → 原版 bee json 资源 id（按命名空间 + 文件名匹配）。 */
    private static ResourceLocation beeTypeResource(MinecraftServer server, String target) {
        // tryParse returns null for a malformed id, which callers treat as the bee not being
        // found.
        ResourceLocation wanted = ResourceLocation.tryParse(target);
        if (wanted == null) return null;
        // Lists every JSON under the productivebees folder of every namespace. Folder depth is
        // ignored: productivebees:productivebees/metal/iron.json matches target
        // productivebees:iron, and the first match in map order wins.
        Map<ResourceLocation, Resource> found = server.getResourceManager()
                .listResources(BEE_TYPE_DIR, p -> p.getPath().endsWith(".json"));
        for (ResourceLocation id : found.keySet()) {
            if (id.getNamespace().equals(wanted.getNamespace()) && simpleIdOf(id).equals(wanted)) return id;
        }
        return null;
    }

    /**
     * For example, productivebees:productivebees/metal/iron.json becomes productivebees:iron; a
     * path with no slash uses the whole path.
     */
    private static ResourceLocation simpleIdOf(ResourceLocation resourceId) {
        // 文件路径可能有多层目录；取最末一段（去掉 .json）做 id
        String path = resourceId.getPath();
        int slash = path.lastIndexOf('/');
        String name = slash >= 0 ? path.substring(slash + 1) : path;
        if (name.endsWith(".json")) name = name.substring(0, name.length() - 5);
        return ResourceLocation.fromNamespaceAndPath(resourceId.getNamespace(), name);
    }

    // 校验 ---------------------------------------------------------------------------

    /**
     * 核对覆盖后实际加载的数据：返回「期望 → 实际」不一致的字段描述，空串代表一切如期。
     */
    public static String forcedFieldsReport(BeeDefinition def) {
        // An unparseable target also returns "", the same text as a clean result.
        ResourceLocation beeId = ResourceLocation.tryParse(def.target());
        if (beeId == null) return "";
        // Compares against the data PB actually loaded for this id, not the files on disk, so it
        // shows what the loaded data holds.
        CompoundTag data = BeeReloadListener.INSTANCE.getData(beeId);
        if (data == null) return "这只蜜蜂没有被加载";
        List<String> forced = new ArrayList<>();
        // 颜色：合法 #RRGGBB 才和实际值比（实际 ARGB 去 alpha 转 #RRGGBB 对照）
        checkColor(forced, data, "primaryColor", def.primaryColor());
        checkColor(forced, data, "secondaryColor", def.secondaryColor());
        checkColor(forced, data, "tertiaryColor", def.tertiaryColor());
        checkColor(forced, data, "particleColor", def.particleColor());
        // 大小：float 存储会丢精度，用 1e-3 容差比较
        if (data.contains("size") && Math.abs(data.getFloat("size") - def.size()) > 1.0e-3f) {
            forced.add("size " + def.size() + "→" + data.getFloat("size"));
        }
        // 花：去掉前导 ! 再与实际加载的对应字段比较
        String flower = def.flower().id();
        if (flower != null && !flower.isBlank()) {
            // The leading '!' is stripped from the expected value only. If the loaded data lacks
            // the field for the chosen kind, actual is "" and any non-blank expected id is
            // reported.
            String expected = flower.startsWith("!") ? flower.substring(1) : flower;
            // The field read depends on the kind the user chose, so data that holds a different
            // flower kind counts as a mismatch.
            String actual = switch (def.flower().kind()) {
                case TAG -> data.contains("flowerTag") ? data.getString("flowerTag") : "";
                case ITEM -> data.contains("flowerItem") ? data.getString("flowerItem") : "";
                case BLOCK -> data.contains("flowerBlock") ? data.getString("flowerBlock") : "";
            };
            if (!expected.equals(actual)) forced.add("flower " + expected + "→" + actual);
        }
        // Entries are joined with a full-width comma; with no mismatches the join gives "".
        return String.join("，", forced);
    }

    /** 颜色核对：合法 #RRGGBB 且数据里有该字段时和实际值比，不同才记下。 */
    private static void checkColor(List<String> forced, CompoundTag data, String field, String hex) {
        // Skipped when the hex is null, not exactly #RRGGBB, or the field is absent. For example,
        // #FF8800 expects 0xFFFF8800; a stored 0x80FF8800 is reported as #FF8800→#FF8800, because
        // the stored alpha differs and the report shows only the RGB part.
        if (hex == null || !hex.matches("#[0-9a-fA-F]{6}") || !data.contains(field)) return;
        int expected = 0xFF000000 | Integer.parseInt(hex.substring(1), 16);
        int actual = data.getInt(field);
        if (expected != actual) {
            forced.add(field + " " + hex + "→" + String.format("#%06X", actual & 0xFFFFFF));
        }
    }

    /** 蜂种 json 用 PB 自己的解析器试建，过了才是对的；返回 null=通过，否则=错误描述。 */
    public static String validateBeeTypeJson(ResourceLocation beeId, JsonObject json) {
        // The built bee is thrown away; the call runs only to see whether PB's builder throws.
        // Catching Throwable turns errors as well as exceptions into text such as "SimpleName:
        // message".
        try {
            BeeCreator.create(beeId, json);
            return null;
        } catch (Throwable t) {
            return t.getClass().getSimpleName() + (t.getMessage() == null ? "" : ": " + t.getMessage());
        }
    }

    /** 配方 json 用 PB 的 Codec 解析 + 网络 codec 编码试跑，分 parse / encode 两阶段报错。
     *  找不到对应的 PB 序列化器 → 放行。 */
    public static String validateRecipeJson(MinecraftServer server, String kind, JsonObject json) {
        try {
            // Looks up the serializer registered as productivebees:<kind>; when none is
            // registered, the recipe passes unchecked.
            RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(
                    ResourceLocation.fromNamespaceAndPath(PB_NS, kind));
            if (serializer == null) return null;
            // Registry-aware ops let the codec resolve registry references such as item ids
            // against the running server.
            RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, server.registryAccess());
            Object recipe;
            try {
                // Only a failure here gets the "parse:" prefix. A throwable from the lookup, the
                // ops or the encode step reaches the outer catch and is labelled "encode:".
                recipe = serializer.codec().codec().parse(ops, json).getOrThrow();
            } catch (Throwable t) {
                return "parse: " + t.getClass().getSimpleName() + (t.getMessage() == null ? "" : ": " + t.getMessage());
            }
            // The unpooled buffer is released in finally even when encoding throws; the throwable
            // then goes on to the outer catch.
            ByteBuf buffer = Unpooled.buffer();
            try {
                encode(serializer, new RegistryFriendlyByteBuf(buffer, server.registryAccess()), recipe);
            } finally {
                buffer.release();
            }
            return null;
        } catch (Throwable t) {
            return "encode: " + t.getClass().getSimpleName() + (t.getMessage() == null ? "" : ": " + t.getMessage());
        }
    }

    /** 错误描述是不是编码阶段的。 */
    public static boolean isEncodeFailure(String problem) {
        // Matches the "encode:" prefix from validateRecipeJson, which also labels failures from
        // the serializer lookup and the ops.
        return problem != null && problem.startsWith("encode:");
    }

    /**
     * Raw types let a serializer with a wildcard type take a recipe held as Object; the unchecked
     * cast is silenced here.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void encode(RecipeSerializer serializer, RegistryFriendlyByteBuf buffer, Object recipe) {
        serializer.streamCodec().encode(buffer, recipe);
    }

    /** 核对所有我们写过的覆盖文件（读文件 → PB 自己的解析器/网络 Codec），坏的移进
     *  quarantine 目录——覆盖文件若把解析/同步炸了，整个游戏都会坏掉。返回隔离的文件数。 */
    public static int quarantineBrokenOverrides() {
        // Only data/productivebees in the pack is scanned, so overriding files written under other
        // namespaces are not checked here.
        Path packData = BeeStore.globalPackRoot().resolve("data").resolve(PB_NS);
        if (!Files.isDirectory(packData)) return 0;
        // Quarantine sits in the global root next to the overrides folder, outside the pack's data
        // folder.
        Path quarantine = BeeStore.globalRoot().resolve("quarantine");
        int moved = 0;
        // The file list is collected with toList before any file is moved, so the walk stream is
        // not read while files leave it.
        try (Stream<Path> walk = Files.walk(packData)) {
            for (Path file : walk.filter(Files::isRegularFile)
                    .filter(p -> p.getFileName().toString().endsWith(".json"))
                    .toList()) {
                // Backslashes are turned into '/' so the prefix test and split("/") in
                // checkOverrideFile behave the same on Windows paths.
                String relative = packData.relativize(file).toString().replace('\\', '/');
                String problem = checkOverrideFile(file, relative);
                if (problem == null) continue;
                try {
                    // Keeps the layout under quarantine/productivebees/<relative>; an earlier
                    // quarantined copy at that path is replaced.
                    Path target = quarantine.resolve(PB_NS).resolve(relative);
                    Files.createDirectories(target.getParent());
                    Files.move(file, target, StandardCopyOption.REPLACE_EXISTING);
                    // 蜂种文件被隔离时，对应的源定义也一并隔离
                    if (relative.startsWith(BEE_TYPE_DIR + "/")) {
                        String name = file.getFileName().toString().replace(".json", "");
                        Path source = sourceDir().resolve(PB_NS + "_" + name + ".json");
                        if (Files.isRegularFile(source)) {
                            Files.move(source, quarantine.resolve(source.getFileName().toString()),
                                    StandardCopyOption.REPLACE_EXISTING);
                        }
                    }
                    // Counts only files actually moved; a failed move is logged and left
                    // uncounted.
                    moved++;
                    DalvoVex.LOGGER.error("[DalvoVex] 覆盖文件有问题，已隔离（否则会让游戏坏掉）：{} → {}，原因：{}", file, target, problem);
                } catch (IOException e) {
                    DalvoVex.LOGGER.error("[DalvoVex] 隔离坏文件 {} 失败（请手动删除它！）", file, e);
                }
            }
        } catch (IOException e) {
            DalvoVex.LOGGER.error("[DalvoVex] 扫描覆盖文件失败", e);
        }
        if (moved > 0) {
            DalvoVex.LOGGER.error("[DalvoVex] 已隔离 {} 个有问题的覆盖文件；它们在 config/dalvovex-global/quarantine/ 里（进游戏后用「恢复原版」重做即可）", moved);
        }
        return moved;
    }

    /** null = 没事；否则返回问题描述。 */
    private static String checkOverrideFile(Path file, String relative) {
        // Checks run in order (read, JSON syntax, object root, then bee type or recipe checks),
        // and the first failure's text is returned.
        String text;
        try {
            text = Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return Tr.s("dalvovex.err.err_unreadable") + e;
        }
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(text);
        } catch (Exception e) {
            return Tr.s("dalvovex.err.err_bad_json") + e.getMessage();
        }
        // A root that is valid JSON but not an object, such as an array, fails here before
        // kind-specific checks.
        if (!parsed.isJsonObject()) return Tr.s("dalvovex.err.err_json_root");
        if (relative.startsWith(BEE_TYPE_DIR + "/")) {
            String name = file.getFileName().toString().replace(".json", "");
            // The bee id comes from the file name alone, so productivebees/metal/iron.json is
            // checked as productivebees:iron.
            ResourceLocation beeId = ResourceLocation.tryParse(PB_NS + ":" + name);
            if (beeId == null) return Tr.s("dalvovex.err.err_bad_file_name") + name;
            // Null from the PB build means the file passes.
            return validateBeeTypeJson(beeId, parsed.getAsJsonObject());
        }
        // recipe/<kind>/... → <kind>
        String[] parts = relative.split("/");
        // For example, "recipe/centrifuge/dalvovex/x.json" gives "centrifuge". A file lying
        // directly under the namespace folder gives "", which structuralProblem lets pass.
        String kind = parts.length >= 2 ? parts[1] : "";
        // Full PB parse and encode need server registries; without a server only the
        // required-field checks run.
        MinecraftServer server = DalvoVex.currentServer();
        if (server == null) {
            // 没有服务器实例时只做结构校验
            return structuralProblem(kind, parsed.getAsJsonObject());
        }
        return validateRecipeFully(server, kind, parsed.getAsJsonObject());
    }

    /** 按配方类型检查必填字段；null = 没问题，否则返回缺什么的描述。未知类型一律放行。 */
    public static String structuralProblem(String kind, JsonObject json) {
        // The first failing check yields its message. Kinds other than the four listed return
        // null, as does the "" kind from files lying directly under the namespace folder.
        return switch (kind) {
            case "bee_breeding" -> {
                // Both parents must be plain, parseable ids; one message covers either one
                // missing.
                if (!(plainId(json.get("parent1")) != null && plainId(json.get("parent2")) != null))
                    yield "繁殖配方缺少合法的 parent1 / parent2（亲本）";
                if (plainId(json.get("offspring")) == null) yield "繁殖配方缺少合法的 offspring（后代）";
                yield null;
            }
            case "bee_conversion" -> {
                if (plainId(json.get("source")) == null) yield "转化配方缺少合法的 source（源蜜蜂）";
                if (plainId(json.get("result")) == null) yield "转化配方缺少合法的 result（目标蜜蜂）";
                // item is only checked for presence, in any shape, because acquireJson writes it
                // as an object.
                if (json.get("item") == null) yield "转化配方缺少 item（喂食物品）";
                yield null;
            }
            case "bee_produce" -> {
                // ingredient must be a plain id string here, unlike centrifuge, where an object
                // ingredient is allowed.
                if (plainId(json.get("ingredient")) == null) yield "产出配方缺少合法的 ingredient（蜜蜂 id）";
                yield entriesProblem(json, "results", "产出配方");
            }
            case "centrifuge" -> {
                // Any ingredient shape passes, so the component-based ingredient built in
                // writeProducts is accepted.
                if (json.get("ingredient") == null) yield "离心配方缺少 ingredient（材料）";
                yield entriesProblem(json, "outputs", "离心配方");
            }
            default -> null;
        };
    }

    /**
     * For example, "outputs": [] fails the first test. Each entry must be an object with an item
     * key; the shape of item itself is not checked here.
     */
    private static String entriesProblem(JsonObject json, String field, String label) {
        JsonElement entries = json.get(field);
        if (entries == null || !entries.isJsonArray() || entries.getAsJsonArray().isEmpty()) {
            return label + "至少要有 1 条 " + field;
        }
        for (JsonElement e : entries.getAsJsonArray()) {
            if (!e.isJsonObject() || e.getAsJsonObject().get("item") == null) {
                return label + "的 " + field + " 里有条目缺少 item 字段";
            }
        }
        return null;
    }

    /** 配方里的纯 id 字段：必须是非空、可解析的资源 id。 */
    private static String plainId(JsonElement element) {
        // Objects, arrays and null fail. Numbers and booleans are turned into strings, so 5
        // becomes "5", which parses as minecraft:5 and passes.
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) return null;
        String value = element.getAsString();
        return isBlank(value) || ResourceLocation.tryParse(value) == null ? null : value;
    }

    /** 完整校验一份配方 = 结构检查 + PB 解析/编码试跑。 */
    public static String validateRecipeFully(MinecraftServer server, String kind, JsonObject json) {
        // The structural check runs first and gets the "structure:" prefix; only a passing recipe
        // goes on to PB's parse and encode, which add "parse:" or "encode:".
        String structural = structuralProblem(kind, json);
        if (structural != null) return "structure: " + structural;
        return validateRecipeJson(server, kind, json);
    }

    /** 错误描述是不是结构检查阶段的。 */
    public static boolean isStructuralFailure(String problem) {
        // Pairs with isEncodeFailure so callers can tell which stage rejected a recipe.
        return problem != null && problem.startsWith("structure:");
    }

    // ---- 存储 / 草稿构造 --------------------------------------------------------------

    /**
     * 用原版底稿组装一份待编辑的 override 草稿（颜色 / 花 / 大小 + 实时产物列表 + 采集方式）。
     * 返回 null 表示在数据里找不到或读不了该蜜蜂的 bee json。
     */
    public static BeeDefinition buildDraft(MinecraftServer server, String target, String displayName) {
        // Null comes from either missing the bee JSON or failing to read it, before any draft is
        // built.
        ResourceLocation typeResource = beeTypeResource(server, target);
        if (typeResource == null) return null;
        JsonObject beeJson = readResource(server, typeResource);
        if (beeJson == null) return null;
        // A saved override keeps its display name; otherwise the caller's name is used.
        BeeDefinition existing = get(target);
        String name = existing != null ? existing.displayName() : displayName;
        BeeDefinition def = BeeDefinition.createOverride(target, name);
        // 底稿里读出的初值（颜色/花/大小/产物/采集方式）
        def = withColors(def, beeJson);
        // Rebuilds the record from the bee JSON: size read as a double, createComb true when
        // absent, vanillaTexture true only for a beeTexture starting with "minecraft:", and
        // override set to true. products and keepResults come from the same recipe source.
        def = new BeeDefinition(def.id(), def.displayName(), def.primaryColor(), def.secondaryColor(),
                def.tertiaryColor(), def.particleColor(),
                beeJson.has("size") ? beeJson.get("size").getAsDouble() : def.size(),
                readFlower(beeJson, def.flower()),
                readProducts(server, target),
                !beeJson.has("createComb") || beeJson.get("createComb").getAsBoolean(),
                beeJson.has("beeTexture") && beeJson.get("beeTexture").getAsString().startsWith("minecraft:"),
                def.acquireMode(), def.acquireItem(), def.acquireSource(), def.acquireParent2(),
                true, target, readKeepResults(server, target));
        // The acquire fields left from createOverride are replaced by what applyAcquire reads from
        // existing recipes.
        return applyAcquire(def, server, target);
    }

    // 从现有采集配方反推草稿的采集方式：繁殖优先，其次转化，都没有则为 NONE。
    private static BeeDefinition applyAcquire(BeeDefinition def, MinecraftServer server, String target) {
        // Breeding is checked first and wins even when conversion recipes also exist; only the
        // first recipe in scan order is read.
        Map<ResourceLocation, JsonObject> breeding = findAcquireRecipes(server, "bee_breeding", target);
        if (!breeding.isEmpty()) {
            JsonObject recipe = breeding.values().iterator().next();
            return withAcquire(def, BeeDefinition.AcquireMode.BREEDING,
                    "", str(recipe, "parent1", ""), str(recipe, "parent2", ""));
        }
        Map<ResourceLocation, JsonObject> conversion = findAcquireRecipes(server, "bee_conversion", target);
        if (!conversion.isEmpty()) {
            JsonObject recipe = conversion.values().iterator().next();
            // The conversion item may be a bare string or {item: id}; readIngredientItem handles
            // both.
            return withAcquire(def, BeeDefinition.AcquireMode.CONVERSION,
                    readIngredientItem(recipe.get("item")), str(recipe, "source", ""), "");
        }
        // Blank inputs with NONE make acquireUntouched true, so saving this draft unchanged leaves
        // all acquire recipes alone.
        return withAcquire(def, BeeDefinition.AcquireMode.NONE, "", "", "");
    }

    /**
     * Copies every other field, so only the four acquire values change.
     */
    private static BeeDefinition withAcquire(BeeDefinition def, BeeDefinition.AcquireMode mode,
                                             String item, String source, String parent2) {
        return new BeeDefinition(def.id(), def.displayName(), def.primaryColor(), def.secondaryColor(),
                def.tertiaryColor(), def.particleColor(), def.size(), def.flower(), def.products(),
                def.createComb(), def.vanillaTexture(), mode, item, source, parent2,
                def.override(), def.target(), def.keepResults());
    }

    /** 配方 item 字段 → 物品 id（裸串或 {item: id}），读不出返回空串。 */
    private static String readIngredientItem(JsonElement item) {
        // For example, "a:b" and {"item":"a:b"} both give a:b; null, an array, or an object
        // without a primitive item give "".
        if (item == null || item.isJsonNull()) return "";
        if (item.isJsonPrimitive()) return item.getAsString();
        if (item.isJsonObject()) {
            JsonElement inner = item.getAsJsonObject().get("item");
            if (inner != null && inner.isJsonPrimitive()) return inner.getAsString();
        }
        return "";
    }

    /**
     * Only the four colors are read from the bee JSON; each absent or JSON-null key keeps the
     * draft's value.
     */
    private static BeeDefinition withColors(BeeDefinition def, JsonObject beeJson) {
        return new BeeDefinition(def.id(), def.displayName(),
                str(beeJson, "primaryColor", def.primaryColor()),
                str(beeJson, "secondaryColor", def.secondaryColor()),
                str(beeJson, "tertiaryColor", def.tertiaryColor()),
                str(beeJson, "particleColor", def.particleColor()),
                def.size(), def.flower(), def.products(), def.createComb(), def.vanillaTexture(),
                def.acquireMode(), def.acquireItem(), def.acquireSource(), def.acquireParent2(),
                def.override(), def.target(), def.keepResults());
    }

    /**
     * An absent key or a JSON null yields the fallback.
     */
    private static String str(JsonObject obj, String key, String fallback) {
        return obj.has(key) && !obj.get(key).isJsonNull() ? obj.get(key).getAsString() : fallback;
    }

    /**
     * The first FlowerKind in enum order with a non-blank value wins. save clears every flower
     * field and writes just one, so saved JSONs hold a single kind.
     */
    private static BeeDefinition.FlowerRef readFlower(JsonObject beeJson, BeeDefinition.FlowerRef fallback) {
        for (BeeDefinition.FlowerKind kind : BeeDefinition.FlowerKind.values()) {
            JsonElement e = beeJson.get(kind.pbField);
            if (e != null && !e.isJsonNull() && !e.getAsString().isBlank()) {
                return new BeeDefinition.FlowerRef(kind, e.getAsString());
            }
        }
        return fallback;
    }

    /** 优先读相关离心配方的 outputs，没有离心配方时读 bee_produce 配方的 results。 */
    private static List<BeeDefinition.ProductEntry> readProducts(MinecraftServer server, String target) {
        // Centrifuge outputs are used exclusively when any related centrifuge recipe exists;
        // produce results are read only when there is none.
        List<BeeDefinition.ProductEntry> products = new ArrayList<>();
        Map<ResourceLocation, JsonObject> centrifuge = findCentrifugeRecipes(server, target);
        if (!centrifuge.isEmpty()) {
            // Outputs of all matching recipes are concatenated in scan order, so an item produced
            // by two recipes appears twice.
            for (JsonObject recipe : centrifuge.values()) addProducts(products, recipe.getAsJsonArray("outputs"));
            return products;
        }
        for (JsonObject recipe : findRecipes(server, "bee_produce", target).values()) {
            addProducts(products, recipe.getAsJsonArray("results"));
        }
        return products;
    }

    /**
     * Entries that are not objects, or that toProduct cannot read, are skipped here;
     * readKeepResults collects them instead.
     */
    private static void addProducts(List<BeeDefinition.ProductEntry> out, JsonArray entries) {
        if (entries == null) return;
        for (JsonElement e : entries) {
            if (!e.isJsonObject()) continue;
            BeeDefinition.ProductEntry entry = toProduct(e.getAsJsonObject());
            if (entry != null) out.add(entry);
        }
    }

    /**
     * Picks its source by the same centrifuge-first rule as readProducts, so products and kept
     * entries come from the same recipe entries.
     */
    private static List<String> readKeepResults(MinecraftServer server, String target) {
        List<String> keep = new ArrayList<>();
        Map<ResourceLocation, JsonObject> centrifuge = findCentrifugeRecipes(server, target);
        if (!centrifuge.isEmpty()) {
            for (JsonObject recipe : centrifuge.values()) keepUnparseable(keep, recipe.getAsJsonArray("outputs"));
            return keep;
        }
        for (JsonObject recipe : findRecipes(server, "bee_produce", target).values()) {
            keepUnparseable(keep, recipe.getAsJsonArray("results"));
        }
        return keep;
    }

    /**
     * Kept entries are stored as JSON text and include configurable_honeycomb entries, because
     * toProduct returns null for them.
     */
    private static void keepUnparseable(List<String> keep, JsonArray entries) {
        if (entries == null) return;
        for (JsonElement e : entries) {
            if (!e.isJsonObject() || toProduct(e.getAsJsonObject()) == null) {
                keep.add(BeeDefinition.gson().toJson(e));
            }
        }
    }

    /** 把 PB 的 chanced-item 条目读成产物；读不出或是 configurable_honeycomb 时返回 null。 */
    private static BeeDefinition.ProductEntry toProduct(JsonObject entry) {
        // configurable_honeycomb entries return null and so are kept raw rather than shown as
        // editable products.
        String id = rawItemId(entry);
        if (id == null || id.contains("configurable_honeycomb")) return null;
        // Takes min first, then max, then count, else 1. For example, {min: 2, max: 5} gives 2.
        int count = entry.has("min") ? entry.get("min").getAsInt()
                : (entry.has("max") ? entry.get("max").getAsInt()
                : (entry.has("count") ? entry.get("count").getAsInt() : 1));
        float chance = entry.has("chance") ? entry.get("chance").getAsFloat() : 1.0f;
        // Count is clamped to 1..64 and chance to 0.01..1; count 0 becomes 1, count 100 becomes
        // 64, chance 1.5 becomes 1.
        return new BeeDefinition.ProductEntry(id, Math.max(1, Math.min(64, count)), Math.min(1f, Math.max(0.01f, chance)));
    }

    /**
     * Reads "item": "id", "item": {"item": id} or "item": {"items": "id"}; an items array or a
     * missing item gives null.
     */
    private static String rawItemId(JsonObject entry) {
        if (entry == null || !entry.has("item")) return null;
        JsonElement item = entry.get("item");
        if (item.isJsonPrimitive()) return item.getAsString();
        if (!item.isJsonObject()) return null;
        JsonObject stack = item.getAsJsonObject();
        if (stack.has("item")) return stack.get("item").getAsString();
        if (stack.has("items") && stack.get("items").isJsonPrimitive()) return stack.get("items").getAsString();
        return null;
    }

    /** 最近一次 save() 有没有真正写动磁盘。 */
    private static boolean lastSaveChanged;

    /** 保存一份 override：写覆盖的蜂种 json、产物与采集配方、源定义。返回 null 成功，否则报错原因。 */
    public static String save(MinecraftServer server, BeeDefinition def) {
        // 记录本次保存是否真的改动了磁盘
        lastSaveChanged = false;
        // save does nothing when acquire inputs are incomplete, so no file changes and
        // lastSaveChanged stays false.
        String target = def.target();
        // 采集方式的必填输入没填全 → 直接不存
        String acquireProblem = acquireInputProblem(def);
        // Returns before any disk access, so no file changes.
        if (acquireProblem != null) return acquireProblem;
        ResourceLocation typeResource = beeTypeResource(server, target);
        if (typeResource == null) {
            // Without the loaded bee JSON there is no base to merge into, so nothing is written.
            return Tr.s("dalvovex.err.err_no_vanilla") + target + Tr.s("dalvovex.err.err_no_vanilla_hint");
        }
        JsonObject original = readResource(server, typeResource);
        if (original == null) return Tr.s("dalvovex.err.err_cannot_read") + typeResource;

        // 1) 拷底稿再覆盖改动项，其余字段保持原值。
        try {
            // deepCopy leaves the read JSON unchanged and keeps every key the user cannot edit.
            JsonObject merged = original.deepCopy();
            merged.addProperty("primaryColor", def.primaryColor());
            merged.addProperty("secondaryColor", def.secondaryColor());
            merged.addProperty("tertiaryColor", def.tertiaryColor());
            merged.addProperty("particleColor", def.particleColor());
            // Size is written as a JSON number from the double in the definition.
            merged.addProperty("size", def.size());
            // 花：先清原版花字段（防多个冲突），再只写当前选中的一个
            for (BeeDefinition.FlowerKind kind : BeeDefinition.FlowerKind.values()) merged.remove(kind.pbField);
            // Only the chosen kind's field is written, even when its id is blank.
            merged.addProperty(def.flower().kind().pbField, def.flower().id());
            merged.addProperty("createComb", def.createComb());

            // 用 PB 自己的解析器试跑，过了才写文件
            ResourceLocation simpleId = ResourceLocation.tryParse(target);
            // Validation builds the bee under the target id, not the resource path. Failure
            // returns before any file is written.
            String invalid = simpleId == null ? Tr.s("dalvovex.err.err_bad_target") : validateBeeTypeJson(simpleId, merged);
            if (invalid != null) {
                DalvoVex.LOGGER.error("[DalvoVex] 覆盖 {} 的内容没通过 PB 自己的校验，已取消保存：{}", target, invalid);
                return Tr.s("dalvovex.err.err_vanilla_validate") + invalid;
            }
            // Later steps run with this file already written; an IOException from them is reported
            // through the catch below, and this file stays on disk.
            trackWrite(packPathOf(typeResource), BeeDefinition.gson().toJson(merged));

            // 2) 产物配方
            writeProducts(server, def, target, original);

            // 3) 采集方式：选中的那类写成我们的配方，其余原有来源加 false 条件禁用
            writeAcquire(server, def, target);

            // 4) 存储源文件
            Path source = sourceDir().resolve(fileNameFor(target));
            // The overrides folder may not exist yet on a first save.
            Files.createDirectories(source.getParent());
            // Writing the source last means a failure in an earlier step leaves the previous
            // source definition in place.
            trackWrite(source, def.toStoreJsonString());

            // 5) 重算花朵标签并刷新名称
            BeeStore.writeFlowerTags(server);
            // Flower tags and names are rebuilt only after all files are written, so they see this
            // save's data.
            BeeStore.refreshNames(server);
            // Null is the success value that regenerateAll and other callers test for.
            return null;
        } catch (IOException e) {
            DalvoVex.LOGGER.error("[DalvoVex] 写入覆盖定义 {} 失败", target, e);
            return Tr.s("dalvovex.err.err_write_failed") + e.getMessage();
        }
    }

    /** 写入/更新产物配方；产物为空时删掉相关的配方文件。 */
    private static void writeProducts(MinecraftServer server, BeeDefinition def, String target,
                                      JsonObject original) throws IOException {
        // Empty products remove product recipes instead of writing empty output lists, which
        // structuralProblem would reject.
        if (def.products().isEmpty()) {
            // 清空产物：删掉本蜜蜂相关的离心/产出配方覆盖文件和我们新建的配方
            for (String kind : List.of("centrifuge", "bee_produce")) {
                for (ResourceLocation recipeId : findRecipes(server, kind, target).keySet()) {
                    trackDelete(packPathOf(recipeId));
                }
                // Our own created file for each kind is deleted too; deleting a path that never
                // existed does not set the change flag.
                trackDelete(ourRecipePath(kind, target));
            }
            // Centrifuge recipes reached only through comb items are not found by findRecipes, so
            // they are deleted here.
            for (ResourceLocation recipeId : findCentrifugeRecipes(server, target).keySet()) {
                trackDelete(packPathOf(recipeId));
            }
            return;
        }
        // The same outputs array is added to each recipe below.
        JsonArray outputs = new JsonArray();
        for (BeeDefinition.ProductEntry p : def.products()) {
            // Edited products come first in the output list, in the user's order.
            outputs.add(chanced(p.item(), p.count(), p.chance()));
        }
        // 解析不了的原条目原样保留
        for (String raw : def.keepResults()) {
            // Raw kept entries are appended after the edited products; one that no longer parses
            // is dropped silently.
            try { outputs.add(JsonParser.parseString(raw)); } catch (Exception ignored) {}
        }
        // Existing centrifuge recipes, direct or through combs, are rewritten at their own ids
        // with only outputs replaced, so ingredient and other fields are kept.
        Map<ResourceLocation, JsonObject> centrifuge = findCentrifugeRecipes(server, target);
        if (!centrifuge.isEmpty()) {
            for (Map.Entry<ResourceLocation, JsonObject> entry : centrifuge.entrySet()) {
                JsonObject recipe = entry.getValue().deepCopy();
                recipe.add("outputs", outputs);
                writeRecipe(server, "centrifuge", packPathOf(entry.getKey()), recipe);
            }
            return;
        }
        // 没有现成离心配方：会产蜜脾就新建一条按 bee_type 匹配 configurable_honeycomb 的离心配方；
        // 否则改写现有的 bee_produce 配方，都没有就新建一条蜂巢直接产出。
        boolean createsComb = !original.has("createComb") || original.get("createComb").getAsBoolean();
        if (createsComb) {
            // The new recipe matches a configurable_honeycomb whose productivebees:bee_type
            // component equals the target, so it applies to combs of this bee only.
            JsonObject recipe = new JsonObject();
            recipe.addProperty("type", PB_NS + ":centrifuge");
            JsonObject ingredient = new JsonObject();
            ingredient.addProperty("type", PB_NS + ":component");
            JsonObject components = new JsonObject();
            components.addProperty(PB_NS + ":bee_type", target);
            ingredient.add("components", components);
            ingredient.addProperty("items", PB_NS + ":configurable_honeycomb");
            recipe.add("ingredient", ingredient);
            recipe.add("outputs", outputs);
            writeRecipe(server, "centrifuge", ourRecipePath("centrifuge", target), recipe);
            return;
        }
        // A bee without combs gets its outputs through bee_produce recipes instead.
        Map<ResourceLocation, JsonObject> produce = findRecipes(server, "bee_produce", target);
        if (!produce.isEmpty()) {
            for (Map.Entry<ResourceLocation, JsonObject> entry : produce.entrySet()) {
                JsonObject recipe = entry.getValue().deepCopy();
                recipe.add("results", outputs);
                writeRecipe(server, "bee_produce", packPathOf(entry.getKey()), recipe);
            }
            return;
        }
        // No produce recipe exists either, so an advanced_beehive produce recipe keyed on the bee
        // id is created in our own folder.
        JsonObject recipe = new JsonObject();
        recipe.addProperty("type", PB_NS + ":advanced_beehive");
        recipe.addProperty("ingredient", target);
        recipe.add("results", outputs);
        writeRecipe(server, "bee_produce", ourRecipePath("bee_produce", target), recipe);
    }

    /**
     * min and max get the same value, so the written entry has a fixed count.
     */
    private static JsonObject chanced(String item, int count, float chance) {
        JsonObject entry = new JsonObject();
        JsonObject stack = new JsonObject();
        stack.addProperty("item", item);
        entry.add("item", stack);
        // The count's lower bound and the chance's bounds are the same as in toProduct, so reading
        // a saved entry back gives the same values for any count up to 64.
        entry.addProperty("min", Math.max(1, count));
        entry.addProperty("max", Math.max(1, count));
        entry.addProperty("chance", Math.min(1f, Math.max(0.01f, chance)));
        return entry;
    }

    // 采集方式持久化：选中的那类写入我们的配方（优先占用第一条原有配方的位置），
    // 其余原有来源加 neoforge:false 条件禁用。
    private static void writeAcquire(MinecraftServer server, BeeDefinition def, String target) throws IOException {
        // 用户根本没碰采集方式 → 不碰任何配方文件
        if (acquireUntouched(def)) return;
        String problem = acquireInputProblem(def);
        // save already returns on this problem before calling here, so from save this repeat
        // never fires.
        if (problem != null) throw new IOException(problem);
        // Both kinds' originals are gathered before any file changes.
        Map<String, Map<ResourceLocation, JsonObject>> originals = new LinkedHashMap<>();
        for (String kind : ACQUIRE_KINDS) {
            originals.put(kind, findAcquireRecipes(server, kind, target));
        }

        // 先清理我们之前新建的采集配方；需要时下面再重写。
        for (String kind : ACQUIRE_KINDS) trackDelete(ourRecipePath(kind, target));
        // NONE maps to null, so no kind takes over a recipe and every original of both kinds is
        // written disabled.
        String chosenKind = switch (def.acquireMode()) {
            case CONVERSION -> "bee_conversion";
            case BREEDING -> "bee_breeding";
            case NONE -> null;
        };
        for (String kind : ACQUIRE_KINDS) {
            Map<ResourceLocation, JsonObject> found = originals.get(kind);
            // Only the chosen kind with at least one original takes over; the first entry in scan
            // order is replaced.
            boolean takeOverFirst = kind.equals(chosenKind) && !found.isEmpty();
            boolean wroteOurOwn = false;
            for (Map.Entry<ResourceLocation, JsonObject> entry : found.entrySet()) {
                if (takeOverFirst && !wroteOurOwn) {
                    // Our recipe JSON is written at the original recipe's path, replacing its
                    // content under the same id.
                    writeRecipe(server, kind, packPathOf(entry.getKey()), acquireJson(def, target));
                    wroteOurOwn = true;
                } else {
                    // Every other match, including all recipes of the kind not chosen, keeps its
                    // content but gets a false condition.
                    writeRecipe(server, kind, packPathOf(entry.getKey()), disabled(entry.getValue()));
                }
            }
            // Our own file under the dalvovex directory is written only when no existing recipe
            // of the chosen kind was there to take over.
            if (kind.equals(chosenKind) && !wroteOurOwn) {
                // Without an original to take over, our recipe goes to
                // recipe/<kind>/dalvovex/<name>.json.
                writeRecipe(server, kind, ourRecipePath(kind, target), acquireJson(def, target));
            }
        }
    }

    /**
     * 我们的采集配方（转化或繁殖），条件要求目标蜜蜂以及来源/亲本蜜蜂都存在。
     */
    private static JsonObject acquireJson(BeeDefinition def, String target) {
        // For example, breeding with parents a:x and a:y into target t writes three bee_exists
        // conditions, for t, a:x and a:y.
        JsonObject recipe = new JsonObject();
        List<String> bees = new ArrayList<>();
        // The target is always the first condition; blank source or parent ids are left out of the
        // condition list.
        bees.add(target);
        if (def.acquireMode() == BeeDefinition.AcquireMode.CONVERSION) {
            recipe.addProperty("type", PB_NS + ":bee_conversion");
            recipe.addProperty("source", def.acquireSource());
            recipe.addProperty("result", target);
            JsonObject item = new JsonObject();
            item.addProperty("item", def.acquireItem());
            // The conversion item is written as {item: id}, a shape readIngredientItem reads back.
            recipe.add("item", item);
            if (!isBlank(def.acquireSource())) bees.add(def.acquireSource());
        } else {
            recipe.addProperty("type", PB_NS + ":bee_breeding");
            recipe.addProperty("parent1", def.acquireSource());
            recipe.addProperty("parent2", def.acquireParent2());
            recipe.addProperty("offspring", target);
            if (!isBlank(def.acquireSource())) bees.add(def.acquireSource());
            if (!isBlank(def.acquireParent2())) bees.add(def.acquireParent2());
        }
        JsonArray conditions = new JsonArray();
        for (String bee : bees) {
            JsonObject condition = new JsonObject();
            condition.addProperty("type", PB_NS + ":bee_exists");
            condition.addProperty("bee", bee);
            conditions.add(condition);
        }
        // Conditions go under the neoforge:conditions key, which validation also leaves in the
        // JSON it checks.
        recipe.add("neoforge:conditions", conditions);
        return recipe;
    }

    /** 保留原配方内容，只把条件换成 neoforge:false。 */
    private static JsonObject disabled(JsonObject original) {
        // deepCopy keeps the original content; any conditions the recipe already had are replaced
        // by a single neoforge:false.
        JsonObject json = original.deepCopy();
        JsonArray conditions = new JsonArray();
        JsonObject condition = new JsonObject();
        condition.addProperty("type", "neoforge:false");
        conditions.add(condition);
        json.add("neoforge:conditions", conditions);
        return json;
    }

    // 文件操作工具：写入/删除都记下是否真的动了磁盘 ------------------------------
    private static Path ourRecipePath(String kind, String target) {
        // An unparseable target falls back to replacing ':' with '_' to build the file name.
        ResourceLocation id = ResourceLocation.tryParse(target);
        // For example, productivebees:iron gives recipe/<kind>/dalvovex/iron.json. The namespace
        // is not part of the name.
        String name = id == null ? target.replace(':', '_') : id.getPath();
        // Always lands under data/productivebees, whatever the target's namespace.
        return BeeStore.globalPackRoot().resolve("data").resolve(PB_NS).resolve("recipe")
                .resolve(kind).resolve(OUR_RECIPE_DIR).resolve(name + ".json");
    }

    /**
     * Sets the flag only when writeIfChanged reports a change and never clears it; save resets it
     * at its start.
     */
    private static void trackWrite(Path path, String content) throws IOException {
        if (BeeStore.writeIfChanged(path, content)) lastSaveChanged = true;
    }

    /** 写配方前先做完整校验（结构 + PB 解析/编码），不通过就拒写并抛 IOException。 */
    private static void writeRecipe(MinecraftServer server, String kind, Path path, JsonObject recipe) throws IOException {
        // A failing recipe throws instead of returning, so save's catch turns it into
        // err_write_failed text and later steps are skipped.
        String invalid = validateRecipeFully(server, kind, recipe);
        if (invalid != null) {
            DalvoVex.LOGGER.error("[DalvoVex] 配方 {} 没通过校验（结构 + PB 解析/编码），已取消写入 {}：{}",
                    kind, path, invalid);
            throw new IOException(Tr.s("dalvovex.err.err_recipe_invalid") + kind + "）：" + invalid);
        }
        trackWrite(path, BeeDefinition.gson().toJson(recipe));
    }

    private static void trackDelete(Path path) throws IOException {
        // deleteIfExists is true only when a file existed, so removing an absent file counts as no
        // change.
        if (Files.deleteIfExists(path)) lastSaveChanged = true;
    }

    // ---- 恢复原版 ---------------------------------------------------------------------

    /** 删除所有我们写过的文件（蜂种、产物配方、采集配方、源 override），蜜蜂回到原版行为。 */
    public static String restore(MinecraftServer server, String target) {
        // Gathers every path save could have written to, then deletes each one, logging failures
        // instead of stopping.
        List<Path> toDelete = new ArrayList<>();
        // 我们覆盖的蜂种 json
        ResourceLocation typeResource = beeTypeResource(server, target);
        // A bee type that can no longer be found leaves its overriding file out of the list.
        if (typeResource != null) toDelete.add(packPathOf(typeResource));
        // 产物配方（覆盖文件 + 我们新建的）
        for (String kind : List.of("centrifuge", "bee_produce")) {
            for (ResourceLocation recipeId : findRecipes(server, kind, target).keySet()) {
                toDelete.add(packPathOf(recipeId));
            }
            // Our own created recipe path for each product kind is added whether or not it exists.
            toDelete.add(ourRecipePath(kind, target));
        }
        // 采集配方（覆盖文件 + 我们新建的）
        for (String kind : ACQUIRE_KINDS) {
            for (ResourceLocation recipeId : findAcquireRecipes(server, kind, target).keySet()) {
                toDelete.add(packPathOf(recipeId));
            }
            toDelete.add(ourRecipePath(kind, target));
        }
        // 经蜜脾匹配到的离心配方
        for (ResourceLocation recipeId : findCentrifugeRecipes(server, target).keySet()) {
            // Comb-linked centrifuge files are added again; one already in the list is deleted
            // once, and the second attempt finds nothing.
            toDelete.add(packPathOf(recipeId));
        }
        // 源定义
        toDelete.add(sourceDir().resolve(fileNameFor(target)));
        int removed = 0;
        for (Path p : toDelete) {
            try {
                // Only files that existed and were deleted count toward the logged total.
                if (Files.deleteIfExists(p)) removed++;
            } catch (IOException e) {
                DalvoVex.LOGGER.warn("[DalvoVex] 删除覆盖文件 {} 失败", p, e);
            }
        }
        try {
            // A tag rebuild failure is only logged; the restore still completes.
            BeeStore.writeFlowerTags(server); // 删了定义，花标签要重算
        } catch (IOException e) {
            DalvoVex.LOGGER.warn("[DalvoVex] 恢复后重算花朵标签失败", e);
        }
        BeeStore.refreshNames(server);
        DalvoVex.LOGGER.info("[DalvoVex] 恢复原版蜜蜂 {}（删除 {} 个覆盖文件）", target, removed);
        // Always returns null; delete failures appear only in the log.
        return null;
    }

    /**
     * 把所有源定义重新生成到覆盖文件。
     * @return 是否有任何覆盖文件真的被改写
     */
    public static boolean regenerateAll(MinecraftServer server) {
        // Saves each stored override in turn; a failing save is logged and the loop goes on.
        boolean changed = false;
        for (BeeDefinition def : list()) {
            String problem = save(server, def);
            // Read right after each save because save resets the flag; a save that fails after
            // writing some files still counts as a change.
            changed |= lastSaveChanged;
            if (problem != null) {
                DalvoVex.LOGGER.warn("[DalvoVex] 重新生成覆盖 {} 失败: {}", def.target(), problem);
            }
        }
        return changed;
    }
}
