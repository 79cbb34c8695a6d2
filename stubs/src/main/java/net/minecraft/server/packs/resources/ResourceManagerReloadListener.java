// Stand-in for Minecraft's ResourceManagerReloadListener: reads its data on each load.
package net.minecraft.server.packs.resources;

public interface ResourceManagerReloadListener {
    void onResourceManagerReload(ResourceManager manager);
}
