package com.tools.pay

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

import model.AuthResult

import resp.BaseResponse

import java.io.IOException

import kotlin.coroutines.resume

/**
 * Resumes the continuation with the parsed data, or with null on any failure; no exception reaches
 * the caller.
 */
internal class AuthCallback(private val continuation: CancellableContinuation<AuthResult?>) :
    Callback {
    override fun onFailure(call: Call, e: IOException) {
        e.printStackTrace()
        // Skips resuming when the coroutine is no longer active, such as after cancellation.
        if (continuation.isActive) {
            continuation.resume(null)
        }
    }

    override fun onResponse(call: Call, response: Response) {
        // Non-2xx responses and missing bodies become "", which yields null without parsing. The
        // response is closed either way, so its connection goes back to the pool.
        val json = response.use { if (it.isSuccessful) it.body()?.string() ?: "" else "" }
        var body: AuthResult? = null
        try {
            if (json.isNotEmpty()) {
                val result =
                    JsonHelper.getGson().fromJson<BaseResponse<AuthResult?>>(json, AuthResponseType().type)
                body = result?.data
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (continuation.isActive) {
            continuation.resume(body)
        }
    }
}
