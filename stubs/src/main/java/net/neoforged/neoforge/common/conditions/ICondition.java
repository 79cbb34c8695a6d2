// Stand-in for NeoForge's data conditions: a json's "neoforge:conditions" must all hold for it to load.
package net.neoforged.neoforge.common.conditions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.neoforged.fml.ModList;

/**
 * Condition types are looked up in a plain string map here, while NeoForge decodes conditions
 * through its registry of condition codecs.
 */
public interface ICondition {
    /** Condition types by id; mods add theirs. */
    Map<String, ICondition> TYPES = new ConcurrentHashMap<>(Map.of(
            "neoforge:false", c -> false,
            "neoforge:mod_loaded", c -> ModList.get().isLoaded(c.get("modid").getAsString())));

    boolean check(JsonObject condition);

    static boolean test(JsonObject condition) {
        ICondition type = TYPES.get(condition.get("type").getAsString());
        if (type == null) {
            throw new IllegalArgumentException("Unknown condition type " + condition.get("type"));
        }
        return type.check(condition);
    }

    static boolean conditionsMatch(JsonObject json) {
        JsonElement conditions = json.get("neoforge:conditions");
        if (conditions == null) {
            return true;
        }
        for (JsonElement c : conditions.getAsJsonArray()) {
            if (!test(c.getAsJsonObject())) {
                return false;
            }
        }
        return true;
    }
}
