/*
 * Converts between JSON and objects with Gson, and reads JsonElement values with fallback values
 * instead of exceptions. Parsing registers a custom deserializer for DidianDraftModel.
 * Serialization writes null strings as empty strings through StringTypeAdapter. The getters return
 * false, 0 or an empty string when a value has the wrong shape.
 */
package com.solmedex.omsdk.net;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.solmedex.omsdk.models.draft.DidianDraftModel;
import com.solmedex.omsdk.models.draft.DidianDraftModelDeserializer;
import com.solmedex.omsdk.utils.LogUtil;

import java.io.IOException;

public class JsonUtils {
    public static <T> T fromJson(String jsonStr, Class<T> cls) {
        // A new Gson is built on each call. Gson yields null for an empty or null input string;
        // that null is logged as a warning and returned to the caller.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(DidianDraftModel.class, new DidianDraftModelDeserializer());
        T t = builder.create().fromJson(jsonStr, cls);
        if (t == null) {
            LogUtil.w("instance==null: jsonStr=" + jsonStr);
        }
        return t;
    }

    public static String toJson(Object object) {
        // serializeNulls makes StringTypeAdapter write a null String field as "" instead of
        // dropping it, so a null name becomes "name":"". Other null fields stay JSON null.
        // disableHtmlEscaping keeps characters such as < and = literal.
        return new GsonBuilder().serializeNulls().registerTypeAdapterFactory(new JsonUtils.StringAdapterFactory()).disableHtmlEscaping().create().
                toJson(object);
    }

    public static class StringAdapterFactory<T> implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Returning null for any non-String type lets Gson fall back to its other adapters.
            Class<T> rawType = (Class<T>) type.getRawType();
            if (rawType != String.class) {
                return null;
            }
            return (TypeAdapter<T>) new StringTypeAdapter();
        }
    }

    public static class StringTypeAdapter extends TypeAdapter<String> {

        @Override
        public void write(JsonWriter writer, String value) throws IOException {
            writeString(writer, value);
        }

        @Override
        public String read(JsonReader reader) throws IOException {
            return readString(reader);
        }

        public void writeString(JsonWriter writer, String value) throws IOException {
            if (value == null) {
                // Writes an empty string only when the writer serializes nulls; otherwise it
                // writes a JSON null.
                if (writer.getSerializeNulls()) {
                    writer.value("");
                } else {
                    writer.nullValue();
                }
                return;
            }
            writer.value(value);
            return;
        }

        public String readString(JsonReader reader) throws IOException {
            // 这里有可能是null
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return "";
            }

            // nextString also accepts numbers and returns their text, so 12 reads as "12".
            return reader.nextString();
        }
    }

    /**
     * 读取布尔值，出现ClassCastException时返回false
     */
    public static boolean getBoolean(JsonElement je) {
        boolean result = false;
        try {
            // A JSON null or an object gives false. A null argument throws a
            // NullPointerException, which reaches the caller.
            result = je.getAsBoolean();
        } catch (ClassCastException | UnsupportedOperationException | NumberFormatException ce) {
            LogUtil.e("ClassCastException: " + ce);
        }
        return result;
    }

    /**
     * 读取整数，出现ClassCastException时返回0
     */
    public static int getInt(JsonElement je) {
        int result = 0;
        try {
            // A string primitive such as "12" parses to 12. "abc" throws NumberFormatException,
            // and an object or a JSON null throws UnsupportedOperationException; both of these
            // give 0.
            result = je.getAsInt();
        } catch (ClassCastException | UnsupportedOperationException | NumberFormatException ce) {
            LogUtil.e("ClassCastException: " + ce);
        }
        return result;
    }

    /**
     * 读取字符串，出现ClassCastException时返回空字符串
     */
    public static String getString(JsonElement je) {
        String result = "";
        try {
            // A JSON null or an object gives ""; numbers and booleans come back as their text.
            result = je.getAsString();
        } catch (ClassCastException | UnsupportedOperationException | NumberFormatException ce) {
            LogUtil.e("ClassCastException: " + ce);
        }
        return result;
    }
}
