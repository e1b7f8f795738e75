// Stand-in for the outside analytics SDK: it logs what it was started with.
package analytics

import android.content.Context
import android.util.Log

class AnalyticsSdk private constructor() {
    fun init(context: Context, deviceId: String, token: String?) {
        Log.d("AnalyticsSdk", "init device=$deviceId logged=${token != null}")
    }

    companion object {
        private val sdk = AnalyticsSdk()

        @JvmStatic
        fun getInstance() = sdk
    }
}
