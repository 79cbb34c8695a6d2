/*
 * Registers the three play-phase server-to-client payloads with their types and stream codecs, and
 * links each one to a ClientPayloadHandler method. register must receive the registrar during
 * payload registration so the client can decode these packets.
 */
package com.dalvovex.client;

import com.dalvovex.network.DalvoVexPayloads;

import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** 客户端收包处理器注册。 */
public final class ClientPayloadRegistration {
    private ClientPayloadRegistration() {
    }

    public static void register(PayloadRegistrar registrar) {
        registrar.playToClient(DalvoVexPayloads.SyncPayload.TYPE, DalvoVexPayloads.SyncPayload.STREAM_CODEC, ClientPayloadHandler::onSync);
        registrar.playToClient(DalvoVexPayloads.OpenEditorPayload.TYPE, DalvoVexPayloads.OpenEditorPayload.STREAM_CODEC, ClientPayloadHandler::onOpenEditor);
        registrar.playToClient(DalvoVexPayloads.DetailPayload.TYPE, DalvoVexPayloads.DetailPayload.STREAM_CODEC, ClientPayloadHandler::onDetail);
    }
}
