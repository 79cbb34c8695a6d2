// Stand-in for Minecraft's MultiPackResourceManager: a ResourceManager over a list of packs.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.repository.Pack;

/**
 * Reads only packs that are plain folders and ignores the filter section of pack.mcmeta, which
 * Minecraft's manager applies to hide files of lower packs.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final List<Pack> packs;

    public MultiPackResourceManager(List<Pack> packs) {
        this.packs = List.copyOf(packs);
    }

    private static Path file(Pack pack, ResourceLocation id) {
        return pack.root().resolve("data").resolve(id.getNamespace()).resolve(id.getPath());
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        List<Resource> stack = getResourceStack(id);
        return stack.isEmpty() ? Optional.empty() : Optional.of(stack.get(stack.size() - 1));
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation id) {
        List<Resource> out = new ArrayList<>();
        for (Pack pack : packs) {
            Path f = file(pack, id);
            if (Files.isRegularFile(f)) {
                out.add(new Resource(pack.id(), f));
            }
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (Pack pack : packs) {
            Path data = pack.root().resolve("data");
            if (!Files.isDirectory(data)) {
                continue;
            }
            try (Stream<Path> namespaces = Files.list(data)) {
                for (Path ns : namespaces.filter(Files::isDirectory).toList()) {
                    Path dir = ns.resolve(folder);
                    if (!Files.isDirectory(dir)) {
                        continue;
                    }
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path f : files.filter(Files::isRegularFile).toList()) {
                            String path = ns.relativize(f).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.tryParse(ns.getFileName().toString().replace("/", "") + ":" + path);
                            if (id != null && filter.test(id)) {
                                out.put(id, new Resource(pack.id(), f));
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot list " + folder + " in pack " + pack.id(), e);
            }
        }
        return out;
    }
}
