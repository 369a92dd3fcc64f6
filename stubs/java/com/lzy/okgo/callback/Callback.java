// Stand-in for OkGo 3.x: Callback, turns the HTTP answer into T and receives the outcome on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;

/**
 * OkGo's Callback also declares onStart, onFinish and progress hooks.
 */
public interface Callback<T> {
    /** Called on an OkHttp thread with a 2xx answer. */
    T convertResponse(okhttp3.Response response) throws Throwable;

    void onSuccess(Response<T> response);

    void onError(Response<T> response);
}
