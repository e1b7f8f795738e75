/*
 * Turns an OkHttp callback into the result of a suspended call. A transport failure resumes with
 * null, and a response body is parsed through the shared Gson into [type]. Subclasses see each
 * parse in onParsed just before the call resumes.
 */
package com.tools.pay.net

import com.tools.pay.JsonHelper
import java.io.IOException
import java.lang.reflect.Type
import kotlin.coroutines.resume
import kotlinx.coroutines.CancellableContinuation
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import resp.BaseResponse

/**
 * Resumes the continuation with the answer parsed as [type], or with null on any failure.
 */
open class ResponseCallback<T>(
    private val continuation: CancellableContinuation<BaseResponse<T>?>,
    private val type: Type
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        if (continuation.isActive) continuation.resume(null)
    }

    override fun onResponse(call: Call, response: Response) {
        val body = try {
            response.body()?.string()?.let { JsonHelper.getGson().fromJson<BaseResponse<T>>(it, type) }
        } catch (e: Exception) {
            null
        }
        // Called before resume, and also with null, so a subclass's work is done before the
        // waiting caller goes on.
        onParsed(body)
        if (continuation.isActive) continuation.resume(body)
    }

    protected open fun onParsed(body: BaseResponse<T>?) {}
}
