/*
 * A final BaseRequest variant that sets the GET method explicitly. Its constructors forward
 * unchanged to BaseRequest, so the container must already hold a UserAgentProvider. Its methods
 * are final, so no further subclass can change them, and build returns the same object as
 * buildRequest.
 */
package com.veltavo.request;

import com.veltavo.models.http.OkHttpRequest;
import com.veltavo.models.interfaces.api.IAccessToken;
import com.veltavo.models.interfaces.http.IHttpRequest;

import okhttp3.Request;

import java.util.Map;

public final class GetRequest extends BaseRequest {

    public GetRequest(String url) {
        super(url);
    }

    public GetRequest(String url, IAccessToken accessToken) {
        super(url, accessToken);
    }

    public GetRequest(String url, Map<String, String> headers) {
        super(url, headers);
    }

    @Override
    public final IHttpRequest<Request> buildRequest() {
        // Same chain as BaseRequest.buildRequest, plus get() after the URL. A
        // non-null access token takes precedence, and _headers is then ignored.
        return new OkHttpRequest(((getAccessToken() != null)
                        ? buildAuthHeaders(getAccessToken())
                        : buildHeaders(_headers))
                .url(_url)
                .get()
                .tag(hashCode())
                .header("User-Agent", _deviceUtility.getUserAgent())
                .build());
    }

    @Override
    public final Object build() {
        return buildRequest();
    }
}
