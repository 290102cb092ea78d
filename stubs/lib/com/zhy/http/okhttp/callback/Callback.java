// Stand-in for com.zhy.http.okhttp.callback.Callback (okhttputils, not served here), written
// from the app's callers. All three callbacks run on the main thread.
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * This stub has no onBefore, onAfter or validateReponse hooks, unlike the library's Callback,
 * which calls them around each request.
 */
public abstract class Callback<T> {

    /** Upload progress: fraction 0..1 of total bytes. Empty by default. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Turns a 2xx response into the value onResponse gets; runs off the main thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
