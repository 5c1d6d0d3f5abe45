// Stand-in for the display SDK's missing base ad: wraps the ad an adapter loads.
package app.ad2

class BaseAd(val ad: Ad2) {
    companion object {
        fun fromAd(ad: Ad2) = BaseAd(ad)
    }
}
