/*
 * Wraps a target class in an RxJava Function that parses each IHttpResponse with
 * ApiService.parseResponseAlt. A cast failure or any exception from the parser reaches subscribers
 * as an onError signal instead of a value.
 */
package com.veltavo.api;

import com.veltavo.models.interfaces.http.IHttpResponse;

import io.reactivex.functions.Function;

final class ResponseParserMapperAlt implements Function
{
  private final ApiService apiService;
  private final Class responseClass;

  private ResponseParserMapperAlt( final ApiService apiService, final Class responseClass )
  {
    this.apiService = apiService;
    this.responseClass = responseClass;
  }

  public static Function create( ApiService apiService, Class responseClass )
  {
    return new ResponseParserMapperAlt( apiService, responseClass );
  }

  @Override
  public Object apply( Object response ) throws Exception
  {
    return ApiService.parseResponseAlt(this.responseClass, (IHttpResponse)response);
  }
}
