package com.veltavo.models.http;

import com.veltavo.models.interfaces.http.IHttpRequest;

import okhttp3.Request;

/**
 * IHttpRequest over an OkHttp Request. The request tag is the one set on the builder.
 */
public class OkHttpRequest implements IHttpRequest<Request>
{
    private final Request request;

    public OkHttpRequest(Request request)
    {
        this.request = request;
    }

    @Override
    public Request unwrap()
    {
        return request;
    }

    @Override
    public String url()
    {
        return request.url().toString();
    }

    @Override
    public String method()
    {
        return request.method();
    }

    @Override
    public Object getRequestTag()
    {
        return request.tag();
    }
}
