// Stand-in for Minecraft's Ingredient: the stacks a recipe slot accepts, read from {"item"}, {"tag"},
// a custom ingredient type (e.g. Productive Bees' "productivebees:component"), or an array of those.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class Ingredient {
    /** Custom ingredient types by their "type" id. */
    public static final Map<String, Function<JsonObject, Ingredient>> CUSTOM_TYPES = new ConcurrentHashMap<>();
    /**
     * Sends the JSON text; Minecraft sends the list of matching stacks, or a custom ingredient's
     * own data.
     */
    public static final StreamCodec<FriendlyByteBuf, Ingredient> CONTENTS_STREAM_CODEC = StreamCodec.of(
            (buf, ingredient) -> buf.writeUtf(ingredient.json.toString()), buf -> fromJson(JsonParser.parseString(buf.readUtf())));

    private final List<Value> values;
    private final JsonElement json;

    private record Value(Item item, Map<DataComponentType<?>, Object> components, ResourceLocation tag) {
    }

    private Ingredient(List<Value> values, JsonElement json) {
        this.values = values;
        this.json = json;
    }

    public static Ingredient fromJson(JsonElement json) {
        List<Value> values = new ArrayList<>();
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("type")) {
                Function<JsonObject, Ingredient> custom = CUSTOM_TYPES.get(o.get("type").getAsString());
                if (custom == null) {
                    throw new IllegalArgumentException("Unknown ingredient type " + o.get("type"));
                }
                values.addAll(custom.apply(o).values);
            } else if (o.has("tag")) {
                values.add(new Value(null, Map.of(), ResourceLocation.parse(o.get("tag").getAsString())));
            } else {
                values.add(new Value(item(o.get("item").getAsString()), Map.of(), null));
            }
        }
        return new Ingredient(values, json);
    }

    /** An ingredient of these items carrying these components. */
    public static Ingredient of(List<Item> items, Map<DataComponentType<?>, Object> components, JsonElement json) {
        return new Ingredient(items.stream().map(i -> new Value(i, Map.copyOf(components), null)).toList(), json);
    }

    public static Item item(String id) {
        ResourceLocation rl = ResourceLocation.parse(id);
        if (!BuiltInRegistries.ITEM.containsKey(rl)) {
            throw new IllegalArgumentException("Unknown item '" + id + "'");
        }
        return BuiltInRegistries.ITEM.get(rl);
    }

    public ItemStack[] getItems() {
        List<ItemStack> out = new ArrayList<>();
        for (Value v : values) {
            for (Item item : v.tag != null ? BuiltInRegistries.ITEM.getTag(v.tag) : List.of(v.item)) {
                ItemStack stack = new ItemStack(item);
                stack.getComponents().putAll(v.components);
                out.add(stack);
            }
        }
        return out.toArray(new ItemStack[0]);
    }
}
