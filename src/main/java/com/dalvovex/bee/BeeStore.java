/*
 * Stores custom bee definitions as JSON and generates the datapack files that make each bee usable
 * in game, in one of two scopes: a pack inside the current world, or a global pack under the
 * config directory that every world loads. Reads go through readDir, and list merges both scopes
 * with global winning. Writes go through writeBeeFiles, which picks the scope from whether a
 * global source file exists, and through writeIfChanged, whose returned change flags decide
 * whether syncOnStart calls reload. Moving a bee between scopes (promote/demote) must move the
 * source file before regenerating, because that file's location decides where the pack files are
 * written.
 */
package com.dalvovex.bee;

import com.dalvovex.DalvoVex;
import com.dalvovex.i18n.Tr;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.FolderRepositorySource;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.validation.DirectoryValidator;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.AddPackFindersEvent;

/**
 * DalvoVex 蜜蜂数据存档库。
 *
 * 把蜜蜂的「原始参数」（见 {@link BeeDefinition}）持久化到专用数据包里，并生成对应的数据包文件。
 *
 * 有两个存档存放位置：
 * - 本存档：数据包 `<世界>/datapacks/dalvovex`，随世界复制 / 备份。
 * - 全局存档：配置目录下的数据包 `config/dalvovex-global/datapacks/dalvovex-global`，
 *   作为内置数据包源注册，所有存档都会加载。见 {@link #registerGlobalPack}。
 *
 * 每条蜜蜂写出的文件（见 {@link #writeBeeFiles}）：
 *   data/dalvovex/dalvovex/bees/<id>.json                       原始参数（权威）
 *   data/dalvovex/productivebees/<id>.json                        蜂种本体
 *   data/dalvovex/recipe/bee_produce/<id>.json                    产物表
 *   data/dalvovex/recipe/centrifuge/<id>.json                     离心清单
 *   data/dalvovex/recipe/bee_conversion|bee_breeding/<id>.json    转化 / 配种配方（按 acquire_mode 二选一）
 * 全局蜜蜂的原始参数不在数据包里，而在 config/dalvovex-global/bees/<id>.json。
 *
 * 蜜蜂可在两个存档间迁移：{@link #promote} 把本存档的蜜蜂应用到全局、{@link #demote}
 * 把全局移回本存档。
 */
public final class BeeStore {

    /** 本存档数据包目录名。 */
    public static final String PACK_DIR = "dalvovex";
    /** 全局存档数据包目录名（放在 config/ 下，被常驻注册）。 */
    public static final String GLOBAL_PACK_DIR = "dalvovex-global";
    /** 数据包内的命名空间。 */
    private static final String NS = "dalvovex";
    /** 蜜蜂相关的配方子目录，用于清理与同步剪枝。 */
    private static final List<String> RECIPE_KINDS = List.of("bee_produce", "centrifuge", "bee_conversion", "bee_breeding");
    /** 写出 pack.mcmeta 的基础文本。 */
    private static final String PACK_MCMETA = """
        {
          "pack": {
            "description": "DalvoVex - custom bees created in game",
            "pack_format": 48
          }
        }
        """;

    /**
     * Only static methods; never instantiated.
     */
    private BeeStore() {}

    /** 本存档数据包根目录（可能尚不存在）。 */
    public static Path packRoot(MinecraftServer server) {
        return server.getWorldPath(LevelResource.DATAPACK_DIR).resolve(PACK_DIR);
    }

    /** 全局存档源定义目录（bees/）。 */
    public static Path globalSourceDir() {
        return globalRoot().resolve("bees");
    }

    /** 全局存档根目录：config/dalvovex-global。 */
    public static Path globalRoot() {
        return FMLPaths.CONFIGDIR.get().resolve(GLOBAL_PACK_DIR);
    }

    /** 全局数据包所在目录（config/dalvovex-global/datapacks/），作为数据包源注册。 */
    public static Path globalDatapacksDir() {
        return globalRoot().resolve("datapacks");
    }

    /** 全局存档数据包本体目录（datapacks/<GLOBAL_PACK_DIR>）。 */
    public static Path globalPackRoot() {
        return globalDatapacksDir().resolve(GLOBAL_PACK_DIR);
    }

