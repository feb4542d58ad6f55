package com.veltavo.models.http;

import com.veltavo.models.interfaces.http.IHttpResponse;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * IHttpResponse over an OkHttp Response. The body is read once, on the first getDataAsString, and
 * kept, so it can be read again after logging. SdkHttpService also wraps a missing (null) response:
 * that one reads as an unsuccessful reply with status NO_RESPONSE and no url, headers or body.
 */
public class OkHttpResponse implements IHttpResponse<Response>
{
    /**
     * Status reported when there is no response at all (as ApiService reports it).
     */
    static final int NO_RESPONSE = 418;

    private final Response response;

    private String data;

    public OkHttpResponse(Response response)
    {
        this.response = response;
    }

    @Override
    public Response unwrap()
    {
        return response;
    }

    @Override
    public String url()
    {
        return ( response == null ) ? null : response.request().url().toString();
    }

    @Override
    public int getCode()
    {
        return ( response == null ) ? NO_RESPONSE : response.code();
    }

    @Override
    public boolean isSuccess()
    {
        return response != null && response.isSuccessful();
    }

    /**
     * Header names map case-insensitively to ArrayLists of their values.
     */
    @Override
    public Map<String, List<String>> getHeaders()
    {
        return ( response == null ) ? null : response.headers().toMultimap();
    }

    @Override
    public String getDataAsString()
    {
        if ( data == null && response != null )
        {
            try
            {
                data = response.body().string();
            }
            catch ( IOException e )
            {
                throw new RuntimeException( e );
            }
        }
        return data;
    }

    @Override
    public void close()
    {
        if ( response != null )
        {
            response.close();
        }
    }
}
