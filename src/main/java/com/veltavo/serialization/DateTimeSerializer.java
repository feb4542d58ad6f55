/*
 * Gson serializer that writes a Joda DateTime as its toString text, an ISO-8601 form with offset
 * that the paired deserializer reads back. One stateless instance is shared.
 */
package com.veltavo.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

final class DateTimeSerializer implements JsonSerializer<DateTime> {
    private static final DateTimeSerializer instance = new DateTimeSerializer();

    private DateTimeSerializer() {
    }

    public static JsonSerializer<DateTime> getInstance() {
        return instance;
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        // A null src throws here; Gson normally writes JSON null itself without calling registered
        // serializers.
        return new JsonPrimitive(src.toString());
    }
}
