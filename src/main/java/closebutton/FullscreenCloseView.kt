/*
 * Hosts one close button inside a frame overlay on a rewarded activity. It places the button at a
 * corner gravity and size, and on a tap either closes the activity with a CLOSE event or switches
 * the video to fullscreen. setClosePosition must run before setCloseSize or setCloseVisible,
 * because those two read closePosition's gravity only when they rebuild the button's layout
 * params. The click handler reaches the activity's state by casting its listener to
 * ActivityBridge.
 */
package closebutton

import android.util.AttributeSet
import android.view.SoundEffectConstants
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import bridge.ActivityBridge
import com.melnoto.sdk.R
import com.melnoto.sdk.rewarded.RewardedActivityBase
import app.mraid.DensityUtil
import java.util.Random
import app.rewarded.RewardedAction as CloseReason
import util.CloseButtonFactory

class FullscreenCloseView(
    context: RewardedActivityBase?,
    attrs: AttributeSet?,
    defStyle: Int
) : FrameLayout(context!!, attrs, defStyle) {
    
    private val closeButton: Button = CloseButtonFactory.create(context)
    private var closeListener: CloseListener? = null
    private var closePosition: ClosePosition = ClosePosition.TOP_RIGHT
    /**
     * Pixel size stored by setCloseSize; while null, setCloseVisible falls back to a 50 dp square.
     */
    private var closeSize: Int? = null
    
    init {
        closeButton.id = R.id.rtbsdk_button_fullscreen_close
        closeButton.setOnClickListener(::onCloseClicked)
    }
    
    fun setClosePosition(position: ClosePosition?) {
        // A null position keeps the previous value, which starts as TOP_RIGHT.
        if (position != null) {
            if (position == ClosePosition.RANDOM) {
                val random = Random()
                // The index is drawn over every constant in values(), so the result can be any
                // ClosePosition constant.
                closePosition = ClosePosition.values()[random.nextInt(ClosePosition.values().size)]
            } else if (position == ClosePosition.TOP_RIGHT) {
                // Converts 0 dp to pixels and applies it on all sides, which clears the button's
                // padding for the top-right placement.
                val paddingDp = DensityUtil.dpToPx(0F, context).toInt()
                closePosition = position
                closeButton.setPadding(paddingDp, paddingDp, paddingDp, paddingDp)
            } else {
                closePosition = position
            }
        }
    }
    
    fun setCloseSize(size: Int) {
        // size is taken in dp, and the converted pixel value is truncated by toInt().
        val closeSizeDp = DensityUtil.dpToPx(size.toFloat(), context).toInt()
        closeSize = closeSizeDp
        val layoutParams = LayoutParams(closeSizeDp, closeSizeDp)
        layoutParams.gravity = closePosition.gravity
        // The button is removed before it is re-added, because addView throws for a child that
        // already has a parent; removing a view that is not a child does nothing.
        removeView(closeButton)
        addView(closeButton, layoutParams)
    }
    
    fun setCloseVisible(isVisible: Boolean) {
        closeButton.visibility = if (isVisible) View.VISIBLE else View.GONE
        if (isVisible) {
            val layoutParams: LayoutParams
            val finalCloseSize = this.closeSize
            // When a size was set, the button gets the small id and 8 dp margins; otherwise it is
            // a 50 dp square with no margins and its id is unchanged.
            if (finalCloseSize != null) {
                layoutParams = LayoutParams(finalCloseSize, finalCloseSize)
                // This id change is not undone, so it persists for later calls.
                closeButton.id = R.id.rtbsdk_button_fullscreen_close_small
                val margin = DensityUtil.dpToPx(8F, context).toInt()
                layoutParams.setMargins(margin, margin, margin, margin)
            } else {
                val dpSize = DensityUtil.dpToPx(50F, context).toInt()
                layoutParams = LayoutParams(dpSize, dpSize)
            }
            // The gravity is read here, so a position set after setCloseSize still takes effect
            // when the button is shown.
            layoutParams.gravity = closePosition.gravity
            removeView(closeButton)
            addView(closeButton, layoutParams)
        }
    }
    
    fun setOnCloseListener(closeListener: CloseListener?) {
        this.closeListener = closeListener
    }
    
    private fun onCloseClicked(view: View) {
        playSoundEffect(SoundEffectConstants.CLICK)
        // With no listener, a tap only plays the click sound.
        val activityListener = closeListener ?: return
        // Throws ClassCastException if the listener is not an ActivityBridge.
        val activity = (activityListener as ActivityBridge).activity
        val broadcast = activity.eventSender ?: return
        // Closes when the layout was never added, or when the activity is destroyed; only a live
        // activity with its layout added takes the fullscreen branch.
        if (!activity.layoutAdded || activity.destroyed) {
            if (activity.layoutAdded) {
                // videoView!! throws if the layout is marked added but no video view exists.
                val fullscreenController = activity.videoView!!.fullscreenController
                fullscreenController?.dismissOverlay()
            }
            broadcast.send(CloseReason.CLOSE)
            // finished is set before finish() so it already reads true while the activity tears
            // down.
            activity.finished = true
            activity.finish()
        } else {
            // The activity stays open and no event is sent; if the controller is null, the tap
            // does nothing beyond the sound.
            val fullscreenController = activity.videoView!!.fullscreenController
            if (fullscreenController != null) {
                val adView = fullscreenController.adView!!
                adView.skipView?.visibility = View.GONE
                adView.iconView?.visibility = View.GONE
                fullscreenController.setFullscreen(true)
                fullscreenController.controlsHidden = true
            }
        }
    }
}
