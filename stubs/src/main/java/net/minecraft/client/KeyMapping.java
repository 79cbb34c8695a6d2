// Stand-in for Minecraft's KeyMapping: a named key binding that counts its presses until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyMapping {
    /** Every registered mapping. */
    public static final List<KeyMapping> ALL = new CopyOnWriteArrayList<>();
    private final int key;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }

    /** A press of the mapping's key. */
    public synchronized void click() {
        clickCount++;
    }

    public synchronized boolean consumeClick() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }
}
