// Stand-in for the Productive Bees mod: registers its items, the configurable bee, its data component,
// recipe kinds, the component ingredient and bee_exists condition, the bee type reload listener, its
// bee data payload and the /productivebees command.
package cy.jdkdigital.productivebees;

import com.google.gson.JsonElement;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import cy.jdkdigital.productivebees.common.entity.bee.ConfigurableBee;
import cy.jdkdigital.productivebees.common.item.AmberItem;
import cy.jdkdigital.productivebees.common.item.BeeCage;
import cy.jdkdigital.productivebees.common.item.Honeycomb;
import cy.jdkdigital.productivebees.common.item.SpawnEgg;
import cy.jdkdigital.productivebees.common.recipe.AdvancedBeehiveRecipe;
import cy.jdkdigital.productivebees.common.recipe.BeeBreedingRecipe;
import cy.jdkdigital.productivebees.common.recipe.BeeConversionRecipe;
import cy.jdkdigital.productivebees.common.recipe.CentrifugeRecipe;
import cy.jdkdigital.productivebees.init.ModDataComponents;
import cy.jdkdigital.productivebees.network.packets.BeeDataMessage;
import cy.jdkdigital.productivebees.setup.BeeReloadListener;
import cy.jdkdigital.productivelib.common.recipe.TagOutputRecipe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

@Mod(ProductiveBees.MODID)
public class ProductiveBees {
    public static final String MODID = "productivebees";
    public static final Item BEE_CAGE = new BeeCage(new Item.Properties().stacksTo(16));
    public static final Item AMBER = new AmberItem(new Item.Properties());
    public static final Item SPAWN_EGG_CONFIGURABLE = new SpawnEgg(new Item.Properties());
    public static final Item CONFIGURABLE_HONEYCOMB = new Honeycomb(new Item.Properties());
    public static final EntityType<ConfigurableBee> CONFIGURABLE_BEE = new EntityType<>(ConfigurableBee::new, MobCategory.CREATURE, ConfigurableBee.class);

    public ProductiveBees(IEventBus modBus, ModContainer container) {
        ModDataComponents.register();
        Registry.register(BuiltInRegistries.ITEM, "productivebees:bee_cage", BEE_CAGE);
        Registry.register(BuiltInRegistries.ITEM, "productivebees:amber", AMBER);
        Registry.register(BuiltInRegistries.ITEM, "productivebees:spawn_egg_configurable", SPAWN_EGG_CONFIGURABLE);
        Registry.register(BuiltInRegistries.ITEM, "productivebees:configurable_honeycomb", CONFIGURABLE_HONEYCOMB);
        Registry.register(BuiltInRegistries.ITEM, "productivebees:sugarbag_honeycomb", new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.ITEM, "productivebees:wax", new Item(new Item.Properties()));
        Registry.register(BuiltInRegistries.ENTITY_TYPE, "productivebees:configurable_bee", CONFIGURABLE_BEE);
        recipe("advanced_beehive", AdvancedBeehiveRecipe.SERIALIZER);
        recipe("centrifuge", CentrifugeRecipe.SERIALIZER);
        recipe("bee_conversion", BeeConversionRecipe.SERIALIZER);
        recipe("bee_breeding", BeeBreedingRecipe.SERIALIZER);
        // {"type": "productivebees:component", "items": id or [ids], "components": {component id: value}}
        Ingredient.CUSTOM_TYPES.put("productivebees:component", json -> {
            JsonElement items = TagOutputRecipe.required(json, "items");
            Map<DataComponentType<?>, Object> components = new HashMap<>();
            json.getAsJsonObject("components").entrySet().forEach(c -> {
                DataComponentType<?> type = BuiltInRegistries.DATA_COMPONENT_TYPE.get(ResourceLocation.parse(c.getKey()));
                if (type == null) {
                    throw new IllegalArgumentException("Unknown data component " + c.getKey());
                }
                components.put(type, c.getValue().getAsString());
            });
            List<Item> list = (items.isJsonArray() ? items.getAsJsonArray().asList() : List.of(items)).stream()
                    .map(e -> Ingredient.item(e.getAsString())).toList();
            return Ingredient.of(list, components, json);
        });
        ICondition.TYPES.put("productivebees:bee_exists",
                c -> BeeReloadListener.INSTANCE.getData().containsKey(ResourceLocation.parse(c.get("bee").getAsString())));
        NeoForge.EVENT_BUS.addListener(AddReloadListenerEvent.class, e -> e.addListener(BeeReloadListener.INSTANCE));
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> e.getDispatcher().register(command()));
        modBus.addListener(RegisterPayloadHandlersEvent.class, e -> e.registrar("1").playToClient(BeeDataMessage.TYPE,
                BeeDataMessage.STREAM_CODEC, (message, context) -> context.enqueueWork(() -> BeeReloadListener.INSTANCE.setData(message.data()))));
    }

    private static void recipe(String name, RecipeSerializer<?> serializer) {
        Registry.register(BuiltInRegistries.RECIPE_SERIALIZER, MODID + ":" + name, serializer);
    }

    /** /productivebees list: the loaded bee types. */
    private static LiteralArgumentBuilder<CommandSourceStack> command() {
        return Commands.literal(MODID).then(Commands.literal("list").executes(ctx -> {
            BeeReloadListener.INSTANCE.getData().keySet().stream().sorted()
                    .forEach(id -> ctx.getSource().sendSuccess(() -> Component.literal(id.toString()), false));
            return BeeReloadListener.INSTANCE.getData().size();
        }));
    }
}
