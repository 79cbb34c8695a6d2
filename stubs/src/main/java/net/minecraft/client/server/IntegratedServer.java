// Stand-in for Minecraft's IntegratedServer: the server a client runs for its single-player world.
package net.minecraft.client.server;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(Path worldDir) {
        super(worldDir);
    }

    @Override
    public boolean isDedicatedServer() {
        return false;
    }
}
