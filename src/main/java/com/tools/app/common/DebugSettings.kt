package com.tools.app.common

import android.content.Context
import com.tools.app.AppBootstrap

/**
 * Local settings: the debug switch, the user's consent to the privacy policy, first launch time.
 */
object DebugSettings {
    private val prefs get() = AppBootstrap.context.getSharedPreferences("settings", Context.MODE_PRIVATE)

    var debugMode: Boolean
        get() = prefs.getBoolean("debug", false)
        set(value) = prefs.edit().putBoolean("debug", value).apply()

    fun isPrivacyAccepted(): Boolean = prefs.getBoolean("privacy_accepted", false)

    fun setPrivacyAccepted(accepted: Boolean) = prefs.edit().putBoolean("privacy_accepted", accepted).apply()

    fun getFirstLaunchTime(): Long = prefs.getLong("first_launch", 0L)

    fun setFirstLaunchTime(time: Long) = prefs.edit().putLong("first_launch", time).apply()

    /** A cached account was found at start: the next login screen starts from a fresh login. */
    fun setResetLogin() = prefs.edit().putBoolean("reset_login", true).apply()
}
