package com.tools.pay.platform

import android.app.Activity
import api.LoginListener
import com.tools.pay.PayCoinRespType
import com.tools.pay.net.Request
import model.Sku

/**
 * One way to pay: WeChat (0), Alipay (1), Huawei (5) or Honor (7), matched to a [Sku] by its
 * payType. Each signs in with its own account, pays for a sku and may take its store's prices.
 */
interface PaymentChannel {
    fun getChannel(): Int

    fun login(request: LoginRequest, callback: LoginListener?)

    fun pay(request: PayRequest, callback: PayCallback)

    /** Updates this channel's skus with the store's own product details. */
    suspend fun configureSkus(skus: List<Sku>)
}

class PayRequest(val activity: Activity?, val sku: Sku)

class LoginRequest(val activity: Activity?)

interface PayCallback {
    fun onSuccess()

    fun onFail(code: Int, msg: String? = null)
}

/** Creates an unpaid order for [sku] at the pay server; its channel's pay parameters, or null. */
internal suspend fun createOrder(sku: Sku): Map<*, *>? =
    Request.call<Any>("/api/v1/order/create", PayCoinRespType().type, mapOf("productId" to sku.productId))
        ?.data as? Map<*, *>
