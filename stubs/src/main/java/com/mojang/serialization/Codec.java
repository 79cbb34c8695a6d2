// Stand-in for DataFixerUpper's Codec: decodes a value from a data format (JSON here).
package com.mojang.serialization;

import com.google.gson.JsonElement;

import java.util.function.Function;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** A codec from a JSON reader; a thrown exception becomes an error result. */
    static <A> Codec<A> ofJson(Function<JsonElement, A> reader) {
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                try {
                    return DataResult.success(reader.apply(ops.toJson(input)));
                } catch (RuntimeException e) {
                    return DataResult.error(e.getClass().getSimpleName() + ": " + e.getMessage());
                }
            }
        };
    }
}
