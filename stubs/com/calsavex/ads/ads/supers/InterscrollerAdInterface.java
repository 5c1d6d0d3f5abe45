package com.calsavex.ads.ads.supers;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.calsavex.ads.ads.components.ViewabilityMeasurer;
import com.calsavex.ads.exceptions.AdViewException;
import com.calsavex.ads.exceptions.DioSdkInternalException;

/** Stand-in for the Display.io SDK's type of interscroller ads, as their container and scroll listeners use them. */
public interface InterscrollerAdInterface {
    View getView() throws AdViewException;

    boolean hasBeenRendered();

    void render(Context context) throws DioSdkInternalException;

    ViewabilityMeasurer getViewablityMeasurer();

    RelativeLayout getHeaderLayout();

    RelativeLayout getFooterLayout();

    ProgressBar addProgressBar();

    void adjustLayoutSize(int width, int height, boolean secondTry);

    boolean isDisposed();

    boolean isDwell();

    boolean isReveal();

    int getHoldPeriod();

    void disableDwell();
}
