package com.veltavo.models.interfaces.http;

/**
 * Runs a request after a delay and hands back its response.
 */
public interface IDelayedResponse
{
    IHttpResponse getResponse(IHttpRequest request, long delay);
}
