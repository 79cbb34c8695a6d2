// Stand-in for Minecraft's MappedRegistry: an insertion-ordered map of ids and values.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> implements Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();
    private final Supplier<T> defaultValue;
    private volatile Map<ResourceLocation, Set<ResourceLocation>> tags = Map.of();

    public MappedRegistry(Supplier<T> defaultValue) {
        this.defaultValue = defaultValue;
    }

    @Override
    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        // There is no freeze check: Minecraft refuses new entries once its registries are frozen
        // after start, while this one takes them at any time.
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id);
        }
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    @Override
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    @Override
    public T get(ResourceLocation id) {
        T value = id == null ? null : byId.get(id);
        return value != null || defaultValue == null ? value : defaultValue.get();
    }

    @Override
    public boolean containsKey(ResourceLocation id) {
        return byId.containsKey(id);
    }

    @Override
    public Stream<T> stream() {
        return byId.values().stream();
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().iterator();
    }

    @Override
    public void bindTags(Map<ResourceLocation, Set<ResourceLocation>> tags) {
        this.tags = Map.copyOf(tags);
    }

    @Override
    public List<T> getTag(ResourceLocation tag) {
        Set<ResourceLocation> ids = tags.getOrDefault(tag, Set.of());
        return byId.entrySet().stream().filter(e -> ids.contains(e.getKey())).map(Map.Entry::getValue).toList();
    }
}