    /**
     * 把全局数据包目录注册为内置数据包源（在 AddPackFindersEvent 中调用）。
     */
    public static void registerGlobalPack(AddPackFindersEvent event) {
        if (event.getPackType() != PackType.SERVER_DATA) return;
        Path root = globalRoot();
        try { Files.createDirectories(root); }
        catch (IOException e) { DalvoVex.LOGGER.error("[DalvoVex] 创建全局数据包目录失败: {}", root, e); return; }
        ensureGlobalPackMeta();
        DirectoryValidator validator = LevelStorageSource.parseValidator(
            FMLPaths.GAMEDIR.get().resolve("allowed_symlinks.txt"));
        // The parent datapacks directory is registered, so each subfolder, including
        // dalvovex-global, becomes its own pack.
        event.addRepositorySource(new FolderRepositorySource(
            globalDatapacksDir(), PackType.SERVER_DATA, PackSource.BUILT_IN, validator));
        DalvoVex.LOGGER.info("[DalvoVex] 全局数据包已注册（所有存档自动启用）: {}", globalPackRoot());
    }

    /** 确保全局数据包根带有 pack.mcmeta。 */
    public static void ensureGlobalPackMeta() {
        try {
            writeIfChanged(globalPackRoot().resolve("pack.mcmeta"), PACK_MCMETA);
        } catch (IOException e) {
            DalvoVex.LOGGER.warn("[DalvoVex] 写入全局数据包 pack.mcmeta 失败", e);
        }
    }

    /**
     * Namespace folder inside the world pack, i.e. `<world>/datapacks/dalvovex/data/dalvovex`; all
     * per-bee pack files hang below it.
     */
    private static Path dataRoot(MinecraftServer server) {
        return packRoot(server).resolve("data").resolve(NS);
    }

    /**
     * World-scope source definitions live inside the pack itself, under the namespace's own
     * `dalvovex/bees` folder, unlike global sources, which sit outside the pack in config.
     */
    private static Path sourceDir(MinecraftServer server) {
        return dataRoot(server).resolve("dalvovex").resolve("bees");
    }

    /** 测试用：本存档「参数 json」源目录（可能尚不存在）。 */
    public static Path sourceDirForTest(MinecraftServer server) {
        return sourceDir(server);
    }

    /** 蜜蜂 id 是否合法：1~48 位小写字母、数字、_.-，且不含 ".."。 */
    public static boolean isValidId(String id) {
        // The regex must match the whole string, so "honey_01" passes while "Honey" (uppercase)
        // and "a b" (space) fail; the extra ".." check also rejects ids like "a..b" that the
        // character class alone would allow.
        return id != null && id.matches("[a-z0-9_.-]{1,48}") && !id.contains("..");
    }

    // ---------------- 范围查询 ----------------

    /** 该 id 是否存在于全局存档。 */
    public static boolean isGlobal(String id) {
        // Scope is decided purely by whether the source file exists on disk, so the answer changes
        // as soon as promote or demote moves that file.
        return isValidId(id) && Files.isRegularFile(globalSourceDir().resolve(id + ".json"));
    }

    /** 该 id 所属范围："global" / "world" / null（不存在）。全局优先。 */
    public static String scopeOf(MinecraftServer server, String id) {
        // When an id has source files in both scopes, the global one is reported.
        if (isGlobal(id)) return "global";
        if (isValidId(id) && Files.isRegularFile(sourceDir(server).resolve(id + ".json"))) return "world";
        return null;
    }

    /** 全局存档中所有蜜蜂的 id（按字典序）。 */
    public static List<String> globalIds(MinecraftServer server) {
        // Collected from listGlobal, so the ids come out already sorted by readDir; the server
        // argument is not used.
        List<String> out = new ArrayList<>();
        for (BeeDefinition d : listGlobal()) out.add(d.id());
        return out;
    }

    // ---------------- 列表 ----------------

    /** 全局存档条目。 */
    public static List<BeeDefinition> listGlobal() {
        return readDir(globalSourceDir());
    }

