// Stand-in for Minecraft's WorldOpenFlows: opens a single-player world from saves/<name>.
package net.minecraft.client.gui.screens.worldselection;

import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void openWorld(String levelId, Runnable onFail) {
        try {
            minecraft.startSingleplayer(levelId);
        } catch (RuntimeException e) {
            LogUtils.getLogger().error("Failed to load level {}", levelId, e);
            onFail.run();
        }
    }
}
