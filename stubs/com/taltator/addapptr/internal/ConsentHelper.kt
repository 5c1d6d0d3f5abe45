// Stand-in for the mediation layer's consent state: whether GDPR consent is required, the consent string and its
// version, CCPA consent, as the app's consent configuration sets them. Consent for the ad id is the TCF purpose 1
// consent stored in the app's preferences; per-network consent is the "additional consent" partner list.
package com.taltator.addapptr.internal

import com.taltator.addapptr.AATKit
import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.NonIABConsent
import com.taltator.addapptr.internal.module.ConsentVendorsHandler
import com.taltator.addapptr.internal.module.TCF2ConsentReader

object ConsentHelper {
    var isConsentRequired = false
    var consentString: String? = null
    var consentStringVersion: ConsentImplementation.ConsentStringVersion? = null
    var hasCCPAConsent: Boolean? = null
    var configuration: ConsentConfiguration? = null

    fun addApptrHasConsentForAdId() = !isConsentRequired || TCF2ConsentReader(AATKit.context).consentForPurpose(1)

    fun getConsentForNetwork(network: AdNetwork): NonIABConsent = ConsentVendorsHandler.getConsentForNetwork(network)
}

class ConsentConfiguration(val consent: ConsentImplementation?)

open class ConsentImplementation(val consentType: String?, val consentStringVersion: ConsentStringVersion?, val usedConsent: String?) {
    enum class ConsentStringVersion { CONSENT_VERSION_1, CONSENT_VERSION_2 }
}

/** A consent that a CMP in the app gives. */
class CMPImplementation(usedConsent: String?, version: ConsentStringVersion?) : ConsentImplementation("CMP", version, usedConsent)
