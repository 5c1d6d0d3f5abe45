package com.calsavex.ads.containers;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calsavex.ads.placements.Placement;

/**
 * Stand-in for the Display.io SDK's base of inline containers: the placement and request whose ad
 * a format puts into the app's view (bindTo).
 */
public abstract class InlineContainer {
    protected final Placement placement;
    protected final String requestId;
    protected android.view.View adView;

    public InlineContainer(Placement placement, String requestId) {
        this.placement = placement;
        this.requestId = requestId;
    }

    /** The app's view of an ad: each format fills it with its ad (the base adds nothing). */
    public void bindTo(ViewGroup viewGroup) {
    }

    /** A view for the app to place where an inline ad goes. */
    public static ViewGroup getAdView(Context context) {
        return new RelativeLayout(context);
    }
}
