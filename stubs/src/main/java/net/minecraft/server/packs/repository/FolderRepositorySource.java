// Stand-in for Minecraft's FolderRepositorySource: each sub-folder with a pack.mcmeta is pack "file/<folder>".
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Consumer;
import java.util.stream.Stream;

import net.minecraft.server.packs.PackType;
import net.minecraft.world.level.validation.DirectoryValidator;

public class FolderRepositorySource implements RepositorySource {
    private final Path folder;
    private final PackSource source;
    private final DirectoryValidator validator;

    public FolderRepositorySource(Path folder, PackType type, PackSource source, DirectoryValidator validator) {
        this.folder = folder;
        this.source = source;
        this.validator = validator;
    }

    /**
     * Zip packs are skipped and the pack type is ignored, while Minecraft's source also loads .zip
     * files.
     */
    @Override
    public void loadPacks(Consumer<Pack> onLoad) {
        if (!Files.isDirectory(folder)) {
            return;
        }
        try (Stream<Path> dirs = Files.list(folder)) {
            dirs.filter(p -> Files.isRegularFile(p.resolve("pack.mcmeta")) && validator.isAllowed(p)).sorted()
                    .forEach(p -> onLoad.accept(new Pack("file/" + p.getFileName(), p, source, source == PackSource.BUILT_IN)));
        } catch (IOException e) {
            // Minecraft's source logs a warning here and carries on instead of throwing.
            throw new IllegalStateException("Cannot list packs in " + folder, e);
        }
    }
}
