// Stand-in for Productive Bees' BeeCage: an item that holds a captured bee in its custom data.
package cy.jdkdigital.productivebees.common.item;

import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public class BeeCage extends Item {
    public BeeCage(Properties properties) {
        super(properties);
    }

    /** Stores the entity id, the bee type and the bee's name translation key on the cage. */
    public static void captureEntity(Entity entity, ItemStack cage) {
        CompoundTag tag = new CompoundTag();
        tag.putString("entity", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType())));
        if (entity instanceof ConfigurableBee bee) {
            tag.putString("type", bee.getBeeType());
            tag.putString("name", ConfigurableBee.nameKey(bee.getBeeType()));
        }
        cage.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }

    @Override
    public Component getName(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        String name = data == null ? "" : data.copyTag().getString("name");
        if (name.isEmpty()) {
            return super.getName(stack);
        }
        return Component.translatable(getDescriptionId()).append(" (").append(Component.translatable(name)).append(")");
    }
}
