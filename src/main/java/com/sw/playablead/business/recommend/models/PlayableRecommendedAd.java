package com.sw.playablead.business.recommend.models;

/**
 * One recommended ad of the list: its type (1 reward, 2 interstitial, 3 either), its resource archive, its weight in
 * the pick, and how often it may play a day.
 */
public class PlayableRecommendedAd {
    public int adType;
    public String adId;
    public String adName;
    public String url;
    /** The archive's size in bytes. */
    public String fileSize;
    public String savePath;
    public String resourceDir;
    public int weight;
    public int dailyLimit;
    public int playedTimes;
    public int retryCount;

    /** The name of the ad's resource folder. */
    public String getFileName() {
        // The folder is named after adId, so two ads with the same adId share one folder.
        return adId;
    }
}
