// Stand-in for the Open Measurement SDK (the web-ad SDK's "yoc" build, com.iab.omid.library.yoc): the last view hierarchy a walk recorded.
package com.iab.omid.library.yoc.walking;

import org.json.JSONObject;

public class WalkSession {
    private JSONObject lastWalk;

    public JSONObject getLastWalk() {
        return lastWalk;
    }

    public void record(JSONObject walk) {
        lastWalk = walk;
    }
}
