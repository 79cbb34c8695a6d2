// Stand-in for Minecraft's RegistryAccess: the server's view of its registries (here the built-in ones).
package net.minecraft.core;

public interface RegistryAccess {
    RegistryAccess BUILT_IN = new RegistryAccess() {
    };
}
