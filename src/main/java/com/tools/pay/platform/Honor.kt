/*
 * Payment channel number 7. Login forwards to AMJointSdk through a wrapping callback. Pay checks
 * its inputs, maps the sku type to an Honor price type, starts the purchase through HonorIap and
 * turns the result into callback calls with stats events. configureSkus queries Honor product data
 * for this channel's skus, one query per type, and applies it to the matching Sku objects.
 */
package com.tools.pay.platform

import com.hihonor.appmarketjointsdk.sdk.AMJointSdk
import com.tools.pay.PaySdk
import com.tools.pay.honor.R
import model.Sku
import api.LoginListener
import support.PayStats

object Honor : PaymentChannel {
    override fun getChannel(): Int = 7

    override fun login(
        request: LoginRequest,
        callback: LoginListener?
    ) {
        callback?.onStart()
        AMJointSdk.doLogin(HonorLoginCallback(callback))
    }

    override fun pay(
        request: PayRequest,
        callback: PayCallback
    ) {
        val activity = request.activity
        val productId = request.sku.productId.orEmpty()
        // A missing activity or an empty product id fails with -99 before the SDK is called.
        if (activity == null || productId.isEmpty()) {
            callback.onFail(
                -99,
                PaySdk.context.getString(R.string.pay_sdk_honor_param_fail)
            )
            return
        }
        // 商品类型映射为荣耀价格类型
        val productType = when (request.sku.type) {
            1 -> 1
            3 -> 0
            else -> 2
        }
        // A success logs pay_hn_suc; a failure that is not a HonorApiException gives onFail(-1)
        // with no stats event.
        val purchaseCallback: (Result<Any?>) -> Unit = {
            if (it.isSuccess) {
                PayStats.log("pay_hn_suc")
                callback.onSuccess()
            } else {
                val exception = it.exceptionOrNull()
                if (exception is HonorApiException) {
                    // 获取错误码
                    val errorCode = exception.apiException?.errorCode ?: -1
                    when (errorCode) {
                        10406, 10501 -> {
                            PayStats.log("pay_hn_fail_$errorCode")
                            callback.onFail(
                                errorCode,
                                PaySdk.context.getString(R.string.pay_sdk_honor_owned)
                            )
                        }

                        10418 -> {
                            PayStats.log("pay_hn_fail_$errorCode")
                            callback.onFail(
                                errorCode,
                                PaySdk.context.getString(R.string.pay_sdk_honor_owned_sub)
                            )
                        }

                        80005 -> {
                            PayStats.log("pay_hn_fail_$errorCode")
                            callback.onFail(
                                errorCode,
                                PaySdk.context.getString(R.string.pay_sdk_honor_not_login)
                            )
                        }

                        // 80001 is logged as pay_hn_cancel rather than with its code and uses the
                        // user-cancel message.
                        80001 -> {
                            PayStats.log("pay_hn_cancel")
                            callback.onFail(
                                errorCode,
                                PaySdk.context.getString(R.string.pay_sdk_failed_to_pay_user_cancel)
                            )
                        }

                        else -> {
                            PayStats.log("pay_hn_fail_$errorCode")
                            callback.onFail(errorCode, null)
                        }
                    }
                } else {
                    callback.onFail(-1)
                }
            }
        }
        HonorIap.purchase(productId, productType, activity, purchaseCallback)
    }

    override suspend fun configureSkus(skus: List<Sku>) {
        // Only skus whose payType is 7 are considered.
        val channelSkus = skus.filter { it.payType == getChannel() }
        if (channelSkus.isEmpty()) return
        mergeHonorProducts(
            channelSkus,
            2,
            channelSkus.filter { it.type == 2 }.map { it.productId.orEmpty() })
        // Sku type 3 is queried as Honor price type 0; types other than 1, 2 and 3 are never
        // queried.
        mergeHonorProducts(
            channelSkus,
            0,
            channelSkus.filter { it.type == 3 }.map { it.productId.orEmpty() })
        mergeHonorProducts(
            channelSkus,
            1,
            channelSkus.filter { it.type == 1 }.map { it.productId.orEmpty() })
    }

    private suspend fun mergeHonorProducts(
        skus: List<Sku>,
        productType: Int,
        productIds: List<String>
    ) {
        // Empty id lists make no SDK query.
        if (productIds.isEmpty()) return
        val honorProducts = HonorIap.queryProducts(productType, productIds)
        for (product in honorProducts) {
            // Matches by productId; with duplicate ids only the first sku is updated, and products
            // with no matching sku are ignored.
            skus.firstOrNull { it.productId == product.productId }?.applyProductInfo(product)
        }
    }
}
