/*
 * Starts dedicated servers through HostProcess in a temporary directory and checks what the mod
 * writes to disk and prints to the console. Each test first writes source JSON with write():
 * global bees and overrides under config/dalvovex-global, and world bees under
 * data/dalvovex/dalvovex/bees in a world's dalvovex pack. It then starts a server, waits for log
 * lines and sends console commands. Most tests check the generated files in the global pack and
 * the world pack only after the server has closed.
 */
package com.dalvovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of a dedicated server: loading, start-up sync, the global pack and the console commands. */
class ServerJobsTest {
    @TempDir
    Path dir;

    /**
     * Creates any missing parent folders first, so callers can write deep into a pack that does
     * not exist yet. An existing file is overwritten.
     */
    static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    Path globalPack() {
        return dir.resolve("config/dalvovex-global/datapacks/dalvovex-global");
    }

    /**
     * Server worlds sit directly under dir, so worldPack("world") is dir/world/datapacks/dalvovex.
     */
    Path worldPack(String world) {
        return dir.resolve(world).resolve("datapacks/dalvovex");
    }

    /**
     * The id is inserted without escaping, so it must not contain a quote or a backslash. The
     * displayName simply repeats the id.
     */
    static String bee(String id) {
        return "{\"id\": \"" + id + "\", \"displayName\": \"" + id + "\"}";
    }

    @Test
    void loadsTheModAndReadsItsConfigBack() throws Exception {
        Path config = dir.resolve("config/dalvovex-common.toml");
        try (HostProcess host = HostProcess.server(dir)) {
            host.await("已连接 Productive Bees 13\\.7\\.1");
            host.await("Done! Level");
        }
        // Read after the server has closed, the file holds the defaults: editing is not open to
        // everyone, and the limit is 200 custom bees.
        String defaults = Files.readString(config);
        assertTrue(defaults.contains("allow_everyone_to_edit = false") && defaults.contains("max_custom_bees = 200"), defaults);
    }

    @Test
    void quarantinesBrokenFilesOfTheGlobalPack() throws Exception {
        Path beeTypes = globalPack().resolve("data/productivebees/productivebees");
        // Two of the three files are bad: broken is not JSON, and iron's colour has only two hex
        // digits. Gold's six-digit colour is valid, so the log reports 2.
        write(beeTypes.resolve("broken.json"), "{ not json");
        write(beeTypes.resolve("iron.json"), "{\"primaryColor\": \"#12\"}");
        write(beeTypes.resolve("gold.json"), "{\"primaryColor\": \"#123456\"}");
        try (HostProcess host = HostProcess.server(dir)) {
            host.await("已隔离 2 个有问题的覆盖文件");
        }
        // The quarantine mirrors each file's path below data/ in the global pack.
        Path quarantine = dir.resolve("config/dalvovex-global/quarantine/productivebees/productivebees");
        assertTrue(Files.isRegularFile(quarantine.resolve("broken.json")));
        assertTrue(Files.isRegularFile(quarantine.resolve("iron.json")));
        assertTrue(Files.isRegularFile(beeTypes.resolve("gold.json")));
    }

    @Test
    void globalBeesLoadInEveryWorld() throws Exception {
        write(dir.resolve("config/dalvovex-global/bees/sun_bee.json"), bee("sun_bee"));
        // The same global bee must appear in two separate worlds, each started on its own.
        for (String world : new String[] {"first", "second"}) {
            try (HostProcess host = new HostProcess(dir, HostProcess.envOf(), "server", "--world", world)) {
                host.await("Done! Level");
                if (world.equals("first")) {
                    host.await("Loaded \\d+ recipes");
                }
                host.send("productivebees list");
                host.await("^dalvovex:sun_bee$");
            }
        }
        // The global pack is a real datapack with a pack.mcmeta, and the global bee is generated
        // into it under the dalvovex namespace.
        assertTrue(Files.isRegularFile(globalPack().resolve("pack.mcmeta")));
        assertTrue(Files.isRegularFile(globalPack().resolve("data/dalvovex/productivebees/sun_bee.json")));
    }

