// Stand-in for okhttputils (com.zhy.http.okhttp): GET request builder; params are appended to the URL's query.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {
    @Override
    public RequestCall build() {
        HttpUrl parsed = HttpUrl.parse(url);
        Request.Builder rb = new Request.Builder();
        // Unlike okhttputils, an unparseable URL is not thrown here; the request is left without
        // one.
        if (parsed != null) {
            HttpUrl.Builder ub = parsed.newBuilder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                ub.addQueryParameter(e.getKey(), e.getValue());
            }
            rb.url(ub.build());
        }
        return new RequestCall(rb, url);
    }
}
