// Stand-in for Productive Bees' advanced beehive recipe: what a bee type produces in a hive.
package cy.jdkdigital.productivebees.common.recipe;

import cy.jdkdigital.productivebees.common.crafting.ingredient.BeeIngredient;
import cy.jdkdigital.productivelib.common.recipe.TagOutputRecipe;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;

public class AdvancedBeehiveRecipe extends TagOutputRecipe {
    public static final RecipeType<AdvancedBeehiveRecipe> TYPE = RecipeType.simple(ResourceLocation.parse("productivebees:advanced_beehive"));
    public static final RecipeSerializer<AdvancedBeehiveRecipe> SERIALIZER = RecipeSerializer.of(
            MapCodec.ofJson(json -> new AdvancedBeehiveRecipe(BeeIngredient.fromJson(json, "ingredient"),
                    ChancedOutput.listFromJson(required(json, "results")))),
            StreamCodec.composite(BeeIngredient.STREAM_CODEC, r -> r.ingredient,
                    ChancedOutput.STREAM_CODEC.apply(ByteBufCodecs.list()), r -> r.itemOutput, AdvancedBeehiveRecipe::new));
    public final Supplier<BeeIngredient> ingredient;

    public AdvancedBeehiveRecipe(Supplier<BeeIngredient> ingredient, List<ChancedOutput> results) {
        super(results);
        this.ingredient = ingredient;
    }

    @Override
    public RecipeType<?> getType() {
        return TYPE;
    }
}
