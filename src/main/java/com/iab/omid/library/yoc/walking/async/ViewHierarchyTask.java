/*
 * Sends a view-hierarchy JSON to the matching sessions only when it differs from the walk last
 * recorded in the walk session. doInBackground compares the new walk with the last one and records
 * it if it changed. It returns null for an unchanged walk, which onPostExecute takes to mean there
 * is nothing to send.
 */
package com.iab.omid.library.yoc.walking.async;

import android.text.TextUtils;

import com.iab.omid.library.yoc.adsession.OmSession;
import com.iab.omid.library.yoc.internal.ScriptBridge;
import com.iab.omid.library.yoc.internal.SessionRegistry;
import com.iab.omid.library.yoc.publisher.AdSessionStatePublisher;
import com.iab.omid.library.yoc.utils.JsonUtils;
import com.iab.omid.library.yoc.walking.WalkSession;

import java.util.Collections;
import java.util.HashSet;

import org.json.JSONObject;

public class ViewHierarchyTask extends AsyncWalkTask {


    public ViewHierarchyTask(WalkSession walkSession, HashSet<String> sessionIds, JSONObject rootObject, long timeStamp) {
        super(walkSession, sessionIds, rootObject, timeStamp);
    }

    @Override
    public String doInBackground(Object... params) {
        if (!JsonUtils.isSame(jsonObject, walkSession.getLastWalk())) {
            // Recorded before returning so the next task compares against this walk; an identical
            // later walk then yields null.
            walkSession.record(jsonObject);
            return jsonObject.toString();
        }

        return null;
    }

    @Override
    public void onPostExecute(String viewHierarchy) {
        // TextUtils.isEmpty is true for null as well as for "", so an unchanged walk sends
        // nothing.
        if (!TextUtils.isEmpty(viewHierarchy)) {
            SessionRegistry sessionRegistry = SessionRegistry.instance;
            if (sessionRegistry != null) {
                for (OmSession session : Collections.unmodifiableCollection(sessionRegistry.allSessions)) {
                    if (sessionIds.contains(session.adSessionId)) {
                        AdSessionStatePublisher publisher = session.adSessionStatePublisher;
                        // The >= test lets a task with the same timestamp as the publisher's last
                        // one through, and skips only publishers with newer state.
                        if (timestamp >= publisher.lastTimestamp) {
                            // Set on every accepted publisher, whatever state it was in before.
                            publisher.viewHierarchyState = 2;
                            ScriptBridge.instance.execute(publisher.getWebView(), "setNativeViewHierarchy", viewHierarchy, publisher.adSessionId);
                        }
                    }
                }
            }
        }
        super.onPostExecute(viewHierarchy);
    }
}
