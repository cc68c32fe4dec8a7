/*
 * Mutable pair passed to BaseShare.share: the class name to return to after sharing, and the
 * listener told of the result. Either one is null when the empty constructor is used.
 */
package com.sydedex.ads.bean;

import com.sydedex.ads.listener.IShareListener;

/**
 * Where the share returns to (the game's activity class) and who hears its result.
 */
public class HPShareHandler {
    private String backClassName;
    private IShareListener listener;

    public HPShareHandler() {
    }

    public HPShareHandler(String backClassName, IShareListener listener) {
        this.backClassName = backClassName;
        this.listener = listener;
    }

    public String getBackClassName() {
        return backClassName;
    }

    public void setBackClassName(String backClassName) {
        this.backClassName = backClassName;
    }

    public IShareListener getListener() {
        return listener;
    }

    public void setListener(IShareListener listener) {
        this.listener = listener;
    }
}
