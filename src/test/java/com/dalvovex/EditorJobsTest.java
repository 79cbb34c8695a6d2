/*
 * End-to-end tests of the bee editor screen in a client host on the world test. Each test opens
 * the editor with /dalvovex and waits for the first action and sync, then clicks widgets by label,
 * fills edit boxes and clicks drawn places by coordinate, and finally reads the bee JSON written
 * into the world's datapack. Together they cover saving new and edited bees, deleting, spawn eggs,
 * moving bees to global, each page of the form, the item picker, and the edit-rights and bee-limit
 * settings in dalvovex-common.toml.
 */
package com.dalvovex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The editor screen driven by clicks and typing, as a player uses it. Places that are drawn rather than
 * widgets (list rows, item slots, palette swatches, picker cells) are clicked at their GUI coordinates in
 * the 427x240 window: list row i at (20, 55 + 18i), flower or feed slot at (220, 62), product slot i at
 * (220, 114 + 22i), swatch i at (220 + 20i, 86), item picker result (140 + 18c, 58), hotbar slot k (140 + 18k, 188).
 */
class EditorJobsTest {
    @TempDir
    Path dir;

    /**
     * The dalvovex namespace of the world datapack; bees are stored under dalvovex/bees and
     * generated recipes under recipe.
     */
    Path worldData() {
        return dir.resolve("saves/test/datapacks/dalvovex/data/dalvovex");
    }

    /**
     * Each bee gets one honeycomb product, so saving it unchanged does not run into the "Add at
     * least one product" refusal.
     */
    void worldBee(String id, String name) throws IOException {
        ServerJobsTest.write(worldData().resolve("dalvovex/bees/" + id + ".json"), "{\"id\": \"" + id + "\", \"displayName\": \""
                + name + "\", \"products\": [{\"item\": \"minecraft:honeycomb\"}]}");
    }

    HostProcess editor(String... extra) throws IOException {
        // Always client --world test, followed by any extra flags such as --no-op.
        String[] args = new String[extra.length + 3];
        args[0] = "client";
        args[1] = "--world";
        args[2] = "test";
        System.arraycopy(extra, 0, args, 3, extra.length);
        HostProcess host = new HostProcess(dir, HostProcess.envOf(), args);
        // These three awaits consume the opening round trip, so later awaits in a test match only
        // lines caused by its own clicks.
        host.send("/dalvovex");
        host.await("Client received dalvovex:open_editor");
        host.await("Server received dalvovex:action");
        host.await("Client received dalvovex:sync");
        return host;
    }

    /**
     * Returns the file as written; callers strip whitespace so that pretty-printing does not
     * affect the contains checks.
     */
    String stored(String id) throws IOException {
        return Files.readString(worldData().resolve("dalvovex/bees/" + id + ".json"));
    }

