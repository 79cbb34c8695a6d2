// Stand-in for Minecraft's ConnectScreen: connecting to a server. The game's servers are not rebuilt here:
// the client joins a stand-in server standing for the address.
package net.minecraft.client.gui.screens;

import java.net.InetAddress;
import java.net.UnknownHostException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final Screen parent;

    private ConnectScreen(Screen parent) {
        super(Component.literal("Connecting to the server..."));
        this.parent = parent;
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean quickPlay, Object transferState) {
        minecraft.setScreen(new ConnectScreen(parent));
        try {
            InetAddress.getByName(address.getHost());
        } catch (UnknownHostException e) {
            // As in the game, an address that does not resolve fails with a disconnect message and joins nothing.
            minecraft.setScreen(parent);
            minecraft.showMessage(Component.literal("Failed to connect to the server: Unknown host"), false);
            return;
        }
        minecraft.connectToServer(address, data);
    }

    @Override
    public void onClose() {
        minecraft.setScreen(parent);
    }
}
