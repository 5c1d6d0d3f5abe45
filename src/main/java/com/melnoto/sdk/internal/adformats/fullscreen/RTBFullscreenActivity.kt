/*
 * Shows a full-screen MRAID ad built from the HTML in the companion's pendingHtml, with the close
 * delay and the forced-native-close flag read from the launching intent. onCreate places the ad
 * view in bannerFrame. When a delay is set, it hides the close button, registers it with the view
 * and schedules CloseTimerTask. Both back and closeAd go through finishAd, which tears the view
 * down, broadcasts a finish action and ends the activity; onDestroy cancels any pending timer.
 */
package com.melnoto.sdk.internal.adformats.fullscreen

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import app.mraid.FullscreenMraidView
import fullscreenad.ClickHandler
import fullscreenad.CloseTimerTask
import fullscreenad.FullscreenListener
import logging.LogTag
import java.util.Timer
import com.melnoto.sdk.R

class RTBFullscreenActivity : Activity() {

    var adView: FullscreenMraidView? = null
    var closeDelay: Int = 0
    var closeButton: Button? = null
    var forceNativeClose: Boolean = false
    private var closeTimer: Timer? = null

    val tagSupplier = LogTag { tag }
    val clickListener = ClickHandler(this)
    val eventListener = FullscreenListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.rtbsdk_fullscreen_activity)
        val intent = intent
        closeDelay = intent.getIntExtra("Close_button_delay", 0)
        forceNativeClose = intent.getBooleanExtra("Force_native_close_button", false)
        // pendingHtml is read here, so it must be set before this activity is started.
        adView = FullscreenMraidView(
            this,
            pendingHtml,
            listOf("inlineVideo"),
            clickListener,
            eventListener
        )

        val container = findViewById<FrameLayout>(R.id.bannerFrame)!!
        container.addView(
            adView,
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        )

        val adController = adView
        // Parsed as delay != 0 && ((view present && no custom close) || forced). For example, a
        // delay of 5 with custom close and no forcing gives no button and no timer.
        if (closeDelay != 0 && (adController != null && !adController.getUseCustomClose() || forceNativeClose)
        ) {
            closeButton = this.findViewById(R.id.closeButton)
            closeButton?.setVisibility(View.GONE)

            closeButton?.let{ adController?.registerCloseButton(it) }

            val closeTimer = Timer()
            val closeTimerTask = CloseTimerTask(this)
            // The delay is in seconds: 5 becomes 5000 ms.
            closeTimer.schedule(closeTimerTask, closeDelay * 1000L)
            this.closeTimer = closeTimer
        }
    }

    override fun onDestroy() {
        // Cancelling drops the scheduled CloseTimerTask, so it cannot run against a destroyed
        // activity.
        closeTimer?.cancel()
        closeTimer = null
        super.onDestroy()
    }

    override fun onBackPressed() {
        finishAd()
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is ignored.
     */
    fun closeAd(view: View?) {
        finishAd()
    }

    fun finishAd() {
        // Clears the shared HTML so it is not kept after this ad closes.
        pendingHtml = ""
        adView?.let {
            (it.parent as ViewGroup).removeView(adView)
            it.cleanUp()
        }
        adView = null
        val intent = Intent()
        intent.setAction("MRAID_FULLSCREEN_ACTIVITY_FINISH")
        this.sendBroadcast(intent)
        finish()
    }

    companion object {
        @JvmField
        var pendingHtml = ""

        @JvmStatic
        val tag: String
            get() = "RTBFullscreenActivity"
    }
}
