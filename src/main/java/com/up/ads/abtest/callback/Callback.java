/*
 * Gets one outcome per HttpApi call; onSuccess receives the answer text.
 */
package com.up.ads.abtest.callback;

public interface Callback {
    void onSuccess(Object result);

    void onFailed(Exception e);
}
