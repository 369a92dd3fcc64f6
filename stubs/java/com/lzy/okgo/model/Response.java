// Stand-in for OkGo 3.x: Response, the outcome handed to a callback (body on success, code and exception on error).
package com.lzy.okgo.model;

public final class Response<T> {
    private final T body;
    private final int code;
    private final String message;
    private final Throwable exception;

    private Response(T body, int code, String message, Throwable exception) {
        this.body = body;
        this.code = code;
        this.message = message;
        this.exception = exception;
    }

    public static <T> Response<T> success(T body, okhttp3.Response rawResponse) {
        return new Response<>(body, rawResponse.code(), rawResponse.message(), null);
    }

    /** rawResponse is null when no HTTP answer came (network error); the code is then -1. */
    public static <T> Response<T> error(okhttp3.Response rawResponse, Throwable exception) {
        return rawResponse == null
                ? new Response<T>(null, -1, null, exception)
                : new Response<T>(null, rawResponse.code(), rawResponse.message(), exception);
    }

    public T body() {
        return body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public Throwable getException() {
        return exception;
    }
}
