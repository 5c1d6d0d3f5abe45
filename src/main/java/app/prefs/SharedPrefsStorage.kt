/*
 * Implements PrefsStorage on the default SharedPreferences for the given context, fetching them
 * again on every call. apply writes to disk in the background but updates the in-memory copy at
 * once, so a getString right after a put sees the new value.
 */
package app.prefs

import android.content.Context

import androidx.preference.PreferenceManager

internal class SharedPrefsStorage(private val context: Context) : PrefsStorage {
    override fun putString(key: String, value: String?) {
        val e = PreferenceManager.getDefaultSharedPreferences(context).edit()
        e.putString(key, value)
        e.apply()
    }

    override fun getString(key: String, defaultValue: String?): String? =
        PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue)
}
