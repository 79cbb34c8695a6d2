// Stand-in for Minecraft's Bootstrap: fills the built-in registries with the vanilla content.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {
    }

    public static synchronized void bootStrap() {
        if (!done) {
            done = true;
            // Reading a field of each class runs its static registrations.
            Object[] registered = {Blocks.AIR, Items.AIR, DataComponents.CUSTOM_DATA};
        }
    }
}
