/*
 * Downloads an image over HTTP and decodes it into a Bitmap, returning null for an empty URL or
 * any failure.
 */
package com.tornerel.ads.exchange.ms;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageLoader {
    /** Downloads and decodes the image; blocks, so never on the main thread. Null when it fails. */
    public static Bitmap loadBitmap(String url) {
        // A null or empty URL returns null without touching the network.
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // Try-with-resources closes the stream before the finally block disconnects.
            // decodeStream gives null when the bytes are not a decodable image.
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            // Any failure, including an error status that makes getInputStream throw, gives null.
            return null;
        }
    }
}
