// Stand-in for OkGo 3.x: PostRequest.
package com.lzy.okgo.request;

public class PostRequest<T> extends BodyRequest<T, PostRequest<T>> {

    public PostRequest(String url) {
        super(url);
    }

    @Override
    protected String method() {
        return "POST";
    }
}
