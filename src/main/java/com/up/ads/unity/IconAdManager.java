package com.up.ads.unity;

/**
 * The game's icon ads, by key.
 */
public class IconAdManager extends GameAdManager {
    private static final IconAdManager instance = new IconAdManager();

    public static IconAdManager getInstance() {
        return instance;
    }

    public void showIconAd(int x, int y, int width, int height, int duration, String key) {
        com.up.ads.tool.Logger2.info("no icon ad for " + key);
    }

    public void removeIconAd(String key) {
    }
}
