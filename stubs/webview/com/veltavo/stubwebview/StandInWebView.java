package com.veltavo.stubwebview;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A stand-in for the WebView engine, which Robolectric leaves out (its WebView loads nothing):
 * a Robolectric shadow, registered in src/test/resources/robolectric.properties, that loads a URL
 * the way the app's WebViewClients see a real WebView do it. Each hop is fetched with
 * HttpURLConnection without following redirects; the set WebViewClient hears onPageStarted for each
 * hop, shouldOverrideUrlLoading for each redirect and onPageFinished (or onReceivedError) at the end,
 * on the main looper. A hop to the redirect_uri that the loaded URL names is reported without being
 * fetched (that address is the app's, not a server's). stopLoading ends the load. No page is
 * rendered and no script runs.
 */
@Implements(WebView.class)
public class StandInWebView extends ShadowWebView {

    @RealObject
    private WebView webView;
    private final Handler main = new Handler(Looper.getMainLooper());
    /** Bumped by each load and by stopLoading; a hop of an older load goes no further. */
    private volatile int load;
    private String redirectUri;

    /** What the real constructor does beside building the view: the cookie sync manager exists. */
    @Implementation
    protected void __constructor__(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes,
                                   Map<String, Object> javaScriptInterfaces, boolean privateBrowsing) {
        Shadow.invokeConstructor(WebView.class, webView,
                ClassParameter.from(Context.class, context), ClassParameter.from(AttributeSet.class, attrs),
                ClassParameter.from(int.class, defStyleAttr), ClassParameter.from(int.class, defStyleRes),
                ClassParameter.from(Map.class, javaScriptInterfaces), ClassParameter.from(boolean.class, privateBrowsing));
        CookieSyncManager.createInstance(context);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        loadUrl(url, Collections.emptyMap());
    }

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> headers) {
        super.loadUrl(url, headers);
        String address = encode(url);
        redirectUri = Uri.parse(address).getQueryParameter("redirect_uri");
        int current = ++load;
        main.post(() -> hop(current, address));
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        String url = baseUrl != null ? baseUrl : "about:blank";
        int current = ++load;
        main.post(() -> {
            if (current == load) {
                client().onPageStarted(webView, url, null);
            }
            if (current == load) {
                client().onPageFinished(webView, url);
            }
        });
    }

    @Implementation
    protected void stopLoading() {
        load++;
    }

    private WebViewClient client() {
        WebViewClient client = getWebViewClient();
        return client != null ? client : new WebViewClient();
    }

    /** One hop, on the main looper: reported, then fetched on a worker unless the client stopped the load. */
    private void hop(int current, String url) {
        if (current != load) {
            return;
        }
        client().onPageStarted(webView, url, null);
        if (current != load) {
            return;
        }
        if (redirectUri != null && url.startsWith(redirectUri)) {
            client().onPageFinished(webView, url);
            return;
        }
        new Thread(() -> fetch(current, url), "stand-in-webview").start();
    }

    private void fetch(int current, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", System.getProperty("http.agent", "Mozilla/5.0 (Linux; Android) stand-in WebView"));
            int status = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            String next = location == null ? null : encode(new URL(new URL(url), location).toString());
            try (InputStream body = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                if (body != null) {
                    body.readAllBytes();
                }
            }
            main.post(() -> {
                if (current != load) {
                    return;
                }
                if (status / 100 == 3 && next != null) {
                    if (!client().shouldOverrideUrlLoading(webView, request(next))) {
                        hop(current, next);
                    }
                } else {
                    client().onPageFinished(webView, url);
                }
            });
        } catch (IOException e) {
            main.post(() -> {
                if (current == load) {
                    client().onReceivedError(webView, WebViewClient.ERROR_CONNECT, String.valueOf(e), url);
                }
                if (current == load) {
                    client().onPageFinished(webView, url);
                }
            });
        }
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /**
     * Percent-encodes, as a WebView's URL parser does, each character a URL may not hold as it
     * stands (space, quotes, angle brackets, braces, '|', '\', '^', '`', controls and non-ASCII,
     * as UTF-8 bytes); what is already encoded stays.
     */
    static String encode(String url) {
        StringBuilder out = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xff;
            if (c <= 0x20 || c >= 0x7f || "\"<>{}|\\^`".indexOf(c) >= 0) {
                out.append('%').append(String.format("%02X", c));
            } else {
                out.append((char) c);
            }
        }
        return out.toString();
    }
}
