/*
 * Opens a streaming HTTP connection for a URL with OkHttp and wraps the Response, its ResponseBody
 * and the Call in an anonymous HttpStreamConnection. The body's stream is decompressed on the fly
 * when the server reports gzip. Callers read through getInputStream and then call end, which
 * closes the body and cancels the call if needed; cancel aborts earlier. The lazily built static
 * client is shared by all instances of this class.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.ComponentManager;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.HttpStreamConnection;
import com.ss.android.socialbase.downloader.network.HttpStreamService;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttpStreamFetcher implements HttpStreamService {
    private static volatile OkHttpClient httpClient = null;

    @Override
    public HttpStreamConnection openConnection(int i, String str, List<HttpHeader> list) throws IOException {
        OkHttpClient okHttpClient = getHttpClient();
        if (okHttpClient == null) {
            throw new IOException("can't get httpClient");
        }
        Request.Builder requestBuilder = new Request.Builder().a(str);
        if (!(list == null || list.size() <= 0)) {
            for (HttpHeader header : list) {
                requestBuilder.b(header.getName(), DownloadUtils.formatHeaderValue(header.getValue()));
            }
        }
        final Call call = okHttpClient.newCall(requestBuilder.b());
        final Response response = call.a();
        // Unlike the header fetcher, IOExceptions here are declared and thrown directly, with no
        // rethrow wrapper.
        if (response == null) {
            throw new IOException("can't get response");
        }
        final ResponseBody body = response.g();
        if (body != null) {
            final InputStream inputStream;
            InputStream byteStream = body.c();
            String contentEncoding = response.a("Content-Encoding");
            // Example: a Content-Encoding of "GZIP" matches case-insensitively and gets wrapped,
            // while a stream that is already a GZIPInputStream is left alone so it is not
            // decompressed twice. The GZIPInputStream constructor reads the gzip header at once,
            // so a body that is not gzip throws an IOException out of openConnection.
            if (contentEncoding != null && "gzip".equalsIgnoreCase(contentEncoding) && !(byteStream instanceof GZIPInputStream)) {
                inputStream = new GZIPInputStream(byteStream);
            } else {
                inputStream = byteStream;
            }
            return new HttpStreamConnection() {
                @Override
                public void cancel() {
                    if (call != null && !call.c()) {
                        call.b();
                    }
                }

                @Override
                public InputStream getInputStream() {
                    return inputStream;
                }

                @Override
                public String getResponseHeaderField(String name) {
                    return response.a(name);
                }

                @Override
                public int getResponseCode() {
                    return response.b();
                }

                @Override
                public void end() {
                    // Closes the body first, then cancels the call under the same check as cancel.
                    // Any throwable is swallowed, so end is best effort and never fails the
                    // caller.
                    try {
                        if (body != null) {
                            body.close();
                        }
                        if (call != null && !call.c()) {
                            call.b();
                        }
                    } catch (Throwable th) {
                    }
                }
            };
        }
        // With no body, null is returned instead of a connection, so callers must check for null.
        return null;
    }

    public OkHttpClient getHttpClient() {
        // Same double-checked lazy construction and settings as in OkHttpFetcher, but stored in
        // this class's own static field.
        if (httpClient == null) {
            synchronized (OkHttpStreamFetcher.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder().a(30000L, TimeUnit.MILLISECONDS).b(30000L, TimeUnit.MILLISECONDS).c(30000L, TimeUnit.MILLISECONDS).b(true).dispatcher(new Dispatcher(ComponentManager.getHttpDispatcherExecutor())).a(true).protocols(Collections.singletonList(Protocol.HTTP_1_1)).a();
                }
            }
        }
        return httpClient;
    }
}
