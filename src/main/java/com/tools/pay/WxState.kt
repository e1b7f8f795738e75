package com.tools.pay

import api.LoginListener
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tools.pay.platform.PayCallback
import api.IWXAPIListener

/**
 * The WeChat API and the pay and login callbacks that wait for RealWXEntryActivity.
 */
object WxState {
    private var wxApi: IWXAPI? = null

    /** The WeChat API, registered on first use; null while WeChat is not installed. */
    val api: IWXAPI?
        get() = wxApi ?: if (!PaySdk.isPayAppInstalled(0)) null else {
            val appId = PaySdk.context.getString(R.string.pay_wx_app_id)
            WXAPIFactory.createWXAPI(PaySdk.context, appId, true).also {
                it.registerApp(appId)
                wxApi = it
            }
        }
    var payCallback: PayCallback? = null
    var loginCallback: IWXAPIListener? = null
}

/** Signs in at the pay server with the code WeChat returned; the waiting login listener hears the end. */
suspend fun exchangeWxCode(code: String) {
    val listener = WxState.loginCallback as? LoginListener
    WxState.loginCallback = null
    PayAuth.login(UserManager.LOGIN_WECHAT, code, UserManager.loginExtra(), listener)
}
