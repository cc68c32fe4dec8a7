/*
 * Builds a VastAd from an ms creative. It copies the video, click and image URLs, then flattens
 * each JSON tracker array into URL lists through toUrlList. Start trackers become offset trackers
 * at 0 seconds. Quartile trackers become progress trackers at their fraction of playback.
 */
package com.tornerel.ads.exchange.inner.vast;

import com.tornerel.ads.exchange.inner.vast.model.OffsetTracking;
import com.tornerel.ads.exchange.inner.vast.model.ProgressTracking;
import com.tornerel.ads.exchange.inner.vast.model.VastAd;
import com.tornerel.ads.exchange.ms.AdInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class Converter {
    /** The array's texts; empty for none. */
    public static List<String> toUrlList(JSONArray array) {
        List<String> urls = new ArrayList<>();
        // A null array gives an empty list, because the null check is part of the loop condition.
        for (int i = 0; array != null && i < array.length(); i++) {
            String url = array.optString(i);
            // Only empty entries are dropped; any other value, such as a number, is kept as its
            // text.
            if (!url.isEmpty()) {
                urls.add(url);
            }
        }
        return urls;
    }

    /** The video ad that an ms creative describes. */
    public static VastAd convert(AdInfo ad) {
        VastAd vast = new VastAd();
        vast.videoUrl = ad.videoUrl;
        // An interaction type of 1 sends clicks to the download URL; any other value, or null,
        // sends them to the landing page.
        vast.clickThroughUrl = ad.interactionType != null && ad.interactionType == 1 ? ad.downloadUrl : ad.landingUrl;
        // The creative's main image becomes the primary image, and its icon the secondary one.
        vast.primaryImageUrl = ad.imageUrl;
        vast.secondaryImageUrl = ad.iconUrl;
        vast.clickTrackings = toUrlList(ad.clickTrackers);
        vast.completeTrackings = toUrlList(ad.completeTrackers);
        for (String url : toUrlList(ad.startTrackers)) {
            // Start trackers fire at offset 0, the start of the video.
            vast.offsetTrackings.add(new OffsetTracking(0, url));
        }
        // The two arrays run in parallel, with index i pairing a fraction with its tracker list:
        // midpoint trackers at index 1 get 0.5.
        float[] fractions = {0.25f, 0.5f, 0.75f};
        JSONArray[] quartiles = {ad.firstQuartileTrackers, ad.midpointTrackers, ad.thirdQuartileTrackers};
        for (int i = 0; i < fractions.length; i++) {
            for (String url : toUrlList(quartiles[i])) {
                vast.progressTrackings.add(new ProgressTracking(fractions[i], url));
            }
        }
        return vast;
    }
}
