/*
 * Result of a HippoRequest call: the response body, or an error code and message.
 */
package com.sydedex.ads.network;

public interface IRequestListener {
    void onSuccess(String result);

    void onFailure(int code, String message);
}
