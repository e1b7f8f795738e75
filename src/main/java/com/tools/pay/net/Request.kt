package com.tools.pay.net

import account.AuthStore
import api.toJsonBody
import com.tools.pay.OkHttpClientFactory
import com.tools.pay.PaySdk
import com.tools.pay.R
import java.lang.reflect.Type
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.OkHttpClient
import resp.BaseResponse

/**
 * The pay server's address and HTTP client.
 */
object Request {
    /** The server's base URL; until set (tests set the stand-in's) it is the string pay_api_base_url. */
    var serverUrl: String? = null

    private val httpClient by lazy { OkHttpClientFactory() }

    fun getBaseUrl(): String = serverUrl ?: PaySdk.context.getString(R.string.pay_api_base_url)

    fun getClient(): OkHttpClient = httpClient

    /** A call of [path] with the signed-in account's token: a GET, or a POST of [body] as JSON. */
    fun newRequest(path: String, body: Map<String, Any?>? = null): okhttp3.Request =
        okhttp3.Request.Builder().url(getBaseUrl() + path)
            .header("token", AuthStore.getToken(PaySdk.context).orEmpty())
            .apply { if (body != null) post(body.toJsonBody()) }
            .build()

    /** Calls [path] and parses the answer as [type]; null when the call or the parsing fails. */
    suspend fun <T> call(path: String, type: Type, body: Map<String, Any?>? = null): BaseResponse<T>? =
        suspendCancellableCoroutine { getClient().newCall(newRequest(path, body)).enqueue(ResponseCallback(it, type)) }
}
