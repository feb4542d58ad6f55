package com.veltavo.models.interfaces.http;

/**
 * An HTTP request of the underlying client type T.
 */
public interface IHttpRequest<T>
{
    T unwrap();

    String url();

    String method();

    Object getRequestTag();
}
