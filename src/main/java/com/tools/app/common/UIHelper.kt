package com.tools.app.common

import android.app.Activity
import android.app.Application
import android.content.Context
import api.LoginListener
import com.tools.pay.PaySdk
import com.tools.pay.platform.LoginRequest
import device.DeviceCheck
import paymodel.UserInfo

/**
 * The pay SDK's screens as the app opens them.
 */
object UIHelper {
    /** The SDK's screens are the app's own here, so there is nothing to set up. */
    fun setup(app: Application, useDefaultUi: Boolean) {
    }

    fun showRecord(context: Context, id: String) {
    }

    /**
     * Signs in through the device's store account (Huawei, Honor) or WeChat; [onLoggedIn] runs once
     * the pay server has signed the user in, a failure is shown as a toast.
     */
    fun showLogin(activity: Activity, onLoggedIn: () -> Unit) {
        val payType = when {
            DeviceCheck.isHuawei() -> 5
            DeviceCheck.isHonor() -> 7
            else -> 0
        }
        PaySdk.services.channels.getValue(payType).login(LoginRequest(activity), object : LoginListener {
            override fun onSuccess(user: UserInfo?) = onLoggedIn()

            override fun onFail(code: Int, errorCode: String, msg: String) = toast(msg)
        })
    }
}
