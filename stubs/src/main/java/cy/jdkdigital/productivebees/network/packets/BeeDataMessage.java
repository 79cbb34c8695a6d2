// Stand-in for Productive Bees' BeeDataMessage: the loaded bee types, sent to every client.
package cy.jdkdigital.productivebees.network.packets;

import com.google.gson.JsonParser;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record BeeDataMessage(Map<ResourceLocation, CompoundTag> data) implements CustomPacketPayload {
    public static final Type<BeeDataMessage> TYPE = new Type<>(ResourceLocation.parse("productivebees:bee_data"));
    public static final StreamCodec<FriendlyByteBuf, BeeDataMessage> STREAM_CODEC = StreamCodec.of((buf, message) -> {
        buf.writeVarInt(message.data.size());
        message.data.forEach((id, tag) -> {
            buf.writeUtf(id.toString());
            buf.writeUtf(tag.toJson().toString());
        });
    }, buf -> {
        Map<ResourceLocation, CompoundTag> data = new LinkedHashMap<>();
        for (int i = buf.readVarInt(); i > 0; i--) {
            data.put(ResourceLocation.parse(buf.readUtf()), CompoundTag.fromJson(JsonParser.parseString(buf.readUtf()).getAsJsonObject()));
        }
        return new BeeDataMessage(data);
    });

    @Override
    public Type<BeeDataMessage> type() {
        return TYPE;
    }
}
