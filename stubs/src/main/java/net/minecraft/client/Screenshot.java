// Stand-in for Minecraft's Screenshot: saves the current frame as screenshots/<name>.png.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

public final class Screenshot {
    private Screenshot() {
    }

    public static void grab(File gameDirectory, String name, RenderTarget target, Consumer<Component> callback) {
        File dir = new File(gameDirectory, "screenshots");
        File file = new File(dir, name.endsWith(".png") ? name : name + ".png");
        // Saves on the calling thread; Minecraft writes screenshots on a background I/O thread.
        try {
            dir.mkdirs();
            ImageIO.write(target.getImage(), "png", file);
            callback.accept(Component.literal("Saved screenshot as " + file.getName()));
        } catch (Exception e) {
            callback.accept(Component.literal("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
