/*
 * Plain JUnit tests of the static bee rules, with no host process involved: id checks and id
 * suggestions from English or Chinese names, round-trips of the stored JSON with its defaults, the
 * Productive Bees JSON generated from a definition, name resolution between overrides and existing
 * translations, and the override checks. Each test builds definitions through the bee helper or
 * the record constructor and asserts on the returned values or on the JSON text. The name test
 * fills BeeNameTable's static table, so later lookups in the same JVM see that state.
 */
package com.dalvovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dalvovex.bee.BeeDefinition;
import com.dalvovex.bee.BeeDefinition.AcquireMode;
import com.dalvovex.bee.BeeDefinition.FlowerKind;
import com.dalvovex.bee.BeeDefinition.FlowerRef;
import com.dalvovex.bee.BeeDefinition.ProductEntry;
import com.dalvovex.bee.BeeNameTable;
import com.dalvovex.bee.BeeStore;
import com.dalvovex.bee.ChineseSlug;
import com.dalvovex.bee.OverrideStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

/** The rules the bee jobs rest on: ids, names, stored and generated json, and the override checks. */
class BeeRulesTest {
    /**
     * A fixed sun_bee in which only products, the comb flag, the acquire mode and the flower vary,
     * so each test isolates those four fields.
     */
    static BeeDefinition bee(List<ProductEntry> products, boolean comb, AcquireMode mode, FlowerRef flower) {
        return new BeeDefinition("sun_bee", "Sun", "#111111", "#222222", "#333333", "#444444", 0.5, flower, products, comb,
                false, mode, "minecraft:diamond", "productivebees:iron", "productivebees:gold", false, "", List.of());
    }

    /**
     * Throws if the text is not a JSON object, so a mistyped test string fails at once.
     */
    static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    void idsAreShortLowercaseAndSuggestedFromNames() {
        // Underscores, hyphens, single dots and exactly 48 characters pass; the loop shows
        // uppercase, a space, a doubled dot, 49 characters, empty and null all refused.
        assertTrue(BeeStore.isValidId("honey_bee-2.x") && BeeStore.isValidId("a".repeat(48)));
        for (String bad : new String[] {null, "", "Honey", "a..b", "a b", "a".repeat(49)}) {
            assertFalse(BeeStore.isValidId(bad), bad);
        }
        // Suggestions trim, lowercase and join words with one underscore, dropping punctuation; a
        // name starting with a digit gets a bee_ prefix, and a 60-character name is cut to 40.
        assertEquals("iron_bee", BeeStore.suggestId("  Iron  Bee! "));
        assertEquals("bee_2_fast", BeeStore.suggestId("2 Fast"));
        assertEquals(40, BeeStore.suggestId("x".repeat(60)).length());
        // Chinese names go through ChineseSlug: 蜂ab gives bee_a_b, and full-width punctuation
        // alone gives an empty string.
        assertEquals("royal_jelly_bee", BeeStore.suggestId("蜂王浆蜜蜂"));
        assertEquals("bee_a_b", ChineseSlug.slugify("蜂ab"));
        assertEquals("", ChineseSlug.slugify("？！"));
    }

    @Test
    void storedJsonKeepsEveryFieldAndFillsDefaults() {
        BeeDefinition full = bee(List.of(new ProductEntry("minecraft:emerald", 2, 0.5f)), true, AcquireMode.BREEDING,
                new FlowerRef(FlowerKind.TAG, "minecraft:flowers"));
        // A fully populated definition must come back equal after toStoreJsonString and
        // fromStoreJsonString, so every field has to be both written and read.
        assertEquals(full, BeeDefinition.fromStoreJsonString(full.toStoreJsonString()));
        // From sparse input, displayName falls back to the id, an unknown acquireMode becomes NONE
        // rather than failing, createComb defaults to true and products to empty.
        BeeDefinition sparse = BeeDefinition.fromStoreJsonString("{\"id\": \"x\", \"acquireMode\": \"TELEPORT\"}");
        assertEquals("x", sparse.displayName());
        assertEquals(AcquireMode.NONE, sparse.acquireMode());
        assertEquals("", sparse.acquireSource());
        assertTrue(sparse.createComb() && sparse.products().isEmpty());
        // An unknown flower kind, by contrast, is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> BeeDefinition.fromStoreJsonString("{\"id\": \"x\", \"flower\": {\"kind\": \"SKY\", \"id\": \"a\"}}"));
    }

