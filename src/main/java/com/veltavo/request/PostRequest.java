package com.veltavo.request;

import com.veltavo.models.http.OkHttpRequest;
import com.veltavo.models.interfaces.api.IAccessToken;
import com.veltavo.models.interfaces.http.IHttpRequest;

import d.aa;
import d.z;

import java.util.List;
import java.util.Map;

/**
 * Constructors forward unchanged to BodyRequest. The list overload without the flag defaults
 * serializeNulls to false.
 */
public final class PostRequest<T> extends BodyRequest<T> {

    public PostRequest(String url, String jsonBody, IAccessToken accessToken) {
        super(url, jsonBody, accessToken);
    }

    public PostRequest(String url, List<T> bodyValues, IAccessToken accessToken) {
        this(url, bodyValues, accessToken, false);
    }

    public PostRequest(String url, List<T> bodyValues, IAccessToken accessToken, Boolean serializeNulls) {
        super(url, bodyValues, accessToken, serializeNulls);
    }

    public PostRequest(String url, Map<String, String> formValues, IAccessToken accessToken) {
        super(url, formValues, accessToken);
    }

    @Override
    public final IHttpRequest<z> buildRequest() {
        final aa body = buildBody();
        // Same as BodyRequest.buildRequest except that the body is passed through b(body) instead
        // of a(body). Returns null when no body source was set, and only the token header is sent.
        return body == null
                ? null
                : new OkHttpRequest(buildAuthHeaders(getAccessToken())
                .a(_url)
                .b(body)
                .a(hashCode())
                .a(USER_AGENT_HEADER_NAME, _deviceUtility.getUserAgent())
                .b());
    }

    @Override
    public final Object build() {
        return buildRequest();
    }
}
