package com.tools.app.utils

import android.app.Application
import android.content.Context
import android.os.Build

/**
 * Start-up checks run before the SDKs start: the SDKs only start in the app's main process.
 */
object StartupChecks {
    /**
     * @param processName the process the SDKs belong to; null means the main process.
     */
    fun check(context: Context, processName: String?): Boolean {
        val expected = processName ?: context.packageName
        val current = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else expected
        return current == null || current == expected
    }
}