    @Test
    void generatedPackJsonFollowsTheDefinition() {
        List<ProductEntry> products = List.of(new ProductEntry("minecraft:emerald", 0, 0f));
        BeeDefinition comb = bee(products, true, AcquireMode.CONVERSION, new FlowerRef(FlowerKind.ITEM, "minecraft:poppy"));
        // An ITEM flower is written as flowerItem, and the description is a translation key built
        // from the id.
        JsonObject type = comb.toBeeTypeJson();
        assertEquals("minecraft:poppy", type.get("flowerItem").getAsString());
        assertEquals("dalvovex.bee.sun_bee.description", type.get("description").getAsString());
        String produce = comb.toProduceRecipeJson().toString();
        // With createComb true the produce recipe names the bee type but not the product item; the
        // centrifuge's first output turns the entry's count 0 into min 1 and chance 0 into 0.01.
        assertTrue(produce.contains("\"productivebees:bee_type\":\"dalvovex:sun_bee\"") && !produce.contains("emerald"), produce);
        JsonObject output = comb.toCentrifugeRecipeJson().getAsJsonArray("outputs").get(0).getAsJsonObject();
        assertEquals(1, output.get("min").getAsInt());
        assertEquals(0.01f, output.get("chance").getAsFloat());
        assertTrue(comb.toConversionRecipeJson().toString().contains("\"bee\":\"dalvovex:sun_bee\""));
        // Without a comb the product goes straight into the produce results, where chance 0 is
        // kept as 0.
        BeeDefinition direct = bee(products, false, AcquireMode.NONE, new FlowerRef(FlowerKind.BLOCK, "minecraft:dandelion"));
        JsonObject result = direct.toProduceRecipeJson().getAsJsonArray("results").get(0).getAsJsonObject();
        assertEquals("minecraft:emerald", result.getAsJsonObject("item").get("item").getAsString());
        assertEquals(0f, result.get("chance").getAsFloat());
        // With no products, the bee type JSON carries no description key.
        assertFalse(bee(List.of(), true, AcquireMode.NONE, new FlowerRef(FlowerKind.BLOCK, "a:b")).toBeeTypeJson().has("description"));
    }

    @Test
    void namesPreferForcedOverridesThenOfficialTranslations() {
        // Fills the shared table with one custom bee and two overrides, one with a forced name and
        // one with an empty name.
        BeeNameTable.update(List.of(BeeDefinition.createDefault("moon_bee", "Moon Bee")),
                List.of(BeeDefinition.createOverride("productivebees:iron", "My Iron"), BeeDefinition.createOverride("productivebees:gold", "")));
        // The predicate says whether a key is already translated; a custom bee's name is returned
        // only when it is not, otherwise null lets the existing text stand.
        assertEquals("Moon Bee", BeeNameTable.resolve("entity.productivebees.moon_bee", k -> false));
        assertNull(BeeNameTable.resolve("entity.productivebees.moon_bee", k -> true));
        // A non-empty override name wins even over an existing translation, while an empty one
        // yields null; the entity key iron_bee resolves to the override for productivebees:iron.
        assertEquals("My Iron", BeeNameTable.resolve("entity.productivebees.iron_bee", k -> true));
        assertNull(BeeNameTable.resolve("entity.productivebees.gold_bee", k -> true));
        // prettify turns an entity key ending in _bee into title-cased words; an empty stem or a
        // non-entity key gives null.
        assertEquals("Lapis Lazuli", BeeNameTable.prettify("entity.productivebees.lapis_lazuli_bee", k -> false));
        assertNull(BeeNameTable.prettify("entity.productivebees._bee", k -> false));
        assertNull(BeeNameTable.prettify("item.productivebees.wax", k -> false));
    }

    @Test
    void overrideChecksCatchBrokenRecipesAndMissingAcquireInputs() {
        // Recipes that lack parts their type needs are reported as non-null problems, centrifuge
        // outputs need an item, and a type without checks, such as smelting, passes.
        assertNotNull(OverrideStore.structuralProblem("bee_breeding", json("{\"parent1\": \"a:b\", \"offspring\": \"a:c\"}")));
        assertNotNull(OverrideStore.structuralProblem("bee_conversion", json("{\"source\": \"a:b\", \"result\": \"a:c\"}")));
        assertNotNull(OverrideStore.structuralProblem("bee_produce", json("{\"ingredient\": {\"item\": \"a:b\"}, \"results\": [{\"item\": \"a:b\"}]}")));
        assertNotNull(OverrideStore.structuralProblem("centrifuge", json("{\"ingredient\": {}, \"outputs\": [{\"min\": 1}]}")));
        assertNull(OverrideStore.structuralProblem("centrifuge", json("{\"ingredient\": {}, \"outputs\": [{\"item\": \"a:b\"}]}")));
        assertNull(OverrideStore.structuralProblem("smelting", json("{}")));
        BeeDefinition untouched = BeeDefinition.createOverride("productivebees:iron", "");
        // Mode NONE with all three acquire fields empty counts as untouched and raises no input
        // problem.
        untouched = new BeeDefinition(untouched.id(), "", "#111111", "#111111", "#111111", "#111111", 0.7, untouched.flower(),
                List.of(), true, false, AcquireMode.NONE, "", "", "", true, "productivebees:iron", List.of());
        assertTrue(OverrideStore.acquireUntouched(untouched));
        assertNull(OverrideStore.acquireInputProblem(untouched));
        // BREEDING with only one of the three acquire fields filled in is reported as a problem.
        BeeDefinition breeding = new BeeDefinition(untouched.id(), "", "#111111", "#111111", "#111111", "#111111", 0.7,
                untouched.flower(), List.of(), true, false, AcquireMode.BREEDING, "", "productivebees:gold", "", true,
                "productivebees:iron", List.of());
        assertNotNull(OverrideStore.acquireInputProblem(breeding));
        // recipeIdOf drops the recipe/ folder and the .json suffix from a resource path to give
        // the recipe id.
        assertEquals(ResourceLocation.parse("productivebees:centrifuge/ores/iron"),
                OverrideStore.recipeIdOf(ResourceLocation.parse("productivebees:recipe/centrifuge/ores/iron.json")));
    }
}
