package com.zendelia.visx.sdk.adview.modal

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import backpress.InterstitialBackPressedCallback
import app.ad.VisxAdContainer
import app.ad.manager.VisxAdController

import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2

class VisxInterstitialActivity : AppCompatActivity() {

    private var modalCallback: VisxAdContainer.ModalViewCallback? = null
    private lateinit var rootView: RelativeLayout

    private var adView: VisxAdContainer? = null

    companion object {
        /**
         * Removes all views from the root view of the activity.
         * This is typically called to clean up or reset the UI when
         * closing the custom interstitial. Ensures that no lingering
         * views remain attached.
         *
         */
        fun clearRootView(activity: VisxInterstitialActivity) {
            // rootView is lateinit, so this throws if onCreate never built the layout; callers
            // check isInitialized first.
            activity.rootView.removeAllViews()
        }

        const val DEFAULT_COLOR = 0
    }

    /**
     * Closes the interstitial view: notifies the `adView`, clears the
     * root view on the UI thread and finishes the activity.
     *
     */
    internal fun closeInterstitial() {
        // The ad view is notified before its views are removed.
        adView?.notifyDestroy()
        // Guard for the early-close paths in onCreate, which run before rootView is assigned.
        if (this::rootView.isInitialized) {
            runOnUiThread {
                clearRootView(this)
            }
        }
        this.finish()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        onBackPressedDispatcher.addCallback(this, InterstitialBackPressedCallback(this))

        val adUnitId = intent.extras?.getString("ad_unit_id_key") ?: run {
            Log.d("VISX_SDK --->", "VisxInterstitialActivity onCreate failed. AdUnitId is null")
            finish()
            return
        }

        // getInt returns 0 when the key is absent, so both a missing key and missing extras yield
        // DEFAULT_COLOR.
        val inputBackgroundColor = intent.extras?.getInt("color_key") ?: DEFAULT_COLOR

        /*
         * same compatibility handling as for the expanded modal
         */
        if (Build.VERSION.SDK_INT < 30) {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }

        // Close the interstitial when the ad view reports it was closed
        modalCallback = object : VisxAdContainer.ModalViewCallback {
            override fun onClosed() {
                closeInterstitial()
            }
        }

        // Single-use: the cached container is removed on open.
        adView = VisxAdController.interstitialContainers.remove(adUnitId)
        adView?.also { adAdViewContainer ->
            if(adAdViewContainer.getChildAt(0) != null)
            {
                adAdViewContainer.modalViewCallback = modalCallback
                rootView = RelativeLayout(this)

                adView?.parent?.let { parentView ->
                    (parentView as ViewGroup).removeView(adAdViewContainer)
                }

                rootView.addView(adAdViewContainer)
                rootView.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                setContentView(rootView)
                applyBackgroundColor(inputBackgroundColor)
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    // Done after setContentView, when the window decor exists.
                    window.insetsController?.hide(WindowInsets.Type.statusBars())
            }
            else{
                closeInterstitial()
                // Runs after closeInterstitial, so the container has already been notified of
                // destruction.
                adView?.notifyInterstitialConsumed()
            }
        } ?: run {
            // adView not found in cache
            Log.d("VISX_SDK --->", "Visx AdViewContainer in Interstitial is null. Closing Interstitial Modal")
            closeInterstitial()
        }
    }

    /**
     * Applies the provided background color to the root view of the activity.
     * A negative value is used as a color int, a positive one as a color
     * resource id; zero leaves the background unchanged.
     *
     */
    private fun applyBackgroundColor(backgroundColor: Int) {
        // Opaque color ints such as 0xFF000000 are negative as an Int, while resource ids are
        // positive. The sign selects how the value is read.
        when {
            backgroundColor == DEFAULT_COLOR -> {
                // No action needed
            }
            backgroundColor < 0 -> rootView.setBackgroundColor(backgroundColor)
            else -> rootView.setBackgroundColor(ContextCompat.getColor(this, backgroundColor))
        }
    }

    abstract class InterstitialErrorReporter {

        companion object {
            fun reportInterruption(adController: VisxAdController) {
                Logger2.logEntry(
                    LogTarget.CONSOLE,
                    "VisxInterstitialActivity",
                    "InterstitialInterrupted : VIS.X: Interstitial started to be loaded, but it was interrupted to finish properly.",
                    LogLevel.NOTICE,
                    "start",
                    adController
                )

                // Reports the interruption as a loading failure to the controller's tracker as
                // well as logging it.
                adController.actionTracker.onAdLoadingFailed(adController,
                    "VIS.X: Interstitial started to be loaded, but was was interrupted to finish properly.",
                    503,
                    sendExtensions = true)
            }
        }
    }
}
