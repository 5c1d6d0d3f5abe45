// Stand-ins for the mediation layer's small public types: ad types, banner sizes, gender, non-IAB consent, price
// info, collapsible banner options, rewards, network impressions and server-side verification info.
package com.taltator.addapptr

enum class AdType { BANNER, FULLSCREEN, NATIVE, REWARDED }

enum class BannerSize(val width: Int, val height: Int) {
    Banner320x50(320, 50), Banner320x53(320, 53), Banner320x100(320, 100), Banner300x250(300, 250),
    Banner768x90(768, 90), MultipleSizes(0, 0)
}

enum class AATKitGender { MALE, FEMALE, OTHER }

enum class NonIABConsent { OBTAINED, WITHHELD, UNKNOWN }

class PriceInfo {
    enum class Currency { USD, EUR, UNKNOWN }
    enum class PrecisionType { UNKNOWN, ESTIMATED, PUBLISHER_PROVIDED, EXACT }
}

class CollapsibleBannerOptions {
    enum class CollapsiblePosition { TOP, BOTTOM }
}

data class AATKitReward(val currency: String?, val amount: String?)

data class AATKitNetworkImpression(val value: Double, val currency: String?, val precision: PriceInfo.PrecisionType)

data class RewardedAdSSVInfo(val userId: String, val customString: String? = null)
