// Stand-in for Minecraft's Connection: the link between one client and its player on a server. Payloads
// are encoded with their registered codec, then decoded and handled on the other side's main thread.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

import java.util.concurrent.Executor;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public class Connection {
    /** The client end: its player, its main thread, and its chat. */
    public interface ClientSide extends Executor {
        Player player();

        void showMessage(Component message, boolean actionBar);

        /** The server closed the connection. */
        void disconnected(Component reason);
    }

    private final ServerPlayer serverPlayer;
    private final ClientSide client;

    public Connection(ServerPlayer serverPlayer, ClientSide client) {
        this.serverPlayer = serverPlayer;
        this.client = client;
    }

    public ServerPlayer serverPlayer() {
        return serverPlayer;
    }

    public void sendToClient(CustomPacketPayload payload) {
        ByteBuf data = NetworkRegistry.encode(payload, true);
        client.execute(() -> NetworkRegistry.handle(data, true, client.player()));
    }

    public void sendToServer(CustomPacketPayload payload) {
        ByteBuf data = NetworkRegistry.encode(payload, false);
        serverPlayer.getServer().execute(() -> NetworkRegistry.handle(data, false, serverPlayer));
    }

    public void disconnect(Component reason) {
        client.execute(() -> client.disconnected(reason));
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        client.execute(() -> client.showMessage(message, actionBar));
    }
}
