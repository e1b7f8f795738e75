package com.tools.app.common

import android.app.Application
import android.content.Context

/**
 * The pay SDK's screens as the app opens them.
 */
object UIHelper {
    var defaultUi = true
        private set

    fun setup(app: Application, useDefaultUi: Boolean) {
        defaultUi = useDefaultUi
    }

    fun showRecord(context: Context, id: String) {
    }
}
