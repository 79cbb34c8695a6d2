/*
 * Checks, through a running client, that Productive Bees' built-in bees can be found in the
 * editor's bee picker, saved as overrides and restored. editor() starts a client on the world test
 * and opens the editor with /dalvovex. It returns only after both the open_editor and sync packets
 * have arrived, so each test starts with the editor's data present, and the caller must close the
 * host. Overrides are written into the global datapack under the productivebees namespace, which
 * globalData() points at. The tests read those files to see what saving and restoring left behind.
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
 * Overriding Productive Bees' own bees from the editor, through the bee picker. Picker row r is clicked at
 * (120, 75 + 12r); its list spans (103..323, 69..165). Other coordinates as in EditorJobsTest.
 */
class OverrideJobsTest {
    @TempDir
    Path dir;

    Path globalData() {
        return dir.resolve("config/dalvovex-global/datapacks/dalvovex-global/data/productivebees");
    }

    HostProcess editor() throws IOException {
        HostProcess host = new HostProcess(dir, HostProcess.envOf(), "client", "--world", "test");
        host.send("/dalvovex");
        host.await("Client received dalvovex:open_editor");
        host.await("Client received dalvovex:sync");
        return host;
    }

    /**
     * Sends the search text and clicks picker row 0, at y = 75 + 12·0, so the search has to put
     * the wanted bee in the first row.
     */
    void pick(HostProcess host, String search) {
        host.send("type " + search);
        host.send("click 120 75");
    }

    @Test
    void theBeePickerSearchesPagesScrollsAndStarsOverriddenBees() throws Exception {
        // These four world bees join the built-in ones in the picker, whose page text then reads 1
        // / 2.
        for (String id : new String[] {"a_bee", "b_bee", "c_bee", "d_bee"}) {
            ServerJobsTest.write(dir.resolve("saves/test/datapacks/dalvovex/data/dalvovex/dalvovex/bees/" + id + ".json"),
                    "{\"id\": \"" + id + "\", \"displayName\": \"" + id + "\"}");
        }
        // A stored override targeting copper, which is why copper is later listed with a star.
        ServerJobsTest.write(dir.resolve("config/dalvovex-global/overrides/productivebees_copper.json"),
                "{\"id\": \"productivebees:copper\", \"displayName\": \"\", \"override\": true, \"target\": \"productivebees:copper\"}");
        try (HostProcess host = editor()) {
            host.click("Vanilla");
            assertTrue(host.screen().contains("[TEXT] 195,174 1 / 2"));
            host.click("Next >");
            String last = host.screen();
            // On the last page the Next button is still drawn, but it is inactive.
            assertTrue(last.contains("[TEXT] 195,174 2 / 2") && last.contains("\"Next >\" at 147,169 42x18 visible=true active=false"), last);
            // Scrolling inside the list area at (200, 100) by 1 goes back a page, and scrolling by
            // -1 goes forward again.
            host.send("scroll 200 100 1");
            assertTrue(host.screen().contains("[TEXT] 195,174 1 / 2"));
            host.send("scroll 200 100 -1");
            assertTrue(host.screen().contains("[TEXT] 195,174 2 / 2"));
            host.fill("Search", "Iron Bee");
            // A search by display name finds iron, and row 1 at y 83 is blank, so iron is the only
            // match.
            assertTrue(host.screen().contains("[TEXT] 106,71 productivebees:iron\n[TEXT] 106,83 \n"));
            host.fill("Search", "productivebees:copper");
            assertTrue(host.screen().contains("[TEXT] 106,71 ★ productivebees:copper"));
            host.click("Back");
            assertTrue(host.screen().contains("[SCREEN] BeeEditorScreen"));
        }
    }

    @Test
    void overridingAndRestoringABuiltInBee() throws Exception {
        // These are the global-pack files that saving should create for iron and restoring should
        // remove: its bee type and its centrifuge recipe.
        Path type = globalData().resolve("productivebees/iron.json");
        Path centrifuge = globalData().resolve("recipe/centrifuge/honeycomb_iron.json");
        try (HostProcess host = editor()) {
            host.click("Vanilla");
            pick(host, "iron");
            host.await("\\[CHAT\\] \\[DalvoVex\\] Editing built-in bee Iron Bee");
            String form = host.screen();
            // The form is prefilled from the built-in bee, and no visible Auto ID toggle is drawn
            // in that spot for a built-in bee.
            assertTrue(form.contains("value=\"Iron Bee\"") && form.contains("value=\"#d8d8d8\"") && form.contains("Size: 0.8")
                    && !form.contains("\"Auto ID: off\" at 322,49 96x14 visible=true"), form);
            host.send("click 320 86");
            host.click("Products");
            assertTrue(host.screen().contains("[item minecraft:raw_iron x1]"));
            host.send("click 220 114");
            host.send("type emerald");
            host.send("click 140 58");
            host.click("Save");
            host.await("\\[ACTION BAR\\] Override saved for productivebees:iron");
            host.await("Client received productivebees:bee_data");
            // Saving wrote both files: the changed colour into the type file and emerald into the
            // honeycomb recipe.
            assertTrue(Files.readString(type).contains("\"primaryColor\": \"#ff5555\""));
            assertTrue(Files.readString(centrifuge).contains("minecraft:emerald"));
            host.click("Restore");
            host.await("\\[CHAT\\] \\[DalvoVex\\] productivebees:iron is back to its original\\.");
            // Restoring must not report fields that it could only partly put back.
            assertFalse(host.output().contains("set some fields back"), host.output());
        }
        // Once the host has closed, neither override file may remain.
        assertFalse(Files.exists(type) || Files.exists(centrifuge));
    }

    @Test
    void choosingBreedingDisablesTheOldConversion() throws Exception {
        try (HostProcess host = editor()) {
            host.click("Vanilla");
            pick(host, "gold");
            host.await("Editing built-in bee Gold Bee");
            host.click("Obtain");
            // Switches gold from conversion to breeding. The first bee slot still shows iron and
            // is set to copper, and the empty slot is set to diamond.
            host.click("Obtained by: conversion");
            host.click("Bee: iron");
            pick(host, "copper");
            host.click("Bee: (not set)");
            pick(host, "diamond");
            host.click("Save");
            host.await("Override saved for productivebees:gold");
        }
        // The old conversion recipe is not deleted. It is rewritten in the global pack so that it
        // carries neoforge:false, and the breeding recipe goes under a dalvovex folder with the
        // chosen parents in order.
        String conversion = Files.readString(globalData().resolve("recipe/bee_conversion/gold_bee.json"));
        assertTrue(conversion.contains("neoforge:false"), conversion);
        String breeding = Files.readString(globalData().resolve("recipe/bee_breeding/dalvovex/gold.json"));
        assertTrue(breeding.contains("\"parent1\": \"productivebees:copper\"") && breeding.contains("\"parent2\": \"productivebees:diamond\""), breeding);
    }
}
