/*
 * Keeps the first-launch time, the saved user JSON and a wifi-display flag in the app's default
 * shared preferences. initial must run before any other call, because reading the lateinit field
 * before it is set throws UninitializedPropertyAccessException. Writes use apply, which commits to
 * disk asynchronously.
 */
package com.daldevel.commonlib

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

object SharedPreferenceHelper {
    private lateinit var sharedPreferences: SharedPreferences

    fun initial(context: Context) {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)
    }

    fun putFirstTime() {
        sharedPreferences.edit().putLong("first_time", System.currentTimeMillis()).apply()
    }

    /**
     * Returns 0 until putFirstTime has been called.
     */
    fun getFirstTime(): Long = sharedPreferences.getLong("first_time", 0)

    /**
     * Falls back to an empty string rather than null when nothing is stored.
     */
    fun getUserJson(): String? = sharedPreferences.getString("userJson", "")

    fun putUserJson(json: String?) {
        sharedPreferences.edit().putString("userJson", json).apply()
    }

    fun putShowWifi(show: Boolean) {
        sharedPreferences.edit().putBoolean("showWifi", show).apply()
    }

    fun getShowWifi(): Boolean = sharedPreferences.getBoolean("showWifi", false)
}
