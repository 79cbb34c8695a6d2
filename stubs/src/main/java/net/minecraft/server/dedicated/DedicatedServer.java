// Stand-in for Minecraft's DedicatedServer.
package net.minecraft.server.dedicated;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

/**
 * Reads no server.properties and opens no network port, unlike Minecraft's.
 */
public class DedicatedServer extends MinecraftServer {
    public DedicatedServer(Path worldDir) {
        super(worldDir);
    }

    @Override
    public boolean isDedicatedServer() {
        return true;
    }
}
