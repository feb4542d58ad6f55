/*
 * Resolves relation names to endpoint paths through a lookup table that is loaded on demand and
 * expires, then builds and runs HTTP requests against those paths. Results come back either
 * synchronously, as parsed paginated results or bare status codes, or as Observables. The table is
 * fetched from the configured service url without a token, and a lock makes sure only one thread
 * reloads it. Each token is obtained through obtainToken, which first calls getRelationPath so the
 * table is loaded before the anonymous token is requested. Responses that are not successful are
 * logged, bodies are parsed by GsonUtility only on success, pagination is read from the headers,
 * and each synchronous response is closed after reading.
 */
package com.veltavo.api;

import io.reactivex.Observable;
import com.veltavo.DiscoveryConfig;
import com.veltavo.DiscoveryContainer;
import com.veltavo.api.service.HttpClient;
import com.veltavo.api.service.RelationApi;
import com.veltavo.api.service.TokenProvider;
import com.veltavo.ads.ConfigurationSource;
import com.veltavo.ads.GsonUtility;
import com.veltavo.ads.UrlBuilder;
import com.veltavo.request.BaseRequest;
import com.veltavo.request.BodyRequest;
import com.veltavo.request.GetRequest;
import com.veltavo.request.PostRequest;
import com.veltavo.models.ApiLookup;
import com.veltavo.models.api.Content;
import com.veltavo.models.api.EmbedPagination;
import com.veltavo.models.api.PaginatedResult;
import com.veltavo.models.enums.IntConfigurationKey;
import com.veltavo.models.enums.RelEnum;
import com.veltavo.models.interfaces.api.IAccessToken;
import com.veltavo.models.interfaces.http.IHttpRequest;
import com.veltavo.models.interfaces.http.IHttpResponse;

import java.io.InterruptedIOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Api service implementation.
 */
public class ApiService implements RelationApi {

    /**
     * Read without the lock on the fast path and only ever replaced as a whole, so a reader sees
     * either the old table or a complete new one; null before the first successful load and after
     * a missed relation.
     */
    private volatile ApiLookup _lookup;
    /**
     * Null until the first successful load; while it is null, an existing table never counts as
     * stale.
     */
    private volatile Date _apiLookupExpirationTime;
    private TokenProvider _auth;
    private HttpClient _http;
    private String _serviceUrl;
    /**
     * Counts relation misses over the whole life of this instance, not per call; the class only
     * ever increments it, so after the fourth miss every unknown relation returns null without a
     * refetch.
     */
    private int _configurationRetries = 0;
    private static final int MAX_CONFIGURATION_RETRIES = 3;
    /**
     * Fallback expiry of 24 * 60 = 1440 minutes, used when the configured value is zero or
     * negative.
     */
    private static final int DEFAULT_API_CONFIG_EXPIRATION_TIME_IN_M = 24 * 60;

    /**
     * Serializes reloads, so several callers holding a stale table cause one fetch rather than one
     * each.
     */
    private final ReentrantLock _lock = new ReentrantLock();
    private final Condition _condition = _lock.newCondition();

    /**
     * The configuration url is read once, here, from DiscoveryConfig.
     */
    public ApiService(final HttpClient http, final TokenProvider auth) {
        _serviceUrl =
                DiscoveryContainer.resolve(DiscoveryConfig.class)._apiConfigurationUrl;
        _http = http;
        _auth = auth;
    }

