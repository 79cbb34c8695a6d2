/*
 * Runs a scripted client self-test, one step per client tick, but only while the DALVOVEX_DIAG
 * environment variable is set. State is kept in static fields between calls. A counter picks each
 * step by its exact tick value, and the first editor screen and the two picker screens created
 * along the way are reused by later checks. The steps push test data into ClientBeeCache, drive
 * the editor, picker and config screens through their dev* hooks, log an OK or FAIL verdict for
 * each check, take screenshots, and stop the game at tick 200. Two optional paths, set by the
 * DALVOVEX_TESTWORLD and DALVOVEX_JOIN variables, open a singleplayer world or join a server, and
 * the world path also checks global bees and overrides on the integrated server.
 */
package com.dalvovex.client;

import com.dalvovex.DalvoVex;
import com.dalvovex.bee.BeeDefinition;
import com.dalvovex.bee.BeeStore;
import com.dalvovex.bee.OverrideStore;
import com.dalvovex.i18n.Tr;

import cy.jdkdigital.productivebees.setup.BeeReloadListener;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.storage.LevelResource;

/**
 * 客户端开发期自检：环境变量 {@code DALVOVEX_DIAG} 存在时按 tick 自动执行——
 * 未连接状态下发包 → 注入一只自检蜜蜂并检查名字 → 打开编辑界面逐页检查重叠/越界并截图
 * → 检查物品/蜜蜂选择器 → 覆盖模式与配置界面检查 → 关闭游戏。
 */
public final class ClientSelfTest {

    /**
     * Bare id of the injected test bee. It is used for the delete and give packets, for the keys
     * "entity.productivebees.<id>" and "<id>_bee", and joined with MOD_ID as the full bee id.
     */
    private static final String TEST_ID = "dalvovex_selftest";

    /**
     * Counts calls made while DALVOVEX_DIAG is set and is never reset. Every step compares it with
     * ==, so each step fires on exactly one call.
     */
    private static int ticks;
    /**
     * Set at tick 200 just before mc.stop(). After that, onClientTick returns at once, so no step
     * can run again while the game shuts down.
     */
    private static boolean finished;
    /**
     * Ensures at most one connection attempt, even though DALVOVEX_JOIN is read again on every
     * tick.
     */
    private static boolean joinStarted;
    /**
     * Level and player stay non-null on every tick after joining, so this flag keeps the "entered
     * world" line to a single log.
     */
    private static boolean joinReported;
    /** 环境变量 DALVOVEX_TESTWORLD=存档名：脚本自动打开该单人存档做全局蜜蜂验证。 */
    private static final String TEST_WORLD = System.getenv("DALVOVEX_TESTWORLD");
    /**
     * Keeps the world from being opened more than once. The tick-20 condition alone already fires
     * once, so the flag mainly gates the later check.
     */
    private static boolean worldOpenRequested;
    /**
     * Makes checkGlobalInLoadedWorld run once, on the first tick its conditions hold.
     */
    private static boolean worldChecked;
    /**
     * Tick of the open request (20). The world check waits until more than 60 ticks have passed
     * after it.
     */
    private static int worldOpenedAt;
    /**
     * Created at tick 60 and shared by the page screenshots, the paging and override checks, and
     * as parent of both pickers. If its constructor throws, it stays null and every step that
     * needs it quietly skips.
     */
    private static BeeEditorScreen editor;
    /**
     * Created at tick 150 with the editor as parent. Until then the checks that use it return
     * early.
     */
    private static ItemPickerScreen picker;
    /**
     * Created at tick 175. The bee search, paging and star-marker checks return early while it is
     * null.
     */
    private static BeePickerScreen beePicker;

    /**
     * Only static members exist, so instances are never needed.
     */
    private ClientSelfTest() {}

