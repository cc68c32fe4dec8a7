/*
 * The kind of content being shared: a video or a picture.
 */
package com.sydedex.ads.bean;

public enum ShareType {
    VIDEO,
    PICTURE
}
