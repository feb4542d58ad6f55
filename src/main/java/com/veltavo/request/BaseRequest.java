/*
 * Turns a URL with either a header map or a bearer token into an OkHttp request wrapped in
 * OkHttpRequest. Every constructor resolves UserAgentProvider from DiscoveryContainer, so the
 * container must already exist. buildRequest chooses the token path when a token is set and the
 * header map otherwise, then adds URL, tag and User-Agent; subclasses reuse the static header
 * helpers.
 */
package com.veltavo.request;

import com.annimon.stream.Stream;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.UserAgentProvider;
import com.veltavo.models.http.OkHttpRequest;
import com.veltavo.models.interfaces.api.IAccessToken;
import com.veltavo.models.interfaces.http.IHttpRequest;
import com.veltavo.models.interfaces.http.IRequestBuilder;

import okhttp3.Request;

import java.util.HashMap;
import java.util.Map;

public class BaseRequest implements IRequestBuilder {


    /**
     * Read directly by subclasses in the same package when they build their own requests.
     */
    String _url;
    Map<String, String> _headers;
    UserAgentProvider _deviceUtility;
    private IAccessToken _accessToken;
    static final String USER_AGENT_HEADER_NAME = "User-Agent";

    public BaseRequest(String url) {
        _url = url;
        _deviceUtility = DiscoveryContainer.resolve(UserAgentProvider.class);
    }

    public BaseRequest(String url, IAccessToken accessToken) {
        _url = url;
        _accessToken = accessToken;
        _deviceUtility = DiscoveryContainer.resolve(UserAgentProvider.class);
    }

    public BaseRequest(String url, Map<String, String> headers) {
        _url = url;
        _headers = headers;
        _deviceUtility = DiscoveryContainer.resolve(UserAgentProvider.class);
    }

    public IHttpRequest<Request> buildRequest() {
        // A token set later through setAccessToken also selects the auth path, dropping _headers.
        // No method is set, so OkHttp's default GET applies; header() replaces any User-Agent
        // taken from _headers, and the tag is this object's hashCode.
        return new OkHttpRequest(((getAccessToken() != null)
                        ? buildAuthHeaders(getAccessToken())
                        : buildHeaders(_headers))
                .url(_url)
                .tag(hashCode())
                .header(USER_AGENT_HEADER_NAME, _deviceUtility.getUserAgent())
                .build());
    }

    /**
     * Token text "abc" gives the single header Authorization: Bearer abc; a null token yields an
     * empty builder with no headers.
     */
    protected static Request.Builder buildAuthHeaders(IAccessToken token) {
        if (token != null) {
            final String authValue = String.format("Bearer %s", token.getAccessToken());
            final Map<String, String> hashmap = new HashMap<>();

            hashmap.put("Authorization", authValue);
            return buildHeaders(hashmap);
        }
        return new Request.Builder();
    }

    /**
     * A null map gives an empty builder; entries go through addHeader, which appends, so nothing
     * already in the builder is replaced.
     */
    protected static Request.Builder buildHeaders(Map<String, String> headers) {
        final Request.Builder builder = new Request.Builder();
        if (headers != null) {
            Stream.of(headers)
                    .forEach(HeaderConsumer.forHeaders(builder));
        }
        return builder;
    }

    @Override
    public Object build() {
        return buildRequest();
    }

    @Override
    public IAccessToken getAccessToken() {
        return _accessToken;
    }

    @Override
    public void setAccessToken(IAccessToken accessToken) {
        _accessToken = accessToken;
    }
}
