// Stand-in for DataFixerUpper's JsonOps: the JSON format.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public JsonElement toJson(JsonElement value) {
        return value;
    }
}
