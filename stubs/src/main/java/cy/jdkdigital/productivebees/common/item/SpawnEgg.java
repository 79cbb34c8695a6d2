// Stand-in for Productive Bees' configurable spawn egg: named after the bee type it carries.
package cy.jdkdigital.productivebees.common.item;

import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import cy.jdkdigital.productivebees.init.ModDataComponents;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Extends plain Item, while the mod's configurable egg is a spawn egg item class.
 */
public class SpawnEgg extends Item {
    public SpawnEgg(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        String type = stack.get(ModDataComponents.BEE_TYPE.get());
        return type == null ? super.getName(stack)
                : Component.translatable("item.productivebees.spawn_egg_configurable", Component.translatable(ConfigurableBee.nameKey(type)));
    }
}