    /**
     * Each step is keyed to one exact tick value, and later steps rely on earlier ones. The editor
     * created at tick 60 is reused up to tick 200, and the page switches at ticks 110 and 130 each
     * come 10 ticks before their bounds check and screenshot so the page has been drawn. Moving a
     * step's tick number can reorder these dependencies.
     */
    public static void onClientTick() {
        // Checked first, so that after shutdown starts nothing else is evaluated.
        if (finished) {
            return;
        }
        // Returns before touching Minecraft or the counter, so in normal play the self-test does
        // nothing and the tick numbers only count diagnostic calls.
        if (System.getenv("DALVOVEX_DIAG") == null) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        // Incremented before any comparison, so the first counted call is tick 1.
        ticks++;

        // 环境变量 DALVOVEX_TESTWORLD=存档目录名：脚本自动打开该单人存档，
        // 用来在真实存档上验证全局蜜蜂和原版覆盖。
        if (TEST_WORLD != null && !worldOpenRequested && ticks == 20) {
            // Recording the request tick lets the check below measure its delay from here: with 20
            // stored, the check can run from tick 81 at the earliest.
            worldOpenRequested = true;
            worldOpenedAt = ticks;
            DalvoVex.LOGGER.info("[DalvoVex] 自动打开单人存档「{}」验证全局蜜蜂 ...", TEST_WORLD);
            try {
                // Opening is started here and completes on later ticks. The callback only logs a
                // failure, and the catch keeps an exception from ending the rest of the run.
                mc.createWorldOpenFlows().openWorld(TEST_WORLD,
                        () -> DalvoVex.LOGGER.error("[DalvoVex] 打开存档 {} 失败", TEST_WORLD));
            } catch (Throwable t) {
                DalvoVex.LOGGER.error("[DalvoVex] 打开存档异常", t);
            }
        }
        // Needs both the integrated server and a client level, plus the 60-tick gap. If loading
        // takes longer, the check waits for later ticks. If the world never opens, it never runs.
        if (worldOpenRequested && !worldChecked && mc.getSingleplayerServer() != null
                && mc.level != null && ticks > worldOpenedAt + 60) {
            worldChecked = true;
            checkGlobalInLoadedWorld(mc.getSingleplayerServer());
        }

        // 未连接状态下向服务端发包（刷新/删除/发蜂），不应崩溃
        if (ticks == 5 && mc.getConnection() == null) {
            // None of these three sends is wrapped in try, so an exception would leave this call
            // before the OK line is logged. Reaching the log is the pass condition.
            ClientBeeCache.requestRefresh();
            ClientBeeCache.sendDelete(TEST_ID);
            ClientBeeCache.sendGive(DalvoVex.MOD_ID + ":" + TEST_ID);
            DalvoVex.LOGGER.info("[DalvoVex] 未连接状态下发 3 种包：没有崩溃 → 通过 OK");
        }

        // 环境变量 DALVOVEX_JOIN=地址 时，在主界面自动连上该服务器，验证能进入世界。
        String joinTarget = System.getenv("DALVOVEX_JOIN");
        // A blank value counts as unset. Because of the exact tick-30 match, the attempt is never
        // retried later.
        if (!joinStarted && joinTarget != null && !joinTarget.isBlank() && ticks == 30 && mc.level == null) {
            joinStarted = true;
            try {
                // Parsed before the screen is built, so a malformed address is caught below and
                // logged as a failed connect.
                ServerAddress address = ServerAddress.parseString(joinTarget);
                ServerData data = new ServerData("dalvovex-diag", joinTarget, ServerData.Type.OTHER);
                // JoinMultiplayerScreen over a new TitleScreen is handed to ConnectScreen as the
                // screen it can return to.
                ConnectScreen.startConnecting(new JoinMultiplayerScreen(new TitleScreen()),
                        mc, address, data, false, null);
                DalvoVex.LOGGER.info("[DalvoVex] 正在连接 {} ...", joinTarget);
            } catch (Throwable t) {
                DalvoVex.LOGGER.error("[DalvoVex] 自动连接失败", t);
            }
        }
        // Logs the handshake success once, on the first tick where both level and player exist
        // after the join began.
        if (joinStarted && !joinReported && mc.level != null && mc.player != null) {
            joinReported = true;
            DalvoVex.LOGGER.info("[DalvoVex] 已进入世界（联机通道握手成功）：player={}",
                    mc.player.getGameProfile().getName());
        }

        if (ticks == 60) {
            // Test bee with two products (diamond ×2 at chance 1.0, gold ingot ×1 at 0.5). Its
            // display name holds both a Chinese and an English part, and the checks below search
            // for the Chinese part.
            BeeDefinition def = new BeeDefinition(
                    TEST_ID, "自检蜜蜂 Self Test Bee",
                    "#33ccff", "#1144aa", "#33ccff", "#66eeff", 0.7,
                    new BeeDefinition.FlowerRef(BeeDefinition.FlowerKind.BLOCK, "minecraft:dandelion"),
                    List.of(new BeeDefinition.ProductEntry("minecraft:diamond", 2, 1.0F),
                            new BeeDefinition.ProductEntry("minecraft:gold_ingot", 1, 0.5F)),
                    true, false, BeeDefinition.AcquireMode.BREEDING,
                    "", "productivebees:iron", "productivebees:copper", false, "", List.of());
            // 注入自检蜜蜂，同时放入几个原版蜜蜂 ID
            ClientBeeCache.update(List.of(def.toStoreJsonString()),
                    List.of("productivebees:iron", "productivebees:copper", "productivebees:diamond"),
                    List.of(), true);
            // 名字解析验证：实体翻译键应解析成自定义名字
            String name = Component.translatable(
                    "entity.productivebees." + TEST_ID).getString();
            // Both the bare key and the "_bee" key are tried. nameOk passes if either one resolves
            // to text containing the custom name.
            String nameWithBee = Component.translatable(
                    "entity.productivebees." + TEST_ID + "_bee").getString();
            DalvoVex.LOGGER.info("[DalvoVex] 客户端名字解析: \"{}\" / \"{}\"", name, nameWithBee);
            // Substring test on the Chinese part only, so it passes whatever the English part
            // resolves to.
            boolean nameOk = name.contains("自检蜜蜂") || nameWithBee.contains("自检蜜蜂");
            DalvoVex.LOGGER.info("[DalvoVex] 名字注入{}", nameOk ? "成功 OK" : "失败 FAIL");

            // 刷怪蛋/蜜脾的名字也应带上自定义名字
            String eggName = Component.translatable(
                    "item.productivebees.spawn_egg_configurable", nameWithBee).getString();
            // Strips " Bee" before building the comb name. For "自检蜜蜂 Self Test Bee" this gives
            // "自检蜜蜂 Self Test". replace removes every occurrence, not only the suffix.
            String combName = Component.translatable(
                    "item.productivebees.honeycomb_configurable",
                    nameWithBee.endsWith(" Bee") ? nameWithBee.replace(" Bee", "") : nameWithBee).getString();
            DalvoVex.LOGGER.info("[DalvoVex] 刷怪蛋名 = \"{}\"；蜜脾名 = \"{}\"", eggName, combName);
            // Both the egg and the comb name must carry the custom name for this check to pass.
            boolean itemNameOk = eggName.contains("自检蜜蜂") && combName.contains("自检蜜蜂");
            DalvoVex.LOGGER.info("[DalvoVex] 自建物品名字注入{}", itemNameOk ? "成功 OK" : "失败 FAIL");

            // 未缓存的蜜蜂翻译键应走回退（美化而非原始点分键）
            String unknownKey = "entity.productivebees.some_other_bee_bee";
            // Fails only when the result equals the raw key exactly. Any other text counts as
            // prettified.
            String unknown = Component.translatable(unknownKey).getString();
            DalvoVex.LOGGER.info("[DalvoVex] 缓存外的蜜蜂键 {} → \"{}\" {}",
                    unknownKey, unknown, unknown.equals(unknownKey)
                            ? "失败 FAIL（还是原始键）" : "OK（已美化）");
            // PB 自带的翻译键，只记录解析结果
            String ironKey = "entity.productivebees.iron_bee";
            // Logged without a verdict, to compare how a key shipped with Productive Bees
            // resolves.
            String iron = Component.translatable(ironKey).getString();
            DalvoVex.LOGGER.info("[DalvoVex] PB 自带键 {} → \"{}\"", ironKey, iron);

            // 蜜蜂笼：NBT 里存的是原始翻译键，显示名应是自定义名字
            try {
                // The registry lookup and component set are inside try, so a missing item only
                // logs a warning and the editor steps still run.
                ItemStack cage = new ItemStack(
                        BuiltInRegistries.ITEM.get(ResourceLocation.parse("productivebees:bee_cage")));
                CompoundTag cageTag = new CompoundTag();
                // The tag holds the configurable entity, the full bee type and, under "name", the
                // raw translation key. The hover name must show the custom name and no
                // "entity.productivebees" text.
                cageTag.putString("entity", "productivebees:configurable_bee");
                cageTag.putString("type", DalvoVex.MOD_ID + ":" + TEST_ID);
                cageTag.putString("name", "entity.productivebees." + TEST_ID + "_bee");
                cage.set(DataComponents.CUSTOM_DATA, CustomData.of(cageTag));
                String cageName = cage.getHoverName().getString();
                boolean cageOk = cageName.contains("自检蜜蜂") && !cageName.contains("entity.productivebees");
                DalvoVex.LOGGER.info("[DalvoVex] 蜜蜂笼显示（NBT 里是原始键的老笼子）: \"{}\" → {}",
                        cageName, cageOk ? "通过 OK" : "失败 FAIL");
            } catch (Throwable t) {
                DalvoVex.LOGGER.warn("[DalvoVex] 蜜蜂笼检查异常: {}", t.toString());
            }

            try {
                // The editor is set as the current screen so the tick-100 to tick-140 bounds
                // checks and screenshots see it drawn.
                editor = new BeeEditorScreen();
                mc.setScreen(editor);
                DalvoVex.LOGGER.info("[DalvoVex] 编辑器界面已打开，控件数 = {}", editor.children().size());
                boolean layoutOk = true;
                // Switches to each of the three pages in turn. Overlap entries are joined with ";
                // ", so the pair count is the split length. The isEmpty guard matters because
                // "".split gives one element, which would show 1 for no overlaps.
                for (int i = 0; i < 3; i++) {
                    editor.devSwitchPage(i);
                    String report = editor.devOverlapReport();
                    if (!report.isEmpty()) {
                        layoutOk = false;
                    }
                    DalvoVex.LOGGER.info("[DalvoVex] 第 {} 页（{}）：可见控件 {} 个，重叠 {} 对 {}",
                            i + 1,
                            new String[]{"基础", "采蜜与产物", "获取方式"}[i],
                            editor.devVisibleCount(),
                            report.isEmpty() ? 0 : report.split("; ").length,
                            report.isEmpty() ? "" : "→ " + report);
                }
                DalvoVex.LOGGER.info("[DalvoVex] 三页布局检查{}", layoutOk ? "通过 OK" : "失败 FAIL（存在重叠）");
                // Leaves the basic page (index 0) showing for the tick-100 bounds check and screenshot.
                editor.devSwitchPage(0);
            } catch (Throwable t) {
                DalvoVex.LOGGER.error("[DalvoVex] 界面构建失败", t);
            }
        }

        // Ticks 100 to 140 alternate: check and screenshot a page, then switch to the next page 10
        // ticks before its own check so it has been drawn.
        if (ticks == 100) {
            checkBounds("1 基础");
            grab(mc, "dalvovex_1_basic");
        }
        if (ticks == 110) {
            if (editor != null) {
                editor.devSwitchPage(1);
            }
        }
        if (ticks == 120) {
            checkBounds("2 采蜜与产物");
            grab(mc, "dalvovex_2_flower_products");
        }
        if (ticks == 130) {
            if (editor != null) {
                editor.devSwitchPage(2);
            }
        }
        if (ticks == 140) {
            checkBounds("3 获取方式");
            grab(mc, "dalvovex_3_acquire");
        }
        // Runs after the three page screenshots, so any draft it starts does not appear in them.
        if (ticks == 145) {
            checkIdFollowsName();
        }
        if (ticks == 150 && editor != null) {
            // The callback does nothing, so choosing an item in the picker has no effect. Only the
            // picker's state is tested.
            picker = new ItemPickerScreen(editor,
                    Tr.s("dalvovex.ui.picker_product"), id -> {
            });
            mc.setScreen(picker);
        }
        // Eight ticks after the picker opened. checkPagers leaves the filter set to "diamond", and
        // checkItemSearch then replaces it and clears it.
        if (ticks == 158) {
            checkPagers();
            checkItemSearch();
        }
        if (ticks == 165) {
            // Taken after both checks, when the filter has been reset to empty.
            grab(mc, "dalvovex_4_item_picker");
        }
        if (ticks == 175 && editor != null) {
            // Same no-op callback pattern as the item picker, with the editor as parent.
            beePicker = new BeePickerScreen(editor, id -> {
            });
            mc.setScreen(beePicker);
        }
        if (ticks == 182) {
            // The search check runs first and clears its filter. Paging then starts from the full
            // list and resets its own filters at the end.
            checkBeeSearch();
            checkBeePickerPaging();
        }
        if (ticks == 188) {
            // Returning to the editor here gives the override checks at tick 192 the editor as the
            // current screen, which checkConfigScreenText saves and restores.
            grab(mc, "dalvovex_5_bee_picker");
            if (editor != null) {
                mc.setScreen(editor);
            }
        }
        if (ticks == 192) {
            // checkOverrideUi leaves the editor on page 0, so the tick-196 layout check sees the
            // basic page.
            checkOverrideUi();
            checkConfigScreenText();
        }
        if (ticks == 196) {
            // Checks the page left by checkOverrideUi, then moves to page 2 so tick 200 checks and
            // captures the acquire page.
            checkOverrideLayout("基础");
            grab(mc, "dalvovex_6_override_basic");
            if (editor != null) {
                editor.devSwitchPage(2);
            }
        }
        if (ticks == 200) {
            checkOverrideLayout("获取方式");
            grab(mc, "dalvovex_7_override_acquire");
            // Logs -1 when the editor was never created, to tell that apart from a count of 0.
            DalvoVex.LOGGER.info(
                    "[DalvoVex] 自绘执行次数 = {}（>0 表示自定义面板/文字确实画出来了）",
                    editor == null ? -1 : editor.devDrawCount());
            DalvoVex.LOGGER.info("[DalvoVex] 客户端自检结束，关闭游戏。截图在 run/screenshots/ 下。");
            // Set before stopping, so any further calls to onClientTick return at once.
            finished = true;
            mc.stop();
        }
    }

