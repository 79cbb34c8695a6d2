// Stand-in for Minecraft's LocalPlayer: the client's own player. Its inventory mirrors the server player's.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile, Inventory inventory) {
        super(level, profile, inventory);
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        Minecraft.getInstance().showMessage(message, actionBar);
    }
}