    /** 本存档条目。 */
    public static List<BeeDefinition> listWorld(MinecraftServer server) {
        return readDir(sourceDir(server));
    }

    /** 全局 + 本存档合并。全局优先，重名时本存档不重复计入。 */
    public static List<BeeDefinition> list(MinecraftServer server) {
        // listGlobal returns a fresh mutable ArrayList, so world entries can be appended to it
        // directly.
        List<BeeDefinition> out = listGlobal();
        Set<String> ids = new HashSet<>();
        for (BeeDefinition d : out) ids.add(d.id());
        for (BeeDefinition d : listWorld(server)) {
            // Set.add returns false for an id already seen, which is how a world copy of a global
            // bee is dropped in favour of the global one.
            if (ids.add(d.id())) out.add(d);
            else DalvoVex.LOGGER.warn("[DalvoVex] {} 同时存在于全局和本存档，以全局为准", d.id());
        }
        // Re-sorted because appending world entries after global ones breaks the per-directory
        // ordering from readDir.
        out.sort((x, y) -> x.id().compareTo(y.id()));
        return out;
    }

    /** 读取目录下所有 .json 定义（按 id 字典序）。容错：跳过无法解析的文件。 */
    private static List<BeeDefinition> readDir(Path dir) {
        List<BeeDefinition> out = new ArrayList<>();
        // A missing directory (for example a world with no custom bees yet) yields an empty list
        // rather than an error.
        if (!Files.isDirectory(dir)) return out;
        try (Stream<Path> files = Files.list(dir)) {
            for (Path f : files.filter(p -> p.getFileName().toString().endsWith(".json")).toList()) {
                try {
                    // Any failure for one file, whether a read error, malformed JSON, a non-object
                    // root or a rejection in fromStoreJson, is caught per file, so one broken
                    // definition does not hide the rest.
                    out.add(BeeDefinition.fromStoreJson(JsonParser.parseString(Files.readString(f, StandardCharsets.UTF_8)).getAsJsonObject()));
                } catch (Exception e) {
                    DalvoVex.LOGGER.warn("[DalvoVex] 跳过损坏的蜜蜂定义 {}: {}", f, e.toString());
                }
            }
        } catch (IOException e) {
            DalvoVex.LOGGER.error("[DalvoVex] 读取蜜蜂列表失败: {}", dir, e);
        }
        // Files.list gives no order guarantee, so sorting here makes results deterministic.
        out.sort((x, y) -> x.id().compareTo(y.id()));
        return out;
    }

    /** 查询单个蜜蜂（全局优先，再本存档）。 */
    public static BeeDefinition get(MinecraftServer server, String id) {
        // Reads and parses every definition in both scopes on each call; returns null when the id
        // is in neither.
        return list(server).stream().filter(d -> d.id().equals(id)).findFirst().orElse(null);
    }

    /** 按当前蜜蜂与覆盖物刷新名字表。 */
    public static void refreshNames(MinecraftServer server) {
        // Called after every write, delete or move so that display names track the files on disk.
        BeeNameTable.update(list(server), OverrideStore.list());
    }

    // ---------------- 写入 ----------------

    /**
     * 保存一条蜜蜂定义：写入全部数据包文件、花标签，并刷新名字表。
     * 写完后需调用方触发 {@link #reload} 让数据包热重载。
     */
    public static boolean save(MinecraftServer server, BeeDefinition def) {
        // Rejecting bad ids here also keeps the id safe to use as a file name in every resolve
        // call below.
        if (!isValidId(def.id())) {
            DalvoVex.LOGGER.warn("[DalvoVex] 非法蜜蜂 id: {}", def.id());
            return false;
        }
        try {
            // Pack files are written first, then flower tags, which are rebuilt from the full
            // listings in both scopes, and only then names. An IOException at any step skips the
            // later steps and returns false.
            writeBeeFiles(server, def);
            writeFlowerTags(server);
            refreshNames(server);
            return true;
        } catch (IOException e) {
            DalvoVex.LOGGER.error("[DalvoVex] 写入蜜蜂 {} 失败", def.id(), e);
            return false;
        }
    }

