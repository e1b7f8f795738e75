package com.tools.pay.platform

import api.LoginListener
import com.alipay.sdk.app.PayTask
import com.tools.pay.PaySdk
import com.tools.pay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import support.PayStats
import model.Sku

/**
 * Alipay app pay: the server's order string is handed to the Alipay SDK, whose resultStatus 9000
 * means paid. Alipay offers no login here.
 */
object Alipay : PaymentChannel {
    override fun getChannel(): Int = 1

    override fun login(request: LoginRequest, callback: LoginListener?) {
        callback?.onFail(-1, "", PaySdk.context.getString(R.string.pay_sdk_login_fail))
    }

    override fun pay(request: PayRequest, callback: PayCallback) {
        val activity = request.activity ?: return callback.onFail(-99)
        MainScope().launch {
            val orderString = createOrder(request.sku)?.get("orderString") as? String
            if (orderString == null) {
                callback.onFail(-1, PaySdk.context.getString(R.string.pay_sdk_failed_to_create_order))
                return@launch
            }
            // The SDK call blocks until its pay page closes, so it runs off the main thread.
            val result = withContext(Dispatchers.IO) { PayTask(activity).payV2(orderString, true) }
            val status = result["resultStatus"].orEmpty()
            when (status) {
                "9000" -> {
                    PayStats.log("pay_ali_suc")
                    callback.onSuccess()
                }

                "6001" -> {
                    PayStats.log("pay_ali_cancel")
                    callback.onFail(6001, PaySdk.context.getString(R.string.pay_sdk_failed_to_pay_user_cancel))
                }

                else -> {
                    PayStats.log("pay_ali_fail_$status")
                    callback.onFail(status.toIntOrNull() ?: -1, result["memo"])
                }
            }
        }
    }

    override suspend fun configureSkus(skus: List<Sku>) {}
}
