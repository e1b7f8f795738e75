package com.tools.app.utils

import android.app.Activity
import android.content.Context
import android.util.Log
import java.io.File

/**
 * App log. Crashes are also written to a file in the app's files dir once init() ran.
 */
object Logger {
    private const val TAG = "Translator"
    private var crashFile: File? = null

    fun init(context: Context) {
        crashFile = File(context.filesDir, "crash.log")
    }

    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    fun log(msg: String) = d(msg)

    fun logActivity(event: String, activity: Activity) {
        d("$event ${activity.javaClass.simpleName}")
    }

    fun logCrash(stackTrace: String) {
        Log.e(TAG, stackTrace)
        crashFile?.appendText("${System.currentTimeMillis()}\n$stackTrace\n")
    }
}
