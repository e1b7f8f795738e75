package com.tools.pay.platform

import android.app.Activity
import android.content.Intent
import android.net.Uri
import api.LoginListener
import com.huawei.hms.iap.Iap
import com.huawei.hms.iap.IapClient
import com.huawei.hms.iap.ProductInfoReq
import com.huawei.hms.iap.PurchaseIntentReq
import com.huawei.hms.jos.CheckUpdateCallBack
import com.huawei.hms.jos.JosApps
import com.huawei.hms.support.account.AccountAuthManager
import com.huawei.hms.iap.ApiException
import com.tools.pay.PayAuth
import com.tools.pay.PaySdk
import com.tools.pay.UserManager
import com.tools.pay.huawei.R
import java.io.Serializable
import kotlin.coroutines.resume
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import support.PayStats
import model.StoreProduct
import paymodel.UserInfo

/** One HMS IAP call, run by [HuaweiBillingClient.execute]. */
interface HuaweiTask {
    fun run(client: IapClient)
}

/** Buys [skuId] (HMS price type [priceType]); the result goes to [callback]. */
class HuaweiPurchaseTask(
    private val skuId: String,
    private val priceType: Int,
    private val callback: (Result<Any?>) -> Unit,
    private val activity: Activity
) : HuaweiTask {
    override fun run(client: IapClient) {
        client.createPurchaseIntent(PurchaseIntentReq(skuId, priceType))
            .addOnSuccessListener { callback(Result.success(it)) }
            .addOnFailureListener { callback(Result.failure(it)) }
    }
}

/** Checks that a HUAWEI ID is signed in for IAP; with [openLoginPage] a missing one is tracked (prepareHuaweiPay asks for it). */
class HuaweiLoginCheckTask(
    private val callback: (Result<Boolean>) -> Unit,
    private val openLoginPage: Boolean
) : HuaweiTask {
    override fun run(client: IapClient) {
        client.isEnvReady()
            .addOnSuccessListener { callback(Result.success(true)) }
            .addOnFailureListener {
                // HMS answers 60050 when no HUAWEI ID is signed in; the login page is then wanted.
                if (openLoginPage) PayStats.log("pay_hw_login_required")
                callback(Result.failure(it))
            }
    }
}

/** Shows the store's update dialog when HMS reports a newer version. */
class AppUpdateCallback(private val activity: Activity) : CheckUpdateCallBack {
    override fun onUpdateInfo(intent: Intent?) {
        val info = intent?.getSerializableExtra("updatesdk_update_info") as? Serializable ?: return
        JosApps.getAppUpdateClient(activity).showUpdateDialog(activity, info, false)
    }
}

class HuaweiBillingClient {
    companion object {
        val instance by lazy { HuaweiBillingClient() }
    }

    fun execute(task: HuaweiTask) = task.run(Iap.getIapClient(PaySdk.context))

    /** Signs in with the HUAWEI ID, then at the pay server with its authorization code. */
    fun signIn(activity: Activity, listener: LoginListener?) {
        AccountAuthManager.getService(activity).silentSignIn()
            .addOnSuccessListener { account ->
                MainScope().launch {
                    PayAuth.login(UserManager.LOGIN_HUAWEI, account.authorizationCode.orEmpty(), UserManager.loginExtra(), listener)
                }
            }
            .addOnFailureListener {
                listener?.onFail((it as? ApiException)?.statusCode ?: -1, "", PaySdk.context.getString(R.string.pay_sdk_huawei_auth_fail))
            }
    }

    /** The store's details of [ids] (HMS price type [type]); empty when they can't be read. */
    suspend fun fetchProductDetails(type: Int, ids: List<String>): List<StoreProduct> = suspendCancellableCoroutine { cont ->
        Iap.getIapClient(PaySdk.context).obtainProductInfo(ProductInfoReq(type, ids))
            .addOnSuccessListener { list -> cont.resume(list.map { StoreProduct(it.productId, it.microsPrice) }) }
            .addOnFailureListener { cont.resume(emptyList()) }
    }

    /** Opens the HUAWEI ID subscription management page (of [productId] when given). */
    fun openSubscription(activity: Activity, productId: String?) {
        val uri = Uri.parse("pay://com.huawei.hwid.external/subscriptions/subscriptionlist").buildUpon()
            .appendQueryParameter("package", activity.packageName)
            .apply { if (productId != null) appendQueryParameter("sku", productId) }
            .build()
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}

/** On a Huawei device: checks for an app update and whether a HUAWEI ID is signed in. */
fun PaySdk.setupHuaweiPay(activity: Activity) {
    Huawei.checkAppUpdate(activity)
    Huawei.checkHuaweiLogin(false) {}
}

/** Before a Huawei purchase: a signed-in HUAWEI ID (asked for when [login]) gives a success. */
fun PaySdk.prepareHuaweiPay(activity: Activity, login: Boolean, callback: (Result<*>) -> Unit) {
    Huawei.checkHuaweiLogin(login) { checked ->
        if (checked.isSuccess || !login) return@checkHuaweiLogin callback(checked)
        HuaweiBillingClient.instance.signIn(activity, object : LoginListener {
            override fun onSuccess(user: UserInfo?) = callback(Result.success(true))

            override fun onFail(code: Int, errorCode: String, msg: String) = callback(Result.failure<Boolean>(ApiException(code)))
        })
    }
}
