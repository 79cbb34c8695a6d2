/*
 * Runs an end-to-end smoke test of bee authoring against the loaded Productive Bees data and
 * reports each step to the command source and the log. run writes a test bee, and then a chain of
 * stages takes over: each saves files through BeeStore or OverrideStore, starts an asynchronous
 * reload, and runs its checks in a callback queued on the server thread, which then starts the
 * next stage. The chain goes from the world and global scope move, through vanilla-bee overrides,
 * acquire recipes, a copied sample bee and validation guards, to a third-party bee. No fields are
 * shared; stages pass the source and onDone along, and a stage that aborts or skips calls onDone
 * itself.
 */
package com.dalvovex.debug;

import com.dalvovex.DalvoVex;
import com.dalvovex.bee.BeeDefinition;
import com.dalvovex.bee.BeeNameTable;
import com.dalvovex.bee.BeeStore;
import com.dalvovex.bee.OverrideStore;
import com.dalvovex.network.DalvoVexPayloads;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cy.jdkdigital.productivebees.common.crafting.ingredient.BeeIngredient;
import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import cy.jdkdigital.productivebees.common.item.BeeCage;
import cy.jdkdigital.productivebees.common.recipe.BeeBreedingRecipe;
import cy.jdkdigital.productivebees.common.recipe.BeeConversionRecipe;
import cy.jdkdigital.productivebees.common.recipe.CentrifugeRecipe;
import cy.jdkdigital.productivebees.setup.BeeReloadListener;
import cy.jdkdigital.productivebees.util.BeeCreator;
import cy.jdkdigital.productivebees.util.BeeHelper;
import cy.jdkdigital.productivelib.common.recipe.TagOutputRecipe;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.Blocks;

/**
 * 冒烟自检，端到端验证一只测试蜜蜂以及覆盖原版蜜蜂的功能链路。
 *
 * <p>它会真正把一只测试蜜蜂写成数据包文件、重载、验证 Productive Bees
 * 是否能"看见"它（配方注册、实体、收集函数、花草标签），再依次测试
 * 作用域搬运、覆盖原版蜜蜂与恢复，并把每一步结果报告给命令发起者。
 *
 * <p>测试蜜蜂固定 id = {@value #TEST_ID}。
 */
public final class BeeSelfTest {

    /**
     * This id becomes the file name "<id>.json" and the resource "dalvovex:<id>".
     */
    public static final String TEST_ID = "dalvovex_selftest";

    /**
     * Only static members exist, so the constructor is private and the class is never
     * instantiated.
     */
    private BeeSelfTest() {}

    /** 构造自检用的测试蜜蜂。 */
    public static BeeDefinition testBee() {
        // The flower is iron_block, which verify later expects to be in the flowers tag and
        // accepted by isFlowerValid. The products are 2 diamonds at chance 1.0 and 1 gold ingot at
        // 0.5. Read by position against the override definitions below, the two true flags are
        // createComb and vanillaTexture. Acquire mode is NONE with an empty item, and iron is both
        // the source and the second parent. The flag that every override definition sets to true
        // is false here, with an empty target and no kept entries.
        return new BeeDefinition(
                TEST_ID,
                "自检蜜蜂 Self Test Bee",
                "#33ccff",
                "#1144aa",
                "#33ccff",
                "#66eeff",
                0.7,
                new BeeDefinition.FlowerRef(BeeDefinition.FlowerKind.BLOCK, "minecraft:iron_block"),
                List.of(
                        new BeeDefinition.ProductEntry("minecraft:diamond", 2, 1.0F),
                        new BeeDefinition.ProductEntry("minecraft:gold_ingot", 1, 0.5F)),
                true,
                true,
                BeeDefinition.AcquireMode.NONE,
                "",
                "productivebees:iron",
                "productivebees:iron",
                false,
                "",
                List.of());
    }

    /**
     * 执行自检并把报告发给命令发起者。reload 是异步的，所以分段执行，
     * 每段的验证都放在它的重载完成之后。
     */
    public static void run(CommandSourceStack source, Runnable onDone) {
        MinecraftServer server = source.getServer();
        BeeDefinition def = testBee();

        say(source, "1) 写入数据包（本存档作用域）...");
        // save reports success as a boolean. On false nothing has been reloaded yet, so the run
        // stops here, but the caller's completion callback still runs.
        boolean saved = BeeStore.save(server, def);
        say(source, "   写入结果: " + saved);
        if (!saved) {
            say(source, "   失败：无法写入，终止自检。");
            onDone.run();
            return;
        }
        // The listing is printed before any reload, so it shows what the save put on disk rather
        // than what has been loaded.
        say(source, "   生成的文件: " + BeeStore.listFiles(server));

        say(source, "2) 重载数据包 ...");
        // reload completes asynchronously and thenRun may fire off the server thread, so
        // server.execute queues the checks back onto that thread before they touch levels,
        // registries or recipe data. verify runs first, and verifyGlobalScope continues the chain
        // from the same callback.
        BeeStore.reload(server).thenRun(() -> server.execute(() -> {
            verify(source);
            verifyGlobalScope(source, onDone);
        }));
    }

    /** 第二段：测试"应用作用域"——把全局目录里来回搬运。 */
    private static void verifyGlobalScope(CommandSourceStack source, Runnable onDone) {
        MinecraftServer server = source.getServer();
        // Both pack roots are captured up front so the later checks can look for the generated
        // JSON under data/dalvovex/productivebees in each and confirm which one holds it.
        Path worldPack = BeeStore.packRoot(server);
        Path globalPack = BeeStore.globalPackRoot();

        say(source, "12) 应用作用域测试：把 {} 应用到全局 ...", TEST_ID);
        // promote returns null on success and a message otherwise. A failure ends the whole run
        // instead of moving on to the override stages.
        String problem = BeeStore.promote(server, TEST_ID);
        say(source, "    promote 结果: " + (problem == null ? "OK" : "失败 FAIL -> " + problem));
        if (problem != null) {
            onDone.run();
            return;
        }

        // Scope and the global id list are read right after the move and before any reload, so
        // they reflect the store's files, not what Productive Bees has loaded.
        say(source, "    作用域: " + BeeStore.scopeOf(server, TEST_ID)
                + "（期望 global）；全局数据包: " + globalPack);
        say(source, "    全局 id 列表: " + BeeStore.globalIds(server));

        BeeStore.reload(server).thenRun(() -> server.execute(() -> {
            // OK needs all six conditions to hold. The bee is still listed, Productive Bees loaded
            // it under the mod namespace, its source JSON is in the global source directory, and
            // the global pack holds the generated JSON. The world pack must no longer hold it, and
            // scopeOf must report global.
            boolean inList = BeeStore.list(server).stream().anyMatch(d -> d.id().equals(TEST_ID));
            boolean pbHasIt = BeeReloadListener.INSTANCE.getData()
                    .containsKey(ResourceLocation.fromNamespaceAndPath(DalvoVex.MOD_ID, TEST_ID));
            boolean sourceInGlobal = Files.isRegularFile(BeeStore.globalSourceDir().resolve(TEST_ID + ".json"));
            boolean globalPackHasJson = Files.isRegularFile(
                    globalPack.resolve("data/dalvovex/productivebees/" + TEST_ID + ".json"));
            boolean worldPackClean = !Files.isRegularFile(
                    worldPack.resolve("data/dalvovex/productivebees/" + TEST_ID + ".json"));
            boolean ok = inList && pbHasIt && sourceInGlobal && globalPackHasJson && worldPackClean
                    && "global".equals(BeeStore.scopeOf(server, TEST_ID));
            say(source, "13) 全局作用域检查: 在列表里=" + inList + " PB 读到了=" + pbHasIt
                    + " 源文件在全局=" + sourceInGlobal + " 全局包里有JSON=" + globalPackHasJson
                    + " 存档包已清空=" + worldPackClean + " → " + (ok ? "通过 OK" : "失败 FAIL"));

            say(source, "14) 搬回本存档 ...");
            // demote moves the bee back. backOk mirrors the promote check in reverse: it needs
            // world scope, the source JSON in the world's source directory, and no generated JSON
            // left in the global pack. No reload precedes this check, so it looks at files only.
            String demoteProblem = BeeStore.demote(server, TEST_ID);
            boolean backOk = demoteProblem == null
                    && "world".equals(BeeStore.scopeOf(server, TEST_ID))
                    && Files.isRegularFile(BeeStore.sourceDirForTest(server).resolve(TEST_ID + ".json"))
                    && !Files.isRegularFile(globalPack.resolve("data/dalvovex/productivebees/"
                            + TEST_ID + ".json"));
            say(source, "    搬回结果: " + (demoteProblem == null ? "OK" : ("失败 FAIL -> " + demoteProblem))
                    + "，作用域=" + BeeStore.scopeOf(server, TEST_ID)
                    + "，全局包已清空=" + !Files.isRegularFile(globalPack.resolve(
                    "data/dalvovex/productivebees/" + TEST_ID + ".json"))
                    + " → " + (backOk ? "通过 OK" : "失败 FAIL"));

            // The override stage starts whether or not the scope checks passed; only a promote
            // failure stops the run earlier.
            verifyOverride(source, onDone);
        }));
    }

