// Stand-in for Productive Bees' bee conversion recipe: feeding an item turns a source bee into the result bee.
package cy.jdkdigital.productivebees.common.recipe;

import com.mojang.serialization.MapCodec;

import cy.jdkdigital.productivebees.common.crafting.ingredient.BeeIngredient;
import cy.jdkdigital.productivelib.common.recipe.TagOutputRecipe;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public class BeeConversionRecipe implements Recipe<Object> {
    public static final RecipeType<BeeConversionRecipe> TYPE = RecipeType.simple(ResourceLocation.parse("productivebees:bee_conversion"));
    public static final RecipeSerializer<BeeConversionRecipe> SERIALIZER = RecipeSerializer.of(
            MapCodec.ofJson(json -> new BeeConversionRecipe(BeeIngredient.fromJson(json, "source"),
                    BeeIngredient.fromJson(json, "result"), Ingredient.fromJson(TagOutputRecipe.required(json, "item")))),
            StreamCodec.composite(BeeIngredient.STREAM_CODEC, r -> r.source, BeeIngredient.STREAM_CODEC, r -> r.result,
                    Ingredient.CONTENTS_STREAM_CODEC, r -> r.item, BeeConversionRecipe::new));
    public final Supplier<BeeIngredient> source;
    public final Supplier<BeeIngredient> result;
    public final Ingredient item;

    public BeeConversionRecipe(Supplier<BeeIngredient> source, Supplier<BeeIngredient> result, Ingredient item) {
        this.source = source;
        this.result = result;
        this.item = item;
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }
}
