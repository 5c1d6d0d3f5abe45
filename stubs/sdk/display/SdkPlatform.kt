// Stand-in for the display SDK's missing platform identifier, sent with the remote configuration request.
package sdk.display

object SdkPlatform {
    fun identifier(): String = "android"
}
