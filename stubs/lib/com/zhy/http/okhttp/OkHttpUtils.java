// Stand-in for com.zhy.http.okhttp.OkHttpUtils (the okhttputils library, not served here),
// written from the app's callers: only post() and the one shared OkHttpClient behind it.
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpClient client;

    /** Starts a POST request: form fields, or multipart when files are added. */
    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    /** The one client all requests share. */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
