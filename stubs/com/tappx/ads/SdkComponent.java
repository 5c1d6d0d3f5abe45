// Stand-in for the Tappx SDK's component holder (not in this build): one per process, with the session factory.
package com.tappx.ads;

import android.content.Context;

public class SdkComponent {

    private static SdkComponent instance;
    private final WebViewSession.Factory sessionFactory = new WebViewSession.Factory();

    public static synchronized SdkComponent get(Context context) {
        if (instance == null) {
            instance = new SdkComponent();
        }
        return instance;
    }

    public WebViewSession.Factory getSessionFactory() {
        return sessionFactory;
    }
}
