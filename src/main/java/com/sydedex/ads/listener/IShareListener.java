/*
 * Told whether a share finished or failed; neither callback carries details.
 */
package com.sydedex.ads.listener;

public interface IShareListener {
    void hippoShareSuccess();

    void hippoShareFailed();
}
