/*
 * Sends a login POST and reports the outcome to an optional LoginListener. The call suspends until
 * LoginResponseCallback resumes it with a response or null. On success the SDK is marked logged in
 * and user info is fetched before the listener is told.
 */
package com.tools.pay

import android.net.Uri

import com.tools.pay.net.Request

import kotlinx.coroutines.suspendCancellableCoroutine

import api.LoginListener
import api.toJsonBody

import resp.BaseResponse

object PayAuth {

    /**
     * 登录接口
     * @param type 登录类型
     * @param thirdPlatformCode 第三方平台code
     * @param extra 额外信息
     * @param listener 登录回调
     */
    suspend fun login(
        type: Int,
        thirdPlatformCode: String,
        extra: Map<String, Any?>?,
        listener: LoginListener?
    ) {
        // thirdPlatformCode is URI-encoded so characters such as & or = cannot split the query;
        // type is an Int and needs no encoding.
        val url =
            Request.getBaseUrl() + "/api/v1/user/login?type=$type&thirdPlatformCode=${
                Uri.encode(thirdPlatformCode)
            }"
        val resp = suspendCancellableCoroutine<BaseResponse<*>?> {
            val request = okhttp3.Request.Builder()
                .url(url)
                .post(extra.orEmpty().toJsonBody())
                .build()

            Request.getClient().newCall(request).enqueue(LoginResponseCallback(it))
        }

        resp?.let { result ->
            if (result.message?.isSuccess == true) {
                PaySdk.onLoginSuccess()
                val user = UserManager.fetchUserInfo()
                listener?.onSuccess(user)
            } else {
                // Specific messages apply only for code 300: code 300 with H3016 gives
                // pay_sdk_login_conflict, while code 400 with H3016 falls back to
                // pay_sdk_login_fail.
                listener?.onFail(
                    result.message?.code ?: -1, result.message?.errorCode ?: "",
                    if (result.message?.code == 300) when (result.message?.errorCode) {
                        "H3016" -> PaySdk.context
                            .getString(R.string.pay_sdk_login_conflict)

                        "H3017" -> PaySdk.context
                            .getString(R.string.pay_sdk_login_both_vip)

                        else -> PaySdk.context.getString(R.string.pay_sdk_login_fail)
                    } else PaySdk.context.getString(R.string.pay_sdk_login_fail)
                )
            }
        } ?: run {
            // A null response reports code -1, an empty errorCode and the generic failure text.
            listener?.onFail(
                -1, "", PaySdk.context
                    .getString(R.string.pay_sdk_login_fail)
            )
        }
    }
}
