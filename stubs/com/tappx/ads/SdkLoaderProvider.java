// Stand-in for the Tappx SDK's provider of mediated network loaders (not in this build).
package com.tappx.ads;

import com.tappx.internal.sdk.android.mediation.google.GoogleInterstitialLoader;

public class SdkLoaderProvider {

    public GoogleInterstitialLoader createInterstitialLoader() {
        return new GoogleInterstitialLoader();
    }
}
