/*
 * Builds the content-info badge for a RewardedActivityBase and carries a VAST string with three
 * playback flags. createContentInfoLayout tries createCustomContentInfo first and falls back to
 * createDefaultContentInfo. It then wraps the chosen view in a FrameLayout aimed at the
 * bottom-right corner. Both builders fix the EXPAND action, so a click on either badge calls
 * expand() on it.
 */
package ads.contentinfo

import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import com.melnoto.sdk.R
import com.melnoto.sdk.rewarded.RewardedActivityBase
import widgets.ContentInfoView
import java.io.Serializable

/**
 * paused, skipEnabled and completed start false and, not being transient, are serialized along
 * with vast.
 */
class VastAdData(val vast: String) : Serializable {
    var paused: Boolean = false
    var skipEnabled: Boolean = false
    var completed: Boolean = false

    companion object {
        fun createContentInfoLayout(
            context: RewardedActivityBase,
            contextIcon: ContextIconData?,
            listener: RewardedActivityBase?
        ): FrameLayout {
            // The custom builder returns null without icon data or with an empty icon URL, which
            // selects the default badge, so contentInfo is never null.
            val contentInfo =
                createCustomContentInfo(context, contextIcon, listener) ?: createDefaultContentInfo(
                    context,
                    listener
                )
            val frameLayout = FrameLayout(context)
            val layoutParams = LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
            // Wrap-content size plus bottom-right gravity places the badge in that corner of a
            // FrameLayout parent; the content description names the same corner.
            layoutParams.gravity = Gravity.BOTTOM or Gravity.RIGHT
            val contentInfoIcon =
                context.resources.getString(R.string.rtbsdk_content_info_icon)
            frameLayout.contentDescription = "$contentInfoIcon - bottom right"
            frameLayout.layoutParams = layoutParams
            frameLayout.addView(contentInfo)
            return frameLayout
        }

        fun createDefaultContentInfo(
            context: RewardedActivityBase,
            listener: RewardedActivityBase?
        ): ContentInfoView {
            val expandAction = ExpandAction.EXPAND
            val contentInfo = ContentInfoView(context).apply {
                iconClickUrl = null
                contextText = "About this ad"
                contentInfoListener = listener
                setOnClickListener {
                    onContentInfoClick(expandAction, it)
                }
            }
            return contentInfo
        }

        /**
         * OPEN calls open() and every other action calls expand(); the cast holds because the
         * listeners pass the clicked ContentInfoView itself.
         */
        fun onContentInfoClick(actionType: ExpandAction, v: View) {
            if (actionType == ExpandAction.OPEN) {
                (v as ContentInfoView).open()
            } else {
                (v as ContentInfoView).expand()
            }
        }

        /**
         * Yields null when contextIcon is null or its iconUrl is null or empty; otherwise copies
         * the icon URL, click URL and click trackers into a new view.
         */
        fun createCustomContentInfo(
            context: RewardedActivityBase,
            contextIcon: ContextIconData?,
            listener: RewardedActivityBase?
        ): ContentInfoView? {
            contextIcon?.let { icon ->
                if (TextUtils.isEmpty(icon.iconUrl)) return null

                val expandAction = ExpandAction.EXPAND
                val contentInfo = ContentInfoView(context).apply {
                    iconId = R.id.rtbsdk_ic_context_icon_custom
                    iconUrl = icon.iconUrl
                    iconClickUrl = icon.clickUrl
                    iconClickTrackers = icon.clickTrackers
                    contextText = if (TextUtils.isEmpty("")) {
                        "About this ad"
                    } else {
                        ""
                    }
                    // -1 in either dimension leaves the view's default size; only when both are
                    // set is the icon passed to setDpDimensions.
                    if (icon.width != -1 && icon.height != -1) {
                        setDpDimensions(icon)
                    }
                    contentInfoListener = listener
                    setOnClickListener {
                        onCustomContentInfoClick(expandAction, it)
                    }
                }
                return contentInfo
            } ?: return null
        }

        fun onCustomContentInfoClick(actionType: ExpandAction, v: View) {
            if (actionType == ExpandAction.OPEN) {
                (v as ContentInfoView).open()
            } else {
                (v as ContentInfoView).expand()
            }
        }
    }
}
