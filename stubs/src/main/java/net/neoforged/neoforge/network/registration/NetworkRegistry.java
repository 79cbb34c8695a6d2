// Stand-in for NeoForge's NetworkRegistry: the registered payloads. A payload is written as its type id
// then its fields through the registered codec; one that is not registered for that direction can't be sent.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import com.mojang.logging.LogUtils;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private record Entry(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec, IPayloadHandler<?> handler) {
    }

    private static final Map<ResourceLocation, Entry> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<ResourceLocation, Entry> TO_SERVER = new ConcurrentHashMap<>();

    private NetworkRegistry() {
    }

    static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toClient) {
        (toClient ? TO_CLIENT : TO_SERVER).put(type.id(), new Entry(codec, handler));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static ByteBuf encode(CustomPacketPayload payload, boolean toClient) {
        ResourceLocation id = payload.type().id();
        Entry entry = (toClient ? TO_CLIENT : TO_SERVER).get(id);
        if (entry == null) {
            throw new UnsupportedOperationException("Payload " + id + " is not registered to be sent to the "
                    + (toClient ? "client" : "server"));
        }
        ByteBuf data = Unpooled.buffer();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(data, RegistryAccess.BUILT_IN);
        buf.writeUtf(id.toString());
        ((StreamCodec) entry.codec()).encode(buf, payload);
        return data;
    }

    /**
     * Decodes a received payload and runs its handler; called on the receiving side's main thread, so work the
     * handler enqueues runs at once, as the game's event loop does for work submitted on its own thread.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void handle(ByteBuf data, boolean toClient, Player player) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(data, RegistryAccess.BUILT_IN);
        ResourceLocation id = ResourceLocation.parse(buf.readUtf());
        Entry entry = (toClient ? TO_CLIENT : TO_SERVER).get(id);
        if (entry == null) {
            throw new IllegalStateException("Received unregistered payload " + id);
        }
        Object payload = entry.codec().decode(buf);
        LogUtils.getLogger().info("{} received {}", toClient ? "Client" : "Server", id);
        ((IPayloadHandler) entry.handler()).handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
    }
}
