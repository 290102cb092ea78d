// Stand-in for com.zhy.http.okhttp.request.RequestCall (okhttputils, not served here), written
// from the app's callers: execute(callback) enqueues the POST on the shared OkHttpClient and
// hands every callback to the main thread.
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class RequestCall {
    private static final MediaType OCTET_STREAM = MediaType.parse("application/octet-stream");
    /** The callers never set a request id. */
    private final int id = 0;
    private final String url;
    private final Map<String, String> params;
    private final List<PostFormBuilder.FileInput> files;

    public RequestCall(String url, Map<String, String> params, List<PostFormBuilder.FileInput> files) {
        this.url = url;
        this.params = params;
        this.files = files;
    }

    /**
     * Sends the request. A bad url or a null field throws here, before anything is sent; a
     * network failure, a non-2xx status or an unreadable body arrives in onError.
     */
    public <T> void execute(final Callback<T> callback) {
        // A null callback throws here, while the library puts in a default callback that ignores
        // the outcome.
        final Handler main = new Handler(Looper.getMainLooper());
        RequestBody body = new ProgressBody(buildBody(), callback, main);
        Request request = new Request.Builder().url(url).post(body).build();
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(() -> callback.onError(call, e, id));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    // This stub does not check for cancelled calls and takes isSuccessful() as the
                    // only test, while the library first reports a cancelled call as an error and
                    // then asks the callback's validateReponse.
                    if (!response.isSuccessful()) {
                        final IOException e = new IOException("request failed, response code is " + response.code());
                        main.post(() -> callback.onError(call, e, id));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    main.post(() -> callback.onResponse(result, id));
                } catch (final Exception e) {
                    main.post(() -> callback.onError(call, e, id));
                } finally {
                    response.close();
                }
            }
        });
    }

    /** Form fields alone, or a multipart body with the fields first and then the file parts. */
    private RequestBody buildBody() {
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> p : params.entrySet()) {
                form.add(p.getKey(), p.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> p : params.entrySet()) {
            multipart.addFormDataPart(p.getKey(), p.getValue());
        }
        for (PostFormBuilder.FileInput f : files) {
            // Every file part goes as application/octet-stream here, while the library guesses the
            // type from the filename and uses this type only as the fallback.
            multipart.addFormDataPart(f.key, f.filename, RequestBody.create(OCTET_STREAM, f.file));
        }
        return multipart.build();
    }

    /** Wraps a body and reports the bytes written so far through callback.inProgress. */
    private class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final Callback<?> callback;
        private final Handler main;

        ProgressBody(RequestBody delegate, Callback<?> callback, Handler main) {
            this.delegate = delegate;
            this.callback = callback;
            this.main = main;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written = 0;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    final float fraction = total > 0 ? written * 1.0f / total : 1f;
                    main.post(() -> callback.inProgress(fraction, total, id));
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
