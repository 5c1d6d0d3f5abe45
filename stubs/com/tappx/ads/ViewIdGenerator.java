// Stand-in for the Tappx SDK's view id source (not in this build): a fresh id each call.
package com.tappx.ads;

import android.view.View;

public class ViewIdGenerator {

    public static long generateId() {
        return View.generateViewId();
    }
}
