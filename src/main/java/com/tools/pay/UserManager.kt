package com.tools.pay

import account.AuthStore
import android.content.Context
import com.google.gson.reflect.TypeToken
import com.tools.pay.net.Request
import device.DeviceInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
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

    private val fetching = Mutex()

    /**
     * Reads the signed-in user from the server and keeps it; null when signed out or the call fails.
     * One read at a time, so an older answer never replaces a newer one.
     */
    suspend fun fetchUserInfo(): UserInfo? = fetching.withLock {
        if (AuthStore.getToken(PaySdk.context) == null) return@withLock null
        val info = Request.call<UserInfo>("/api/v1/user/info", object : TypeToken<BaseResponse<UserInfo>>() {}.type)?.data
        if (info != null) {
            AuthStore.saveAccount(PaySdk.context, info)
            user.value = info
        }
        info
    }
}
