package com.veltavo.models.interfaces.http;

import java.util.List;
import java.util.Map;

/**
 * An HTTP response of the underlying client type T.
 */
public interface IHttpResponse<T>
{
    T unwrap();

    String url();

    int getCode();

    boolean isSuccess();

    Map<String, List<String>> getHeaders();

    String getDataAsString();

    void close();
}
