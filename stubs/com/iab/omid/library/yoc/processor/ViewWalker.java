// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): a walker of the view tree.
package com.iab.omid.library.yoc.processor;

import android.view.View;
import org.json.JSONObject;

public interface ViewWalker {
    JSONObject getViewInfo(View view);

    void traverse(View view, JSONObject json, ViewVisitor visitor, boolean sortByZOrder, boolean hasWindowFocus);
}
