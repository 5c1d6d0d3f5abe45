/*
 * Connects the SmartAdServer rewarded video SDK to the RewardedVideoAd lifecycle, with two load
 * paths chosen by config.isRtaRule. On the bidding path a SASBiddingManager request runs first,
 * and its success callback records a price and builds a SASRewardedVideoManager from the bid
 * response. On the direct path the manager is built from the ad request and the price is cleared.
 * Both paths attach a listener from createVideoListener, which forwards load, show, click, reward
 * and load-failure events to the base class notifications. The stored manager is what showInternal
 * and unloadInternal act on.
 */
package com.taltator.addapptr.internal.ad.rewardedvideos

import android.app.Activity
import android.view.ViewGroup

import androidx.annotation.RestrictTo

import com.taltator.addapptr.AATKitReward
import com.taltator.addapptr.PriceInfo
import com.taltator.addapptr.internal.ad.Ad
import com.taltator.addapptr.internal.ad.RewardedVideoAd
import com.taltator.addapptr.internal.ad.networkhelpers.SmartAdServerHelper
import com.taltator.addapptr.internal.module.ActionResult
import com.smartadserver.android.library.headerbidding.SASBiddingAdResponse
import com.smartadserver.android.library.headerbidding.SASBiddingManager
import com.smartadserver.android.library.model.SASAdElement
import com.smartadserver.android.library.model.SASReward
import com.smartadserver.android.library.rewarded.SASRewardedVideoManager

import h6.b_2
import h6.d_2

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
internal class SmartAdServerRewardedVideo : RewardedVideoAd() {

    private var rewardedVideoManager: SASRewardedVideoManager? = null
    /**
     * Replaced on each bidding success and set to null on the direct path.
     */
    private var price: Ad.Price? = null


    override fun getPrice(): Ad.Price? {
        return price
    }

    override fun loadInternal(activity: Activity, adId: String, waterfallId: String, extra: String?): Boolean {
        return when (val result = SmartAdServerHelper.initAndPrepareSmartAdServerArguments(activity, adId, targetingInformation, supplyChainData)) {
            is ActionResult.Error -> {
                notifyListenerThatAdFailedToLoad(result.message)
                false
            }
            is ActionResult.Success -> {
                val smartAdArguments = result.value as SmartAdServerHelper.SmartAdServerArguments
                // Built from the site, page and format ids, target and supply chain object
                // prepared by SmartAdServerHelper.
                val adRequest = b_2(
                    smartAdArguments.siteId,
                    smartAdArguments.pageId,
                    smartAdArguments.formatId,
                    smartAdArguments.target,
                    smartAdArguments.supplyChainObject
                )
                if (config.isRtaRule) {
                    // The bid is requested for the rewarded video format in "USD"; its outcome
                    // comes back through createSasBiddingManagerListener.
                    val sasBiddingManager = SASBiddingManager(activity, adRequest, e6.b_2.REWARDED_VIDEO, "USD", createSasBiddingManagerListener())
                    sasBiddingManager.k()
                } else {
                    // A directly requested ad has no bid price.
                    price = null
                    SASRewardedVideoManager(activity, adRequest).apply {
                        j(createVideoListener())
                        h()
                        // Stored so that showInternal and unloadInternal can reach the manager.
                        this@SmartAdServerRewardedVideo.rewardedVideoManager = this
                    }
                }
                // True only means a request was started; the outcome comes through the listeners.
                true
            }
        }
    }

    public override fun showInternal(): Boolean {
        rewardedVideoManager?.apply {
            // Returns false when no manager is held or its state from e() is not d_2.READY; true
            // is returned only after k() is called.
            if (e() == d_2.READY) {
                k()
                return true
            }
        }
        return false
    }

    /**
     * Calls i() on the manager if one is held, then drops it so a later show returns false.
     */
    public override fun unloadInternal() {
        rewardedVideoManager?.apply {
            i()
        }
        rewardedVideoManager = null
    }

    private fun createSasBiddingManagerListener(): SASBiddingManager.SASBiddingManagerListener {
        return object : SASBiddingManager.SASBiddingManagerListener {
            override fun onBiddingManagerAdFailedToLoad(e: Exception) {
                notifyListenerThatAdFailedToLoad(e.message)
            }

            override fun onBiddingManagerAdLoaded(response: SASBiddingAdResponse) {
                // The currency string is matched exactly: "USD" maps to USD, "EUR" to EUR, and
                // anything else, such as "GBP" or "usd", maps to UNKNOWN.
                val currency: PriceInfo.Currency = when (response.b().b()) {
                    "USD" -> PriceInfo.Currency.USD
                    "EUR" -> PriceInfo.Currency.EUR
                    else -> PriceInfo.Currency.UNKNOWN
                }
                price = Ad.Price(response.b().a(), currency)
                // Here the manager is built from the bid response instead of the ad request, using
                // the activity held by the base class.
                SASRewardedVideoManager(this@SmartAdServerRewardedVideo.activity, response).apply {
                    j(createVideoListener())
                    h()
                    this@SmartAdServerRewardedVideo.rewardedVideoManager = this
                }
            }

        }
    }

    private fun createVideoListener(): SASRewardedVideoManager.RewardedVideoListener {
        return object : SASRewardedVideoManager.RewardedVideoListener {
            override fun onRewardReceived(
                rewardedVideoManager: SASRewardedVideoManager,
                reward: SASReward
            ) {
                // The reward is built from the SDK reward's b() value and its a() value converted
                // with toString.
                notifyListenerThatUserEarnedIncentive(
                    AATKitReward(
                        reward.b(),
                        reward.a().toString()
                    )
                )
            }

            override fun onRewardedVideoEvent(
                rewardedVideoManager: SASRewardedVideoManager,
                position: Int
            ) {
            }

            override fun onRewardedVideoAdLoaded(
                rewardedVideoManager: SASRewardedVideoManager,
                sasAdElement: SASAdElement
            ) {
                notifyListenerThatAdWasLoaded()
            }

            /**
             * Pause is reported before the shown notification, in that order.
             */
            override fun onRewardedVideoAdShown(rewardedVideoManager: SASRewardedVideoManager) {
                notifyListenerPauseForAd()
                notifyListenerThatAdIsShown()
            }

            override fun onRewardedVideoEndCardDisplayed(
                rewardedVideoManager: SASRewardedVideoManager,
                endCard: ViewGroup
            ) {
            }

            /**
             * Failure to show, closing, end cards and playback position events are not forwarded.
             */
            override fun onRewardedVideoAdFailedToShow(
                rewardedVideoManager: SASRewardedVideoManager,
                e: Exception
            ) {
            }

            override fun onRewardedVideoAdClosed(rewardedVideoManager: SASRewardedVideoManager) {
            }

            override fun onRewardedVideoAdClicked(rewardedVideoManager: SASRewardedVideoManager) {
                notifyListenerThatAdWasClicked()
            }

            override fun onRewardedVideoAdFailedToLoad(
                rewardedVideoManager: SASRewardedVideoManager,
                e: Exception
            ) {
                notifyListenerThatAdFailedToLoad(e.message)
            }
        }
    }

}