    /**
     * 配置界面按钮文字检查：找到对应按钮，文字里带翻译键就算没翻译成功。
     */
    private static void checkConfigScreenText() {
        Minecraft mc = Minecraft.getInstance();
        // Saved so the finally block can put the editor back, even when building the config screen
        // throws.
        Screen previous = mc.screen;
        try {
            DalvoVexConfigScreen screen = new DalvoVexConfigScreen(previous);
            mc.setScreen(screen);
            // The matching button's text is expected to start with this label. Any raw
            // "dalvovex.ui." key or "translation key" text in it counts as untranslated.
            String expected = Tr.s("dalvovex.ui.config_allow_everyone", "");
            // found turns true if any widget's text starts with the label. readable turns false if
            // any such widget also holds "translation key" or "dalvovex.ui.".
            boolean found = false;
            boolean readable = true;
            for (GuiEventListener child : screen.children()) {
                if (child instanceof AbstractWidget widget) {
                    String text = widget.getMessage().getString();
                    // Prefix match, so a button whose label carries a value after the prefix still
                    // matches.
                    if (text.startsWith(expected)) {
                        found = true;
                        if (text.contains("translation key") || text.contains("dalvovex.ui.")) {
                            readable = false;
                        }
                    }
                }
            }
            // trim() only tidies the label for the log. The comparison above used the untrimmed
            // value.
            DalvoVex.LOGGER.info("[DalvoVex] 配置界面按钮文字：找到「{}」按钮={} 文字正常={} → {}",
                    expected.trim(), found, readable,
                    (found && readable) ? "通过 OK" : "失败 FAIL");
        } catch (Throwable t) {
            DalvoVex.LOGGER.error("[DalvoVex] 配置界面文字检查异常", t);
        } finally {
            mc.setScreen(previous);
        }
    }

