// Stands in for Honor IAP (com.hihonor.iap.sdk). No HONOR ID is signed in here, so every call fails
// with error 80005 (not signed in) and nothing is ever bought.
package com.hihonor.iap.sdk

import android.content.Context

class ApiException(val errorCode: Int, message: String) : Exception(message)

class ProductInfo(val productId: String, val microsPrice: Long)

class IapClient {
    private fun notSignedIn() = ApiException(80005, "HONOR ID not signed in")

    fun createPurchaseIntent(productId: String, priceType: Int, callback: (Any?, ApiException?) -> Unit) =
        callback(null, notSignedIn())

    fun getProductInfo(priceType: Int, productIds: List<String>, callback: (List<ProductInfo>?, ApiException?) -> Unit) =
        callback(null, notSignedIn())
}

object Iap {
    @JvmStatic
    fun getIapClient(context: Context) = IapClient()
}
