// Stand-ins for the SDK constants and the remote config holder that RemoteConfigUtils joins: the one config instance.
package app.ext

class Constants

class ConsentVersion private constructor() {
    companion object {
        private val instance = ConsentVersion()

        fun getInstance(): ConsentVersion = instance
    }
}
