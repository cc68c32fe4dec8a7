/*
 * Sends a parameter map as a JSON POST body and reports the outcome through an IRequestListener
 * without blocking the caller. Each call builds its own client with 5-second connect and read
 * timeouts and no retry on connection failure, then enqueues the request, so the listener runs on
 * OkHttp's background thread. Transport errors and unreadable bodies reach onFailure with the
 * fixed code 10086, while non-2xx responses pass their own HTTP status code and message.
 */
package com.sydedex.ads.network;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HippoRequest {

    public static void sendPostRequest(String url, Map<String, Object> params, IRequestListener listener) {
        String json = new JSONObject(params).toString();
        OkHttpClient okHttpClient = new OkHttpClient();

        // newBuilder returns a separate client carrying these settings, and the default-configured
        // client it came from is dropped.
        okHttpClient = okHttpClient.newBuilder()
                .connectTimeout(5L, TimeUnit.SECONDS)
                .readTimeout(5L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .build();

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();

        // enqueue returns at once, so listener code that touches the UI must switch threads
        // itself.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFailure(10086, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a successful response has its body read and trimmed before it is passed to
                // onSuccess; a body cut off while it is read is a transport error.
                if (response.isSuccessful()) {
                    String result;
                    try {
                        // string() reads the whole body into memory, and trim strips surrounding
                        // whitespace, so a body of "ok\n" reaches onSuccess as "ok".
                        result = response.body().string().trim();
                    } catch (IOException e) {
                        listener.onFailure(10086, e.getMessage());
                        return;
                    }
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(response.code(), response.message());
                }
            }
        });

    }

}
