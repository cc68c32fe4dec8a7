/*
 * Tells the caller whether SDK start-up succeeded, or why it failed.
 */
package com.sydedex.ads.listener;

public interface IHippoSDKInitListener {
    void onSuccess();

    void onFailure(int code, String message);
}
