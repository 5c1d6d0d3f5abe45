/*
 * Requests a native ad through a NativeRequest and reports the outcome to the delegate given to
 * the constructor. The init block builds the request callback, initializes SdkManager with the
 * application context and then attaches the callback to the requester, so load only starts the
 * request. On success the callback puts the clearing price into the auction-price macro, builds
 * the bid info and parses the creative JSON into an RTBNativeAd. A request error and a parse
 * failure both reach the delegate's failure method, and every call to the delegate is labelled
 * "ExampleNetwork".
 */
package com.melnoto.sdk

import android.content.Context
import rtb.RTBResponse as RtbResponse
import org.json.JSONObject
import org.json.JSONTokener
import ads.rtb.AdRequestCallback
import ads.rtb.NativeRequest
import logging.LogTag
import logging.Log2 as Logger
import core.SdkManager

class RTBNativeAdLoader(context: Context, val loadListener: RTBNativeAdLoadDelegate) {
    private val logTag = LogTag { Companion.getLogTag() }

    private val requester = NativeRequest()

    init {
        val callback = object : AdRequestCallback {
            override fun requestDidFail(errorMessage: String) {
                if (Logger.isLoggable(3)) {
                    Logger.log(3, Logger.formatMessage(logTag, "Native ad failed to load with error: $errorMessage"))
                }
                loadListener.nativeAdDidFailToReceiveAd(errorMessage, "ExampleNetwork")
            }

            override fun requestDidSuccess(response: RtbResponse) {
                // The macro is replaced in the creative and in both URLs before parsing, because
                // parseNativeAdAssets reads these replaced values and copies the URLs into its
                // tracker lists.
                response.adCreative = response.adCreative.replace(
                    "\${AUCTION_PRICE}",
                    response.pricingCPM.toString()
                )
                response.impressionUrl =
                    response.impressionUrl?.replace("\${AUCTION_PRICE}", response.pricingCPM.toString())
                response.clickUrl = response.clickUrl?.replace("\${AUCTION_PRICE}", response.pricingCPM.toString())

                // A null bidder becomes an empty string, while the other fields go into RTBBidInfo
                // as they are.
                val bidInfo = RTBBidInfo(
                    response.pricingCPM,
                    response.bidder.orEmpty(),
                    response.creativeId,
                    response.campaignId,
                )
                if (Logger.isLoggable(3)) {
                    Logger.log(3, Logger.formatMessage(logTag, "Native ad did load with bid: $bidInfo"))
                }

                val adAssets = parseNativeAdAssets(
                    response.adCreative,
                    response.clickUrl,
                    response.impressionUrl,
                )
                // A null result means parsing threw and the error was logged, so it becomes a
                // failure rather than a success.
                if (adAssets != null) {
                    loadListener.nativeAdDidReceiveAd(
                        adAssets,
                        bidInfo,
                        "ExampleNetwork",
                    )
                } else {
                    loadListener.nativeAdDidFailToReceiveAd("Failed to parse native ad response", "ExampleNetwork")
                }
            }
        }
        // The listener is set last, so no request result can be handled before SdkManager has been
        // initialized.
        SdkManager.initialize(context.applicationContext)
        requester.listener = callback
    }

    /**
     * The lists start with the response's click and impression URLs, if present, and then take the
     * JSON trackers in order. The keys link, link.url, link.clicktrackers, imptrackers and assets
     * are required. If any of them is missing, JSONObject throws, and the catch block turns the
     * error into a null return.
     */
    private fun parseNativeAdAssets(
        adMarkup: String,
        clickUrl: String?,
        impressionUrl: String?,
    ): RTBNativeAd? {
        try {
            val clickUrls: MutableList<String> = mutableListOf()
            val impressionUrls: MutableList<String> = mutableListOf()

            clickUrl?.let { clickUrls.add(it) }
            impressionUrl?.let { impressionUrls.add(it) }

            val jsonObject = JSONObject(JSONTokener(adMarkup))
            val linkObject = jsonObject.getJSONObject("link")
            val fallbackUrl = linkObject.getString("url")

            val clickTrackers = linkObject.getJSONArray("clicktrackers")
            for (i in 0 until clickTrackers.length()) {
                clickUrls.add(clickTrackers.getString(i))
            }

            val imageTrackers = jsonObject.getJSONArray("imptrackers")
            for (i in 0 until imageTrackers.length()) {
                impressionUrls.add(imageTrackers.getString(i))
            }

            var title: String? = null
            var body: String? = null
            var cta: String? = null
            var mainImageUrl: String? = null
            var iconImageURL: String? = null
            var rating: Int? = null
            var price: String? = null

            val assetArray = jsonObject.getJSONArray("assets")
            for (i in 0 until assetArray.length()) {
                val assetObject = assetArray.getJSONObject(i)
                // Each asset needs an integer id. Ids not listed below, such as 6, are skipped,
                // and a later duplicate id overwrites an earlier one. A missing title, img or data
                // object leaves the field null, but a present object without its text, url or
                // value key throws, which fails the whole parse.
                val assetId = assetObject.getInt("id")
                when (assetId) {
                    1 -> title = assetObject.optJSONObject("title")?.getString("text")
                    2 -> mainImageUrl = assetObject.optJSONObject("img")?.getString("url")
                    3 -> iconImageURL = assetObject.optJSONObject("img")?.getString("url")
                    4 -> cta = assetObject.optJSONObject("data")?.getString("value")
                    // toIntOrNull gives 4 for "4" and null for "4.5".
                    5 -> rating = assetObject.optJSONObject("data")?.getString("value")?.toIntOrNull()
                    7 -> body = assetObject.optJSONObject("data")?.getString("value")
                    8 -> price = assetObject.optJSONObject("data")?.getString("value")
                }
            }
            return RTBNativeAd(
                title,
                body,
                cta,
                mainImageUrl,
                iconImageURL,
                rating,
                price,
                fallbackUrl,
                clickUrls,
                impressionUrls,
            )
        } catch (e: Exception) {
            if (Logger.isLoggable(3)) {
                Logger.logException(3, Logger.formatMessage(logTag, "Native ad failed to parse assets"), e)
            }
            return null
        }
    }

    /**
     * Results arrive only through the callback set in init.
     */
    fun load(configuration: RTBNativeAdRequestConfiguration) {
        requester.requestNative(configuration)
    }

    companion object {
        private fun getLogTag() = "RTBNativeAdLoader"
    }
}
