package com.tools.pay

import account.AuthStore
import android.content.Context
import com.google.gson.reflect.TypeToken
import com.tools.pay.net.Request
import device.DeviceInfo
import kotlinx.coroutines.flow.MutableStateFlow
import paymodel.UserInfo
import resp.BaseResponse

/**
 * The signed-in user as the pay server last described it.
 */
object UserManager {
    /** Login types of `/api/v1/user/login`. */
    const val LOGIN_WECHAT = 1
    const val LOGIN_HUAWEI = 5
    const val LOGIN_HONOR = 7

    private val state = MutableStateFlow(UserInfo())
    private var owner: Context? = null

    /** The user (an empty one when signed out); for a newly started app, the copy kept on the device. */
    val user: MutableStateFlow<UserInfo>
        get() {
            val context = PaySdk.context
            if (owner !== context) {
                owner = context
                state.value = AuthStore.getCachedAccount(context) ?: UserInfo()
            }
            return state
        }

    /** What a login sends besides the platform code: the device, so a VIP account can be found again. */
    fun loginExtra(): Map<String, Any?> = mapOf("deviceId" to DeviceInfo.getDeviceId(PaySdk.context))

    /** Reads the signed-in user from the server and keeps it; null when signed out or the call fails. */
    suspend fun fetchUserInfo(): UserInfo? {
        if (AuthStore.getToken(PaySdk.context) == null) return null
        val info = Request.call<UserInfo>("/api/v1/user/info", object : TypeToken<BaseResponse<UserInfo>>() {}.type)?.data
        if (info != null) {
            AuthStore.saveAccount(PaySdk.context, info)
            user.value = info
        }
        return info
    }
}