    @Test
    void savesANewBeeMadeByClicksAndTyping() throws Exception {
        try (HostProcess host = editor()) {
            // The held diamond is expected later in the saved JSON as an item entry.
            host.send("use minecraft:diamond");
            host.fill("Display name", "Sun Bee");
            // Swatch 5 on the palette, since x = 220 + 20 × 5 = 320; it is saved as primaryColor
            // #ff5555.
            host.send("click 320 86");
            host.click("Second");
            host.fill("Color", "#123abc");
            // One plus step on a stored default gives size 0.8 here, and one minus step gives 0.6
            // in the form test, so each step is 0.1 from 0.7.
            host.click("+");
            host.click("Products");
            // Product slot 0 is at y 114; typing filters the picker, and the first result cell at
            // (140, 58) picks emerald.
            host.send("click 220 114");
            host.send("type emerald");
            host.send("click 140 58");
            // Product slot 1 is at y 114 + 22 = 136, and hotbar slot 0 at (140 + 18 × 0, 188)
            // picks the held diamond for it.
            host.send("click 220 136");
            host.send("click 140 188");
            host.click("Obtain");
            // The mode button cycles none, conversion, breeding; one click lands on conversion,
            // and the feed slot at (220, 62) then takes honeycomb as acquireItem.
            host.click("Obtained by: none (spawn egg only)");
            host.send("click 220 62");
            host.send("type minecraft:honeycomb");
            host.send("click 140 58");
            host.click("Save");
            host.await("\\[ACTION BAR\\] Saved \"Sun Bee\"");
            host.await("Client received dalvovex:sync");
            // Eight types with one custom bee, against seven after the only custom bee is deleted
            // in deleteRemovesTheBeesFiles.
            assertTrue(host.output().contains("Loaded 8 bee types"));
            assertTrue(host.screen().contains("[TEXT] 11,53 Sun Bee"));
            // The editor followed the server's list: the saved bee's buttons are active with no other click.
            host.click("Give egg");
            host.await("Gave a spawn egg: dalvovex:sun_bee");
            host.send("/productivebees list");
            host.await("\\[CHAT\\] dalvovex:sun_bee");
        }
        String json = stored("sun_bee").replaceAll("\\s", "");
        for (String part : new String[] {"\"primaryColor\":\"#ff5555\"", "\"secondaryColor\":\"#123abc\"", "\"size\":0.8",
                "\"item\":\"minecraft:emerald\"", "\"item\":\"minecraft:diamond\"", "\"acquireMode\":\"CONVERSION\"",
                "\"acquireItem\":\"minecraft:honeycomb\""}) {
            assertTrue(json.contains(part), part + " in " + json);
        }
        // Conversion mode also makes a bee_conversion recipe file for the bee.
        assertTrue(Files.isRegularFile(worldData().resolve("recipe/bee_conversion/sun_bee.json")));
    }

    @Test
    void editingAnExistingBeeKeepsItsId() throws Exception {
        worldBee("moon_bee", "Moon Bee");
        try (HostProcess host = editor()) {
            host.fill("Display name", "Full Moon");
            host.click("+");
            host.click("Save");
            host.await("\\[ACTION BAR\\] Saved \"Full Moon\"");
        }
        String json = stored("moon_bee").replaceAll("\\s", "");
        // With whitespace stripped, "Full Moon" reads FullMoon; the file keeps the original id,
        // and no suffixed copy is made for the new name.
        assertTrue(json.contains("\"displayName\":\"FullMoon\"") && json.contains("\"size\":0.8"), json);
        assertFalse(Files.exists(worldData().resolve("dalvovex/bees/moon_bee_1.json")));
    }

    @Test
    void deleteRemovesTheBeesFiles() throws Exception {
        worldBee("moon_bee", "Moon Bee");
        try (HostProcess host = editor()) {
            host.click("Delete");
            host.await("Loaded 7 bee types");
            host.await("Client received dalvovex:sync");
            assertTrue(host.screen().contains("[TEXT] 11,53 No bees yet."));
        }
        assertFalse(Files.exists(worldData().resolve("dalvovex/bees/moon_bee.json")));
        // Delete removes both the stored definition and the bee's file under productivebees.
        assertFalse(Files.exists(worldData().resolve("productivebees/moon_bee.json")));
    }

    @Test
    void giveAddsASpawnEggAndRefusesAnUnloadedBee() throws Exception {
        worldBee("moon_bee", "Moon Bee");
        try (HostProcess host = editor()) {
            host.click("Give egg");
            host.await("\\[ACTION BAR\\] Gave a spawn egg: dalvovex:moon_bee");
            host.click("Products");
            host.send("click 220 114");
            // Opening a product slot shows the hotbar, where the egg just given sits at 133,181.
            assertTrue(host.screen().contains("[TEXT] 133,181 [item productivebees:spawn_egg_configurable x1]"));
            host.click("Back");
            host.click("New");
            host.click("Products");
            // Removes the default product, so the save is refused and nothing is written; the new
            // bee's id my_bee is therefore not loaded, and the give is refused.
            host.send("click 402 110");
            host.click("Save");
            host.await("Not saved: Add at least one product");
            host.click("Basics");
            host.click("Give egg");
            host.await("\\[CHAT\\] \\[DalvoVex\\] Bee dalvovex:my_bee is not loaded");
        }
        assertFalse(Files.exists(worldData().resolve("dalvovex/bees/my_bee.json")));
    }

