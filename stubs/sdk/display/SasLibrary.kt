// Stand-in for the display SDK's missing library information, which VAST requests and trackers name.
package sdk.display

import sdk.SdkInfo

class SasLibraryInfo(val version: String)

object SasLibrary {
    val libraryInfo = SasLibraryInfo(SdkInfo.getVersion())
}
