/*
 * Builds a new OkHttpClient on every invoke, with 30-second connect, read and write timeouts and
 * retry on connection failure.
 */
package com.tools.pay

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionSpec
import okhttp3.OkHttpClient

import api.DebugInterceptor

internal object OkHttpClientFactory : () -> OkHttpClient {

    override fun invoke(): OkHttpClient {
        val tlsSpec = ConnectionSpec.MODERN_TLS
        // Listing CLEARTEXT next to MODERN_TLS lets plain http URLs through; without it OkHttp
        // rejects them.
        val clearText = ConnectionSpec.Builder(ConnectionSpec.CLEARTEXT).build()
        val builder =
            OkHttpClient.Builder().connectTimeout(30, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .connectionSpecs(listOf(tlsSpec, clearText))
        // DebugInterceptor is added only when PaySdk's config reports debug.
        if (PaySdk.getConfig().isDebug()) {
            builder.addInterceptor(DebugInterceptor())
        }
        return builder.build()
    }
}
