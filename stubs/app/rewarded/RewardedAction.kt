// Stand-in for the RTB SDK's rewarded event types (app.rewarded), which are not in this build: the broadcasts between
// VastRewardedActivity and the ad object (RewardedAction; its callers also name it CloseReason and RewardedEvent), and
// the ad's own listeners.
package app.rewarded

import ad.error.AdException

enum class RewardedAction(val actionName: String) {
    OPEN("com.melnoto.sdk.rewarded.open"),
    CLICK("com.melnoto.sdk.rewarded.click"),
    CLOSE("com.melnoto.sdk.rewarded.close"),
    VIDEO_START("com.melnoto.sdk.rewarded.video_start"),
    VIDEO_SKIP("com.melnoto.sdk.rewarded.video_skip"),
    VIDEO_FINISH("com.melnoto.sdk.rewarded.video_finish"),
    VIDEO_DISMISS("com.melnoto.sdk.rewarded.video_dismiss"),
    VIDEO_ERROR("com.melnoto.sdk.rewarded.video_error"),
    ERROR("com.melnoto.sdk.rewarded.error"),
    CUSTOM_END_CARD_SHOW("com.melnoto.sdk.rewarded.custom_end_card_show"),
    CUSTOM_END_CARD_CLICK("com.melnoto.sdk.rewarded.custom_end_card_click"),
    DEFAULT_END_CARD_SHOW("com.melnoto.sdk.rewarded.default_end_card_show"),
    DEFAULT_END_CARD_CLICK("com.melnoto.sdk.rewarded.default_end_card_click"),
    END_CARD_LOAD_SUCCESS("com.melnoto.sdk.interstitial.end_card_load_success"),
    END_CARD_LOAD_FAILURE("com.melnoto.sdk.interstitial.end_card_load_failure"),
    NONE(""),
}

/** The rewarded ad's life as the app's ad object sees it. */
interface RewardedAdListener {
    fun onRewardedLoaded()
    fun onRewardedLoadFailed(error: Throwable?)
    fun onRewardedOpened()
    fun onRewardedClick()
    fun onReward()
    fun onRewardedClosed()
}

/** The controller the presenter chain reports to: its loaded ad, its listener and its errors. */
interface RewardedAdListener2 {
    val ad: Any?
    val listener: RewardedAdListener
    var isReady: Boolean
    fun onError(error: AdException)
}
