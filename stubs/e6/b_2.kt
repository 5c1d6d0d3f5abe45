// Stand-in for the Smart AdServer SDK's ad format kinds (e6.b_2, an obfuscated name of that SDK).
package e6

enum class b_2 { BANNER, INTERSTITIAL, REWARDED_VIDEO, NATIVE }
