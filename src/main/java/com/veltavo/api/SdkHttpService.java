/*
 * Implements HttpClient on OkHttp with a blocking execute and an Observable-based executeAsync.
 * Four OkHttp clients are built lazily and cached in static fields, so every instance shares them.
 * Two of them retry and use the configured timeout; two skip the retry interceptor. Each pair has
 * a debug variant that adds a LoggingInterceptor when DiscoveryContainer.isDebug() is true.
 * Blocking calls run a SynchronousCall on the EndpointProvider schedulers and turn failures into a
 * null response. Asynchronous calls enqueue through Firebase Performance monitoring and emit an
 * OkHttpResponse. Both paths report through logResponse.
 */
package com.veltavo.api;

import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.veltavo.DiscoveryContainer;
import com.veltavo.ads.ConfigurationSource;
import com.veltavo.ads.EndpointProvider;
import com.veltavo.ads.LoggingInterceptor;
import com.veltavo.ads.RetryInterceptor;
import com.veltavo.api.service.HttpClient;
import com.veltavo.api.service.Logger;
import com.veltavo.models.enums.IntConfigurationKey;
import com.veltavo.models.http.OkHttpResponse;
import com.veltavo.models.interfaces.http.IHttpRequest;
import com.veltavo.models.interfaces.http.IHttpResponse;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SdkHttpService implements HttpClient {

    /**
     * These are filled on first use by getClient, getDebugClient or the non-async branch of
     * execute. Nothing in this class resets them afterwards.
     */
    private static OkHttpClient _okHttpClient = null;
    private static OkHttpClient _okHttpClientDebug = null;
    private static OkHttpClient _okHttpClientWithoutRetry = null;
    private static OkHttpClient _okHttpClientWithoutRetryDebug = null;

    //region properties

    private EndpointProvider _scheduler;

    //endregion

    //region constructor

    public SdkHttpService(EndpointProvider scheduler) {
        _scheduler = scheduler;
    }

    //endregion

    //region public methods

    /**
     * Executes the request
     *
     * @param request http request object
     * @return http response object
     */
    @Override
    public IHttpResponse execute(final IHttpRequest request, final boolean async) {
        // A true flag selects the retrying client with configured timeouts. Both branches end in
        // the same blocking getSynchronousResponse, so the flag changes only which client runs the
        // call.
        if (async) {
            OkHttpClient okHttpClient;

            if(DiscoveryContainer.isDebug()) {
                okHttpClient = getDebugClient();
            } else {
                okHttpClient = getClient();
            }
            return getSynchronousResponse(okHttpClient, request);
        }
        // A false flag uses a client without RetryInterceptor and without explicit timeouts, so
        // OkHttp default timeouts apply. The debug variant adds only a LoggingInterceptor.
        OkHttpClient okHttpClient = null;
        if(DiscoveryContainer.isDebug()) {
            if(_okHttpClientWithoutRetryDebug == null) {
                _okHttpClientWithoutRetryDebug = new OkHttpClient.Builder()
                        .addInterceptor(new LoggingInterceptor()).build();
                okHttpClient = _okHttpClientWithoutRetryDebug;
            } else {
                okHttpClient = _okHttpClientWithoutRetryDebug;
            }
        } else {
            if (_okHttpClientWithoutRetry == null) {
                okHttpClient = new OkHttpClient.Builder().build();
                _okHttpClientWithoutRetry = okHttpClient;
            } else {
                okHttpClient = _okHttpClientWithoutRetry;
            }
        }

        return getSynchronousResponse(okHttpClient, request);
    }

    /**
     * Executes the request
     *
     * @param request http request object
     * @return observable wrapping result
     */
    @SuppressWarnings("unchecked")
    @Override
    public Observable<IHttpResponse> executeAsync(final IHttpRequest request) {
        OkHttpClient okHttpClient;
        if(DiscoveryContainer.isDebug()) {
            okHttpClient = getDebugClient();
        } else {
            okHttpClient = getClient();
        }
        // Nothing is sent until subscription, and each subscriber enqueues its own call.
        // toObservable then yields a single response or an error.
        return Single.<IHttpResponse>create(emitter -> {
            // cancel the matching call, whether it is already running or still queued
            emitter.setCancellable(() -> {
                // Matching compares request tags by reference, so only calls whose tag is the very
                // object returned by request.getRequestTag() qualify. Only the first match in each
                // list is cancelled.
                Optional<Call> maybeSyncRequest = Stream.of(okHttpClient.dispatcher().runningCalls())
                        .filter(call -> call.request().tag() == request.getRequestTag())
                        .findFirst();
                if (maybeSyncRequest.isPresent()) {
                    maybeSyncRequest.get().cancel();
                }
                Optional<Call> maybeCall = Stream.of(okHttpClient.dispatcher().queuedCalls())
                        .filter(call -> call.request().tag() == request.getRequestTag())
                        .findFirst();
                if (maybeCall.isPresent()) {
                    maybeCall.get().cancel();
                }
            });

            // The unwrapped OkHttp Request is enqueued through FirebasePerfOkHttpClient, which
            // instruments the callback. The callback runs on OkHttp dispatcher threads, not the
            // subscriber thread.
            FirebasePerfOkHttpClient.enqueue(okHttpClient.newCall((Request) request.unwrap()), new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    Logger logger = DiscoveryContainer.getApiClient();
                    String.format("SdkHttpService.getAsynchronousResponse error executing request %s",
                            request.url() == null
                                    ? "null"
                                    : request.url());
                    // The IOException is logged and becomes the error of the Single.
                    logger.logError(e);
                    emitter.onError(e);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Every HTTP status, including 4xx and 5xx, arrives here and is emitted as
                    // success, so callers must check the code on the wrapped response.
                    logResponse(request, response, "getAsynchronousResponse");
                    emitter.onSuccess(new OkHttpResponse(response));
                }
            });

        }).toObservable();
    }

    //endregion

    //region private methods

    /**
     * Creates the shared http client with the retry interceptor
     *
     * @return instance of our http client implementation
     */
    private static OkHttpClient getClient() {
        // Once built, the cached client is returned, so configuration is read only on the first
        // call.
        if (_okHttpClient != null) return _okHttpClient;

        ConfigurationSource config = DiscoveryContainer.resolve(ConfigurationSource.class);
        // Example: a configured value of 15000 makes connect, read and write each time out after
        // 15 seconds.
        int defaultTimeout = config.getInt(IntConfigurationKey.DEFAULT_API_TIMEOUT_IN_MS);

        _okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(defaultTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(defaultTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(defaultTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryInterceptor())
                .build();

        return _okHttpClient;
    }

    /**
     * Mirrors getClient with its own cache and an added LoggingInterceptor. OkHttp calls
     * application interceptors in the order they were added, so logging runs inside the
     * RetryInterceptor chain.
     */
    private static OkHttpClient getDebugClient() {
        if (_okHttpClientDebug != null) return _okHttpClientDebug;

        ConfigurationSource config = DiscoveryContainer.resolve(ConfigurationSource.class);
        int defaultTimeout = config.getInt(IntConfigurationKey.DEFAULT_API_TIMEOUT_IN_MS);

        _okHttpClientDebug = new OkHttpClient.Builder()
                .connectTimeout(defaultTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(defaultTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(defaultTimeout, TimeUnit.MILLISECONDS)
                .addInterceptor(new RetryInterceptor())
                .addInterceptor(new LoggingInterceptor())
                .build();

        return _okHttpClientDebug;
    }

    /**
     * Executes the request using the given http client
     *
     * @param client http client
     * @param request http request object
     * @return response object
     */
    @SuppressWarnings("unchecked")
    private IHttpResponse<Response> getSynchronousResponse(OkHttpClient client, IHttpRequest<Request> request) {
        // Stays null whenever one of the catches below runs. That null is still logged and wrapped
        // in an OkHttpResponse.
        Response response = null;

        try {
            // The request runs on the scheduler from getProfileRequest and its result is delivered
            // on the one from getLogoutRequest. The calling thread blocks until the result
            // arrives.
            Observable<Response> _rawResponse = Observable.fromCallable(SynchronousCall.create(client, request))
                    .subscribeOn(_scheduler.getProfileRequest())
                    .observeOn(_scheduler.getLogoutRequest());

            // NullResultFunction swaps an error for null, but RxJava 2 rejects null values. A
            // failed call therefore still ends as a runtime exception, which the catches below
            // handle.
            response = (Response) _rawResponse.onErrorReturn(NullResultFunction.getInstance()).blockingSingle();
        } catch(NoSuchElementException | NullPointerException | io.reactivex.exceptions.UndeliverableException ex) {
            DiscoveryContainer.getApiClient().logDebug("SdkHttpService.getSynchronousResponse handled exception");
        } catch(RuntimeException ex) {
            DiscoveryContainer.getApiClient().logDebug("SdkHttpService.getSynchronousResponse handled RuntimeException exception");
        } catch (Exception e) {
            Logger logger = DiscoveryContainer.getApiClient();
            String.format("SdkHttpService.getSynchronousResponse error executing request %s ",
                    request == null
                        ? "null"
                        : request.url() == null
                            ? "null"
                            : request.url().toString());
            logger.logError(e);
            throw e;
        }

        // Runs for every outcome that does not throw. A null response is reported by logResponse
        // as a bad response code.
        logResponse(request, response, "getSynchronousResponse");

        return new OkHttpResponse(response);
    }

    /**
     * Substitutes placeholders when the request, its method, its URL or the response is null, and
     * uppercases the method. The info line appears only in debug mode. A warning is logged for a
     * null or unsuccessful response. Example: method "post" answered with 503 gives
     * "SdkHttpService.getSynchronousResponse bad response code: [POST] <url> (503)".
     */
    static void logResponse(IHttpRequest<Request> request, Response response, String method) {
        String requestMethod = (request == null || request.method() == null) ? "unknown method" : request.method().toUpperCase();
        String requestUrl = (request == null || request.url() == null) ? "unknown url" : request.url().toString();
        String responseCode = response == null ? "unknown response code" : String.valueOf(response.code());
        if (DiscoveryContainer.isDebug()) {
            DiscoveryContainer.getApiClient().logInfo(String.format("SdkHttpService.%s [%s] %s (%s)", method, requestMethod, requestUrl, responseCode));
        }
        // OkHttp isSuccessful covers codes 200 to 299, so any other code also produces the
        // warning.
        if (response == null || !response.isSuccessful()) {
            Logger logger = DiscoveryContainer.getApiClient();
            String message = String.format("SdkHttpService.%s bad response code: [%s] %s (%s)", method, requestMethod, requestUrl, responseCode);
            new Throwable("bad response code");
            logger.logWarn(message);
        }
    }

    //endregion

}
