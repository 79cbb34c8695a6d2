/*
 * Collects bee ids from three sources when the screen is set up, merges them into one sorted list
 * without duplicates, and shows them eight rows per page inside a fixed panel. The search box, the
 * page buttons, the mouse wheel and the dev methods all change only `filtered` and `page`, and
 * each path ends in updatePagerState so the buttons stay in step. Clicking a filled row hands its
 * id to onPick and then returns to the parent screen. The layout fields are set in init and read
 * by rendering, clicks, scrolling and the bounds report, so they mean nothing before init runs.
 */
package com.dalvovex.client;

import com.dalvovex.bee.BeeDefinition;
import com.dalvovex.i18n.Tr;

import cy.jdkdigital.productivebees.setup.BeeReloadListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 可搜索 + 分页 的蜜蜂选择面板：从已知蜜蜂、Productive Bees 数据与本库定义中选一只。
 * <p>
 * 筛选框、选择列表、翻页集中在一个面板里，滚轮/按钮翻页，选定即关闭回到父屏。
 */
public class BeePickerScreen extends Screen {
    /**
     * The panel width is shared by the search box, the list rows, the frame, the hit tests and the
     * bounds report.
     */
    private static final int PANEL_W = 220;
    private static final int ROWS = 8;
    private static final int ROW_H = 12;
    /** 列表区固定高度（= ROWS × ROW_H）。 */
    private static final int LIST_H = ROWS * ROW_H;
    /** 面板固定总高度，用于居中与越界检查。 */
    private static final int PANEL_H = 170;
    /**
     * ARGB colours for row text and for secondary hint text.
     */
    private static final int TEXT = 0xFFE0E0E0;
    private static final int HINT = 0xFF9E9E9E;

    private final Screen parent;
    private final Consumer<String> onPick;

    private EditBox searchBox;
    private Button prevButton;
    private Button nextButton;

    /**
     * `all` is the immutable sorted union built in init; `filtered` is either the same list or a
     * filtered copy of it; `page` is zero-based.
     */
    private List<String> all = List.of();
    private List<String> filtered = List.of();
    private int page;

    /**
     * Set by init and read by every drawing and hit-test method.
     */
    private int left;
    private int top;
    private int listTop;

    /** @param onPick 接收选中的蜜蜂 id */
    public BeePickerScreen(Screen parent, Consumer<String> onPick) {
        super(Tr.c("dalvovex.ui.pick_bee_title"));
        this.parent = parent;
        this.onPick = onPick;
    }

