/*
 * Shows an in-game settings screen whose buttons change DalvoVexConfig values and save the spec
 * immediately. init places four buttons relative to a centre anchor, and render draws the title
 * and hints from the same anchor, so both must compute cx and y identically. Labels are built
 * once, so each handler rebuilds its own label after a change. Done returns to the screen that
 * opened this one.
 */
package com.dalvovex.client;

import com.dalvovex.config.DalvoVexConfig;
import com.dalvovex.i18n.Tr;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;

/**
 * 模组配置界面：在「模组列表 → 配置」里打开。
 * 放几个动态刷新按钮（开关和数值循环），方便在游戏里直接改。
 */
public class DalvoVexConfigScreen extends Screen {
    private static final int TEXT = 0xFFE0E0E0;
    private static final int HINT = 0xFF9E9E9E;
    /**
     * The cycling search depends on these limits being in ascending order.
     */
    private static final int[] LIMITS = {50, 100, 200, 500, 1000};

    private final Screen parent;

    public DalvoVexConfigScreen(Screen parent) {
        super(Tr.c("dalvovex.ui.config_title"));
        this.parent = parent;
    }

    @Override
    protected void init() {
        super.init();
        int cx = width / 2;
        // Anchor row 50 pixels above the middle; every button and text line is offset from it.
        int y = height / 2 - 50;

        // 进入编辑器（首要入口）
        addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.config_open_editor"), b -> {
            // Requests fresh bee data before the editor replaces this screen, as the key handler
            // does.
            ClientBeeCache.requestRefresh();
            Minecraft.getInstance().setScreen(new BeeEditorScreen());
        }).bounds(cx - 110, y, 220, 24).build());

        // 开关：允许所有人编辑
        addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.config_allow_everyone",
                DalvoVexConfig.allowEveryoneToEdit() ? Tr.s("dalvovex.ui.yes") : Tr.s("dalvovex.ui.no")), b -> {
            // Reads the stored value rather than the label, writes its inverse and saves, so the
            // change persists without closing the screen.
            boolean allowEveryone = !DalvoVexConfig.allowEveryoneToEdit();
            DalvoVexConfig.ALLOW_EVERYONE_TO_EDIT.set(allowEveryone);
            DalvoVexConfig.SPEC.save();
            b.setMessage(Tr.c("dalvovex.ui.config_allow_everyone",
                    allowEveryone ? Tr.s("dalvovex.ui.yes") : Tr.s("dalvovex.ui.no")));
        }).bounds(cx - 110, y + 34, 220, 20).build());

        // 数值：自定义蜜蜂上限（循环）
        addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.config_max_bees", DalvoVexConfig.maxCustomBees()), b -> {
            int cur = DalvoVexConfig.maxCustomBees();
            // Takes the first limit above the current value, else wraps to the first entry: 100
            // gives 200, 150 gives 200, and 1000 gives 50.
            int next = LIMITS[0];
            for (int i = 0; i < LIMITS.length; i++) {
                if (LIMITS[i] > cur) {
                    next = LIMITS[i];
                    break;
                }
            }
            DalvoVexConfig.MAX_CUSTOM_BEES.set(next);
            DalvoVexConfig.SPEC.save();
            // Rebuilds the label, which init fixed with the old number.
            b.setMessage(Tr.c("dalvovex.ui.config_max_bees", next));
        }).bounds(cx - 110, y + 58, 220, 20).build());

        // 返回
        addRenderableWidget(Button.builder(Tr.c("dalvovex.ui.button_done"), b -> back())
                .bounds(cx - 50, y + 92, 100, 20).build());
    }

    private void back() {
        // Does nothing if the screen is not yet attached to the client.
        if (minecraft != null) {
            minecraft.setScreen(parent);
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        int cx = width / 2;
        int y = height / 2 - 50;
        // The last two hints start at y+120, below the Done button, which ends at y+112.
        g.drawCenteredString(font, title, cx, y - 24, 0xFFFFD24A);
        g.drawCenteredString(font, Tr.c("dalvovex.ui.config_hint_1"), cx, y - 10, HINT);
        g.drawCenteredString(font, Tr.c("dalvovex.ui.config_hint_2"), cx, y + 120, HINT);
        g.drawCenteredString(font, Tr.c("dalvovex.ui.config_hint_3"), cx, y + 132, HINT);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running behind this screen.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Replaces the default background with one translucent dark fill over the whole window.
        g.fill(0, 0, width, height, 0xD0101010);
    }
}
