// Stand-in for Minecraft's Items: the vanilla items the mod and the sample data name, some other common
// items for the item picker to list and search, and a block item for every block but air.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item DIAMOND = register("diamond");
    public static final Item EMERALD = register("emerald");
    public static final Item BAKED_POTATO = register("baked_potato");

    static {
        for (String id : new String[] {"honeycomb", "honey_bottle", "glass_bottle", "iron_ingot", "iron_nugget",
                "gold_ingot", "gold_nugget", "copper_ingot", "raw_iron", "raw_copper", "raw_gold", "coal", "redstone",
                "lapis_lazuli", "amethyst_shard", "quartz", "potato", "carrot", "apple", "bread", "wheat", "sugar",
                "stick", "string", "feather", "bone", "bone_meal", "slime_ball", "egg", "bucket", "water_bucket",
                "bee_spawn_egg", "chicken_spawn_egg"}) {
            register(id);
        }
        for (Block block : BuiltInRegistries.BLOCK) {
            if (block != Blocks.AIR) {
                BuiltInRegistries.ITEM.register(BuiltInRegistries.BLOCK.getKey(block), new BlockItem(block, new Item.Properties()));
            }
        }
    }

    private Items() {
    }

    private static Item register(String id) {
        return Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
    }
}
