/*
 * Starts the client with DALVOVEX_DIAG four times in one temporary game directory and reads the
 * self-test's report lines. The first run must exit with code 0, print no FAIL and leave seven
 * screenshots. The later runs add a global bee and a test world, then a world that does not exist
 * and an address that does not resolve, then a join to localhost:25570, and each of them is
 * checked only up to the self-test's end line.
 */
package com.dalvovex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The client self-test (DALVOVEX_DIAG on a client), with its world and join checks. */
class ClientSelfTestJobTest {
    @TempDir
    Path dir;

    @Test
    void clientSelfTestRunsItsScheduleAndStops() throws Exception {
        try (HostProcess host = new HostProcess(dir, HostProcess.envOf("DALVOVEX_DIAG", "1"), "client")) {
            host.await("蜜蜂笼显示（NBT 里是原始键的老笼子）: \"Bee Cage \\(自检蜜蜂 Self Test Bee\\)\" → 通过 OK");
            host.await("客户端自检结束，关闭游戏");
            assertEquals(0, host.waitForExit());
            assertFalse(host.output().contains("FAIL"), host.output());
        }
        try (var shots = Files.list(dir.resolve("screenshots"))) {
            // Counted straight after the first run, so only that run's captures are included.
            assertEquals(7, shots.count());
        }
        // The global bees folder under config; the world check that follows expects exactly this
        // one bee to be active.
        ServerJobsTest.write(dir.resolve("config/dalvovex-global/bees/sun_bee.json"), "{\"id\": \"sun_bee\"}");
        Files.createDirectories(dir.resolve("saves/test"));
        try (HostProcess host = new HostProcess(dir, HostProcess.envOf("DALVOVEX_DIAG", "1", "DALVOVEX_TESTWORLD", "test"), "client")) {
            host.await("单人存档全局蜜蜂检查：1/1 只生效 → 通过 OK");
            host.await("单人存档覆盖检查：productivebees:iron 颜色 #D8D8D8 → #0F9D58 （期望 #0F9D58）→ 通过 OK");
            host.await("客户端自检结束");
        }
        // A world that is not there and an address that does not resolve both fail, and the self-test goes on.
        try (HostProcess host = new HostProcess(dir, HostProcess.envOf("DALVOVEX_DIAG", "1", "DALVOVEX_TESTWORLD", "nosuch",
                "DALVOVEX_JOIN", "localhost:notaport"), "client")) {
            host.await("打开存档 nosuch 失败");
            host.await("客户端自检结束");
            // After the world fails to open, the entered-world line must not appear.
            assertFalse(host.output().contains("已进入世界"), host.output());
        }
        try (HostProcess host = new HostProcess(dir, HostProcess.envOf("DALVOVEX_DIAG", "1", "DALVOVEX_JOIN", "localhost:25570"), "client")) {
            host.await("Connecting to localhost, 25570");
            host.await("已进入世界（联机通道握手成功）：player=Dev");
            host.await("客户端自检结束");
        }
    }
}
