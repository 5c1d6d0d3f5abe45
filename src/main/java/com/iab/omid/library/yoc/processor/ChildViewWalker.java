/*
 * Measures a view as an on-screen rectangle and walks the direct children of a view for a visitor.
 * getViewInfo reads the view's size and writes its screen position into the shared location array,
 * so that array always holds the position of the last view measured. traverse passes each child
 * back to the visitor together with this walker, which lets the visitor recurse by walking that
 * child in turn. With z sorting on, lower-z children are visited before higher-z ones.
 */
package com.iab.omid.library.yoc.processor;

import android.view.View;
import android.view.ViewGroup;

import com.iab.omid.library.yoc.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ChildViewWalker implements ViewWalker {

    /**
     * Reused by every getViewInfo call instead of being allocated per view, so its contents are
     * overwritten on each call.
     */
    public final int[] location = new int[2];

    @Override
    public final JSONObject getViewInfo(View view) {
        if (view == null) {
            // A null view yields an all-zero rectangle instead of throwing, so callers always get
            // a JSON rect back.
            return JsonUtils.createRect(0, 0, 0, 0);
        }
        int width = view.getWidth();
        int height = view.getHeight();
        // Fills index 0 with the x and index 1 with the y of the view's top-left corner in screen
        // coordinates.
        view.getLocationOnScreen(location);
        return JsonUtils.createRect(location[0], location[1], width, height);
    }

    /**
     * Visits the children of a ViewGroup; when sortByZOrder is set, the children are
     * grouped by their z value and visited in ascending z order.
     */
    @Override
    public final void traverse(View parent, JSONObject parentJson, ViewVisitor visitor, boolean sortByZOrder, boolean hasWindowFocus) {
        // A view that is not a ViewGroup has no children, so nothing is visited for it.
        if (parent instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) parent;
            if (sortByZOrder) {
                // Children are bucketed by z value, and each bucket keeps the children's index
                // order; for example A(z=2), B(z=0), C(z=2) gives {0:[B], 2:[A, C]} and the visit
                // order B, A, C.
                Map<Float, List<View>> sortedChildren = new HashMap<>();
                for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                    View child = viewGroup.getChildAt(i);
                    List<View> childrenWithSameZ = sortedChildren.get(child.getZ());
                    if (childrenWithSameZ == null) {
                        childrenWithSameZ = new ArrayList<>();
                        sortedChildren.put(child.getZ(), childrenWithSameZ);
                    }
                    childrenWithSameZ.add(child);
                }

                List<Float> keysList = new ArrayList<>(sortedChildren.keySet());
                // HashMap key order is unspecified, so the keys are sorted into ascending z before
                // visiting.
                Collections.sort(keysList);
                for (Float greatestZKey : keysList) {
                    List<View> sameZList = sortedChildren.get(greatestZKey);
                    for (View child : sameZList) {
                        visitor.visit(child, this, parentJson, hasWindowFocus);
                    }
                }
            } else {
                // Without sorting, children are visited in plain index order.
                for (int i = 0; i < viewGroup.getChildCount(); ++i) {
                    visitor.visit(viewGroup.getChildAt(i), this, parentJson, hasWindowFocus);
                }
            }
        }
    }
}
