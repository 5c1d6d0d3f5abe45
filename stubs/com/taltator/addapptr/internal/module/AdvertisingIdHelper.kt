// Stand-in for the mediation layer's advertising id reader: the id comes from Google Play services, which this build
// does not have, so there is none.
package com.taltator.addapptr.internal.module

object AdvertisingIdHelper {
    val advertisingIdString: String? = null
}
