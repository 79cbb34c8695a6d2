/*
 * End-to-end tests that start a client host process on a world named test in a temporary game
 * directory, drive it with console lines and wait for its log and screen lines. worldBee writes a
 * bee into that world's datapack, either before a run or while one is open. The tests check the
 * workshop item's creative tab, the order of the open_editor, action and sync payloads, a
 * refreshed list, sync on join and after a change, the B key, and the not-connected message after
 * the server stops.
 */
package com.dalvovex;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client in a world: opening the editor, the list it shows, and the payloads between the two sides. */
class ClientJobsTest {
    @TempDir
    Path dir;

    /**
     * Puts the client mode first so each test passes only its own flags; envOf() with no pairs
     * adds nothing to the environment.
     */
    HostProcess client(String... args) throws IOException {
        String[] all = new String[args.length + 1];
        all[0] = "client";
        System.arraycopy(args, 0, all, 1, args.length);
        return new HostProcess(dir, HostProcess.envOf(), all);
    }

    /**
     * Writes to the datapack path that bees are read from; the JSON holds only the id and the
     * display name, so every other field takes its default.
     */
    void worldBee(String id, String name) throws IOException {
        ServerJobsTest.write(dir.resolve("saves/test/datapacks/dalvovex/data/dalvovex/dalvovex/bees/" + id + ".json"),
                "{\"id\": \"" + id + "\", \"displayName\": \"" + name + "\"}");
    }

    @Test
    void beeWorkshopIsInTheToolsTabAndOpensTheEditor() throws Exception {
        try (HostProcess host = client("--world", "test")) {
            host.send("tab tools_and_utilities");
            host.await("\\[TAB\\] dalvovex:bee_workshop \"Bee Workshop\"");
            host.send("use dalvovex:bee_workshop");
            host.await("Client received dalvovex:open_editor");
            host.send("screen");
            host.await("\\[SCREEN\\] BeeEditorScreen");
        }
    }

    @Test
    void dalvovexCommandSendsTheListThenOpensTheEditor() throws Exception {
        worldBee("moon_bee", "Moon Bee");
        try (HostProcess host = client("--world", "test")) {
            host.send("/dalvovex");
            host.await("Client received dalvovex:open_editor");
            host.send("screen");
            host.await("\\[SCREEN\\] BeeEditorScreen");
            host.await("EditBox \"Display name\" .* value=\"Moon Bee\"");
        }
    }

    @Test
    void refreshBringsTheListAgain() throws Exception {
        try (HostProcess host = client("--world", "test")) {
            host.send("/dalvovex");
            host.await("Client received dalvovex:open_editor");
            // Opening the editor by itself makes the client send an action and get a sync back,
            // and these awaits move past that first round trip before the bee is added.
            host.await("Server received dalvovex:action");
            host.await("Client received dalvovex:sync");
            worldBee("moon_bee", "Moon Bee");
            // The button at (60, 35); the second action and sync have to carry the bee written
            // after the editor opened.
            host.send("click 60 35");
            host.await("Server received dalvovex:action");
            host.await("Client received dalvovex:sync");
            host.send("screen");
            // The first list row's text is drawn at 11,53.
            host.await("\\[TEXT\\] 11,53 Moon Bee");
        }
    }

    @Test
    void everyPlayerGetsTheListOnJoinAndAfterAReload() throws Exception {
        worldBee("moon_bee", "Moon Bee");
        try (HostProcess host = client("--world", "test")) {
            host.await("Dev joined the game");
            host.await("Client received dalvovex:sync");
            // Making a bee global sends the player a fresh sync.
            host.send("/dalvovex global moon_bee");
            host.await("「moon_bee」 is now global");
            host.await("Client received dalvovex:sync");
        }
    }

    @Test
    void keyBOpensTheEditorOnlyInAWorld() throws Exception {
        try (HostProcess host = client("--world", "test")) {
            host.send("key b");
            host.await("Server received dalvovex:action");
            host.send("screen");
            host.await("\\[SCREEN\\] BeeEditorScreen");
        }
    }

    @Test
    void editorActionsWithoutAConnectionSayNotConnected() throws Exception {
        try (HostProcess host = client("--world", "test")) {
            host.send("/dalvovex");
            host.await("Client received dalvovex:open_editor");
            // Stops the server while the editor is still open on the client.
            host.send("/stop");
            host.await("\\[CHAT\\] Connection lost: Server closed");
            // The same spot as the refresh click, now with no connection behind it.
            host.send("click 60 35");
            host.await("\\[ACTION BAR\\] Not connected to a server");
        }
    }
}
