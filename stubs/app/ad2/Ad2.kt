// Stand-in for the display SDK's missing ad model: one ad of an ad call's answer, read from its JSON (the keys are the
// names below), with the fields its VAST processing fills in and the accessors the ad kinds (native video, VPAID, MRAID,
// interstitial, parallax, mediation) read, and the identity, DSA information and native assets the SDK's facades read.
package app.ad2

import dsa.DigitalServiceActInfo
import org.json.JSONArray
import org.json.JSONObject

data class Ad2(
    val format: AdFormat2? = null,
    val html: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val clickUrl: String? = null,
    val backgroundColor: String? = null,
    val blurRadius: Double? = null,
    val audio: String? = null,
    val adParameters: String? = null,
    val duration: Int? = null,
    val closeButtonDelay: Int? = null,
    val closeOnClick: Boolean? = null,
    val closeWhenVideoEnds: Boolean? = null,
    val skippable: Int? = null,
    val parallaxMode: Int? = null,
    val parallaxMargins: Map<String, Any?>? = null,
    val parallaxWidth: Int? = null,
    val parallaxHeight: Int? = null,
    val mediationAdapterClassName: String? = null,
    val serverSideParameters: String? = null,
    val sdkId: Int? = null,
    val sdkName: String? = null,
    val clientSideParameters: Map<String, Any?>? = null,
    val vastErrorPixels: List<String>? = null,
    val vastVideoUrl: String? = null,
    val rawVideoVastContent: String? = null,
    val videoUrl: String? = null,
    val originalVpaidUrl: String? = null,
    val videoEvents: List<String>? = null,
    val videoClicks: List<String>? = null,
    val videoClickContinue: String? = null,
    val videoViewableEvents: List<Any>? = null,
    val videoTrackingEvents: List<Any>? = null,
    val videoResizeWidth: Int? = null,
    val videoResizeHeight: Int? = null,
    val videoSkipOffset: Int? = null,
    val videoSkipOffsetRelative: Int? = null,
    val videoCustomClicks: List<String>? = null,
    val videoImpressions: List<Any>? = null,
    val videoDurationInSeconds: Int? = null,
    val insertionId: String? = null,
    val extraParameters: Map<String, Any?>? = null,
    val digitalServiceActInfo: DigitalServiceActInfo? = null,
    val title: String? = null,
    val body: String? = null,
    val callToAction: String? = null,
    val advertiser: String? = null,
    val rating: Double? = null,
    val iconImageUrl: String? = null,
    val iconImageWidth: Int? = null,
    val iconImageHeight: Int? = null,
    val coverImageUrl: String? = null,
    val coverImageWidth: Int? = null,
    val coverImageHeight: Int? = null,
    val price: Double? = null,
    val currency: String? = null,
) {
    fun format() = format
    fun creativeWidth() = width
    fun creativeHeight() = height
    fun videoUrl() = videoUrl
    fun videoWidth() = videoResizeWidth
    fun videoHeight() = videoResizeHeight
    fun clickThroughUrl() = videoClickContinue ?: clickUrl
    fun backgroundColorHex() = backgroundColor
    fun blurRadius() = blurRadius
    fun audioMode() = audio
    fun adParameters() = adParameters
    fun adVerifications(): List<*>? = videoImpressions
    fun vastErrorPixelUrls(): List<*>? = vastErrorPixels
    fun vastMarkup() = originalVpaidUrl
    fun duration() = duration
    fun maxCloseButtonAppearanceDelay() = closeButtonDelay
    fun shouldCloseOnClick() = closeOnClick
    fun autoCloseWhenVideoEnds() = closeWhenVideoEnds
    fun skippableValue() = skippable
    fun parallaxMode() = parallaxMode
    fun parallaxMargins() = parallaxMargins
    fun parallaxWidth() = parallaxWidth
    fun parallaxHeight() = parallaxHeight
    fun mediationAdapterClassName() = mediationAdapterClassName
    fun serverSideParametersString() = serverSideParameters
    fun sdkId() = sdkId
    fun sdkName() = sdkName
    fun clientSideParameters() = clientSideParameters

    companion object {
        fun fromJson(json: JSONObject): Ad2 {
            fun string(key: String) = if (json.has(key) && !json.isNull(key)) json.getString(key) else null
            fun int(key: String) = if (json.has(key) && !json.isNull(key)) json.getInt(key) else null
            fun bool(key: String) = if (json.has(key) && !json.isNull(key)) json.getBoolean(key) else null
            fun strings(key: String) = json.optJSONArray(key)?.let { a -> (0 until a.length()).map { a.getString(it) } }
            fun map(key: String) = json.optJSONObject(key)?.let { o -> o.keys().asSequence().associateWith { o.get(it) } }
            fun double(key: String) = if (json.has(key) && !json.isNull(key)) json.getDouble(key) else null
            return Ad2(
                format = string("format")?.let { AdFormat2.valueOf(it.uppercase()) },
                html = string("html"), width = int("width"), height = int("height"), clickUrl = string("clickUrl"),
                backgroundColor = string("backgroundColor"), blurRadius = if (json.has("blurRadius")) json.getDouble("blurRadius") else null,
                audio = string("audio"), adParameters = string("adParameters"), duration = int("duration"),
                closeButtonDelay = int("closeButtonDelay"), closeOnClick = bool("closeOnClick"),
                closeWhenVideoEnds = bool("closeWhenVideoEnds"), skippable = int("skippable"), parallaxMode = int("parallaxMode"),
                parallaxMargins = map("parallaxMargins"), parallaxWidth = int("parallaxWidth"), parallaxHeight = int("parallaxHeight"),
                mediationAdapterClassName = string("mediationAdapterClassName"), serverSideParameters = string("serverSideParameters"),
                sdkId = int("sdkId"), sdkName = string("sdkName"), clientSideParameters = map("clientSideParameters"),
                vastErrorPixels = strings("vastErrorPixels"), vastVideoUrl = string("vastVideoUrl"),
                rawVideoVastContent = string("rawVideoVastContent"), videoUrl = string("videoUrl"),
                videoEvents = strings("videoEvents"), videoClicks = strings("videoClicks"),
                videoResizeWidth = int("videoWidth"), videoResizeHeight = int("videoHeight"),
                videoSkipOffset = int("videoSkipOffset"), videoSkipOffsetRelative = int("videoSkipOffsetRelative"),
                videoDurationInSeconds = int("videoDuration"),
                insertionId = string("insertionId"), extraParameters = map("extraParameters"),
                digitalServiceActInfo = json.optJSONObject("dsa")?.let { DigitalServiceActInfo.fromJson(it) },
                title = string("title"), body = string("body"), callToAction = string("callToAction"),
                advertiser = string("advertiser"), rating = double("rating"),
                iconImageUrl = string("iconImageUrl"), iconImageWidth = int("iconImageWidth"), iconImageHeight = int("iconImageHeight"),
                coverImageUrl = string("coverImageUrl"), coverImageWidth = int("coverImageWidth"), coverImageHeight = int("coverImageHeight"),
                price = double("price"), currency = string("currency"),
            )
        }

        // The ads of an ad call's answer: {"ads": [ ... ]}
        fun listFromJson(body: String): List<Ad2> {
            val ads: JSONArray = JSONObject(body).optJSONArray("ads") ?: JSONArray()
            return (0 until ads.length()).map { fromJson(ads.getJSONObject(it)) }
        }
    }
}
