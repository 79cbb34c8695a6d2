// Stand-in for DataFixerUpper's DynamicOps: a data format codecs read. Only JSON is supported here.
package com.mojang.serialization;

import com.google.gson.JsonElement;

public interface DynamicOps<T> {
    /** The value as JSON, the one format the stand-in codecs read. */
    JsonElement toJson(T value);
}