    /** 按范围选写入位置：全局蜜蜂进全局存档数据包，否则进本存档。 */
    private static Path rootFor(MinecraftServer server, BeeDefinition def) {
        // A brand-new id has no global source file yet, so it always lands in the world pack; only
        // bees already promoted are written to the global pack.
        return isGlobal(def.id()) ? globalPackRoot() : packRoot(server);
    }

    /**
     * 把一条蜜蜂定义的文件写到所属存档数据包：pack.mcmeta、原始参数、蜂种本体、产物表与离心清单；
     * 再按获取方式写转化或配种配方，并删除用不到的那份。返回是否有变化。
     */
    private static boolean writeBeeFiles(MinecraftServer server, BeeDefinition def) throws IOException {
        boolean changed = false;
        // Scope is fixed here, before the source file is written, so a first save of a new id
        // cannot make itself global.
        Path root = rootFor(server, def);
        Path dataRoot = root.resolve("data").resolve(NS);
        // Written on every call so that a pack folder created by the first saved bee is a valid
        // datapack.
        changed |= writeIfChanged(root.resolve("pack.mcmeta"), PACK_MCMETA);

        // Global sources go to config/dalvovex-global/bees rather than into the pack, matching
        // where readDir and isGlobal look for them.
        Path source = (isGlobal(def.id()) ? globalSourceDir() : sourceDir(server)).resolve(def.id() + ".json");
        changed |= writeIfChanged(source, def.toStoreJsonString());
        changed |= writeIfChanged(dataRoot.resolve("productivebees").resolve(def.id() + ".json"),
            BeeDefinition.gson().toJson(def.toBeeTypeJson()));
        changed |= writeIfChanged(dataRoot.resolve("recipe").resolve("bee_produce").resolve(def.id() + ".json"),
            BeeDefinition.gson().toJson(def.toProduceRecipeJson()));
        // 离心清单无论哪种获取方式都写
        changed |= writeIfChanged(dataRoot.resolve("recipe").resolve("centrifuge").resolve(def.id() + ".json"),
            BeeDefinition.gson().toJson(def.toCentrifugeRecipeJson()));
        Path conversion = dataRoot.resolve("recipe").resolve("bee_conversion").resolve(def.id() + ".json");
        Path breeding = dataRoot.resolve("recipe").resolve("bee_breeding").resolve(def.id() + ".json");
        // Only one of the two acquisition recipes may exist per bee. Switching a bee from
        // conversion to breeding writes the breeding file and deletes the stale conversion file,
        // and any other mode removes both.
        if (def.acquireMode() == BeeDefinition.AcquireMode.CONVERSION) {
            changed |= writeIfChanged(conversion, BeeDefinition.gson().toJson(def.toConversionRecipeJson()));
            // deleteIfExists returns true only if a file was actually removed, so switching modes
            // counts as a change and triggers a reload.
            changed |= Files.deleteIfExists(breeding); // 切走时不残留旧配种表
        } else if (def.acquireMode() == BeeDefinition.AcquireMode.BREEDING) {
            changed |= writeIfChanged(breeding, BeeDefinition.gson().toJson(def.toBreedingRecipeJson()));
            changed |= Files.deleteIfExists(conversion); // 切走时不残留旧转化表
        } else {
            changed |= Files.deleteIfExists(conversion);
            changed |= Files.deleteIfExists(breeding);
        }
        return changed;
    }

