// Stand-in for Minecraft's TagKey: a named tag of one registry.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public record TagKey<T>(Registry<T> registry, ResourceLocation location) {
    public static <T> TagKey<T> create(Registry<T> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    public boolean contains(T value) {
        return registry.getTag(location).contains(value);
    }
}
