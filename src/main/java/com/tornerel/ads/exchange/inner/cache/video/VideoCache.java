package com.tornerel.ads.exchange.inner.cache.video;

import android.content.Context;

import java.io.File;

/**
 * Videos downloaded ahead of time, in the cache folder "exchange_video" under the hash of their URL.
 */
public class VideoCache {
    private static final VideoCache instance = new VideoCache();

    public static VideoCache getInstance() {
        return instance;
    }

    /** The cached copy's path when there is one, else the URL itself. */
    public String getUrl(Context context, String url) {
        // The file name is url.hashCode() as decimal text and may be negative; a null URL throws.
        File cached = new File(new File(context.getCacheDir(), "exchange_video"), String.valueOf(url.hashCode()));
        // A directory of that name does not count as cached.
        return cached.isFile() ? cached.getAbsolutePath() : url;
    }
}
