/*
 * Provides the Huawei HMS payment channel: it checks purchase and sign-in requests and hands the
 * work to the shared HuaweiBillingClient instance as tasks or direct calls. The same mapping from
 * sku type to price type is used both when paying and when loading product details. configureSkus
 * keeps only this channel's skus, queries their details in three groups by type, and writes the
 * results back onto the matching Sku objects. PurchaseResultCallback turns the billing result into
 * PayCallback calls, stats events and localized messages based on the status code.
 */
package com.tools.pay.platform

import android.app.Activity
import com.huawei.hms.iap.IapApiException
import com.huawei.hms.jos.JosApps
import com.tools.pay.PaySdk
import com.tools.pay.huawei.R
import support.PayStats
import api.LoginListener
import model.Sku

/**
 * 华为支付实现 (HMS Core)
 */
object Huawei : PaymentChannel {
    /**
     * Channel id 5; configureSkus keeps only skus whose payType equals this value.
     */
    override fun getChannel(): Int = 5

    override fun pay(request: PayRequest, callback: PayCallback) {
        val activity = request.activity
        // A null productId becomes empty, so it fails the check below with code -99 and never
        // reaches the billing client.
        val skuId = request.sku.productId ?: ""
        if (activity == null || skuId.isEmpty()) {
            callback.onFail(-99, PaySdk.context.getString(R.string.pay_sdk_huawei_param_fail))
        } else {
            // 商品类型 1 -> 1，3 -> 0，其余 -> 2
            val priceType = when (request.sku.type) {
                1 -> 1
                3 -> 0
                else -> 2
            }
            // The same priceType goes to both the task and the result callback, so a type 2 sku
            // (priceType 2) can later get the owned-subscription message.
            HuaweiBillingClient.instance.execute(
                HuaweiPurchaseTask(skuId, priceType, PurchaseResultCallback(callback, priceType), activity)
            )
        }
    }

    override fun login(request: LoginRequest, listener: LoginListener?) {
        val activity = request.activity
        // A finishing or destroyed activity is rejected with -99 before any sign-in call is made.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            listener?.onFail(-99, "", PaySdk.context.getString(R.string.pay_sdk_huawei_auth_fail))
        } else {
            // 直接调用，转发给 BillingClient
            HuaweiBillingClient.instance.signIn(activity, listener)
        }
    }

    override suspend fun configureSkus(skus: List<Sku>) {
        val skuList = skus.filter { it.payType == getChannel() }
        if (skuList.isEmpty()) return

        // Each group is queried with the price type that pay uses: type 2 -> 2, type 3 -> 0, type
        // 1 -> 1. Skus of any other type are never queried, and null productIds are sent as empty
        // strings.
        val subscriptionIds = skuList.filter { it.type == 2 }.map { it.productId ?: "" }
        queryProductDetails(skuList, 2, subscriptionIds)

        val consumableIds = skuList.filter { it.type == 3 }.map { it.productId ?: "" }
        queryProductDetails(skuList, 0, consumableIds)

        val oneTimeIds = skuList.filter { it.type == 1 }.map { it.productId ?: "" }
        queryProductDetails(skuList, 1, oneTimeIds)
    }

    private suspend fun queryProductDetails(list: List<Sku>, type: Int, productIds: List<String>) {
        // Empty groups return early, so no billing request is made for them.
        if (productIds.isEmpty()) return
        val result = HuaweiBillingClient.instance.fetchProductDetails(type, productIds)
        for (productInfo in result) {
            // Matching searches the whole filtered list, not just this group. With duplicate
            // productIds only the first sku is updated, and returned products that match no sku
            // are ignored.
            list.firstOrNull { it.productId == productInfo.productId }?.applyProductInfo(productInfo)
        }
    }

    fun checkHuaweiLogin(openHuaweiLoginPage: Boolean, callback: (Result<Boolean>) -> Unit) {
        HuaweiBillingClient.instance.execute(HuaweiLoginCheckTask(callback, openHuaweiLoginPage))
    }

    fun checkAppUpdate(activity: Activity) {
        JosApps.getAppUpdateClient(activity).checkAppUpdate(activity, AppUpdateCallback(activity))
    }

    fun openSubscriptionPage(activity: Activity, productId: String?) {
        HuaweiBillingClient.instance.openSubscription(activity, productId)
    }

    class PurchaseResultCallback(
        private val callback: PayCallback,
        private val priceType: Int,
    ) : (Result<Any?>) -> Unit {
        override fun invoke(result: Result<Any?>) {
            if (result.isSuccess) {
                PayStats.log("pay_hw_suc")
                callback.onSuccess()
            } else {
                val exception = result.exceptionOrNull()
                // Only IapApiException carries a status code. Any other failure, including a
                // missing exception, is reported as -1 with no message.
                if (exception is IapApiException) {
                    var msg: String? = null
                    when (exception.statusCode) {
                        60000 -> {
                            msg = PaySdk.context.getString(R.string.pay_sdk_failed_to_pay_user_cancel)
                            PayStats.log("pay_hw_cancel")
                        }
                        60050 -> {
                            msg = PaySdk.context.getString(R.string.pay_sdk_huawei_not_login)
                            PayStats.log("pay_hw_fail_${exception.statusCode}")
                        }
                        60051 -> {
                            // Price type 2 is the subscription mapping, so it selects the
                            // owned-subscription text. Other types get the generic owned text.
                            msg = PaySdk.context.getString(if (priceType == 2) R.string.pay_sdk_huawei_owned_sub else R.string.pay_sdk_huawei_owned)
                            PayStats.log("pay_hw_fail_${exception.statusCode}")
                        }
                        else -> PayStats.log("pay_hw_fail_${exception.statusCode}")
                    }
                    // For status codes other than 60000, 60050 and 60051, msg stays null, so only
                    // the code is reported.
                    callback.onFail(exception.statusCode, msg)
                } else {
                    callback.onFail(-1)
                }
            }
        }
    }
}
