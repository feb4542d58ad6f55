/*
 * RxJava mapper that casts each emitted item to IHttpResponse and maps it through the static
 * ApiService.responseCode; an item of any other type throws ClassCastException.
 */
package com.veltavo.api;

import com.veltavo.models.interfaces.http.IHttpResponse;

final class HttpResponseMapper implements io.reactivex.functions.Function
{
    private final ApiService apiService;

    private HttpResponseMapper(ApiService apiService) {this.apiService = apiService;}

    public static io.reactivex.functions.Function create(ApiService apiService) {return new HttpResponseMapper(apiService);}

    @Override
    public final Object apply(Object httpResponse) {return ApiService.responseCode((IHttpResponse) httpResponse);}
}
