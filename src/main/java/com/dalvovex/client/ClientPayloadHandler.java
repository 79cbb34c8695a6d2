/*
 * Handles the three server-to-client payloads. Each handler defers its work through enqueueWork so
 * that cache updates and screen changes run on the client main thread.
 */
package com.dalvovex.client;

import com.dalvovex.network.DalvoVexPayloads;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class ClientPayloadHandler {
    private ClientPayloadHandler() {
    }

    public static void onSync(DalvoVexPayloads.SyncPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientBeeCache.update(payload.bees(), payload.knownBees(), payload.globalBees(), payload.canEdit()));
    }

    public static void onOpenEditor(DalvoVexPayloads.OpenEditorPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The refresh is requested before the editor opens. Its answer arrives later through
            // onSync, which runs the change listener the editor can use to rebuild itself.
            ClientBeeCache.requestRefresh();
            Minecraft.getInstance().setScreen(new BeeEditorScreen());
        });
    }

    public static void onDetail(DalvoVexPayloads.DetailPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> ClientBeeCache.applyDetail(payload.json()));
    }
}
