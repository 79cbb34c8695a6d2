// Stand-in for Minecraft's ServerLevel: the overworld as a map of placed blocks, air elsewhere.
package net.minecraft.server.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public boolean isClientSide() {
        return false;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    /**
     * Sends no neighbour or client updates and accepts any position, while Minecraft's returns
     * false outside the build height.
     */
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        if (state.is(Blocks.AIR)) {
            return blocks.remove(pos) != null;
        }
        return blocks.put(pos, state) != state;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }
}