    /**
     * 开服时把全局 + 本存档的蜜蜂文件同步进各自数据包，重新生成覆盖物与花标签，
     * 剪掉本存档里与全局重名的副本；有变化时重载数据包。
     */
    public static void syncOnStart(MinecraftServer server) {
        try {
            boolean changed = false;
            // 先全局再本存档
            for (BeeDefinition def : listGlobal()) changed |= writeBeeFiles(server, def);
            // 重新生成覆盖物
            changed |= OverrideStore.regenerateAll(server);
            changed |= writeFlowerTagsFor(globalPackRoot(), listGlobalWithOverrides());
            List<BeeDefinition> world = listWorld(server);
            // A world copy of a global bee is not written: writeBeeFiles would put it over the global one.
            world.removeIf(def -> isGlobal(def.id()));
            for (BeeDefinition def : world) changed |= writeBeeFiles(server, def);
            changed |= writeFlowerTagsFor(packRoot(server), world);
            // 同时存在于全局的：剪掉本存档里的副本
            for (BeeDefinition def : listGlobal()) changed |= pruneFromWorldPack(server, def.id());
            refreshNames(server);
            // The reload is skipped when every write matched the existing content, so a normal
            // restart with nothing changed does not reload the packs.
            if (changed) {
                DalvoVex.LOGGER.info("[DalvoVex] 数据包内容有更新，正在重载 ...");
                reload(server);
            }
        } catch (IOException e) {
            DalvoVex.LOGGER.warn("[DalvoVex] 启动时同步蜜蜂数据失败", e);
        }
    }

    /** 剪掉本存档数据包里某 id 的蜜蜂文件（原始参数、蜂种本体与配方）。 */
    private static boolean pruneFromWorldPack(MinecraftServer server, String id) throws IOException {
        boolean changed = false;
        Path dataRoot = dataRoot(server);
        // Unlike the global prune, this also removes the source definition, because world sources
        // live inside this pack.
        changed |= Files.deleteIfExists(sourceDir(server).resolve(id + ".json"));
        changed |= Files.deleteIfExists(dataRoot.resolve("productivebees").resolve(id + ".json"));
        // All four recipe kinds are tried regardless of acquire mode; missing files simply make
        // deleteIfExists return false.
        for (String kind : RECIPE_KINDS)
            changed |= Files.deleteIfExists(dataRoot.resolve("recipe").resolve(kind).resolve(id + ".json"));
        return changed;
    }

    /** 全局蜜蜂 + OverrideStore 中的覆盖物。 */
    public static List<BeeDefinition> listGlobalWithOverrides() {
        // Copied into a new list so that appending overrides does not depend on whether
        // OverrideStore's result is mutable.
        List<BeeDefinition> all = new ArrayList<>(listGlobal());
        all.addAll(OverrideStore.list());
        return all;
    }

    /** 写蜂源的 minecraft:flowers 标签（方块 + 物品），在全局和本存档两个包都写。 */
    public static boolean writeFlowerTags(MinecraftServer server) throws IOException {
        boolean changed = false;
        // Global tags include override definitions; world tags use only world bees, unfiltered
        // here, unlike in syncOnStart.
        changed |= writeFlowerTagsFor(globalPackRoot(), listGlobalWithOverrides());
        changed |= writeFlowerTagsFor(packRoot(server), listWorld(server));
        return changed;
    }

    /**
     * 在指定数据包根下写 minecraft:flowers 标签：
     * 方块花进方块标签；物品花进物品标签，若是方块物品也并进方块标签。
     * 没有蜂源的蜜蜂不进任何标签；标签为空时删除对应文件。
     */
    private static boolean writeFlowerTagsFor(Path root, List<BeeDefinition> defs) throws IOException {
        List<String> blocks = new ArrayList<>();
        List<String> items = new ArrayList<>();
        for (BeeDefinition def : defs) {
            // A bee without a flower, or with a blank flower id, contributes nothing to either
            // tag.
            if (def.flower() == null) continue;
            String id = def.flower().id();
            if (id == null || id.isBlank()) continue;
            switch (def.flower().kind()) {
                case BLOCK -> add(blocks, id);
                case ITEM -> {
                    // 方块物品同时并进方块标签，纯物品只进物品标签
                    ResourceLocation rl = ResourceLocation.tryParse(id);
                    // For example an item flower whose registered item is a BlockItem, such as a
                    // flower block's item, goes into both the block tag and the item tag; an id
                    // that fails to parse or is a plain item goes only into the item tag.
                    if (rl != null && BuiltInRegistries.ITEM.get(rl) instanceof BlockItem) add(blocks, id);
                    add(items, id);
                }
                // Flower kinds other than BLOCK and ITEM contribute nothing to either tag.
                default -> {}
            }
        }
        // Written under the minecraft namespace so the entries add to the shared flowers tag;
        // tagJson sets replace to false, so other packs' entries are kept.
        Path blockTag = root.resolve("data/minecraft/tags/block/flowers.json");
        Path itemTag = root.resolve("data/minecraft/tags/item/flowers.json");
        boolean changed = false;
        // 没有条目就删掉标签文件
        changed |= writeIfChanged(blockTag, blocks.isEmpty() ? null : tagJson(blocks));
        changed |= writeIfChanged(itemTag, items.isEmpty() ? null : tagJson(items));
        return changed;
    }