    /**
     * 第三段：测试"覆盖原版"——把原版蜜蜂生成为可编辑草稿、写成覆盖文件、
     * 重载后验证 PB 读到的是新内容、再恢复原版。
     */
    private static void verifyOverride(CommandSourceStack source, Runnable onDone) {
        MinecraftServer server = source.getServer();
        // A null target means no candidate bee with a centrifuge recipe is loaded. The run then
        // ends here, and none of the later stages are reached.
        String target = pickOverrideTarget(server);
        if (target == null) {
            say(source, "18) 覆盖原版测试跳过：找不到一只带离心配方的原版蜜蜂");
            onDone.run();
            return;
        }
        ResourceLocation beeId = ResourceLocation.parse(target);
        // The original primary colour and flower block are snapshotted before any write so the
        // restore check can compare against them. A missing entry or a missing flowerBlock key
        // yields 0 or an empty string.
        CompoundTag originalData = BeeReloadListener.INSTANCE.getData().get(beeId);
        int originalColor = originalData == null ? 0 : originalData.getInt("primaryColor");
        String originalFlower = originalData == null || !originalData.contains("flowerBlock")
                ? "" : originalData.getString("flowerBlock");

        // The type resource locates the override file later, and the centrifuge ids find the
        // recipes to inspect. Both come from what is loaded now, and either one missing aborts the
        // run.
        ResourceLocation typeResource = OverrideStore.typeResourceId(server, target);
        Set<ResourceLocation> centrifugeIds = OverrideStore.recipeIds(server, "centrifuge", target);
        say(source, "18) 覆盖原版测试：目标=" + target
                + " 原色=" + hex(originalColor) + " 原花=" + originalFlower);
        say(source, "    找到的原版文件={}（真实路径，子目录是分组信息）", typeResource);
        say(source, "    它的离心配方={}", centrifugeIds);
        boolean foundOk = typeResource != null && !centrifugeIds.isEmpty();
        say(source, "19) 原版文件定位" + (foundOk ? "通过 OK" : "失败 FAIL（找不到种类文件或离心配方）"));
        if (!foundOk) {
            onDone.run();
            return;
        }

        // buildDraft turns the loaded data of the target into an editable definition. A null
        // result ends the run.
        BeeDefinition draft = OverrideStore.buildDraft(server, target, "原版蜜蜂");
        if (draft == null) {
            say(source, "20) 生成草稿失败 FAIL（buildDraft 返回 null）");
            onDone.run();
            return;
        }
        say(source, "20) 草稿: 名字={} 颜色={} 花={} 产物={} 保留条目={} → 通过 OK",
                draft.displayName(), draft.primaryColor(), draft.flower().id(), draft.products(),
                draft.keepResults().size());

        String newName = "覆盖测试蜂 Override Test Bee";
        // The changed definition keeps the draft's id, comb and texture flags, acquire fields and
        // kept entries. It replaces the name, all four colours (#12ab34), size (1.0), flower
        // (diamond_block) and products (3 emeralds at chance 1.0). The true flag and the target id
        // are set as in every override definition here.
        BeeDefinition changed = new BeeDefinition(
                draft.id(), newName, "#12ab34", "#12ab34", "#12ab34", "#12ab34",
                1.0,
                new BeeDefinition.FlowerRef(BeeDefinition.FlowerKind.BLOCK, "minecraft:diamond_block"),
                List.of(new BeeDefinition.ProductEntry("minecraft:emerald", 3, 1.0F)),
                draft.createComb(), draft.vanillaTexture(),
                draft.acquireMode(), draft.acquireItem(), draft.acquireSource(), draft.acquireParent2(),
                true, target, draft.keepResults());
        // save returns null on success; any message ends the run before the reload.
        String problem = OverrideStore.save(server, changed);
        say(source, "21) 保存覆盖: {} → {}", problem == null ? "成功" : ("失败 FAIL -> " + problem),
                problem == null ? "通过 OK" : "检查写入");
        if (problem != null) {
            onDone.run();
            return;
        }

        // 关键检查：文件是不是写在原版那个路径上
        Path typeFile = OverrideStore.filePathOf(typeResource);
        boolean fileWritten = Files.isRegularFile(typeFile);
        say(source, "22) 覆盖文件写在原版那个路径上: {} ={} → {}",
                typeFile, fileWritten, fileWritten ? "通过 OK" : "失败 FAIL");

        BeeStore.reload(server).thenRun(() -> server.execute(() -> {
            CompoundTag nowData = BeeReloadListener.INSTANCE.getData().get(beeId);
            // The expected int is the ARGB form of the written colour: "#12ab34" with full alpha
            // is 0xFF12AB34, which hex prints back as #12AB34.
            int nowColor = nowData == null ? 0 : nowData.getInt("primaryColor");
            String nowFlower = nowData == null || !nowData.contains("flowerBlock")
                    ? "" : nowData.getString("flowerBlock");
            boolean colorOk = nowColor == 0xFF12AB34;
            boolean flowerOk = "minecraft:diamond_block".equals(nowFlower);
            say(source, "23) 覆盖生效检查（数据包优先级）: 颜色=" + hex(nowColor)
                    + "（期望 #12AB34）=" + (colorOk ? "OK" : "失败 FAIL")
                    + " 花=" + nowFlower + "=" + (flowerOk ? "OK" : "失败 FAIL")
                    + " → " + (colorOk && flowerOk ? "通过 OK" : "失败 FAIL"));

            // ★ 关键：换成的花方块必须真的被当成花，这只蜂才采得到新花
            boolean tagOk = false;
            // A diamond block is placed at a fixed overworld position, tested against
            // #minecraft:flowers, and replaced with air, so the check reads real block state after
            // the reload. Any throwable is reported and leaves tagOk false.
            try {
                ServerLevel level = server.overworld();
                BlockPos pos = new BlockPos(1, 100, 1);
                level.setBlockAndUpdate(pos, Blocks.DIAMOND_BLOCK.defaultBlockState());
                tagOk = level.getBlockState(pos).is(BlockTags.FLOWERS);
                level.setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
            } catch (Throwable t) {
                say(source, "24) 花朵标签检查异常: " + t);
            }
            say(source, "24) 覆盖时换的花进 #minecraft:flowers ? {} → {}",
                    tagOk ? "是" : "否", tagOk ? "通过 OK" : "失败 FAIL");

            // ★ 改名必须真的顶掉官方翻译
            String key = "entity.productivebees."
                    + (beeId.getPath().endsWith("_bee")
                    ? beeId.getPath().substring(0, beeId.getPath().length() - 4)
                    : beeId.getPath()) + "_bee";
            String forced = BeeNameTable.resolve(key, k -> true);
            boolean nameOk = newName.equals(forced);
            say(source, "25) 改名覆盖官方翻译: {} → \"{}\" → {}",
                    key, forced, nameOk ? "通过 OK" : "失败 FAIL");

            // 离心产物已换成 3x 绿宝石：这是"覆盖会不会真正生效"的核心
            int emeraldHits = 0;
            // Each centrifuge recipe of the target is looked up in the recipe manager, and recipes
            // that are not loaded or are not CentrifugeRecipe are skipped. A hit counts once per
            // emerald stack in an output whose min and max are both 3. One recipe can therefore
            // add several hits, and any single hit passes.
            for (ResourceLocation resourceId : OverrideStore.recipeIds(server, "centrifuge", target)) {
                Optional<RecipeHolder<?>> holder = server.getRecipeManager().byKey(OverrideStore.recipeIdOf(resourceId));
                if (holder.isEmpty()) {
                    continue;
                }
                if (holder.get().value() instanceof CentrifugeRecipe centrifuge) {
                    for (TagOutputRecipe.ChancedOutput out : centrifuge.itemOutput) {
                        for (ItemStack stack : out.ingredient().getItems()) {
                            if (stack.is(Items.EMERALD) && out.min() == 3 && out.max() == 3) {
                                emeraldHits++;
                            }
                        }
                    }
                }
            }
            say(source, "26) 离心产物已换成 3x 绿宝石: 命中 {} 条配方 → {}",
                    emeraldHits, emeraldHits > 0 ? "通过 OK" : "失败 FAIL");

            // 恢复原版
            say(source, "27) 恢复原版 ...");
            // Restore runs even when earlier checks failed, so the vanilla bee is back before the
            // next stage starts.
            String restoreProblem = OverrideStore.restore(server, target);
            say(source, "    restore 结果: {}", restoreProblem == null ? "OK" : "失败 FAIL -> " + restoreProblem);
            BeeStore.reload(server).thenRun(() -> server.execute(() -> {
                CompoundTag backData = BeeReloadListener.INSTANCE.getData().get(beeId);
                int backColor = backData == null ? 0 : backData.getInt("primaryColor");
                String backFlower = backData == null || !backData.contains("flowerBlock")
                        ? "" : backData.getString("flowerBlock");
                // backOk needs the bee loaded again, colour and flower equal to the snapshots, and
                // the override file at the vanilla path gone. If the bee had no data at the start,
                // the snapshots are 0 and "", and the null check still fails the step.
                boolean backOk = backData != null && backColor == originalColor
                        && backFlower.equals(originalFlower)
                        && !Files.isRegularFile(typeFile);
                say(source, "28) 恢复后: 颜色=" + hex(backColor) + "（原 " + hex(originalColor) + "）"
                        + "花=" + backFlower + "（原 " + originalFlower + "）"
                        + "覆盖文件还在=" + Files.isRegularFile(typeFile)
                        + " → " + (backOk ? "通过 OK" : "失败 FAIL"));
                // After restore, the same key must no longer resolve to the forced override name.
                String restoredName = BeeNameTable.resolve(key, k -> true);
                say(source, "29) 恢复后名字不再被强改: \"{}\" → {}",
                        restoredName, !newName.equals(restoredName) ? "通过 OK" : "失败 FAIL");
                // The next stage starts from the innermost callback, after the restore reload has
                // finished.
                verifyOverrideDirectProducts(source, onDone);
            }));
        }));
    }

