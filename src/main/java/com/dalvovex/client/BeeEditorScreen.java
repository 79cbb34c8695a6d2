/*
 * Client-side editor screen for bee definitions. A list on the left shows the bees held in
 * ClientBeeCache, a right pane has three tabs (basics, products, acquire), and a bottom bar sends
 * save, delete, give and promote requests through ClientBeeCache. The draft lives in plain fields.
 * Each init, which runs again on every rebuildWidgets, recreates the widgets from those fields,
 * and the widget responders write edits back into them. loadFrom copies a BeeDefinition into the
 * draft and buildDefinition turns the draft back into one. In override mode, touched flags make
 * untouched sections save as empty values. Palette swatches and item slots are not widgets: render
 * draws them and mouseClicked hit-tests them with the same geometry.
 */
package com.dalvovex.client;

import com.dalvovex.DalvoVex;
import com.dalvovex.bee.BeeDefinition;
import com.dalvovex.bee.BeeNameTable;
import com.dalvovex.bee.BeeStore;
import com.dalvovex.i18n.Tr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

/**
 * Layout is computed in init from the screen size. Later calls to rebuildWidgets re-run init, so
 * every widget reference below is replaced on each rebuild while the draft fields keep their
 * values.
 */
public class BeeEditorScreen extends Screen {

    /**
     * Height of toolbar, tab and bottom-bar buttons and of list rows; list rows are spaced 18 px
     * apart.
     */
    private static final int ROW = 16;
    /**
     * Side of an item slot square and the vertical step between list rows and product rows. Both
     * render and mouseClicked use it, so hit areas match what is drawn.
     */
    private static final int CELL = 18;

    /** 调色板色块（18px，2px 间距）→ 8 列 × 2 行。 */
    private static final int SWATCH = CELL;
    /**
     * Each swatch takes 18 px plus a 2 px gap, so one grid step is 20 px. With 16 palette entries
     * in 8 columns, the grid is 2 rows high.
     */
    private static final int SWATCH_GAP = 2;
    /**
     * Changing the column count changes both paletteHeight and the rows below it, because rowHex
     * is placed relative to the palette's bottom edge.
     */
    private static final int PALETTE_COLS = 8;

    /**
     * ARGB text and fill colours with full alpha.
     */
    private static final int TEXT = 0xFFE0E0E0;
    private static final int TITLE = 0xFFFFD24A;
    private static final int HINT = 0xFF9E9E9E;
    private static final int PANEL = 0xFF262626;
    private static final int LIST_BG = 0xFF1E1E1E;
    /**
     * The index in this array is the page value: 0 basics, 1 products, 2 acquire. Its length sets
     * how many tab buttons are built and how wide they are.
     */
    private static final String[] PAGE_NAMES = {
            Tr.s("dalvovex.ui.tab_basics"), Tr.s("dalvovex.ui.tab_products"),
            Tr.s("dalvovex.ui.tab_acquire") };
    /**
     * Labels for the colour-target buttons. Index i selects colors[i], so the order must match the
     * primary, secondary, tertiary, particle order of colors.
     */
    private static final String[] COLOR_NAMES = {
            Tr.s("dalvovex.ui.color_primary"), Tr.s("dalvovex.ui.color_secondary"),
            Tr.s("dalvovex.ui.color_tertiary"), Tr.s("dalvovex.ui.color_particle") };

    /**
     * Swatch colours as "#rrggbb" strings. A swatch click copies the string itself into colors,
     * and rgb parses the part after '#' when drawing.
     */
    private static final String[] PALETTE = {
            "#ffffff", "#c0c0c0", "#808080", "#404040", "#000000",
            "#ff5555", "#ff8800", "#ffff55", "#55ff55", "#00aa00",
            "#55ffff", "#00aaaa", "#5555ff", "#aa00ff", "#ff55ff", "#8a5a1c" };

    // —— 尺寸（外框随屏幕/GUI 比例自适应）——
    private int left, top, panelW, panelH;
    /**
     * Right pane origin and width: rx = left + 146 and rw = panelW - 152, which leaves the 140 px
     * list column plus a divider.
     */
    private int rx, rw;
    /**
     * Current tab, 0 to 2. It is compared against SlotBox.page and drives applyPageVisibility.
     */
    private int page;
    /**
     * Zero-based page of the bee list. It is clamped into range by updatePagerState whenever the
     * pager changes.
     */
    private int listPage;

    /** 名录列表起始 y。 */
    private int listTop;
    /**
     * Set when the panel is under 330 x 200. In that case init builds only a close button, and
     * render and mouseClicked skip the editor.
     */
    private boolean tooSmall;

    /**
     * Item slot drawn and hit-tested by hand. page is the tab it belongs to, stack is read every
     * frame so a new pick shows at once, and onClick opens the matching picker.
     */
    private record SlotBox(int x, int y, int page, Supplier<ItemStack> stack, Runnable onClick, String tooltip) {
    }

    /**
     * One editable product row. A blank item means an empty row, which buildDefinition drops. The
     * +/- buttons keep count within 1 to 64 and chance within 0.05 to 1.0.
     */
    private static final class ProductEdit {
        String item = "";
        int count = 1;
        float chance = 1.0F;
    }

    // —— 草稿状态 ——
    private String editingId; // null = 新建
    private String editName = Tr.s("dalvovex.ui.default_bee_name");
    private String editKey = "my_bee";
    /**
     * Draft colours in the order primary, secondary, tertiary, particle. This order matches the
     * BeeDefinition constructor arguments and COLOR_NAMES.
     */
    private final String[] colors = { "#f7d24a", "#8a5a1c", "#f7d24a", "#f7d24a" };
    /**
     * Index into colors that the palette and the hex box currently edit.
     */
    private int colorTarget;
    private double size = 0.7;
    private BeeDefinition.FlowerKind flowerKind = BeeDefinition.FlowerKind.BLOCK;
    /**
     * Item and tag ids are kept in separate fields, so cycling the flower kind does not lose
     * either one. buildDefinition picks the one that matches flowerKind.
     */
    private String flowerItem = "minecraft:dandelion";
    private String flowerTag = "minecraft:flowers";
    private boolean createComb = true;
    private boolean vanillaTexture; // false = 染色贴图
    private final List<ProductEdit> products = new ArrayList<>();
    private BeeDefinition.AcquireMode acquireMode = BeeDefinition.AcquireMode.NONE;
    private String acquireItem = "";
    private String sourceBee = "productivebees:iron";
    private String parent2Bee = "productivebees:iron";

    private EditBox nameBox;
    private EditBox keyBox;
    private EditBox hexBox;
    private EditBox tagBox;
    /** id 跟随 displayName 开关；编辑已有/原版覆盖不适用。 */
    private Button followButton;
    /**
     * When true, syncKeyToName rewrites the id from the display name. The key box responder turns
     * this off as soon as the user types a non-empty id.
     */
    private boolean idFollowsName = true;
    /**
     * While true, responders still copy text into the draft, but they neither set nameTouched nor
     * change idFollowsName.
     */
    private boolean programmaticEdit; // 由我们代码改文本框时不经响应器判"已手改"
    /** 原版覆盖模式：编辑原版蜂的数值。 */
    private boolean overrideMode;
    /** 覆盖模式现有掉落 result id（保存时透传）。 */
    private List<String> keepResults = new ArrayList<>();
    /** UI 真改过的段：覆盖模式下未改的段在保存时写空值哨兵。 */
    private boolean nameTouched, productsTouched, acquireTouched;
    /** id 输入框是否可编辑（覆盖模式与已有草稿只读，新建可编辑）。 */
    private boolean idBoxEditable = true;
    /**
     * Widgets for each tab, refilled on every init. applyPageVisibility shows and enables only the
     * list for the current page.
     */
    private final List<AbstractWidget> basicWidgets = new ArrayList<>();
    private final List<AbstractWidget> productWidgets = new ArrayList<>();
    private final List<AbstractWidget> acquireWidgets = new ArrayList<>();
    private final List<Button> tabButtons = new ArrayList<>();
    private final List<SlotBox> slots = new ArrayList<>();
    /**
     * Text rectangles recorded during the last render, as {x, y, width, height}, so the dev
     * reports can check hint text as well as widgets.
     */
    private final List<int[]> hintRects = new ArrayList<>();
    private Button prevPageButton;
    private Button nextPageButton;
    /** 测试接缝：render() 被调用的帧数。 */
    private int devDrawCount;

