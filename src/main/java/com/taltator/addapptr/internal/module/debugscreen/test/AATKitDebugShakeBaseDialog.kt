/*
 * Turns one AATKitDebugInfo snapshot into content for a bottom-sheet debug dialog. The home,
 * libraries, placements and consent builders each return an HTML fragment in a StringBuilder. Most
 * sections are gated by flags in the optional configuration, so a null configuration hides every
 * gated section unless the home builder gets showAll. setHtmlText wraps a fragment in a full
 * document, turns newlines and tabs into HTML, parses it to a Spanned and shows it. Two list
 * builders turn placements, and one placement's history, into ItemModel rows.
 */
package com.taltator.addapptr.internal.module.debugscreen.test

import android.content.Context
import android.os.Build
import android.text.Html
import android.text.Spanned
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.taltator.addapptr.AATKitDebugScreenConfiguration
import com.taltator.addapptr.R
import com.taltator.addapptr.internal.Version
import com.taltator.addapptr.internal.http.AdRequestParams
import com.taltator.addapptr.internal.module.debugscreen.AATKitDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.DebugScreenHelper
import com.taltator.addapptr.internal.module.debugscreen.PlacementDebugInfo
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.ItemModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.PlacementDebugInfoViewModel
import com.taltator.addapptr.internal.module.debugscreen.test.recyclerview.models.TextViewModel

