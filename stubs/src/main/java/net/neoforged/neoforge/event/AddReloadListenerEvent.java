// Stand-in for NeoForge's AddReloadListenerEvent: mods add listeners run on each data load.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.Event;

public class AddReloadListenerEvent extends Event {
    private final List<ResourceManagerReloadListener> listeners = new ArrayList<>();

    public void addListener(ResourceManagerReloadListener listener) {
        listeners.add(listener);
    }

    public List<ResourceManagerReloadListener> getListeners() {
        return listeners;
    }
}