    /**
     * Seeds three empty product rows so that products.get(0..2) is valid before any draft is
     * loaded. loadFrom keeps the count at three.
     */
    public BeeEditorScreen() {
        super(Component.translatable("dalvovex.screen.title"));
        for (int i = 0; i < 3; i++) {
            products.add(new ProductEdit());
        }
    }

    /** 内容起始 y（标签列 + 各行）。 */
    private int y0() {
        // The first content row sits 30 px below the panel top, under the tab buttons drawn at top
        // + 10.
        return top + 30;
    }

    /** 调色板网格起始位置 / 尺寸。 */
    private int paletteX() {
        return rx + 66;
    }

    private int paletteY() {
        // The palette starts 48 px below y0. That is under the colour-target row at y0 + 34, which
        // is 14 px tall.
        return y0() + 48;
    }

    private int swatchX(int i) {
        // Column from i % 8 and row from i / 8. For example, i = 9 gives column 1 and row 1, so
        // the swatch sits at paletteX + 20, paletteY + 20.
        return paletteX() + (i % PALETTE_COLS) * (SWATCH + SWATCH_GAP);
    }

    private int swatchY(int i) {
        return paletteY() + (i / PALETTE_COLS) * (SWATCH + SWATCH_GAP);
    }

    private int paletteHeight() {
        // Ceiling division: (16 + 7) / 8 = 2 rows, so the palette is 40 px high including gaps.
        int rows = (PALETTE.length + PALETTE_COLS - 1) / PALETTE_COLS;
        return rows * (SWATCH + SWATCH_GAP);
    }

    private int rowName() {
        return y0();
    }

    private int rowKey() {
        return y0() + 16;
    }

    private int rowColorTargets() {
        return y0() + 34;
    }

    /** 调色板下方。 */
    private int rowHex() {
        // With the current palette this is y0 + 48 + 40 + 6 = y0 + 94, so rowSize is y0 + 114 and
        // rowTexture is y0 + 132.
        return paletteY() + paletteHeight() + 6;
    }

    private int rowSize() {
        return rowHex() + 20;
    }

    private int rowTexture() {
        return rowSize() + 18;
    }

    // —— 草稿 ↔ 表单 ——

    private void loadFrom(BeeDefinition def) {
        // editingId and editKey both take the definition's id. A non-null editingId marks the
        // draft as already stored, which makes the id box read-only and enables give and delete.
        editingId = def.id();
        editName = def.displayName();
        editKey = def.id();
        overrideMode = def.isOverride();
        // 覆盖草稿无显示名时按游戏语言取原版名。
        if (overrideMode && (editName == null || editName.isBlank())) {
            editName = localBeeName(def.target());
        }
        nameTouched = false;
        // Override drafts loaded this way start with products and acquire marked as touched, so
        // their real content is saved. The detail listener in init resets both flags to false
        // after calling loadFrom.
        productsTouched = def.isOverride();
        acquireTouched = def.isOverride();
        // Copies the list so later edits to the draft do not share the definition's list object.
        keepResults = new ArrayList<>(def.keepResults());
        idFollowsName = false; // 正在编辑已有蜂，id 已定，不跟随
        colors[0] = def.primaryColor();
        colors[1] = def.secondaryColor();
        colors[2] = def.tertiaryColor();
        colors[3] = def.particleColor();
        size = def.size();
        flowerKind = def.flower().kind();
        // Only the id for the current kind is overwritten. The other field keeps whatever value it
        // had before.
        if (flowerKind == BeeDefinition.FlowerKind.TAG) {
            flowerTag = def.flower().id();
        } else {
            flowerItem = def.flower().id();
        }
        createComb = def.createComb();
        vanillaTexture = def.vanillaTexture();

        // The draft always holds exactly three rows. Definition products beyond the third are not
        // loaded, and missing ones stay as blank rows.
        products.clear();
        for (int i = 0; i < 3; i++) {
            ProductEdit pe = new ProductEdit();
            if (i < def.products().size()) {
                BeeDefinition.ProductEntry pr = def.products().get(i);
                pe.item = pr.item();
                pe.count = pr.count();
                pe.chance = pr.chance();
            }
            products.add(pe);
        }
        acquireMode = def.acquireMode();
        acquireItem = def.acquireItem();
        sourceBee = def.acquireSource();
        parent2Bee = def.acquireParent2();
    }

    private void newDraft() {
        // uniqueId picks the first free id among the cached bees, for example "my_bee", or
        // "my_bee_1" if "my_bee" is taken.
        loadFrom(BeeDefinition.createDefault(uniqueId("my_bee"), Tr.s("dalvovex.ui.default_bee_name")));
        // loadFrom set editingId to the default's id, so it is cleared here to mark the draft as
        // new. idFollowsName is reset because loadFrom turned it off.
        editingId = null;
        idFollowsName = true; // 新建：id 跟随显示名
        page = 0;
    }

    /** 目标原版蜂的游戏语言显示名（未翻译则回退译名表）。 */
    private static String localBeeName(String target) {
        // Maps a target id to a translation key. For example, "productivebees:iron" becomes path
        // "iron" and key "entity.productivebees.iron_bee", and a path ending in "_bee" loses that
        // suffix first.
        if (target == null || target.isBlank()) {
            return "";
        }
        String path = target.contains(":") ? target.substring(target.indexOf(':') + 1) : target;
        if (path.endsWith("_bee")) {
            path = path.substring(0, path.length() - 4);
        }
        String key = "entity.productivebees." + path + "_bee";
        String txt = Component.translatable(key).getString();
        // A missing translation comes back as the key itself, so that case falls through to the
        // name table.
        if (txt != null && !txt.isBlank() && !txt.equals(key)) {
            return txt;
        }
        // If prettify returns null, the bare path is used instead.
        String named = BeeNameTable.prettify(key, k -> false);
        return named != null ? named : path;
    }

    /** 蜂的可读名：优先 displayName；为空时原版覆盖取游戏语言译名，普通蜂取 id。 */
    private static String displayLabel(BeeDefinition def) {
        // Used for list rows. Override entries with no name get a localised name, and other
        // entries fall back to their id.
        if (def.displayName() != null && !def.displayName().isBlank()) {
            return def.displayName();
        }
        return def.isOverride() ? localBeeName(def.target()) : def.id();
    }

    /** "id 自动跟随显示名"开关文案。 */
    private String followLabel() {
        return Tr.s("dalvovex.ui.id_follows_name") + (idFollowsName ? Tr.s("dalvovex.ui.on") : Tr.s("dalvovex.ui.off"));
    }

    /** 跟随开启时，按显示名生成候选 id 并去重回填（程序设值不触发"手改"响应）。 */
    private void syncKeyToName() {
        // The programmaticEdit guard also keeps the name responder from syncing while code fills
        // the boxes, as init does when it sets nameBox from the loaded draft.
        if (!idFollowsName || editingId != null || keyBox == null || programmaticEdit) {
            return;
        }
        String base = BeeStore.suggestId(editName);
        // When the suggested id comes back empty, a "bee_" prefix plus BeeStore.hashSuffix of the
        // name is used instead.
        if (base.isEmpty()) {
            base = "bee_" + BeeStore.hashSuffix(editName);
        }
        // Without this flag the key box responder would see a non-empty id and switch following
        // off on the first automatic sync.
        programmaticEdit = true;
        keyBox.setValue(uniqueId(base));
        programmaticEdit = false;
        // 直接同步真值。
        this.editKey = keyBox.getValue();
    }

