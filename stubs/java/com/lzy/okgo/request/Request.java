// Stand-in for OkGo 3.x: Request, the base of GET/POST/PUT requests (headers, params, execute).
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

/**
 * Collects the URL, headers and parameters, then sends the request on OkHttp's dispatcher
 * threads. The callback's onSuccess (2xx answers) or onError (other codes, network errors and
 * failed conversions) runs on the main thread. I/O failures are retried
 * {@link OkGo#setRetryCount(int)} times.
 */
@SuppressWarnings("unchecked")
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final HttpParams params = new HttpParams();

    protected Request(String url) {
        this.url = url;
    }

    public R headers(String key, String value) {
        headers.put(key, value);
        return (R) this;
    }

    public R params(HttpParams params) {
        this.params.put(params);
        return (R) this;
    }

    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        params.put(key, value);
        return (R) this;
    }

    /** Builds the OkHttp request for the given (already redirected) URL. */
    protected abstract okhttp3.Request.Builder generateRequest(HttpUrl url);

    public void execute(Callback<?> callback) {
        enqueue(callback);
    }

    /**
     * Only the callback's onSuccess or onError is ever called here, whereas OkGo itself also calls
     * the callback's onStart before sending and onFinish after either result.
     */
    private <E> void enqueue(final Callback<E> callback) {
        final OkGo okGo = OkGo.getInstance();
        final Call call;
        try {
            okhttp3.Request.Builder builder = generateRequest(OkGo.redirect(HttpUrl.get(url)));
            // Only OkGo's common headers are merged into the request here, whereas OkGo itself
            // also adds its common parameters to every request, which this stub never does.
            HttpHeaders all = new HttpHeaders();
            all.put(okGo.getCommonHeaders());
            all.put(headers);
            for (Map.Entry<String, String> header : all.headersMap.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            call = okGo.getOkHttpClient().newCall(builder.build());
        } catch (RuntimeException e) {
            deliverError(callback, null, e);
            return;
        }
        call.enqueue(new okhttp3.Callback() {
            private int retried;

            @Override
            public void onFailure(Call failed, IOException e) {
                if (!failed.isCanceled() && retried < okGo.getRetryCount()) {
                    retried++;
                    failed.clone().enqueue(this);
                    return;
                }
                deliverError(callback, null, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response rawResponse) {
                try {
                    if (!rawResponse.isSuccessful()) {
                        deliverError(callback, rawResponse, new IOException(
                                "HTTP " + rawResponse.code() + " " + rawResponse.message()));
                        return;
                    }
                    final Response<E> response;
                    try {
                        response = Response.success(callback.convertResponse(rawResponse), rawResponse);
                    } catch (Throwable t) {
                        deliverError(callback, rawResponse, t);
                        return;
                    }
                    OkGo.getInstance().runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } finally {
                    rawResponse.close();
                }
            }
        });
    }

    private static <E> void deliverError(final Callback<E> callback, okhttp3.Response rawResponse,
                                         Throwable exception) {
        final Response<E> response = Response.error(rawResponse, exception);
        OkGo.getInstance().runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(response);
            }
        });
    }
}
