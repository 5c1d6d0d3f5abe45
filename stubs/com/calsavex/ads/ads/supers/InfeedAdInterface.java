package com.calsavex.ads.ads.supers;

import android.view.View;

import com.calsavex.ads.exceptions.AdViewException;

/** Stand-in for the Display.io SDK's type of infeed ads, as their container and scroll listener use them. */
public interface InfeedAdInterface {
    View getView() throws AdViewException;

    boolean isHeadline();

    boolean isRewarded();

    void close();
}
