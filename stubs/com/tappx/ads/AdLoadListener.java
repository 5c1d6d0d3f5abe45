// Stand-in for the Tappx SDK's ad load callback (not in this build): the ad's markup, or why there is none.
package com.tappx.ads;

public interface AdLoadListener {

    void onLoaded(String ad);

    void onFailed(AdException error);
}
