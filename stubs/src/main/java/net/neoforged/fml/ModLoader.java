// Stand-in for FML's mod loader: finds the @Mod classes on the classpath, builds each mod's container (the
// version from its neoforge.mods.toml, or the host's own table for the stand-in mods), constructs the common
// entry class then the one for this side, loads the configs they registered, and posts events to mod buses.
package net.neoforged.fml;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.slf4j.Logger;

public final class ModLoader {
    private static final Logger LOGGER = LogUtils.getLogger();
    /** Versions of the mods the host stands in for (they have no mods.toml of their own here). */
    private static final Map<String, String> HOST_MODS = Map.of(
            "minecraft", "1.21.1",
            "neoforge", "21.1.77",
            "productivebees", "13.7.1");

    private record Entry(String className, String modId, List<Dist> dists) {
    }

    private ModLoader() {
    }

    /** Loads every mod for this side; toml lists each [[mods]] entry as {modId, version}. */
    public static void loadMods(Dist dist, List<String[]> toml) throws ReflectiveOperationException {
        List<Entry> entries = scan();
        Map<String, String> versions = new java.util.HashMap<>(HOST_MODS);
        toml.forEach(t -> versions.put(t[0], t[1]));
        java.util.function.Function<String, ModContainer> newContainer = id -> new ModContainer(id, versions.getOrDefault(id, "0"));
        Map<String, ModContainer> containers = new LinkedHashMap<>();
        for (String id : List.of("minecraft", "neoforge")) {
            containers.put(id, newContainer.apply(id));
        }
        entries.sort(Comparator.comparing((Entry e) -> !HOST_MODS.containsKey(e.modId)).thenComparing(e -> e.dists.size() == 1));
        for (Entry e : entries) {
            containers.computeIfAbsent(e.modId, newContainer);
        }
        containers.values().forEach(ModList.get()::add);
        LOGGER.info("Loading {} mods: {}", containers.size(), containers.values().stream()
                .map(c -> c.getModId() + " " + c.getModInfo().getVersion()).toList());
        for (Entry e : entries) {
            if (!e.dists.contains(dist)) {
                continue;
            }
            ModContainer container = containers.get(e.modId);
            Class<?> type = Class.forName(e.className, true, Thread.currentThread().getContextClassLoader());
            // Requires exactly this constructor; FML also accepts others, such as one with no
            // arguments or one taking a Dist.
            Constructor<?> constructor = type.getConstructor(IEventBus.class, ModContainer.class);
            constructor.newInstance(container.getEventBus(), container);
        }
        for (ModContainer container : containers.values()) {
            for (ModConfig config : container.getConfigs()) {
                config.spec().load(FMLPaths.CONFIGDIR.get().resolve(config.fileName()));
            }
        }
    }

    public static <T extends Event> T postEvent(T event) {
        // Goes in ModList insertion order; NeoForge follows the dependency-sorted mod order.
        for (ModContainer container : ModList.get().getMods()) {
            container.getEventBus().post(event);
        }
        return event;
    }

    /** The @Mod classes in the classpath's folders, read with ASM so that nothing is loaded yet. */
    private static List<Entry> scan() {
        List<Entry> out = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
            Path root = Path.of(entry);
            // Jars on the classpath are skipped here; FML also finds mods inside jars.
            if (!Files.isDirectory(root)) {
                continue;
            }
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : files.filter(p -> p.toString().endsWith(".class")).toList()) {
                    try (InputStream in = Files.newInputStream(file)) {
                        Entry found = readMod(new ClassReader(in));
                        if (found != null) {
                            out.add(found);
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + root, e);
            }
        }
        return out;
    }

    private static Entry readMod(ClassReader reader) {
        String[] modId = new String[1];
        List<Dist> dists = new ArrayList<>();
        reader.accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                if (!descriptor.equals("Lnet/neoforged/fml/common/Mod;")) {
                    return null;
                }
                return new AnnotationVisitor(Opcodes.ASM9) {
                    @Override
                    public void visit(String name, Object value) {
                        modId[0] = (String) value;
                    }

                    @Override
                    public AnnotationVisitor visitArray(String name) {
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visitEnum(String n, String descriptor, String value) {
                                dists.add(Dist.valueOf(value));
                            }
                        };
                    }
                };
            }
        }, ClassReader.SKIP_CODE);
        if (modId[0] == null) {
            return null;
        }
        return new Entry(reader.getClassName().replace('/', '.'), modId[0], dists.isEmpty() ? List.of(Dist.values()) : dists);
    }
}
