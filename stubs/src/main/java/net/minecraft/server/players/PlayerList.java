// Stand-in for Minecraft's PlayerList: the players on a server.
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.OnDatapackSyncEvent;

public class PlayerList {
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public List<ServerPlayer> getPlayers() {
        return players;
    }

    /** A player joins: the data sync event goes out for that player. */
    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, player));
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
    }

    /** After a data reload: the sync event goes out for every player. */
    public void reloadResources() {
        NeoForge.EVENT_BUS.post(new OnDatapackSyncEvent(this, null));
    }
}
