/*
 * Full-screen item picker: a paginated 3x9 grid of registry items filtered by a search box, above
 * a 4x9 view of the player's inventory. Choosing a cell passes the item's registry id to the
 * callback and returns to the parent screen. A static search index of items and lowercase keys is
 * built lazily and rebuilt when the selected language changes. applyFilter narrows that index into
 * the filtered list, and updatePagerState clamps page and toggles the arrow buttons. cellIndexAt
 * turns mouse coordinates into one signed index that render, clicks and tooltips share, and
 * stackAt resolves that index to a stack.
 */
package com.dalvovex.client;

import com.dalvovex.i18n.Tr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Tela em tela cheia para escolher um item.
 *
 * Dois painéis empilhados, igual às telas normais do jogo:
 *  • RESULTADOS em grade de 3 linhas x 9 colunas, com paginação;
 *  • SEU INVENTÁRIO em grade de 4x9 embaixo, para pegar o item na mão direto.
 * Escolher = chamar o callback com o id e voltar.
 */
public class ItemPickerScreen extends Screen {

    private static final int COLS = 9;
    private static final int RESULT_ROWS = 3;
    private static final int INV_ROWS = 4;
    /**
     * Pixel size of one slot, so each grid is 9 * 18 = 162 pixels wide.
     */
    private static final int CELL = 18;

    private final Screen parent;
    private final Consumer<String> onPick;
    private final String title;

    private EditBox searchBox;
    /**
     * Starts empty so that pages() and stackAt work before init. applyFilter replaces the whole
     * list rather than changing it in place.
     */
    private List<Item> filtered = List.of();
    /**
     * Zero-based page of results; updatePagerState keeps it within 0..pages()-1.
     */
    private int page;
    /**
     * Screen-space layout anchors set in init. cellIndexAt and render both read them, so they stay
     * zero until init has run.
     */
    private int left, top, resultsTop, inventoryTop;
    private Button prevPageButton;
    private Button nextPageButton;

    /**
     * Set when a click picks a stack. mouseReleased clears it, and if the release lands outside
     * both grids it picks the item again.
     */
    private Item dragging;
    public ItemPickerScreen(Screen parent, String title, Consumer<String> onPick) {
        super(Component.literal(title));
        this.parent = parent;
        this.title = title;
        this.onPick = onPick;
    }

    /** Indice em memoria para filtrar sem recalcular os nomes a cada tecla. */
    private static List<Item> ALL_ITEMS;
    /**
     * Parallel to ALL_ITEMS: entry i describes item i, and applyFilter relies on that shared
     * index.
     */
    private static List<String> ALL_KEYS; // "id|path|nome", em minusculas
    /**
     * Language the keys were built for. Display names are translated, so a language change forces
     * a rebuild.
     */
    private static String ALL_KEYS_LANG;

    private static List<Item> allItems() {
        ensureIndex();
        return ALL_ITEMS;
    }

