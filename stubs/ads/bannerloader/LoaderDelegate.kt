// Stand-in for the RTB SDK's banner loader callback (ads.bannerloader.LoaderDelegate), which is not in this build:
// what BannerAdLoader and its forwarders report to the RTBBannerView that owns the loader.
package ads.bannerloader

import rtb.RTBResponse

interface LoaderDelegate {
    fun loaderDidLoad(response: RTBResponse, networkName: String)
    fun loaderDidFailToLoad(error: String, networkName: String)
    fun dspDidRecordClick(networkName: String)
    fun dspDidPauseForAd(networkName: String)
    fun dspDidResumeAfterAd(networkName: String)
}
