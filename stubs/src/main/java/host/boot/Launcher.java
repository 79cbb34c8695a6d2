// Stands in for the mod launcher / FML's Mixin bootstrap: reads the mods' neoforge.mods.toml,
// boots Mixin and starts host.Host through the transforming game class loader.
package host.boot;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {

    /** One {@code [[mods]]} entry of a neoforge.mods.toml. */
    public record ModEntry(String modId, String version) {
    }

    private static List<ModEntry> mods = List.of();
    private static List<String> mixinConfigs = List.of();
    private static String side;

    private Launcher() {
    }

    /** Every {@code [[mods]]} entry found on the classpath. */
    public static List<ModEntry> mods() {
        return mods;
    }

    /** Every {@code [[mixins]]} config named on the classpath. */
    public static List<String> mixinConfigs() {
        return mixinConfigs;
    }

    /** "CLIENT" or "SERVER". */
    public static String side() {
        return side;
    }

    public static void main(String[] args) {
        try {
            if (args.length == 0 || !(args[0].equals("server") || args[0].equals("client"))) {
                throw new IllegalArgumentException("first argument must be \"server\" or \"client\"");
            }
            side = args[0].toUpperCase(Locale.ROOT);
            readModsTomls();

            GameClassLoader loader = new GameClassLoader();
            MixinService.gameLoader = loader;
            MixinBootstrap.init();
            for (String config : mixinConfigs) {
                if (loader.getResource(config) == null) {
                    throw new IllegalStateException("mixin config not found: " + config);
                }
                Mixins.addConfiguration(config);
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.valueOf(side));

            Thread.currentThread().setContextClassLoader(loader);
            Class.forName("host.Host", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (Throwable t) {
            Throwable cause = t instanceof InvocationTargetException && t.getCause() != null ? t.getCause() : t;
            System.err.println("[host] launch failed: " + cause);
            cause.printStackTrace();
            System.exit(1);
        }
    }

    /** Tiny reader for the few neoforge.mods.toml keys the host needs. */
    private static void readModsTomls() throws IOException {
        List<ModEntry> foundMods = new ArrayList<>();
        List<String> foundConfigs = new ArrayList<>();
        for (URL url : Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            String table = "";
            Map<String, String> values = null;
            String closeMultiline = null;
            try (BufferedReader in = new BufferedReader(new InputStreamReader(url.openStream(), StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) {
                    line = line.trim();
                    if (closeMultiline != null) {
                        if (line.contains(closeMultiline)) {
                            closeMultiline = null;
                        }
                    } else if (line.startsWith("[")) {
                        addTable(table, values, foundMods, foundConfigs);
                        // Brackets and spaces are stripped from headers, so [[mods]] gives mods.
                        // Entries before the first header are dropped, which a TOML parser would
                        // keep.
                        table = line.substring(0, line.lastIndexOf(']') + 1).replaceAll("[\\[\\]\\s]", "");
                        values = new HashMap<>();
                    } else if (line.contains("=") && !line.startsWith("#")) {
                        String key = line.substring(0, line.indexOf('=')).trim();
                        String value = line.substring(line.indexOf('=') + 1).trim();
                        if ((value.startsWith("'''") || value.startsWith("\"\"\""))
                                && value.indexOf(value.substring(0, 3), 3) < 0) {
                            closeMultiline = value.substring(0, 3);
                        } else if (values != null && (value.startsWith("\"") || value.startsWith("'"))) {
                            // Only single-line quoted strings are kept, cut at the next matching
                            // quote with no escape handling. Multi-line strings, numbers, booleans
                            // and arrays are dropped, where a TOML parser reads them all.
                            values.put(key, value.substring(1, value.indexOf(value.charAt(0), 1)));
                        }
                    }
                }
            }
            addTable(table, values, foundMods, foundConfigs);
        }
        mods = List.copyOf(foundMods);
        mixinConfigs = List.copyOf(foundConfigs);
    }

    private static void addTable(String table, Map<String, String> values, List<ModEntry> mods, List<String> configs) {
        if (table.equals("mods")) {
            // A version written as ${file.jarVersion} is kept literally here, whereas FML fills it
            // in from the jar manifest.
            mods.add(new ModEntry(values.get("modId"), values.get("version")));
        } else if (table.equals("mixins") && values.get("config") != null) {
            configs.add(values.get("config"));
        }
    }
}
