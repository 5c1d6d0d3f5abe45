// Stand-in for the Tappx SDK's ad loader interface (not in this build): what AdRequestLoader does.
package com.tappx.ads;

import android.content.Context;

public interface AdLoader {

    void setListener(AdLoadListener listener);

    void load(Context context, String adUnitId, AdRequestParams2 params);

    void track();

    void cancel();
}
