/*
 * RxJava Function built through create with an ApiService. It casts each emitted value to
 * IHttpResponse and returns ApiService.responseCode for that response.
 */
package com.veltavo.api;

import com.veltavo.models.interfaces.http.IHttpResponse;

import io.reactivex.functions.Function;

final class ResponseErrorMapper implements Function
{
  private final ApiService apiService;

  private ResponseErrorMapper( final ApiService apiService )
  {
    this.apiService = apiService;
  }

  public static Function create( ApiService apiService )
  {
    return new ResponseErrorMapper( apiService );
  }

  @Override
  public Object apply( Object response )
  {
    return ApiService.responseCode((IHttpResponse)response);
  }
}
