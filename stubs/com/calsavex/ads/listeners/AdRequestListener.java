package com.calsavex.ads.listeners;

import com.calsavex.ads.ads.Ad;
import com.calsavex.ads.exceptions.DIOError;

/** Stand-in for the Display.io SDK's ad request callbacks: an ad, no fill, or a failure. */
public interface AdRequestListener {
    void onAdReceived(Ad ad);
    void onNoAds(DIOError error);
    void onFailedToLoad(DIOError error);
}
