package com.veltavo.models.interfaces;

import java.io.Reader;
import java.util.Collection;

/**
 * A list type that parses a JSON array of T (GsonUtility.fromJson2 uses it for collection classes).
 */
public interface ICollectionSerializable<T>
{
    Collection<T> fromJsonAsList(String json);

    Collection<T> fromJsonAsList(Reader reader);
}
