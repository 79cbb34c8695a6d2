// Stand-in for Productive Bees' BeeReloadListener: on each data load, every data/<ns>/productivebees/**.json
// whose conditions hold becomes bee type <ns>:<file name>.
package cy.jdkdigital.productivebees.setup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.logging.LogUtils;

import cy.jdkdigital.productivebees.util.BeeCreator;

import java.io.Reader;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.neoforge.common.conditions.ICondition;

import org.slf4j.Logger;

public class BeeReloadListener implements ResourceManagerReloadListener {
    public static final BeeReloadListener INSTANCE = new BeeReloadListener();
    private static final Logger LOGGER = LogUtils.getLogger();
    private volatile Map<ResourceLocation, CompoundTag> data = Map.of();

    public Map<ResourceLocation, CompoundTag> getData() {
        return data;
    }

    public CompoundTag getData(ResourceLocation id) {
        return data.get(id);
    }

    /** On the client: the data the server sent. */
    public void setData(Map<ResourceLocation, CompoundTag> data) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    @Override
    public void onResourceManagerReload(ResourceManager manager) {
        Map<ResourceLocation, CompoundTag> loaded = new LinkedHashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : manager.listResources("productivebees", id -> id.getPath().endsWith(".json")).entrySet()) {
            String path = e.getKey().getPath();
            ResourceLocation id = ResourceLocation.fromNamespaceAndPath(e.getKey().getNamespace(),
                    path.substring(path.lastIndexOf('/') + 1, path.length() - 5));
            try (Reader reader = e.getValue().openAsReader()) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                if (ICondition.conditionsMatch(json)) {
                    loaded.put(id, BeeCreator.create(id, json));
                }
            } catch (Exception ex) {
                LOGGER.error("Failed to load bee type {} from {}: {}", id, e.getValue().sourcePackId(), ex.toString());
            }
        }
        setData(loaded);
        LOGGER.info("Loaded {} bee types", loaded.size());
    }
}
