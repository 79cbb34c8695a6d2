// Stand-in for Minecraft's Pack: a data pack with an id and a root folder holding data/<ns>/... A fixed-top pack
// (a built-in pack a mod's folder source adds) stays above the others whatever order packs are selected in.
package net.minecraft.server.packs.repository;

import java.net.URL;
import java.nio.file.Path;

public record Pack(String id, Path root, PackSource source, boolean fixedTop) {
    /** A built-in pack served from a classpath folder that holds pack.mcmeta. */
    public static Pack fromClasspath(String id, String folder) {
        URL url = Pack.class.getResource("/" + folder + "/pack.mcmeta");
        if (url == null) {
            throw new IllegalStateException("Missing built-in pack " + folder);
        }
        try {
            return new Pack(id, Path.of(url.toURI()).getParent(), PackSource.BUILT_IN, false);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot open built-in pack " + folder, e);
        }
    }
}
