// Stands in for Honor's app-market joint SDK (init and HONOR ID login). Init checks the ids it is
// given; no HONOR ID is signed in here, so a login fails with 80005 (not signed in).
package com.hihonor.appmarketjointsdk.sdk

import android.app.Application

interface LoginCallBack {
    fun onSuccess(authCode: String)

    fun onFail(code: Int, message: String)
}

object AMJointSdk {
    @JvmStatic
    fun init(application: Application, appId: String, cpId: String, callback: (Int, String) -> Unit) {
        if (appId.isEmpty() || cpId.isEmpty()) callback(-1, "missing app id") else callback(0, "ok")
    }

    @JvmStatic
    fun doLogin(callback: LoginCallBack) {
        callback.onFail(80005, "HONOR ID not signed in")
    }
}
