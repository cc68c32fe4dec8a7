/*
 * Gates ad shows for one placement by three rules in order: a start delay after SDK init, a
 * per-session skip counter, and a daily cap. The daily count is kept in preferences under a key
 * built from the placement and the current day. recordShow resets the session counter and stores
 * the daily count. Ad IDs are looked up by the number of the next show today.
 */
package com.up.ads.placement.frequency;

import com.up.ads.UPAdsSdk;
import com.up.ads.common.util.PrefsUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FrequencyLimit {
    private int sessionShown;
    private int shownToday;
    private Map<String, String> adIds = new ConcurrentHashMap<>();
    private Map<String, String> nextAdIds = new ConcurrentHashMap<>();
    private String placementId;
    private long startDelay;
    private int sessionCap;
    private int dailyCap;

    public FrequencyLimit(String placementId) {
        this.placementId = placementId;
    }

    public void setSessionCap(int cap) {
        this.sessionCap = cap;
    }

    public long getStartDelay() {
        return startDelay;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public boolean isAvailable() {
        boolean success = false;
        // Within startDelay ms of the SDK init timestamp nothing is shown, and the session counter
        // is not advanced.
        if(System.currentTimeMillis() - UPAdsSdk.getInitTimestamp() < getStartDelay()) {
            return success;
        }

        // 未达到会话次数时只计数，不允许展示
        if(sessionCap > 0 && sessionShown < sessionCap) {
            // With sessionCap 2, the first two checks after a show only count and return false,
            // and the third can return true.
            sessionShown++;
        } else if(dailyCap > 0) {
            // The daily count is re-read from preferences so that shows recorded in an earlier run
            // of the app count too.
            shownToday = PrefsUtil.getInt(UPAdsSdk.getContext(), dailyKey());
            if(dailyCap == 0 || shownToday < dailyCap) {
                success = true;
            }
        } else {
            success = true;
        }

        return success;
    }

    public void recordShow() {
        sessionShown = 0;
        shownToday ++;
        // Stored under today's key, so the count survives a restart and starts again from zero on
        // the next day.
        PrefsUtil.putInt(UPAdsSdk.getContext(), dailyKey(), shownToday);
    }

    public void putAdId(String index, String adId) {
        adIds.put(index, adId);
    }

    public String getAdId() {
        shownToday = PrefsUtil.getInt(UPAdsSdk.getContext(), dailyKey());
        // With 2 shows recorded today the lookup key is "3", the 1-based number of the next show.
        return adIds.get(shownToday+1 + "");
    }

    public void putNextAdId(String index, String adId) {
        nextAdIds.put(index, adId);
    }

    public String getNextAdId() {
        shownToday = PrefsUtil.getInt(UPAdsSdk.getContext(), dailyKey());
        return nextAdIds.get(shownToday + 1 + "");
    }

    public void setDailyCap(int cap) {
        this.dailyCap = cap;
    }

    private String dailyKey() {
        long time = System.currentTimeMillis();
        // The result is whole days since the epoch in UTC (86,400,000 ms a day), so the key
        // changes at UTC midnight.
        long index = time / (24*60*60*1000);
        return placementId + "_shown_" + index;
    }
}
