package com.up.ads.adapter.model;

import org.json.JSONObject;

/**
 * One ad of a placement as the placement config gives it: the adapter that loads it, its network and unit, and the
 * network's keys. Its id, "<platform>_<unit>", names it in the load pipeline, whichever placement asks for it.
 */
public class AdInfo {
    public String adUnitId;
    public String adapterName;
    public String platformName;
    public int waitLevel;
    public int groupId;
    public int rank;
    public String appKey;
    public String cpApId;

    /**
     * Missing fields read as empty or 0, except waitLevel, which defaults to 1.
     */
    public static AdInfo fromJson(JSONObject json) {
        AdInfo info = new AdInfo();
        info.adapterName = json.optString("adapter");
        info.platformName = json.optString("platform");
        info.adUnitId = json.optString("unit");
        info.appKey = json.optString("appKey");
        info.cpApId = json.optString("cpApId");
        info.waitLevel = json.optInt("waitLevel", 1);
        info.groupId = json.optInt("groupId");
        info.rank = json.optInt("rank");
        return info;
    }

    /**
     * Platform "admob" and unit "123" give "admob_123". Two ads with the same platform and unit
     * share an id.
     */
    public String getId() {
        return platformName + "_" + adUnitId;
    }

    /**
     * The request id, the name and the tag are all the id.
     */
    public String getRequestId() {
        return getId();
    }

    public String getName() {
        return getId();
    }

    public String getTag() {
        return getId();
    }
}
