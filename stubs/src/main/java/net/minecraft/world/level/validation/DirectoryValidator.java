// Stand-in for Minecraft's DirectoryValidator: refuses pack folders that are symbolic links unless allowed.
package net.minecraft.world.level.validation;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

public class DirectoryValidator {
    private final List<String> allowedLinkTargets;

    public DirectoryValidator(List<String> allowedLinkTargets) {
        this.allowedLinkTargets = allowedLinkTargets;
    }

    public boolean isAllowed(Path folder) {
        // Checks only the folder itself; Minecraft also checks links found inside it.
        if (!Files.isSymbolicLink(folder)) {
            return true;
        }
        try {
            String target = folder.toRealPath().toString();
            return allowedLinkTargets.stream().anyMatch(target::startsWith);
        } catch (Exception e) {
            return false;
        }
    }
}
