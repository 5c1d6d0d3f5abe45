// Stand-in for the RTB SDK's native ad (com.melnoto.sdk.RTBNativeAd), which is not in this build: the assets
// RTBNativeAdLoader parses from the bid, and the app's calls once it shows them. trackImpression fires the impression
// trackers and makes the app's view open the ad's link on a tap, firing the click trackers and telling the listener.
package com.melnoto.sdk

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import net.HttpClient

class RTBNativeAd(
    val title: String?,
    val body: String?,
    val callToAction: String?,
    val imageUrl: String?,
    val iconUrl: String?,
    val rating: Int?,
    val price: String?,
    val fallbackUrl: String,
    val clickTrackers: List<String>,
    val impressionTrackers: List<String>,
    val sponsored: String? = null,
) {
    private var listener: RTBNativeAdInteractionDelegate? = null
    private var impressionTracked = false

    fun setListener(listener: RTBNativeAdInteractionDelegate?) {
        this.listener = listener
    }

    /** Called once the app shows the ad in view; a second call fires no trackers again. */
    fun trackImpression(view: View) {
        if (!impressionTracked) {
            impressionTracked = true
            impressionTrackers.forEach { HttpClient.requestIfOnline(view.context, it, null, false, false, null) }
        }
        view.setOnClickListener { click(it) }
    }

    private fun click(view: View) {
        clickTrackers.forEach { HttpClient.requestIfOnline(view.context, it, null, false, false, null) }
        listener?.nativeAdDidRecordClick(this, NETWORK_NAME)
        try {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            listener?.nativeAdDidPauseForAd(this, NETWORK_NAME)
        } catch (ignored: ActivityNotFoundException) {
        }
    }

    override fun toString(): String =
        "RTBNativeAd(title=$title, body=$body, callToAction=$callToAction, imageUrl=$imageUrl, iconUrl=$iconUrl, " +
            "rating=$rating, price=$price, fallbackUrl=$fallbackUrl, clickTrackers=$clickTrackers, " +
            "impressionTrackers=$impressionTrackers)"

    private companion object {
        /** The network name RTBNativeAdLoader reports the ad under. */
        const val NETWORK_NAME = "ExampleNetwork"
    }
}
