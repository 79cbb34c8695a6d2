// Stand-in for Minecraft's ServerGamePacketListenerImpl: a server player's end of its connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Only custom payloads can be sent here; Minecraft's listener sends any packet and builds on a
 * shared common listener class.
 */
public class ServerGamePacketListenerImpl {
    private final Connection connection;

    public ServerGamePacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    public void send(CustomPacketPayload payload) {
        connection.sendToClient(payload);
    }

    public void disconnect(Component reason) {
        connection.disconnect(reason);
    }

    public void sendSystemMessage(Component message, boolean actionBar) {
        connection.sendSystemMessage(message, actionBar);
    }
}
