package com.tools.pay

import account.AuthStore
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.dorbevel.great.translator.LoginCallback
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tools.app.AppBootstrap
import com.tools.pay.platform.Alipay
import com.tools.pay.platform.Honor
import com.tools.pay.platform.Huawei
import com.tools.pay.platform.PayCallback
import com.tools.pay.platform.PayRequest
import com.tools.pay.platform.PaymentChannel
import com.tools.pay.platform.WeChat
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import model.Sku
import payconfig.PayConfig
import payconfig.PayUiConfig

/**
 * Entry point of the pay and account SDK: who is signed in, whether they are VIP, and paying for a
 * [Sku] through the channel of its payType. The pay server decides VIP: a channel's success counts
 * only once the server says so.
 */
object PaySdk {
    /** Another handler of WeChat's answers, e.g. for sharing; it gets every intent WeChat sends back. */
    interface WxEventHandler : IWXAPIEventHandler {
        fun handleIntent(intent: Intent, handler: IWXAPIEventHandler): Boolean
    }

    class Platform(val eventHandler: WxEventHandler?)

    class Services {
        var platform: Platform? = null

        /** The pay channels by payType. */
        val channels: Map<Int, PaymentChannel> = listOf(WeChat, Alipay, Huawei, Honor).associateBy { it.getChannel() }
    }

    private var config: PayConfig? = null
    private var loginCallback: LoginCallback? = null
    val services = Services()

    /** The running app's context (set before [init]). */
    val context: Context get() = AppBootstrap.context

    fun init(app: Application, config: PayConfig, callback: LoginCallback) {
        this.config = config
        loginCallback = callback
    }

    fun getConfig(): PayConfig = config
        ?: PayConfig(debug = false, sandbox = false, uiConfig = PayUiConfig({}, {}, { _, _ -> }))

    fun isLoggedIn(): Boolean = AuthStore.getToken(context) != null

    fun isVip(): Boolean = UserManager.user.value.vip

    /** Reads the signed-in user (and so the VIP state) from the server again. */
    suspend fun refresh() {
        UserManager.fetchUserInfo()
    }

    fun onLoginSuccess() {
        loginCallback?.onLogin(true, UserManager.user.value)
    }

    /** Whether the app of payType [payType] (0 WeChat, 1 Alipay) is installed. */
    fun isPayAppInstalled(payType: Int): Boolean {
        val pkg = when (payType) {
            0 -> "com.tencent.mm"
            1 -> "com.eg.android.AlipayGphone"
            else -> return false
        }
        return try {
            context.packageManager.getPackageInfo(pkg, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * Pays for [sku] through its channel. [onSuccess] runs once the server reports the user VIP;
     * [onFailed] gets (code, error code, message) otherwise.
     */
    fun pay(
        activity: Activity,
        sku: Sku,
        onSuccess: (Sku) -> Unit,
        onFailed: (code: Int, errorCode: String?, msg: String?) -> Unit
    ) {
        val channel = services.channels[sku.payType]
            ?: return onFailed(-1, null, context.getString(R.string.pay_sdk_failed_to_pay))
        channel.pay(PayRequest(activity, sku), object : PayCallback {
            override fun onSuccess() {
                MainScope().launch {
                    refresh()
                    if (isVip()) onSuccess(sku)
                    else onFailed(-2, null, context.getString(R.string.pay_sdk_failed_to_pay))
                }
            }

            override fun onFail(code: Int, msg: String?) {
                onFailed(code, null, msg ?: context.getString(R.string.pay_sdk_failed_to_pay))
            }
        })
    }
}
