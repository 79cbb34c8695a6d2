// Stand-in for Productive Bees' AmberItem: amber that may hold an entity in its entity data.
package cy.jdkdigital.productivebees.common.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class AmberItem extends Item {
    public AmberItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        CustomData data = stack.get(DataComponents.ENTITY_DATA);
        String name = data == null ? "" : data.copyTag().getString("name");
        if (name.isEmpty()) {
            return super.getName(stack);
        }
        return Component.translatable("productivebees.amber.name.contained_entity", Component.translatable(name));
    }
}
