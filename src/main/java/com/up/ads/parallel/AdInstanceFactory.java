/*
 * Keeps one RequestStrategy per ad-type and placement pair in a shared static map, building it on
 * the first request for that pair. Every later request for the pair gets the same instance,
 * re-configured with that request. Only Parallel mode produces a strategy.
 */
package com.up.ads.parallel;

import com.up.ads.placement.core.AdRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdInstanceFactory {

    public enum Mode {
        Parallel
    }

    public static Map<String, RequestStrategy> instances = new ConcurrentHashMap<>();

    public static synchronized RequestStrategy process(AdRequest adRequest) {
        String key = buildKey(adRequest);
        // Synchronized, so two threads racing on a new key get the one instance.
        if(!instances.containsKey(key)) {
            RequestStrategy instance = createInstance(adRequest.getMode());
            instances.put(key, instance);
        }

        RequestStrategy requester = instances.get(key);
        // This runs on every call, not only at creation, so the shared instance always holds the
        // most recent request's config.
        requester.setConfig(adRequest);

        return requester;
    }

    private static RequestStrategy createInstance(Mode mode) {
        if(mode == Mode.Parallel) {
            return new ParallelRequestStrategy();
        }
        return null;
    }

    private static String buildKey(AdRequest adRequest) {
        // An example key is the ad type, an underscore, then the placement ID.
        return adRequest.getAdType() + "_" + adRequest.getPlacementId();
    }
}
