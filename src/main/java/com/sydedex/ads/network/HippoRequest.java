package com.sydedex.ads.network;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.aa;
import okhttp3.e;
import okhttp3.f;
import okhttp3.u;
import okhttp3.v;
import okhttp3.y;
import okhttp3.z;

import org.json.JSONObject;

import unnamed.aju;

public class HippoRequest {

    /**
     * Every call builds its own client and sends asynchronously, so the outcome only reaches the
     * caller through the listener.
     */
    public static void sendPostRequest(String url, Map<String, Object> params, IRequestListener listener) {
        String json = new JSONObject(params).toString();
        v okHttpClient = new v();

        okHttpClient = okHttpClient.y()
                .a(5L, TimeUnit.SECONDS)
                .b(5L, TimeUnit.SECONDS)
                .b(false)
                .a();

        z requestBody = z.a(u.a("application/json; charset=utf-8"), json);
        y request = new y.a()
                .a(url)
                .a(requestBody)
                .b();

        // Transport errors report the fixed code 10086. Non-success responses report the
        // response's own code, so callers can tell the two apart.
        okHttpClient.a(request).a(new f() {
            @Override
            public void onFailure(e call, IOException e) {
                listener.onFailure(10086, e.getMessage());
            }

            @Override
            public void onResponse(e call, aa response) throws EOFException, InterruptedIOException, ProtocolException, aju {
                // Only a successful response has its body read and trimmed before it is passed to
                // onSuccess.
                if (response.c()) {
                    String result = response.g().e().trim();
                    listener.onSuccess(result);
                } else {
                    listener.onFailure(response.b(), response.d());
                }
            }
        });

    }

}
