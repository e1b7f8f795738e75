// Stand-in for the outside analytics SDK: it remembers what it was started with and logs it.
package analytics

import android.content.Context
import android.util.Log

class AnalyticsSdk private constructor() {
    var deviceId: String? = null
        private set

    fun init(context: Context, deviceId: String, token: String?) {
        this.deviceId = deviceId
        Log.d("AnalyticsSdk", "init device=$deviceId logged=${token != null}")
    }

    companion object {
        private val sdk = AnalyticsSdk()

        @JvmStatic
        fun getInstance() = sdk
    }
}
