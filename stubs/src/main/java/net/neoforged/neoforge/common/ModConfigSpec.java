// Stand-in for NeoForge's ModConfigSpec: config values with comments, loaded from and saved to a TOML
// file ("key = value" lines under "#comment" lines). A missing or invalid value takes its default.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each line is split at its first '=' with no TOML parsing, so a value with an inline comment or
 * in a TOML form such as 1_000, which NeoForge's TOML reader accepts, counts as invalid here and
 * is replaced by its default.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /** Reads the file, writing it with the defaults (or corrected values) when needed. */
    public synchronized void load(Path file) {
        this.file = file;
        Map<String, String> read = new HashMap<>();
        try {
            if (Files.isRegularFile(file)) {
                for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                    int eq = line.indexOf('=');
                    if (!line.trim().startsWith("#") && eq > 0) {
                        read.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        boolean correct = true;
        for (ConfigValue<?> v : values) {
            correct &= v.load(read.get(v.name));
        }
        if (!correct) {
            save();
        }
    }

    public boolean isLoaded() {
        return file != null;
    }

    public synchronized void save() {
        StringBuilder sb = new StringBuilder();
        for (ConfigValue<?> v : values) {
            v.comments.forEach(c -> sb.append('#').append(c).append('\n'));
            sb.append(v.name).append(" = ").append(v.value).append("\n\n");
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, sb.toString(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> comments = new ArrayList<>();

        public Builder comment(String... lines) {
            comments.addAll(List.of(lines));
            return this;
        }

        /**
         * The key is ignored in this stub, whereas NeoForge keeps it as the translation key its
         * config screen shows for the next defined value.
         */
        public Builder translation(String key) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(name, defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            comments.add("Range: " + min + " ~ " + max);
            return add(new IntValue(name, defaultValue, min, max));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            value.comments = List.copyOf(comments);
            comments.clear();
            values.add(value);
            return value;
        }

        public ModConfigSpec build() {
            ModConfigSpec spec = new ModConfigSpec(List.copyOf(values));
            values.forEach(v -> v.spec = spec);
            return spec;
        }
    }

    public abstract static class ConfigValue<T> {
        final String name;
        final T defaultValue;
        List<String> comments = List.of();
        ModConfigSpec spec;
        T value;

        ConfigValue(String name, T defaultValue) {
            this.name = name;
            this.defaultValue = defaultValue;
        }

        public T get() {
            if (!spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            }
            return value;
        }

        public void set(T newValue) {
            value = newValue;
        }

        /** Takes the text read from the file; false when it was missing or invalid and the default was used. */
        boolean load(String text) {
            T parsed = text == null ? null : parse(text);
            value = parsed == null ? defaultValue : parsed;
            return parsed != null;
        }

        abstract T parse(String text);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String name, boolean defaultValue) {
            super(name, defaultValue);
        }

        @Override
        Boolean parse(String text) {
            return text.equals("true") ? Boolean.TRUE : text.equals("false") ? Boolean.FALSE : null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String name, int defaultValue, int min, int max) {
            super(name, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override
        Integer parse(String text) {
            try {
                int v = Integer.parseInt(text);
                return v >= min && v <= max ? v : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }
}