    /** content 为 null 表示删除文件；相同内容不重写（避免无谓重载）。返回是否有变化。 */
    public static boolean writeIfChanged(Path path, String content) throws IOException {
        // A missing file with null content reports no change, because deleteIfExists returns
        // false.
        if (content == null) return Files.deleteIfExists(path);
        // Comparing the full text before writing keeps the change flags accurate, and those flags
        // decide whether syncOnStart reloads the datapacks.
        if (Files.isRegularFile(path) && content.equals(Files.readString(path, StandardCharsets.UTF_8)))
            return false;
        write(path, content);
        return true;
    }

    /**
     * Linear contains check de-duplicates while keeping first-seen order, so tag values come out
     * in the order bees were listed.
     */
    private static void add(List<String> list, String id) { if (!list.contains(id)) list.add(id); }

    /**
     * Produces {"replace": false, "values": [...]} formatted by the same Gson used for the other
     * pack files.
     */
    private static String tagJson(List<String> values) {
        JsonObject tag = new JsonObject();
        tag.addProperty("replace", false);
        JsonArray arr = new JsonArray();
        values.forEach(arr::add);
        tag.add("values", arr);
        return BeeDefinition.gson().toJson(tag);
    }

    /** 删除蜜蜂所有数据包文件（两处都扫，所以 global↔world 范围对不上也能删干净）。 */
    public static boolean delete(MinecraftServer server, String id) {
        // An invalid id returns false before any path is built from it.
        if (!isValidId(id)) return false;
        boolean any = false;
        // Covers 12 paths: both source files, plus the species file and four recipe files in each
        // pack. One failed delete is logged and the rest still proceed; pack.mcmeta and the flower
        // tag files are not in the list.
        for (Path p : filesOf(server, id)) {
            try { any |= Files.deleteIfExists(p); }
            catch (IOException e) { DalvoVex.LOGGER.warn("[DalvoVex] 删除 {} 失败", p, e); }
        }
        // Tags and names are rebuilt even when no file was removed; a tag failure only logs and
        // does not change the return value.
        try { writeFlowerTags(server); refreshNames(server); } // 花标签 + 名字表同步去掉
        catch (IOException e) { DalvoVex.LOGGER.warn("[DalvoVex] 更新花朵标签失败", e); }
        return any;
    }

    /** 把本存档的蜜蜂移到全局存档。成功返回 null，否则返回错误信息。 */
    public static String promote(MinecraftServer server, String id) {
        if (!isValidId(id)) return Tr.s("dalvovex.err.err_store_bad_id");
        // Already-global ids are refused, so an existing global definition is never overwritten by
        // a world copy.
        if (isGlobal(id)) return Tr.s("dalvovex.err.err_already_global");
        Path worldFile = sourceDir(server).resolve(id + ".json");
        if (!Files.isRegularFile(worldFile)) return Tr.s("dalvovex.err.err_not_in_world");
        try {
            Files.createDirectories(globalSourceDir());
            // The source must move before get and writeBeeFiles run: once the file is in the
            // global directory, isGlobal turns true and writeBeeFiles writes to the global pack.
            Files.move(worldFile, globalSourceDir().resolve(id + ".json"), StandardCopyOption.REPLACE_EXISTING);
            BeeDefinition def = get(server, id);
            // get re-reads from disk, so a moved file that cannot be parsed surfaces here; the
            // file stays in the global directory in that case.
            if (def == null) return Tr.s("dalvovex.err.err_promote_unreadable");
            // Ensures the global pack is valid even if registerGlobalPack never created its
            // metadata.
            ensureGlobalPackMeta();
            writeBeeFiles(server, def);
            // The world source file was already moved, so this mainly removes the world pack's
            // species and recipe files for the id.
            pruneFromWorldPack(server, id); // 本存档包里的旧副本清掉
            writeFlowerTags(server); refreshNames(server);
            return null; // 成功
        } catch (IOException e) {
            DalvoVex.LOGGER.error("[DalvoVex] 把 {} 应用到全局失败", id, e);
            // The error text includes the exception's toString so the caller can show the cause.
            return Tr.s("dalvovex.err.err_write_global") + e;
        }
    }

