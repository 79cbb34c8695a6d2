// Stand-in for Minecraft's ResourceManager: data files of the selected packs, a later pack winning.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    /** data/<ns>/<path> from the last pack that has it. */
    Optional<Resource> getResource(ResourceLocation id);

    /** That file from every pack that has it, first pack first. */
    List<Resource> getResourceStack(ResourceLocation id);

    /** Every file under data/<ns>/<folder>/ (any namespace) whose id passes the filter, sorted by id. */
    Map<ResourceLocation, Resource> listResources(String folder, Predicate<ResourceLocation> filter);
}
