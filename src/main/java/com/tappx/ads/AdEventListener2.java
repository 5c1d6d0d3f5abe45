/*
 * Callbacks for a network request: a load error, an ad result, or a result with a runnable action.
 */
package com.tappx.ads;

public interface AdEventListener2 {

    void onLoaded(NetworkRequest network, RequestError error);

    void onResponseWithAction(NetworkRequest network,
                              AdResult result,
                              Runnable action);

    void onResponse(NetworkRequest network, AdResult result);
}
