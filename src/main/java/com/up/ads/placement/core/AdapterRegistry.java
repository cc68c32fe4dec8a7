package com.up.ads.placement.core;

import android.content.Context;

import com.up.ads.BuildConfig;
import com.up.ads.UPAdsSdk;
import com.up.ads.adapter.model.AdInfo;
import com.up.ads.adapter.model.AdType;
import com.up.ads.parallel.AdInstanceFactory;
import com.up.ads.placement.request.AdConfig;
import com.up.ads.tool.Logger;
import com.up.ads.wrapper.icon.IconAd;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The placements and icon ads of the config that ships with the app (assets/upads_placements.json), each placement
 * loaded through its request strategy. The switches turn on delayed loading, ranking and auctions; all are off.
 */
public class AdapterRegistry {
    private static final AdapterRegistry instance = new AdapterRegistry();
    public boolean delayedLoadEnabled;
    public boolean preloadEnabled;
    public boolean rewardVideoEnabled;
    public boolean rewardVideoPreload;
    public boolean interstitialEnabled;
    public boolean interstitialPreload;
    /**
     * Copy-on-write, so the loops here and the callers of getRequests iterate a snapshot while
     * init adds under the lock, without a ConcurrentModificationException.
     */
    private final List<AdRequest> requests = new CopyOnWriteArrayList<>();

    public static AdapterRegistry getInstance() {
        return instance;
    }

    /** Reads the placement config once, then preloads its placements unless the build leaves that to the game. */
    public synchronized void init(Context context) {
        // Once any placement was added, a later init skips the read; a failed read that added none
        // is tried again on the next init.
        if (requests.isEmpty()) {
            try (InputStream in = context.getAssets().open("upads_placements.json")) {
                // The delimiter "\\A" makes next() return the whole file as one token; an empty
                // file throws here and is caught below.
                JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                // optInt gives 0 when "maxRetry" is missing.
                AdConfig.getInstance().setMaxRetry(config.optInt("maxRetry"));
                JSONArray delays = config.optJSONArray("retryDelays");
                // Without a non-empty "retryDelays", AdConfig keeps the timeout steps it had.
                if (delays != null && delays.length() > 0) {
                    long[] steps = new long[delays.length()];
                    for (int i = 0; i < steps.length; i++) {
                        steps[i] = delays.getLong(i);
                    }
                    AdConfig.getInstance().setTimeoutSteps(steps);
                }
                JSONArray icons = config.optJSONArray("icons");
                ArrayList<IconAd> iconAds = new ArrayList<>();
                for (int i = 0; icons != null && i < icons.length(); i++) {
                    iconAds.add(IconAd.fromJson(icons.getJSONObject(i)));
                }
                // The icon list is always replaced, and is empty when "icons" is missing.
                AdConfig.getInstance().setIconAds(iconAds);
                // "placements" is required: without it this throws, and no placement is read.
                JSONArray placements = config.getJSONArray("placements");
                for (int i = 0; i < placements.length(); i++) {
                    JSONObject placement = placements.getJSONObject(i);
                    // Upper-cased with Locale.ROOT so a device locale such as Turkish cannot
                    // change the letters; an unknown type throws and ends the loop, keeping the
                    // placements before it.
                    requests.add(new AdRequest(AdType.valueOf(placement.getString("type").toUpperCase(Locale.ROOT)), placement));
                }
            } catch (Exception e) {
                // Whatever was added before the failure stays in use.
                Logger.error("no placement config: " + e);
            }
        }
        // Runs on every init, including one that skipped the read.
        if (BuildConfig.ADS_AUTO_LOAD) {
            onApplicationFocused();
        }
    }

    public List<AdRequest> getRequests() {
        return requests;
    }

    /** The placement of that type with that id, or the first of the type when the id is null. */
    public AdRequest getRequest(AdType type, String placementId) {
        // The first match in config order wins.
        for (AdRequest request : requests) {
            if (request.getAdType() == type && (placementId == null || placementId.equals(request.getPlacementId()))) {
                return request;
            }
        }
        return null;
    }

    /** At init and back in the game: each placement fills up what it lacks, after its delays. */
    public void onApplicationFocused() {
        for (AdRequest request : requests) {
            AdInstanceFactory.process(request).preload(UPAdsSdk.getContext());
        }
    }

    /** The game asks for the ads now: each placement fills up what it lacks. */
    public void loadAdsByManual() {
        for (AdRequest request : requests) {
            AdInstanceFactory.process(request).load(UPAdsSdk.getContext());
        }
    }

    public ArrayList<AdInfo> getAllAdInfos() {
        ArrayList<AdInfo> infos = new ArrayList<>();
        for (AdRequest request : requests) {
            infos.addAll(request.getAdInfos());
        }
        return infos;
    }

    /** The config does not change while the app runs, so every ad of it is active. */
    public ArrayList<AdInfo> getActiveAdInfos() {
        return getAllAdInfos();
    }
}
