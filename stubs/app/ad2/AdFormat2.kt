// Stand-in for the display SDK's missing ad formats.
package app.ad2

enum class AdFormat2 { BANNER, INTERSTITIAL, NATIVE, REWARDED_VIDEO }
