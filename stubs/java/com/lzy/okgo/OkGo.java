// Stand-in for OkGo 3.x: entry point (init, common headers, retry count) sending real HTTP through OkHttp.
package com.lzy.okgo;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * Holds the OkHttp client, the retry count and the headers sent with every request, and starts
 * GET/POST/PUT requests.
 * <p>
 * If the system property {@value #SERVER_PROPERTY} is set (e.g. "http://127.0.0.1:8123"), every
 * request's scheme, host and port are replaced by that server's; path and query are kept.
 */
public class OkGo {
    public static final String SERVER_PROPERTY = "eduhadoop.server";

    private static final OkGo INSTANCE = new OkGo();

    private OkHttpClient okHttpClient;
    private int retryCount;
    private final HttpHeaders commonHeaders = new HttpHeaders();
    private Handler delivery;

    private OkGo() {
    }

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public static <T> GetRequest<T> get(String url) {
        return new GetRequest<>(url);
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public static <T> PutRequest<T> put(String url) {
        return new PutRequest<>(url);
    }

    /** The stand-in keeps no state tied to the application. */
    public OkGo init(Application app) {
        return this;
    }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
        return this;
    }

    /** How many times a request that failed with an I/O error is sent again. */
    public OkGo setRetryCount(int retryCount) {
        this.retryCount = retryCount;
        return this;
    }

    public OkGo addCommonHeaders(HttpHeaders headers) {
        commonHeaders.put(headers);
        return this;
    }

    public synchronized OkHttpClient getOkHttpClient() {
        // Falls back to a plain OkHttpClient with OkHttp's default timeouts; OkGo's own default
        // client uses 60-second timeouts.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public HttpHeaders getCommonHeaders() {
        return commonHeaders;
    }

    /** Applies the {@value #SERVER_PROPERTY} setting to a request URL. */
    public static HttpUrl redirect(HttpUrl url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (server == null || server.isEmpty()) {
            return url;
        }
        HttpUrl target = HttpUrl.get(server);
        return url.newBuilder()
                .scheme(target.scheme())
                .host(target.host())
                .port(target.port())
                .build();
    }

    /** Runs the callback code on the main thread. */
    public synchronized void runOnMain(Runnable runnable) {
        if (delivery == null) {
            delivery = new Handler(Looper.getMainLooper());
        }
        delivery.post(runnable);
    }
}
