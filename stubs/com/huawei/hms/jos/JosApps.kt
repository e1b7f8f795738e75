// Stands in for HMS JOS app updates (com.huawei.hms.jos): the store here knows no newer version, so a
// check reports status 3 (no update) without update info.
package com.huawei.hms.jos

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.io.Serializable

interface CheckUpdateCallBack {
    fun onUpdateInfo(intent: Intent?)
}

class AppUpdateClient {
    fun checkAppUpdate(context: Context, callback: CheckUpdateCallBack) {
        callback.onUpdateInfo(Intent().putExtra("status", 3))
    }

    fun showUpdateDialog(activity: Activity, info: Serializable, forceUpdate: Boolean) {}
}

object JosApps {
    @JvmStatic
    fun getAppUpdateClient(activity: Activity) = AppUpdateClient()
}
