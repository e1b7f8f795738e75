// Stands in for the Alipay app-pay SDK (com.alipay.sdk.app.PayTask), which no registry here serves.
// Nothing can be paid here: every order comes back as resultStatus 4000 (payment failed).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    fun payV2(orderInfo: String, isShowPayLoading: Boolean): Map<String, String> {
        val orderNo = orderInfo.split("&").firstOrNull { it.startsWith("out_trade_no=") }
        return mapOf(
            "resultStatus" to "4000",
            "memo" to "订单支付失败",
            "result" to orderNo.orEmpty()
        )
    }
}