    @Test
    void promoteDemoteAndPromoteAll() throws Exception {
        worldBee("moon_bee", "Moon Bee");
        worldBee("star_bee", "Star Bee");
        Path global = dir.resolve("config/dalvovex-global/bees");
        try (HostProcess host = editor()) {
            host.click("To global");
            host.await("「Moon Bee」 is now global");
            host.await("Client received dalvovex:sync");
            assertTrue(Files.isRegularFile(global.resolve("moon_bee.json")));
            // Selects list row 0, at (20, 55 + 18 × 0), again before the next action.
            host.send("click 20 55");
            host.click("To world");
            host.await("「Moon Bee」 is back in this world only");
            host.await("Client received dalvovex:sync");
            assertFalse(Files.exists(global.resolve("moon_bee.json")));
            host.send("click 20 55");
            host.click("All global");
            // All global moves both world bees, and their world copies are deleted.
            host.await("Made 2 bee\\(s\\) global");
        }
        assertTrue(Files.isRegularFile(global.resolve("star_bee.json")));
        assertFalse(Files.exists(worldData().resolve("dalvovex/bees/star_bee.json")));
    }

    @Test
    void theFormCoversPagesListPagingColoursSizeTextureFlowerProductsAndAcquiring() throws Exception {
        for (int i = 0; i < 10; i++) {
            worldBee("bee_" + i, "Bee " + i);
        }
        try (HostProcess host = editor()) {
            // Ten bees fill two list pages.
            assertTrue(host.screen().contains("[TEXT] 49,221 1 / 2"));
            host.click("\u25b6");
            assertTrue(host.screen().contains("[TEXT] 49,221 2 / 2"));
            host.click("New");
            // Chinese names suggest ids through the slug table; the English name typed at the end
            // replaces them.
            host.fill("Display name", "钢铁蜜蜂");
            assertTrue(host.screen().contains("value=\"steel_iron_bee\""));
            host.fill("Display name", "鑫蜂");
            assertTrue(host.screen().contains("value=\"xin_bee\""));
            host.fill("Display name", "Iron Bee");
            assertTrue(host.screen().contains("value=\"iron_bee\""));
            host.click("Third");
            // Swatch 0 at (220, 86) sets the third colour to #ffffff.
            host.send("click 220 86");
            assertTrue(host.screen().contains("EditBox \"Color\" at 215,127 62x14 visible=true active=true value=\"#ffffff\""));
            host.click("-");
            host.click("Texture: tinted");
            host.click("Products");
            // The flower type cycles from block to item to tag, which shows the Flower tag box.
            host.click("Flower type: block");
            host.click("Flower type: item");
            host.fill("Flower tag", "minecraft:small_flowers");
            // The product controls at y 112; after these two clicks, product 0 is saved with count
            // 2 and chance 0.95.
            host.send("click 276 112");
            host.send("click 296 112");
            host.click("Obtain");
            host.click("Obtained by: none (spawn egg only)");
            host.click("Obtained by: conversion");
            host.click("Bee: iron");
            host.send("type amber");
            // The first result of the bee search, at (120, 75), becomes acquireSource
            // productivebees:amber.
            host.send("click 120 75");
            host.click("Save");
            host.await("\\[ACTION BAR\\] Saved \"Iron Bee\"");
            // Below the layout's size the form is replaced by a warning and a Close button.
            host.send("resize 300 180");
            String small = host.screen();
            assertTrue(small.contains("[WIDGET] Button \"Close\"") && small.contains("Window too small"), small);
        }
        String json = stored("iron_bee").replaceAll("\\s", "");
        for (String part : new String[] {"\"tertiaryColor\":\"#ffffff\"", "\"size\":0.6", "\"vanillaTexture\":true",
                "\"kind\":\"TAG\",\"id\":\"minecraft:small_flowers\"", "{\"item\":\"minecraft:honeycomb\",\"count\":2,\"chance\":0.95}",
                "\"acquireMode\":\"BREEDING\"", "\"acquireSource\":\"productivebees:amber\""}) {
            assertTrue(json.contains(part), part + " in " + json);
        }
    }

