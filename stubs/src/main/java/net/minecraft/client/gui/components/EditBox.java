// Stand-in for Minecraft's EditBox: a text field with a max length, a responder told of every change, a
// hint shown while empty, and typing and backspace while focused and editable.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class EditBox extends AbstractWidget {
    private final Font font;
    /**
     * There is no cursor, so typing always appends and Backspace always removes the last
     * character, unlike Minecraft's cursor-based editing.
     */
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            setValue(value.substring(0, maxLength));
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    private boolean canConsumeInput() {
        return visible && isFocused() && editable;
    }

    @Override
    public boolean charTyped(char c, int modifiers) {
        if (!canConsumeInput() || c < ' ' || c == 127) {
            return false;
        }
        if (value.length() < maxLength) {
            setValue(value + c);
        }
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled; Minecraft's box also handles arrows, Delete, Home, End,
        // selection and clipboard keys.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && canConsumeInput()) {
            if (!value.isEmpty()) {
                setValue(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            }
            return true;
        }
        return false;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(x + 1, y + 1, x + width - 1, y + height - 1, 0xFF000000);
        boolean showHint = value.isEmpty() && hint != null && !isFocused();
        graphics.drawString(font, showHint ? hint.getString() : value + (isFocused() ? "_" : ""), x + 4, y + (height - 8) / 2,
                showHint ? 0xFF707070 : editable ? 0xFFE0E0E0 : 0xFF707070, false);
    }
}
