/*
 * Offers to recover a VIP account for this device. Confirming posts the device id to the recover
 * endpoint and saves any token returned. It then calls PaySdk.refresh and reports found only when
 * a token came back and PaySdk.isVip() is true.
 */
package com.tools.pay.ui

import account.AuthStore
import android.app.Activity
import com.tools.pay.AuthCallback
import com.tools.pay.PaySdk
import com.tools.pay.R
import com.tools.pay.net.Request
import device.DeviceInfo
import dialog.ConfirmDialog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import model.AuthResult

/**
 * Finds a VIP account that signed in on this device before and signs in with it; [onResult] tells
 * whether one was found.
 */
class VipAccountDialog(private val activity: Activity, private val onResult: (found: Boolean) -> Unit) :
    ConfirmDialog(activity) {
    init {
        setTitle(activity.getString(R.string.pay_find_account))
        setMessage(activity.getString(R.string.pay_find_account_tip))
        setNegativeButton(activity.getString(R.string.cancel))
        setPositiveButton(activity.getString(R.string.pay_find)) { find() }
    }

    private fun find() = MainScope().launch {
        val request = Request.newRequest("/api/v1/user/recover", mapOf("deviceId" to DeviceInfo.getDeviceId(activity)))
        val account = suspendCancellableCoroutine<AuthResult?> { Request.getClient().newCall(request).enqueue(AuthCallback(it)) }
        val token = account?.token
        if (token != null) {
            AuthStore.saveToken(activity, token)
            PaySdk.refresh()
        }
        // Found needs both a token and VIP status, checked right after the refresh call. A
        // recovered account that is not VIP still has its token saved and reports false.
        onResult(token != null && PaySdk.isVip())
    }
}
