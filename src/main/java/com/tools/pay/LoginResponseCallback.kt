package com.tools.pay

import account.AuthStore
import com.google.gson.reflect.TypeToken
import com.tools.pay.net.ResponseCallback
import kotlinx.coroutines.CancellableContinuation
import model.AuthResult
import resp.BaseResponse

/**
 * Resumes PayAuth.login with the login answer; the token of a successful one is stored first.
 */
class LoginResponseCallback(continuation: CancellableContinuation<BaseResponse<*>?>) :
    ResponseCallback<AuthResult>(continuation, object : TypeToken<BaseResponse<AuthResult>>() {}.type) {
    override fun onParsed(body: BaseResponse<AuthResult>?) {
        val token = body?.data?.token
        if (body?.message?.isSuccess == true && token != null) AuthStore.saveToken(PaySdk.context, token)
    }
}
