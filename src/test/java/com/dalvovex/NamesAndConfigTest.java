/*
 * Drives a client through HostProcess to check how bee names read on screen and how the config
 * screen stores its settings. The first test puts a custom bee with a displayName into the
 * datapack of the save named test before the client starts. It checks that the bee's spawn egg
 * takes its name from that displayName, and that a built-in bee picked from the Vanilla list shows
 * a readable name in the detail form. The second test starts two clients in the same directory, so
 * the second one can only show the values the first one saved to config/dalvovex-common.toml.
 */
package com.dalvovex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Bee names on the client, and the mod's config screen from the mods list. */
class NamesAndConfigTest {
    @TempDir
    Path dir;

    @Test
    void customAndUnnamedBeesGetReadableNamesOnTheClient() throws Exception {
        ServerJobsTest.write(dir.resolve("saves/test/datapacks/dalvovex/data/dalvovex/dalvovex/bees/moon_bee.json"),
                "{\"id\": \"moon_bee\", \"displayName\": \"Moon Bee\"}");
        try (HostProcess host = new HostProcess(dir, HostProcess.envOf(), "client", "--world", "test")) {
            host.send("/dalvovex");
            host.await("Client received dalvovex:open_editor");
            host.click("Give egg");
            host.await("Gave a spawn egg: dalvovex:moon_bee");
            host.click("Products");
            host.send("click 220 114");
            host.send("hover 140 188");
            // The egg's tooltip is built from the custom bee's displayName, so "Moon Bee" becomes
            // "Moon Bee Spawn Egg".
            assertTrue(host.screen().contains("Moon Bee Spawn Egg"));
            host.click("Back");
            host.click("Vanilla");
            host.send("type lead");
            // Clicks picker row 0, after the search has narrowed the Vanilla list to lead.
            host.send("click 120 75");
            host.await("Client received dalvovex:detail");
            assertTrue(host.screen().contains("EditBox \"Display name\" at 211,33 207x14 visible=true active=true value=\"Lead\""));
        }
    }

    @Test
    void theConfigScreenSavesEachChangeAtOnce() throws Exception {
        Path config = dir.resolve("config/dalvovex-common.toml");
        try (HostProcess host = new HostProcess(dir, HostProcess.envOf(), "client")) {
            host.send("config");
            host.click("Allow everyone to edit: No");
            // A single click takes the limit from its default of 200 to 500.
            host.click("Max custom bees per world: 200");
            assertTrue(host.screen().contains("\"Max custom bees per world: 500\""));
            // The file is read while the client is still running, so both changes must already be
            // on disk and not written only when the client exits.
            String saved = Files.readString(config);
            assertTrue(saved.contains("allow_everyone_to_edit = true") && saved.contains("max_custom_bees = 500"), saved);
            host.click("Open the bee editor");
            assertTrue(host.screen().contains("[SCREEN] BeeEditorScreen"));
        }
        // A fresh client must show the values the first client stored.
        try (HostProcess host = new HostProcess(dir, HostProcess.envOf(), "client")) {
            host.send("config");
            String screen = host.screen();
            assertTrue(screen.contains("\"Allow everyone to edit: Yes\"") && screen.contains("\"Max custom bees per world: 500\""), screen);
        }
    }
}
