// Stand-in for Productive Bees' ModDataComponents: the bee type an item (spawn egg, comb) carries.
package cy.jdkdigital.productivebees.init;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;

public final class ModDataComponents {
    private static final DataComponentType<String> BEE_TYPE_COMPONENT = new DataComponentType<>();
    public static final Supplier<DataComponentType<String>> BEE_TYPE = () -> BEE_TYPE_COMPONENT;

    private ModDataComponents() {
    }

    public static void register() {
        Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, "productivebees:bee_type", BEE_TYPE_COMPONENT);
    }
}