    /**
     * Loops until it can answer: it refreshes the table if stale, returns null if there is still
     * no table, returns the path if the relation is known, and otherwise drops the table and tries
     * again. Example: with the counter at 0, a missing relation raises it to 1, clears the table
     * and refetches; the fourth miss makes it 4 > 3 and returns null.
     */
    @Override
    public final String getRelationPath(final RelEnum relation) {

        while (true) {
            if (_lookup == null
                    || _apiLookupExpirationTime != null
                    && new Date().after(_apiLookupExpirationTime)) {
                _lock.lock();
                try {
                    // Another thread may have loaded the configuration while this one waited.
                    if (!isLookupStale()) {
                        // continue still runs the finally block, so the lock is released before
                        // the next pass reads the table another thread just loaded.
                        continue;
                    }
                    PaginatedResult<Content> result;
                    // cached=false makes obtainToken return null without calling getRelationPath,
                    // so loading the table does not recurse into this method; the request goes out
                    // with no token.
                    result = fetchPage(_serviceUrl, Content.class, false);
                    Content content = result.getResult();
                    if (content != null) {
                        int expires = DiscoveryContainer.resolve(ConfigurationSource.class)
                            .getInt(IntConfigurationKey.API_CONFIGURATION_EXPIRATION_IN_MINUTES);
                        // Example: a configured 30 gives an expiry 1,800,000 ms from now; 0 or a
                        // negative value falls back to 1440 minutes, which is 86,400,000 ms.
                        if (expires <= 0) {
                            expires = DEFAULT_API_CONFIG_EXPIRATION_TIME_IN_M;
                        }
                        long expirationMillis =
                                TimeUnit.MILLISECONDS.convert(expires, TimeUnit.MINUTES);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis() + expirationMillis);
                        // The expiry is written before the new table is published; both fields are
                        // volatile, so a thread that reads the new table also sees its new expiry
                        // rather than an old one already past.
                        _apiLookupExpirationTime = calendar.getTime();
                        // The table is filled completely before it is assigned, so no reader sees
                        // a partly filled one.
                        ApiLookup fresh = new ApiLookup();
                        fresh.add(content.getLinks());
                        _lookup = fresh;
                    }
                    _condition.signal();
                } catch (Exception e) {
                    // A failed fetch is only logged. An older table, if any, stays in use with its
                    // past expiry, so the next call tries again; with no table the method returns
                    // null.
                    DiscoveryContainer.getApiClient().logError(e);
                } finally {
                    _lock.unlock();
                }
            }
            // Copied to a local because another thread may clear _lookup between the null check
            // and getValue.
            ApiLookup lookup = _lookup;
            if (lookup == null) {
                return null;
            }

            String result = lookup.getValue(relation);
            if (result != null) {
                return result;
            }
            _configurationRetries++;
            if (_configurationRetries > MAX_CONFIGURATION_RETRIES) {
                return null;
            }
            // Drop the lookup so the next pass fetches the configuration again
            _lookup = null;
        }
    }

    /**
     * Sends a GET with the anonymous token and returns only the HTTP status, or 418 when no
     * response object came back; the body is not parsed.
     */
    @Override
    public final int countRelated(final RelEnum relation, final Map<String, Object> params) {
        String url = buildUrl(relation, params);
        IAccessToken token = obtainToken(true);
        IHttpRequest request = (IHttpRequest) new GetRequest(url, token).build();
        IHttpResponse response = _http.execute(request, true);
        return responseCode(response);
    }


    /**
     * Same request as countRelated, run asynchronously; each response is mapped by
     * HttpResponseMapper bound to this service.
     */
    @Override
    public final Observable<Integer> countRelatedAsync(
            final RelEnum relation,
            final Map<String, Object> params) {
        String url = buildUrl(relation, params);
        IAccessToken token = obtainToken(true);
        IHttpRequest request = (IHttpRequest) new GetRequest(url, token).build();
        return _http.executeAsync(request).map(HttpResponseMapper.create(this));
    }

    /**
     * When cached is false the request carries no token, though buildUrl still loads the table to
     * resolve the path.
     */
    @Override
    public final <T> PaginatedResult<T> fetchRelatedCached(
            final RelEnum relation,
            final Class<? extends T> clazz,
            final Map<String, Object> params,
            final boolean cached) {
        String url = buildUrl(relation, params);
        return fetchPage(url, clazz, cached);
    }

    /**
     * Takes a full url instead of a relation, passes it through UrlBuilder with no parameters or
     * headers, and always sends a token.
     */
    @Override
    public final <T> PaginatedResult<T> fetchByUrl(final String url,
                                                   final Class<? extends T> clazz) {
        String newUrl = UrlBuilder.buildUrl(url, null, null);
        return fetchPage(newUrl, clazz, true);
    }

    @Override
    public final <T> Observable<PaginatedResult<T>> fetchRelated(
            final RelEnum relation,
            final Class<? extends T> clazz,
            final Map<String, Object> params) {
        String url = buildUrl(relation, params);
        IAccessToken token = obtainToken(true);
        IHttpRequest request = (IHttpRequest) new BaseRequest(url, token).build();
        // Each emitted response is mapped by ResponseParserMapper for clazz.
        return _http.executeAsync(request).map(ResponseParserMapper.create(this, clazz));
    }

    @Override
    public final <T> PaginatedResult<T> fetchRelatedWithHeaders(final RelEnum relation,
                                                                final Class<? extends T> clazz,
                                                                final Map<String, Object> params,
                                                                final Map<String, String> headers) {
        String url = buildUrl(relation, params);
        IAccessToken token = obtainToken(true);
        // The headers are handed to BodyRequest rather than to UrlBuilder; parsing and closing
        // happen synchronously.
        IHttpRequest request = (IHttpRequest) new BodyRequest<>(url, headers, token).build();
        IHttpResponse response = _http.execute(request, true);
        return parsePaginated(clazz, response);
    }

    /**
     * POSTs body to the resolved url and, like countRelated, returns just the status code.
     */
    @Override
    public final int countRelatedBy(final RelEnum relation,
                                    final Map<String, Object> params,
                                    final String body) {
        String url = buildUrl(relation, params);
        IAccessToken token = obtainToken(true);
        IHttpRequest request = (IHttpRequest) new PostRequest<>(url, body, token).build();
        IHttpResponse response = _http.execute(request, true);
        return responseCode(response);
    }

    private <T> PaginatedResult<T> fetchPage(final String url,
                                             final Class<? extends T> clazz,
                                             final boolean cached) {
        IHttpResponse response = executeRequest(url, cached);
        return parsePaginated(clazz, response);
    }

    /**
     * Package-visible, raw-typed entry to parsePaginated; parseResponseAlt below does exactly the
     * same.
     */
    static PaginatedResult parseResponse(final Class clazz,
                                                final IHttpResponse response) throws Exception {
        return parsePaginated(clazz, response);
    }

    static PaginatedResult parseResponseAlt(final Class clazz,
                                                     final IHttpResponse response) throws Exception {
        return parsePaginated(clazz, response);
    }

    private IHttpResponse executeRequest(final String url, final boolean cached) {
        IAccessToken token = obtainToken(cached);
        IHttpRequest request = (IHttpRequest) new BaseRequest(url, token).build();
        return _http.execute(request, true);
    }

    /**
     * Returns null when cached is false. Otherwise it calls getRelationPath only to get the table
     * loaded, and discards the path.
     */
    private IAccessToken obtainToken(final boolean cached) {
        if (!cached) {
            return null;
        }
        // Makes sure the api configuration is loaded before a token is requested
        getRelationPath(RelEnum.DEVICE_TOKEN);
        return _auth.getAnonymousToken();
    }

    /**
     * Returns null for a null response. If parseBody throws, the finally block still closes the
     * response and the exception propagates.
     */
    private static <T>
    PaginatedResult<T> parsePaginated(final Class<? extends T> clazz,
                                      final IHttpResponse response) {
        if (response == null) {
            return null;
        }
        logErrorResponse(response);
        PaginatedResult<T> result;
        try {
            final T data = parseBody(clazz, response);
            result = withPagination(response, data);
        } finally {
            // Closed after both the body and the headers have been read, or when reading fails.
            response.close();
        }
        return result;
    }

    /**
     * && binds tighter than ||: stale means there is no table, or an expiry is set and already
     * past.
     */
    private boolean isLookupStale() {
        return _lookup == null
                || _apiLookupExpirationTime != null
                && new Date().after(_apiLookupExpirationTime);
    }

    /**
     * If the relation cannot be resolved, the null endpoint is passed to UrlBuilder as is.
     */
    private String buildUrl(final RelEnum relation, final Map<String, Object> params) {
        String endPoint = getRelationPath(relation);
        return UrlBuilder.buildUrl(endPoint,
                params,
                null);
    }

    /**
     * Status returned by responseCode when the response is null.
     */
    private static final int HTTP_ERR_NO_RESPONSE = 418;

    /**
     * Logs a failure, reads the code, then closes the response before returning.
     */
    static int responseCode(final IHttpResponse response) {
        if (response == null) {
            return HTTP_ERR_NO_RESPONSE;
        }
        logErrorResponse(response);
        int code = response.getCode();
        response.close();
        return code;
    }

    /**
     * Data stays null for a status that is not successful. It also stays null when parsing fails
     * with an exception caused by an InterruptedIOException, such as an interrupted or timed-out
     * read; any other exception is rethrown.
     */
    private static <T> T parseBody(final Class<T> clazz, final IHttpResponse response) {
        T data = null;
        try {
            if (response.isSuccess()) {
                data = GsonUtility.fromResponse(clazz, response);
            }
        } catch (Exception e) {
            if (!(e.getCause() instanceof InterruptedIOException)) {
                throw e;
            }
        }
        return data;
    }

    /**
     * Builds the warning from url, status and the full body text, separated by the platform line
     * separator; successful responses log nothing.
     */
    private static void logErrorResponse(final IHttpResponse response) {
        if (response == null) {
            return;
        }
        if (!response.isSuccess()) {
            DiscoveryContainer.getApiClient().logWarn(
                    String.format("ApiService.handleErrorCode response: %s (%s) %s %s",
                            response.url(),
                            response.getCode(),
                            System.getProperty("line.separator"),
                            response.getDataAsString()));
        }
    }

    /**
     * Pagination is always read from the headers, even when data is null after a failed status.
     */
    private static <T> PaginatedResult<T> withPagination(final IHttpResponse response,
                                                         final T data) {
        EmbedPagination pagination = (EmbedPagination) EmbedPagination.fromResponseHeaders(
                response);
        return new PaginatedResult<>(data, pagination);
    }

    @Override
    public final <T> PaginatedResult<T> fetchRelatedSync(
        final RelEnum relation, final Class<? extends T> clazz, final Map<String, Object> params) {

        final String url = buildUrl(relation, params);
        final IAccessToken token = obtainToken(true);
        // The request is built with an empty string body.
        final IHttpRequest httpRequest = (IHttpRequest) new BodyRequest<>(url, "", token).build();
        final IHttpResponse result = _http.execute(httpRequest, true);
        return parsePaginated(clazz, result);
    }

    @Override
    public final <T> Observable<PaginatedResult<T>> fetchRelatedAsync(
        final RelEnum relation, final Class<? extends T> clazz,
        final Map<String, Object> params, final Map<String, String> headers) {

        // Unlike the other methods, this one calls getRelationPath directly and passes headers to
        // UrlBuilder as well as to the request.
        final String url = UrlBuilder.buildUrl(getRelationPath(relation), params, headers);

        final IHttpRequest httpRequest =
                (IHttpRequest) new BodyRequest<>(url, headers, obtainToken(true)).build();
        return _http.executeAsync(httpRequest).map(ResponseParserMapperAlt.create(this, clazz));
    }

    @Override
    public final Observable<Integer> countRelatedAsyncBy(
        final RelEnum relation, final Map<String, Object> params, final String body) {
        final String url = buildUrl(relation, params);
        final IHttpRequest request =
                (IHttpRequest) new PostRequest<>(url, body, obtainToken(true)).build();
        // Each response is mapped by ResponseErrorMapper bound to this service.
        return _http.executeAsync(request).map(ResponseErrorMapper.create(this));
    }
}
