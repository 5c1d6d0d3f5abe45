// Stand-in for the web-ad SDK's key-value storage type that SharedPrefsStorage implements.
package app.prefs

interface PrefsStorage {
    fun putString(key: String, value: String?)

    fun getString(key: String, defaultValue: String?): String?
}
