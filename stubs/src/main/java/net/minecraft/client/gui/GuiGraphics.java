// Stand-in for Minecraft's GuiGraphics: draws GUI fills, text, item squares and tooltips into an image,
// at GUI coordinates scaled by SCALE.
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /**
     * Fixed, whereas Minecraft's GUI scale follows the player's setting and the window size.
     */
    public static final int SCALE = 2;
    private static final java.awt.Font TEXT = new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10);
    private final Graphics2D g;
    /** Every text and item drawn, as "x,y text" or "x,y [item id xCount]", in drawing order. */
    private final java.util.List<String> texts = new java.util.ArrayList<>();
    private final int guiWidth;
    private final int guiHeight;

    public GuiGraphics(BufferedImage image) {
        this.g = image.createGraphics();
        this.guiWidth = image.getWidth() / SCALE;
        this.guiHeight = image.getHeight() / SCALE;
        g.scale(SCALE, SCALE);
        g.setFont(TEXT);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        g.setColor(new Color(color, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        if ((color & 0xFC000000) == 0) {
            color |= 0xFF000000;
        }
        if (shadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | (color & 0xFF000000), true));
            g.drawString(text, x + 1, y + 8);
        }
        g.setColor(new Color(color, true));
        g.drawString(text, x, y + 7);
        texts.add(x + "," + y + " " + text);
        return x + font.width(text);
    }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color, true);
    }

    /** An item as a 16 px square in a colour of its id, with the first letter of its name. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) {
            return;
        }
        String id = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem()));
        fill(x, y, x + 16, y + 16, 0xFF000000 | (id.hashCode() & 0x7F7F7F) + 0x303030);
        texts.add(x + "," + y + " [item " + id + " x" + stack.getCount() + "]");
        String path = id.substring(id.indexOf(':') + 1);
        g.setColor(Color.WHITE);
        g.drawString(path.substring(0, 1).toUpperCase(), x + 5, y + 12);
    }

    /**
     * Only the count is drawn; Minecraft also draws the durability bar and the cooldown overlay.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) {
        if (stack.getCount() > 1) {
            String count = String.valueOf(stack.getCount());
            drawString(font, count, x + 17 - font.width(count), y + 9, 0xFFFFFFFF, true);
        }
    }

    /**
     * Shows only the hover name, not Minecraft's full item tooltip lines.
     */
    public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
        renderTooltip(font, stack.getHoverName(), mouseX, mouseY);
    }

    public void renderTooltip(Font font, Component text, int mouseX, int mouseY) {
        int w = font.width(text) + 6;
        // A tooltip too wide for the right side is pinned to the right edge here; Minecraft moves
        // it to the left of the mouse instead.
        int x = Math.min(mouseX + 12, guiWidth - w);
        int y = Math.max(0, mouseY - 12);
        fill(x, y, x + w, y + 13, 0xF0100010);
        fill(x, y, x + w, y + 1, 0xFF5000FF);
        drawString(font, text, x + 3, y + 3, 0xFFFFFFFF, true);
    }

    public java.util.List<String> texts() {
        return texts;
    }

    public void dispose() {
        g.dispose();
    }
}
