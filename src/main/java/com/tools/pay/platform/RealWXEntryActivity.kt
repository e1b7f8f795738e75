/*
 * Receives WeChat OpenSDK callbacks. Each incoming intent is passed both to WxState.api and to the
 * optional platform event handler. onResp closes the activity, sends pay results to
 * WxState.payCallback and auth results to WxState.loginCallback, and clears each callback once it
 * has been used. It then forwards the same response to the platform handler, which sees every
 * response after the built-in handling.
 */
package com.tools.pay.platform

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tools.pay.PaySdk
import com.tools.pay.R
import com.tools.pay.WxState
import com.tools.pay.exchangeWxCode
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import api.CodeLoginListener
import api.IWXAPIListener
import support.PayStats
import api.LoginListener

/**
 * 微信相关回调的接收Activity
 */
class RealWXEntryActivity : AppCompatActivity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // handleIntent reports back to this activity through onReq and onResp.
        WxState.api?.handleIntent(intent, this)
        PaySdk.services.platform?.eventHandler?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent replaces the stored intent, so later reads of intent return this new one.
        setIntent(intent)
        if (intent != null) {
            WxState.api?.handleIntent(intent, this)
            PaySdk.services.platform?.eventHandler?.handleIntent(intent, this)
        }
    }

    override fun onReq(req: BaseReq?) {
        Log.e("PaySdk", "WXEntryActivity onReq ${req?.type}")
    }

    override fun onResp(resp: BaseResp?) {
        Log.e("PaySdk", "WXEntryActivity onResp ${resp?.type}")
        // finish runs first, so the activity closes even when resp is null or of an unhandled
        // type. The rest of the method still executes.
        finish()
        if (resp != null) when (resp.type) {

            // 支付
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                val payCallback = WxState.payCallback
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        PayStats.log("pay_wx_suc")
                        payCallback?.onSuccess()
                    }

                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        PayStats.log("pay_wx_cancel")
                        payCallback?.onFail(BaseResp.ErrCode.ERR_USER_CANCEL)
                    }

                    else -> {
                        PayStats.log("pay_wx_fail_${resp.errCode}")
                        // Every other error code is reported as ERR_COMM. Only the stats event
                        // keeps the real code.
                        payCallback?.onFail(BaseResp.ErrCode.ERR_COMM)
                    }
                }
                // 支付回调只使用一次，处理完即释放
                WxState.payCallback = null
            }

            // 登录
            ConstantsAPI.COMMAND_SENDAUTH -> if (resp is SendAuth.Resp) {
                // Only SendAuth.Resp is handled here. Any other object with this type skips
                // straight to the platform forward.
                when (resp.errCode) {
                    BaseResp.ErrCode.ERR_OK -> {
                        val code = resp.code
                        val loginListener: IWXAPIListener? = WxState.loginCallback
                        // In the LoginListener branch the callback is left in WxState while the
                        // code is exchanged in a main-scope coroutine. If the listener is null or
                        // of another type, the code is dropped.
                        when (loginListener) {
                            is LoginListener -> MainScope().launch { exchangeWxCode(code) }

                            is CodeLoginListener -> {
                                // A CodeLoginListener receives the raw code itself and is then
                                // cleared.
                                loginListener.onCodeReceived(code)
                                WxState.loginCallback = null
                            }
                        }
                    }

                    BaseResp.ErrCode.ERR_USER_CANCEL -> {
                        WxState.loginCallback?.onFail(
                            BaseResp.ErrCode.ERR_USER_CANCEL, "",
                            PaySdk.context.getString(R.string.pay_sdk_login_cancel)
                        )
                        WxState.loginCallback = null
                    }

                    else -> {
                        // Unlike the cancel branch, this passes the original errCode through.
                        WxState.loginCallback?.onFail(
                            resp.errCode, "",
                            PaySdk.context.getString(R.string.pay_sdk_login_fail)
                        )
                        WxState.loginCallback = null
                    }
                }
            }
        }
        PaySdk.services.platform?.eventHandler?.onResp(resp)
    }
}
