/*
 * Sends WeChat login and pay requests to the WeChat app and parks the caller's callback in
 * WxState, where the answer from RealWXEntryActivity is expected to find it. A request the app
 * refuses clears the parked callback and fails at once. Paying first creates a server order and
 * copies its fields into the PayReq.
 */
package com.tools.pay.platform

import api.LoginListener
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tools.pay.PaySdk
import com.tools.pay.R
import com.tools.pay.WxState
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import model.Sku

/**
 * WeChat pay and login through the WeChat app; the results come back in RealWXEntryActivity.
 */
object WeChat : PaymentChannel {
    override fun getChannel(): Int = 0

    private fun notInstalled(): String = PaySdk.context.getString(R.string.pay_sdk_wx_not_installed)

    override fun login(request: LoginRequest, callback: LoginListener?) {
        val api = WxState.api
        if (api == null) {
            callback?.onFail(-1, "", notInstalled())
            return
        }
        // Stored before sendReq so it is in place when the answer arrives. Only one login callback
        // is kept, so a second login replaces the first.
        WxState.loginCallback = callback
        val sent = api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "login"
        })
        // A refused request gets no answer in RealWXEntryActivity: it fails here.
        if (!sent) {
            WxState.loginCallback = null
            callback?.onFail(-1, "", PaySdk.context.getString(R.string.pay_sdk_login_fail))
        }
    }

    override fun pay(request: PayRequest, callback: PayCallback) {
        // With WeChat not installed this fails before any order is created at the server.
        val api = WxState.api ?: return callback.onFail(-1, notInstalled())
        MainScope().launch {
            val order = createOrder(request.sku)
            if (order == null) {
                callback.onFail(-1, PaySdk.context.getString(R.string.pay_sdk_failed_to_create_order))
                return@launch
            }
            // Set only after the order exists, so a failed order never leaves a stale callback
            // waiting.
            WxState.payCallback = callback
            val sent = api.sendReq(PayReq().apply {
                appId = PaySdk.context.getString(R.string.pay_wx_app_id)
                partnerId = order["partnerId"] as? String
                prepayId = order["prepayId"] as? String
                nonceStr = order["nonceStr"] as? String
                timeStamp = order["timeStamp"] as? String
                packageValue = order["packageValue"] as? String
                sign = order["sign"] as? String
            })
            if (!sent) {
                WxState.payCallback = null
                callback.onFail(-1)
            }
        }
    }

    override suspend fun configureSkus(skus: List<Sku>) {}
}
