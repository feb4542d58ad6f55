package com.veltavo.request;

import com.b.a.g;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.UserAgentProvider;
import com.veltavo.models.http.OkHttpRequest;
import com.veltavo.models.interfaces.api.IAccessToken;
import com.veltavo.models.interfaces.http.IHttpRequest;
import com.veltavo.models.interfaces.http.IRequestBuilder;

import d.z;

import java.util.HashMap;
import java.util.Map;

/**
 * Every constructor resolves UserAgentProvider, so a DiscoveryContainer must be constructed first
 * or this throws NullPointerException.
 */
public class BaseRequest implements IRequestBuilder {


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

    public IHttpRequest<z> buildRequest() {
        // With a token, only the Authorization header is set and _headers is dropped. Without one,
        // _headers is used, and null there means no extra headers.
        return new OkHttpRequest(((getAccessToken() != null)
                        ? buildAuthHeaders(getAccessToken())
                        : buildHeaders(_headers))
                .a(_url)
                .a(hashCode())
                .a(USER_AGENT_HEADER_NAME, _deviceUtility.getUserAgent())
                .b());
    }

    /**
     * For example, token "abc" yields the header "Authorization: Bearer abc". A null token yields
     * an empty builder with no Authorization header.
     */
    protected static z.a_2 buildAuthHeaders(IAccessToken token) {
        if (token != null) {
            final String authValue = String.format("Bearer %s", token.getAccessToken());
            final Map<String, String> hashmap = new HashMap<>();

            hashmap.put("Authorization", authValue);
            return buildHeaders(hashmap);
        }
        return new z.a_2();
    }

    protected static z.a_2 buildHeaders(Map<String, String> headers) {
        final z.a_2 builder = new z.a_2();
        // Null headers give an empty builder rather than an error.
        if (headers != null) {
            g.a(headers)
                    .a(HeaderConsumer.forHeaders(builder));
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
