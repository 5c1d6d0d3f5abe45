package com.zendelia.visx.sdk.adview.modal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity

import backpress.ExpandBackPressedCallback
import app.ad.BrandingWrapperView
import app.ad.VisxAdContainer
import app.ad.manager.VisxAdController

import com.safedk.android.utils.Logger

class VisxExpandAdModalActivity : AppCompatActivity() {

    companion object {
        fun start(context: Context, adUnitId: String) {
            val intent = createIntent(context, adUnitId)
            // The catch covers both the launch and the Activity cast below, and only logs the
            // failure.
            try {
                start(context, intent)
                // Disable the animation for the activity
                (context as Activity).apply {
                    // Zero for both resources suppresses the enter and exit transition.
                    overridePendingTransition(0, 0)
                }
            } catch (exception: Exception) {
                Log.d("VISX_SDK --->", "VisxExpandAdModalActivity start failed. ", exception)
            }
        }

        fun createIntent(context: Context, adUnitId: String): Intent {
            return Intent(context, VisxExpandAdModalActivity::class.java).apply {
                // Pass necessary data to the new activity
                putExtra("ad_unit_id_key", adUnitId)
                // Needed because context may be a non-Activity context, which cannot start an
                // activity without a new task.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }

        // Starts the activity, logging the call; a null intent is ignored
        fun start(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }

        /**
         * Restores the ad view to its original parent.
         */
        fun restoreAdView(activity: VisxExpandAdModalActivity) {
            // Clearing the modal root detaches the ad view from it. addView below throws if the ad
            // view still has a parent.
            activity.rootView?.removeAllViews()
            activity.adView?.apply {
                notifyCloseExpandedAd()
                activity.adView?.removeView(activity.closeButton)
                (parent as ViewGroup?)?.removeView(activity.adView)

                activity.containerWrapper?.apply {
                    when {
                        childCount > 0 -> when (childCount) {
                            // With two children the ad view goes back between them, at index 1.
                            2 -> addView(activity.adView, 1)
                            1 -> when {
                                // With one child, the ad view goes after a child whose id is 10001
                                // and before any other child.
                                getChildAt(0).id == 10001 ->
                                    addView(activity.adView)
                                else -> addView(activity.adView, 0)
                            }
                        }

                        else -> {
                            // No child views; add the ad view directly
                            addView(activity.adView)
                        }
                    }
                }
                // Re-attach to the original parent when it was not a branding wrapper
                activity.parentContainer?.addView(activity.adView)
            }
        }

        /**
         * Modal is closed by user input.
         */
        fun onCloseClicked(activity: VisxExpandAdModalActivity, it: View) {
            activity.closeModal()
        }

        /**
         * Keeps the first child of the ad view at y = 0.
         */
        fun resetAdViewY(activity: VisxExpandAdModalActivity) {
            // Runs on every global layout pass, so it must stay cheap and tolerate an empty ad
            // view.
            val firstChild = activity.adView?.getChildAt(0) ?: return
            firstChild.y = 0.0f
        }
    }

    private var rootView: RelativeLayout? = null
    private var adView: VisxAdContainer? = null
    private var containerWrapper: BrandingWrapperView? = null
    private var parentContainer: ViewGroup? = null
    private lateinit var closeButton: Button
    private var modalCallback: VisxAdContainer.ModalViewCallback? = null

    // Closes modal and restores the original view
    internal fun closeModal() {
        // On the UI thread this runs at once; otherwise it is posted and may run after finish()
        // has been called.
        runOnUiThread {
            restoreAdView(this)
        }
        this.finish()
    }

    private fun addCloseButton() {
        // Button that closes the expanded ad
        closeButton = Button(this)

        closeButton.text = ""
        closeButton.background = getDrawable(app.ad.manager.DrawableIds.CLOSE_BUTTON)

        // Set click listener
        closeButton.setOnClickListener {
            onCloseClicked(this, it)
        }

        // If adView is null the button is created but never shown.
        adView?.addView(closeButton)

        // Align the close button with the top right corner of the first child
        val size = (24 * resources.displayMetrics.density).toInt()
        val params = RelativeLayout.LayoutParams(size, size)
        // Without a first child the button keeps its default layout params and is not aligned.
        if (adView?.getChildAt(0) != null) {
            val topViewId = adView?.getChildAt(0)?.id

            // topViewId is not null
            if (topViewId != null) {
                params.addRule(RelativeLayout.ALIGN_TOP, topViewId)
                params.addRule(RelativeLayout.ALIGN_RIGHT, topViewId)
            }
            closeButton.layoutParams = params
        }
    }

    /**
     * Adds a listener that keeps the ad view in place on layout changes.
     */
    private fun addLayoutListener(rootView: RelativeLayout) {
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            resetAdViewY(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered before the extras check, so back handling exists even when onCreate finishes
        // early.
        onBackPressedDispatcher.addCallback(this, ExpandBackPressedCallback(this))

        val adUnitId = intent.extras?.getString("ad_unit_id_key") ?: run {
            Log.d("VISX_SDK --->", "VisxExpandAdModalActivity onCreate failed. AdUnitId is null")
            finish()
            return
        }

        /*
        * Below API 30 the status bar is hidden through window flags. */
        if (Build.VERSION.SDK_INT < 30) {// 30 = API ANDROID 11
            // requestWindowFeature must run before setContentView, or it throws.
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )

        }

        // Close the modal when the ad view reports it was closed
        modalCallback = object : VisxAdContainer.ModalViewCallback {
            override fun onClosed() {
                closeModal()
            }
        }

        // Removing the ad view from the cache makes each cached view single-use. A second start
        // with the same id finds nothing.
        adView = VisxAdController.auxiliaryMap.remove(adUnitId) as VisxAdContainer?

        adView?.let { adAdViewContainer ->
            adAdViewContainer.modalViewCallback = modalCallback
            // Root container
            rootView = RelativeLayout(this)
            adAdViewContainer.parent?.let { parentView ->
                // Remember the original parent for the restore on close
                // and detach the ad view from it
                if(parentView is BrandingWrapperView)
                    // Only one of containerWrapper and parentContainer is set, which restoreAdView
                    // relies on.
                    containerWrapper = parentView as? BrandingWrapperView
                else
                    parentContainer = parentView as ViewGroup
                (parentView as ViewGroup).removeView(adAdViewContainer)
            }
            // The window decor must exist before insetsController is used below, so setContentView
            // comes first.
            setContentView(rootView)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
               window.insetsController?.hide(WindowInsets.Type.statusBars())
            }
            rootView?.addView(adAdViewContainer)
            // ARGB: black with alpha 0x33, about 20% opacity.
            rootView?.setBackgroundColor(Color.parseColor("#33000000"))
            adView?.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
            )
            rootView?.layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            )
            // add a layout listener that keeps the adView in place
            rootView?.let { addLayoutListener(it) }
        }
        // Add close button to the modal view
        addCloseButton()
    }

    // Override onPause to disable animation
    override fun onPause() {
        super.onPause()
        // Suppresses the exit animation when the modal is left.
        overridePendingTransition(0, 0) // Disable the animation
    }
}
