/*
 * Runs a dedicated server and checks the mod's console diagnostics and its self-test. The tests
 * start these by command, and also at start-up with DALVOVEX_DIAG set to 1, in which case the
 * server has to run the self-test and then stop by itself.
 */
package com.dalvovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Diagnostics and the end-to-end self-test on a dedicated server. */
class SelfTestJobsTest {
    @TempDir
    Path dir;

    @Test
    void diagShowsWhatTheGameHasLoaded() throws Exception {
        try (HostProcess host = HostProcess.server(dir)) {
            host.send("dalvovex diag");
            host.await("Productive Bees: 13\\.7\\.1");
            host.await("Spawn egg items: 1 ");
            host.await("productivebees:spawn_egg_configurable  \\[SpawnEgg\\]");
            host.await("Items with \"egg\" in the id: 4 ");
            host.await("/productivebees subcommands: \\[list\\]");
            host.await("Data component bee_type -> present");
            host.await("Data component bee_name -> missing");
            host.await("Bee types loaded: 7");
            host.await("Sample bee \\(amber\\): \\{id:\"productivebees:amber\",primaryColor:-1662185");
        }
    }

    @Test
    void selfTestPassesEveryStageTwiceInARow() throws Exception {
        try (HostProcess host = HostProcess.server(dir)) {
            // A second run in the same server has to pass as well.
            for (int run = 0; run < 2; run++) {
                host.send("dalvovex selftest");
                // Stages 15, 17 and 60 are checked by their lines. The patterns are regular
                // expressions, so the brackets and parentheses are escaped.
                host.await("15\\) 蜜蜂笼名字: .*笼子显示=\"Bee Cage \\(自检蜜蜂 Self Test Bee\\)\" → 通过 OK");
                host.await("17\\) 琥珀名字: .*显示=\"Amber \\(自检蜜蜂 Self Test Bee\\)\" → 通过 OK");
                host.await("60\\) 恢复后: .*通过 OK");
                host.await("自检结束。");
            }
            // "FAIL" anywhere in the output of either run fails the test.
            assertFalse(host.output().contains("FAIL"), host.output());
        }
    }

    @Test
    void diagModeRunsTheSelfTestAndHalts() throws Exception {
        try (HostProcess host = HostProcess.server(dir, "DALVOVEX_DIAG", "1")) {
            host.await("=== Diagnostics ===");
            host.await("自检结束。");
            host.await("Stopping server");
            // The server has to stop on its own with exit code 0.
            assertEquals(0, host.waitForExit());
            assertTrue(host.output().contains("检测到 DALVOVEX_DIAG"));
        }
    }
}
