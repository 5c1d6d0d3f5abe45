/*
 * Walks up the parent chain from a view and returns the closest ancestor that is a ScrollView,
 * NestedScrollView, RecyclerView, ListView or GridView, or null when there is none.
 */
package app.scroll

import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.GridView
import android.widget.ListView
import android.widget.ScrollView

import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

object ScrollParentFinder {
    fun findScrollParent(view: View?): ViewGroup? {
        // A null view, or one with no parent, logs a warning and yields null.
        if (view == null || view.parent == null) {
            Log.w("VISX_SDK --->", "Initial ViewGroup for auto-detect anchorView is null")
            return null
        }
        // The walk starts at the parent, so the view itself is never returned even if it scrolls;
        // a parent that is not a ViewGroup, such as the window root, ends the loop with null.
        var current: ViewGroup? = view.parent as? ViewGroup
        while (current != null) {
            if (current is ScrollView ||
                current is NestedScrollView ||
                current is RecyclerView ||
                current is ListView ||
                current is GridView
            ) {
                return current
            }
            current = current.parent as? ViewGroup
        }
        return null
    }
}
