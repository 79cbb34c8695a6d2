// Stand-in for Minecraft's CompoundTag: named values (numbers, strings, booleans, lists, nested tags).
package net.minecraft.nbt;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public String getString(String key) {
        Object v = values.get(key);
        return v instanceof String s ? s : "";
    }

    public int getInt(String key) {
        Object v = values.get(key);
        return v instanceof Number n ? n.intValue() : 0;
    }

    public float getFloat(String key) {
        Object v = values.get(key);
        return v instanceof Number n ? n.floatValue() : 0f;
    }

    public CompoundTag copy() {
        // This round-trips through JSON, so a long or double value comes back as an int or float,
        // unlike Minecraft's copy, which keeps each tag's type.
        return fromJson(toJson());
    }

    /** JSON form, used to send a tag over the network. */
    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        values.forEach((k, v) -> o.add(k, json(v)));
        return o;
    }

    private static JsonElement json(Object v) {
        if (v instanceof CompoundTag t) {
            return t.toJson();
        }
        if (v instanceof List<?> list) {
            JsonArray a = new JsonArray();
            list.forEach(e -> a.add(json(e)));
            return a;
        }
        if (v instanceof Number n) {
            return new JsonPrimitive(n);
        }
        return v instanceof Boolean b ? new JsonPrimitive(b) : new JsonPrimitive(String.valueOf(v));
    }

    public static CompoundTag fromJson(JsonObject o) {
        CompoundTag tag = new CompoundTag();
        o.entrySet().forEach(e -> tag.values.put(e.getKey(), value(e.getValue())));
        return tag;
    }

    /** A JSON value as a tag value: objects become tags, arrays lists, numbers ints or floats. */
    public static Object value(JsonElement e) {
        if (e.isJsonObject()) {
            return fromJson(e.getAsJsonObject());
        }
        if (e.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            e.getAsJsonArray().forEach(x -> list.add(value(x)));
            return list;
        }
        if (e.isJsonNull()) {
            return "";
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return p.getAsBoolean();
        }
        if (p.isNumber()) {
            double d = p.getAsDouble();
            return d == Math.rint(d) && !p.getAsString().contains(".") ? (Object) p.getAsInt() : (Object) p.getAsFloat();
        }
        return p.getAsString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        values.forEach((k, v) -> {
            if (sb.length() > 1) {
                sb.append(',');
            }
            // Keys are written unquoted whatever their characters; Minecraft's SNBT quotes keys
            // that are not plain identifiers.
            sb.append(k).append(':').append(snbt(v));
        });
        return sb.append('}').toString();
    }

    private static String snbt(Object v) {
        if (v instanceof String s) {
            // Only double quotes are escaped; Minecraft also escapes backslashes and may pick
            // single quotes.
            return '"' + s.replace("\"", "\\\"") + '"';
        }
        if (v instanceof Float f) {
            return f + "f";
        }
        if (v instanceof Boolean b) {
            return b ? "1b" : "0b";
        }
        if (v instanceof List<?> list) {
            StringBuilder sb = new StringBuilder("[");
            for (Object e : list) {
                sb.append(sb.length() > 1 ? "," : "").append(snbt(e));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(v);
    }
}
