// Stand-in for the TalkingData statistics SDK: it logs its start-up values.
package com.tendcloud.tenddata

import android.content.Context
import android.util.Log

object TalkingDataSDK {
    @JvmStatic
    fun init(context: Context, appId: String, channel: String, custom: String) {
        Log.d("TalkingDataSDK", "init $appId $channel")
    }

    @JvmStatic
    fun setReportUncaughtExceptions(report: Boolean) {
    }
}
