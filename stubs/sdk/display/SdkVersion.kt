// Stand-in for the display SDK's missing version code, which the remote configuration compares with its newest one.
package sdk.display

object SdkVersion {
    fun versionCode(): Int = 1
}
