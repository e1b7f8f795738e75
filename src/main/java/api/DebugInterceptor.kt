package api

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each pay-server call and its status (added in debug configurations only).
 */
class DebugInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        Log.d("PaySdk", "${request.method()} ${request.url()} -> ${response.code()}")
        return response
    }
}
