// Stand-in for Productive Bees' bee breeding recipe: two parent bees give an offspring bee.
package cy.jdkdigital.productivebees.common.recipe;

import com.mojang.serialization.MapCodec;

import cy.jdkdigital.productivebees.common.crafting.ingredient.BeeIngredient;

import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public class BeeBreedingRecipe implements Recipe<Object> {
    public static final RecipeType<BeeBreedingRecipe> TYPE = RecipeType.simple(ResourceLocation.parse("productivebees:bee_breeding"));
    public static final RecipeSerializer<BeeBreedingRecipe> SERIALIZER = RecipeSerializer.of(
            MapCodec.ofJson(json -> new BeeBreedingRecipe(BeeIngredient.fromJson(json, "parent1"),
                    BeeIngredient.fromJson(json, "parent2"), BeeIngredient.fromJson(json, "offspring"))),
            StreamCodec.composite(BeeIngredient.STREAM_CODEC, r -> r.parent1, BeeIngredient.STREAM_CODEC, r -> r.parent2,
                    BeeIngredient.STREAM_CODEC, r -> r.offspring, BeeBreedingRecipe::new));
    public final Supplier<BeeIngredient> parent1;
    public final Supplier<BeeIngredient> parent2;
    public final Supplier<BeeIngredient> offspring;

    public BeeBreedingRecipe(Supplier<BeeIngredient> parent1, Supplier<BeeIngredient> parent2, Supplier<BeeIngredient> offspring) {
        this.parent1 = parent1;
        this.parent2 = parent2;
        this.offspring = offspring;
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }
}