    /** 覆盖模式下当前页的重叠/越界检查 */
    private static void checkOverrideLayout(String pageName) {
        if (editor == null) {
            return;
        }
        // Both reports use "; " between entries and are empty when there is nothing to report. A
        // pass needs both to be empty.
        String overlap = editor.devOverlapReport();
        String bounds = editor.devBoundsReport();
        DalvoVex.LOGGER.info(
                "[DalvoVex] 覆盖模式第「{}」页布局：可见控件 {} 个，重叠 {} 对{}，越界 {}",
                pageName, editor.devVisibleCount(),
                overlap.isEmpty() ? 0 : overlap.split("; ").length,
                overlap.isEmpty() ? "" : " → " + overlap,
                bounds.isEmpty() ? "无" : "有 → " + bounds);
        DalvoVex.LOGGER.info("[DalvoVex] 覆盖模式第「{}」页布局检查{}",
                pageName, (overlap.isEmpty() && bounds.isEmpty()) ? "通过 OK" : "失败 FAIL");
    }

    /** 蜜蜂选择器检查：翻页越界、搜索后页码钳位、行标签、布局越界、覆盖原版的★标记 */
    private static void checkBeePickerPaging() {
        if (beePicker == null) {
            return;
        }
        // Read before any paging or filtering, so they describe the full unfiltered list.
        int pages = beePicker.devPages();
        int total = beePicker.devFilteredCount();
        // 连点 500 次下页 → 该停在最后一页
        for (int i = 0; i < 500; i++) {
            beePicker.devNextPage();
        }
        int afterNext = beePicker.devPage();
        // Expects the last index: with 3 pages, 500 presses must stop at page 2, not run past it.
        boolean clampOk = afterNext == pages - 1;
        for (int i = 0; i < 500; i++) {
            beePicker.devPrevPage();
        }
        int afterPrev = beePicker.devPage();
        boolean zeroOk = afterPrev == 0;
        // 搜索缩短列表后，连按下页也该停在新的最后一页
        beePicker.devSetFilter("productivebees");
        int filteredPages = beePicker.devPages();
        for (int i = 0; i < 500; i++) {
            beePicker.devNextPage();
        }
        int afterFilteredNext = beePicker.devPage();
        boolean filteredClampOk = afterFilteredNext == filteredPages - 1;
        // Cleared so the row-label checks use the full list again.
        beePicker.devSetFilter("");
        // 第 0 行应有标签，第 8 行应为空
        boolean rowsOk = !beePicker.devRowLabel(0).isEmpty()
                && beePicker.devRowLabel(8).isEmpty();
        String bounds = beePicker.devBoundsReport();
        DalvoVex.LOGGER.info(
                "[DalvoVex] 蜜蜂选择器：共 {} 只 {} 页；连按 500 次下页 page={}（期望 {}）={}；连按 500 次上页 page={}={}；搜索后 {} 页，越界到 page={}（期望 {}）={}；页内行数正常={}",
                total, pages,
                afterNext, pages - 1, clampOk ? "OK" : "失败 FAIL",
                afterPrev, zeroOk ? "OK" : "失败 FAIL",
                filteredPages, afterFilteredNext, filteredPages - 1, filteredClampOk ? "OK" : "失败 FAIL",
                rowsOk ? "OK" : "失败 FAIL");
        DalvoVex.LOGGER.info("[DalvoVex] 蜜蜂选择器布局{}", bounds.isEmpty() ? "全部在面板内 通过 OK" : "越界 FAIL → " + bounds);

        // 覆盖原版蜂加了★标记：往缓存塞一只铁蜂的覆盖定义，搜它应显示★前缀
        BeeDefinition overrideDef = BeeDefinition.createOverride("productivebees:iron", "覆盖测试蜂");
        // The override definition goes in together with iron in the third list. Searching by
        // iron's full id should then put it in row 0 with the "★ " prefix.
        ClientBeeCache.update(List.of(overrideDef.toStoreJsonString()),
                List.of("productivebees:iron", "productivebees:copper"),
                List.of("productivebees:iron"), true);
        beePicker.devSetFilter("productivebees:iron");
        String row = beePicker.devRowLabel(0);
        // Row 0 must begin with "★ " and contain the overridden id.
        boolean starOk = row.startsWith("★ ") && row.contains("productivebees:iron");
        DalvoVex.LOGGER.info("[DalvoVex] 覆盖原版标记检查：第一行 = \"{}\" → {}", row, starOk ? "通过 OK" : "失败 FAIL");
        // Filter reset so the picker keeps no search state when the run moves on.
        beePicker.devSetFilter("");
    }

