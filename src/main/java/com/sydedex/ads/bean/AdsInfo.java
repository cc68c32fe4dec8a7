package com.sydedex.ads.bean;

import java.util.List;

/**
 * One of the game's ad places (its hippo ad id) and the platform ad units that can fill it, in order.
 */
public class AdsInfo {
    private String adUnitId;
    private boolean enable;
    /**
     * Units keep the config's order. A disabled unit stays in the list, so check isEnable.
     */
    private List<AdBean> adUnits;

    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isEnable() {
        return enable;
    }

    public List<AdBean> getAdUnits() {
        return adUnits;
    }

    /**
     * One platform's ad unit for this ad place.
     */
    public static class AdBean {
        private boolean enable;
        private String platformType;
        private String platformAdUnitId;

        public boolean isEnable() {
            return enable;
        }

        public String getPlatformType() {
            return platformType;
        }

        public String getPlatformAdUnitId() {
            return platformAdUnitId;
        }
    }
}
