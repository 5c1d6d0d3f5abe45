// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the device's category, from the UI mode of the context it keeps.
package com.iab.omid.library.yoc.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import com.iab.omid.library.yoc.adsession.DeviceCategory;
import com.iab.omid.library.yoc.internal.g;

public final class DeviceUtils {
    public static DeviceCategory getDeviceCategory() {
        Context context = g.b.a;
        if (context == null) return DeviceCategory.OTHER;
        UiModeManager uiMode = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiMode != null && uiMode.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION
                ? DeviceCategory.CTV : DeviceCategory.MOBILE;
    }
}