    /** 把全局存档的蜜蜂移回本存档。成功返回 null，否则返回错误信息。 */
    public static String demote(MinecraftServer server, String id) {
        if (!isValidId(id)) return Tr.s("dalvovex.err.err_store_bad_id");
        Path globalFile = globalSourceDir().resolve(id + ".json");
        if (!Files.isRegularFile(globalFile)) return Tr.s("dalvovex.err.err_not_global");
        try {
            Files.createDirectories(sourceDir(server));
            // Moving the source back makes isGlobal false, so the writeBeeFiles call below targets
            // the world pack.
            Files.move(globalFile, sourceDir(server).resolve(id + ".json"), StandardCopyOption.REPLACE_EXISTING);
            BeeDefinition def = get(server, id);
            if (def == null) return Tr.s("dalvovex.err.err_demote_unreadable");
            writeBeeFiles(server, def);
            // Global sources live outside the pack, so only the generated species and recipe files
            // need removing here.
            pruneFromGlobalPack(id); // 全局包里的旧副本清掉
            writeFlowerTags(server); refreshNames(server);
            return null; // 成功
        } catch (IOException e) {
            DalvoVex.LOGGER.error("[DalvoVex] 把 {} 移回本存档失败", id, e);
            return Tr.s("dalvovex.err.err_write_world") + e;
        }
    }

    /** 删除全局包里某 id 的蜂种本体与配方文件。 */
    private static boolean pruneFromGlobalPack(String id) throws IOException {
        boolean changed = false;
        Path dataRoot = globalPackRoot().resolve("data").resolve(NS);
        changed |= Files.deleteIfExists(dataRoot.resolve("productivebees").resolve(id + ".json"));
        for (String kind : RECIPE_KINDS)
            changed |= Files.deleteIfExists(dataRoot.resolve("recipe").resolve(kind).resolve(id + ".json"));
        return changed;
    }

    /** 把本存档所有蜜蜂应用到全局。返回成功提升数。 */
    public static int promoteAll(MinecraftServer server) {
        int moved = 0;
        // Iterates a snapshot taken before any moves; an id that is also global makes promote
        // return an error and is not counted.
        for (BeeDefinition def : listWorld(server)) if (promote(server, def.id()) == null) moved++;
        return moved;
    }

    /** 某 id 在两个存档里所有可能的文件路径。 */
    private static List<Path> filesOf(MinecraftServer server, String id) {
        // Returned to delete, which tries both scopes because a bee's files may be in either pack.
        List<Path> paths = new ArrayList<>();
        paths.add(sourceDir(server).resolve(id + ".json"));
        paths.add(globalSourceDir().resolve(id + ".json"));
        paths.add(dataRoot(server).resolve("productivebees").resolve(id + ".json"));
        for (String kind : RECIPE_KINDS) paths.add(dataRoot(server).resolve("recipe").resolve(kind).resolve(id + ".json"));
        Path globalData = globalPackRoot().resolve("data").resolve(NS);
        paths.add(globalData.resolve("productivebees").resolve(id + ".json"));
        for (String kind : RECIPE_KINDS) paths.add(globalData.resolve("recipe").resolve(kind).resolve(id + ".json"));
        return paths;
    }

    private static void write(Path p, String content) throws IOException {
        // Parent folders are created on demand, so the first write into a fresh pack builds its
        // whole directory tree.
        Files.createDirectories(p.getParent());
        Files.writeString(p, content, StandardCharsets.UTF_8);
    }