    /**
     * 覆盖模式界面检查：ID 锁定、名字框显示官方名、改名写进定义、
     * 产物与获取方式没动过时发空值、动过后带上新值、获取方式页有可点控件。
     */
    private static void checkOverrideUi() {
        if (editor == null) {
            return;
        }
        // createOverride with an empty name gives the iron base. The copy below only replaces the
        // products with one emerald (count 1) and passes "productivebees:iron" as the target.
        BeeDefinition base = BeeDefinition.createOverride("productivebees:iron", "");
        ClientBeeCache.applyDetail(new BeeDefinition(
                base.id(), base.displayName(), base.primaryColor(), base.secondaryColor(),
                base.tertiaryColor(), base.particleColor(), base.size(), base.flower(),
                List.of(new BeeDefinition.ProductEntry("minecraft:emerald", 1, 1.0f)),
                base.createComb(), base.vanillaTexture(), base.acquireMode(), base.acquireItem(),
                base.acquireSource(), base.acquireParent2(), true,
                "productivebees:iron", List.of()).toStoreJsonString());

        // 1) 覆盖模式标记 + ID 锁定
        boolean modeOk = editor.devOverrideMode() && !editor.devIdEditable();
        // 2) 名字框显示的是官方名字；不动就存空名字
        String localized = Component.translatable(
                "entity.productivebees.iron_bee").getString();
        // Compares the name field with the current localized iron name, so the check follows the
        // game language.
        boolean nameShown = localized.equals(editor.devNameValue());
        // Substring checks on the JSON depend on the exact formatting, with one space after each
        // colon, e.g. "\"displayName\": \"\"".
        boolean nameKept = editor.devBuildJson().contains("\"displayName\": \"\"");
        editor.devSetName("我的铁蜂");
        boolean renamed = editor.devBuildJson().contains("我的铁蜂");
        boolean renameWritten = editor.devBuildJson().contains("\"displayName\": \"我的铁蜂\"");
        // 3) 产物列表没动过：products 发空列表
        boolean untouchedEmpty = !editor.devProductsTouched()
                && editor.devBuildJson().contains("\"products\": []");
        // 点一次第 0 个产物的「+」算动过，应带上产物（数量变成 2）
        editor.devProductCountPlus(0);
        // One "+" on product 0 raises the emerald count from 1 to 2, so the JSON must now contain
        // both the item and "\"count\": 2".
        boolean touchedSends = editor.devProductsTouched()
                && editor.devBuildJson().contains("minecraft:emerald")
                && editor.devBuildJson().contains("\"count\": 2");
        // 4) 获取方式同理：没动过时发 NONE 和空来源
        boolean acquireUntouchedSent = !editor.devAcquireTouched()
                && editor.devBuildJson().contains("\"acquireMode\": \"NONE\"")
                && editor.devBuildJson().contains("\"acquireSource\": \"\"");
        // One cycle must leave NONE, mark acquire as touched and write the new mode name into the
        // JSON.
        editor.devCycleAcquireMode();
        String acquireAfter = editor.devAcquireMode();
        boolean acquireTouchedSent = editor.devAcquireTouched()
                && !"NONE".equals(acquireAfter)
                && editor.devBuildJson().contains("\"acquireMode\": \"" + acquireAfter + "\"");
        // 5) 覆盖模式下也能改获取方式：第 3 页必须存在可点控件
        editor.devSwitchPage(2);
        int activeAcquire = editor.devActiveAcquireCount();
        // Switches back to page 0, which tick 196 relies on for its basic-page layout check.
        editor.devSwitchPage(0);

        DalvoVex.LOGGER.info(
                "[DalvoVex] 覆盖原版界面：进入覆盖模式={} ID 不可改={} 名字框显示当前官方名\"{}\"={} 没改名字时存的是空名字={} 改名后写进定义={}",
                editor.devOverrideMode(), !editor.devIdEditable(),
                localized, nameShown ? "OK" : "失败 FAIL（显示的是 \"" + editor.devNameValue() + "\"）",
                nameKept ? "OK" : "失败 FAIL", renameWritten ? "OK" : "失败 FAIL（改名没进定义）");
        DalvoVex.LOGGER.info(
                "[DalvoVex] 覆盖原版产物：没动过时发空列表={} 动过（点了一次「+」）后带上产物={}",
                untouchedEmpty ? "OK" : "失败 FAIL", touchedSends ? "OK" : "失败 FAIL");
        DalvoVex.LOGGER.info(
                "[DalvoVex] 覆盖原版获取方式：没动过时发空字段={} 点一次后={}（{}）={}",
                acquireUntouchedSent ? "OK" : "失败 FAIL",
                acquireTouchedSent ? "OK" : "失败 FAIL", acquireAfter,
                editor.devAcquireTouched() ? "已动过" : "失败 FAIL（还是没动过）");
        DalvoVex.LOGGER.info("[DalvoVex] 覆盖原版第 3 页（获取方式）可点控件数 = {} → {}",
                activeAcquire, activeAcquire > 0
                        ? "通过 OK（覆盖时也能改获取方式）" : "失败 FAIL（应该是可点的）");
        // The overall verdict takes every step above, so one failed step fails the whole check.
        boolean allOk = modeOk && nameShown && nameKept && renamed && renameWritten && untouchedEmpty
                && touchedSends && acquireUntouchedSent && acquireTouchedSent && activeAcquire > 0;
        DalvoVex.LOGGER.info("[DalvoVex] 覆盖原版界面检查{}", allOk ? "通过 OK" : "失败 FAIL");
    }

