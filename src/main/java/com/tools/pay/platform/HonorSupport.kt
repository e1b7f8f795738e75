package com.tools.pay.platform

import android.app.Activity
import android.app.Application
import api.LoginListener
import com.hihonor.appmarketjointsdk.sdk.AMJointSdk
import com.hihonor.appmarketjointsdk.sdk.LoginCallBack
import com.hihonor.iap.sdk.ApiException
import com.hihonor.iap.sdk.Iap
import com.tools.pay.PayAuth
import com.tools.pay.PaySdk
import com.tools.pay.UserManager
import com.tools.pay.honor.R
import kotlin.coroutines.resume
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import model.StoreProduct

/** A failed Honor IAP call. */
class HonorApiException(val apiException: ApiException?) : Exception(apiException)

/** Signs in at the pay server with the HONOR ID's auth code. */
class HonorLoginCallback(private val callback: LoginListener?) : LoginCallBack {
    override fun onSuccess(authCode: String) {
        MainScope().launch { PayAuth.login(UserManager.LOGIN_HONOR, authCode, UserManager.loginExtra(), callback) }
    }

    override fun onFail(code: Int, message: String) {
        callback?.onFail(code, "", PaySdk.context.getString(R.string.pay_sdk_honor_not_login))
    }
}

object HonorIap {
    fun purchase(productId: String, productType: Int, activity: Activity, callback: (Result<Any?>) -> Unit) {
        Iap.getIapClient(activity).createPurchaseIntent(productId, productType) { result, error ->
            callback(if (error == null) Result.success(result) else Result.failure(HonorApiException(error)))
        }
    }

    /** The store's details of [ids] (Honor price type [productType]); empty when they can't be read. */
    suspend fun queryProducts(productType: Int, ids: List<String>): List<StoreProduct> = suspendCancellableCoroutine { cont ->
        Iap.getIapClient(PaySdk.context).getProductInfo(productType, ids) { list, _ ->
            cont.resume(list.orEmpty().map { StoreProduct(it.productId, it.microsPrice) })
        }
    }
}

private var honorIds: Pair<String, String>? = null

/** Starts Honor's SDK with the app's ids; [callback] gets (started, message). */
fun PaySdk.initHonorPay(appId: String, cpId: String, callback: (Boolean, String) -> Unit) {
    honorIds = appId to cpId
    AMJointSdk.init(context.applicationContext as Application, appId, cpId) { code, msg -> callback(code == 0, msg) }
}

/** Starts Honor's SDK again with the ids of the first start (none: nothing to do), then signs in when [login]. */
fun PaySdk.initHonorPay(login: Boolean) {
    val (appId, cpId) = honorIds ?: return
    initHonorPay(appId, cpId) { started, _ ->
        if (started && login) Honor.login(LoginRequest(null), null)
    }
}
