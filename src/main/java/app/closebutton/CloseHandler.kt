/*
 * Static helpers that hide an ad and drive its close button through a VisxAdController.
 * scheduleHide posts hideNow to the UI thread. hideNow turns off the close region, marks the ad
 * HIDDEN and collapses its container. setCloseButtonVisibility sets visibility, re-anchors the
 * close button layout and then resizes it, while handleClose only notifies the trackers. Most
 * steps are skipped when the controller has no webView.
 */
package app.closebutton

import android.util.Log
import android.view.View

import app.ad.manager.VisxAdController
import app.layout.LayoutParamsHelper
import app.logging.LogLevel
import app.logging.LogTarget
import app.logging.Logger2
import ui.dialog.AdState

abstract class CloseHandler {
    companion object {
        @JvmStatic
        fun scheduleHide(visxAdController: VisxAdController) {
            visxAdController.runOnUiThread {
                hideNow(
                    visxAdController,
                    visxAdController
                )
            }
        }

        /** The creative closed its ad: the app and the internal tracker hear of it. */
        @JvmStatic
        fun handleClose(visxAdController: VisxAdController) {
            visxAdController.actionTracker.onAdClosed()
            visxAdController.internalTracker.onAdClosed()
        }

        @JvmStatic
        fun hideNow(visxAdController: VisxAdController, controller: VisxAdController) {
            setCloseRegionActive2(visxAdController, false)
            if (controller.webView != null) {
                controller.adState = AdState.HIDDEN
                controller.webView?.setState(AdState.HIDDEN)
                // Collapsing to 0 by 0 keeps the container in the hierarchy while it takes no
                // space.
                LayoutParamsHelper.setLayoutSize(controller.mraidContainer, 0, 0)
                if (controller.isInterstitial) {
                    // An interstitial is shown as a modal, so hiding it also closes that modal.
                    controller.onModalClosed()
                }
            }
        }

        @JvmStatic
        fun setCloseButtonVisibility(visxAdController: VisxAdController, visible: Boolean) {
            val closeRegion: View? = visxAdController.closeButton
            if (closeRegion != null) {
                closeRegion.visibility = if (visible) View.VISIBLE else View.GONE
            }
            val closeButtonLayout = visxAdController.closeButton
            if (closeButtonLayout != null) {
                closeButtonLayout.setCloseButtonVisible(visible)
            }
            // updateLayout installs fresh 24-pixel params, so it must run before the resize below,
            // which edits those new params.
            val layoutToUpdate = visxAdController.closeButton
            if (layoutToUpdate != null) {
                layoutToUpdate.updateLayout()
            }
            if (visxAdController.webView != null) {
                val newParams = visxAdController.closeButton
                if (newParams != null) {
                    // Height is 50 * scale truncated, so scale 2.0 gives 100. Width copies it to
                    // keep the button square.
                    newParams.layoutParams.height = (50 * newParams.scale).toInt()
                    newParams.layoutParams.width = newParams.layoutParams.height
                }
            } else {
                val msg = "VisxAdView is null."
                Logger2.logEntry(LogTarget.REMOTE_ERROR, "CloseHandler", "CloseButtonFailed : $msg", LogLevel.ERROR, "setCloseButtonVisibility", visxAdController)
            }
        }

        @JvmStatic
        fun setCloseRegionActive2(visxAdController: VisxAdController, active: Boolean) {
            val webView = visxAdController.webView
            if (webView != null) {
                val closeButton = visxAdController.closeButton
                if (closeButton != null) {
                    // Passing false sets the layout GONE. Without a webView nothing changes and
                    // only a warning is logged.
                    closeButton.setCloseRegionActive(active)
                }
            } else {
                Log.w("VISX_SDK --->", "VisxAdView is null when setCloseRegionActive() is called ")
            }
        }
    }
}
