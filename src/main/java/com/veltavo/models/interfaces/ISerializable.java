package com.veltavo.models.interfaces;

import java.io.Reader;

/**
 * A model that writes itself to JSON and parses a new instance from JSON.
 */
public interface ISerializable<T>
{
    String toJson();

    T fromJson(String json);

    T fromJson(Reader reader);
}