    /** 翻页越界检查：物品选择器与蜜蜂列表各连按"下页"500 次应停在最后一页，再往回翻应回到第一页 */
    private static void checkPagers() {
        if (picker != null) {
            // 500 presses overshoot any realistic page count, so the page must end on pages-1.
            for (int i = 0; i < 500; i++) {
                picker.devNextPage();
            }
            int page = picker.devPage();
            int pages = picker.devPages();
            DalvoVex.LOGGER.info("[DalvoVex] 物品选择器翻页越界检查：连按 500 次「▶」后 page={} pages={} → {}",
                    page, pages, page == pages - 1 ? "通过 OK" : "失败 FAIL");
            // 搜索后也要钳位到新的最后一页
            picker.devSetFilter("diamond");
            for (int i = 0; i < 500; i++) {
                picker.devNextPage();
            }
            int filteredPage = picker.devPage();
            int filteredPages = picker.devPages();
            DalvoVex.LOGGER.info("[DalvoVex] 搜索后翻页越界检查：page={} pages={} → {}",
                    filteredPage, filteredPages, filteredPage == filteredPages - 1 && filteredPage >= 0 ? "通过 OK" : "失败 FAIL");
            for (int i = 0; i < 500; i++) {
                picker.devPrevPage();
            }
            DalvoVex.LOGGER.info("[DalvoVex] 往回翻页检查：page={} → {}", picker.devPage(),
                    picker.devPage() == 0 ? "通过 OK" : "失败 FAIL");
        }
        if (editor != null) {
            // Same overshoot test on the editor's bee list. The bee count is logged because a few
            // bees fit on one page.
            for (int i = 0; i < 500; i++) {
                editor.devNextListPage();
            }
            int page = editor.devListPage();
            int pages = editor.devListPages();
            DalvoVex.LOGGER.info("[DalvoVex] 蜜蜂列表翻页越界检查：连按 500 次「▶」后 listPage={} pages={} → {}（蜜蜂只有 {} 只，一页本来就没填满）",
                    page, pages, page == pages - 1 ? "通过 OK" : "失败 FAIL",
                    ClientBeeCache.bees().size());
            for (int i = 0; i < 500; i++) {
                editor.devPrevListPage();
            }
            DalvoVex.LOGGER.info("[DalvoVex] 蜜蜂列表往回翻检查：listPage={} → {}",
                    editor.devListPage(), editor.devListPage() == 0 ? "通过 OK" : "失败 FAIL");
        }
    }

    /** 物品搜索检查：用显示名搜索应能命中对应物品 */
    private static void checkItemSearch() {
        if (picker == null) {
            return;
        }
        // 取钻石的显示名来搜——不硬编码，随当前语言走
        String diamondName = new ItemStack(Items.DIAMOND)
                .getHoverName().getString();
        picker.devSetFilter(diamondName);
        boolean ok = picker.devFilteredContains("minecraft:diamond");
        DalvoVex.LOGGER.info(
                "[DalvoVex] 按下名字搜索物品 \"{}\" → 命中 {} 项，含 minecraft:diamond? {}",
                diamondName, picker.devFilteredCount(), ok ? "OK" : "失败 FAIL");
        // 名字带空格的物品也应能按整名搜到
        String bakedName = new ItemStack(Items.BAKED_POTATO)
                .getHoverName().getString();
        picker.devSetFilter(bakedName);
        boolean spacedNameOk = picker.devFilteredContains("minecraft:baked_potato");
        DalvoVex.LOGGER.info(
                "[DalvoVex] 按带空格的名字搜索物品 \"{}\" → 命中 {} 项，含 minecraft:baked_potato? {}",
                bakedName, picker.devFilteredCount(), spacedNameOk ? "OK" : "失败 FAIL");
        // Cleared so the tick-165 screenshot shows the unfiltered picker.
        picker.devSetFilter("");
    }

