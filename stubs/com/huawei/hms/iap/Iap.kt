// Stands in for Huawei HMS In-App Purchases (com.huawei.hms.iap). No HUAWEI ID is signed in here, so
// every call fails with status 60050 (not signed in) and nothing is ever bought.
package com.huawei.hms.iap

import android.content.Context
import com.huawei.hmf.tasks.Task

object Iap {
    @JvmStatic
    fun getIapClient(context: Context) = IapClient()
}

open class ApiException(val statusCode: Int) : Exception("HMS status $statusCode")

class IapApiException(statusCode: Int) : ApiException(statusCode)

class PurchaseIntentReq(val productId: String, val priceType: Int)

class ProductInfoReq(val priceType: Int, val productIds: List<String>)

class ProductInfo(val productId: String, val microsPrice: Long)

class IapClient {
    private fun <T> notSignedIn() = Task<T>(null, IapApiException(60050))

    fun isEnvReady(): Task<Any> = notSignedIn()

    fun createPurchaseIntent(req: PurchaseIntentReq): Task<Any> = notSignedIn()

    fun obtainProductInfo(req: ProductInfoReq): Task<List<ProductInfo>> = notSignedIn()
}
