// Stand-in for Productive Bees' BeeHelper: rolls what a bee produces from the loaded hive recipes of its type.
package cy.jdkdigital.productivebees.util;

import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import cy.jdkdigital.productivebees.common.recipe.AdvancedBeehiveRecipe;
import cy.jdkdigital.productivelib.common.recipe.TagOutputRecipe.ChancedOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.Level;

public final class BeeHelper {
    private BeeHelper() {
    }

    /** Each output of each matching recipe drops with its chance (times the modifier), min to max of its first item. */
    public static List<ItemStack> getBeeProduce(Level level, ConfigurableBee bee, boolean hasCombBlockUpgrade, double chanceModifier) {
        List<ItemStack> out = new ArrayList<>();
        ThreadLocalRandom random = ThreadLocalRandom.current();
        for (RecipeHolder<AdvancedBeehiveRecipe> holder : ((ServerLevel) level).getRecipeManager().getAllRecipesFor(AdvancedBeehiveRecipe.TYPE)) {
            AdvancedBeehiveRecipe recipe = holder.value();
            if (!recipe.ingredient.get().getBeeType().toString().equals(bee.getBeeType())) {
                continue;
            }
            for (ChancedOutput output : recipe.itemOutput) {
                ItemStack[] items = output.ingredient().getItems();
                if (items.length > 0 && random.nextDouble() < output.chance() * chanceModifier) {
                    ItemStack stack = items[0].copy();
                    stack.setCount(output.min() + random.nextInt(output.max() - output.min() + 1));
                    out.add(stack);
                }
            }
        }
        return out;
    }
}
