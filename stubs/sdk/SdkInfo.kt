// Stand-in for the display SDK's missing build information (name, version, build id).
package sdk

object SdkInfo {
    fun getSdkName(): String = "Callara Display SDK"
    fun getVersion(): String = "1.0.0"
    fun getBuildId(): String = "1"
}