open class AATKitDebugShakeBaseDialog(
    context: Context,
    val configuration: AATKitDebugScreenConfiguration?,
    val debugInfoObject: AATKitDebugInfo
) : BottomSheetDialog(context, R.style.AATKitAppBottomSheetDialogTheme) {

    /**
     * Raw newlines and runs of spaces collapse to a single space when HTML is parsed. So each "\n"
     * becomes "<br>" and each tab becomes four non-breaking spaces, which lets the "\t" markers in
     * the fragments show as visible indentation.
     */
    protected fun createHtmlFromTest(debugInfo: StringBuilder): Spanned {
        val debugInfoContent = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?><html><body>$debugInfo</body></html>"
                .replace("\n", "<br>")
                .replace("\t", "&nbsp;&nbsp;&nbsp;&nbsp;")
        // The overload that takes FROM_HTML_MODE_COMPACT exists only from API 24 (N). Older
        // devices use the older overload, again with no image getter and no tag handler.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml(debugInfoContent, Html.FROM_HTML_MODE_COMPACT, null, null)
        } else {
            Html.fromHtml(debugInfoContent, null, null)
        }
    }

    /**
     * Adds one row per placement, in snapshot order, and returns an empty list when there are no
     * placements.
     */
    protected fun createPlacementsList(): List<ItemModel> {
        return ArrayList<ItemModel>().apply {
            for (placementDebugInfoArrayItem in debugInfoObject.placementDebugInfo) {
                add(
                    TextViewModel(
                        placementName = placementDebugInfoArrayItem.placementName,
                        placementDebugInfoArrayItem = placementDebugInfoArrayItem
                    )
                )
            }
        }
    }

    /**
     * The two version lines are always written, and showAll overrides each configuration flag. The
     * device-type line has no trailing "<br>", so anything appended after it would run onto the
     * same line.
     */
    protected fun createHomeHtmlInfoObject(showAll: Boolean = false): StringBuilder {
        val homeText = StringBuilder()
        homeText.append("<b>AATKit Version: </b>").append(Version.FULL_NAME).append("<br>")
        homeText.append("<b>Android Version: </b>").append(Build.VERSION.SDK_INT).append("<br>")
        if (showAll || configuration?.showBundleId == true) {
            homeText.append("<b>App ID: </b>").append(AdRequestParams.getAppID()).append("<br>")
        }
        if (showAll || configuration?.showTestMode == true) {
            // A test bundle ID takes precedence over a test ID. A null or zero test ID reports
            // live mode, so testBundleId null with testId 0 prints "Live Mode".
            if (debugInfoObject.testBundleId != null) {
                homeText.append("<b>Using test bundle: </b>").append(debugInfoObject.testBundleId)
                    .append("<br>")
            } else if (debugInfoObject.testId == null || debugInfoObject.testId == 0 || debugInfoObject.testId == null) {
                homeText.append("<b>Live Mode</b><br>")
            } else {
                homeText.append("<b>Using test ID: </b>").append(debugInfoObject.testId).append("<br>")
            }
        }
        if (showAll || configuration?.showAdvertisingId == true) {
            homeText.append("<b>Advertising ID: </b>")
                .append(debugInfoObject.advertisingId ?: "Unavailable").append("<br>")
        }
        if (showAll || configuration?.showDeviceType == true) {
            homeText.append("<b>Device type: </b>").append(debugInfoObject.deviceType)
        }
        return homeText
    }

    /**
     * A section appears only when its flag is true and its list is non-empty. A null configuration
     * therefore returns an empty builder.
     */
    protected fun createLibrariesHtmlInfoObject(): java.lang.StringBuilder {
        val librariesText = StringBuilder()
        if (configuration?.showAvailableNetworks == true && debugInfoObject.availableAdNetworks.isNotEmpty()) {
            librariesText.append("<b>Available networks:</b><br>")
            for (availableNetwork in debugInfoObject.availableAdNetworks) {
                librariesText.append(availableNetwork.toString()).append("<br>")
            }
        }
        if (configuration?.showDisabledNetworks == true && debugInfoObject.disabledAdNetworks.isNotEmpty()) {
            // Each later section starts with "<br>" to leave a blank line. If the earlier sections
            // are skipped, the text begins with that blank line.
            librariesText.append("<br><b>Networks disabled from code:</b><br>")
            for (nativeAvailableNetwork in debugInfoObject.disabledAdNetworks) {
                librariesText.append(nativeAvailableNetwork.toString()).append("<br>")
            }
        }
        if (configuration?.showRemovedNetworkSDKs == true && debugInfoObject.removedAdNetworks.isNotEmpty()) {
            librariesText.append("<br><b>Networks with removed SDKs:</b><br>")
            for (removedAdNetwork in debugInfoObject.removedAdNetworks) {
                librariesText.append(removedAdNetwork.toString()).append("<br>")
            }
        }
        if (configuration?.showUnsupportedNetworks == true && debugInfoObject.unsupportedAdNetworks.isNotEmpty()) {
            librariesText.append("<br><b>Networks not supported on this device:</b><br>")
            for (unsupportedNetwork in debugInfoObject.unsupportedAdNetworks) {
                librariesText.append(unsupportedNetwork.toString()).append("<br>")
            }
        }
        if (configuration?.showExtraSDKs == true && debugInfoObject.extraSDKs.isNotEmpty()) {
            librariesText.append("<br><b>Extra SDKs:</b><br>")
            for (extraSdk in debugInfoObject.extraSDKs) {
                librariesText.append(extraSdk).append("<br>")
            }
        }
        return librariesText
    }

    /**
     * Making the text selectable lets the user copy the debug output.
     */
    protected fun TextView.setHtmlText(debugInfo: java.lang.StringBuilder) {
        text = createHtmlFromTest(debugInfo)
        setTextIsSelectable(true)
    }

    /**
     * Writes one block per placement. Optional lines are emitted only for non-null, non-empty or
     * non-zero values, and the leading tabs become indentation in createHtmlFromTest.
     */
    protected fun createPlacementsHtmlInfoObject(): java.lang.StringBuilder {
        val placementsText = StringBuilder()
        for (info in debugInfoObject.placementDebugInfo) {
            placementsText.append("Placement Name: " + info.placementName + ", type: " + info.placementType + "<br>")
            val lastShownAdNetworkName = info.lastShownAdNetworkName;
            if (lastShownAdNetworkName != null && lastShownAdNetworkName.isNotEmpty()) {
                // Each newline-plus-tab inside the network name gets a second tab, so its nested
                // lines sit one level deeper than this entry.
                placementsText.append("\t <b>Last shown ad network name: " + lastShownAdNetworkName.replace("\n\t", "\n\t\t") + "</b><br>")
            }
            if (info.activeFrequencyCapping != null) {
                placementsText.append("\t Active Frequency Capping: ${DebugScreenHelper.describeFrequencyCapping(info.activeFrequencyCapping)}<br>")
            }
            // A zero interval is left out rather than printed as 0.
            if (info.bannerAutoReloadInterval != 0L) {
                placementsText.append("\t Banner AutoReload Interval: " + info.bannerAutoReloadInterval + "<br>")
            }
            // Remaining time is shown only together with a non-zero initial delay, indented one
            // level below it.
            if (info.initialDelay != 0L) {
                placementsText.append("\t Initial delay: " + info.initialDelay + "<br>")
                placementsText.append("\t\t Remaining time: " + info.remainingTime + "<br>")
            }
            placementsText.append("\t Is ad quality enabled: " + info.isAdQualityActive + "<br>")
            if (info.loadedAdsNetworkName.isNotEmpty()) {
                // The name list may span several lines. Each newline gets two tabs, so "A\nB"
                // becomes two lines, each indented two levels under "Loaded ads".
                placementsText.append("\t Loaded ads: <br>\t\t" + info.loadedAdsNetworkName.replace("\n", "\n\t\t") + "<br>")
            }
            placementsText.append("\t Is loading new ad: " + info.isLoadingNewAd + "<br>")

            val adsAttachedToLayout = info.adsAttachedToLayout;
            if (adsAttachedToLayout != null && adsAttachedToLayout.isNotEmpty()) {
                placementsText.append("\t Ads attached to layout: ")
                // joinToString uses its default ", " separator, giving one network name per
                // attached ad.
                placementsText.append(adsAttachedToLayout.joinToString {
                    it.config.network.name
                })
                placementsText.append("<br>")
            }
        }
        return placementsText
    }

    /**
     * All three consent lines appear only when showConsent is true, and null values print as the
     * literal text "null".
     */
    protected fun createConsentHtmlInfoObject(): java.lang.StringBuilder {
        val builder = StringBuilder().apply {
            if (configuration?.showConsent == true) {
                append("<b>Consent type: </b>").append(debugInfoObject.consentType ?: "null").append("<br>")
                append("<b>Used CMP: </b>").append(debugInfoObject.usedConsent ?: "null").append("<br>")
                append("<b>Consent string version: </b>").append(debugInfoObject.consentStringVersion ?: "null").append("<br>")
            }
        }
        return builder;
    }

    /**
     * Builds one row per history entry, in array order. A null history gives an empty list.
     */
    protected fun createPlacementFromPlacementDebugInfo(placeDebugInfo: PlacementDebugInfo): ArrayList<ItemModel> {
        val model = ArrayList<ItemModel>()
        if (placeDebugInfo.placementHistory != null) {
            for (info in placeDebugInfo.placementHistory) {
                model.add(
                    PlacementDebugInfoViewModel(
                        networkName = info.networkName,
                        placementDebugInfoArrayItem = info
                    )
                )
            }
        }
        return model
    }
}
