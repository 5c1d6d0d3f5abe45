// Stand-in for the mediation layer's preferences helper: reads and writes its own values in the app's preferences
// file "aatkit" (the context comes from AATKit.init).
package com.taltator.addapptr.internal.module

import android.content.Context
import android.content.SharedPreferences
import com.taltator.addapptr.AATKit

object SharedPreferencesHelper {
    private val preferences: SharedPreferences
        get() = AATKit.context.getSharedPreferences("aatkit", Context.MODE_PRIVATE)

    fun read(key: String, default: String?): String? = preferences.getString(key, default)
    fun read(key: String, default: Long): Long = preferences.getLong(key, default)
    fun read(key: String, default: Boolean): Boolean = preferences.getBoolean(key, default)

    fun write(key: String, value: String) = preferences.edit().putString(key, value).apply()
    fun write(key: String, value: Long) = preferences.edit().putLong(key, value).apply()
    fun write(key: String, value: Boolean) = preferences.edit().putBoolean(key, value).apply()
}
