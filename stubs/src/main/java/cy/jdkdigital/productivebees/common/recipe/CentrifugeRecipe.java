// Stand-in for Productive Bees' centrifuge recipe: an ingredient (a comb) spun into chanced outputs and
// optionally a fluid.
package cy.jdkdigital.productivebees.common.recipe;

import com.google.gson.JsonObject;
import com.mojang.serialization.MapCodec;

import cy.jdkdigital.productivelib.common.recipe.TagOutputRecipe;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public class CentrifugeRecipe extends TagOutputRecipe {
    public static final RecipeType<CentrifugeRecipe> TYPE = RecipeType.simple(ResourceLocation.parse("productivebees:centrifuge"));
    public static final RecipeSerializer<CentrifugeRecipe> SERIALIZER = RecipeSerializer.of(
            MapCodec.ofJson(json -> {
                JsonObject fluid = json.has("fluid") ? json.getAsJsonObject("fluid") : null;
                return new CentrifugeRecipe(Ingredient.fromJson(required(json, "ingredient")),
                        ChancedOutput.listFromJson(required(json, "outputs")),
                        fluid == null ? "" : ResourceLocation.parse(required(fluid, "fluid").getAsString()).toString(),
                        fluid == null || !fluid.has("amount") ? 0 : fluid.get("amount").getAsInt());
            }),
            StreamCodec.composite(Ingredient.CONTENTS_STREAM_CODEC, r -> r.ingredient,
                    ChancedOutput.STREAM_CODEC.apply(ByteBufCodecs.list()), r -> r.itemOutput,
                    ByteBufCodecs.STRING_UTF8, r -> r.fluidOutput, ByteBufCodecs.VAR_INT, r -> r.fluidAmount, CentrifugeRecipe::new));
    public final Ingredient ingredient;
    /** The output fluid's id, or "" for none. */
    public final String fluidOutput;
    public final int fluidAmount;

    public CentrifugeRecipe(Ingredient ingredient, List<ChancedOutput> outputs, String fluidOutput, int fluidAmount) {
        super(outputs);
        this.ingredient = ingredient;
        this.fluidOutput = fluidOutput;
        this.fluidAmount = fluidAmount;
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }
}
