/*
 * Runs the game host as a separate JVM through host.boot.Launcher on the test classpath, writes
 * commands to its standard input and collects its merged stdout and stderr lines on a daemon
 * thread. await scans forward from a shared cursor, so each call uses up lines and successive
 * awaits must match in output order. screen, click and fill build on await: they print the screen
 * dump and parse its widget lines. close asks the process to stop and kills it if it is still
 * running 20 seconds later.
 */
package com.dalvovex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in host run as users run it: a separate JVM started through host.boot.Launcher, driven by
 * console lines and read through its output.
 */
final class HostProcess implements AutoCloseable {
    private final Process process;
    private final PrintWriter console;
    /**
     * The reader thread appends to this list and notifies under its monitor, and await waits on
     * the same monitor.
     */
    private final List<String> lines = new ArrayList<>();
    /**
     * Index of the first line not yet used up by await.
     */
    private int cursor;

    HostProcess(Path gameDir, Map<String, String> env, String... args) throws IOException {
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "host.boot.Launcher"));
        command.addAll(List.of(args));
        // --dir comes after the mode arguments and points the host at the test's temporary game
        // directory.
        command.addAll(List.of("--dir", gameDir.toString()));
        ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true);
        // Removes any inherited DALVOVEX_DIAG, so only tests that pass it themselves run the
        // self-test.
        builder.environment().remove("DALVOVEX_DIAG");
        builder.environment().putAll(env);
        process = builder.start();
        // Autoflush sends each println to the host at once.
        console = new PrintWriter(process.getOutputStream(), true, StandardCharsets.UTF_8);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    synchronized (lines) {
                        lines.add(line);
                        lines.notifyAll();
                    }
                }
            } catch (IOException ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    static HostProcess server(Path gameDir, String... env) throws IOException {
        return new HostProcess(gameDir, envOf(env), "server");
    }

    static Map<String, String> envOf(String... pairs) {
        java.util.HashMap<String, String> env = new java.util.HashMap<>();
        // Arguments are read as key, value pairs, and an odd trailing key is dropped: (a, 1, b)
        // gives {a=1}.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            env.put(pairs[i], pairs[i + 1]);
        }
        return env;
    }

    void send(String line) {
        console.println(line);
    }

    /** The next output line (after the last one awaited) that contains a match of the pattern. */
    String await(String regex) {
        Pattern pattern = Pattern.compile(regex);
        // One 30-second deadline covers the whole wait.
        long end = System.currentTimeMillis() + 30_000;
        synchronized (lines) {
            while (true) {
                for (; cursor < lines.size(); cursor++) {
                    if (pattern.matcher(lines.get(cursor)).find()) {
                        // The post-increment moves the cursor past the match, so the same line
                        // cannot satisfy the next await.
                        return lines.get(cursor++);
                    }
                }
                long left = end - System.currentTimeMillis();
                // Fails at the deadline, or earlier once the process has exited and all of its
                // lines have been scanned.
                if (left <= 0 || (!process.isAlive() && cursor >= lines.size())) {
                    throw new AssertionError("No line matching /" + regex + "/ in:\n" + String.join("\n", lines));
                }
                try {
                    // Waits at most 200 ms, so the deadline and the process state are checked
                    // again even when no output arrives.
                    lines.wait(Math.min(left, 200));
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    /** The client's open screen as the `screen` command prints it, from its header to its end line. */
    String screen() {
        send("screen");
        await("^\\[SCREEN\\] ");
        // The header's index, since await left the cursor just after it.
        int start = cursor - 1;
        await("^\\[SCREEN END\\]$");
        synchronized (lines) {
            // Runs from the header through the end line, as the cursor now sits just past that end
            // line.
            return String.join("\n", lines.subList(start, cursor));
        }
    }

    /** Clicks the middle of the visible, active widget showing this text. */
    void click(String label) {
        String screen = screen();
        // Widget lines give x,y and then width x height; only visible, active widgets match.
        Matcher m = Pattern.compile("\\[WIDGET\\] \\w+ \"" + Pattern.quote(label)
                + "\" at (\\d+),(\\d+) (\\d+)x(\\d+) visible=true active=true").matcher(screen);
        if (!m.find()) {
            throw new AssertionError("No active widget \"" + label + "\" in:\n" + screen);
        }
        // Clicks the centre: a widget at 9,27 sized 36x16 is clicked at 27,35.
        send("click " + (Integer.parseInt(m.group(1)) + Integer.parseInt(m.group(3)) / 2) + " "
                + (Integer.parseInt(m.group(2)) + Integer.parseInt(m.group(4)) / 2));
    }

    /** Clicks the edit box with this label, clears it and types the text. */
    void fill(String label, String text) {
        String screen = screen();
        Matcher m = Pattern.compile("\\[WIDGET\\] EditBox \"" + Pattern.quote(label) + "\" .* value=\"(.*)\"").matcher(screen);
        if (!m.find()) {
            throw new AssertionError("No edit box \"" + label + "\" in:\n" + screen);
        }
        click(label);
        // Sends one backspace per code point of the current value, so a character outside the
        // basic plane is cleared with a single key.
        m.group(1).codePoints().forEach(c -> send("key backspace"));
        send("type " + text);
    }

    /** Every output line so far. */
    String output() {
        synchronized (lines) {
            return String.join("\n", lines);
        }
    }

    int waitForExit() throws InterruptedException {
        // Gives a host that is expected to quit on its own 60 seconds.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            throw new AssertionError("The host did not stop:\n" + output());
        }
        return process.exitValue();
    }

    @Override
    public void close() throws InterruptedException {
        if (process.isAlive()) {
            // Sends both stop and quit; if the process is still running 20 seconds later, it is
            // killed.
            send("stop");
            send("quit");
            if (!process.waitFor(20, TimeUnit.SECONDS)) {
                process.destroyForcibly();
            }
        }
    }
}
