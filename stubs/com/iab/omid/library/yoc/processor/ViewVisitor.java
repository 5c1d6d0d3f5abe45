// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): what a walker hands each view to.
package com.iab.omid.library.yoc.processor;

import android.view.View;
import org.json.JSONObject;

public interface ViewVisitor {
    void visit(View view, ViewWalker walker, JSONObject parentJson, boolean hasWindowFocus);
}
