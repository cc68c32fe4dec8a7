/*
 * Lists, for one ad type, every placement's ads with their adapter name and whether a loaded ad is
 * ready. start passes the type by its enum name, and onCreate reads it back to filter the
 * registry's requests. Each ad's readiness comes from the load manager, looked up by the ad's id.
 */
package com.up.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.up.ads.adapter.AdAdapter;
import com.up.ads.adapter.model.AdInfo;
import com.up.ads.adapter.model.AdType;
import com.up.ads.placement.core.AdRequest;
import com.up.ads.placement.core.AdapterRegistry;
import com.up.ads.placement.manager.AdLoadManager;

import java.util.ArrayList;

/**
 * The ads' debug screen: the placements of one kind, each ad with its adapter and whether it is ready.
 */
public class UPAdsDebugActivity extends Activity {
    /**
     * The extra carries the AdType's name, read back with valueOf.
     */
    private static final String EXTRA_TYPE = "type";

    /**
     * The only launcher here; it always sets the type extra that onCreate needs.
     */
    static void start(Activity activity, AdType type) {
        activity.startActivity(new Intent(activity, UPAdsDebugActivity.class).putExtra(EXTRA_TYPE, type.name()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_activity_debug);
        // valueOf throws if the extra is missing or unknown, so the screen must be opened through
        // start.
        AdType type = AdType.valueOf(getIntent().getStringExtra(EXTRA_TYPE));
        ((TextView) findViewById(R.id.ad_debug_title)).setText(type == AdType.REWARDVIDEO ? "Reward video" : "Interstitial");
        ArrayList<String> lines = new ArrayList<>();
        for (AdRequest request : AdapterRegistry.getInstance().getRequests()) {
            if (request.getAdType() == type) {
                for (AdInfo info : request.getAdInfos()) {
                    // Null means no loaded ad for this id, which is shown as not ready.
                    AdAdapter adapter = AdLoadManager.getInstance().getLoadedAd(info.getId());
                    // Each line reads placement, adapter name and state, for example "p1: n
                    // ready".
                    lines.add(request.getPlacementId() + ": " + info.adapterName
                            + (adapter != null && adapter.isReady() ? " ready" : " not ready"));
                }
            }
        }
        ((ListView) findViewById(R.id.ad_debug_listView)).setAdapter(new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, lines));
    }
}
