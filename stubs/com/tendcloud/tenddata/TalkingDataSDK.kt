// Stand-in for the TalkingData statistics SDK: it remembers its start-up values and logs them.
package com.tendcloud.tenddata

import android.content.Context
import android.util.Log

object TalkingDataSDK {
    var appId: String? = null
        private set

    @JvmStatic
    fun init(context: Context, appId: String, channel: String, custom: String) {
        this.appId = appId
        Log.d("TalkingDataSDK", "init $appId $channel")
    }

    @JvmStatic
    fun setReportUncaughtExceptions(report: Boolean) {
    }
}
