/*
 * Declares the mod's custom network payloads and registers them with NeoForge. ActionPayload is
 * the single server-bound message, carrying an action name and a data string to
 * DalvoVexNetwork::onAction. SyncPayload, OpenEditorPayload and DetailPayload are client-bound. On
 * a client distribution, their registration is handed to ClientPayloadRegistration. On a dedicated
 * server, they get empty handlers so the server can still send them. Actions supplies the string
 * values that go in ActionPayload's action field.
 */
package com.dalvovex.network;

import com.dalvovex.DalvoVex;
import com.dalvovex.client.ClientPayloadRegistration;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class DalvoVexPayloads {
	private DalvoVexPayloads() {
	}

	/**
	 * Runs when NeoForge fires RegisterPayloadHandlersEvent. Every payload obtained through this
	 * registrar shares the version string "1", so both sides must register with the same value.
	 */
	@SubscribeEvent
	public static void register(RegisterPayloadHandlersEvent event) {
		PayloadRegistrar registrar = event.registrar("1");

		// Registered outside the distribution check, so an integrated server inside a client
		// receives actions as well as a dedicated one.
		registrar.playToServer(ActionPayload.TYPE, ActionPayload.STREAM_CODEC, DalvoVexNetwork::onAction);
		// The check keeps the call into client-side registration from running on a dedicated
		// server.
		if (FMLEnvironment.dist.isClient()) {
			ClientPayloadRegistration.register(registrar);
		} else {
			// Dedicated server only needs the client-bound payloads registered; handlers do nothing here.
			registrar.playToClient(SyncPayload.TYPE, SyncPayload.STREAM_CODEC, (payload, context) -> {
			});
			registrar.playToClient(OpenEditorPayload.TYPE, OpenEditorPayload.STREAM_CODEC, (payload, context) -> {
			});
			registrar.playToClient(DetailPayload.TYPE, DetailPayload.STREAM_CODEC, (payload, context) -> {
			});
		}
	}

	/**
	 * The codec writes action, then data, as UTF-8 strings, and reads them back in that order into
	 * the constructor. Any new field must be added to both the record and the composite call.
	 */
	public record ActionPayload(String action, String data) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<ActionPayload> TYPE = new CustomPacketPayload.Type<>(
				ResourceLocation.fromNamespaceAndPath(DalvoVex.MOD_ID, "action"));
		public static final StreamCodec<RegistryFriendlyByteBuf, ActionPayload> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.STRING_UTF8, ActionPayload::action, ByteBufCodecs.STRING_UTF8, ActionPayload::data,
				ActionPayload::new);

		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Encoded as three string lists followed by one boolean, in record order. Reordering fields
	 * requires changing the codec arguments to match.
	 */
	public record SyncPayload(List<String> bees, List<String> knownBees, List<String> globalBees, boolean canEdit)
			implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<SyncPayload> TYPE = new CustomPacketPayload.Type<>(
				ResourceLocation.fromNamespaceAndPath(DalvoVex.MOD_ID, "sync"));
		public static final StreamCodec<RegistryFriendlyByteBuf, SyncPayload> STREAM_CODEC = StreamCodec.composite(
				ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), SyncPayload::bees,
				ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), SyncPayload::knownBees,
				ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), SyncPayload::globalBees,
				ByteBufCodecs.BOOL, SyncPayload::canEdit, SyncPayload::new);

		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * Has no fields. The unit codec writes no bytes, and decoding always returns the single
	 * instance created here.
	 */
	public record OpenEditorPayload() implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<OpenEditorPayload> TYPE = new CustomPacketPayload.Type<>(
				ResourceLocation.fromNamespaceAndPath(DalvoVex.MOD_ID, "open_editor"));
		public static final StreamCodec<RegistryFriendlyByteBuf, OpenEditorPayload> STREAM_CODEC = StreamCodec
				.unit(new OpenEditorPayload());

		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * The JSON text travels as one UTF-8 string and is not parsed or checked in this class.
	 */
	public record DetailPayload(String json) implements CustomPacketPayload {
		public static final CustomPacketPayload.Type<DetailPayload> TYPE = new CustomPacketPayload.Type<>(
				ResourceLocation.fromNamespaceAndPath(DalvoVex.MOD_ID, "detail"));
		public static final StreamCodec<RegistryFriendlyByteBuf, DetailPayload> STREAM_CODEC = StreamCodec
				.composite(ByteBufCodecs.STRING_UTF8, DetailPayload::json, DetailPayload::new);

		public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
			return TYPE;
		}
	}

	/**
	 * These are plain text values carried in ActionPayload.action. Changing one breaks agreement
	 * with any peer still using the old string.
	 */
	public static final class Actions {
		public static final String REQUEST = "request";
		public static final String SAVE = "save";
		public static final String DELETE = "delete";
		public static final String GIVE = "give";
		public static final String PROMOTE = "promote";
		public static final String DEMOTE = "demote";
		public static final String DETAIL = "detail";

		private Actions() {
		}
	}
}