    /**
     * 第四段：直接产出型蜜蜂——没有离心配方、产物写在 bee_produce 配方里的种类。
     * 验证产物格式确实吃得下、能保存、能恢复。
     */
    private static void verifyOverrideDirectProducts(CommandSourceStack source, Runnable onDone) {
        MinecraftServer server = source.getServer();
        // Null means no candidate is loaded that has bee_produce recipes and no centrifuge recipe;
        // the run ends here.
        String target = pickDirectProductTarget(server);
        if (target == null) {
            say(source, "30) 直接产出型蜜蜂测试跳过：这台环境里没有加载到那种蜜蜂");
            onDone.run();
            return;
        }
        ResourceLocation beeId = ResourceLocation.parse(target);
        // Only the colour is snapshotted here. Products are judged by reading the recipe files
        // back after restore.
        CompoundTag originalData = BeeReloadListener.INSTANCE.getData().get(beeId);
        int originalColor = originalData == null ? 0 : originalData.getInt("primaryColor");
        Set<ResourceLocation> produceIds = OverrideStore.recipeIds(server, "bee_produce", target);
        say(source, "30) 直接产出型蜜蜂测试：目标=" + target + " 产出配方=" + produceIds);

        // The draft must yield products read from the bee_produce recipe. An empty list is
        // reported as FAIL, but the stage still continues.
        BeeDefinition draft = OverrideStore.buildDraft(server, target, "");
        if (draft == null) {
            say(source, "31) 草稿生成失败 FAIL");
            onDone.run();
            return;
        }
        say(source, "31) 草稿: 产物=" + draft.products() + " 要保留的原版条目=" + draft.keepResults()
                + " → " + (draft.products().isEmpty()
                ? "失败 FAIL（没读出产物）" : "通过 OK"));

        // Only the name (blank) and the products (2 emeralds at chance 1.0) change. Colours, size,
        // flower and acquire fields come from the draft, so the check isolates the product
        // rewrite.
        BeeDefinition changed = new BeeDefinition(
                draft.id(), "", draft.primaryColor(), draft.secondaryColor(),
                draft.tertiaryColor(), draft.particleColor(), draft.size(),
                draft.flower(),
                List.of(new BeeDefinition.ProductEntry("minecraft:emerald", 2, 1.0F)),
                draft.createComb(), draft.vanillaTexture(),
                draft.acquireMode(), draft.acquireItem(), draft.acquireSource(), draft.acquireParent2(),
                true, target, draft.keepResults());
        String problem = OverrideStore.save(server, changed);
        say(source, "32) 保存覆盖: " + (problem == null ? "成功 → 通过 OK" : "失败 FAIL -> " + problem));
        if (problem != null) {
            onDone.run();
            return;
        }

        BeeStore.reload(server).thenRun(() -> server.execute(() -> {
            // 配方文件应该已经被换成产绿宝石的
            boolean emeraldInFile = false;
            boolean keptAll = true;
            // Each bee_produce resource is read as raw text. emeraldInFile passes if any file
            // mentions the emerald, and keptAll fails if any read file lacks any kept entry.
            // Whitespace is stripped on both sides, so a kept entry {"item": "a"} still matches
            // {"item":"a"} in the file. A file that fails to read is reported and leaves both
            // flags unchanged.
            for (ResourceLocation resourceId : OverrideStore.recipeIds(server, "bee_produce", target)) {
                var resource = server.getResourceManager().getResource(resourceId);
                if (resource.isEmpty()) {
                    continue;
                }
                try (var reader = resource.get().openAsReader()) {
                    String text = readAll(reader);
                    if (text.contains("minecraft:emerald")) {
                        emeraldInFile = true;
                    }
                    // 原版条目一条都不能丢
                    String flat = text.replaceAll("\\s+", "");
                    for (String raw : draft.keepResults()) {
                        if (!flat.contains(raw.replaceAll("\\s+", ""))) {
                            keptAll = false;
                        }
                    }
                } catch (Exception e) {
                    say(source, "33) 读回配方失败: " + e);
                }
            }
            say(source, "33) 产出配方文件已换产物=" + emeraldInFile
                    + " 原版条目全部保留=" + keptAll
                    + " → " + (emeraldInFile && keptAll ? "通过 OK" : "失败 FAIL"));

            // ★ 蜂真的产绿宝石：直接调 PB 自己的产出函数
            String producedStr = "(调用失败)";
            boolean producedOk = false;
            try {
                ServerLevel level = server.overworld();
                // A configurable_bee is created but not added to the level. It is given the target
                // type and asked for its produce through BeeHelper, so the library's own produce
                // lookup runs against the reloaded recipes. producedOk needs an emerald stack of
                // exactly 2.
                var beeEntityType = BuiltInRegistries.ENTITY_TYPE
                        .get(ResourceLocation.fromNamespaceAndPath("productivebees", "configurable_bee"));
                if (beeEntityType.create(level) instanceof ConfigurableBee configurableBee) {
                    configurableBee.setBeeType(target);
                    List<ItemStack> produced = BeeHelper.getBeeProduce(level, configurableBee, false, 1.0);
                    producedStr = produced.stream()
                            .map(s -> s.getCount() + "x " + BuiltInRegistries.ITEM.getKey(s.getItem()))
                            .toList().toString();
                    producedOk = produced.stream().anyMatch(
                            s -> s.is(Items.EMERALD) && s.getCount() == 2);
                }
            } catch (Throwable t) {
                producedStr = "异常: " + t;
            }
            say(source, "34) PB 产出函数返回: " + producedStr + " → " + (producedOk ? "通过 OK" : "失败 FAIL"));

            // 恢复原版
            String restoreProblem = OverrideStore.restore(server, target);
            say(source, "35) 恢复原版: " + (restoreProblem == null ? "OK" : "失败 FAIL -> " + restoreProblem));
            BeeStore.reload(server).thenRun(() -> server.execute(() -> {
                CompoundTag backData = BeeReloadListener.INSTANCE.getData().get(beeId);
                int backColor = backData == null ? 0 : backData.getInt("primaryColor");
                // emeraldGone stays true unless some produce file still mentions the emerald.
                // Files that fail to read are ignored, so they count as clean.
                boolean emeraldGone = true;
                for (ResourceLocation resourceId : OverrideStore.recipeIds(server, "bee_produce", target)) {
                    var resource = server.getResourceManager().getResource(resourceId);
                    if (resource.isEmpty()) {
                        continue;
                    }
                    try (var reader = resource.get().openAsReader()) {
                        if (readAll(reader).contains("minecraft:emerald")) {
                            emeraldGone = false;
                        }
                    } catch (Exception ignored) {
                    }
                }
                boolean ok = backData != null && backColor == originalColor && emeraldGone;
                say(source, "36) 恢复后: 颜色=" + hex(backColor) + "（原 " + hex(originalColor) + "）"
                        + "产物里的绿宝石已消失=" + emeraldGone
                        + " → " + (ok ? "通过 OK" : "失败 FAIL"));
                // The same target and its original colour are handed on, so the next stage reuses
                // this bee.
                verifyProductsUntouched(source, target, originalColor, onDone);
            }));
        }));
    }

    /**
     * 第五段：守住最容易踩的坑——"只改颜色、没显式填产物"绝不能把原版产物抹成空。
     */
    private static void verifyProductsUntouched(CommandSourceStack source, String target, int originalColor,
                                                Runnable onDone) {
        MinecraftServer server = source.getServer();
        ResourceLocation beeId = ResourceLocation.parse(target);
        // 先写一次产物覆盖
        BeeDefinition withProducts = OverrideStore.buildDraft(server, target, "");
        // A null draft ends the whole run, because later stages are only started from this stage's
        // callback.
        if (withProducts == null) {
            say(source, "37) 只改颜色测试跳过：读不到草稿");
            onDone.run();
            return;
        }
        // The first write gives the bee an emerald product override. Its result is reported but
        // does not stop the stage.
        withProducts = new BeeDefinition(
                withProducts.id(), withProducts.displayName(), withProducts.primaryColor(),
                withProducts.secondaryColor(), withProducts.tertiaryColor(), withProducts.particleColor(),
                withProducts.size(), withProducts.flower(),
                List.of(new BeeDefinition.ProductEntry("minecraft:emerald", 2, 1.0F)),
                withProducts.createComb(), withProducts.vanillaTexture(),
                withProducts.acquireMode(), withProducts.acquireItem(),
                withProducts.acquireSource(), withProducts.acquireParent2(),
                true, target, withProducts.keepResults());
        String firstProblem = OverrideStore.save(server, withProducts);
        say(source, "37) 先写一次产物覆盖: {}", firstProblem == null ? "OK" : "失败 FAIL -> " + firstProblem);

        // 第二次：只改颜色，产物留空 → 上次写的产物覆盖应被撤销，原版产物回来
        BeeDefinition colorOnly = new BeeDefinition(
                withProducts.id(), withProducts.displayName(), "#ff8800", "#ff8800",
                "#ff8800", "#ff8800", withProducts.size(),
                withProducts.flower(),
                List.of(),                                           // ← 故意留空
                withProducts.createComb(), withProducts.vanillaTexture(),
                withProducts.acquireMode(), withProducts.acquireItem(),
                withProducts.acquireSource(), withProducts.acquireParent2(),
                true, target, withProducts.keepResults());
        // The second save comes with no reload in between and with an empty product list. The
        // check below expects this save to remove the earlier product override, not to write an
        // empty product list.
        String secondProblem = OverrideStore.save(server, colorOnly);
        say(source, "38) 再保存一次（产物留空 = 保持原样）: {}", secondProblem == null ? "OK" : "失败 FAIL -> " + secondProblem);

        BeeStore.reload(server).thenRun(() -> server.execute(() -> {
            CompoundTag data = BeeReloadListener.INSTANCE.getData().get(beeId);
            int color = data == null ? 0 : data.getInt("primaryColor");
            // #ff8800 with full alpha is 0xFFFF8800.
            boolean colorOk = color == 0xFFFF8800;
            // 产物不能被抹成空：原版产出配方应该还在，emerald 覆盖应该消失
            boolean emeraldGone = true;
            boolean originalBack = false;
            // originalBack is set when any produce file contains one of three fixed item ids. It
            // can only pass when the target chosen upstream has an original product among them.
            for (ResourceLocation resourceId : OverrideStore.recipeIds(server, "bee_produce", target)) {
                var resource = server.getResourceManager().getResource(resourceId);
                if (resource.isEmpty()) {
                    continue;
                }
                try (var reader = resource.get().openAsReader()) {
                    String text = readAll(reader);
                    if (text.contains("minecraft:emerald")) {
                        emeraldGone = false;
                    }
                    if (text.contains("productivebees:sugarbag_honeycomb")
                            || text.contains("minecraft:sponge")
                            || text.contains("minecraft:ochre_froglight")) {
                        originalBack = true;
                    }
                } catch (Exception ignored) {
                }
            }
            say(source, "39) 只改颜色后: 颜色=" + hex(color) + "（期望 #FF8800）=" + (colorOk ? "OK" : "失败 FAIL")
                    + " 上次写的产物覆盖已撤销=" + emeraldGone
                    + " 原版产物回来了=" + originalBack
                    + " → " + (colorOk && emeraldGone && originalBack ? "通过 OK" : "失败 FAIL"));

            // 恢复原版，收尾
            String restoreProblem = OverrideStore.restore(server, target);
            say(source, "40) 恢复原版: " + (restoreProblem == null ? "OK" : "失败 FAIL -> " + restoreProblem));
            BeeStore.reload(server).thenRun(() -> server.execute(() -> {
                CompoundTag back = BeeReloadListener.INSTANCE.getData().get(beeId);
                int backColor = back == null ? 0 : back.getInt("primaryColor");
                say(source, "41) 恢复后颜色=" + hex(backColor) + "（原 " + hex(originalColor) + "）"
                        + "→ " + (backColor == originalColor ? "通过 OK" : "失败 FAIL"));
                verifyAcquireOverride(source, onDone);
            }));
        }));
    }

