package com.veltavo.api.service;

import com.veltavo.models.interfaces.http.IHttpRequest;
import com.veltavo.models.interfaces.http.IHttpResponse;

/**
 * Only the blocking execute lets the caller choose whether auth headers are added; executeAsync
 * has no such flag.
 */
public interface HttpClient {

    /**
     * Executes asynchronous http request.
     * @param request request to be processed
     * @return response to data
     */
    io.reactivex.Observable<IHttpResponse> executeAsync(final IHttpRequest request);

    /**
     * Executes synchronous http request.
     * @param request request to be processed
     * @param useAuthHeaders append auth headers
     * @return response to data
     */
    IHttpResponse execute(IHttpRequest request, boolean useAuthHeaders);
}
