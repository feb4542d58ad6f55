/*
 * A final BodyRequest whose constructors forward unchanged. It keeps the parent's body selection
 * and Gson setup, and changes only how the built body is attached to the request.
 */
package com.veltavo.request;

import com.veltavo.models.http.OkHttpRequest;
import com.veltavo.models.interfaces.api.IAccessToken;
import com.veltavo.models.interfaces.http.IHttpRequest;

import okhttp3.RequestBody;
import okhttp3.Request;

import java.util.List;
import java.util.Map;

public final class PostRequest<T> extends BodyRequest<T> {

    public PostRequest(String url, String jsonBody, IAccessToken accessToken) {
        super(url, jsonBody, accessToken);
    }

    public PostRequest(String url, List<T> bodyValues, IAccessToken accessToken) {
        // Passes serializeNulls false, so it serializes like the three-argument BodyRequest list
        // constructor.
        this(url, bodyValues, accessToken, false);
    }

    public PostRequest(String url, List<T> bodyValues, IAccessToken accessToken, Boolean serializeNulls) {
        super(url, bodyValues, accessToken, serializeNulls);
    }

    public PostRequest(String url, Map<String, String> formValues, IAccessToken accessToken) {
        super(url, formValues, accessToken);
    }

    @Override
    public final IHttpRequest<Request> buildRequest() {
        // buildBody is final in BodyRequest, so the order of body sources (form, then list, then
        // JSON string) is the same here.
        final RequestBody body = buildBody();
        // Same as BodyRequest.buildRequest except that the body is passed through put(body) instead
        // of post(body). Returns null when no body source was set, and only the token header is sent.
        return body == null
                ? null
                : new OkHttpRequest(buildAuthHeaders(getAccessToken())
                .url(_url)
                .put(body)
                .tag(hashCode())
                .header(USER_AGENT_HEADER_NAME, _deviceUtility.getUserAgent())
                .build());
    }

    /**
     * Final, so build always returns the same result as this class's buildRequest.
     */
    @Override
    public final Object build() {
        return buildRequest();
    }
}
