/*
 * Where showBanner puts the banner: the top or bottom edge.
 */
package com.sydedex.ads.bean;

public enum BannerPosition {
    TOP,
    BOTTOM
}
