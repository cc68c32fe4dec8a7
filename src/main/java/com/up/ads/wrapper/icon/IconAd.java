package com.up.ads.wrapper.icon;

/**
 * An icon ad of the placement config.
 */
public class IconAd {
}