    @Test
    void startUpSyncWritesFilesPrunesCopiesAndReloadsOnlyOnChange() throws Exception {
        write(worldPack("world").resolve("data/dalvovex/dalvovex/bees/moon_bee.json"), bee("moon_bee"));
        write(dir.resolve("config/dalvovex-global/bees/sun_bee.json"), bee("sun_bee"));
        // An older world copy of the global bee, with its own colour and flower.
        write(worldPack("world").resolve("data/dalvovex/dalvovex/bees/sun_bee.json"), "{\"id\": \"sun_bee\", \"primaryColor\": \"#000001\","
                + " \"flower\": {\"kind\": \"BLOCK\", \"id\": \"minecraft:allium\"}}");
        // The first start finds changed pack content and reloads, after which moon_bee is listed.
        try (HostProcess host = HostProcess.server(dir)) {
            host.await("数据包内容有更新，正在重载");
            host.await("Loaded .* recipes from packs .*file/dalvovex");
            host.send("productivebees list");
            host.await("^dalvovex:moon_bee$");
        }
        Path data = worldPack("world").resolve("data/dalvovex");
        // Each world bee gets a bee type plus a bee_produce and a centrifuge recipe.
        for (String file : new String[] {"productivebees/moon_bee.json", "recipe/bee_produce/moon_bee.json", "recipe/centrifuge/moon_bee.json"}) {
            assertTrue(Files.isRegularFile(data.resolve(file)), file);
        }
        // The world copy of the global bee is removed. None of its colour or flower may reach the
        // global source, the global pack or the world's flowers tag, and (?s) lets the pattern
        // match across lines.
        assertFalse(Files.exists(data.resolve("dalvovex/bees/sun_bee.json")));
        for (Path file : new Path[] {dir.resolve("config/dalvovex-global/bees/sun_bee.json"),
                globalPack().resolve("data/dalvovex/productivebees/sun_bee.json"), worldPack("world").resolve("data/minecraft/tags/block/flowers.json")}) {
            assertFalse(Files.readString(file).matches("(?s).*(#000001|allium).*"), file.toString());
        }
        // Nothing has changed since the last start, so this start must not reload.
        try (HostProcess host = HostProcess.server(dir)) {
            host.await("Done! Level");
            host.send("productivebees list");
            host.await("^dalvovex:sun_bee$");
            assertFalse(host.output().contains("正在重载"), host.output());
        }
    }

    @Test
    void openingTheEditorFromTheConsoleFails() throws Exception {
        try (HostProcess host = HostProcess.server(dir)) {
            // There is no player on the console to open the editor for.
            host.send("dalvovex open");
            host.await("A player is required to run this command here");
        }
    }

    @Test
    void filesListsTheWorldPack() throws Exception {
        write(worldPack("world").resolve("data/dalvovex/dalvovex/bees/moon_bee.json"), bee("moon_bee"));
        try (HostProcess host = HostProcess.server(dir)) {
            host.send("dalvovex files");
            // The pattern is anchored, so the line must be exactly the prefix, three spaces of
            // indent and the generated path.
            host.await("^\\[DalvoVex\\]    data/dalvovex/productivebees/moon_bee.json$");
        }
    }

    @Test
    void recoverRestoresEveryOverride() throws Exception {
        try (HostProcess host = HostProcess.server(dir)) {
            // With no overrides stored, recover only reports that there is nothing to restore.
            host.send("dalvovex recover");
            host.await("There are no overrides to restore");
        }
        write(dir.resolve("config/dalvovex-global/overrides/productivebees_iron.json"),
                "{\"id\": \"productivebees:iron\", \"displayName\": \"\", \"primaryColor\": \"#123456\","
                        + " \"override\": true, \"target\": \"productivebees:iron\"}");
        Path ironOverride = globalPack().resolve("data/productivebees/productivebees/iron.json");
        // Start-up turns the stored override into the pack's iron type file and reloads.
        try (HostProcess host = HostProcess.server(dir)) {
            host.await("数据包内容有更新，正在重载");
            assertTrue(Files.readString(ironOverride).contains("#123456"));
            host.send("dalvovex recover");
            host.await("Restore productivebees:iron OK");
            host.await("Reload finished");
        }
        // Recover deleted both the pack file and the stored override.
        assertFalse(Files.exists(ironOverride));
        assertFalse(Files.exists(dir.resolve("config/dalvovex-global/overrides/productivebees_iron.json")));
    }

    @Test
    void globalCommandsListAndPromote() throws Exception {
        write(worldPack("world").resolve("data/dalvovex/dalvovex/bees/moon_bee.json"), bee("moon_bee"));
        write(worldPack("world").resolve("data/dalvovex/dalvovex/bees/star_bee.json"), bee("star_bee"));
        try (HostProcess host = HostProcess.server(dir)) {
            host.send("dalvovex global");
            host.await("Usage: /dalvovex global");
            host.send("dalvovex global list");
            host.await("Global bees: \\[\\]");
            host.await("Bees in this world: \\[moon_bee, star_bee\\]");
            // An id that matches no world bee is refused.
            host.send("dalvovex global no_such_bee");
            host.await("Could not make it global: ");
            host.send("dalvovex global moon_bee");
            host.await("「moon_bee」 is now global");
            // moon_bee is already global, so all moves only star_bee, which gives the count of 1.
            host.send("dalvovex global all");
            host.await("Moved 1 bee\\(s\\)");
            host.send("dalvovex global list");
            host.await("Global bees: \\[moon_bee, star_bee\\]");
        }
        // The two promoted bees end up as two files in the global bee folder.
        assertEquals(2, Files.list(dir.resolve("config/dalvovex-global/bees")).count());
    }
}
