// Stand-in for the Tappx SDK's ad helpers (not in this build): tracking a loaded ad's impression at the ad server.
package com.tappx.ads;

import android.content.Context;
import android.net.Uri;

public class AdUtils {

    public static void track(Context context, String adUnitId, AdRequestParams2 params, int requestId) {
        AdRequester.send("/impression?id=" + Uri.encode(adUnitId) + "&request=" + requestId);
    }
}
