package com.tools.app.common

import android.content.Context
import com.tools.app.AppBootstrap

/**
 * The user's settings kept on the device.
 */
object UserSettings {
    private val prefs get() = AppBootstrap.context.getSharedPreferences("user_settings", Context.MODE_PRIVATE)

    /** Whether the user's type is still to be reported (once per install). */
    var needReportUserType: Boolean
        get() = prefs.getBoolean("need_report_user_type", true)
        set(value) = prefs.edit().putBoolean("need_report_user_type", value).apply()
}
