/*
 * Builds POST requests whose body comes from one source set by the constructor: form fields, a
 * list serialized to JSON with Gson, or a ready JSON string. buildBody checks them in that order
 * and buildRequest returns null when none is set. Headers always come from the token helper, so
 * there is no custom header map here.
 */
package com.veltavo.request;

import com.veltavo.ads.GsonUtility;
import com.veltavo.ads.MediaTypeUtility;
import com.veltavo.models.http.OkHttpRequest;
import com.veltavo.models.interfaces.api.IAccessToken;
import com.veltavo.models.interfaces.http.IHttpRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.RequestBody;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;

import java.util.List;
import java.util.Map;

public class BodyRequest<T> extends BaseRequest {

    private String _jsonBody;
    private List<T> _bodyValues;
    private Map<String, String> _formValues;
    /**
     * Created in each constructor through getGson and used only to serialize _bodyValues.
     */
    private Gson _gson;

    public BodyRequest(String url, String jsonBody, IAccessToken accessToken) {
        super(url, accessToken);
        // Called for its effect of setting _gson; the returned value is not needed.
        getGson(false);
        _jsonBody = jsonBody;
    }

    public BodyRequest(String url, List<T> bodyValues, IAccessToken accessToken) {
        this(url, bodyValues, accessToken, false);
    }

    /**
     * A null serializeNulls throws NullPointerException when it is unboxed in getGson.
     */
    public BodyRequest(String url, List<T> bodyValues, IAccessToken accessToken, Boolean serializeNulls) {
        super(url, accessToken);
        getGson(serializeNulls);
        _bodyValues = bodyValues;
    }

    public BodyRequest(String url, Map<String, String> formValues, IAccessToken accessToken) {
        super(url, accessToken);
        getGson(false);
        _formValues = formValues;
    }

    @Override
    public IHttpRequest<Request> buildRequest() {
        final RequestBody body = buildBody();
        return body == null
                ? null
                : new OkHttpRequest(buildAuthHeaders(getAccessToken())
                .url(_url)
                .post(body)
                .tag(hashCode())
                .header(USER_AGENT_HEADER_NAME, _deviceUtility.getUserAgent())
                .build());
    }

    /**
     * Form values outrank the list, which outranks the JSON string. An empty form map or empty
     * list still produces a body, such as an empty form or the text [], so null results only when
     * all three are null. The list path stores its JSON in _jsonBody and rebuilds it from the list
     * on each call. Example: a list holding one object whose only field f is null becomes [{}], or
     * [{"f":null}] with serializeNulls.
     */
    protected final RequestBody buildBody() {
        RequestBody result = null;
        if (_formValues != null) {
            final FormBody.Builder builder = new FormBody.Builder();
            for (Map.Entry<String, String> entry : _formValues.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
            result = builder.build();
        } else if (_bodyValues != null) {
            _jsonBody = _gson.toJson(_bodyValues);
            GsonUtility.prettyPrintJson("url: " + _url, _jsonBody);
            result = RequestBody.create(jsonMediaType(), _jsonBody);
        } else if (_jsonBody != null) {
            GsonUtility.prettyPrintJson("url: " + _url, _jsonBody);
            result = RequestBody.create(jsonMediaType(), _jsonBody);
        }
        return result;
    }

    private static MediaType jsonMediaType() {
        final String mediaType = MediaTypeUtility.mediaType(".json");
        return MediaType.parse(mediaType + " charset=utf-8");
    }


    /**
     * Only the first call creates _gson, so a later call's flag is ignored; each constructor calls
     * it once, so the constructor's flag is the one that counts.
     */
    private Gson getGson(Boolean serializeNulls) {
        if (_gson == null) {
            final GsonBuilder builder = new GsonBuilder();
            if (serializeNulls) {
                _gson = builder.serializeNulls().create();
            } else {
                _gson = builder.create();
            }
        }
        return _gson;
    }

    @Override
    public Object build() {
        return buildRequest();
    }
}
