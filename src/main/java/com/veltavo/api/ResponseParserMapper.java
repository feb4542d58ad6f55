/*
 * Binds a target class into an RxJava Function, so a stream of IHttpResponse values maps to
 * objects parsed by ApiService.parseResponse. A value of another type fails the cast. Because
 * apply declares throws Exception, RxJava turns parse failures into onError.
 */
package com.veltavo.api;

import com.veltavo.models.interfaces.http.IHttpResponse;

import io.reactivex.functions.Function;

final class ResponseParserMapper implements Function
{
  private final ApiService apiService;
  private final Class responseClass;

  private ResponseParserMapper( final ApiService apiService, final Class responseClass )
  {
    this.apiService = apiService;
    this.responseClass = responseClass;
  }

  public static Function create( ApiService apiService, Class responseClass )
  {
    return new ResponseParserMapper( apiService, responseClass );
  }

  @Override
  public Object apply( Object response ) throws Exception
  {
    return ApiService.parseResponse(this.responseClass, (IHttpResponse)response);
  }
}
