// Stand-in for Minecraft's ServerPlayer: a player on the server, linked to its client by a connection.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ServerPlayer extends Player {
    private final MinecraftServer server;
    private final int permissionLevel;
    public ServerGamePacketListenerImpl connection;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(server.overworld(), profile, new net.minecraft.world.entity.player.Inventory());
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (connection != null) {
            connection.sendSystemMessage(message, actionBar);
        }
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    /** Throws the stack out in front of the player (the level keeps no entities: the drop is logged). */
    public void drop(ItemStack stack, boolean traceItem) {
        LogUtils.getLogger().info("{} dropped {}", getGameProfile().getName(), stack);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(server, this, permissionLevel);
    }
}
