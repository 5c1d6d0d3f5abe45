// Stand-in for the display SDK's missing location source interface, which DisplaySdk implements.
package sdk.location

import android.location.Location

interface LocationProvider {
    fun getLocation(): Location?
    fun getFallbackLocation(): Location?
}
