// Stand-in for Minecraft's Level: a world, on the server or on the client.
package net.minecraft.world.level;

public abstract class Level {
    public abstract boolean isClientSide();
}
