// Stand-in for the mediation layer's AppLovin MAX banner adapter, which this tree does not hold: the AppLovin MAX
// adapters name it as their log source only.
package com.taltator.addapptr.internal.ad.banners

import com.taltator.addapptr.internal.ad.BannerAd

abstract class AppLovinMaxBanner : BannerAd()
