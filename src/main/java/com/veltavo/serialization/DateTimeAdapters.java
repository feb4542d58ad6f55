/*
 * Exposes the shared Joda DateTime serializer and deserializer singletons, whose classes are
 * package-private, for Gson registration elsewhere.
 */
package com.veltavo.serialization;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;

public final class DateTimeAdapters {
    public static final JsonSerializer<DateTime> Serializer = DateTimeSerializer.getInstance();
    public static final JsonDeserializer<DateTime> Deserializer = DateTimeDeserializer.getInstance();
}
