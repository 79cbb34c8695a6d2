// Stand-in for Minecraft's BuiltInRegistries: the game's registries, filled at start (see Bootstrap).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new MappedRegistry<>(() -> Items.AIR);
    public static final Registry<Block> BLOCK = new MappedRegistry<>(() -> Blocks.AIR);
    /**
     * An unknown id gives null here; Minecraft's entity type registry falls back to the pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = new MappedRegistry<>(null);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = new MappedRegistry<>(null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = new MappedRegistry<>(null);

    private BuiltInRegistries() {
    }
}
