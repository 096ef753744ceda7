// Stand-in for okhttputils (com.zhy.http.okhttp): runs a built request on okhttp3 and delivers the
// outcome to a Callback on the Android main thread (a non-2xx answer or a bad URL is an error).
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private static final int ID = 0; // the id handed to the callbacks; nothing here sets another

    private final Request.Builder builder;
    private final String url;

    public RequestCall(Request.Builder builder, String url) {
        this.builder = builder;
        this.url = url;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final Callback callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        Request request;
        try {
            // A URL that could not be set makes build throw here, and this stub hands that to
            // onError on the main thread, whereas okhttputils throws it to the caller.
            request = builder.build();
        } catch (final RuntimeException bad) {
            utils.deliver(new Runnable() {
                public void run() {
                    callback.onError(null, new IllegalArgumentException("bad url: " + url, bad), ID);
                }
            });
            return;
        }
        // No onBefore or onAfter is called around the request, unlike okhttputils.
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            public void onFailure(final Call c, final IOException e) {
                utils.deliver(new Runnable() {
                    public void run() {
                        callback.onError(c, e, ID);
                    }
                });
            }

            public void onResponse(final Call c, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed , reponse's code is : " + response.code());
                    }
                    final Object o = callback.parseNetworkResponse(response, ID);
                    utils.deliver(new Runnable() {
                        public void run() {
                            callback.onResponse(o, ID);
                        }
                    });
                } catch (final Exception e) {
                    utils.deliver(new Runnable() {
                        public void run() {
                            callback.onError(c, e, ID);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }
}