    /** 蜜蜂选择器搜索检查：按铁蜂和自建蜂的显示名都能搜到 */
    private static void checkBeeSearch() {
        if (beePicker == null) {
            return;
        }
        // Searches by the localized name, not the id, to test name matching.
        String ironName = Component.translatable(
                "entity.productivebees.iron_bee").getString();
        beePicker.devSetFilter(ironName);
        boolean ok = beePicker.devFilteredContains("productivebees:iron");
        DalvoVex.LOGGER.info(
                "[DalvoVex] 按名字搜索蜜蜂 \"{}\" → 命中 {} 只，含 productivebees:iron? {}",
                ironName, beePicker.devFilteredCount(), ok ? "通过 OK" : "失败 FAIL");
        // 自建蜂：用自定义名字搜应命中
        String customName = Component.translatable(
                "entity.productivebees." + TEST_ID + "_bee").getString();
        beePicker.devSetFilter(customName);
        boolean customNameOk = beePicker.devFilteredContains(DalvoVex.MOD_ID + ":" + TEST_ID);
        DalvoVex.LOGGER.info(
                "[DalvoVex] 按自定义名字搜索蜜蜂 \"{}\" → 命中 {} 只，含 dalvovex:{}? {}",
                customName, beePicker.devFilteredCount(), TEST_ID, customNameOk ? "通过 OK" : "失败 FAIL");
        beePicker.devSetFilter("");
    }

    /**
     * 新建蜜蜂时 ID 跟随名字自动生成：英文名照抄、中文词翻译、生僻字拼音，
     * 结果只能含 [a-z0-9_.-]；反复改名时 ID 应该跟着变。
     */
    private static void checkIdFollowsName() {
        if (editor == null) {
            return;
        }
        // All renames go through one draft, read right after each change, so each value shows that
        // the ID follows the latest name.
        editor.devNewDraft();
        // 英文名照抄 slug
        editor.devSetName("Iron Bee");
        String iron = editor.devKeyValue();
        editor.devSetName("Gold Bee");
        String gold = editor.devKeyValue();
        // 中文词典精确命中成英文词
        editor.devSetName("钢铁蜜蜂");
        String steelIron = editor.devKeyValue();
        editor.devSetName("钻石精华");
        String diamondEssence = editor.devKeyValue();
        editor.devSetName("我的蜜蜂");
        String myBee = editor.devKeyValue();
        // 词典查不到的字走生僻字拼音
        editor.devSetName("鑫蜂");
        String xinBee = editor.devKeyValue();
        // English names are checked with startsWith, so trailing extra characters are accepted.
        // iron != gold proves the ID changed on rename. The dictionary and pinyin cases must match
        // exactly.
        boolean okAscii = iron.startsWith("iron_bee") && gold.startsWith("gold_bee") && !iron.equals(gold);
        boolean okDict = steelIron.equals("steel_iron_bee") && diamondEssence.equals("diamond_essence") && myBee.equals("my_bee");
        boolean okPinyin = xinBee.equals("xin_bee");
        // Each generated ID must consist only of lowercase letters, digits, '_', '.' or '-'.
        boolean okValid = iron.matches("[a-z0-9_.-]+") && gold.matches("[a-z0-9_.-]+")
                && steelIron.matches("[a-z0-9_.-]+") && diamondEssence.matches("[a-z0-9_.-]+")
                && myBee.matches("[a-z0-9_.-]+") && xinBee.matches("[a-z0-9_.-]+");
        DalvoVex.LOGGER.info(
                "[DalvoVex] ID 跟随名字检查：\"Iron Bee\"→{} \"钢铁蜜蜂\"→{} \"钻石精华\"→{} \"我的蜜蜂\"→{} \"鑫蜂\"→{}",
                iron, steelIron, diamondEssence, myBee, xinBee);
        DalvoVex.LOGGER.info("[DalvoVex] ID 跟随名字{}（英文名照抄 / 中文词翻译 / 生僻字拼音 / 都是合法 id）",
                (okAscii && okDict && okPinyin && okValid) ? "通过 OK" : "失败 FAIL");
    }

    /**
     * 在已打开的单人存档里验证全局蜜蜂：JSON 在全局包里、存档包里没有副本、PB 已加载；
     * 之后再验证原版蜜蜂覆盖。
     */
    private static void checkGlobalInLoadedWorld(MinecraftServer server) {
        try {
            // Global bee ids, read from the server. Each is checked in the global pack, in the
            // world pack and in the loaded data.
            List<String> globals = BeeStore.globalIds(server);
            DalvoVex.LOGGER.info("[DalvoVex] 单人存档验证：存档={} 全局蜜蜂={}",
                    server.getWorldPath(LevelResource.ROOT), globals);
            // Lists only selected pack ids containing "dalvovex", to show which related packs this
            // world has enabled.
            DalvoVex.LOGGER.info("[DalvoVex] 本存档已启用的相关数据包: {}",
                    server.getPackRepository().getSelectedIds().stream()
                            .filter(id -> id.contains("dalvovex")).toList());
            // With no globals there is only a warning and no summary line, but the override check
            // below still runs.
            if (globals.isEmpty()) {
                DalvoVex.LOGGER.warn("[DalvoVex] 全局目录里没有蜜蜂，这个检查没有意义（先应用一只到全局再跑）");
            }
            int okCount = 0;
            for (String id : globals) {
                Path globalJson = BeeStore.globalPackRoot()
                        .resolve("data/dalvovex/productivebees/" + id + ".json");
                Path worldJson = BeeStore.packRoot(server)
                        .resolve("data/dalvovex/productivebees/" + id + ".json");
                boolean inGlobalPack = Files.isRegularFile(globalJson);
                // Logged for each bee but not part of the pass condition, which needs only the
                // global JSON and the loaded entry.
                boolean notInWorldPack = !Files.isRegularFile(worldJson);
                // Loaded data is keyed by MOD_ID and the bee id, the same namespace as the JSON
                // path above.
                boolean loaded = BeeReloadListener.INSTANCE.getData()
                        .containsKey(ResourceLocation.fromNamespaceAndPath(DalvoVex.MOD_ID, id));
                if (inGlobalPack && loaded) {
                    okCount++;
                }
                DalvoVex.LOGGER.info("[DalvoVex]   {} -> 全局包里有JSON={} 存档包里没副本={} "
                        + "PB 已加载={} {}", id, inGlobalPack, notInWorldPack, loaded,
                        (inGlobalPack && loaded) ? "OK" : "失败 FAIL");
            }
            if (!globals.isEmpty()) {
                DalvoVex.LOGGER.info("[DalvoVex] 单人存档全局蜜蜂检查：{}/{} 只生效 → {}",
                        okCount, globals.size(), okCount == globals.size() ? "通过 OK" : "失败 FAIL");
            }
            // 原版蜜蜂覆盖链路：保存覆盖、重载后 PB 数据里颜色应改变
            checkOverrideInLoadedWorld(server);
        } catch (Throwable t) {
            DalvoVex.LOGGER.error("[DalvoVex] 单人存档全局蜜蜂检查异常", t);
        }
    }