    /**
     * 第六段：获取方式的编辑——把一只原版蜜蜂的繁殖/转化配方改成别的"亲本 + 方式"，
     * 并验证"开关"真的会把原配方关掉而不是叠加。
     */
    private static void verifyAcquireOverride(CommandSourceStack source, Runnable onDone) {
        MinecraftServer server = source.getServer();
        // Null ends the run. A returned bee has at least one breeding or conversion recipe.
        String target = pickAcquireTarget(server);
        if (target == null) {
            say(source, "42) 获取方式测试跳过：找不到一只带繁殖/转化配方的原版蜜蜂");
            onDone.run();
            return;
        }
        ResourceLocation beeId = ResourceLocation.parse(target);
        // These id sets are used twice: to tell whether recipes should still exist after a
        // colour-only save, and to compare counts after restore.
        Set<ResourceLocation> breedingIds = OverrideStore.acquireRecipeIds(server, "bee_breeding", target);
        Set<ResourceLocation> conversionIds = OverrideStore.acquireRecipeIds(server, "bee_conversion", target);
        say(source, "42) 获取方式测试：目标=" + target + " 繁殖配方=" + breedingIds + " 转化配方=" + conversionIds);

        BeeDefinition draft = OverrideStore.buildDraft(server, target, "");
        if (draft == null) {
            say(source, "43) 读草稿失败 FAIL");
            onDone.run();
            return;
        }
        say(source, "43) 草稿里的获取方式: " + draft.acquireMode() + " 物品=" + draft.acquireItem()
                + " 源=" + draft.acquireSource() + " 亲本2=" + draft.acquireParent2()
                + " → " + (draft.acquireMode() == BeeDefinition.AcquireMode.NONE
                ? "失败 FAIL（没读出获取方式）" : "通过 OK"));

        // 只改颜色，获取方式留空 → 原版配方应该原封不动
        BeeDefinition colorOnly = new BeeDefinition(
                draft.id(), draft.displayName(), "#0f9d58", draft.secondaryColor(),
                draft.tertiaryColor(), draft.particleColor(), draft.size(),
                draft.flower(), List.of(),
                draft.createComb(), draft.vanillaTexture(),
                BeeDefinition.AcquireMode.NONE, "", "", "",
                true, target, draft.keepResults());
        String colorOnlyProblem = OverrideStore.save(server, colorOnly);
        say(source, "44) 只改颜色（获取方式留空）保存: " + (colorOnlyProblem == null ? "OK" : "失败 FAIL -> " + colorOnlyProblem));

        BeeStore.reload(server).thenRun(() -> server.execute(() -> {
            boolean breedingStillThere = !describeBreeding(server, target).isEmpty();
            boolean conversionStillThere = !describeConversion(server, target).isEmpty();
            // A kind passes when it is present now exactly when it had ids before. For example, a
            // bee with one breeding recipe and no conversion recipe needs breeding=true and
            // conversion=false.
            say(source, "45) 没动获取方式时原版配方还在: 繁殖=" + breedingStillThere
                    + " 转化=" + conversionStillThere
                    + " → " + (breedingStillThere == !breedingIds.isEmpty()
                    && conversionStillThere == !conversionIds.isEmpty() ? "通过 OK" : "失败 FAIL"));

            // 改成"喂养转化"：钻石 + 铜蜂
            BeeDefinition conversion = new BeeDefinition(
                    draft.id(), "", draft.primaryColor(), draft.secondaryColor(),
                    draft.tertiaryColor(), draft.particleColor(), draft.size(),
                    draft.flower(), List.of(),
                    draft.createComb(), draft.vanillaTexture(),
                    BeeDefinition.AcquireMode.CONVERSION, "minecraft:diamond",
                    "productivebees:copper", "", true, target, draft.keepResults());
            String problem = OverrideStore.save(server, conversion);
            say(source, "46) 改成「喂养转化」(钻石 + 铜蜂): " + (problem == null ? "OK" : "失败 FAIL -> " + problem));

            BeeStore.reload(server).thenRun(() -> server.execute(() -> {
                List<String> nowBreeding = describeBreeding(server, target);
                List<String> nowConversion = describeConversion(server, target);
                boolean ok = nowBreeding.isEmpty() && nowConversion.size() == 1
                        && nowConversion.get(0).contains("productivebees:copper")
                        && nowConversion.get(0).contains("minecraft:diamond");
                say(source, "47) 转化后的获取方式: 繁殖配方=" + nowBreeding
                        + " 转化配方=" + nowConversion
                        + " → " + (ok ? "通过 OK（原版繁殖已被关掉）" : "失败 FAIL"));

                // 再改成"两只繁殖"：金蜂 + 钻石蜂
                BeeDefinition breeding = new BeeDefinition(
                        draft.id(), "", draft.primaryColor(), draft.secondaryColor(),
                        draft.tertiaryColor(), draft.particleColor(), draft.size(),
                        draft.flower(), List.of(),
                        draft.createComb(), draft.vanillaTexture(),
                        BeeDefinition.AcquireMode.BREEDING, "",
                        "productivebees:gold", "productivebees:diamond",
                        true, target, draft.keepResults());
                String breedingProblem = OverrideStore.save(server, breeding);
                say(source, "48) 改成「两只繁殖」(金蜂 + 钻石蜂): " + (breedingProblem == null ? "OK" : "失败 FAIL -> " + breedingProblem));

                BeeStore.reload(server).thenRun(() -> server.execute(() -> {
                    List<String> breedingAfterSwitch = describeBreeding(server, target);
                    List<String> conversionAfterSwitch = describeConversion(server, target);
                    boolean breedingSwitchOk = conversionAfterSwitch.isEmpty() && breedingAfterSwitch.size() == 1
                            && breedingAfterSwitch.get(0).contains("productivebees:gold")
                            && breedingAfterSwitch.get(0).contains("productivebees:diamond");
                    say(source, "49) 繁殖后的获取方式: 繁殖配方=" + breedingAfterSwitch
                            + " 转化配方=" + conversionAfterSwitch + " → " + (breedingSwitchOk ? "通过 OK" : "失败 FAIL"));

                    // 恢复原版：获取方式要原封不动地回来
                    String restoreProblem = OverrideStore.restore(server, target);
                    say(source, "50) 恢复原版: " + (restoreProblem == null ? "OK" : "失败 FAIL -> " + restoreProblem));
                    BeeStore.reload(server).thenRun(() -> server.execute(() -> {
                        List<String> breedingAfterRestore = describeBreeding(server, target);
                        List<String> conversionAfterRestore = describeConversion(server, target);
                        boolean restoreOk = breedingAfterRestore.size() == breedingIds.size()
                                && conversionAfterRestore.size() == conversionIds.size();
                        say(source, "51) 恢复后的获取方式: 繁殖配方=" + breedingAfterRestore + " 转化配方=" + conversionAfterRestore
                                + "（原 " + breedingIds.size() + " 条繁殖 / " + conversionIds.size()
                                + " 条转化）→ " + (restoreOk ? "通过 OK" : "失败 FAIL"));
                        CompoundTag data = BeeReloadListener.INSTANCE.getData().get(beeId);
                        say(source, "52) 恢复后蜜蜂本体还在: " + (data != null) + " → "
                                + (data != null ? "通过 OK" : "失败 FAIL"));
                        verifyTimeBeeExample(source, onDone);
                    }));
                }));
            }));
        }));
    }

