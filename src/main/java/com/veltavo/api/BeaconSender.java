/*
 * Sends the URL of a beacon as an HTTP request through the HttpClient resolved from the container
 * and waits for the reply. It reduces the outcome to a boolean from the status code.
 */
package com.veltavo.api;

import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.ResultUtils;
import com.veltavo.api.service.BeaconFilter;
import com.veltavo.api.service.HttpClient;
import com.veltavo.models.interfaces.api.streams.IBeacon;
import com.veltavo.models.interfaces.http.IHttpRequest;
import com.veltavo.models.interfaces.http.IHttpResponse;
import com.veltavo.models.interfaces.http.IRequestBuilder;
import com.veltavo.request.BaseRequest;

public class BeaconSender extends LoggingService implements BeaconFilter
{
  private HttpClient _http;

  public BeaconSender()
  {
    // The client is resolved once for each instance, so HttpClient must be registered in the
    // container before a BeaconSender is constructed.
    this._http = DiscoveryContainer.resolve(HttpClient.class);
  }

  @Override
  public final boolean accepts( IBeacon beacon )
  {
    String beaconUrl = beacon.getBeaconUrl();
    IRequestBuilder builder = new BaseRequest( beaconUrl );
    // False is the async flag of HttpClient.execute. The call returns a response or null directly
    // instead of an Observable.
    IHttpResponse response = this._http.execute((IHttpRequest)builder.build(), false);
    // A missing response counts as not accepted, without consulting ResultUtils.
    if(response == null) {
      return false;
    }

    int code;
    if(response == null) {
      code = 418;
    } else {
      if(response != null && !response.isSuccess()) {
        // An unsuccessful reply is traced with its URL, code and body before conversion. The
        // response is closed only after its code has been read.
        DiscoveryContainer.getApiClient().logTrace(String.format("HttpUtility.handleErrorCode response: %s (%s) %s %s",
                response.url(), Integer.valueOf(response.getCode()), System.getProperty("line.separator"),
                response.getDataAsString()));
      }
      code = response.getCode();
      response.close();
    }

    return ResultUtils.toBoolean(code);
  }
}