    /**
     * Saves a green-coloured override of the first available bee, reloads, checks the new colour
     * in the Productive Bees data, then restores the bee and reloads again.
     */
    private static void checkOverrideInLoadedWorld(MinecraftServer server) {
        String target = null;
        // Picks the first candidate present in loaded data. If none is present, the check is
        // skipped with a warning.
        for (String candidate : List.of("productivebees:iron", "productivebees:copper",
                "productivebees:sponge")) {
            ResourceLocation id = ResourceLocation.tryParse(candidate);
            if (id != null && BeeReloadListener.INSTANCE.getData().containsKey(id)) {
                target = candidate;
                break;
            }
        }
        if (target == null) {
            DalvoVex.LOGGER.warn("[DalvoVex] 单人存档覆盖检查跳过：找不到可用的原版蜜蜂");
            return;
        }
        ResourceLocation beeId = ResourceLocation.parse(target);
        CompoundTag before = BeeReloadListener.INSTANCE.getData().get(beeId);
        // 0 when there is no entry. Used only in the log line.
        int originalColor = before == null ? 0 : before.getInt("primaryColor");
        BeeDefinition draft = OverrideStore.buildDraft(server, target, "");
        if (draft == null) {
            DalvoVex.LOGGER.error("[DalvoVex] 单人存档覆盖检查：读不到原版蜜蜂 {} 的数据 → 失败 FAIL", target);
            return;
        }
        // 颜色换成绿色，测完要还原
        BeeDefinition changed = new BeeDefinition(
                draft.id(), draft.displayName(), "#0f9d58", "#0f9d58", "#0f9d58", "#0f9d58",
                draft.size(), draft.flower(), draft.products(), draft.createComb(),
                draft.vanillaTexture(), draft.acquireMode(), draft.acquireItem(),
                draft.acquireSource(), draft.acquireParent2(), true, target, draft.keepResults());
        // A null result means success. Any other value is a message to log, and the check stops
        // there.
        String problem = OverrideStore.save(server, changed);
        if (problem != null) {
            DalvoVex.LOGGER.error("[DalvoVex] 单人存档覆盖检查：保存失败 {} → 失败 FAIL", problem);
            return;
        }
        // An effectively-final copy is needed because target was assigned inside the loop and the
        // lambda captures it.
        String finalTarget = target;
        // thenRun waits for the reload, and server.execute moves the reading and restoring onto
        // the server thread.
        BeeStore.reload(server).thenRun(() -> server.execute(() -> {
            CompoundTag after = BeeReloadListener.INSTANCE.getData().get(beeId);
            int nowColor = after == null ? 0 : after.getInt("primaryColor");
            // Compared with 0xFF0F9D58, so the stored int must also carry the FF top byte besides
            // the green value.
            boolean ok = nowColor == 0xFF0F9D58;
            // & 0xFFFFFF drops the top byte before formatting. 0xFF0F9D58 prints as "#0F9D58".
            DalvoVex.LOGGER.info("[DalvoVex] 单人存档覆盖检查：{} 颜色 {} → {} （期望 #0F9D58）→ {}",
                    finalTarget, String.format("#%06X", originalColor & 0xFFFFFF),
                    String.format("#%06X", nowColor & 0xFFFFFF), ok ? "通过 OK" : "失败 FAIL");
            // 还原原版，自检不留残留
            String restoreProblem = OverrideStore.restore(server, finalTarget);
            DalvoVex.LOGGER.info("[DalvoVex] 单人存档覆盖检查：恢复原版 {}（自检不留残留）",
                    restoreProblem == null ? "OK" : "失败 FAIL -> " + restoreProblem);
            // The second reload applies the restore. It is not awaited or checked.
            BeeStore.reload(server);
        }));
    }

    /**
     * Logs how many editor elements fall outside the panel on the current page, counted by
     * splitting the report on "; ".
     */
    private static void checkBounds(String pageName) {
        if (editor == null) {
            return;
        }
        String report = editor.devBoundsReport();
        DalvoVex.LOGGER.info("[DalvoVex] 第 {} 页越界检查：{} {}",
                pageName, report.isEmpty() ? "没有内容超出面板" : "发现 " + report.split("; ").length + " 处越界 → " + report,
                report.isEmpty() ? "通过 OK" : "失败 FAIL");
    }

    /**
     * Saves a named screenshot from the main render target under the game directory. The callback
     * logs the resulting message, and any exception is only a warning.
     */
    private static void grab(Minecraft mc, String name) {
        try {
            Screenshot.grab(mc.gameDirectory, name, mc.getMainRenderTarget(),
                    component -> DalvoVex.LOGGER.info("[DalvoVex] 截图 {}: {}", name, component.getString()));
        } catch (Throwable t) {
            // 截图失败只记警告，不影响自检主体
            DalvoVex.LOGGER.warn("[DalvoVex] 截图失败 {}: {}", name, t.toString());
        }
    }
}
