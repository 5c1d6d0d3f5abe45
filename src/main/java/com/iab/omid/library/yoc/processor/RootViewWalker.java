package com.iab.omid.library.yoc.processor;

import android.view.View;

import com.iab.omid.library.yoc.adsession.DeviceCategory;
import com.iab.omid.library.yoc.adsession.OmSession;
import com.iab.omid.library.yoc.adsession.OutputDeviceStatus;
import com.iab.omid.library.yoc.internal.SessionRegistry;
import com.iab.omid.library.yoc.utils.DeviceStatuses;
import com.iab.omid.library.yoc.utils.DeviceUtils;
import com.iab.omid.library.yoc.utils.JsonUtils;
import com.iab.omid.library.yoc.utils.Logger;
import com.iab.omid.library.yoc.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Walks from the screen level. The children it reports are the distinct root views of visible ad
 * views of active sessions, not the children of the view passed in.
 */
public class RootViewWalker implements ViewWalker {

    public final ViewWalker walker;

    public RootViewWalker(ChildViewWalker childViewWalker) {
        walker = childViewWalker;
    }

    @Override
    public final JSONObject getViewInfo(View rootView) {
        // rootView is not read. The result is always a zero rect plus the noOutputDevice flag.
        JSONObject viewInfo = JsonUtils.createRect(0, 0, 0, 0);

        // The status is read only on CTV devices. Elsewhere it is UNKNOWN, so noOutputDevice stays
        // false.
        OutputDeviceStatus outputDeviceStatus = DeviceUtils.getDeviceCategory() != DeviceCategory.CTV
                ? OutputDeviceStatus.UNKNOWN : DeviceStatuses.ctvStatus;
        boolean noOutputDevice = false;
        switch (outputDeviceStatus) {
            case NO_OUTPUT_DEVICE:
                noOutputDevice = true;
                break;

            default:
                break;
        }

        try {
            viewInfo.put("noOutputDevice", noOutputDevice);
        } catch (JSONException e) {
            Logger.logError("Error with setting output device status", e);
        }

        return viewInfo;
    }

    /**
     * Collects the root views of all visible ad views of the active sessions, ordered by z-order,
     * and passes each root view to the visitor together with the child walker.
     */
    @Override
    public final void traverse(View rootView, JSONObject rootJSON, ViewVisitor visitor, boolean isSetChildPropertyNotNull, boolean hasWindowFocus) {

        // Getting the list of the root views of the active sessions' ad views
        List<View> rootViews = new ArrayList<>();
        SessionRegistry sessionRegistry = SessionRegistry.instance;
        // Without a registry the list stays empty and the visitor is never called.
        if (sessionRegistry != null) {
            Collection<OmSession> activeSessions
                    = Collections.unmodifiableCollection(sessionRegistry.activeSessions);
            // Keyed by identity, so a root view is deduplicated only when it is the same View
            // instance, never by equals().
            Map<View, View> addedRootViews = new IdentityHashMap<>(3 + 2 * activeSessions.size());
            for (OmSession session : activeSessions) {
                View adView = session.adViewReference.get();
                if (adView != null && ViewUtils.isVisible(adView)) {
                    View topMostParent = adView.getRootView();

                    if (topMostParent != null
                            && !addedRootViews.containsKey(topMostParent)) {

                        // If a root view is the owner of multiple views, it should be
                        // added to the list of root views only once.
                        addedRootViews.put(topMostParent, topMostParent);

                        // Insert the root view based on its z-order
                        float rootViewZIndex = ViewUtils.getZOrder(topMostParent);
                        // Insertion sort from the end: step back past every entry with a larger z,
                        // so equal z keeps arrival order. Example: with z values [0, 2, 5], a new
                        // root with z 2 goes to index 2, after the existing 2 and before 5.
                        int index = rootViews.size();
                        while (index > 0 && ViewUtils.getZOrder(rootViews.get(index - 1)) > rootViewZIndex) {
                            index--;
                        }
                        rootViews.add(index, topMostParent);
                    }
                }
            }
        }
        // Traverse all root views
        for (View rootViewElement : rootViews) {
            // Passes the child walker, so every level below the root views is walked by it.
            visitor.visit(rootViewElement, walker, rootJSON, hasWindowFocus);
        }

    }
}
