// Stand-in for DataFixerUpper's MapCodec: decodes a value from the fields of one object.
package com.mojang.serialization;

import com.google.gson.JsonObject;

import java.util.function.Function;

public final class MapCodec<A> {
    private final Codec<A> codec;

    private MapCodec(Codec<A> codec) {
        this.codec = codec;
    }

    /** A map codec from a reader of the object's fields. */
    public static <A> MapCodec<A> ofJson(Function<JsonObject, A> reader) {
        return new MapCodec<>(Codec.ofJson(json -> reader.apply(json.getAsJsonObject())));
    }

    public Codec<A> codec() {
        return codec;
    }
}