    @Override
    protected void init() {
        super.init();
        // Top is held at 8 or more, so on a window 150 high, (150-170)/2 = -10 becomes 8 rather
        // than placing the panel above the screen.
        this.left = (this.width - PANEL_W) / 2;
        this.top = Math.max(8, (this.height - PANEL_H) / 2);
        // The 34 px above the list hold the hint line at `top` and the search box, which spans
        // top+14 to top+30.
        this.listTop = this.top + 34;

        // Known ids come first, then Productive Bees data keys, then library definitions. Each
        // later source adds only ids not yet present, and the sort below makes the order of
        // sources irrelevant.
        List<String> ids = new ArrayList<>(ClientBeeCache.knownBees());
        for (ResourceLocation location : BeeReloadListener.INSTANCE.getData().keySet()) {
            String id = location.toString();
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        for (BeeDefinition definition : ClientBeeCache.bees()) {
            // An override contributes the bee it replaces. Custom definitions are listed under the
            // dalvovex namespace.
            String id = definition.isOverride() ? definition.target() : definition.qualifiedId();
            if (!ids.contains(id)) {
                ids.add(id);
            }
        }
        // This is plain string order, so ids group by namespace: "a:z" sorts before "b:a".
        ids.sort(String::compareTo);
        // The snapshot reflects the cache at the time init runs; a re-init (for example on resize)
        // rebuilds it.
        this.all = List.copyOf(ids);
        this.filtered = all;

        this.searchBox = new EditBox(this.font, this.left, this.top + 14, PANEL_W, 16, Tr.c("dalvovex.ui.search"));
        this.searchBox.setHint(Tr.c("dalvovex.ui.search_bees"));
        // The responder re-filters on every text change.
        this.searchBox.setResponder(this::applyFilter);
        this.addRenderableWidget(this.searchBox);
        this.setFocused(this.searchBox);

        // The pager row starts 4 px under the list, at listTop + 100.
        int pagerY = this.listTop + LIST_H + 4;
        this.prevButton = this.addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.prev_page"), button -> this.prevPage())
                .bounds(this.left, pagerY, 42, 18).build());
        this.nextButton = this.addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.next_page"), button -> this.nextPage())
                .bounds(this.left + 44, pagerY, 42, 18).build());
        // 返回父屏的按钮放在翻页行右侧。
        this.addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.back"), button -> this.back())
                .bounds(this.left + PANEL_W - 50, pagerY, 50, 18).build());
        // `page` survives a re-init, so this reset also clamps it to the new page count.
        this.applyFilter("");
    }

    /**
     * `minecraft` is only set once the screen has been initialised; before that, back does
     * nothing.
     */
    private void back() {
        if (this.minecraft != null) {
            this.minecraft.setScreen(this.parent);
        }
    }

    private void applyFilter(String text) {
        // Lower-casing with Locale.ROOT keeps matching independent of the user's locale. A null
        // query is treated as an empty one, which shows every id.
        String query = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        if (query.isEmpty()) {
            this.filtered = all;
        } else {
            // 同时匹配 key、裸路径与当前语言的显示名。
            this.filtered = all.stream().filter(id -> searchKey(id).contains(query)).toList();
        }
        // 命中蜜蜂保持 key 字典序；特调用 ★ 前缀区分。
        this.clampPage();
    }

    /** 搜索键：key + 路径 + 当前语言译名 的小写拼接。 */
    private static String searchKey(String beeId) {
        // Everything after the first colon becomes `raw`, and a trailing "_bee" is cut off to form
        // the translation key. For example, "productivebees:diamond_bee" gives raw "diamond_bee"
        // and looks up "entity.productivebees.diamond_bee".
        String raw = beeId.contains(":") ? beeId.substring(beeId.indexOf(':') + 1) : beeId;
        String bare = raw.endsWith("_bee") ? raw.substring(0, raw.length() - 4) : raw;
        String display = Component.translatable("entity.productivebees." + bare + "_bee").getString();
        // The id, the bare path and the display name are joined with "|", so a query can match any
        // one of them.
        return (beeId + "|" + raw + "|" + display).toLowerCase(Locale.ROOT);
    }

    private int pages() {
        // This is ceiling division with a floor of one page: 0 ids give 1 page, 8 give 1, and 9
        // give 2.
        return Math.max(1, (filtered.size() + ROWS - 1) / ROWS);
    }

    private void clampPage() {
        // Because pages() is at least 1, the result always lies in [0, pages()-1].
        this.page = Math.max(0, Math.min(this.page, this.pages() - 1));
        this.updatePagerState();
    }

    private void updatePagerState() {
        // The buttons are null until init creates them, so filtering through devSetFilter on a
        // screen that has not been set up still works.
        if (this.prevButton != null) {
            this.prevButton.active = this.page > 0;
        }
        if (this.nextButton != null) {
            this.nextButton.active = this.page < this.pages() - 1;
        }
    }

    private void prevPage() {
        // Both page steps saturate at the ends. They run whether or not a button is active,
        // because the wheel and the dev methods call them directly.
        this.page = Math.max(0, this.page - 1);
        this.updatePagerState();
    }

    private void nextPage() {
        this.page = Math.min(this.pages() - 1, this.page + 1);
        this.updatePagerState();
    }

    /** dev verify：设置筛选文本（与 GUI 输入共用同一筛选逻辑）。 */
    public void devSetFilter(String query) {
        this.applyFilter(query);
    }

    /** dev verify：当前筛选后的候选数。 */
    public int devFilteredCount() {
        return filtered.size();
    }

    /** dev verify：筛选后是否包含某个 key。 */
    public boolean devFilteredContains(String key) {
        return filtered.contains(key);
    }

    /** dev verify：当前页码（从 0 起）。 */
    public int devPage() {
        return this.page;
    }

    /** dev verify：总页数。 */
    public int devPages() {
        return this.pages();
    }

    /** dev verify：程序化翻到下一页（与点 next 按钮同逻辑，绕过按钮可用态）。 */
    public void devNextPage() {
        this.nextPage();
    }

    /**
     * This is the backward counterpart of devNextPage and also ignores the button state.
     */
    public void devPrevPage() {
        this.prevPage();
    }

    /** dev verify：当前页第 {@code row} 行显示标签（含 ★ 标记）。 */
    public String devRowLabel(int row) {
        // A negative row, a row past ROWS, or a slot beyond the filtered list yields an empty
        // string.
        int index = this.page * ROWS + row;
        if (row < 0 || row >= ROWS || index >= filtered.size()) {
            return "";
        }
        return rowLabel(filtered.get(index));
    }

    /** 列表行显示标签：特调（override）打 {@code ★} 前缀，其余只显示 key。 */
    private static String rowLabel(String key) {
        // Each call scans every definition. A key gets the star when it matches the target or the
        // id of an override. Render calls this for up to eight rows every frame.
        for (BeeDefinition definition : ClientBeeCache.bees()) {
            if (definition.isOverride() && (key.equals(definition.target()) || key.equals(definition.id()))) {
                return "★ " + key;
            }
        }
        return key;
    }

    /** dev verify：列出所有越过面板边框的控件（空 = 全部在面板内，不会溢出）。 */
    public String devBoundsReport() {
        // Widgets may stick out by up to 1 px. With left=100, the allowed x range is 99 to 321.
        // Entries read "label@x,y WxH" and are joined with "; ".
        StringBuilder out = new StringBuilder();
        int minX = this.left - 1;
        int maxX = this.left + PANEL_W + 1;
        int minY = this.top - 1;
        int maxY = this.top + PANEL_H + 1;
        // Only AbstractWidget children are checked; other listeners have no bounds to compare.
        for (GuiEventListener child : this.children()) {
            if (child instanceof AbstractWidget widget) {
                if (widget.getX() < minX || widget.getX() + widget.getWidth() > maxX
                        || widget.getY() < minY || widget.getY() + widget.getHeight() > maxY) {
                    if (out.length() > 0) {
                        out.append("; ");
                    }
                    out.append(widget.getMessage().getString())
                            .append("@").append(widget.getX()).append(",").append(widget.getY())
                            .append(" ").append(widget.getWidth()).append("x").append(widget.getHeight());
                }
            }
        }
        return out.toString();
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Clicks on the search box skip the list hit test so focus and cursor placement reach the
        // box.
        if (this.searchBox != null && this.searchBox.isMouseOver(mouseX, mouseY)) {
            return super.mouseClicked(mouseX, mouseY, button);
        }
        // The hit area is inclusive on the right edge and half-open vertically. With mouseY =
        // listTop+30, row = 30/12 = 2, and on page 1 that gives index 10. Clicks on empty rows
        // fall through to super.
        if (mouseX >= this.left && mouseX <= this.left + PANEL_W
                && mouseY >= this.listTop && mouseY < this.listTop + LIST_H) {
            int row = (int) ((mouseY - this.listTop) / ROW_H);
            int index = this.page * ROWS + row;
            if (index < filtered.size()) {
                // The callback runs before the parent screen is restored.
                this.onPick.accept(filtered.get(index));
                this.back();
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (mouseX >= this.left && mouseX <= this.left + PANEL_W
                && mouseY >= this.listTop && mouseY < this.listTop + LIST_H) {
            // A negative scrollY (wheel down) moves forward. Scrolling over the list is always
            // consumed, even at the first or last page.
            if (scrollY < 0) {
                this.nextPage();
            } else if (scrollY > 0) {
                this.prevPage();
            }
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // Widgets and the background are drawn by super, and the hint, frame and rows are drawn
        // over them.
        super.render(gfx, mouseX, mouseY, partialTick);
        gfx.drawString(this.font, Tr.s("dalvovex.ui.pick_bee_hint"), this.left, this.top, 0xFFFFD24A, false);

        // 列表区边框底板。
        gfx.fill(this.left - 1, this.listTop - 1, this.left + PANEL_W + 1, this.listTop + LIST_H + 1, 0xFF404040);
        for (int row = 0; row < ROWS; row++) {
            int y = this.listTop + row * ROW_H;
            // The hover test uses the same bounds as the click test, so the highlighted row is the
            // one a click picks.
            boolean hovered = mouseX >= this.left && mouseX <= this.left + PANEL_W && mouseY >= y && mouseY < y + ROW_H;
            if (hovered) {
                gfx.fill(this.left, y, this.left + PANEL_W, y + ROW_H, 0x8040A0FF);
            }
            int index = this.page * ROWS + row;
            String label = index < filtered.size() ? rowLabel(filtered.get(index)) : "";
            // The label is centred vertically as (12-8)/2 = 2 px, assuming 8-px text.
            gfx.drawString(this.font, label, this.left + 3, y + ((ROW_H - 8) / 2), TEXT, false);
        }
        if (filtered.isEmpty()) {
            gfx.drawString(this.font, Tr.s("dalvovex.ui.no_bees"), this.left + 3, this.listTop + 3, HINT, false);
        }
        // The page number is shown one-based, such as "2 / 5", between the next button (which ends
        // at left+86) and the back button.
        gfx.drawString(this.font, (this.page + 1) + " / " + this.pages(), this.left + 92, this.listTop + LIST_H + 9, HINT, false);
        // 底部：★ 说明 + 候选总数。
        gfx.drawString(this.font, Tr.s("dalvovex.ui.star_legend") + Tr.s("dalvovex.ui.total_bees", filtered.size()),
                this.left, this.listTop + LIST_H + 26, HINT, false);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the picker is open.
        return false;
    }

    /**
     * Escape returns to the parent screen instead of closing every screen.
     */
    @Override
    public void onClose() {
        this.back();
    }

    @Override
    public void renderBackground(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // The default background is replaced by a full-window translucent dark fill.
        gfx.fill(0, 0, this.width, this.height, 0xD0101010);
    }
}
