package com.tappx.ads;

import android.content.Context;

/**
 * Creates new {@link AdView2} instances through a shared, replaceable factory instance.
 */
public class AdViewFactory {

    /** Holds the current {@link AdViewFactory} instance */
    protected static AdViewFactory instance = new AdViewFactory();

    /**
     * @return The current factory.
     */
    public static AdViewFactory getInstance() {
        // Returns whatever the protected static field currently holds, which a subclass may
        // replace.
        return instance;
    }

    /**
     * Create an {@link AdView2}.
     *
     * @param context Context used to build the view.
     * @param isDebug Flag passed to the view.
     *
     * @return A new {@link AdView2}.
     */
    public AdView2 createAdView(Context context, boolean isDebug) {
        return new AdView2(context, isDebug);
    }

    /**
     * The one-argument overload always passes true as isDebug.
     */
    public AdView2 createAdView(Context context) {
        return createAdView(context, true);
    }
}
