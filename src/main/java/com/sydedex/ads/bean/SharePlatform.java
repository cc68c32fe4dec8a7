/*
 * Share targets; DOUYIN is the only value.
 */
package com.sydedex.ads.bean;

public enum SharePlatform {
    DOUYIN
}
