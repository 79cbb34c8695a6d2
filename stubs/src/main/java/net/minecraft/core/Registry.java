// Stand-in for Minecraft's Registry: ids to values, filled at start.
package net.minecraft.core;

import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    ResourceLocation getKey(T value);

    /** The value, or null (the default value for a defaulted registry such as items). */
    T get(ResourceLocation id);

    boolean containsKey(ResourceLocation id);

    Stream<T> stream();

    <V extends T> V register(ResourceLocation id, V value);

    /** Replaces every tag of this registry: tag id to the ids of its values. */
    void bindTags(java.util.Map<ResourceLocation, java.util.Set<ResourceLocation>> tags);

    /** The values in a tag, in registry order; empty for an unknown tag. */
    java.util.List<T> getTag(ResourceLocation tag);

    static <V extends T, T> V register(Registry<T> registry, String id, V value) {
        return registry.register(ResourceLocation.parse(id), value);
    }
}
