/*
 * Callable that performs one blocking OkHttp request for SdkHttpService. It executes the unwrapped
 * Request on the stored client through FirebasePerfOkHttpClient and returns the raw Response.
 */
package com.veltavo.api;

import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.Logger;
import com.veltavo.models.interfaces.http.IHttpRequest;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;

final class SynchronousCall implements Callable
{
  private final OkHttpClient client;
  private final IHttpRequest request;

  private SynchronousCall( final OkHttpClient client, final IHttpRequest request )
  {
    this.client = client;
    this.request = request;
  }

  public static Callable create( OkHttpClient client, IHttpRequest request )
  {
    return new SynchronousCall( client, request );
  }

  @Override
  public Object call()
  {
    // Every exception is logged and rethrown, so callers see the original error.
    // Other exceptions are wrapped in a RuntimeException carrying the request URL.
    try {
      // The unwrapped object must be an okhttp3.Request. Otherwise the ClassCastException lands in
      // the general catch below.
      return FirebasePerfOkHttpClient.execute(this.client.newCall((Request)this.request.unwrap()));
    } catch (NullPointerException e) {
      DiscoveryContainer.getApiClient().logDebug("SdkHttpService.getSynchronousResponseBlockingSingle handled exception");
      throw e;
    } catch(Exception e) {
      Logger logger = DiscoveryContainer.getApiClient();
      String message = String.format("SdkHttpService.getSynchronousResponseBlockingSingle error executing request %s ", (this.request == null || this.request.url() == null) ? "null" : this.request.url().toString());
      logger.logError(e);
      throw new RuntimeException(message, e);
    }
  }
}
