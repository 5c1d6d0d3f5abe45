/*
 * Groups debug details into one object: test settings, consent data, per-placement entries, ad
 * network lists split by status, extra SDK names, device type and advertising id.
 */
package com.taltator.addapptr.internal.module.debugscreen

import com.taltator.addapptr.AdNetwork
import com.taltator.addapptr.internal.ConsentImplementation
import java.io.Serializable

/**
 * Java serialization succeeds only if every held value, including list elements, is itself
 * serializable.
 */
class AATKitDebugInfo(
    val testBundleId: String?,
    val testId: Int?,
    val consentType: String?,
    val consentStringVersion: ConsentImplementation.ConsentStringVersion?,
    val usedConsent: String?,
    val placementDebugInfo: List<PlacementDebugInfo>,
    val availableAdNetworks: List<AdNetwork>,
    val disabledAdNetworks: List<AdNetwork>,
    val removedAdNetworks: List<AdNetwork>,
    val unsupportedAdNetworks: List<AdNetwork>,
    val extraSDKs: List<String>,
    val deviceType: String,
    val advertisingId: String?
) : Serializable
