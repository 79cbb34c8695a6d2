// Stand-in for Minecraft's TagLoader: reads data/<ns>/tags/<kind>/<path>.json from every pack, merging
// their values ("replace": true drops what earlier packs gave) and expanding "#tag" references.
package net.minecraft.tags;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

public final class TagLoader {
    private TagLoader() {
    }

    public static Map<ResourceLocation, Set<ResourceLocation>> load(ResourceManager manager, String kind) {
        String folder = "tags/" + kind;
        Map<ResourceLocation, List<String>> raw = new HashMap<>();
        for (ResourceLocation file : manager.listResources(folder, id -> id.getPath().endsWith(".json")).keySet()) {
            String path = file.getPath().substring(folder.length() + 1, file.getPath().length() - 5);
            List<String> values = new java.util.ArrayList<>();
            for (Resource resource : manager.getResourceStack(file)) {
                try (Reader reader = resource.openAsReader()) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    if (json.has("replace") && json.get("replace").getAsBoolean()) {
                        values.clear();
                    }
                    for (JsonElement e : json.getAsJsonArray("values")) {
                        // Object entries keep only their id: the required flag is ignored and ids
                        // are never checked against the registry, where Minecraft drops missing
                        // optional entries and rejects missing required ones.
                        values.add(e.isJsonObject() ? e.getAsJsonObject().get("id").getAsString() : e.getAsString());
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("Couldn't read tag " + file + " from " + resource.sourcePackId(), e);
                }
            }
            raw.put(ResourceLocation.fromNamespaceAndPath(file.getNamespace(), path), values);
        }
        Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();
        raw.keySet().forEach(id -> tags.put(id, expand(id, raw, new LinkedHashSet<>())));
        return tags;
    }

    private static Set<ResourceLocation> expand(ResourceLocation tag, Map<ResourceLocation, List<String>> raw, Set<ResourceLocation> seen) {
        Set<ResourceLocation> out = new LinkedHashSet<>();
        // A reference cycle is cut off silently and a reference to an unknown tag yields nothing,
        // where Minecraft reports both as errors.
        if (!seen.add(tag)) {
            return out;
        }
        for (String value : raw.getOrDefault(tag, List.of())) {
            if (value.startsWith("#")) {
                out.addAll(expand(ResourceLocation.parse(value.substring(1)), raw, seen));
            } else {
                out.add(ResourceLocation.parse(value));
            }
        }
        return out;
    }
}
