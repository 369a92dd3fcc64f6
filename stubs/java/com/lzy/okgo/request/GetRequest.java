// Stand-in for OkGo 3.x: GetRequest, parameters go in the query string.
package com.lzy.okgo.request;

import java.util.Map;

import okhttp3.HttpUrl;

public class GetRequest<T> extends Request<T, GetRequest<T>> {

    public GetRequest(String url) {
        super(url);
    }

    @Override
    protected okhttp3.Request.Builder generateRequest(HttpUrl url) {
        HttpUrl.Builder urlBuilder = url.newBuilder();
        for (Map.Entry<String, String> param : params.urlParamsMap.entrySet()) {
            urlBuilder.addQueryParameter(param.getKey(), param.getValue());
        }
        return new okhttp3.Request.Builder().url(urlBuilder.build()).get();
    }
}
