// Stand-in for Productive Bees' configurable honeycomb: named after the bee type it carries.
package cy.jdkdigital.productivebees.common.item;

import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import cy.jdkdigital.productivebees.init.ModDataComponents;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class Honeycomb extends Item {
    public Honeycomb(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        String type = stack.get(ModDataComponents.BEE_TYPE.get());
        if (type == null) {
            return super.getName(stack);
        }
        String beeName = Component.translatable(ConfigurableBee.nameKey(type)).getString();
        return Component.translatable("item.productivebees.honeycomb_configurable",
                beeName.endsWith(" Bee") ? beeName.substring(0, beeName.length() - 4) : beeName);
    }
}
