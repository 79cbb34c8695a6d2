// Stand-in for Minecraft's WorldOpenFlows: opens a single-player world from saves/<name>.
package net.minecraft.client.gui.screens.worldselection;

import com.mojang.logging.LogUtils;

import java.nio.file.Files;

import net.minecraft.client.Minecraft;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void openWorld(String levelId, Runnable onFail) {
        // A world that is not in saves/ can't be opened; only creating a world (the launcher's --world) makes one.
        if (!Files.isDirectory(minecraft.gameDirectory.toPath().resolve("saves").resolve(levelId))) {
            LogUtils.getLogger().error("Failed to load level {}: no such world", levelId);
            onFail.run();
            return;
        }
        try {
            minecraft.startSingleplayer(levelId);
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Failed to load level {}", levelId, e);
            onFail.run();
        }
    }
}
