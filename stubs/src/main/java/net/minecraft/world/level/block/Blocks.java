// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and the sample data name.
package net.minecraft.world.level.block;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block IRON_BLOCK = register("iron_block");
    public static final Block DIAMOND_BLOCK = register("diamond_block");

    static {
        // Only these blocks exist here; Minecraft's Blocks registers every vanilla block.
        for (String id : new String[] {"stone", "dirt", "grass_block", "sand", "glass", "oak_log", "oak_planks",
                "oak_leaves", "gold_block", "copper_block", "emerald_block", "coal_block", "sponge", "ochre_froglight",
                "bee_nest", "beehive", "honey_block", "honeycomb_block", "dandelion", "poppy", "blue_orchid", "allium",
                "azure_bluet", "oxeye_daisy", "cornflower", "lily_of_the_valley", "sunflower", "wither_rose"}) {
            register(id);
        }
    }

    private Blocks() {
    }

    private static Block register(String id) {
        return Registry.register(BuiltInRegistries.BLOCK, id, new Block());
    }
}