    private static void ensureIndex() {
        String lang = Minecraft.getInstance().getLanguageManager().getSelected();
        // Reuses the index only if it exists and was built for the currently selected language.
        if (ALL_ITEMS != null && lang.equals(ALL_KEYS_LANG)) return;
        List<Item> out = new ArrayList<>();
        for (Item item : BuiltInRegistries.ITEM) {
            if (item != Items.AIR) out.add(item);
        }
        // Sorts by registry key (namespace, then path), so results appear in a stable alphabetical
        // order by id.
        out.sort((a, b) -> BuiltInRegistries.ITEM.getKey(a).compareTo(BuiltInRegistries.ITEM.getKey(b)));
        List<String> keys = new ArrayList<>(out.size());
        for (Item item : out) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            // Hover name in the current language, which is why the cache is keyed by language.
            String name = new ItemStack(item).getHoverName().getString();
            // For example, id minecraft:stone with the name Stone gives
            // "minecraft:stone|stone|stone", so a query can match the full id, the bare path or
            // the shown name.
            keys.add((id + "|" + id.getPath() + "|" + name).toLowerCase(Locale.ROOT));
        }
        // The copies are immutable, which is why applyFilter builds a new ArrayList instead of
        // handing these out.
        ALL_ITEMS = List.copyOf(out);
        ALL_KEYS = List.copyOf(keys);
        ALL_KEYS_LANG = lang;
    }

    @Override
    protected void init() {
        super.init();
        int gridW = COLS * CELL;
        left = (this.width - gridW) / 2;
        // Approximate stacked height: the inventory ends at top+182 and the bottom buttons at
        // top+204. top never goes below 6 on short windows.
        int contentH = 208;
        top = Math.max(6, (this.height - contentH) / 2);

        // The results grid sits 34 pixels below top: 14 for the title line and 20 for the search
        // row.
        resultsTop = top + 14 + 20;
        // Adds 10 for the page-count line and 12 for the inventory label, so the inventory starts
        // at top+110.
        inventoryTop = resultsTop + RESULT_ROWS * CELL + 10 + 12;

        searchBox = new EditBox(this.font, left, top + 14, gridW - 60, 16, Tr.c("dalvovex.ui.search"));
        searchBox.setHint(Tr.c("dalvovex.ui.search_items"));
        // Every edit returns to the first page before filtering.
        searchBox.setResponder(value -> { page = 0; applyFilter(value); });
        searchBox.setValue("");
        addRenderableWidget(searchBox);
        setFocused(searchBox);
        // Filters directly so the list is filled before the buttons exist. updatePagerState
        // null-checks the buttons for this reason.
        applyFilter("");

        prevPageButton = addRenderableWidget(Button.builder(Component.literal("◀"), b -> { page = Math.max(0, page - 1); updatePagerState(); })
                .bounds(left + gridW - 56, top + 14, 18, 16).build());
        // The arrows are clamped here and clamped again in updatePagerState, so page never leaves
        // the valid range.
        nextPageButton = addRenderableWidget(Button.builder(Component.literal("▶"), b -> { page = Math.min(pages() - 1, page + 1); updatePagerState(); })
                .bounds(left + gridW - 36, top + 14, 18, 16).build());

        addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.back"), b -> back())
                .bounds(left, inventoryTop + INV_ROWS * CELL + 4, 50, 18).build());
        addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.held_item"), b -> {
                    if (minecraft != null && minecraft.player != null) {
                        ItemStack held = minecraft.player.getMainHandItem();
                        if (!held.isEmpty()) pick(held.getItem());
                    }
                })
                .bounds(left + 54, inventoryTop + INV_ROWS * CELL + 4, 70, 18).build());

        // Runs again now that both arrow buttons exist, so their active state matches the first
        // page.
        updatePagerState();
    }

    private void updatePagerState() {
        // pages() is at least 1, so page always ends up at zero or above, even with no results.
        page = Math.max(0, Math.min(page, pages() - 1));
        if (prevPageButton != null) prevPageButton.active = page > 0;
        if (nextPageButton != null) nextPageButton.active = page < pages() - 1;
    }

    /* ── Ganchos de teste ─────────────────────────────────────────────────
     * Expõem o estado da tela (página e filtro) para o teste conferir. */
    public int devPage() { return page; }
    /**
     * The test hooks repeat the arrow-button and search-box logic without needing clicks or
     * typing.
     */
    public int devPages() { return pages(); }
    public void devNextPage() { page = Math.min(pages() - 1, page + 1); updatePagerState(); }
    public void devPrevPage() { page = Math.max(0, page - 1); updatePagerState(); }
    public void devSetFilter(String q) { page = 0; applyFilter(q); updatePagerState(); }
    public int devFilteredCount() { return filtered.size(); }
    /**
     * Returns false for an id that ResourceLocation cannot parse; otherwise it scans the whole
     * filtered list.
     */
    public boolean devFilteredContains(String itemId) {
        ResourceLocation rl = ResourceLocation.tryParse(itemId);
        if (rl == null) return false;
        for (Item it : filtered) if (BuiltInRegistries.ITEM.getKey(it).equals(rl)) return true;
        return false;
    }

    private void applyFilter(String query) {
        ensureIndex();
        // A null query is treated as empty, and an empty query lists every item.
        String q = query == null ? "" : query.trim().toLowerCase(Locale.ROOT);
        List<Item> out = new ArrayList<>();
        if (q.isEmpty()) {
            out.addAll(ALL_ITEMS);
        } else {
            for (int i = 0; i < ALL_ITEMS.size(); i++) {
                // A plain substring match against the combined key, so "log" finds both ids and
                // translated names that contain it.
                if (ALL_KEYS.get(i).contains(q)) out.add(ALL_ITEMS.get(i));
            }
        }
        this.filtered = out;
        updatePagerState();
    }

    private int pages() {
        int perPage = RESULT_ROWS * COLS;
        // Ceiling division by 27 per page. For example, 28 items gives (28 + 26) / 27 = 2 pages,
        // and 0 items still gives 1.
        return Math.max(1, (filtered.size() + perPage - 1) / perPage);
    }

    private void pick(Item item) {
        // The callback gets the full id string, such as minecraft:stone.
        onPick.accept(BuiltInRegistries.ITEM.getKey(item).toString());
        back();
    }

    private void back() {
        // onClose also routes here, so Escape returns to the parent rather than closing every
        // screen.
        if (this.minecraft != null) this.minecraft.setScreen(parent);
    }

    /**
     * Descobre em qual célula o mouse está e devolve o índice na lista, -2 - n para a célula n do
     * inventário, ou -1.
     */
    private int cellIndexAt(double mx, double my) {
        // Any x outside the 162-pixel column band means no cell in either grid.
        if (mx < left || mx >= left + COLS * CELL) return -1;
        int col = (int) ((mx - left) / CELL);
        if (my >= resultsTop && my < resultsTop + RESULT_ROWS * CELL) {
            int row = (int) ((my - resultsTop) / CELL);
            // For example, page 1, row 2, col 3 gives 27 + 18 + 3 = 48.
            return page * RESULT_ROWS * COLS + row * COLS + col;
        }
        if (my >= inventoryTop && my < inventoryTop + INV_ROWS * CELL) {
            int row = (int) ((my - inventoryTop) / CELL);
            // Inventory cell 0 becomes -2 and cell 35 becomes -37.
            return -2 - (row * COLS + col); // indices negativos pro inventario (-1 fica para "nenhuma")
        }
        return -1;
    }

    private ItemStack stackAt(int index) {
        if (index >= 0) {
            // Indexes past the end of the filtered list give empty stacks, which leaves the tail
            // of the last page blank.
            return index < filtered.size() ? new ItemStack(filtered.get(index)) : ItemStack.EMPTY;
        }
        // Undoes the -2 - n encoding from cellIndexAt.
        int invSlot = -index - 2;
        if (minecraft == null || minecraft.player == null || invSlot >= 36) return ItemStack.EMPTY;
        Inventory inv = minecraft.player.getInventory();
        // Ordem visual: as 3 linhas de cima do inventario (9..35) antes da hotbar (0..8).
        int slot = invSlot < 27 ? invSlot + 9 : invSlot - 27;
        return inv.getItem(slot);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Clicks on the search box go straight to the widget so that they never pick a grid cell.
        if (searchBox != null && searchBox.isMouseOver(mx, my)) return super.mouseClicked(mx, my, button);
        int idx = cellIndexAt(mx, my);
        if (idx != -1) {
            ItemStack st = stackAt(idx);
            if (!st.isEmpty()) {
                // Clicking a non-empty cell picks it at once; dragging keeps the item for the
                // release handler.
                dragging = st.getItem();
                pick(st.getItem());
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (dragging != null) {
            Item it = dragging;
            dragging = null;
            // Solto fora da grade -> escolhe o item arrastado.
            if (cellIndexAt(mx, my) == -1) {
                pick(it);
                return true;
            }
        }
        return super.mouseReleased(mx, my, button);
    }

    private static final int TEXT = 0xFFE0E0E0;
    private static final int HINT = 0xFF9E9E9E;
    private static final int FRAME = 0xFF404040;

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float delta) {
        super.render(g, mouseX, mouseY, delta);
        int gridW = COLS * CELL;

        g.drawString(this.font, this.title + Tr.s("dalvovex.ui.picker_help"), left, top, 0xFFFFD24A, false);

        // Painel de resultados
        g.fill(left - 1, resultsTop - 1, left + gridW + 1, resultsTop + RESULT_ROWS * CELL + 1, FRAME);
        // Same page offset formula as cellIndexAt, so the drawn slots line up with the hit-test
        // indexes.
        int start = page * RESULT_ROWS * COLS;
        for (int i = 0; i < RESULT_ROWS * COLS; i++) {
            int rx = left + (i % COLS) * CELL;
            int ry = resultsTop + (i / COLS) * CELL;
            g.fill(rx, ry, rx + CELL, ry + CELL, 0xFF1A1A1A);
            ItemStack stack = stackAt(start + i);
            if (!stack.isEmpty()) g.renderItem(stack, rx + 1, ry + 1);
        }
        if (filtered.isEmpty()) {
            g.drawString(this.font, Tr.s("dalvovex.ui.no_items"), left + 4, resultsTop + 6, HINT, false);
        }
        // Shows, for example, "2 / 5" together with the total number of matches.
        g.drawString(this.font, Tr.s("dalvovex.ui.page_of_items", (page + 1) + " / " + pages(), filtered.size()), left, resultsTop + RESULT_ROWS * CELL + 1, HINT, false);

        // Inventario do jogador
        g.drawString(this.font, Tr.s("dalvovex.ui.your_inventory"), left, inventoryTop - 11, TEXT, false);
        g.fill(left - 1, inventoryTop - 1, left + gridW + 1, inventoryTop + INV_ROWS * CELL + 1, FRAME);
        for (int i = 0; i < INV_ROWS * COLS; i++) {
            int rx = left + (i % COLS) * CELL;
            int ry = inventoryTop + (i / COLS) * CELL;
            g.fill(rx, ry, rx + CELL, ry + CELL, 0xFF1A1A1A);
            // Uses the same -2 - n encoding as cellIndexAt to reach inventory cell i.
            ItemStack st = stackAt(-i - 2);
            if (!st.isEmpty()) {
                g.renderItem(st, rx + 1, ry + 1);
                // Inventory stacks also get their count and durability overlay; result stacks do
                // not.
                g.renderItemDecorations(font, st, rx + 1, ry + 1);
            }
        }

        // Tooltip do hover
        int hoverIdx = cellIndexAt(mouseX, mouseY);
        // The tooltip uses the same hit test as clicks, so it always describes the stack a click
        // would pick.
        ItemStack hover = hoverIdx == -1 ? ItemStack.EMPTY : stackAt(hoverIdx);
        if (!hover.isEmpty()) {
            g.renderTooltip(this.font, hover, mouseX, mouseY);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while the picker is open.
        return false;
    }

    @Override
    public void onClose() {
        back();
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float delta) {
        // A translucent dark fill replaces the default screen background.
        g.fill(0, 0, this.width, this.height, 0xD0101010);
    }
}
