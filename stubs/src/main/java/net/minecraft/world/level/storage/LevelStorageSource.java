// Stand-in for Minecraft's LevelStorageSource: reads allowed_symlinks.txt into a DirectoryValidator.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.level.validation.DirectoryValidator;

public class LevelStorageSource {
    public static DirectoryValidator parseValidator(Path allowedSymlinks) {
        try {
            List<String> lines = Files.isRegularFile(allowedSymlinks) ? Files.readAllLines(allowedSymlinks) : List.of();
            // Lines are plain prefixes here; Minecraft also accepts glob and regex lines.
            return new DirectoryValidator(lines.stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).toList());
        } catch (IOException e) {
            return new DirectoryValidator(List.of());
        }
    }
}
