// Stand-in for ProductiveLib's TagOutputRecipe: a recipe with chanced item outputs.
package cy.jdkdigital.productivelib.common.recipe;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;

public abstract class TagOutputRecipe implements Recipe<Object> {
    public final List<ChancedOutput> itemOutput;

    protected TagOutputRecipe(List<ChancedOutput> itemOutput) {
        this.itemOutput = List.copyOf(itemOutput);
    }

    /** A required field of a recipe json. */
    public static JsonElement required(JsonObject json, String field) {
        JsonElement e = json.get(field);
        if (e == null || e.isJsonNull()) {
            throw new IllegalArgumentException("Missing " + field);
        }
        return e;
    }

    /** One output: an ingredient (its first item is given), a count between min and max, and a chance. */
    public record ChancedOutput(Ingredient ingredient, int min, int max, float chance) {
        public static final StreamCodec<FriendlyByteBuf, ChancedOutput> STREAM_CODEC = StreamCodec.composite(
                Ingredient.CONTENTS_STREAM_CODEC, ChancedOutput::ingredient, ByteBufCodecs.VAR_INT, ChancedOutput::min,
                ByteBufCodecs.VAR_INT, ChancedOutput::max, ByteBufCodecs.FLOAT, ChancedOutput::chance, ChancedOutput::new);

        public static List<ChancedOutput> listFromJson(JsonElement json) {
            List<ChancedOutput> out = new ArrayList<>();
            for (JsonElement e : json.getAsJsonArray()) {
                JsonObject o = e.getAsJsonObject();
                int min = o.has("min") ? o.get("min").getAsInt() : 1;
                int max = o.has("max") ? o.get("max").getAsInt() : min;
                float chance = o.has("chance") ? o.get("chance").getAsFloat() : 1f;
                if (min < 0 || max < min || chance < 0 || chance > 1) {
                    throw new IllegalArgumentException("Bad output count or chance: " + o);
                }
                out.add(new ChancedOutput(Ingredient.fromJson(required(o, "item")), min, max, chance));
            }
            return out;
        }
    }
}
