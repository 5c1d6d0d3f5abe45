/*
 * Adds a static extension on Constants that returns the shared ConsentVersion instance.
 */
package app.ext

abstract class RemoteConfigUtils {
    companion object {

        @JvmStatic
        fun Constants.getRemoteConfig(): ConsentVersion {
            return ConsentVersion.getInstance()
        }

    }
}
