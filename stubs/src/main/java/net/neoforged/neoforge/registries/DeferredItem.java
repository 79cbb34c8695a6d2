// Stand-in for NeoForge's DeferredItem: a deferred item entry.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;

public class DeferredItem<T extends Item> extends DeferredHolder<Item, T> implements ItemLike {
    DeferredItem(Registry<Item> registry, ResourceLocation id) {
        super(registry, id);
    }

    @Override
    public Item asItem() {
        return get();
    }
}
