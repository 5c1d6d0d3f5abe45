package com.calsavex.ads.listeners;

import com.calsavex.ads.exceptions.DIOError;

/** Stand-in for the Display.io SDK's init callbacks. */
public interface SdkInitListener {
    void onInit();
    void onInitError(DIOError error);
}
