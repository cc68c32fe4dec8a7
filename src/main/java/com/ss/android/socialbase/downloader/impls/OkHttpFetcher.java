/*
 * Produces an HttpHeadConnection for a URL by running one OkHttp call and wrapping its Response
 * and Call in an anonymous connection. The OkHttpClient is built lazily by getHttpClient and kept
 * in a static field, so every instance shares it; the stream fetcher keeps a separate client.
 * Failures of any kind leave fetchHeaders unchanged through sneakyThrow.
 */
package com.ss.android.socialbase.downloader.impls;

import com.ss.android.socialbase.downloader.downloader.ComponentManager;
import com.ss.android.socialbase.downloader.model.HttpHeader;
import com.ss.android.socialbase.downloader.network.HttpHeadConnection;
import com.ss.android.socialbase.downloader.network.HttpHeadService;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpFetcher implements HttpHeadService {
    private static volatile OkHttpClient httpClient = null;

    @Override
    public HttpHeadConnection fetchHeaders(String str, List<HttpHeader> list) {
        try {
            final OkHttpClient okHttpClient = getHttpClient();
            if (okHttpClient != null) {
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder = requestBuilder.a(str).a();
                if (!(list == null || list.size() <= 0)) {
                    for (HttpHeader header : list) {
                        // Each header value passes through DownloadUtils.formatHeaderValue before
                        // being added; a null or empty list adds no headers.
                        requestBuilder.b(header.getName(), DownloadUtils.formatHeaderValue(header.getValue()));
                    }
                }
                final Call call = okHttpClient.newCall(requestBuilder.b());
                final Response response = call.a();
                if (response != null) {
                    // The connection keeps references to this Response and Call, so header and
                    // status queries read the response already received, and cancel acts on that
                    // same call.
                    return new HttpHeadConnection() {
                        @Override
                        public String getResponseHeaderField(String name) {
                            return response.a(name);
                        }

                        @Override
                        public int getResponseCode() {
                            return response.b();
                        }

                        @Override
                        public void cancel() {
                            if (call != null && !call.c()) {
                                call.b();
                            }
                        }
                    };
                }
                throw new IOException("can't get response");
            }
            throw new IOException("can't get httpClient");
        } catch (Throwable th) {
            // The IOExceptions thrown above and any other throwable reach the caller unchanged,
            // even though fetchHeaders declares no checked exception; sneakyThrow never actually
            // returns.
            throw sneakyThrow(th);
        }
    }

    public OkHttpClient getHttpClient() {
        // Double-checked locking on the volatile field: the first caller builds the client under
        // the class lock, and later callers return it without locking. The builder sets three
        // 30000 ms durations, the dispatcher executor from ComponentManager and HTTP/1.1 as the
        // only protocol.
        if (httpClient == null) {
            synchronized (OkHttpFetcher.class) {
                if (httpClient == null) {
                    httpClient = new OkHttpClient.Builder().a(30000L, TimeUnit.MILLISECONDS).b(30000L, TimeUnit.MILLISECONDS).c(30000L, TimeUnit.MILLISECONDS).b(true).dispatcher(new Dispatcher(ComponentManager.getHttpDispatcherExecutor())).a(true).protocols(Collections.singletonList(Protocol.HTTP_1_1)).a();
                }
            }
        }
        return httpClient;
    }

    // Rethrows any throwable, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