    @Test
    void theItemPickerSearchesPagesAndPicks() throws Exception {
        try (HostProcess host = editor()) {
            host.send("use minecraft:emerald");
            host.click("Products");
            host.send("click 220 114");
            host.send("type minecraft:baked");
            // A search with a namespace matches ids, while plain text matches display names; Block
            // of Iron finds exactly one item, in the first cell at 133,51.
            assertTrue(host.screen().contains("[item minecraft:baked_potato x1]"));
            host.fill("Search", "Block of Iron");
            String found = host.screen();
            assertTrue(found.contains("133,51 [item minecraft:iron_block x1]") && found.contains("(1 items)"), found);
            host.fill("Search", "");
            for (int i = 0; i < 3; i++) {
                // The next-page arrow; three clicks stop at page 3 of 3, with the arrow disabled
                // there.
                host.send("click 267 38");
            }
            String last = host.screen();
            assertTrue(last.contains("Page 3 / 3") && last.contains("Button \"\u25b6\" at 258,30 18x16 visible=true active=false"), last);
            // Picks the first item on the last page for product 0, replacing the default honeycomb
            // product.
            host.send("click 140 58");
            host.click("Obtain");
            host.send("click 220 62");
            // Held item puts the held emerald in the feed slot as acquireItem.
            host.click("Held item");
            host.click("Products");
            host.send("click 220 136");
            host.click("Back");
            host.click("Save");
            host.await("Saved \"My Bee\"");
        }
        String json = stored("my_bee").replaceAll("\\s", "");
        assertTrue(json.contains("\"acquireItem\":\"minecraft:emerald\""), json);
        assertTrue(json.contains("\"products\":[{\"item\":") && !json.contains("minecraft:honeycomb"), json);
    }

    @Test
    void editRightsAndTheBeeLimitFollowTheSettings() throws Exception {
        Path config = dir.resolve("config/dalvovex-common.toml");
        worldBee("moon_bee", "Moon Bee");
        // --no-op joins without operator rights; while allow_everyone_to_edit is false the form is
        // read-only and the global command is unknown to the player.
        try (HostProcess host = editor("--no-op")) {
            String screen = host.screen();
            assertTrue(screen.contains("Button \"New\" at 9,27 36x16 visible=true active=false")
                    && screen.contains("Button \"Save\" at 208,217 42x16 visible=true active=false")
                    && screen.contains("Read-only: no rights"), screen);
            host.click("Give egg");
            host.await("\\[CHAT\\] \\[DalvoVex\\] No permission");
            host.send("/dalvovex global list");
            host.await("\\[CHAT\\] Unknown or incomplete command");
        }
        // Rewrites the generated config between runs; replace only changes something if the exact
        // default line is present.
        ServerJobsTest.write(config, Files.readString(config).replace("allow_everyone_to_edit = false", "allow_everyone_to_edit = true"));
        try (HostProcess host = editor("--no-op")) {
            host.click("Save");
            host.await("\\[ACTION BAR\\] Saved \"Moon Bee\"");
            // A successful save also sends the client the bee_data payload.
            host.await("Client received productivebees:bee_data");
            host.send("config");
            // Switching the setting off in the in-game config screen takes effect in the same
            // session.
            host.click("Allow everyone to edit: Yes");
            host.click("Done");
            host.click("Save");
            host.await("\\[CHAT\\] \\[DalvoVex\\] No permission");
        }
        // With a limit of 1 and moon_bee already stored, a new bee is refused.
        ServerJobsTest.write(config, Files.readString(config).replace("max_custom_bees = 200", "max_custom_bees = 1"));
        try (HostProcess host = editor()) {
            host.click("New");
            host.click("Save");
            host.await("Not saved: Custom bee limit reached: 1");
        }
    }
}
