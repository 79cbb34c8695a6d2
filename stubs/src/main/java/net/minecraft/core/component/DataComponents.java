// Stand-in for Minecraft's DataComponents: the vanilla component types the mod uses.
package net.minecraft.core.component;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    /**
     * Unlike Minecraft's, these types carry no codec for saving.
     */
    public static final DataComponentType<CustomData> CUSTOM_DATA = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "custom_data", new DataComponentType<>());
    public static final DataComponentType<CustomData> ENTITY_DATA = Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "entity_data", new DataComponentType<>());

    private DataComponents() {
    }
}
