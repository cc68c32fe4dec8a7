/*
 * Receives the config JSON text, or an error code and message.
 */
package com.sydedex.ads.listener;

public interface IRequestJsonConfigListener {
    void onSuccess(String jsonConfig);

    void onFailure(int code, String message);
}
