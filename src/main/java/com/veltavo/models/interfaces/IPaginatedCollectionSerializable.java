package com.veltavo.models.interfaces;

import com.veltavo.models.api.PaginatedResult;

import java.io.Reader;
import java.util.ArrayList;

/**
 * A paginated result type that parses a JSON array of T.
 */
public interface IPaginatedCollectionSerializable<T>
{
    PaginatedResult<ArrayList<T>> fromJsonAsList(String json);

    PaginatedResult<ArrayList<T>> fromJsonAsList(Reader reader);
}
