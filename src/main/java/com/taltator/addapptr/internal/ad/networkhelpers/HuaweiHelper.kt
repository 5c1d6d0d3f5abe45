/*
 * Builds the Huawei ads request options from the current consent and child-directed state, then
 * installs them globally through HwAds. It starts from the options already set, so any fields it
 * does not touch carry over. It chooses the consent and personalization settings first and sets
 * the child protection tag last.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import androidx.annotation.RestrictTo

import com.huawei.hms.ads.HwAds
import com.huawei.hms.ads.RequestOptions
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.ConsentHelper
import com.taltator.addapptr.internal.ConsentImplementation
import com.taltator.addapptr.internal.module.ChildNetworkStopList

@RestrictTo
internal object HuaweiHelper {

    /**
     * Synchronized so two callers cannot both read the old options and then overwrite each other's
     * result.
     */
    @Synchronized
    fun setRequestOptions(network: AdNetwork) {
        val builder: RequestOptions.Builder
        val consentHelper = ConsentHelper
        builder =
                when {
                    // Branch order matters: when a version-2 consent string is in use, that string
                    // is passed on and the per-network non-IAB check below is never reached.
                    consentHelper.isConsentRequired &&
                            consentHelper.consentStringVersion == ConsentImplementation.ConsentStringVersion.CONSENT_VERSION_2 -> {
                        HwAds.getRequestOptions().toBuilder()
                                .setConsent(consentHelper.consentString)
                                .setNonPersonalizedAd(0)
                    }

                    consentHelper.isConsentRequired &&
                            consentHelper.getConsentForNetwork(network) == NonIABConsent.WITHHELD -> {
                        HwAds.getRequestOptions().toBuilder()
                                .setNonPersonalizedAd(1)
                    }

                    else -> {
                        HwAds.getRequestOptions().toBuilder()
                                .setNonPersonalizedAd(0)
                    }
                }
        // Applied after every branch, so the child flag is set whichever consent path was taken.
        builder.setTagForChildProtection(if (ChildNetworkStopList.isChildDirected) 1 else 0)

        HwAds.setRequestOptions(builder.build())
    }
}
