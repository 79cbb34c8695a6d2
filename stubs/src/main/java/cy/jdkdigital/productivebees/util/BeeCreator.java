// Stand-in for Productive Bees' BeeCreator: turns a bee type json into the bee's data, and makes spawn eggs.
package cy.jdkdigital.productivebees.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cy.jdkdigital.productivebees.ProductiveBees;
import cy.jdkdigital.productivebees.init.ModDataComponents;

import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class BeeCreator {
    private static final Set<String> COLORS = Set.of("primaryColor", "secondaryColor", "tertiaryColor", "particleColor");
    private static final Set<String> FLOWERS = Set.of("flowerBlock", "flowerItem", "flowerTag");

    private BeeCreator() {
    }

    /**
     * Colours "#rrggbb" become ARGB ints with alpha FF, size a float, flower fields stay ids (a tag may start
     * with "!"), every other field is kept; a malformed value throws.
     */
    public static CompoundTag create(ResourceLocation id, JsonObject json) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", id.toString());
        for (Map.Entry<String, JsonElement> e : json.entrySet()) {
            String key = e.getKey();
            if (key.equals("neoforge:conditions")) {
                continue;
            }
            if (COLORS.contains(key)) {
                String hex = e.getValue().getAsString();
                if (!hex.matches("#[0-9a-fA-F]{6}")) {
                    throw new IllegalArgumentException("Invalid " + key + " '" + hex + "' for bee " + id);
                }
                tag.putInt(key, 0xFF000000 | Integer.parseInt(hex.substring(1), 16));
            } else if (key.equals("size")) {
                tag.putFloat(key, e.getValue().getAsJsonPrimitive().isNumber() ? e.getValue().getAsFloat() : Float.parseFloat(e.getValue().getAsString()));
            } else if (FLOWERS.contains(key)) {
                String flower = e.getValue().getAsString();
                ResourceLocation.parse(key.equals("flowerTag") && flower.startsWith("!") ? flower.substring(1) : flower);
                tag.putString(key, flower);
            } else {
                tag.put(key, CompoundTag.value(e.getValue()));
            }
        }
        return tag;
    }

    public static ItemStack getSpawnEgg(ResourceLocation beeType) {
        ItemStack egg = new ItemStack(ProductiveBees.SPAWN_EGG_CONFIGURABLE);
        egg.set(ModDataComponents.BEE_TYPE.get(), beeType.toString());
        return egg;
    }
}
