// Stand-in for Minecraft's BlockTags: the block tags the mod uses.
package net.minecraft.tags;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> FLOWERS = TagKey.create(BuiltInRegistries.BLOCK, ResourceLocation.parse("flowers"));

    private BlockTags() {
    }
}
