/*
 * Interceptor that gzips request bodies as they are sent. The matching request is rebuilt with a
 * Content-Encoding: gzip header and the same method. Its body is wrapped so the original bytes are
 * written through a GzipSink while OkHttp sends them.
 */
package unnamed;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

/**
 * Compresses only bodies whose content type equals GZIP; bodyless requests and all
 * others go through unchanged.
 */
final class GzipRequestInterceptor implements Interceptor {
    static final MediaType GZIP = MediaType.get("application/gzip");

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        if (originalRequest.body() == null || !originalRequest.body().contentType().equals(GZIP)) {
            return chain.proceed(originalRequest);
        }

        Request compressedRequest = originalRequest.newBuilder()
                .header("Content-Encoding", "gzip")
                .method(originalRequest.method(), gzipBody(originalRequest.body()))
                .build();
        return chain.proceed(compressedRequest);
    }

    private RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                // The wrapper keeps the original content type, so the server still sees
                // application/gzip.
                return body.contentType();
            }

            @Override
            public long contentLength() {
                return -1;//无法提前预知压缩后的数据大小
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // Closing the gzip sink is required to flush the compressed data and write the
                // gzip trailer; it also closes the sink OkHttp passed in.
                BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
                body.writeTo(gzipSink);
                gzipSink.close();
            }
        };
    }
}
