// Stand-in for Minecraft's LevelResource: a place inside a world folder.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
    public static final LevelResource DATAPACK_DIR = new LevelResource("datapacks");
    public static final LevelResource ROOT = new LevelResource(".");
}
