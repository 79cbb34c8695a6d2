// Stand-in for Productive Bees' BeeIngredient: a bee type used in a recipe.
package cy.jdkdigital.productivebees.common.crafting.ingredient;

import com.google.gson.JsonObject;

import cy.jdkdigital.productivelib.common.recipe.TagOutputRecipe;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public record BeeIngredient(ResourceLocation getBeeType) {
    public static final StreamCodec<FriendlyByteBuf, Supplier<BeeIngredient>> STREAM_CODEC = StreamCodec.of(
            (buf, bee) -> buf.writeUtf(bee.get().getBeeType().toString()), buf -> of(buf.readUtf()));

    /** The bee named by a field of a recipe json; the id must be a valid resource location. */
    public static Supplier<BeeIngredient> fromJson(JsonObject json, String field) {
        return of(TagOutputRecipe.required(json, field).getAsString());
    }

    private static Supplier<BeeIngredient> of(String id) {
        BeeIngredient bee = new BeeIngredient(ResourceLocation.parse(id));
        return () -> bee;
    }
}