    /**
     * 表单 → BeeDefinition（无副作用）。
     * 新建（editingId == null）自动去重 id；已有编辑保留原 id。
     */
    private BeeDefinition buildDefinition() {
        // Rows with a blank item are skipped, so clearing a slot removes that product from the
        // saved definition.
        List<BeeDefinition.ProductEntry> prods = new ArrayList<>();
        for (ProductEdit pe : products) {
            if (!pe.item.isBlank()) {
                prods.add(new BeeDefinition.ProductEntry(pe.item, pe.count, pe.chance));
            }
        }
        // 覆盖模式下没碰过的段写空哨兵；编辑过才写真内容。
        if (overrideMode && !productsTouched) {
            prods = new ArrayList<>();
        }
        String flowerId = flowerKind == BeeDefinition.FlowerKind.TAG ? flowerTag : flowerItem;
        // Prefers the trimmed key box text. If the box is blank, or null because no field widgets
        // were built, it falls back to editKey.
        String id = keyBox != null && !keyBox.getValue().isBlank() ? keyBox.getValue().trim() : editKey;
        // Only new custom bees are de-duplicated. For example, "my_bee" becomes "my_bee_1" if it
        // is taken. After save sets editingId, later saves keep the same id.
        if (editingId == null && !overrideMode) {
            id = uniqueId(id.isBlank() ? "bee" : id);
        }
        // Empty names on normal bees fall back to the id. An override with an unchanged name sends
        // "" instead.
        String name = nameBox == null ? "" : nameBox.getValue().trim();
        if (overrideMode && !nameTouched) {
            name = ""; // 哨兵：没改名
        } else if (name.isEmpty()) {
            name = id;
        }
        // An untouched acquire section in override mode is sent as NONE with empty item, source
        // and parent ids.
        boolean acquireEmpty = overrideMode && !acquireTouched;
        // The trailing arguments pass the override flag, then editKey and keepResults in override
        // mode; for normal bees they pass "" and an empty list.
        return new BeeDefinition(id, name, colors[0], colors[1], colors[2], colors[3], size,
                new BeeDefinition.FlowerRef(flowerKind, flowerId), prods, createComb, vanillaTexture,
                    acquireEmpty ? BeeDefinition.AcquireMode.NONE : acquireMode,
                    acquireEmpty ? "" : acquireItem,
                    acquireEmpty ? "" : sourceBee, acquireEmpty ? "" : parent2Bee,
                    overrideMode, overrideMode ? editKey : "", overrideMode ? keepResults : new ArrayList<>());
    }

    private void save() {
        // editingId takes the built id, so a second save updates the same entry. The give and
        // delete buttons only pick this up when init runs again, for example through the change
        // listener.
        BeeDefinition def = buildDefinition();
        editingId = def.id();
        ClientBeeCache.sendSave(def);
    }

    /** 产物数量增减（限 1~64）。 */
    private void changeProductCount(int index, int delta) {
        // Out-of-range indices are ignored, which covers the dev hook's unchecked argument.
        if (index < 0 || index >= products.size()) {
            return;
        }
        productsTouched = true;
        // Clamped to 1..64. For example, 64 + 1 stays 64 and 1 - 1 stays 1.
        products.get(index).count = Math.max(1, Math.min(64, products.get(index).count + delta));
    }

    private void changeProductChance(int index, float delta) {
        if (index < 0 || index >= products.size()) {
            return;
        }
        productsTouched = true;
        // Moves in 0.05 steps, clamped to 0.05..1.0. For example, 1.0 - 0.05 gives 0.95, and 0.05
        // - 0.05 stays 0.05.
        products.get(index).chance = Math.max(0.05F, Math.min(1.0F, products.get(index).chance + delta));
    }

    /** 获取循环切换：NONE → CONVERSION → BREEDING → NONE。 */
    private void cycleAcquireMode() {
        acquireTouched = true;
        acquireMode = switch (acquireMode) {
            case NONE -> BeeDefinition.AcquireMode.CONVERSION;
            case CONVERSION -> BeeDefinition.AcquireMode.BREEDING;
            case BREEDING -> BeeDefinition.AcquireMode.NONE;
        };
        // A rebuild is needed because the mode button's label is fixed when init creates it.
        rebuildWidgets();
    }

    /**
     * Appends _1, _2, ... until the candidate is free. For example, if "my_bee" and "my_bee_1"
     * exist, "my_bee_2" is returned. Only ids in ClientBeeCache.bees() are checked.
     */
    private String uniqueId(String base) {
        String candidate = base;
        int n = 1;
        while (hasId(candidate)) {
            candidate = base + "_" + (n++);
        }
        return candidate;
    }

    private static boolean hasId(String id) {
        for (BeeDefinition def : ClientBeeCache.bees()) {
            if (def.id().equals(id)) {
                return true;
            }
        }
        return false;
    }

    // —— 构建控件 ——

    @Override
    protected void init() {
        // Screen.rebuildWidgets clears the widgets and calls init again, so these lists are
        // emptied first to avoid holding widgets from the previous build.
        super.init();
        slots.clear();
        basicWidgets.clear();
        productWidgets.clear();
        acquireWidgets.clear();
        tabButtons.clear();

        // 外框随屏幕缩放，居中。
        panelW = Math.min(452, width - 6);
        panelH = Math.min(250, height - 6);
        left = (width - panelW) / 2;
        top = (height - panelH) / 2;
        rx = left + 146;
        rw = panelW - 152;
        // 放不下 → 只给提示（见 render）。
        tooSmall = panelW < 330 || panelH < 200;
        listTop = top + 46;

        // 初始选中首条已有蜂。
        if (!ClientBeeCache.bees().isEmpty() && editingId == null && nameBox == null) {
            loadFrom(ClientBeeCache.bees().get(0));
        }
        // Registered again on every init, and cleared in removed. The check on minecraft.screen
        // means a detail that arrives while another screen is shown does not touch this draft.
        ClientBeeCache.setDetailListener(def -> {
            if (minecraft != null && minecraft.screen == this) {
                loadFrom(def); // 详情到齐后填表
                // loadFrom marks override sections as touched, so they are reset here. The freshly
                // shown values then save as sentinels unless the user edits them.
                productsTouched = false;
                acquireTouched = false; // 刚展示的"原版样子"还没动过
                page = 0;
                rebuildWidgets();
                DalvoVex.LOGGER.info("[DalvoVex] 已载入原版蜜蜂 {}（保存即覆盖，随时可恢复）", def.displayName());
            }
        });
        // A list from the server rebuilds the screen, so edit rights, the list and the pager follow it.
        ClientBeeCache.setChangeListener(() -> {
            if (minecraft != null && minecraft.screen == this) {
                rebuildWidgets();
            }
        });

        // Returning here builds no field widgets, so nameBox and the others stay null unless an
        // earlier init built them.
        if (tooSmall) {
            addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.close"), b -> onClose())
                    .bounds(left + panelW / 2 - 30, top + panelH - 24, 60, 18).build());
            return;
        }

