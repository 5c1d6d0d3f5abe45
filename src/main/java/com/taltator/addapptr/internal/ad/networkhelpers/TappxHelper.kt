/*
 * Builds an optional Tappx ad request from user targeting data and pushes the child-directed and
 * location-collection settings into the Tappx SDK. A request is only produced when a gender or a
 * year of birth is known.
 */
package com.taltator.addapptr.internal.ad.networkhelpers

import android.content.Context
import androidx.annotation.Keep
import androidx.annotation.RestrictTo
import com.taltator.addapptr.AATKitGender
import com.taltator.addapptr.internal.module.ChildNetworkStopList
import com.taltator.addapptr.internal.module.LocationUtils
import com.taltator.addapptr.internal.module.TargetingInformation
import com.tappx.sdk.android.AdRequest
import com.tappx.sdk.android.Tappx

@RestrictTo(RestrictTo.Scope.LIBRARY)
object TappxHelper {
    /**
     * Returns null when the targeting, its user targeting, or both gender and year of birth are
     * missing. The request is created by whichever field is present first, so a user with only
     * year 1990 gets a request carrying just yearOfBirth(1990).
     */
    @Keep fun createAdRequest(targetingInformation: TargetingInformation?): AdRequest? {
        var genderParsed: AdRequest.Gender? = null
        var yearOfBirthParsed: Int? = null
        var adRequest: AdRequest? = null
        targetingInformation?.userTargeting?.let {
            genderParsed = when (it.gender) {
                null -> null
                AATKitGender.MALE -> AdRequest.Gender.MALE
                AATKitGender.FEMALE -> AdRequest.Gender.FEMALE
                AATKitGender.OTHER -> AdRequest.Gender.OTHER
            }
            genderParsed?.let { gender ->
                adRequest = AdRequest().apply { gender(gender) }
            }

            it.yearOfBirth?.let { yearOfBirth ->
                yearOfBirthParsed = yearOfBirth.toInt()
            }
            yearOfBirthParsed?.let { yearOfBirth ->
                if (adRequest == null) {
                    adRequest = AdRequest()
                }
                adRequest?.yearOfBirth(yearOfBirth)
            }
        }
        return adRequest
    }

    /**
     * Both flags are read at call time, so later changes to the stop list or geo tracking only
     * reach Tappx when init is called again.
     */
    @Keep fun init(context: Context) {
        Tappx.setCoppaCompliance(context, ChildNetworkStopList.isChildDirected)
        Tappx.setCollectLocationEnabled(context, LocationUtils.isGeoTrackingEnabled())
    }

}
