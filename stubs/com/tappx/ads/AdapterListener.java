// Stand-in for the Tappx SDK's full screen adapter callbacks (not in this build).
package com.tappx.ads;

public interface AdapterListener {

    void onLoaded(AdAdapter adapter);

    void onError(AdError2 error);

    void onShow();

    void onDismiss();

    void onClick();
}