    // ---------------- 热重载 ----------------

    /**
     * 触发数据包热重载：重新扫描数据包仓库，在已选列表上加入两个 dalvovex 数据包，
     * 再重载服务端资源；失败只记日志。
     */
    public static CompletableFuture<Void> reload(MinecraftServer server) {
        PackRepository repo = server.getPackRepository();
        // Rescanning first picks up pack folders created since the last scan, such as a world pack
        // made by the first save.
        repo.reload();
        // Copied into a LinkedHashSet so adding ids keeps the existing selection order and never
        // adds one twice.
        Collection<String> selected = new LinkedHashSet<>(repo.getSelectedIds());
        // 把扫描到的本存档包与全局包都加入已选
        for (String id : repo.getAvailableIds()) {
            // Pack ids are matched by the folder name after the last slash, e.g. "file/dalvovex"
            // or "file/dalvovex-global". A "/dalvovex" suffix does not match
            // "dalvovex-global".
            boolean ours = id.equals("file/" + PACK_DIR) || id.endsWith("/" + PACK_DIR)
                || id.equals("file/" + GLOBAL_PACK_DIR) || id.endsWith("/" + GLOBAL_PACK_DIR);
            // Our packs are appended after the existing selection; packs the user had selected
            // stay in place.
            if (ours) selected.add(id);
        }
        // Failures are logged and turned into a null result, so the returned future completes
        // normally even when the reload fails.
        return server.reloadResources(selected).exceptionally(e -> {
            DalvoVex.LOGGER.error("[DalvoVex] 数据包重载失败", e);
            return null;
        });
    }

    // ---------------- 以下为展示用 / 工具 ----------------

    /** 列出本存档自定义数据包内的文件（相对路径）。 */
    public static List<String> listFiles(MinecraftServer server) {
        Path root = packRoot(server);
        // Returns an empty list when the pack folder does not exist yet.
        if (!Files.isDirectory(root)) return List.of();
        try (Stream<Path> walk = Files.walk(root)) {
            // Paths are relative to the pack root with backslashes turned into forward slashes, so
            // output matches across operating systems; a walk error returns an empty list.
            return walk.filter(Files::isRegularFile)
                .map(p -> root.relativize(p).toString().replace('\\', '/'))
                .sorted().toList();
        } catch (IOException e) {
            return List.of();
        }
    }

    /** 由显示名推导一个合法且尽量可读的 id。不含任何可用字符的名字（如纯中文）
     *  交给 ChineseSlug.slugify 生成。 */
    public static String suggestId(String displayName) {
        String raw = displayName == null ? "" : displayName.trim();
        String id = raw.toLowerCase(Locale.ROOT);
        // 仅保留 id 合法字符，其余（含 CJK/空格）折成下划线
        id = id.replaceAll("[^a-z0-9_.-]+", "_").replaceAll("^_+|_+$", "").replaceAll("_{2,}", "_").replaceAll("\\.{2,}", ".");
        if (id.isEmpty()) return ChineseSlug.slugify(raw); // 全非 ASCII（如纯中文）→ ChineseSlug 兜底
        // An id starting with a digit or symbol gets a prefix, so "2 Fast" becomes "bee_2_fast".
        if (!id.matches("[a-z].*")) id = "bee_" + id;       // 须以小写字母开头
        // The cap is applied after the prefix, so the result is at most 40 characters, below the
        // 48 allowed by isValidId.
        if (id.length() > 40) id = id.substring(0, 40);     // 最长 40 字符
        return id;
    }

    /** 显示名（去首尾空白）hashCode 的十六进制后缀。 */
    public static String hashSuffix(String displayName) {
        // Integer.toHexString treats negative hash codes as unsigned, so those give eight hex
        // digits; the same trimmed name always yields the same suffix.
        return Integer.toHexString((displayName == null ? "" : displayName.trim()).hashCode());
    }

    /** 本存档数据包是否已存在。 */
    public static boolean packExists(MinecraftServer server) {
        // Checks only that the directory exists, not that it holds pack.mcmeta or any bee files.
        return Files.isDirectory(packRoot(server));
    }
}
