/*
 * Gson deserializer that parses JSON text into a Joda DateTime through its constructor. The single
 * instance holds no state, so it can be shared.
 */
package com.veltavo.serialization;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import org.joda.time.DateTime;

final class DateTimeDeserializer implements JsonDeserializer<DateTime> {
    private static final DateTimeDeserializer instance = new DateTimeDeserializer();

    private DateTimeDeserializer() {
    }

    public static JsonDeserializer<DateTime> getInstance() {
        return instance;
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Gson normally handles JSON null before calling a registered deserializer, so the null
        // check covers direct callers. Text that Joda cannot parse as an ISO date-time throws
        // IllegalArgumentException.
        return json == null ? null : new DateTime(json.getAsString());
    }
}
