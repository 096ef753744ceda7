// Stand-in for okhttputils (com.zhy.http.okhttp): the callback a request reports to, on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Progress of a download, 0 to 1, with the total length. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Runs on the network thread: turns the response into T. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