    /** 第七段：用 PB 自己的"时间蜜蜂"样本数据整套验证一遍。 */
    private static void verifyTimeBeeExample(CommandSourceStack source, Runnable onDone) {
        MinecraftServer server = source.getServer();
        // This stage uses a fixed bee id instead of a picker. Its data is copied from resources
        // the resource manager already serves.
        String target = "productivebees:time_crystal";
        ResourceLocation beeId = ResourceLocation.parse(target);
        Path packRoot = BeeStore.packRoot(server);

        // 把 PB 的时间蜜蜂样本（种类 JSON + 产出配方 + 离心配方）拷进存档包，并去掉 mod 条件
        Map<String, String> files = new LinkedHashMap<>();
        // Keys are file paths inside the world pack and values are the resource ids to copy from.
        // LinkedHashMap keeps the listed order, so the type file is copied first, then the produce
        // and centrifuge recipes.
        files.put("data/productivebees/productivebees/justdirethings/time_crystal.json",
                "productivebees:productivebees/justdirethings/time_crystal.json");
        files.put("data/productivebees/recipe/bee_produce/justdirethings/time_crystal_bee.json",
                "productivebees:recipe/bee_produce/justdirethings/time_crystal_bee.json");
        files.put("data/productivebees/recipe/centrifuge/justdirethings/honeycomb_time_crystal.json",
                "productivebees:recipe/centrifuge/justdirethings/honeycomb_time_crystal.json");
        int copied = 0;
        // A resource that is not found is skipped without a message, while a read, parse or write
        // error is reported. Only successful writes are counted, so the report can read 2/3.
        for (Map.Entry<String, String> entry : files.entrySet()) {
            try {
                var resource = server.getResourceManager().getResource(ResourceLocation.parse(entry.getValue()));
                if (resource.isEmpty()) {
                    continue;
                }
                String text;
                try (var reader = resource.get().openAsReader()) {
                    text = readAll(reader);
                }
                JsonObject json = JsonParser.parseString(text).getAsJsonObject();
                // 去掉 mod 条件——我们要的是"原版样本"，不是依赖 mod 的样本
                json.remove("conditions");
                json.remove("neoforge:conditions");
                // The resource-style path becomes a file path under the pack root. Parent
                // directories are created first, since the nested folders do not exist in a fresh
                // pack.
                Path out = packRoot.resolve(entry.getKey().replace('/', File.separatorChar));
                Files.createDirectories(out.getParent());
                Files.writeString(out, BeeDefinition.gson().toJson(json),
                        StandardCharsets.UTF_8);
                copied++;
            } catch (Exception e) {
                say(source, "53) 复制时间蜜蜂数据失败: " + e);
            }
        }
        say(source, "53) 时间蜜蜂样本数据写入 " + copied + "/" + files.size()
                + " 个文件（PB 原样数据，去掉 mod 条件）");

        BeeStore.reload(server).thenRun(() -> server.execute(() -> {
            boolean loaded = BeeReloadListener.INSTANCE.getData().containsKey(beeId);
            say(source, "54) PB 加载了时间蜜蜂? " + loaded + " → "
                    + (loaded ? "通过 OK" : "失败 FAIL（样本没生效，后面没法验）"));
            // If the sample did not load, cleanup still runs, and cleanup continues the chain, so
            // the later stages are not skipped.
            if (!loaded) {
                cleanupTimeBee(source, server, packRoot, onDone);
                return;
            }

            // 草稿：能不能读出离心产物（产出型蜜蜂的另一种形态）
            BeeDefinition draft = OverrideStore.buildDraft(server, target, "");
            if (draft == null) {
                say(source, "55) 读草稿失败 FAIL");
                cleanupTimeBee(source, server, packRoot, onDone);
                return;
            }
            // 流体产物这种条目必须原样保留，不能被当成物品丢了
            boolean fluidKept = false;
            for (ResourceLocation resourceId : OverrideStore.centrifugeRecipeIds(server, target)) {
                var resource = server.getResourceManager().getResource(resourceId);
                if (resource.isPresent()) {
                    try (var reader = resource.get().openAsReader()) {
                        if (readAll(reader).contains("justdirethings:time_fluid_source")) {
                            fluidKept = true;
                        }
                    } catch (Exception ignored) {
                    }
                }
            }
            say(source, "55) 草稿: 颜色=" + draft.primaryColor() + " 大小=" + draft.size()
                    + " 花=" + draft.flower().id() + " 产物=" + draft.products()
                    + " 获取方式=" + draft.acquireMode()
                    + " → " + (draft.products().isEmpty() ? "失败 FAIL（没读出产物）" : "通过 OK"));

            // 覆盖：改颜色 + 改成明明白白的 2x 绿宝石
            BeeDefinition changed = new BeeDefinition(
                    draft.id(), "", "#ff00ff", "#ff00ff", "#ff00ff", "#ff00ff",
                    0.3, draft.flower(),
                    List.of(new BeeDefinition.ProductEntry("minecraft:emerald", 2, 1.0F)),
                    draft.createComb(), draft.vanillaTexture(),
                    BeeDefinition.AcquireMode.NONE, "", "", "",
                    true, target, draft.keepResults());
            String problem = OverrideStore.save(server, changed);
            say(source, "56) 保存覆盖（改色 + 改成 2x 绿宝石）: " + (problem == null ? "OK" : "失败 FAIL -> " + problem));
            if (problem != null) {
                cleanupTimeBee(source, server, packRoot, onDone);
                return;
            }

            // ★ 关键：写出来的种类 JSON，PB 自己的解析器读得进去吗？
            // 读不进去会让整个数据包重载失败。
            say(source, "57) 写出来的蜜蜂本体能不能被 PB 自己的解析器读进去: "
                    + validateWritten(source, server, target)
                    + "（这一步就是防止坏档的保险：解析不了的话，整个数据包重载都会失败）");

            BeeStore.reload(server).thenRun(() -> server.execute(() -> {
                CompoundTag data = BeeReloadListener.INSTANCE.getData().get(beeId);
                int color = data == null ? 0 : data.getInt("primaryColor");
                // #ff00ff with full alpha is 0xFFFF00FF.
                boolean colorOk = color == 0xFFFF00FF;
                // 原配方里的流体产物还在（不能因为我们改了产物而把整个离心配方抹掉）
                boolean fluidAlive = false;
                // The emerald and the fluid output carried over from the original recipe must each
                // still appear in some centrifuge recipe of this bee. Replacing the products must
                // keep the entries carried over from the original recipe.
                boolean emeraldAlive = false;
                // Both flags scan every centrifuge recipe of the bee as raw text. Each turns true
                // if any single recipe contains its id, so the two can come from different
                // recipes.
                for (ResourceLocation resourceId : OverrideStore.centrifugeRecipeIds(server, target)) {
                    var resource = server.getResourceManager().getResource(resourceId);
                    if (resource.isEmpty()) {
                        continue;
                    }
                    try (var reader = resource.get().openAsReader()) {
                        String text = readAll(reader);
                        if (text.contains("justdirethings:time_fluid_source")) {
                            fluidAlive = true;
                        }
                        if (text.contains("minecraft:emerald")) {
                            emeraldAlive = true;
                        }
                    } catch (Exception ignored) {
                    }
                }
                say(source, "58) 覆盖后: 颜色=" + hex(color) + "（期望 #FF00FF）=" + (colorOk ? "OK" : "失败 FAIL")
                        + " 新产物(绿宝石)已写入=" + emeraldAlive
                        + " 原版的流体产物还在=" + fluidAlive
                        + " → " + (colorOk && emeraldAlive && fluidAlive ? "通过 OK" : "失败 FAIL"));

                // 恢复原版
                String restoreProblem = OverrideStore.restore(server, target);
                say(source, "59) 恢复原版: " + (restoreProblem == null ? "OK" : "失败 FAIL -> " + restoreProblem));
                BeeStore.reload(server).thenRun(() -> server.execute(() -> {
                    // The restored colour is compared with the fixed constant 0xFF00DD10 rather
                    // than with a snapshot. emeraldGone needs no centrifuge recipe to still
                    // mention the emerald.
                    CompoundTag restoredData = BeeReloadListener.INSTANCE.getData().get(beeId);
                    int restoredColor = restoredData == null ? 0 : restoredData.getInt("primaryColor");
                    boolean emeraldGone = true;
                    for (ResourceLocation resourceId : OverrideStore.centrifugeRecipeIds(server, target)) {
                        var resource = server.getResourceManager().getResource(resourceId);
                        if (resource.isEmpty()) {
                            continue;
                        }
                        try (var reader = resource.get().openAsReader()) {
                            if (readAll(reader).contains("minecraft:emerald")) {
                                emeraldGone = false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    say(source, "60) 恢复后: 颜色=" + hex(restoredColor) + "（期望原样 #00DD10）="
                            + (restoredColor == 0xFF00DD10 ? "OK" : "失败 FAIL")
                            + " 绿宝石已消失=" + emeraldGone
                            + " → " + (restoredColor == 0xFF00DD10 && emeraldGone ? "通过 OK" : "失败 FAIL"));
                    // Each path of this stage ends in cleanup, which carries on to the next stage.
                    cleanupTimeBee(source, server, packRoot, onDone);
                }));
            }));
        }));
    }

    /**
     * Deletes the copied sample files from the world pack, reloads, and then moves on to the
     * empty-acquire stage. It walks everything under data/productivebees and removes regular files
     * whose names contain "time_crystal" or "honeycomb_time"; all three copied names contain
     * "time_crystal". The walk is collected into a list before any deletion. A missing directory
     * or an I/O error is reported and leaves the count where it stopped, and the chain still
     * continues.
     */
    private static void cleanupTimeBee(CommandSourceStack source, MinecraftServer server,
                                       Path packRoot, Runnable onDone) {
        int removed = 0;
        try (Stream<Path> walk = Files.walk(packRoot.resolve("data/productivebees"))) {
            for (Path file : walk.filter(Files::isRegularFile).toList()) {
                if (file.getFileName().toString().contains("time_crystal")
                        || file.getFileName().toString().contains("honeycomb_time")) {
                    Files.deleteIfExists(file);
                    removed++;
                }
            }
        } catch (Exception e) {
            say(source, "   清理时间蜜蜂样本异常: " + e);
        }
        say(source, "61) 清理时间蜜蜂样本（删了 " + removed + " 个文件）");
        BeeStore.reload(server).thenRun(() -> server.execute(() -> verifyEmptyAcquireGuard(source, onDone)));
    }

    /**
     * 第八段：空条目防护——source 为空的转化配方必须被校验拦下，也不能被写出来。
     */
    private static void verifyEmptyAcquireGuard(CommandSourceStack source, Runnable onDone) {
        MinecraftServer server = source.getServer();

        // source 为空、条件齐全的转化配方
        JsonObject bad = JsonParser.parseString("""
                {"type":"productivebees:bee_conversion","source":"",
                 "result":"productivebees:time_crystal","item":{"item":"minecraft:diamond"},
                 "neoforge:conditions":[{"type":"productivebees:bee_exists","bee":"productivebees:time_crystal"}]}
                """).getAsJsonObject();
        String badProblem = OverrideStore.validateRecipeJson(server, "bee_conversion", bad);
        // 单独看结构校验
        String structuralProblem = OverrideStore.structuralProblem("bee_conversion", bad);
        // 写入用的完整校验
        String fullProblem = OverrideStore.validateRecipeFully(server, "bee_conversion", bad);
        // The report names the layer that stopped the recipe by passing the combined message to
        // isStructuralFailure.
        say(source, "62) 空 source 的转化配方必须被拦下：结构校验="
                + (structuralProblem == null ? "失败 FAIL（没拦下）" : "通过 OK（" + shorten(structuralProblem) + "）")
                + "；编码校验=" + (badProblem == null ? "未拦下（被其他模组兜底了，不作为唯一防线）" : "也拦下了")
                + "；合并校验=" + (fullProblem == null ? "失败 FAIL" : "通过 OK")
                + "（实际拦截层=" + (OverrideStore.isStructuralFailure(fullProblem) ? "结构" : "编码") + "）");

        // 正常的一条对照组：它必须通过（别把校验收太严）
        JsonObject good = JsonParser.parseString("""
                {"type":"productivebees:bee_conversion","source":"productivebees:iron",
                 "result":"productivebees:iron","item":{"item":"minecraft:diamond"},
                 "neoforge:conditions":[{"type":"productivebees:bee_exists","bee":"productivebees:iron"}]}
                """).getAsJsonObject();
        // The control recipe has a real source bee and must pass the encoding check, which shows
        // the validators do not reject every conversion.
        String goodProblem = OverrideStore.validateRecipeJson(server, "bee_conversion", good);
        say(source, "63) 正常的转化配方必须能通过（校验别太严）: "
                + (goodProblem == null ? "通过 OK" : "失败 FAIL -> " + shorten(goodProblem))
                + "；失败阶段=" + (OverrideStore.isEncodeFailure(goodProblem) ? "编码" : "其他/无"));

        // 只填喂食物品、没选源蜜蜂时，保存必须失败，也不能写出配方文件
        Path wouldBeWritten = OverrideStore.createdRecipePath("bee_conversion",
                "productivebees:time_crystal");
        boolean existedBefore = Files.isRegularFile(wouldBeWritten);
        // halfDone sets CONVERSION with a fed item but an empty source bee, so save must return a
        // problem message.
        BeeDefinition halfDone = new BeeDefinition(
                "productivebees:time_crystal", "", "#00dd10", "#61f825", "#f7d24a", "#94FF95",
                0.3, new BeeDefinition.FlowerRef(BeeDefinition.FlowerKind.BLOCK, "justdirethings:time_crystal_block"),
                List.of(new BeeDefinition.ProductEntry("minecraft:emerald", 1, 1.0F)),
                true, false,
                BeeDefinition.AcquireMode.CONVERSION, "justdirethings:time_crystal", "", "",
                true, "productivebees:time_crystal", List.of());
        String saveProblem = OverrideStore.save(server, halfDone);
        boolean wroteFile = Files.isRegularFile(wouldBeWritten) && !existedBefore;
        say(source, "64) 只填了喂食物品、没选源蜜蜂就保存: "
                + (saveProblem == null ? "失败 FAIL（居然保存成功）" : "通过 OK（" + shorten(saveProblem) + "）")
                + "；有没有偷偷写出配方=" + wroteFile
                + " → " + (wroteFile ? "失败 FAIL" : "OK"));

        // 输入侧校验也要拦下
        String inputProblem = OverrideStore.acquireInputProblem(halfDone);
        say(source, "65) 输入校验（网络层用的是同一份规则）: "
                + (inputProblem == null ? "失败 FAIL" : "通过 OK（" + shorten(inputProblem) + "）"));

        // ★ 给别人的蜜蜂改颜色：他的数据不能被丢掉
        verifyThirdPartyBeeOverride(source, onDone);
    }

    /**
     * 第九段：用别人的蜜蜂类型验证"未知字段不能被悄悄丢掉"。没加载那只蜜蜂就跳过。
     */
    private static void verifyThirdPartyBeeOverride(CommandSourceStack source, Runnable onDone) {
        MinecraftServer server = source.getServer();
        // The id is fixed. When it is not loaded, the stage reports a skip, prints the closing
        // line and calls onDone.
        String target = "productivebees:myriadcreations";
        ResourceLocation beeId = ResourceLocation.parse(target);
        if (!BeeReloadListener.INSTANCE.getData().containsKey(beeId)) {
            say(source, "66) 第三方蜜蜂覆盖测试跳过：{} 没被加载（没装 Productive Bees Genesis 之类的附属）", target);
            say(source, "自检结束。");
            onDone.run();
            return;
        }
        // original is non-null here because of the containsKey check above. The presence of three
        // extra keys is recorded, and rarity keeps its value for comparison after the reload.
        CompoundTag original = BeeReloadListener.INSTANCE.getData().get(beeId);
        int originalColor = original.getInt("primaryColor");
        // 这只蜂身上带着 PB 种类数据之外的字段
        String rarity = original.contains("rarity") ? original.getString("rarity") : "";
        boolean hadGlowColor = original.contains("glowColor");
        boolean hadAttributes = original.contains("attributes");
        say(source, "66) 第三方蜜蜂覆盖测试：{}（别人的字段 rarity={} glowColor={} attributes={}）",
                target, rarity, hadGlowColor, hadAttributes);

        BeeDefinition draft = OverrideStore.buildDraft(server, target, "");
        if (draft == null) {
            say(source, "67) 读草稿失败 FAIL");
            say(source, "自检结束。");
            onDone.run();
            return;
        }
        // Only the colours change, to #123456, with empty products and acquire NONE. Anything else
        // in the written file has to come from the original.
        BeeDefinition changed = new BeeDefinition(
                draft.id(), "", "#123456", "#123456", "#123456", "#123456",
                draft.size(), draft.flower(), List.of(),
                draft.createComb(), draft.vanillaTexture(),
                BeeDefinition.AcquireMode.NONE, "", "", "",
                true, target, draft.keepResults());
        String problem = OverrideStore.save(server, changed);
        say(source, "67) 只改颜色保存覆盖: " + (problem == null ? "OK" : "失败 FAIL -> " + problem));
        if (problem != null) {
            say(source, "自检结束。");
            onDone.run();
            return;
        }

        // ★ 关键：写出来的覆盖文件里，别人的字段有没有被弄丢
        ResourceLocation typeResource = OverrideStore.typeResourceId(server, target);
        String written = "";
        try {
            var resource = typeResource == null ? Optional.<Resource>empty()
                    : server.getResourceManager().getResource(typeResource);
            if (resource.isPresent()) {
                try (var reader = resource.get().openAsReader()) {
                    written = readAll(reader);
                }
            }
        } catch (Exception e) {
            say(source, "68) 读回覆盖文件异常: " + e);
        }
        // Each kept flag is true when the original lacked that field; otherwise the quoted key
        // name must appear in the file. For rarity, a blank value counts as lacking.
        boolean keptRarity = rarity.isBlank() || written.contains("\"rarity\"");
        boolean keptGlow = !hadGlowColor || written.contains("\"glowColor\"");
        boolean keptAttrs = !hadAttributes || written.contains("\"attributes\"");
        say(source, "68) 别人的字段有没有被弄丢: rarity={} glowColor={} attributes={} → {}",
                keptRarity, keptGlow, keptAttrs, (keptRarity && keptGlow && keptAttrs) ? "通过 OK" : "失败 FAIL");

        BeeStore.reload(server).thenRun(() -> server.execute(() -> {
            CompoundTag after = BeeReloadListener.INSTANCE.getData().get(beeId);
            int nowColor = after == null ? 0 : after.getInt("primaryColor");
            boolean colorOk = nowColor == 0xFF123456;
            // stillHasRarity also passes when the bee is no longer loaded or had no rarity.
            // Loading is judged separately by after != null in the verdict.
            boolean stillHasRarity = after == null || rarity.isBlank()
                    || rarity.equals(after.getString("rarity"));
            // 颜色被外部改回时，必须能在强改字段报告里检出
            String forced = OverrideStore.forcedFieldsReport(changed);
            boolean detected = forced.isEmpty() ? colorOk : forced.contains("primaryColor");
            say(source, "69) 覆盖后：颜色={}（期望 #123456）={} PB 仍加载={} 私有字段仍在={} 被第三方改回={} → {}",
                    hex(nowColor), colorOk ? "OK" : "（被外部覆盖）",
                    after != null, stillHasRarity ? "OK" : "失败 FAIL", forced.isEmpty() ? "无" : shorten(forced),
                    (after != null && stillHasRarity && detected) ? "通过 OK" : "失败 FAIL");

            // 恢复原版
            OverrideStore.restore(server, target);
            BeeStore.reload(server).thenRun(() -> server.execute(() -> {
                CompoundTag restored = BeeReloadListener.INSTANCE.getData().get(beeId);
                int backColor = restored == null ? 0 : restored.getInt("primaryColor");
                say(source, "70) 恢复原版：颜色={}（原 {}）={} → {}",
                        hex(backColor), hex(originalColor),
                        backColor == originalColor ? "OK" : "失败 FAIL",
                        backColor == originalColor ? "通过 OK" : "失败 FAIL");
                // The skip path, the failure paths and this path all print the closing line before
                // onDone.
                say(source, "自检结束。");
                onDone.run();
            }));
        }));
    }

    /**
     * Caps validator messages for chat. null becomes "null", and text over 90 characters keeps its
     * first 90 plus an ellipsis, so a 120-character message becomes 91 characters.
     */
    private static String shorten(String text) {
        if (text == null) {
            return "null";
        }
        return text.length() > 90 ? text.substring(0, 90) + "…" : text;
    }

    /** 把刚写的种类 JSON 读出来，交给种类校验过一遍。 */
    private static String validateWritten(CommandSourceStack source, MinecraftServer server, String target) {
        ResourceLocation beeId = ResourceLocation.parse(target);
        ResourceLocation resourceId = OverrideStore.typeResourceId(server, target);
        // Every failure, from a missing resource id to a parse exception, comes back as a FAIL
        // string instead of being thrown, so the caller can concatenate the result straight into
        // its report.
        if (resourceId == null) {
            return "失败 FAIL（找不到刚写的文件）";
        }
        var resource = server.getResourceManager().getResource(resourceId);
        if (resource.isEmpty()) {
            return "失败 FAIL（资源管理器读不到）";
        }
        try (var reader = resource.get().openAsReader()) {
            var json = JsonParser.parseString(readAll(reader)).getAsJsonObject();
            // validateBeeTypeJson returns null when the JSON is acceptable for this bee id, and a
            // message otherwise.
            String problem = OverrideStore.validateBeeTypeJson(beeId, json);
            return problem == null ? "通过 OK" : ("失败 FAIL -> " + problem);
        } catch (Exception e) {
            return "失败 FAIL -> " + e;
        }
    }

    /** 这只蜜蜂的繁殖配方上，两个亲本各是哪种蜂。 */
    private static List<String> describeBreeding(MinecraftServer server, String target) {
        List<String> out = new ArrayList<>();
        // Recipes that are not loaded or are not breeding recipes are skipped, so the list length
        // counts only live breeding recipes. Each entry reads as parent1 type + parent2 type.
        for (ResourceLocation resourceId : OverrideStore.acquireRecipeIds(server, "bee_breeding", target)) {
            Optional<RecipeHolder<?>> holder = server.getRecipeManager().byKey(OverrideStore.recipeIdOf(resourceId));
            if (holder.isEmpty() || !(holder.get().value() instanceof BeeBreedingRecipe recipe)) {
                continue;
            }
            out.add(beeTypeOf(recipe.parent1) + "+" + beeTypeOf(recipe.parent2));
        }
        return out;
    }

    /** 这只蜜蜂的转化配方：源蜂 + 喂的东西。 */
    private static List<String> describeConversion(MinecraftServer server, String target) {
        List<String> out = new ArrayList<>();
        for (ResourceLocation resourceId : OverrideStore.acquireRecipeIds(server, "bee_conversion", target)) {
            Optional<RecipeHolder<?>> holder = server.getRecipeManager().byKey(OverrideStore.recipeIdOf(resourceId));
            if (holder.isEmpty() || !(holder.get().value() instanceof BeeConversionRecipe recipe)) {
                continue;
            }
            // Every item the fed ingredient matches is joined with '/', so an ingredient matching
            // two items gives "a/b". The entry then reads source<-items.
            StringBuilder items = new StringBuilder();
            for (ItemStack stack : recipe.item.getItems()) {
                if (items.length() > 0) {
                    items.append('/');
                }
                items.append(BuiltInRegistries.ITEM.getKey(stack.getItem()));
            }
            out.add(beeTypeOf(recipe.source) + "<-" + items);
        }
        return out;
    }

    /**
     * Resolves the lazily supplied ingredient for display. null gives "null", and any throwable
     * becomes "err:" plus its simple class name, so one broken recipe does not abort the
     * describing loop.
     */
    private static String beeTypeOf(Supplier<BeeIngredient> supplier) {
        try {
            BeeIngredient ingredient = supplier.get();
            return ingredient == null ? "null" : String.valueOf(ingredient.getBeeType());
        } catch (Throwable t) {
            return "err:" + t.getClass().getSimpleName();
        }
    }

    /** 挑一只带繁殖或转化配方的原版蜜蜂，拿来验证获取方式的覆写与恢复。 */
    private static String pickAcquireTarget(MinecraftServer server) {
        // Candidates are tried in list order. The first one that is loaded and has any breeding or
        // conversion recipe wins; otherwise the result is null.
        for (String candidate : List.of("productivebees:lead", "productivebees:nickel",
                "productivebees:silver", "productivebees:zinc", "productivebees:osmium",
                "productivebees:tin", "productivebees:aluminum", "productivebees:steel",
                "productivebees:invar", "productivebees:bronze", "productivebees:brass",
                "productivebees:electrum", "productivebees:constantan", "productivebees:uranium",
                "productivebees:quartz", "productivebees:lapis", "productivebees:redstone")) {
            ResourceLocation id = ResourceLocation.tryParse(candidate);
            if (id == null || !BeeReloadListener.INSTANCE.getData().containsKey(id)) {
                continue;
            }
            if (!OverrideStore.acquireRecipeIds(server, "bee_breeding", candidate).isEmpty()
                    || !OverrideStore.acquireRecipeIds(server, "bee_conversion", candidate).isEmpty()) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Reads 4096 characters at a time until the reader returns -1. It does not close the reader;
     * the callers do that with try-with-resources.
     */
    private static String readAll(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[4096];
        int read;
        while ((read = reader.read(buffer)) >= 0) {
            sb.append(buffer, 0, read);
        }
        return sb.toString();
    }

    /**
     * 挑一只直接产出型蜜蜂：没有离心配方、产物写在 bee_produce 里。
     */
    private static String pickDirectProductTarget(MinecraftServer server) {
        // fallback holds the first candidate that passes every filter, while a candidate with
        // non-empty keepResults is returned at once.
        String fallback = null;
        for (String candidate : List.of("productivebees:pepto_bismol", "productivebees:sugarbag",
                "productivebees:ribbeet", "productivebees:sponge", "productivebees:mana",
                "productivebees:fey", "productivebees:water")) {
            ResourceLocation id = ResourceLocation.tryParse(candidate);
            if (id == null || !BeeReloadListener.INSTANCE.getData().containsKey(id)) {
                continue;
            }
            // The filters apply in order: the bee is loaded, has no centrifuge recipe, has at
            // least one bee_produce recipe, and yields a draft with products and createComb false.
            if (!OverrideStore.centrifugeRecipeIds(server, candidate).isEmpty()) {
                continue;
            }
            if (OverrideStore.recipeIds(server, "bee_produce", candidate).isEmpty()) {
                continue;
            }
            BeeDefinition draft = OverrideStore.buildDraft(server, candidate, "");
            if (draft == null || draft.products().isEmpty() || draft.createComb()) {
                continue;
            }
            // 优先用有"保留条目"的，没有就退而求其次用第一只符合条件的
            if (!draft.keepResults().isEmpty()) {
                return candidate;
            }
            if (fallback == null) {
                fallback = candidate;
            }
        }
        return fallback;
    }

    /** 找一只带离心产物配方的原版蜜蜂：优先常用矿物，取不到再扫一遍已加载的蜜蜂数据。 */
    private static String pickOverrideTarget(MinecraftServer server) {
        List<String> candidates = List.of("productivebees:iron", "productivebees:copper",
                "productivebees:gold", "productivebees:diamond", "productivebees:coal",
                "productivebees:redstone", "productivebees:emerald", "productivebees:lapis",
                "productivebees:quartz");
        // The fixed list is tried first so a common bee is preferred. The scan below only runs if
        // none of them is loaded with a centrifuge recipe.
        for (String candidate : candidates) {
            ResourceLocation id = ResourceLocation.tryParse(candidate);
            if (id == null || !BeeReloadListener.INSTANCE.getData().containsKey(id)) {
                continue;
            }
            if (!OverrideStore.recipeIds(server, "centrifuge", candidate).isEmpty()) {
                return candidate;
            }
        }
        // The fallback takes the first productivebees-namespace bee that has a centrifuge recipe,
        // in the order the loaded data's key set iterates.
        for (ResourceLocation id : BeeReloadListener.INSTANCE.getData().keySet()) {
            if (!id.getNamespace().equals("productivebees")) {
                continue;
            }
            if (OverrideStore.recipeIds(server, "centrifuge", id.toString()).isEmpty()) {
                continue;
            }
            return id.toString();
        }
        return null;
    }

    /**
     * Checks the state after the first reload: type data, generated recipes, entity types, the
     * sync payload codec, the spawn egg, the flower and produce path, cage and amber names, and
     * generated tag files. The groups that touch codecs, entities or items each sit in their own
     * try, so a throwable there is reported and the next group still runs.
     */
    private static void verify(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        ResourceLocation beeId = ResourceLocation.fromNamespaceAndPath(DalvoVex.MOD_ID, TEST_ID);

        // ① 种类数据
        Map<ResourceLocation, CompoundTag> data = BeeReloadListener.INSTANCE.getData();
        CompoundTag tag = data.get(beeId);
        say(source, "3) Productive Bees 读到 " + beeId + " ? " + (tag != null));
        if (tag != null) {
            say(source, "   解析后的数据: " + tag);
            say(source, "   颜色 primaryColor=" + tag.getInt("primaryColor")
                    + " flowerBlock=" + tag.getString("flowerBlock")
                    + " beeTexture=" + (tag.contains("beeTexture") ? tag.getString("beeTexture") : "(未设置=按颜色染色)"));
        } else {
            // A missing tag means the JSON was not accepted. The report then lists every loaded id
            // in the mod's namespace to show what did load.
            say(source, "   ✗ 失败：PB 没有加载这只蜜蜂（JSON 字段或路径有问题）。当前已加载 "
                    + data.size() + " 种，包含 dalvovex 的有: " + data.keySet().stream()
                            .filter(k -> k.getNamespace().equals(DalvoVex.MOD_ID)).toList());
        }

        // ② 自动生成的配方
        for (String kind : List.of("bee_produce", "centrifuge")) {
            // Recipe ids are kind/TEST_ID in the mod namespace, for example
            // bee_produce/dalvovex_selftest.
            ResourceLocation recipeId = ResourceLocation.fromNamespaceAndPath(
                    DalvoVex.MOD_ID, kind + "/" + TEST_ID);
            Optional<RecipeHolder<?>> recipe = server.getRecipeManager().byKey(recipeId);
            say(source, "4) 配方 " + recipeId + " 已注册? " + recipe.isPresent()
                    + (recipe.isPresent() ? "  type=" + recipe.get().value().getType() : ""));
        }

        // ③ PB 的蜜蜂实体类型（排除 MISC 类别）
        // This lists every productivebees entity type outside MISC with its base class name,
        // sorted so the report reads the same each run.
        List<String> beeEntities = BuiltInRegistries.ENTITY_TYPE.stream()
                .filter(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t).getNamespace().equals("productivebees"))
                .filter(t -> t.getCategory() != MobCategory.MISC)
                .map(t -> BuiltInRegistries.ENTITY_TYPE.getKey(t) + " = " + t.getBaseClass().getSimpleName())
                .sorted()
                .toList();
        say(source, "5) PB 的实体类型（用于召唤/刷怪蛋）: " + beeEntities);

        // ④ 同步数据包的编解码往返
        try {
            BeeDefinition def = testBee();
            // The payload holds one bee JSON, two known bee ids, one global id and canEdit true,
            // and ok checks that each part survives the round trip.
            DalvoVexPayloads.SyncPayload payload = new DalvoVexPayloads.SyncPayload(
                    List.of(def.toStoreJsonString()),
                    List.of("productivebees:iron", "productivebees:copper"),
                    List.of("dalvovex_in_global_scope"),
                    true);
            // The same buffer is encoded into and then decoded from. Decoding starts at reader
            // index 0, and writerIndex afterwards is the encoded size in bytes.
            ByteBuf buf = Unpooled.buffer();
            RegistryFriendlyByteBuf friendly = new RegistryFriendlyByteBuf(buf, server.registryAccess());
            DalvoVexPayloads.SyncPayload.STREAM_CODEC.encode(friendly, payload);
            DalvoVexPayloads.SyncPayload decoded = DalvoVexPayloads.SyncPayload.STREAM_CODEC.decode(friendly);
            boolean ok = decoded.bees().size() == 1 && decoded.bees().get(0).contains(def.id())
                    && decoded.knownBees().size() == 2
                    && decoded.globalBees().size() == 1
                    && decoded.globalBees().get(0).equals("dalvovex_in_global_scope")
                    && decoded.canEdit();
            say(source, "6) 数据包编解码往返: " + (ok ? "OK" : "失败 FAIL")
                    + " (字节数=" + buf.writerIndex() + ", 解析出 " + decoded.bees().size()
                    + " 条定义、" + decoded.globalBees().size() + " 条全局)");
        } catch (Throwable t) {
            say(source, "6) 数据包编解码往返失败: " + t);
        }

        // ⑤ 刷怪蛋
        try {
            // The egg is built from the test bee's id. An empty stack is reported as FAIL.
            ItemStack egg = BeeCreator.getSpawnEgg(beeId);
            say(source, "7) 刷怪蛋生成: " + (egg.isEmpty() ? "空 FAIL"
                    : egg.getItem() + " x" + egg.getCount()
                    + " name=" + egg.getHoverName().getString()));
        } catch (Throwable t) {
            say(source, "7) 刷怪蛋生成失败: " + t);
        }

        // ⑥ 产出链路：造一只 configurable_bee，让它对一个会开花的方块采花、
        //    并手动触发一次收集，看配方匹配不匹配
        try {
            ServerLevel level = server.overworld();
            // The test bee's flower is iron_block, so the placed block must be in
            // #minecraft:flowers and accepted by isFlowerValid at this position.
            BlockPos flowerPos = new BlockPos(0, 100, 0);
            level.setBlockAndUpdate(flowerPos, Blocks.IRON_BLOCK.defaultBlockState());
            boolean inTag = level.getBlockState(flowerPos).is(BlockTags.FLOWERS);
            say(source, "8) 会开花的方块 minecraft:iron_block 出现在 #minecraft:flowers 里? "
                    + inTag + (inTag ? "  OK（模组自动加进了标签）" : "  失败 FAIL（蜜蜂会找不到花）"));

            EntityType<?> beeEntityType = BuiltInRegistries.ENTITY_TYPE.get(
                    ResourceLocation.fromNamespaceAndPath("productivebees", "configurable_bee"));
            // The bee is created without being added to the level. Its type is set to the test id
            // before the flower and produce calls.
            if (beeEntityType.create(level) instanceof ConfigurableBee configurableBee) {
                configurableBee.setBeeType(beeId.toString());
                boolean flowerOk = configurableBee.isFlowerValid(flowerPos);
                say(source, "9) 蜜蜂认这个位置的花? " + flowerOk + (flowerOk ? "  OK" : "  失败 FAIL"));

                // An empty produce list means no produce recipe matched the test bee.
                List<ItemStack> produce = BeeHelper.getBeeProduce(level, configurableBee, false, 1.0);
                say(source, "10) 高级蜂箱产出调用结果: " + produce.stream()
                        .map(s -> s.getCount() + "x " + BuiltInRegistries.ITEM.getKey(s.getItem()))
                        .toList() + (produce.isEmpty() ? "  失败 FAIL（配方没匹配上）" : "  OK"));
            } else {
                say(source, "9) 无法创建 configurable_bee 实体，跳过花朵/产出测试");
            }
            // The iron block is replaced with air once the checks are done.
            level.setBlockAndUpdate(flowerPos, Blocks.AIR.defaultBlockState());
        } catch (Throwable t) {
            say(source, "8) 产出链路测试失败: " + t);
        }

        // ⑦ 蜜蜂笼 / 琥珀：显示的应该是蜜蜂名字，而不是原始翻译键
        try {
            ItemStack cage = new ItemStack(BuiltInRegistries.ITEM.get(
                    ResourceLocation.parse("productivebees:bee_cage")));
            EntityType<?> beeEntityType = BuiltInRegistries.ENTITY_TYPE
                    .get(ResourceLocation.parse("productivebees:configurable_bee"));
            if (beeEntityType.create(server.overworld()) instanceof ConfigurableBee cageBee) {
                cageBee.setBeeType(beeId.toString());
                // captureEntity stores the bee in the cage's custom data. The displayed name must
                // contain the Chinese part of the test bee's display name and no raw translation
                // key.
                BeeCage.captureEntity(cageBee, cage);
                CustomData cageData = cage.get(DataComponents.CUSTOM_DATA);
                String stored = cageData == null
                        ? "(无)" : cageData.copyTag().getString("name");
                String shown = cage.getHoverName().getString();
                boolean cageOk = shown.contains("自检蜜蜂") && !shown.contains("entity.productivebees");
                say(source, "15) 蜜蜂笼名字: 存进 NBT 的 name=\"" + stored
                        + "\"，笼子显示=\"" + shown + "\" → " + (cageOk ? "通过 OK" : "失败 FAIL（显示的是原始键/ID）"));

                // 自愈：模拟"装进过原始键的旧笼子"，检查会不会被自动修好
                CompoundTag cageTag = cageData.copyTag();
                cageTag.putString("name", "entity.productivebees." + TEST_ID + "_bee");
                cage.set(DataComponents.CUSTOM_DATA, CustomData.of(cageTag));
                String healed = cage.getHoverName().getString();
                boolean healOk = healed.contains("自检蜜蜂") && !healed.contains("entity.productivebees");
                say(source, "16) 旧笼子自愈检查: NBT 里塞回原始键后显示=\"" + healed
                        + "\" → " + (healOk ? "通过 OK" : "失败 FAIL"));
                say(source, "    坚固蜜蜂笼用的是同一个 getName，所以一并覆盖");

                // 琥珀：名字来自 ENTITY_DATA
                try {
                    ItemStack amber = new ItemStack(BuiltInRegistries.ITEM.get(
                            ResourceLocation.parse("productivebees:amber")));
                    // Amber reads its entity from ENTITY_DATA, so a tag holding the entity id, the
                    // bee type and the raw key as name is enough to test how it is named.
                    CompoundTag amberTag = new CompoundTag();
                    amberTag.putString("id", "productivebees:configurable_bee");
                    amberTag.putString("type", beeId.toString());
                    amberTag.putString("name", "entity.productivebees." + TEST_ID + "_bee");
                    amber.set(DataComponents.ENTITY_DATA, CustomData.of(amberTag));
                    String amberName = amber.getHoverName().getString();
                    boolean amberOk = amberName.contains("自检蜜蜂")
                            && !amberName.contains("entity.productivebees");
                    say(source, "17) 琥珀名字: NBT 里是原始键时显示=\"" + amberName
                            + "\" → " + (amberOk ? "通过 OK" : "失败 FAIL"));
                } catch (Throwable t) {
                    say(source, "17) 琥珀检查异常: " + t);
                }
            } else {
                say(source, "15) 蜜蜂笼检查跳过：造不出 configurable_bee");
            }
        } catch (Throwable t) {
            say(source, "15) 蜜蜂笼检查异常: " + t);
        }

        // ⑧ 列出生成的标签文件
        say(source, "11) 生成的文件: " + BeeStore.listFiles(server).stream()
                .filter(f -> f.contains("tags")).toList());
    }

    private static void say(CommandSourceStack source, String text) {
        // Each line goes to the command source with a fixed prefix and is also written to the mod
        // log. The false argument keeps the feedback from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal("[DalvoVex] " + text), false);
        DalvoVex.LOGGER.info("[DalvoVex] {}", text);
    }

    /**
     * Drops the alpha byte so only RGB is printed: 0xFF12AB34 & 0xFFFFFF is 0x12AB34, printed as
     * #12AB34, and a fallback value of 0 prints #000000.
     */
    private static String hex(int argb) {
        return String.format("#%06X", argb & 0xFFFFFF);
    }

    /**
     * Replaces each "{}" with the next argument in order. Once arguments run out, any remaining
     * "{}" are copied literally, and extra arguments are ignored. For example, ("a {} b {}", 1)
     * gives "a 1 b {}", and a lone '{' is copied as is.
     */
    private static void say(CommandSourceStack source, String format, Object... args) {
        StringBuilder out = new StringBuilder();
        int arg = 0;
        for (int i = 0; i < format.length(); i++) {
            if (i + 1 < format.length() && format.charAt(i) == '{' && format.charAt(i + 1) == '}'
                    && arg < args.length) {
                out.append(args[arg++]);
                // Skips the '}' that was consumed together with the '{'.
                i++;
            } else {
                out.append(format.charAt(i));
            }
        }
        say(source, out.toString());
    }
}