        // —— 顶部工具栏 ——
        int fx = rx + 62;
        int fw = Math.max(70, rw - 62);
        Button newBtn = addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.button_new"), b -> {
                    newDraft();
                    rebuildWidgets();
                })
                .bounds(left + 6, top + 24, 36, ROW).build());
        // Read-only players get a disabled New button. The same canEdit check gates saving,
        // deleting, promoting and the tab controls.
        newBtn.active = ClientBeeCache.canEdit(); // 普通玩家只读
        addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.button_refresh"), b -> ClientBeeCache.requestRefresh())
                .bounds(left + 44, top + 24, 46, ROW).build());
        // 原版覆盖：选原版蜂种编辑数值。
        Button vanillaBtn = addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.button_vanilla"), b -> {
                    if (minecraft != null) {
                        // The picker callback only asks for details. The form is filled later by
                        // the detail listener once the data arrives.
                        minecraft.setScreen(new BeePickerScreen(this, id -> {
                            // 只发请求：详情到齐才填表。
                            ClientBeeCache.requestDetail(id);
                            DalvoVex.LOGGER.info("[DalvoVex] 正在读取原版蜜蜂 {} 的数据 ...", id);
                        }));
                    }
                })
                .bounds(left + 92, top + 24, 48, ROW).build());
        vanillaBtn.active = ClientBeeCache.canEdit();

        // —— 基础页 ——
        nameBox = addRenderableWidget(new EditBox(font, fx, rowName(), fw, 14, Tr.c("dalvovex.ui.field_name")));
        nameBox.setMaxLength(48);
        // Typing a name marks it as touched and, while following is on, rewrites the id box as
        // well.
        nameBox.setResponder(s -> {
            editName = s == null ? "" : s;
            if (!programmaticEdit) {
                nameTouched = true; // 程序同步不算手改（避免 loadFrom 刚载入原版名就被标"已改"）
            }
            syncKeyToName(); // id 跟随显示名
        });

        int toggleW = 96;
        // The id box is narrowed by the 96 px toggle plus a 4 px gap and is at least 60 px wide.
        keyBox = addRenderableWidget(new EditBox(font, fx, rowKey(),
                Math.max(60, fw - toggleW - 4), 14, Component.literal("id")));
        keyBox.setMaxLength(48);
        keyBox.setResponder(s -> {
            editKey = s == null ? "" : s.trim();
            if (!programmaticEdit) {
                // For example, typing "abc" turns following off, and clearing the box turns it
                // back on.
                idFollowsName = editKey.isEmpty(); // 手填真名即关闭跟随；清空则恢复跟随
                if (followButton != null) {
                    followButton.setMessage(Component.literal(followLabel()));
                }
            }
        });
        // setValue fires the responders, so the flag stops the restored draft values from counting
        // as user edits or from turning id following off.
        programmaticEdit = true;
        nameBox.setValue(editName);
        keyBox.setValue(editKey);
        programmaticEdit = false;
        // The id can only be typed into for a new custom draft. Existing drafts and overrides keep
        // their id.
        idBoxEditable = editingId == null && !overrideMode; // 覆盖只读；已有草稿只读；新建可编辑
        keyBox.setEditable(idBoxEditable);

        // id 跟随开关。
        followButton = addRenderableWidget(Button.builder(Component.literal(followLabel()), b -> {
                    idFollowsName = !idFollowsName;
                    b.setMessage(Component.literal(followLabel()));
                    if (idFollowsName) {
                        syncKeyToName();
                    }
                })
                .bounds(fx + fw - toggleW, rowKey(), toggleW, 14).build());
        // The id toggle is hidden in override mode and left out of basicWidgets there, so
        // applyPageVisibility does not show it again.
        if (!overrideMode) {
            // In override mode the toggle is neither listed nor visible.
            basicWidgets.add(followButton);
        }
        followButton.visible = !overrideMode; // 覆盖模式不管 id
        // A new draft with following on gets an id derived from its current name straight away.
        if (editingId == null && idFollowsName) {
            syncKeyToName();
        }

        int targetW = rw - 66;
        // Example: rw = 300 gives targetW 234, and 234 / 4 - 2 = 56 is capped at 52 px per button.
        int targetBtnW = Math.max(30, Math.min(52, targetW / COLOR_NAMES.length - 2));
        for (int i = 0; i < COLOR_NAMES.length; i++) {
            final int idx = i;
            basicWidgets.add(addRenderableWidget(Button.builder(Component.literal(COLOR_NAMES[i]), b -> {
                        colorTarget = idx;
                        if (hexBox != null) {
                            // Setting the hex box also fires its responder, which writes the same
                            // valid colour back into colors.
                            hexBox.setValue(colors[idx]);
                        }
                    })
                    .bounds(rx + 66 + i * (targetBtnW + 2), rowColorTargets(), targetBtnW, 14).build()));
        }
        // Not in basicWidgets. setBoxVisible controls it instead.
        hexBox = addRenderableWidget(new EditBox(font, rx + 66, rowHex(), 62, 14, Tr.c("dalvovex.ui.field_color")));
        hexBox.setValue(colors[colorTarget]);
        hexBox.setMaxLength(7);
        // Only a complete "#RRGGBB" value is stored, so partial input while typing leaves the
        // current colour unchanged.
        hexBox.setResponder(s -> {
            if (s != null && s.matches("#[0-9a-fA-F]{6}")) {
                colors[colorTarget] = s;
            }
        });

        // Steps of 0.1, clamped and rounded by clampSize. The current value is drawn as the row
        // label.
        basicWidgets.add(addRenderableWidget(Button.builder(Component.literal("-"), b -> size = clampSize(size - 0.1))
                .bounds(rx + 66, rowSize(), 18, 14).build()));
        basicWidgets.add(addRenderableWidget(Button.builder(Component.literal("+"), b -> size = clampSize(size + 0.1))
                .bounds(rx + 112, rowSize(), 18, 14).build()));

        basicWidgets.add(addRenderableWidget(Button.builder(
                Component.literal(vanillaTexture ? Tr.s("dalvovex.ui.texture_vanilla") : Tr.s("dalvovex.ui.texture_tinted")), b -> {
            vanillaTexture = !vanillaTexture;
            b.setMessage(Component.literal(vanillaTexture ? Tr.s("dalvovex.ui.texture_vanilla") : Tr.s("dalvovex.ui.texture_tinted")));
        }).bounds(rx + 66, rowTexture(), Math.max(80, rw - 66), 14).build()));

        // —— 产物页 ——
        int fy = y0();
        // A rebuild after cycling shows the tag box only when the kind is TAG.
        productWidgets.add(addRenderableWidget(Button.builder(Component.literal(flowerKindLabel()), b -> {
                    flowerKind = switch (flowerKind) {
                        case BLOCK -> BeeDefinition.FlowerKind.ITEM;
                        case ITEM -> BeeDefinition.FlowerKind.TAG;
                        case TAG -> BeeDefinition.FlowerKind.BLOCK;
                    };
                    b.setMessage(Component.literal(flowerKindLabel()));
                    rebuildWidgets();
                })
                .bounds(rx, fy, Math.max(100, rw), 14).build()));
        // Picking a flower sets the kind to BLOCK when the registry entry is a BlockItem, and to
        // ITEM otherwise.
        slots.add(new SlotBox(rx + 62, fy + 20, 1, () -> stackOf(flowerItem),
                () -> openItemPicker(Tr.s("dalvovex.ui.picker_flower"), id -> {
                    flowerItem = id;
                    flowerKind = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(id)) instanceof BlockItem
                            ? BeeDefinition.FlowerKind.BLOCK : BeeDefinition.FlowerKind.ITEM;
                }), Tr.s("dalvovex.ui.label_nectar")));
        // Placed to the right of the flower slot: 18 px cell plus a 6 px gap.
        tagBox = addRenderableWidget(new EditBox(font, rx + 62 + CELL + 6, fy + 21,
                Math.max(70, rw - 62 - CELL - 6), 14, Tr.c("dalvovex.ui.label_tag")));
        tagBox.setValue(flowerTag);
        tagBox.setMaxLength(80);
        tagBox.setResponder(s -> flowerTag = s == null ? "" : s.trim());

        productWidgets.add(addRenderableWidget(Button.builder(
                Component.literal(createComb ? Tr.s("dalvovex.ui.comb_yes") : Tr.s("dalvovex.ui.comb_no")), b -> {
                    createComb = !createComb;
                    b.setMessage(Component.literal(createComb ? Tr.s("dalvovex.ui.comb_yes") : Tr.s("dalvovex.ui.comb_no")));
                })
                .bounds(rx, fy + 46, Math.max(100, rw), 14).build()));

        // Product rows start at y0 + 72 and are 22 px apart, so they sit at +72, +94 and +116.
        // render uses the same offsets for the count and chance text.
        int py = fy + 72;
        int rowH = CELL + 4;
        int px = rx + 62;
        int productRowW = Math.max(140, rw - 62);
        for (int i = 0; i < 3; i++) {
            final int pi = i;
            int ry = py + i * rowH;
            slots.add(new SlotBox(px, ry, 1, () -> stackOf(products.get(pi).item),
                    () -> openItemPicker(Tr.s("dalvovex.ui.picker_product") + (pi + 1), id -> {
                        products.get(pi).item = id;
                        productsTouched = true;
                    }), Tr.s("dalvovex.ui.label_product") + (pi + 1)));
            // The count buttons at px + 22 and px + 58 frame the count drawn at rx + 102, which is
            // px + 40.
            productWidgets.add(addRenderableWidget(Button.builder(Component.literal("-"), b -> changeProductCount(pi, -1))
                    .bounds(px + 22, ry, 14, 14).build()));
            productWidgets.add(addRenderableWidget(Button.builder(Component.literal("+"), b -> changeProductCount(pi, 1))
                    .bounds(px + 58, ry, 14, 14).build()));
            // The chance buttons at px + 78 and px + 124 frame the percentage drawn at rx + 158,
            // which is px + 96.
            productWidgets.add(addRenderableWidget(Button.builder(Component.literal("-"),
                            b -> changeProductChance(pi, -0.05F))
                    .bounds(px + 78, ry, 14, 14).build()));
            productWidgets.add(addRenderableWidget(Button.builder(Component.literal("+"), b -> changeProductChance(pi, 0.05F))
                    .bounds(px + 124, ry, 14, 14).build()));
            // The clear button is right-aligned in a row at least 140 px wide. It only blanks the
            // item, leaving count and chance as they were.
            productWidgets.add(addRenderableWidget(Button.builder(Component.literal("\u2715"), b -> {
                        productsTouched = true;
                        products.get(pi).item = ""; // 点过"×"即清空此槽产物
                        rebuildWidgets();
                    })
                    .bounds(px + productRowW - 16, ry, 16, 14).build()));
        }

        // —— 获取页 ——
        int ay = y0();
        acquireWidgets.add(addRenderableWidget(Button.builder(Component.literal(acquireLabel()), b -> cycleAcquireMode())
                .bounds(rx, ay, Math.max(110, rw), 14).build()));
        // Feed item slot, shown only on the acquire tab (page 2).
        slots.add(new SlotBox(rx + 62, ay + 20, 2, () -> stackOf(acquireItem),
                () -> openItemPicker(Tr.s("dalvovex.ui.picker_feed"), id -> {
                    acquireItem = id;
                    acquireTouched = true;
                }), Tr.s("dalvovex.ui.label_feed")));

        int beeBtnX = rx + 62;
        int beeBtnW = Math.max(110, rw - 62);
        // The label shows the bee id without a "productivebees:" prefix, or a not-set text. A pick
        // rebuilds the screen to refresh the label.
        acquireWidgets.add(addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.label_source_bee", shortId(sourceBee)), b -> {
                    if (minecraft != null) {
                        minecraft.setScreen(new BeePickerScreen(this, id -> {
                            sourceBee = id;
                            acquireTouched = true;
                            rebuildWidgets();
                        }));
                    }
                })
                .bounds(beeBtnX, ay + 46, beeBtnW, 14).build()));
        acquireWidgets.add(addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.label_parent2", shortId(parent2Bee)), b -> {
                    if (minecraft != null) {
                        minecraft.setScreen(new BeePickerScreen(this, id -> {
                            parent2Bee = id;
                            acquireTouched = true;
                            rebuildWidgets();
                        }));
                    }
                })
                .bounds(beeBtnX, ay + 66, beeBtnW, 14).build()));

        // —— 页签 —— 宽度随 GUI 缩放。
        int tabW = Math.min(62, Math.max(44, (rw - 8) / PAGE_NAMES.length));
        for (int i = 0; i < PAGE_NAMES.length; i++) {
            final int pg = i;
            tabButtons.add(addRenderableWidget(Button.builder(Component.literal(PAGE_NAMES[i]), b -> {
                        page = pg;
                        rebuildWidgets();
                    })
                    .bounds(rx + i * (tabW + 2), top + 10, tabW, ROW).build()));
        }

        // —— 底栏：底边对齐 ——
        int cy = top + panelH - 20;
        // The pager only changes listPage and the button states. render reads listPage every
        // frame, so no rebuild is needed.
        prevPageButton = addRenderableWidget(Button.builder(Component.literal("\u25c0"), b -> {
            listPage = Math.max(0, listPage - 1);
            updatePagerState();
        }).bounds(left + 6, cy, 16, ROW).build());
        nextPageButton = addRenderableWidget(Button.builder(Component.literal("\u25b6"), b -> {
            listPage = Math.min(listPages() - 1, listPage + 1);
            updatePagerState();
        }).bounds(left + 24, cy, 16, ROW).build());

        // 底栏按钮从右向左排。
        int bx = left + panelW - 4;
        addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.button_done"), b -> onClose()).bounds(bx - 44, cy, 44, ROW).build());
        bx -= 48;
        Button giveBtn = addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.button_give"), b -> {
                    if (editingId != null) {
                        // Custom bees are given under the "dalvovex:" namespace. Override ids
                        // are sent unchanged.
                        ClientBeeCache.sendGive(overrideMode ? editingId : DalvoVex.MOD_ID + ":" + editingId);
                    }
                })
                .bounds(bx - 68, cy, 68, ROW).build());
        // Only a stored draft can be given, because a new draft has no id yet.
        giveBtn.active = editingId != null;
        bx -= 72;
        Button delBtn = addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.button_delete"), b -> {
                    if (editingId != null) {
                        // Clears only the local selection. The form keeps its contents and the
                        // button states update on the next rebuild.
                        ClientBeeCache.sendDelete(editingId);
                        editingId = null;
                    }
                })
                .bounds(bx - 46, cy, 46, ROW).build());
        delBtn.active = editingId != null && ClientBeeCache.canEdit();
        delBtn.visible = !overrideMode; // 覆盖模式用"恢复原版"按钮代替
        bx -= 50;
        Button saveBtn = addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.button_save"), b -> save())
                .bounds(bx - 42, cy, 42, ROW).build());
        saveBtn.active = ClientBeeCache.canEdit();

        // —— 底栏左侧：推进/取消 + 全员 ——
        int gx = left + 82;
        int rightBtnsW = 216; // 保存+删除+赠予+完成
        // Example: panelW 452 and left 14 give gx 96 and gap 146, so half = (146 - 4) / 2 = 71,
        // within the 52 to 74 clamp.
        int gap = left + panelW - 4 - rightBtnsW - gx - 4;
        int half = Math.max(52, Math.min(74, (gap - 4) / 2));
        // One button with three roles. In override mode it deletes the override, on a global bee
        // it demotes, and otherwise it promotes.
        Button promote = addRenderableWidget(Button.builder(Component.literal(promoteLabel()), b -> {
                    if (editingId == null) {
                        return;
                    }
                    if (overrideMode) {
                        // "恢复原版" = 删除覆盖存档。
                        ClientBeeCache.sendDelete(editingId);
                        DalvoVex.LOGGER.info("[DalvoVex] 已请求恢复原版 {}", editingId);
                    } else if (ClientBeeCache.isGlobal(editingId)) {
                        ClientBeeCache.sendDemote(editingId);
                    } else {
                        ClientBeeCache.sendPromote(editingId);
                    }
                })
                .bounds(gx, cy, half, ROW).build());
        promote.active = editingId != null && ClientBeeCache.canEdit();
        // "*" asks to promote every world-scoped bee. The button is enabled only when there is at
        // least one.
        Button promoteAll = addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.button_promote_all"),
                        b -> ClientBeeCache.sendPromote("*"))
                .bounds(gx + half + 4, cy, half, ROW).build());
        promoteAll.active = !overrideMode && ClientBeeCache.canEdit() && ClientBeeCache.worldScopedCount() > 0;
        promoteAll.visible = !overrideMode;

        // Runs after all widgets exist so the other tabs' widgets are hidden before the first
        // frame.
        applyPageVisibility();
        updatePagerState();
    }

    /** 覆盖模式：恢复原版；否则按当前作用域推进/取消。 */
    private String promoteLabel() {
        if (overrideMode) {
            return Tr.s("dalvovex.ui.button_restore");
        }
        return (editingId != null && ClientBeeCache.isGlobal(editingId)) ? Tr.s("dalvovex.ui.button_demote") : Tr.s("dalvovex.ui.button_promote");
    }

    /** 名录页数（按 rowsPerPage 算）。 */
    private int listPages() {
        // Ceiling division with a minimum of 1. For example, 25 bees at 9 rows per page gives 3
        // pages.
        return Math.max(1, (ClientBeeCache.bees().size() + rowsPerPage() - 1) / rowsPerPage());
    }

    private void updatePagerState() {
        // Pulls listPage back into range, for example after the bee list shrinks.
        listPage = Math.max(0, Math.min(listPage, listPages() - 1));
        if (prevPageButton != null) {
            prevPageButton.active = listPage > 0;
        }
        if (nextPageButton != null) {
            nextPageButton.active = listPage < listPages() - 1;
        }
    }

    private void openItemPicker(String title, Consumer<String> apply) {
        if (minecraft == null) {
            return;
        }
        // This screen is the picker's parent. The callback applies the pick and then rebuilds so
        // slots and labels show the new value.
        minecraft.setScreen(new ItemPickerScreen(this, title, id -> {
            apply.accept(id);
            rebuildWidgets();
        }));
    }

    private static double clampSize(double v) {
        // Rounds to one decimal before clamping, so 0.7 + 0.1 gives 0.8 and not a float remainder.
        // 1.2 + 0.1 gives 1.3, which clamps to 1.2.
        return Math.max(0.3, Math.min(1.2, Math.round(v * 10.0) / 10.0));
    }

    private String flowerKindLabel() {
        String kind = switch (flowerKind) {
            case BLOCK -> Tr.s("dalvovex.ui.flower_kind_block");
            case ITEM -> Tr.s("dalvovex.ui.flower_kind_item");
            case TAG -> Tr.s("dalvovex.ui.flower_kind_tag");
        };
        return Tr.s("dalvovex.ui.flower_type") + kind;
    }

    private String acquireLabel() {
        String mode = switch (acquireMode) {
            // NONE uses a separate label in override mode.
            case NONE -> overrideMode ? Tr.s("dalvovex.ui.acquire_none_override") : Tr.s("dalvovex.ui.acquire_none");
            case CONVERSION -> Tr.s("dalvovex.ui.acquire_conversion");
            case BREEDING -> Tr.s("dalvovex.ui.acquire_breeding");
        };
        return Tr.s("dalvovex.ui.acquire_prefix") + mode;
    }

    private static String shortId(String id) {
        if (id == null || id.isBlank()) {
            return Tr.s("dalvovex.ui.not_set");
        }
        return id.startsWith("productivebees:")
                ? id.substring("productivebees:".length())
                : id;
    }

    /**
     * Unparsable or unregistered ids give ItemStack.EMPTY, which render shows as a "+"
     * placeholder.
     */
    private static ItemStack stackOf(String id) {
        ResourceLocation rl = ResourceLocation.tryParse(id == null ? "" : id);
        if (rl != null && BuiltInRegistries.ITEM.containsKey(rl)) {
            return new ItemStack(BuiltInRegistries.ITEM.get(rl));
        }
        return ItemStack.EMPTY;
    }

    /**
     * Widgets on hidden tabs are made invisible, and visible ones are enabled only for players who
     * can edit.
     */
    private void applyPageVisibility() {
        setBoxVisible(nameBox, page == 0);
        setBoxVisible(keyBox, page == 0);
        setBoxVisible(hexBox, page == 0);
        // The tag box shows only on the products tab and only when the flower kind is TAG.
        setBoxVisible(tagBox, page == 1 && flowerKind == BeeDefinition.FlowerKind.TAG);

        for (AbstractWidget w : basicWidgets) {
            w.visible = page == 0;
            w.active = w.visible && ClientBeeCache.canEdit();
        }
        for (AbstractWidget w : productWidgets) {
            w.visible = page == 1;
            w.active = w.visible && ClientBeeCache.canEdit();
        }
        for (AbstractWidget w : acquireWidgets) {
            w.visible = page == 2;
            w.active = w.visible && ClientBeeCache.canEdit();
        }
        for (int i = 0; i < tabButtons.size(); i++) {
            tabButtons.get(i).visible = true;
            // Every tab stays visible. The current tab's button is disabled to show it is
            // selected.
            tabButtons.get(i).active = page != i;
        }
    }

    private void setBoxVisible(EditBox box, boolean visible) {
        if (box != null) {
            box.visible = visible;
            box.active = visible && ClientBeeCache.canEdit();
        }
    }

    // —— 测试接缝 ——

    /** 直接切页签+重建（绕过点击），供冒烟/测试用。 */
    public void devSwitchPage(int p) {
        // Clamped to 0 to 2. The rebuild re-runs init and then applyPageVisibility.
        page = Math.max(0, Math.min(2, p));
        rebuildWidgets();
    }

    /** 新建草稿。 */
    public void devNewDraft() {
        newDraft();
        rebuildWidgets();
    }

    /** 直接写名字框并触发响应器。 */
    public void devSetName(String name) {
        // Runs the name responder with programmaticEdit false, so it acts like user typing: the
        // name counts as touched and the id may follow.
        if (nameBox != null) {
            nameBox.setValue(name);
        }
    }

    /** id 输入框当前值（测试/冒烟可见）。 */
    public String devKeyValue() {
        return keyBox == null ? "" : keyBox.getValue();
    }

    /** 覆盖模式开关。 */
    public boolean devOverrideMode() {
        return overrideMode;
    }

    /** 名字框当前值。 */
    public String devNameValue() {
        return nameBox == null ? "" : nameBox.getValue();
    }

    /** 获取页可激活控件数。 */
    public int devActiveAcquireCount() {
        int n = 0;
        for (AbstractWidget w : acquireWidgets) {
            if (w.active) {
                n++;
            }
        }
        return n;
    }

    /** id 输入框是否可编辑。 */
    public boolean devIdEditable() {
        return idBoxEditable;
    }

    /** 当前表单拼出的存档 JSON。 */
    public String devBuildJson() {
        // Builds the definition the same way save does, but without sending it.
        return buildDefinition().toStoreJsonString();
    }

    /** 第 idx 条产物 count+1。 */
    public void devProductCountPlus(int idx) {
        changeProductCount(idx, 1);
    }

    /** 产物段是否被动过。 */
    public boolean devProductsTouched() {
        return productsTouched;
    }

    /** 切换获取方式。 */
    public void devCycleAcquireMode() {
        cycleAcquireMode();
    }

    /** 获取段是否被动过。 */
    public boolean devAcquireTouched() {
        return acquireTouched;
    }

    /** 当前获取方式枚举名。 */
    public String devAcquireMode() {
        return acquireMode.name();
    }

    /** render() 调用帧数。 */
    public int devDrawCount() {
        return devDrawCount;
    }

    public int devListPage() {
        return listPage;
    }

    public int devListPages() {
        return listPages();
    }

    /** 与 ▶ 按钮同一逻辑。 */
    public void devNextListPage() {
        listPage = Math.min(listPages() - 1, listPage + 1);
        updatePagerState();
    }

    public void devPrevListPage() {
        listPage = Math.max(0, listPage - 1);
        updatePagerState();
    }

    /** 当前页可见控件与槽位总数（不含调色板色块）。 */
    public int devVisibleCount() {
        // Counts visible widgets plus slots on the current page. Swatches and drawn text are not
        // counted.
        int n = 0;
        for (GuiEventListener c : children()) {
            if (c instanceof AbstractWidget w && w.visible) {
                n++;
            }
        }
        for (SlotBox sb : slots) {
            if (sb.page() == page) {
                n++;
            }
        }
        return n;
    }

    /** 可见控件与提示越出面板的报告。空串=全在面板内。 */
    public String devBoundsReport() {
        // Checks widgets and the text rectangles from the last frame against the panel inset by 2
        // px. Offending boxes are listed as "[x, y, w, h]" joined by "; ".
        if (tooSmall) {
            return "";
        }
        List<int[]> boxes = new ArrayList<>();
        for (GuiEventListener c : children()) {
            if (c instanceof AbstractWidget w && w.visible) {
                boxes.add(new int[] { w.getX(), w.getY(), w.getWidth(), w.getHeight() });
            }
        }
        boxes.addAll(hintRects);
        int minX = left + 2;
        int minY = top + 2;
        int maxX = left + panelW - 2;
        int maxY = top + panelH - 2;
        StringBuilder bad = new StringBuilder();
        for (int[] b : boxes) {
            if (b[0] < minX || b[0] + b[2] > maxX || b[1] < minY || b[1] + b[3] > maxY) {
                if (bad.length() > 0) {
                    bad.append("; ");
                }
                bad.append(Arrays.toString(b));
            }
        }
        return bad.toString();
    }

    /** 可见元素两两重叠报告。空串=无重叠。 */
    public String devOverlapReport() {
        // Edges are exclusive, so boxes that only touch do not overlap. For example, [0, 0, 10,
        // 10] and [10, 0, 5, 5] fail the test 10 < 10.
        List<int[]> boxes = new ArrayList<>();
        for (GuiEventListener c : children()) {
            if (c instanceof AbstractWidget w && w.visible) {
                boxes.add(new int[] { w.getX(), w.getY(), w.getWidth(), w.getHeight() });
            }
        }
        for (SlotBox sb : slots) {
            if (sb.page() == page) boxes.add(new int[] { sb.x(), sb.y(), CELL, CELL });
        }
        boxes.addAll(hintRects);
        if (page == 0) {
            for (int i = 0; i < PALETTE.length; i++) boxes.add(new int[] { swatchX(i), swatchY(i), SWATCH, SWATCH });
        }
        StringBuilder bad = new StringBuilder();
        for (int i = 0; i < boxes.size(); i++) {
            for (int j = i + 1; j < boxes.size(); j++) {
                int[] a = boxes.get(i), b = boxes.get(j);
                if (a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3]) {
                    if (bad.length() > 0) bad.append("; ");
                    bad.append(Arrays.toString(a)).append('x').append(Arrays.toString(b));
                }
            }
        }
        return bad.toString();
    }

    // —— 绘制 ——

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole screen, then draws the panel, the list background and a 1 px divider at
        // left + 141.
        graphics.fill(0, 0, width, height, 0xC0101010);
        if (tooSmall) {
            return;
        }
        graphics.fill(left, top, left + panelW, top + panelH, PANEL);
        // The list background stops 24 px above the panel bottom, leaving space for the bottom
        // bar.
        graphics.fill(left + 2, listTop, left + 140, top + panelH - 24, LIST_BG);
        graphics.fill(left + 141, top + 6, left + 142, top + panelH - 6, 0xFF555555);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Widgets are drawn first. The text, swatches and slots drawn below therefore appear on
        // top of them.
        super.render(g, mouseX, mouseY, partialTick);
        devDrawCount++;
        // Cleared every frame. The scope label and drawHint below record this frame's text boxes
        // for the dev reports.
        hintRects.clear();
        if (tooSmall) {
            g.drawCenteredString(font, Tr.c("dalvovex.ui.too_small_title"), left + panelW / 2, top + panelH / 2 - 10, 0xFFFF8080);
            g.drawCenteredString(font, Tr.c("dalvovex.ui.too_small_hint"), left + panelW / 2, top + panelH / 2 + 4, HINT);
            return;
        }
        g.drawString(font, title, left + 6, top + 12, TITLE, false);
        if (editingId != null) {
            boolean global = ClientBeeCache.isGlobal(editingId);
            String scope = overrideMode ? Tr.s("dalvovex.ui.scope_override")
                    : global ? Tr.s("dalvovex.ui.scope_global") : Tr.s("dalvovex.ui.scope_world");
            int sx = left + 6 + font.width(title) + 8;
            int sy = top + 12;
            // The scope label is drawn only if it ends at least 4 px before the right pane, so it
            // does not cover the tab buttons.
            if (sx + font.width(scope) <= rx - 4) { // 窄窗口放不下就不画，免得盖住按钮
                g.drawString(font, scope, sx, sy, overrideMode ? TITLE
                        : global ? 0xFF80FF80 : HINT, false);
                hintRects.add(new int[] { sx, sy, font.width(scope), 9 });
            }
        }

        // —— 名录 ——
        List<BeeDefinition> bees = ClientBeeCache.bees();
        if (bees.isEmpty()) {
            g.drawString(font, Tr.s("dalvovex.ui.empty_list"), left + 8, listTop + 4, HINT, false);
            g.drawString(font, Tr.s("dalvovex.ui.empty_list_hint"), left + 8, listTop + 16, HINT, false);
        }
        // Row i is drawn at listTop + i * 18. mouseClicked uses the same start index and row
        // height, so a click selects the row under the cursor.
        int start = listPage * rowsPerPage();
        for (int i = 0; i < rowsPerPage() && start + i < bees.size(); i++) {
            BeeDefinition def = bees.get(start + i);
            int ry = listTop + i * CELL;
            // Selection is matched by id, so a new draft with editingId null highlights no row.
            boolean selected = def.id().equals(editingId);
            boolean hovered = mouseX >= left + 6 && mouseX <= left + 138 && mouseY >= ry && mouseY <= ry + ROW;
            if (selected || hovered) {
                g.fill(left + 6, ry - 1, left + 138, ry + ROW - 1, selected ? 0x8040A0FF : 0x40FFFFFF);
            }
            // Override rows get a star prefix and are cut at 13 characters instead of 15, so the
            // line stays about the same width.
            g.drawString(font, (def.isOverride() ? "\u2605 " : "") + shorten(displayLabel(def), def.isOverride() ? 13 : 15),
                    left + 8, ry + 4, def.isOverride() ? TITLE : TEXT, false);
        }
        g.drawString(font, (listPage + 1) + " / " + listPages(), left + 46, top + panelH - 16, HINT, false);
        if (editingId == null) {
            g.drawString(font, Tr.s("dalvovex.ui.new_unsaved"), left + 8, top + panelH - 16, 0xFF80FF80, false);
        }

        // —— 页面内容 ——
        if (page == 0) {
            label(g, rx, rowName(), Tr.s("dalvovex.ui.label_display_name"));
            label(g, rx, rowKey(), Tr.s("dalvovex.ui.label_bee_id"));
            label(g, rx, rowColorTargets(), Tr.s("dalvovex.ui.field_color"));
            label(g, rx, paletteY() - 12, Tr.s("dalvovex.ui.label_palette"));
            label(g, rx, rowHex(), Tr.s("dalvovex.ui.label_current"));
            label(g, rx, rowSize(), Tr.s("dalvovex.ui.size_fmt", String.format("%.1f", size)));
            for (int i = 0; i < PALETTE.length; i++) {
                int sx = swatchX(i);
                int sy = swatchY(i);
                // rgb returns only the RGB part, so full alpha is added here.
                g.fill(sx, sy, sx + SWATCH, sy + SWATCH, 0xFF000000 | rgb(PALETTE[i]));
                // The swatch matching the current target colour gets a 1 px white frame, drawn as
                // four strips around it.
                if (PALETTE[i].equalsIgnoreCase(colors[colorTarget])) {
                    g.fill(sx - 1, sy - 1, sx + SWATCH + 1, sy, 0xFFFFFFFF);
                    g.fill(sx - 1, sy + SWATCH, sx + SWATCH + 1, sy + SWATCH + 1, 0xFFFFFFFF);
                    g.fill(sx - 1, sy, sx, sy + SWATCH, 0xFFFFFFFF);
                    g.fill(sx + SWATCH, sy, sx + SWATCH + 1, sy + SWATCH, 0xFFFFFFFF);
                }
            }
            // Only the primary and secondary colours are previewed next to the hex box.
            g.fill(rx + 132, rowHex(), rx + 150, rowHex() + 12, 0xFF000000 | rgb(colors[0]));
            g.fill(rx + 152, rowHex(), rx + 170, rowHex() + 12, 0xFF000000 | rgb(colors[1]));
            drawHint(g, Tr.s("dalvovex.ui.hint_color"), rowTexture() + 18);
            if (overrideMode) {
                drawHint(g, Tr.s("dalvovex.ui.hint_override_basic"), rowTexture() + 30);
                drawHint(g, Tr.s("dalvovex.ui.hint_override_name"), rowTexture() + 42);
            } else {
                drawHint(g, Tr.s("dalvovex.ui.hint_id_follows"), rowTexture() + 30);
                drawHint(g, Tr.s("dalvovex.ui.hint_promote_all"), rowTexture() + 42);
            }
        } else if (page == 1) {
            label(g, rx, y0() + 20, Tr.s("dalvovex.ui.label_nectar"));
            g.drawString(font, Tr.s("dalvovex.ui.hint_products"), rx, y0() + 64, TEXT, false);
            for (int i = 0; i < 3; i++) {
                int ry = y0() + 72 + i * (CELL + 4);
                ProductEdit pe = products.get(i);
                g.drawString(font, String.valueOf(pe.count), rx + 102, ry + 4, TEXT, false);
                // Chance is shown as a whole percent. For example, 0.95 prints as "95%".
                g.drawString(font, String.format("%.0f%%", pe.chance * 100), rx + 158, ry + 4, TEXT, false);
                g.drawString(font, Tr.s("dalvovex.ui.label_count"), rx + 100, ry + 15, HINT, false);
                g.drawString(font, Tr.s("dalvovex.ui.label_chance"), rx + 156, ry + 15, HINT, false);
            }
            g.drawString(font, Tr.s("dalvovex.ui.hint_flowers_1"), rx, y0() + 146, HINT, false);
            g.drawString(font, Tr.s("dalvovex.ui.hint_flowers_2"), rx, y0() + 158, HINT, false);
            g.drawString(font, Tr.s("dalvovex.ui.hint_flowers_3"), rx, y0() + 170, HINT, false);
            g.drawString(font, Tr.s("dalvovex.ui.hint_flowers_4"), rx, y0() + 182, HINT, false);
        } else {
            label(g, rx, y0() + 20, Tr.s("dalvovex.ui.label_feed"));
            label(g, rx, y0() + 46, Tr.s("dalvovex.ui.label_source"));
            label(g, rx, y0() + 66, Tr.s("dalvovex.ui.label_parent"));
            if (overrideMode) {
                g.drawString(font, Tr.s("dalvovex.ui.hint_override_acquire"), rx, y0() + 92, TITLE, false);
                g.drawString(font, Tr.s("dalvovex.ui.hint_acquire_none"), rx, y0() + 104, HINT, false);
                g.drawString(font, Tr.s("dalvovex.ui.hint_acquire_safe"), rx, y0() + 116, HINT, false);
            } else {
                g.drawString(font, Tr.s("dalvovex.ui.hint_acquire_pick"), rx, y0() + 92, HINT, false);
                g.drawString(font, Tr.s("dalvovex.ui.hint_conversion"), rx, y0() + 104, HINT, false);
                g.drawString(font, Tr.s("dalvovex.ui.hint_breeding"), rx, y0() + 116, HINT, false);
            }
        }

        // —— 当前页物品槽 ——
        for (SlotBox sb : slots) {
            if (sb.page() != page) {
                continue;
            }
            // Inclusive bounds, the same as in mouseClicked, so hover and click agree.
            boolean hovered = mouseX >= sb.x() && mouseX <= sb.x() + CELL && mouseY >= sb.y() && mouseY <= sb.y() + CELL;
            g.fill(sb.x(), sb.y(), sb.x() + CELL, sb.y() + CELL, hovered ? 0xFF3A5A8A : 0xFF151515);
            g.fill(sb.x(), sb.y(), sb.x() + CELL, sb.y() + 1, 0xFF808080);
            g.fill(sb.x(), sb.y() + CELL - 1, sb.x() + CELL, sb.y() + CELL, 0xFF808080);
            g.fill(sb.x(), sb.y(), sb.x() + 1, sb.y() + CELL, 0xFF808080);
            g.fill(sb.x() + CELL - 1, sb.y(), sb.x() + CELL, sb.y() + CELL, 0xFF808080);
            // The supplier reads the draft on every frame, so a pick shows at once.
            ItemStack st = sb.stack().get();
            if (st.isEmpty()) {
                g.drawString(font, "+", sb.x() + 6, sb.y() + 5, HINT, false);
            } else {
                g.renderItem(st, sb.x() + 1, sb.y() + 1);
            }
            if (hovered) {
                g.renderTooltip(font, Component.literal(sb.tooltip() + Tr.s("dalvovex.ui.tooltip_click_pick")), mouseX, mouseY);
            }
        }

        // Shown above the bottom bar. The edit controls are already disabled through canEdit.
        if (!ClientBeeCache.canEdit()) {
            g.drawString(font, Tr.s("dalvovex.ui.read_only"), left + 6, top + panelH - 30, 0xFFFF8080, false);
        }
    }

    /**
     * Parses the hex digits after '#', so "#ff5555" gives 0xFF5555. Any runtime exception, such as
     * a malformed string, gives a dark grey fallback.
     */
    private static int rgb(String hex) {
        try {
            return Integer.parseInt(hex.substring(1), 16);
        } catch (RuntimeException e) {
            return 0x303030;
        }
    }

    /**
     * Text is drawn 4 px down so it lines up with the 14 px controls on the same row.
     */
    private void label(GuiGraphics g, int x, int y, String text) {
        g.drawString(font, text, x, y + 4, TEXT, false);
    }

    /**
     * Hints start at rx + 66, aligned with the basics controls. Each drawn hint is recorded with a
     * 9 px line height.
     */
    private void drawHint(GuiGraphics g, String text, int y) {
        int x = rx + 66;
        g.drawString(font, text, x, y, HINT, false);
        hintRects.add(new int[] { x, y, font.width(text), 9 });
    }

    /**
     * Keeps max characters including the ellipsis. For example, a 20-character name with max 15
     * becomes 14 characters plus "…".
     */
    private static String shorten(String s, int max) {
        return s.length() <= max ? s : s.substring(0, max - 1) + "\u2026";
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the editor is open.
        return false;
    }

    @Override
    public void removed() {
        // setScreen calls removed on the outgoing screen, so opening a picker also clears these
        // listeners. init registers them again when this screen is set once more.
        ClientBeeCache.setDetailListener(null); // 详情回灌只管本界面
        ClientBeeCache.setChangeListener(null);
        super.removed();
    }

    private int rowsPerPage() {
        // Rows fit between listTop (top + 46) and the bottom bar. For example, panelH 250 gives
        // (250 - 72) / 18 = 9 rows.
        return Math.max(1, (panelH - 46 - 26) / CELL);
    }

    // —— 输入 ——

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // 点击用与绘制同一几何。
        if (tooSmall) {
            // On a too-small screen only the close button reacts.
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // Swatches are checked before slots and list rows. A hit sets the current target colour
        // and mirrors it into the hex box.
        if (page == 0) {
            for (int i = 0; i < PALETTE.length; i++) {
                int sx = swatchX(i);
                int sy = swatchY(i);
                if (mouseX >= sx && mouseX <= sx + SWATCH && mouseY >= sy && mouseY <= sy + SWATCH) {
                    colors[colorTarget] = PALETTE[i];
                    if (hexBox != null) {
                        hexBox.setValue(PALETTE[i]);
                    }
                    return true;
                }
            }
        }
        // Only slots on the current tab are hit-tested. Slots from other tabs share coordinates
        // and would otherwise catch clicks.
        for (SlotBox sb : slots) {
            if (sb.page() != page) {
                continue;
            }
            if (mouseX >= sb.x() && mouseX <= sb.x() + CELL && mouseY >= sb.y() && mouseY <= sb.y() + CELL) {
                sb.onClick().run();
                return true;
            }
        }
        // A list click loads that bee and returns to the basics tab. Loaded this way, override
        // bees keep the touched flags that loadFrom set.
        int start = listPage * rowsPerPage();
        for (int i = 0; i < rowsPerPage() && start + i < ClientBeeCache.bees().size(); i++) {
            int ry = listTop + i * CELL;
            if (mouseX >= left + 6 && mouseX <= left + 138 && mouseY >= ry && mouseY <= ry + ROW) {
                loadFrom(ClientBeeCache.bees().get(start + i));
                page = 0;
                rebuildWidgets();
                return true;
            }
        }
        // Anything not handled above goes to the widgets.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public void onClose() {
        // Closes to no screen at all rather than to a previous one.
        if (minecraft != null) {
            minecraft.setScreen(null);
        }
    }
}
