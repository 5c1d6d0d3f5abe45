/*
 * Serializes a view-hierarchy JSON in the background step and, once that finishes, sends the
 * string to each registered session whose id was given to the constructor. Unlike
 * ViewHierarchyTask, it sends without first comparing against the previous walk. Each publisher
 * accepts this hierarchy only once, because the task marks it with state 3 and then skips it.
 */
package com.iab.omid.library.yoc.walking.async;

import com.iab.omid.library.yoc.adsession.OmSession;
import com.iab.omid.library.yoc.internal.ScriptBridge;
import com.iab.omid.library.yoc.internal.SessionRegistry;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.walking.WalkSession;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public class NativeHierarchyTask extends AsyncWalkTask {

    public NativeHierarchyTask(WalkSession walkSession, HashSet<String> sessionIds, JSONObject rootObject, long timeStamp) {
        super(walkSession, sessionIds, rootObject, timeStamp);
    }

    @Override
    public String doInBackground(Object... params) {
        return jsonObject.toString();
    }

    @Override
    public void onPostExecute(String viewHierarchy) {
        SessionRegistry sessionRegistry = SessionRegistry.instance;
        if (sessionRegistry != null) {
            for (OmSession session : Collections.unmodifiableCollection(sessionRegistry.allSessions)) {
                if (sessionIds.contains(session.adSessionId)) {
                    AdSessionStatePublisher publisher = session.adSessionStatePublisher;
                    // A publisher whose lastTimestamp is later than this task's timestamp is
                    // skipped, so an older result never replaces a newer one. A publisher already
                    // in state 3 is also skipped.
                    if (timestamp >= publisher.lastTimestamp && publisher.viewHierarchyState != 3) {
                        publisher.viewHierarchyState = 3;
                        ScriptBridge.instance.execute(publisher.getWebView(), "setNativeViewHierarchy", viewHierarchy, publisher.adSessionId);
                    }
                }
            }
        }
        super.onPostExecute(viewHierarchy);
    }
}
