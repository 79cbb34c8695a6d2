// Stand-in for Minecraft's RecipeManager: loads data/<ns>/recipe/**.json by their "type" through the
// serializer's codec, skipping a recipe whose neoforge:conditions fail or that does not parse.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.neoforged.neoforge.common.conditions.ICondition;

import org.slf4j.Logger;

public class RecipeManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    private volatile Map<ResourceLocation, RecipeHolder<?>> byKey = Map.of();

    public static Map<ResourceLocation, RecipeHolder<?>> prepare(ResourceManager manager) {
        Map<ResourceLocation, RecipeHolder<?>> out = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : manager.listResources("recipe", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(), path.substring(7, path.length() - 5));
            try (Reader reader = e.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (!ICondition.conditionsMatch(json)) {
                    LOGGER.debug("Skipping loading recipe {} as its conditions were not met", id);
                    continue;
                }
                RecipeSerializer<?> serializer = BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(json.get("type").getAsString()));
                if (serializer == null) {
                    throw new IllegalArgumentException("Unknown recipe type " + json.get("type"));
                }
                // Parses with plain JsonOps, without the registry access that Minecraft's loader
                // passes to the codec.
                Recipe<?> recipe = serializer.codec().codec().parse(JsonOps.INSTANCE, json).getOrThrow();
                out.put(id, new RecipeHolder<>(id, recipe));
            } catch (Exception ex) {
                // Logs only the message; Minecraft's loader logs the whole exception.
                LOGGER.error("Parsing error loading recipe {}: {}", id, ex.getMessage());
            }
        }
        return out;
    }

    public void replace(Map<ResourceLocation, RecipeHolder<?>> recipes) {
        byKey = Map.copyOf(recipes);
    }

    public Optional<RecipeHolder<?>> byKey(ResourceLocation id) {
        return Optional.ofNullable(byKey.get(id));
    }

    @SuppressWarnings("unchecked")
    public <T extends Recipe<?>> List<RecipeHolder<T>> getAllRecipesFor(RecipeType<T> type) {
        return byKey.values().stream().filter(h -> h.value().getType() == type).map(h -> (RecipeHolder<T>) h).toList();
    }
}
