package com.tools.app.common

import android.content.Context
import com.google.gson.reflect.TypeToken
import com.tools.app.AppBootstrap
import com.tools.app.PayEventKeys
import com.tools.app.flowbus.FlowBus
import com.tools.pay.PaySdk
import com.tools.pay.UserManager
import com.tools.pay.net.Request
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import model.Sku
import paymodel.UserInfo
import resp.BaseResponse

/**
 * The signed-in user's state and the plans for sale, as the screens see them.
 */
object Data {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val prefs get() = AppBootstrap.context.getSharedPreferences("pay", Context.MODE_PRIVATE)

    val userState: StateFlow<UserInfo> get() = UserManager.user

    /** Reads the signed-in user from the pay server in the background. */
    fun refreshUser() {
        scope.launch { UserManager.fetchUserInfo() }
    }

    suspend fun refresh() = PaySdk.refresh()

    /** The plans on sale, with the device stores' own prices; empty when they can't be read. */
    suspend fun getSkuList(): List<Sku> {
        val skus = Request.call<List<Sku>>("/api/v1/product/list", object : TypeToken<BaseResponse<List<Sku>>>() {}.type)
            ?.data.orEmpty()
        PaySdk.services.channels.values.forEach { it.configureSkus(skus) }
        return skus
    }

    /** Whether the user has agreed to the VIP terms. */
    fun isAgreementAccepted(): Boolean = prefs.getBoolean("agreement_accepted", false)

    fun setAgreementAccepted() {
        prefs.edit().putBoolean("agreement_accepted", true).apply()
        FlowBus.post(PayEventKeys.AGREEMENT_AGREED)
    }
}
